/*
 * Runs the textbook page through its whole audio-download cycle over bridge calls. startDownLoad
 * queues a grade's unit audio, queryAudioList is polled until each entry reports its download
 * state, and the list is then played. The first test follows the played list into CoreAudioControl
 * and the media notification, and ends by swiping the notification away. The second test checks
 * that a URL the server cannot serve is left in its not-downloaded state.
 */
package drl.arch.hybrid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ralberen.FoundationSetup;
import com.ralberen.common.media.audio.CoreAudioControl;

import drl.arch.hybrid.ui.HybridWebActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.prisavex.framework.cordova.CoreWebView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The page downloads a unit's textbook audio (tracked in DownLoadTable), lists it, plays the list from the
 * downloaded file in the audio panel, and the playing list shows its media notification when the page goes to the
 * background.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FoundationSetup.App.class)
public class TextbookAudioTest {

    @Test
    public void downloadedUnitAudioIsListedAndPlaysWithItsNotification() throws Exception {
        Application app = FoundationSetup.install();
        HybridSetup.registerApis();
        String url = "https://sedu.service.example/textbook/audio/g3-u1-l1.wav";
        HybridSetup.putWav(url);
        // The controller is kept so the test can later pause the activity and send the page to the
        // background.
        ActivityController<HybridWebActivity> controller = Robolectric.buildActivity(HybridWebActivity.class,
                HybridWebActivity.buildIntent(app, "https://sedu.service.example/h5/online/textbook/index.html")).setup();
        CoreWebView webView = controller.get().findViewById(R.id.webview_hybrid);

        // One grade with one unit and one lesson, so queryAudioList for g3/m1 should return
        // exactly one entry.
        JSONObject start = HybridSetup.prompt(webView, "QuickHybridJSBridge://material:1201/startDownLoad?{\"grade_list\":[{"
                + "\"gradename\":\"Grade 3\",\"gradeid\":\"g3\",\"grade_order\":3,\"unit_list\":[{\"unit_name\":\"Unit 1\","
                + "\"material_id\":\"m1\",\"unit_order\":1,\"audio_list\":[{\"name\":\"Lesson 1\",\"audio_id\":\"a1\",\"url\":\""
                + url + "\"}]}]}]}");
        // The result code of 200 only says the download was queued; the file arrives later on
        // another thread.
        assertEquals(200, start.getJSONObject("result").getIntValue("code"));

        final JSONArray[] files = new JSONArray[1];
        FoundationSetup.waitFor(() -> {
            files[0] = HybridSetup.prompt(webView, "QuickHybridJSBridge://material:1202/queryAudioList?{\"gradeid\":\"g3\",\"material_id\":\"m1\"}")
                    .getJSONObject("result").getJSONArray("data");
            // Polls until the single entry reports downloadState 200, which this test treats as
            // finished.
            return files[0].size() == 1 && files[0].getJSONObject(0).getIntValue("downloadState") == 200;
        });
        // Once downloaded, the entry's url is a local file path rather than the remote URL, as the
        // file read below shows.
        String local = files[0].getJSONObject(0).getString("url");
        // The downloaded file must be byte-for-byte the WAV the server served.
        assertArrayEquals(HybridSetup.wav(), Files.readAllBytes(new File(local).toPath()));

        // The same JSON is sent to both calls: one local file at index 0, with urlType file so it
        // is played from disk.
        String list = "{\"list\":[\"" + local + "\"],\"nameList\":[\"Lesson 1\"],\"playIndex\":0,\"urlType\":\"file\"}";
        HybridSetup.prompt(webView, "QuickHybridJSBridge://material:1203/showMediaPanel?" + list);
        HybridSetup.prompt(webView, "QuickHybridJSBridge://material:1204/playAudioList?" + list);
        // The audio control is playing from the downloaded path, not from the network.
        assertEquals(local, CoreAudioControl.getInstance(app).getPlayingAudio().getPath());
        // Pausing the activity is what triggers the media notification under id 412.
        controller.pause();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(nm).getNotification(412));

        // Swiping the notification away stops the list and takes the notification down.
        shadowOf(nm).getNotification(412).deleteIntent.send();
        // Runs the main looper so the broadcast sent by deleteIntent is delivered and handled
        // before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(nm).getNotification(412));
        assertFalse(CoreAudioControl.getInstance(app).isPlayingAudio());
    }

    @Test
    public void audioTheServerDoesNotHaveIsNotMarkedDownloaded() throws Exception {
        Application app = FoundationSetup.install();
        HybridSetup.registerApis();
        String missing = "https://sedu.service.example/textbook/audio/g4-u2-l1.wav";
        String present = "https://sedu.service.example/textbook/audio/g4-u2-l2.wav";
        // Only the second lesson is served; the first URL gets no answer from the server.
        HybridSetup.putWav(present);
        CoreWebView webView = Robolectric.buildActivity(HybridWebActivity.class,
                HybridWebActivity.buildIntent(app, "https://sedu.service.example/h5/online/textbook/index.html")).setup().get()
                .findViewById(R.id.webview_hybrid);
        HybridSetup.prompt(webView, "QuickHybridJSBridge://material:1211/startDownLoad?{\"grade_list\":[{"
                + "\"gradename\":\"Grade 4\",\"gradeid\":\"g4\",\"grade_order\":4,\"unit_list\":[{\"unit_name\":\"Unit 2\","
                + "\"material_id\":\"m2\",\"unit_order\":2,\"audio_list\":[{\"name\":\"Lesson 1\",\"audio_id\":\"a1\",\"url\":\""
                + missing + "\"},{\"name\":\"Lesson 2\",\"audio_id\":\"a2\",\"url\":\"" + present + "\"}]}]}]}");

        // Downloads run one at a time in order, so the first try of the missing audio is over once the second is in.
        final JSONArray[] files = new JSONArray[1];
        FoundationSetup.waitFor(() -> {
            files[0] = HybridSetup.prompt(webView, "QuickHybridJSBridge://material:1212/queryAudioList?{\"gradeid\":\"g4\",\"material_id\":\"m2\"}")
                    .getJSONObject("result").getJSONArray("data");
            // Waits for the second entry only; the existing comment explains why the first has
            // been tried by then.
            return files[0].size() == 2 && files[0].getJSONObject(1).getIntValue("downloadState") == 200;
        });
        // The failed entry keeps its remote URL and state 0 instead of switching to a local path.
        assertEquals(missing, files[0].getJSONObject(0).getString("url"));
        assertEquals(0, files[0].getJSONObject(0).getIntValue("downloadState"));
    }
}
