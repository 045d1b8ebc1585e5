package com.quavovo.ailive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;

import com.cytetor.live.activity.EngineActivity;
import com.ralberen.FoundationSetup;
import com.ralberen.core.util.HomeCompat;
import com.tencent.imsdk.TIMManager;

import drl.arch.hybrid.api.PageApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Job 19, the AI class: page.openAiRoom and an ai-begin IM message each open EngineActivity with AiLivePresenter;
 * the course media downloads and is served to the board; the ailive bridge's commands reach the routes and their
 * answers reach the page; ai-end closes the class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AiClassJobsTest {

    ActivityController<EngineActivity> controller;

    @Before
    public void setUp() throws Exception {
        AiClassApp.start();
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) {
            controller.get().finish();
            controller.pause().stop().destroy();
        }
        AiClassApp.stop();
    }

    @Test
    public void openAiRoomOpensTheAiClass() throws Exception {
        PageApi.openAiRoom(null, AiClassApp.lesson("ai-1", "room-1", "1", null), null);

        controller = AiClassApp.openStartedClass();
        EngineActivity activity = controller.get();
        assertNotNull(activity.findViewById(R.id.ailve_home_layout));
        // startType 1: the call stage rings and offers accept and reject
        assertEquals(View.VISIBLE, activity.findViewById(R.id.callee_ack_layout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.accept).getVisibility());
    }

    @Test
    public void anAiBeginMessageOpensTheAiClass() throws Exception {
        TIMManager teacher = AiClassApp.imTeacher();
        // the home screen is up (HomeActivity sets this)
        HomeCompat.setHome(true);

        AiClassApp.signal(teacher, "ai-begin", AiClassApp.lesson("ai-2", "room-2", "1", null));
        FoundationSetup.waitFor(() -> org.robolectric.Shadows.shadowOf(
                (Application) org.robolectric.RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);

        controller = AiClassApp.openStartedClass();
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.callee_ack_layout).getVisibility());
        // the spare route now leads to the teacher
        assertEquals(AiClassApp.TEACHER, AiClassApp.rtm().getDataRouteToAccount());
    }

    @Test
    public void aiEndClosesTheClass() throws Exception {
        TIMManager teacher = AiClassApp.imTeacher();
        PageApi.openAiRoom(null, AiClassApp.lesson("ai-5", "room-5", "1", null), null);
        controller = AiClassApp.openStartedClass();
        assertTrue(!controller.get().isFinishing());

        AiClassApp.signal(teacher, "ai-end", null);

        FoundationSetup.waitFor(() -> controller.get().isFinishing());
    }
}
