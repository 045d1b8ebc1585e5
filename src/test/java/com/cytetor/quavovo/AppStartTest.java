/*
 * Robolectric tests of the app's cold start against StubServer: the Application's setup, the
 * splash's consent dialog, what agreeing sets off (stored consent, push id, promo image, auto
 * login, log upload) and the hand-off to HomeActivity. Every test builds its own SplashActivity
 * and drives it through AppDriver taps. Background work is awaited with AppDriver.runUntil within
 * limits of looper time, not fixed sleeps. setUp and logOut reset the stored consent, the home
 * flag and the account, so the order of the tests does not matter.
 */
package com.cytetor.quavovo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import cat.ereza.customactivityoncrash.CustomActivityOnCrash;

import com.alibaba.fastjson.JSONObject;
import com.cytetor.quavovo.activitys.ErrorActivity;
import com.cytetor.quavovo.hybrid.ui.HomeActivity;
import com.cytetor.quavovo.login.activity.SplashActivity;
import com.cytetor.quavovo.push.impl.AliPushKit;
import com.ralberen.CoreKit;
import com.ralberen.core.util.HomeCompat;
import com.ralberen.kernel.account.AccountCompat;
import com.ralberen.kernel.account.AccountManager;
import com.ralberen.kernel.cache.Keys;
import com.ralberen.kernel.logger.LogKit;
import com.ralberen.kernel.util.L;

import drl.arch.hybrid.ui.HybridWebActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.prisavex.framework.Lite;
import org.prisavex.framework.push.Push;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.net.ssl.SSLContext;

import stubserver.FoundationRoutes;
import stubserver.LiveRoutes;
import stubserver.StubServer;

/** The application's start, the splash with its consent dialog, the deferred init with its log upload and the home. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private Application app;

    @Before
    public void setUp() {
        // Started before each test, so every request the app makes at start gets an answer.
        StubServer.start();
        app = RuntimeEnvironment.getApplication();
        // Granted up front, so the app's checks for these permissions pass during the start.
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_PHONE_STATE);
        // each test is a first start after install: no consent stored, no home built in this process
        Lite.kvCache.del(Keys.KEY_APP_AGREE);
        HomeCompat.setHome(false);
    }

    @After
    public void logOut() {
        // the account manager lives as long as the test JVM: leave it logged out
        AccountManager.getInstance().exitAccount(false);
        // With a condition that never holds, this runs the looper for the whole limit (0, 250 and
        // 500, so three steps of 250 ms), letting the work the logout posted finish before the
        // next test.
        AppDriver.runUntil(() -> false, 500);
    }

    @Test
    public void applicationStartSetsUpCoreKitDatabasePushCrashScreenAndTls() throws Exception {
        assertEquals("com.cytetor.quavovo", CoreKit.getPkg());
        assertEquals(BuildConfig.VERSION_NAME, CoreKit.getVersionName());
        // A save and read round trip shows the key-value store was opened at start.
        Lite.kvCache.save("k", "v");
        assertEquals("v", Lite.kvCache.read("k"));
        assertTrue(Push.getInstance() instanceof AliPushKit);
        // The crash library is set to show ErrorActivity and to restart the app through
        // SplashActivity.
        assertSame(ErrorActivity.class, CustomActivityOnCrash.getConfig().getErrorActivityClass());
        assertSame(SplashActivity.class, CustomActivityOnCrash.getConfig().getRestartActivityClass());
        // The Application must have made Conscrypt the provider behind the default TLS context.
        assertEquals("Conscrypt", SSLContext.getDefault().getProvider().getName());
    }

    @Test
    public void firstStartShowsTheConsentDialogAndRefusingCloses() {
        // No consent is stored, so setup leaves the consent dialog showing over the splash.
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        Dialog consent = ShadowDialog.getLatestDialog();
        assertTrue(consent.isShowing());

        // The button is found by its localized label, so the test follows the string resources.
        AppDriver.tap(consent.getWindow().getDecorView(), app.getString(R.string.action_dialog_refuse));

        assertTrue(splash.get().isFinishing());
        // Refusing stores nothing, so the next start asks again.
        assertTrue(TextUtils.isEmpty(Lite.kvCache.read(Keys.KEY_APP_AGREE)));
    }

    @Test
    public void agreeingStoresConsentThenImagesConfigAutoLoginAndTheHomeWithItsTabs() throws Exception {
        // Registers a promo image and its page with the stub server, for the splash to show.
        FoundationRoutes.addSplash("https://static-cdn.example/h5/icons/promo.png", "https://policy.app.example/promo.html");
        // addAccount returns the salt that the saved account needs for the automatic login.
        String salt = FoundationRoutes.addAccount("13800000001", "Lily");
        JSONObject saved = new JSONObject();
        saved.put("mobile", "13800000001");
        saved.put("salt", salt);
        // With this stored account, the splash logs in by itself after consent.
        Lite.kvCache.save(Keys.KEY_ACCOUNT, saved.toJSONString());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // the log is still being written while the login uploads it
        Thread writer = new Thread(() -> {
            // Up to 30000 lines with a 1 ms sleep each keeps the writer going well past the upload
            // wait; it is stopped by the interrupt after the upload arrives.
            for (int i = 0; i < 30000; i++) {
                L.i("AppStartTest", "still writing ", i);
                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        writer.start();

        AppDriver.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(R.string.action_dialog_agree));

        assertFalse(TextUtils.isEmpty(Lite.kvCache.read(Keys.KEY_APP_AGREE)));
        // A push device id exists only after consent has let push start.
        assertFalse(TextUtils.isEmpty(Push.getInstance().getDeviceId()));
        View promo = splash.findViewById(R.id.sdv_image);
        // The promo becomes clickable once its config has loaded, within 5000 ms of looper time.
        assertTrue(AppDriver.runUntil(promo::hasOnClickListeners, 5000));
        // The splash finishes only after the automatic login and its other steps.
        assertTrue(AppDriver.runUntil(splash::isFinishing, 15000));
        assertTrue(AccountCompat.isLogin());
        // the deferred init: log file and JS bridge
        assertTrue(CoreKit.isInit());
        File log = new File(LogKit.getInstance().infoFile());
        assertTrue(log.exists());
        // the upload is done: the log bucket got the whole file as it was when taken
        String key = "app-log/" + AccountCompat.getAccount() + "/" + log.getName();
        assertTrue(AppDriver.runUntil(() -> LiveRoutes.UPLOADS.containsKey(key), 15000));
        writer.interrupt();
        byte[] uploaded = LiveRoutes.UPLOADS.get(key);
        // The file kept growing after the upload took it, so only its first uploaded.length bytes
        // are compared. For example, an upload of 1000 bytes is checked against bytes 0 to 999 of
        // a file that may now hold 1500.
        assertArrayEquals(Arrays.copyOf(Files.readAllBytes(log.toPath()), uploaded.length), uploaded);

        // Takes the intent the splash started and builds the home from it.
        HomeActivity home = AppDriver.followTo(splash, HomeActivity.class);
        ViewPager pager = home.findViewById(R.id.container);
        // the tabs of the home package's footer bar, which the splash fetched
        assertEquals(3, pager.getAdapter().getCount());
        // Tapping the tab labelled "course" must move the pager to item 1.
        AppDriver.tap(home.findViewById(R.id.tabbar), "course");
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void theSkipButtonGoesHomeAtOnce() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AppDriver.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(R.string.action_dialog_agree));

        // Skip works without waiting for any promo or login.
        splash.findViewById(R.id.tv_splash_skip).performClick();

        assertTrue(splash.isFinishing());
        // The home is started as a plain activity, not for a result.
        assertEquals(HomeActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tappingAPromoOpensItsPageAndItsCloseGoesHome() {
        FoundationRoutes.addSplash("https://static-cdn.example/h5/icons/promo.png", "https://policy.app.example/promo.html");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AppDriver.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(R.string.action_dialog_agree));
        View promo = splash.findViewById(R.id.sdv_image);
        assertTrue(AppDriver.runUntil(promo::hasOnClickListeners, 5000));

        // Only works once the listener check above has passed.
        promo.performClick();

        // The promo page is opened for a result, which the splash later uses to go on.
        Intent page = shadowOf(splash).getNextStartedActivityForResult().intent;
        assertEquals(HybridWebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://policy.app.example/promo.html", page.getStringExtra(Keys.KEY_URL));
        // Simulates the promo page closing with RESULT_CANCELED, after which the splash must start
        // the home.
        shadowOf(splash).receiveResult(page, Activity.RESULT_CANCELED, null);
        assertEquals(HomeActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
