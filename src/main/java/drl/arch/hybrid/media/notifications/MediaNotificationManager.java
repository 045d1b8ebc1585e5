/*
 * Builds the media playback notification for an audio player. The constructor prepares four
 * broadcast actions once, and getNotification turns a PlaybackStateCompat plus two strings into a
 * Notification on every call. On Android O and above each build first registers the channel.
 * buildNotification then sets the media style, content, stop broadcasts and ongoing flags, while
 * addActions and compactViewIndexes read the same action bits so the buttons and compact-view
 * indexes line up. The class never posts or cancels a notification itself; it only returns one.
 */
package drl.arch.hybrid.media.notifications;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import drl.arch.hybrid.R;
import drl.arch.hybrid.media.impl.HybridMediaControllerV2Impl;

public class MediaNotificationManager {

    /**
     * Public so the code that posts the Notification from getNotification can update or cancel it
     * under a stable ID; nothing in this class uses it.
     */
    public static final int NOTIFICATION_ID = 412;
    /**
     * Request code shared by the content intent and the stop broadcasts.
     */
    private static final int REQUEST_CODE = 501;
    private static final String CHANNEL_ID = "com.example.android.musicplayer.channel";
    private static final String TAG = MediaNotificationManager.class.getSimpleName();


    /**
     * Application context, so a passed Activity or Service is not held for the life of this
     * object.
     */
    private final Context mService;
    private final NotificationManager mNotificationManager;
    /**
     * Built once in the constructor and reused on every build; only the choice among them changes
     * with the playback state.
     */
    private final NotificationCompat.Action mPlayAction;
    private final NotificationCompat.Action mPauseAction;
    private final NotificationCompat.Action mNextAction;
    private final NotificationCompat.Action mPrevAction;


    public MediaNotificationManager(Context context) {
        mService = context.getApplicationContext();
        mNotificationManager = (NotificationManager) mService.getSystemService(Context.NOTIFICATION_SERVICE);

        mPlayAction = generateAction(mService, R.drawable.ic_play_arrow_white_24dp, "播放", HybridMediaControllerV2Impl.BUTTON_PLAY);
        mPauseAction = generateAction(mService, R.drawable.ic_pause_white_24dp, "暂停", HybridMediaControllerV2Impl.BUTTON_PAUSE);
        mNextAction = generateAction(mService, R.drawable.ic_skip_next_white_24dp, "下一曲", HybridMediaControllerV2Impl.BUTTON_NEXT);
        mPrevAction = generateAction(mService, R.drawable.ic_skip_previous_white_24dp, "上一曲", HybridMediaControllerV2Impl.BUTTON_PREV);
    }


    /**
     * Wraps a broadcast with the given action in an immutable PendingIntent. All four actions
     * share request code 0, but their intent actions differ, so the system keeps them as separate
     * PendingIntents and FLAG_CANCEL_CURRENT on one does not cancel another.
     */
    private NotificationCompat.Action generateAction(Context context, int icon, String title, String intentAction) {
        return new NotificationCompat.Action(icon, title,
                PendingIntent.getBroadcast(context, 0,
                        new Intent(intentAction),
                        PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE));
    }


    /**
     * Only logs; no state is held that needs releasing.
     */
    public void onDestroy() {
        Log.d(TAG, "onDestroy: ");
    }


    public NotificationManager getNotificationManager() {
        return mNotificationManager;
    }


    /**
     * 直接获取Notification
     */
    public Notification getNotification(PlaybackStateCompat state, String imgText, String text) {
        // state must be non-null. Any state other than STATE_PLAYING, including paused, stopped or
        // buffering, counts as not playing and shows the play button.
        return buildNotification(state, (state.getState() == PlaybackStateCompat.STATE_PLAYING), imgText, text).build();
    }

    /**
     * @param playing       true:当前为播放状态  false:当前暂停状态
     */
    @SuppressLint("RestrictedApi")
    private NotificationCompat.Builder buildNotification(PlaybackStateCompat playbackState, boolean playing, String imgText, String text) {

        // Channels exist only from Android O; on older versions the builder ignores the channel
        // ID.
        if (isAndroidOOrHigher()) {
            createChannel();
        }

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(mService, CHANNEL_ID);

        PendingIntent contentPendingIntent = createContentIntent();
        // Compact view indexes cover exactly the actions added for the state; when previous or
        // next is not allowed, fewer actions are added and fewer indexes are shown.
        notificationBuilder
                .setStyle(new androidx.media.app.NotificationCompat.MediaStyle()
                        .setShowActionsInCompactView(compactViewIndexes(playbackState))
                        .setShowCancelButton(true).setCancelButtonIntent(creategetBroadcastIntent(HybridMediaControllerV2Impl.BUTTON_ACTION_STOP)))
                .setColor(ContextCompat.getColor(mService, R.color.notification_bg))
                .setSmallIcon(R.drawable.ic_stat_image_audiotrack)
                .setContentIntent(contentPendingIntent)
                .setContentTitle(imgText)
                .setContentText(text)
                .setPriority(NotificationCompat.PRIORITY_HIGH) // 设置该通知优先级
                .setWhen(System.currentTimeMillis())
                .setDeleteIntent(creategetBroadcastIntent(HybridMediaControllerV2Impl.BUTTON_ACTION_STOP))
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC);


        // Buttons must be added in the order the compact indexes assume: previous, then play or
        // pause, then next.
        addActions(notificationBuilder, playbackState, playing);

        // Tapping the content intent does not remove the notification, and ongoing marks it as an
        // active task rather than a dismissable alert.
        notificationBuilder.setAutoCancel(Boolean.FALSE);
        notificationBuilder.setOngoing(Boolean.TRUE);

        return notificationBuilder;
    }


    /**
     * 创建Builder的Channel
     */
    @TargetApi(Build.VERSION_CODES.O)
    private void createChannel() {

        // The user-visible name of the channel.
        CharSequence name = "教材音频播放";
        // The user-visible description of the channel.
        String description = "教材音频播提醒";
        // High importance lets the system show this channel's notifications prominently; vibration
        // is turned off below.
        int importance = NotificationManager.IMPORTANCE_HIGH;

        NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);

        // Configure the notification channel.
        mChannel.setDescription(description);
        // Sets whether notifications posted to this channel should display notification lights, on devices that support that feature.
        mChannel.enableLights(true);
        // Sets the notification light color for notifications posted to this channel, if the device supports this feature.
        mChannel.setLightColor(Color.RED);
        //Sets whether notification posted to this channel should vibrate.
        mChannel.enableVibration(false);
        // The channel asks for private lockscreen visibility, while buildNotification marks each
        // notification public.
        mChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        mChannel.setBypassDnd(true);

        // Runs on every build; registering a channel whose ID already exists does not create a
        // second channel.
        mNotificationManager.createNotificationChannel(mChannel);

        Log.d(TAG, "createChannel: New channel created");
    }

    /**
     * 判断Android版本是否为Android8.0及以上
     */
    private boolean isAndroidOOrHigher() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }


    private PendingIntent createContentIntent() {
        // An Intent with no action or component, wrapped as an activity PendingIntent for taps on
        // the notification body.
        Intent openUI = new Intent();
        return PendingIntent.getActivity(
                mService, REQUEST_CODE, openUI,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }


    private PendingIntent creategetBroadcastIntent(String action) {
        Intent openUI = new Intent(action);
        return PendingIntent.getBroadcast(mService, REQUEST_CODE, openUI, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Adds two or three actions in a fixed order. Previous is added when ACTION_SKIP_TO_PREVIOUS
     * is set, then exactly one of pause or play, then next when ACTION_SKIP_TO_NEXT is set. For
     * example, playing with both bits set gives [prev, pause, next], and paused with only next set
     * gives [play, next].
     */
    private void addActions(final NotificationCompat.Builder notificationBuilder, final PlaybackStateCompat playbackState, boolean playing) {
        if ((playbackState.getActions() & PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS) != 0) {
            notificationBuilder.addAction(mPrevAction);
        }
        notificationBuilder.addAction(playing ? mPauseAction : mPlayAction);

        if ((playbackState.getActions() & PlaybackStateCompat.ACTION_SKIP_TO_NEXT) != 0) {
            notificationBuilder.addAction(mNextAction);
        }
    }

    /**
     * Starts at 1 for the play/pause button and adds one per allowed skip. With previous allowed
     * and next not, count is 2 and the result is {0, 1}, which covers prev and play/pause.
     */
    private int[] compactViewIndexes(final PlaybackStateCompat playbackState) {
        int count = 1;
        if ((playbackState.getActions() & PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS) != 0) {
            count++;
        }
        if ((playbackState.getActions() & PlaybackStateCompat.ACTION_SKIP_TO_NEXT) != 0) {
            count++;
        }
        int[] indexes = new int[count];
        for (int i = 0; i < count; i++) {
            indexes[i] = i;
        }
        return indexes;
    }


}
