/*
 * Records microphone audio into a file under the public Music directory and plays that recording
 * back through the shared CoreAudioControl. startRecord() stops any playback, starts MediaUtils
 * recording when the record-audio permission is held and creates the AudioEntity that
 * startRecordAudio() later plays. stopRecord() saves the file and computes the elapsed time, and
 * dispose() tears down the audio control and discards an unfinished recording.
 */
package drl.arch.hybrid.media;

import android.media.MediaRecorder;
import android.os.Environment;
import android.util.Log;

import com.ralberen.CoreKit;
import com.ralberen.common.media.MediaUtils;
import com.ralberen.common.media.audio.AudioControlListener;
import com.ralberen.common.media.audio.CoreAudioControl;
import com.ralberen.common.media.audio.Playable;
import com.ralberen.common.media.entity.AudioEntity;
import com.ralberen.common.util.file.FileUtil;
import com.ralberen.kernel.logger.LogEventCompat;
import com.ralberen.kernel.permission.PermissionCompat;
import com.quavovo.analytics.ALSCompat;

import java.io.File;
import java.util.UUID;

import org.prisavex.framework.disposable.Disposable;
import org.prisavex.framework.util.StringCompat;

public class DeviceMedia implements Disposable {
    private CoreAudioControl mCoreAudioControl;
    private AudioEntity audioRecordEntity;
    private MediaUtils mediaUtils;
    private long startTime;
    private long duration;
    /**
     * Creates the Music directory if needed and picks the target file name, a random UUID plus
     * .m4a, once here at construction.
     */
    public DeviceMedia() {
        mCoreAudioControl = CoreAudioControl.getInstance(CoreKit.getContext());
        mediaUtils = new MediaUtils();
        mediaUtils.setRecorderType(0);
        File tempFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        FileUtil.newFiles(tempFile);
        mediaUtils.setTargetDir(tempFile);
        mediaUtils.setTargetName(UUID.randomUUID() + ".m4a");
    }

    /**
     * Returns false only when the permission is missing, after requesting it; it returns true both
     * when recording starts and when one is already running, in which case nothing is restarted.
     * The entity and startTime are set only after record() is called.
     */
    public boolean startRecord() {
        stopRecordAudio();
        if (!mediaUtils.isRecording()) {
            mediaUtils.setOnInfoListener(new MediaRecorder.OnInfoListener() {
                @Override
                public void onInfo(MediaRecorder mediaRecorder, int i, int i1) {
                    // Only info code 800 is logged; other codes are ignored.
                    if (i == 800) {
                        Log.v("VIDEOCAPTURE", "Maximum Duration Reached");
                    }
                }
            });
            if (PermissionCompat.hasRecordAudioPermission()) {
                mediaUtils.record();
                startTime = System.currentTimeMillis();
                audioRecordEntity = new AudioEntity();
                audioRecordEntity.setPath(mediaUtils.getTargetFilePath());
            } else {
                PermissionCompat.openRecordAudioPermission();
                return Boolean.FALSE;
            }
        }
        return Boolean.TRUE;
    }

    public final String recordFile() {
        return mediaUtils.getTargetFilePath();
    }

    public final long getDuration() {
        return duration;
    }

    /**
     * Saves the recording if one is running and sets duration in ms from startTime; startTime
     * stays 0 until a recording has started, so duration then stays 0. Example: start at 10000 ms
     * and stop at 13500 ms gives 3500.
     */
    public final void stopRecord() {
        if (this.mediaUtils.isRecording()) {
            this.mediaUtils.stopRecordSave();
        }

        if (this.startTime > 0L) {
            this.duration = System.currentTimeMillis() - this.startTime;
        }
    }

    /**
     * Plays the last recording, returning early if that same entity object is already playing, so
     * repeated calls do not restart it. Only the ready, end and error callbacks reach the caller;
     * errors are also reported as a log event with the file path and message. Does nothing before
     * a recording has started.
     */
    public void startRecordAudio(final AudioControlListener audioControlListener) {
        if (mCoreAudioControl != null && audioRecordEntity != null) {
            if (mCoreAudioControl.getPlayingAudio() == audioRecordEntity && mCoreAudioControl.isPlayingAudio()) {
                return;
            }
            mCoreAudioControl.startPlayAudio(audioRecordEntity, new AudioControlListener() {
                @Override
                public void onAudioControllerReady(Playable playable) {
                    if (audioControlListener != null) {
                        audioControlListener.onAudioControllerReady(playable);
                    }
                }

                @Override
                public void onPrepared() {

                }

                @Override
                public void onEndPlay(Playable playable) {
                    if (audioControlListener != null) {
                        audioControlListener.onEndPlay(playable);
                    }
                }

                @Override
                public void onInfoPlay(int i) {

                }

                @Override
                public void updatePlayingProgress(Playable playable, long l, long l1) {

                }

                @Override
                public void onErrorPlay(Playable playable, String s) {
                    if (audioControlListener != null) {
                        audioControlListener.onErrorPlay(playable, s);
                    }
                    if (playable != null) {
                        ALSCompat.reportEvent(LogEventCompat.buildLogger(
                                DeviceMedia.class.getSimpleName(),
                                StringCompat.string("DeviceMedia-startRecordAudio player error url=", playable.getPath(),
                                        ",error=", s),
                                null));
                    }
                }

                @Override
                public void onPause() {

                }

            });
        }
    }


    /**
     * Stops the shared player only while it is playing; startRecord() calls this first so playback
     * is not running when recording begins.
     */
    public void stopRecordAudio() {
        if (mCoreAudioControl != null) {
            if (mCoreAudioControl.isPlayingAudio()) {
                mCoreAudioControl.stopAudio(true);
            }
        }
    }

    /**
     * Calls dstroy and drops the shared control, so later playback calls do nothing; a recording
     * still in progress is stopped without saving.
     */
    @Override
    public void dispose() {
        if (mCoreAudioControl != null) {
            mCoreAudioControl.dstroy();
            mCoreAudioControl = null;
        }
        if (mediaUtils != null) {
            if (mediaUtils.isRecording()) {
                mediaUtils.stopRecordUnSave();
            }
        }
    }
}
