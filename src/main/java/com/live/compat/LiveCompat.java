/*
 * Static helpers for a class session: an ongoing notification with the fixed id 0 that reopens
 * RTSActivity, two boolean-to-int flag conversions, and a volume check that shows VolumeDialog.
 */
package com.live.compat;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.util.Log;

import com.cytetor.core.CoreKit;
import com.live.rts.activity.RTSActivity;
import com.quavovo.dialog.VolumeDialog;
import com.quavovo.live.R;

public class LiveCompat {

    public static final void clearNotification(Activity activity){
        NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 0 matches the id used by showNotification, so this removes that notification.
        notificationManager.cancel(0);
    }

    public static final void showNotification(Activity activity){
        NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(activity);

        builder.setSmallIcon(CoreKit.getAppIcon());
        builder.setContentTitle("上课");
        builder.setContentText("正在上课中");

        builder.setWhen(System.currentTimeMillis());
        builder.setDefaults(Notification.DEFAULT_ALL);
        // The notification is not removed when tapped; only clearNotification removes it.
        builder.setAutoCancel(false);

        Intent intent = new Intent(activity, RTSActivity.class);
        // Uses request code 0 and flags 0; tapping the notification opens RTSActivity.
        PendingIntent pi = PendingIntent.getActivity(activity, 0, intent, 0);
        builder.setContentIntent(pi);

        Notification notification = builder.build();
        notificationManager.notify(0, notification);
    }

    /**
     * Open maps to 1 and closed maps to 0.
     */
    public static final int audioValue(boolean audioOpen) {
        return audioOpen ? 1 : 0;
    }

    /**
     * The mapping is inverted compared with audioValue: an open speaker gives 0 and a closed one
     * gives 1.
     */
    public static final int speakerVlaue(boolean speakerOpen) {
        return speakerOpen ? 0 : 1;
    }

    /**
     * The dialog appears if either the voice-call stream (0) or the music stream (3) is below a
     * quarter of its maximum, using integer division. With a maximum of 15 the limit is 3, so a
     * volume of 2 shows the dialog and 3 does not. With a maximum of 3 the limit is 0, so that
     * stream never triggers the dialog.
     */
    public static final void setupVolume(Activity activity) {
        AudioManager mAudioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        int maxCall = mAudioManager.getStreamMaxVolume(0);
        int currentCall = mAudioManager.getStreamVolume(0);
        Log.d("LiveCompat", "VIOCE CALL  max :   " + maxCall + " current : " + currentCall);
        int maxMusic   = mAudioManager.getStreamMaxVolume(3);
        int currentMusic = mAudioManager.getStreamVolume(3);
        Log.d("LiveCompat", "MUSIC       max :   " + maxMusic + " current : " + currentMusic);

        boolean needShow = false;
        if (currentCall < maxCall / 4) {
            needShow = true;
        }

        if (currentMusic < maxMusic / 4) {
            needShow = true;
        }

        if (needShow) {
            VolumeDialog volumeDialog = new VolumeDialog(activity);
            volumeDialog.setAnimationEnable(true);
            volumeDialog.setCancelable(true);
            volumeDialog.setNegativeText(R.string.ok);
            volumeDialog.show();
        }

    }

}
