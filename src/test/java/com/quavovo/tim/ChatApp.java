/*
 * Shared setup for the chat tests. start logs the student in through FoundationSetup. stop logs
 * every client out and resets IMFactoryCompat's static init flag so the next test sets IM up
 * again. teacher builds a second IM client for another account in the same process. waitFor here
 * advances the main looper's clock by 50 ms per round, so delayed posts run too. Tests call start
 * in @Before and stop in @After.
 */
package com.quavovo.tim;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cytetor.live.IMFactoryCompat;
import com.ralberen.FoundationSetup;
import com.ralberen.kernel.account.AccountManager;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMSdkConfig;

import org.prisavex.framework.rtm.IRtmClient;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import stubserver.ChatRoutes;
import stubserver.FoundationRoutes;

/**
 * The app as the chat tests need it: the app's start (FoundationSetup), the student logged in against the stand-in
 * server, its clients started as after a login (ClientCompat.startClient).
 */
public final class ChatApp {

    /**
     * The student's account, also the peer id that teacher clients send to.
     */
    static final String STUDENT = "13800006000";

    private ChatApp() {
    }

    static void start() throws Exception {
        FoundationSetup.startLoggedIn(STUDENT);
    }

    /** Logs out of IM, RTM and the account. */
    public static void stop() throws Exception {
        IMFactoryCompat.logout(true, false);
        IRtmClient.getInstance().logout(false);
        // mInit is static and outlives the test's application; clearing it lets the next test's
        // login initialise IM again.
        Field init = IMFactoryCompat.class.getDeclaredField("mInit");
        init.setAccessible(true);
        init.set(null, false);
        AccountManager.getInstance().exitAccount(false);
        // Runs what the logouts posted to the main looper before the test ends.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (at most 10 s). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // A 10 s deadline, checked only after a false condition, so a condition that holds after
        // the first round always passes.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call()) {
                return;
            }
            // Fails the test once the deadline has passed.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** A teacher on another device: an account of the server, logged in to IM with the token the server gives. */
    public static TIMManager teacher(String account) throws Exception {
        FoundationRoutes.addAccount(account, "Teacher " + account);
        // A new TIMManager rather than the shared getInstance, so the teacher and the student each
        // have their own client.
        TIMManager manager = new TIMManager();
        manager.init(RuntimeEnvironment.getApplication(), new TIMSdkConfig(ChatRoutes.SDK_APP_ID));
        login(manager, account);
        return manager;
    }

    /** Logs the teacher's client in with the token the server gives. */
    static void login(TIMManager manager, String account) throws Exception {
        // Posts the account to the token route; data.token from the reply is the credential passed
        // to login.
        Request request = new Request.Builder().url("http://media-center.service.example/Tencent-Api-getToken")
                .post(new FormBody.Builder().add("account", account).build()).build();
        String token;
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            JSONObject body = JSON.parseObject(response.body().string());
            token = body.getJSONObject("data").getString("token");
        }
        // A one-element array lets the anonymous callback set the flag.
        final boolean[] done = new boolean[1];
        manager.login(account, token, new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                // A login error fails the test directly.
                throw new AssertionError(desc);
            }

            @Override
            public void onSuccess() {
                done[0] = true;
            }
        });
        // Blocks until onSuccess, running the main looper between checks.
        waitFor(() -> done[0]);
    }
}
