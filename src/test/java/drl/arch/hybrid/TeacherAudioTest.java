/*
 * Opens the teachers page, sends it a playTeacherAudio bridge call for a WAV the test server
 * holds, and checks that an AudioPanel popup shows with its media controller and reports the
 * audio's one-second duration once loaded.
 */
package drl.arch.hybrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.widget.PopupWindow;

import com.ralberen.FoundationSetup;

import drl.arch.hybrid.media.AudioPanel;
import drl.arch.hybrid.ui.HybridWebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.prisavex.framework.cordova.CoreWebView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * media.playTeacherAudio opens the teacher audio popup, whose player fetches the teacher's audio over OkHttp
 * and gets ready to play it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FoundationSetup.App.class)
public class TeacherAudioTest {

    @Test
    public void teacherAudioPopupPlaysTheTeachersAudio() throws Exception {
        Application app = FoundationSetup.install();
        HybridSetup.registerApis();
        String audio = "https://sedu.service.example/textbook/audio/teacher-lily.wav";
        // The server answers this URL with the WAV from HybridSetup, and the panel reads the
        // duration from that WAV.
        HybridSetup.putWav(audio);
        HybridWebActivity page = Robolectric.buildActivity(HybridWebActivity.class,
                HybridWebActivity.buildIntent(app, "https://sedu.service.example/h5/online/teachers/index.html")).setup().get();
        CoreWebView webView = page.findViewById(R.id.webview_hybrid);

        assertEquals(1, HybridSetup.prompt(webView, "QuickHybridJSBridge://media:1301/playTeacherAudio?{\"audio\":\"" + audio
                + "\",\"avatar\":\"\"}").getIntValue("code"));
        // The popup comes from the shadow application, so the test does not need a reference to
        // the page's popup.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup instanceof AudioPanel);
        assertTrue(popup.isShowing());
        assertNotNull(popup.getContentView().findViewById(R.id.media_controller));
        final AudioPanel panel = (AudioPanel) popup;
        // A second of audio, as the WAV header from the server says.
        FoundationSetup.waitFor(() -> panel.getDuration() == 1000);
    }
}
