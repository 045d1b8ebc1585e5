/*
 * Implements RecordPresenter on the KSY streamer classes. The constructor links the audio path:
 * inputs connect to the AudioFilterMgt sink, and the filter's source feeds the FilePublisher's
 * audio sink. The setters only store options. startRecord saves the path and asks the user for
 * screen capture, and onActivityResult, which the hosting Activity must forward, takes the
 * MediaProjection and starts the FilePublisher with a header built from those options. stopRecord
 * ends the file and the projection, and release tears down the publisher and the filter link.
 */
package drl.arch.record.kit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.view.View;

import com.ksyun.media.streamer.filter.audio.AudioFilterMgt;
import com.ksyun.media.streamer.publisher.FilePublisher;
import com.ralberen.kernel.util.L;

import drl.arch.record.RecordPresenter;

import org.prisavex.framework.util.StringCompat;

/**
 * Screen recorder on the KSY streamer: asks for the screen capture consent, then records the
 * screen and the audio of its filter chain into the file given to startRecord.
 */
public class KSYScreenStreamer implements RecordPresenter {
    public static final int REQUEST_CODE_SCREEN = 0x5c2;
    private static final String TAG = "KSYScreenStreamer";
    /**
     * setTargetResolution picks the index into this table; each pair is the long edge then the
     * short edge, and onActivityResult swaps them for portrait. Entries 0 and 3 are the same size.
     */
    private static final int[][] RESOLUTIONS = {{1280, 720}, {854, 480}, {960, 540}, {1280, 720}, {1920, 1080}};

    private final Activity activity;
    private OnScreenCaptureListener listener;
    /**
     * Defaults when the setters are not called: 15 fps and 48 kbps mono audio at 44100 Hz, while
     * the three video bitrates, the resolution index and the encoder fields start at 0.
     */
    private int targetFps = 15;
    private int initVideoKBitrate, maxVideoKBitrate, minVideoKBitrate;
    private int audioKBitrate = 48;
    private int resolution;
    private int encodeMethod, videoCodecId, encodeScene, encodeProfile;
    private int audioChannels = 1;
    private int audioSampleRate = 44100;
    private boolean landspace;
    private String recordPath;
    private MediaProjection mediaProjection;
    private final AudioFilterMgt audioFilterMgt = new AudioFilterMgt();
    private final FilePublisher filePublisher = new FilePublisher();

    public KSYScreenStreamer(Activity activity) {
        this.activity = activity;
        audioFilterMgt.getSrcPin().connect(filePublisher.getAudioSink());
    }

    @Override
    public void setOnScreenCaptureListener(OnScreenCaptureListener listener) {
        this.listener = listener;
    }

    @Override
    public void setTargetFps(int fps) {
        this.targetFps = fps;
    }

    @Override
    public void setVideoKBitrate(int initVideoKBitrate, int maxVideoKBitrate, int minVideoKBitrate) {
        this.initVideoKBitrate = initVideoKBitrate;
        this.maxVideoKBitrate = maxVideoKBitrate;
        this.minVideoKBitrate = minVideoKBitrate;
    }

    @Override
    public void setAudioKBitrate(int audioKBitrate) {
        this.audioKBitrate = audioKBitrate;
    }

    @Override
    public void setTargetResolution(int resolution) {
        // Indexes outside the table fall back to 0, so onActivityResult can index RESOLUTIONS
        // without a check: 7 and -1 both select 1280x720.
        this.resolution = resolution >= 0 && resolution < RESOLUTIONS.length ? resolution : 0;
    }

    @Override
    public void setEncodeMethod(int encodeMethod) {
        this.encodeMethod = encodeMethod;
    }

    @Override
    public void setVideoCodecId(int codecId) {
        this.videoCodecId = codecId;
    }

    @Override
    public void setVideoEncodeScene(int scene) {
        this.encodeScene = scene;
    }

    @Override
    public void setVideoEncodeProfile(int profile) {
        this.encodeProfile = profile;
    }

    @Override
    public void setAudioChannels(int channels) {
        this.audioChannels = channels;
    }

    @Override
    public void setAudioSampleRate(int sampleRate) {
        this.audioSampleRate = sampleRate;
    }

    @Override
    public void setIsLandspace(boolean isLandspace) {
        this.landspace = isLandspace;
    }

    @Override
    public void updateLandspace(View view) {
        if (view != null) {
            // A square view counts as landscape, because equal width and height pass the test.
            setIsLandspace(view.getWidth() >= view.getHeight());
        } else {
            // Without a view, only an exact SCREEN_ORIENTATION_LANDSCAPE request counts, and every
            // other orientation constant gives portrait.
            setIsLandspace(activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    /**
     * Asks for the screen capture consent; recording starts in onActivityResult.
     */
    @Override
    public void startRecord(String path) {
        recordPath = path;
        // MediaProjection exists only from API 21, so older systems report unsupported at once,
        // although the path is still stored.
        if (Build.VERSION.SDK_INT < 21) {
            if (listener != null) {
                listener.onError(OnScreenCaptureListener.SCREEN_ERROR_SYSTEM_UNSUPPORTED);
            }
            return;
        }
        MediaProjectionManager manager = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        // The consent screen returns its answer to the Activity's onActivityResult under
        // REQUEST_CODE_SCREEN.
        activity.startActivityForResult(manager.createScreenCaptureIntent(), REQUEST_CODE_SCREEN);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other requests, and results that arrive before any startRecord, are ignored.
        if (requestCode != REQUEST_CODE_SCREEN || recordPath == null) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            if (listener != null) {
                listener.onError(OnScreenCaptureListener.SCREEN_ERROR_PERMISSION_DENIED);
            }
            return;
        }
        MediaProjectionManager manager = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        mediaProjection = manager.getMediaProjection(resultCode, data);
        // The options are read only here, so changes made after the file starts do not reach it.
        // Example: index 2 gives 960x540 in landscape and 540x960 in portrait.
        int[] size = RESOLUTIONS[resolution];
        String header = StringCompat.string("KSYREC video=", landspace ? size[0] : size[1], "x", landspace ? size[1] : size[0],
                "@", targetFps, " kbps=", initVideoKBitrate, "/", maxVideoKBitrate, "/", minVideoKBitrate,
                " codec=", videoCodecId, " encode=", encodeMethod, "/", encodeScene, "/", encodeProfile,
                " audio=", audioSampleRate, "x", audioChannels, "@", audioKBitrate, "\n");
        // A false return from start is reported with the same unsupported code used for an old
        // system.
        if (filePublisher.start(recordPath, header)) {
            L.i(TAG, StringCompat.string("startRecord->", recordPath));
            if (listener != null) {
                listener.onStarted(OnScreenCaptureListener.MODE_SYSTEM_RECORD);
            }
        } else if (listener != null) {
            listener.onError(OnScreenCaptureListener.SCREEN_ERROR_SYSTEM_UNSUPPORTED);
        }
    }

    @Override
    public void stopRecord() {
        filePublisher.stop();
        if (mediaProjection != null) {
            // The projection is stopped and cleared, so a second stopRecord leaves it alone.
            mediaProjection.stop();
            mediaProjection = null;
        }
    }

    @Override
    public void release() {
        filePublisher.release();
        audioFilterMgt.getSrcPin().disconnect(false);
        // Dropping the listener stops callbacks after release.
        listener = null;
    }

    @Override
    public boolean isFileRecording() {
        return filePublisher.isRecording();
    }

    @Override
    public AudioFilterMgt getAudioFilterMgt() {
        return audioFilterMgt;
    }

    @Override
    public void connectAudioInput(AudioInputBase input) {
        // Links the input's frames into the filter chain that feeds the FilePublisher.
        input.getSrcPin().connect(audioFilterMgt.getSinkPin());
    }

    @Override
    public void disconnectAudioInput(AudioInputBase input, boolean release) {
        input.getSrcPin().disconnect(audioFilterMgt.getSinkPin(), release);
    }
}
