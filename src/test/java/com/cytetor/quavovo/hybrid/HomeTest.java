/*
 * Robolectric tests of HomeActivity against StubServer: the tab pager, how TabBarKit.setTabSelect
 * and AuthApi.logout move it, how the open tab is marked when drawn, and the HTTP file server
 * CoreKit runs in debug mode. Tab changes reach the pager through the main looper, so each test
 * runs AppDriver.runUntil before it reads the pager.
 */
package com.cytetor.quavovo.hybrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.cytetor.quavovo.AppDriver;
import com.cytetor.quavovo.R;
import com.cytetor.quavovo.hybrid.ui.HomeActivity;
import com.ralberen.CoreKit;
import com.ralberen.core.tabbar.TabBarKit;
import com.ralberen.kernel.account.AccountCompat;
import com.ralberen.kernel.account.AccountManager;

import drl.arch.hybrid.api.AuthApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import stubserver.FoundationRoutes;
import stubserver.StubServer;

/** The home (tabs, JS tab switching, logout) and the debug file server. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private Application app;

    @Before
    public void setUp() {
        StubServer.start();
        app = RuntimeEnvironment.getApplication();
        // Granted up front, so the home's checks for these permissions pass.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
    }

    @Test
    public void aPageSwitchesTabsAndLoggingOutGoesBackToTheFirstTab() {
        String salt = FoundationRoutes.addAccount("13800000003", "Ann");
        AccountManager.getInstance().loginAsync("13800000003", salt, null, null);
        // The login runs in the background, so the test waits up to 20000 ms of looper time before
        // building the home.
        assertTrue(AppDriver.runUntil(AccountCompat::isLogin, 20000));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ViewPager pager = home.findViewById(R.id.container);
        // no H5 package downloaded yet: the first tab loads the page bundled in the assets
        ViewGroup tab = ((FragmentPagerAdapter) pager.getAdapter()).getItem(0).getView().findViewById(R.id.ft_hybird_layout);
        // String.valueOf turns a missing URL into "null", so the check fails with an assertion
        // instead of a NullPointerException.
        String url = shadowOf((WebView) tab.getChildAt(0)).getLastLoadedUrl();
        assertTrue(String.valueOf(url).startsWith("file:///android_asset/webapp/10000000/index.html"));

        // A tab request with no callback, as a page sends it.
        TabBarKit.setTabSelect(3, null, null);
        // The result is not checked here; the assertEquals below reports the actual tab if the
        // wait timed out.
        AppDriver.runUntil(() -> pager.getCurrentItem() == 3, 1000);
        assertEquals(3, pager.getCurrentItem());

        // Logging out must both end the session and bring the pager back to tab 0.
        AuthApi.logout(null, null, null);
        assertTrue(AppDriver.runUntil(() -> pager.getCurrentItem() == 0, 2000));
        assertFalse(AccountCompat.isLogin());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theOpenTabIsMarkedWhenTheHomeStarts() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Gives the tab bar time to lay out before it is drawn.
        AppDriver.runUntil(() -> false, 500);
        View bar = home.findViewById(R.id.tabbar);
        Bitmap shot = Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888);
        bar.draw(new Canvas(shot));
        // the line along the top of the first tab
        assertEquals(Color.parseColor("#27B6F8"), shot.getPixel(bar.getWidth() / 8, 0));
    }

    @Test
    public void aPageAskingForATabPastTheLastWithACallbackKeepsTheHome() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ViewPager pager = home.findViewById(R.id.container);
        int tabs = pager.getAdapter().getCount();
        // Tab indexes start at 0, so asking for index tabs is one past the last; with 3 tabs,
        // asking for 3 must leave the pager on 2.
        TabBarKit.setTabSelect(tabs, "onTabSelected", null);
        AppDriver.runUntil(() -> false, 500);
        assertEquals(tabs - 1, pager.getCurrentItem());
    }

    @Test
    public void debugBuildsServeTheAppFilesOverHttp() throws Exception {
        // Set before the home is built, since the test expects the server to be running once the
        // home has started.
        CoreKit.setDebug(true);
        Robolectric.buildActivity(HomeActivity.class).setup();
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + CoreKit.getDebugPort() + "/").openConnection();
        try (InputStream in = c.getInputStream()) {
            // The delimiter "\\A" makes the whole response body a single token.
            String page = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            assertEquals(200, c.getResponseCode());
            assertTrue(page.contains("Debug Server"));
        }
    }
}
