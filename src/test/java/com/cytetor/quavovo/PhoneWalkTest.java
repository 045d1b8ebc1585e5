/*
 * Walks from the launcher to the home tabs using only AppDriver.touch, so each step also runs the
 * window checks. After agreeing to the consent and skipping the splash, it loops over whatever
 * prompts home shows. It grants permissions through the shadow application and closes every other
 * prompt, then touches each tab and checks the pager's page.
 */
package com.cytetor.quavovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.cytetor.quavovo.hybrid.ui.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/**
 * On a phone of 360 by 740 dp, the ways in from the launcher by touch: the consent dialog, the
 * splash's skip, the prompts over the home and its tabs. Each touch goes through the window at the
 * control's place, and every control and text shown must have a size and lie on the screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xxhdpi")
public class PhoneWalkTest {

    @Test
    public void everyWayInFromTheLauncherIsReachedByTouch() throws Exception {
        // StubServer.start() runs before any activity is built.
        StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        Activity splash = AppDriver.startLauncher(app);

        // Read up front, then used to choose between a refuse button and a cancel button on each
        // prompt.
        String no = app.getString(R.string.action_dialog_refuse_v2);
        Dialog consent = ShadowDialog.getLatestDialog();
        AppDriver.touch(consent.getWindow().getDecorView(), app.getString(R.string.action_dialog_agree));
        assertFalse(consent.isShowing());
        AppDriver.touch(splash.getWindow().getDecorView(), "Skip");
        HomeActivity home = AppDriver.followTo(splash, HomeActivity.class);
        // A condition that is never true just runs the looper for the whole span: 3000 gives 13
        // steps, 3250 ms, so home's delayed work and prompts can appear.
        AppDriver.runUntil(() -> false, 3000);

        // the prompts over the home: the permissions (which the system then grants), then each other one "not now"
        for (Dialog prompt = ShadowDialog.getLatestDialog(); prompt != consent && prompt.isShowing(); prompt = ShadowDialog.getLatestDialog()) {
            View root = prompt.getWindow().getDecorView();
            if (AppDriver.findByText(root, "OK") != null) {
                AppDriver.touch(root, "OK");
                ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
                // Grants exactly the permissions asked for, then calls the result callback by
                // hand. new int[n] is all PERMISSION_GRANTED, whose value is 0.
                shadowOf(app).grantPermissions(asked.requestedPermissions);
                home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
            } else {
                // Prefers the refuse label and falls back to cancel; touch fails the test if the
                // chosen text is absent.
                AppDriver.touch(root, AppDriver.findByText(root, no) != null ? no : app.getString(R.string.action_cancel));
            }
            assertFalse(prompt.isShowing());
            AppDriver.runUntil(() -> false, 1000);
        }
        ViewPager pager = home.findViewById(R.id.container);
        // The check expects page 3 for Me down to page 0 for Home, so the pager runs Home,
        // Lessons, Study, Me.
        String[] tabs = {"Me", "Study", "Lessons", "Home"};
        for (int i = 0; i < tabs.length; i++) {
            AppDriver.touch(home.getWindow().getDecorView(), tabs[i]);
            assertEquals(tabs[i], 3 - i, pager.getCurrentItem());
        }
    }
}
