/*
 * Robolectric tests of the rules the live lessons keep, each run against the app as LiveApp.start
 * leaves it, with a second RTM client logged in as teacher t2002 calling the app's own RTM
 * account. Each test acts through the teacher's client and its call manager, then polls with
 * FoundationSetup.waitOnClock until the teacher's recorded events or the app's state change.
 * tearDown always logs the teacher out, but it stops the app only while the account is still
 * logged in, because the other-device test has already signed out and stopped it.
 */
package com.cytetor.live;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.ralberen.FoundationSetup;
import com.ralberen.kernel.account.AccountManager;

import io.agora.rtm.RtmClient;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.prisavex.framework.rtm.IRtmClient;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubserver.LiveRoutes;

/**
 * Rules of the RTM client that the live lessons rest on: which calls open a lesson, the teacher-calling tip, and
 * the account logged in elsewhere.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FoundationSetup.App.class)
public class LiveRulesTest {

    /**
     * Kept so shadowOf can read the activities the app started and its notification service.
     */
    private Application app;
    private String student;
    private LiveApp.Teacher teacher;

    @Before
    public void setUp() throws Exception {
        app = LiveApp.start();
        // Invitations go to whatever account the app's RTM client logged in with, so no student id
        // is hard-coded.
        student = IRtmClient.getInstance().getAccount();
        teacher = new LiveApp.Teacher("t2002");
    }

    @After
    public void tearDown() throws Exception {
        teacher.logout();
        // After the other-device test the account is already logged out and that test has stopped
        // the app itself.
        if (AccountManager.getInstance().isLogin()) {
            LiveApp.stop();
        }
    }

    @Test
    public void aCallIntoAChannelNobodyIsInIsRefusedWithoutOpeningTheLesson() throws Exception {
        // The invitation is kept on the teacher object, so a later cancel can name the same call.
        teacher.invitation = teacher.client.getRtmCallManager().createLocalInvitation(student);
        // A channel that nobody has joined.
        teacher.invitation.setChannelId("empty-room");
        teacher.invitation.setContent(LiveApp.lesson(teacher.account, "empty-room", "L-empty", false));
        teacher.client.getRtmCallManager().sendLocalInvitation(teacher.invitation, teacher.callback("invited"));

        // Waits until the teacher's callback has recorded the refusal, so the check below runs
        // after the app has handled the call.
        FoundationSetup.waitOnClock(() -> teacher.events.contains("refused"));
        // No started activity means the refused call never opened the lesson screen.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void theTeacherCallingTipShowsForEveryCallThatIsNotAnswered() throws Exception {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The call starts an activity, and the next line takes it before the test waits for the
        // tip.
        teacher.call(student, "tip-room-1", "L-tip-1", false);
        LiveApp.nextStartedActivity();
        FoundationSetup.waitOnClock(() -> shadowOf(nm).getNotification(100) != null);
        // Cancelling the first tip means the wait for the second call can only pass on a new
        // notification with id 100.
        nm.cancel(100);
        // The first call is cancelled rather than answered, and the test waits for "canceled" so
        // that call has ended before the second one starts.
        teacher.client.getRtmCallManager().cancelLocalInvitation(teacher.invitation, teacher.callback("cancel 1"));
        FoundationSetup.waitOnClock(() -> teacher.events.contains("canceled"));

        teacher.call(student, "tip-room-2", "L-tip-2", false);
        LiveApp.nextStartedActivity();

        FoundationSetup.waitOnClock(() -> shadowOf(nm).getNotification(100) != null);
        // The second call is cancelled too, so no call is left pending when tearDown runs.
        teacher.client.getRtmCallManager().cancelLocalInvitation(teacher.invitation, teacher.callback("cancel 2"));
    }

    @Test
    public void aLoginOfTheAccountOnAnotherDeviceSignsTheStudentOut() throws Exception {
        // Fetches an RTM token for the student's account from the token endpoint, so a second
        // client can log in as the same account.
        Request request = new Request.Builder().url("http://media-center.service.example/Agoraio-Api-getTokenV3")
                .post(new FormBody.Builder().add("account", student).build()).build();
        String token;
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            // The token is read from data.token in the JSON body.
            token = JSON.parseObject(response.body().string()).getJSONObject("data").getString("token");
        }
        // The teacher object is passed as this client's listener.
        RtmClient otherDevice = RtmClient.createInstance(RuntimeEnvironment.getApplication(), LiveRoutes.AGORA_APP_ID, teacher);
        otherDevice.login(token, student, teacher.callback("other device"));

        // Both must hold: the account manager has logged out and the app's RTM client is offline.
        FoundationSetup.waitOnClock(() -> !AccountManager.getInstance().isLogin() && !IRtmClient.getInstance().isOnline());
        // The app must not be trying to log back in after the kick.
        assertFalse(IRtmClient.getInstance().isLogging());
        otherDevice.logout(null);
        // Stopped here because tearDown skips LiveApp.stop once the account is logged out.
        LiveApp.stop();
    }
}
