/*
 * Sends an openVideoPanel bridge URL straight through the page's WebViewClient, then builds the
 * activity that started and checks that its ExoPlayer holds the requested video and that loop
 * enable was passed on as a boolean extra.
 */
package drl.arch.hybrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.ralberen.FoundationSetup;
import com.ralberen.kernel.cache.Keys;

import drl.arch.hybrid.ui.HybridWebActivity;
import drl.arch.hybrid.video.HybridExoMediaActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.prisavex.framework.cordova.CoreWebView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A page's page.openVideoPanel opens the full-screen player (ExoPlayer by default), which plays the URL.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FoundationSetup.App.class)
public class VideoPlayerTest {

    @Test
    public void openVideoPanelPlaysTheVideoInTheExoPlayerScreen() throws Exception {
        Application app = FoundationSetup.install();
        HybridSetup.registerApis();
        HybridWebActivity page = Robolectric.buildActivity(HybridWebActivity.class,
                HybridWebActivity.buildIntent(app, "https://sedu.service.example/h5/online/lesson/index.html")).setup().get();
        CoreWebView webView = page.findViewById(R.id.webview_hybrid);
        String video = "https://sedu.service.example/video/lesson1.mp4";
        // Goes through the WebViewClient's URL interception rather than HybridSetup.prompt, which
        // is the route a page takes when it navigates to a bridge URL.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
                "QuickHybridJSBridge://page:1101/openVideoPanel?{\"url\":\"" + video + "\",\"screen\":\"landscape\",\"loop\":\"enable\"}");

        // The player activity is read at once with no waitFor, so openVideoPanel starts it
        // synchronously.
        Intent started = shadowOf(page).getNextStartedActivity();
        assertEquals(HybridExoMediaActivity.class.getName(), started.getComponent().getClassName());
        // The string loop enable in the request arrives as the boolean extra true.
        assertTrue(started.getBooleanExtra(Keys.KEY_LOOP, false));
        HybridExoMediaActivity player = Robolectric.buildActivity(HybridExoMediaActivity.class, started).setup().get();
        // The player is attached to the PlayerView during setup, so it exists before any playback
        // event.
        Player exo = ((PlayerView) player.findViewById(R.id.player_view)).getPlayer();
        assertNotNull(exo);
        // The current media item's URI is exactly the URL the page asked for.
        assertEquals(video, exo.getCurrentMediaItem().playbackProperties.uri.toString());
    }
}
