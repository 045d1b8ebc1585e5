/*
 * Runs the app once from launch to home and leaves three PNGs behind. It uses tap, not touch, so
 * the layout checks never stop the run. The order matters: the consent is captured before
 * agreeing, the splash after 2000 ms of looper time, and home only once the splash has finished.
 */
package com.cytetor.quavovo;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;

import com.cytetor.quavovo.hybrid.ui.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import stubserver.StubServer;

/**
 * The README's start command (`mvn -B test -Dtest=StartApp`): starts the app as Android does, the
 * Application of the manifest and then the activity that answers the launcher's intent, with the
 * stand-in server answering the app's hosts; agrees in the consent dialog, follows the splash to
 * the home screen and saves a screenshot of each screen in target/screenshots.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServer.start();
        // A relative path, resolved against the working directory of the test run.
        File dir = new File("target/screenshots");
        Application app = RuntimeEnvironment.getApplication();
        Activity splash = AppDriver.startLauncher(app);

        Dialog consent = ShadowDialog.getLatestDialog();
        AppDriver.screenshot(splash, consent, new File(dir, "1-consent.png"));
        AppDriver.tap(consent.getWindow().getDecorView(), app.getString(R.string.action_dialog_agree));
        AppDriver.runUntil(() -> false, 2000);
        AppDriver.screenshot(splash, null, new File(dir, "2-splash.png"));

        // 25000 ms of looper time is 101 steps, about 6 s of real sleep, before runUntil gives up
        // and returns false.
        assertTrue("the splash did not go on", AppDriver.runUntil(splash::isFinishing, 25000));
        HomeActivity home = AppDriver.followTo(splash, HomeActivity.class);
        AppDriver.runUntil(() -> false, 3000);
        Dialog prompt = ShadowDialog.getLatestDialog();
        // getLatestDialog still returns the consent dialog when home showed none, so it is
        // compared by identity and dropped. A closed prompt is left out by screenshot's isShowing
        // check.
        AppDriver.screenshot(home, prompt != consent ? prompt : null, new File(dir, "3-home.png"));
        System.out.println("StartApp: reached " + home.getClass().getName() + ", screenshots in " + dir.getAbsolutePath());
    }
}
