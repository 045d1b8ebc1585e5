/*
 * Robolectric tests of smaller screens outside the main start flow, each built directly from its
 * own Intent against StubServer: AboutActivity, PPTImagesActivity, ErrorActivity with the crash
 * library's extras, and PopupPushActivity. Results are read from the shadows' queues of started
 * activities, from the key-value store and from views found by their text. The crash test swaps
 * the JVM's SecurityManager for one that turns System.exit into an exception, and the previous
 * manager is always restored in finally.
 */
package com.cytetor.quavovo.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.cytetor.quavovo.AppDriver;
import com.cytetor.quavovo.R;
import com.cytetor.quavovo.login.activity.SplashActivity;
import com.cytetor.quavovo.push.ui.PopupPushActivity;
import com.ralberen.core.util.HomeCompat;
import com.ralberen.kernel.cache.Keys;
import com.ralberen.remote.entity.AttendClassEntity;

import cat.ereza.customactivityoncrash.CustomActivityOnCrash;

import drl.arch.hybrid.ui.HybridWebActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.prisavex.framework.Lite;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.security.Permission;

import stubserver.AppRoutes;
import stubserver.StubServer;

/** The about screen, courseware images, the crash screen and the push popup. */
@RunWith(RobolectricTestRunner.class)
public class ShellScreensTest {

    private Application app;

    @Before
    public void setUp() {
        StubServer.start();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void aboutShowsTheVersionOpensThePolicyPagesAndTheBuildInfo() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // The version label must read exactly this text.
        assertEquals("Version 6.8.1", ((TextView) about.findViewById(R.id.tv_verson)).getText().toString());

        about.findViewById(R.id.tv_privacy_clause).performClick();
        // The privacy clause opens the web screen with the URL from the string resources.
        Intent web = shadowOf(about).getNextStartedActivity();
        assertEquals(HybridWebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(app.getString(R.string.url_privacy_clause), web.getStringExtra(Keys.KEY_URL));

        // Tapping the logo opens a dialog with the build info, found here by its full text.
        about.findViewById(R.id.iv_logo).performClick();
        assertNotNull(AppDriver.findByText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                "Build-Time: 2021-09-01 13:17\nBuild-Version:6.8.1"));
    }

    @Test
    public void coursewareImagesArePagedWithTheirCountAndAMissingOneShowsTheServersMessage() {
        // The stub server now lists three images for this courseware name.
        AppRoutes.addCourseware("mj/lesson-7.pptx", "1.png", "2.png", "3.png");
        AttendClassEntity lesson = new AttendClassEntity();
        lesson.setLesson_snotename("mj/lesson-7.pptx");
        // The lesson travels in the extra named "AttendClassEntity".
        Intent intent = new Intent(app, PPTImagesActivity.class).putExtra("AttendClassEntity", lesson);
        PPTImagesActivity ppt = Robolectric.buildActivity(PPTImagesActivity.class, intent).setup().get();
        TextView title = ppt.findViewById(R.id.tv_title);
        // The title shows position and count, so the first of three images reads "1/3".
        assertTrue(AppDriver.runUntil(() -> "1/3".contentEquals(title.getText()), 5000));

        lesson.setLesson_snotename("mj/none.pptx");
        intent = new Intent(app, PPTImagesActivity.class).putExtra("AttendClassEntity", lesson);
        ppt = Robolectric.buildActivity(PPTImagesActivity.class, intent).setup().get();
        // An effectively final copy for the lambda below, since ppt was reassigned.
        PPTImagesActivity missing = ppt;
        // The stub server's message for an unknown name must appear in the state layout.
        assertTrue(AppDriver.runUntil(() -> AppDriver.findByText(missing.findViewById(R.id.stateLayout), "no courseware for mj/none.pptx") != null, 5000));
    }

    @Test
    public void aCrashIsStoredAndTheErrorScreenRestartsTheApp() {
        Intent crash = new Intent(app, ErrorActivity.class)
                .putExtra("cat.ereza.customactivityoncrash.EXTRA_STACK_TRACE", "java.lang.IllegalStateException: boom")
                .putExtra("cat.ereza.customactivityoncrash.EXTRA_CONFIG", CustomActivityOnCrash.getConfig())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // the crash handler opens the error screen through the application
        app.startActivity(crash);
        // When the application opens the screen, the stored value starts with the trace followed
        // by a space and more text.
        assertTrue(Lite.kvCache.read("KEY_APP_CRASH").startsWith("java.lang.IllegalStateException: boom "));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ErrorActivity.class.getName(), started.getComponent().getClassName());

        // the error screen ends the process after it starts the app again: stop that exit here
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                // Turns the exit into an exception that the test catches, so the JVM stays up.
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // create alone is enough, because the exit happens while the screen is created.
            Robolectric.buildActivity(ErrorActivity.class, started).create();
            fail("the error screen did not end the process");
        } catch (SecurityException expected) {
        } finally {
            // Restored in every case, so no later test runs under this manager.
            System.setSecurityManager(before);
        }
        // After the error screen runs, the stored value is exactly the trace.
        assertEquals("java.lang.IllegalStateException: boom", Lite.kvCache.read("KEY_APP_CRASH"));
        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
    }

    @Test
    public void anOpenedPushSelectsItsHomeTabOrOpensItsPage() {
        Intent notice = new Intent(app, PopupPushActivity.class).putExtra("title", "Lesson")
                .putExtra("summary", "Your lesson starts soon").putExtra("extParameters", "{\"msg\":\"3\"}");
        PopupPushActivity popup = Robolectric.buildActivity(PopupPushActivity.class, notice).setup().get();
        // With msg "3" the popup sets home tab 2, starts the splash and finishes.
        assertEquals(2, HomeCompat.getHomeIndex());
        assertEquals(SplashActivity.class.getName(), shadowOf(popup).getNextStartedActivity().getComponent().getClassName());
        assertTrue(popup.isFinishing());

        // With msg "7" and a key, the popup opens that URL in the web screen.
        notice.putExtra("extParameters", "{\"msg\":\"7\",\"key\":\"https://policy.app.example/news.html\"}");
        Robolectric.buildActivity(PopupPushActivity.class, notice).setup();
        // This start is read from the application's queue, not the popup's.
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(HybridWebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://policy.app.example/news.html", page.getStringExtra(Keys.KEY_URL));
    }
}
