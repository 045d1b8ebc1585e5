package drl.arch.hybrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.ralberen.FoundationSetup;
import com.ralberen.kernel.cache.Keys;

import drl.arch.hybrid.ui.HybridWebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.prisavex.framework.cordova.CoreWebView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The web page screen loads the page it is given under its title; when that page fails it shows the error
 * page, and back on the error page closes the screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FoundationSetup.App.class)
public class HybridWebActivityTest {

    @Test
    public void loadsTheUrlUnderItsTitleShowsTheErrorPageOnFailureAndToolbarBackCloses() throws Exception {
        Application app = FoundationSetup.install();
        String url = "https://sedu.service.example/h5/online/lesson/index.html";
        HybridWebActivity activity = Robolectric.buildActivity(HybridWebActivity.class,
                HybridWebActivity.buildIntent(app, url).putExtra(Keys.KEY_TITLE, "Lesson 1")).setup().get();
        TextView title = activity.findViewById(R.id.tv_title);
        assertTrue(title.isShown());
        assertEquals("Lesson 1", title.getText().toString());
        CoreWebView webView = activity.findViewById(R.id.webview_hybrid);
        String loaded = shadowOf(webView).getLastLoadedUrl();
        assertTrue(loaded, loaded.startsWith(url + "?appstyle="));

        shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "net::ERR_NAME_NOT_RESOLVED", loaded);

        assertTrue(shadowOf(webView).getLastLoadedUrl(),
                shadowOf(webView).getLastLoadedUrl().startsWith("file:///android_asset/www/loaderror.html?appstyle="));
        // The error page is the web view's page; the progress layer is gone.
        assertEquals(View.GONE, activity.findViewById(R.id.stateLayout).getVisibility());

        activity.findViewById(R.id.layout_actionbar_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backOnTheErrorPageClosesEvenWhenThePageMayGoBack() throws Exception {
        Application app = FoundationSetup.install();
        String url = "https://sedu.service.example/h5/online/lesson/unit2.html";
        HybridWebActivity activity = Robolectric.buildActivity(HybridWebActivity.class,
                HybridWebActivity.buildIntent(app, url).putExtra("canGoBack", true)).setup().get();
        CoreWebView webView = activity.findViewById(R.id.webview_hybrid);
        shadowOf(webView).pushEntryToHistory(webView.getUrl());
        shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "net::ERR_NAME_NOT_RESOLVED", webView.getUrl());
        // The web view's history holds the failed page under the error page.
        shadowOf(webView).pushEntryToHistory(webView.getUrl());
        assertTrue(webView.canGoBack());

        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }
}
