/*
 * Brings up the application for a Robolectric test. App clears process-wide database singletons
 * before the real onCreate. install loads the databases, gives the shadow network internet
 * capability and starts StubServer; startLoggedIn adds the account login and the client start.
 * Both waiting helpers poll a condition while running the main looper, where background work posts
 * its results. waitFor only drains queued tasks, while waitOnClock also advances the looper's
 * clock.
 */
package com.ralberen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceRequest;

import com.cytetor.quavovo.RalbeRenApplicon;
import com.cytetor.quavovo.appbuilder.ClientCompat;
import com.quavovo.analytics.dao.AlsDBHelper;
import com.quavovo.tim.ChatEngineFactory;
import com.ralberen.kernel.account.AccountManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.Callable;

import org.prisavex.framework.dao.DataBaseManager;
import org.prisavex.framework.rtm.IRtmClient;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import stubserver.FoundationRoutes;
import stubserver.StubServer;

/**
 * The app's start (RalbeRenApplicon.onCreate/onInit) for a test's fresh application, and the stand-in server.
 */
public final class FoundationSetup {

    private FoundationSetup() {
    }

    /**
     * The app's Application (RalbeRenApplicon): Android starts it for each test. Each test has a new application and
     * database directory: the process-wide database helpers of an earlier test are dropped first.
     */
    public static class App extends RalbeRenApplicon {
        @Override
        public void onCreate() {
            try {
                // Each helper's static instance would still hold the earlier test's database;
                // setting it to null keeps this test from reusing it.
                for (Class<?> helper : new Class<?>[] {DataBaseManager.class, AlsDBHelper.class}) {
                    Field instance = helper.getDeclaredField("instance");
                    instance.setAccessible(true);
                    instance.set(null, null);
                }
            } catch (ReflectiveOperationException e) {
                // A missing field fails at start rather than leaving stale helpers in place.
                throw new IllegalStateException(e);
            }
            super.onCreate();
        }
    }

    /** The application of the test (App), its databases loaded as after the consent (InitTask), and the stand-in server. */
    public static Application install() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The databases are loaded here directly, so tests can use them without the app's consent
        // flow.
        DataBaseManager.getInstance().onLoad();
        AlsDBHelper.getInstance().onLoad();
        // The device's network reaches the internet.
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // Builds an editable capabilities object and sets it on the active network, so code
        // checking for internet access finds it.
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        StubServer.start();
        return app;
    }

    /**
     * The app's start (install), then a student, an account of the stand-in server, logged in, and the clients started
     * as after a login (ClientCompat.startClient), RTM and IM online.
     */
    public static Application startLoggedIn(String mobile) throws Exception {
        Application app = install();
        // addAccount returns the salt that loginAsync takes next.
        String salt = FoundationRoutes.addAccount(mobile, "Lily");
        AccountManager.getInstance().loginAsync(mobile, salt, null, null);
        waitFor(() -> AccountManager.getInstance().isLogin());
        // The clients start only after the account is logged in; the wait then needs both RTM and
        // IM online.
        ClientCompat.startClient(CoreKit.isDebug());
        waitFor(() -> IRtmClient.getInstance().isOnline() && ChatEngineFactory.getInstance().isOnline());
        return app;
    }

    /** Runs the main looper and advances its clock until the condition holds (at most 20 s). */
    public static void waitOnClock(Callable<Boolean> condition) throws Exception {
        // A 20 s deadline for the whole wait.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // idleFor moves the looper clock 50 ms each round, so delayed posts also fire.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }

    /**
     * Runs the main looper until the condition holds (background tasks post their results there).
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        // The condition is checked first, so one that already holds returns at once without
        // touching the looper.
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // idle runs only tasks that are due now; delayed ones need waitOnClock.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** A web view request (what a WebViewClient is handed). */
    public static WebResourceRequest request(final String method, final String url) {
        // Only the method and the URL come from the caller; the other answers are fixed: main
        // frame, no redirect, no gesture, no headers.
        return new WebResourceRequest() {
            @Override
            public Uri getUrl() {
                return Uri.parse(url);
            }

            @Override
            public boolean isForMainFrame() {
                return true;
            }

            @Override
            public boolean isRedirect() {
                return false;
            }

            @Override
            public boolean hasGesture() {
                return false;
            }

            @Override
            public String getMethod() {
                return method;
            }

            @Override
            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
    }
}
