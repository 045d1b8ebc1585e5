/*
 * Static helpers for the live-class screens. They build the query string passed to the class page,
 * derive a file title from a URL, detect tablets, and route into or react to a call session
 * through EngineActivity. They also post and cancel the in-class and incoming-call notifications,
 * and prompt when call or media volume is low. Both notifications share one low-importance
 * channel, created on first use on API 26 and above, and are told apart by ids 0 and 100.
 */
package com.cytetor.live.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.cytetor.live.R;
import com.cytetor.live.activity.EngineActivity;
import com.cytetor.live.card.CardCompat;
import com.cytetor.live.module.Data;
import com.cytetor.rtc.conf.RTSDataImpl;
import com.ralberen.CoreKit;
import com.ralberen.common.util.sys.ScreenUtil;
import com.ralberen.kernel.account.AccountCompat;
import com.ralberen.kernel.preloading.PreloadingManager;
import com.quavovo.dialog.VolumeDialog;

import org.prisavex.framework.rtm.CallLiveResult;
import org.prisavex.framework.util.StringCompat;

public class LiveCompat {

    /**
     * Passed to buildUrlParameter as URL_START. "?" starts a query string, and "&" continues one
     * that the base URL already has.
     */
    public static final String URL_LOCAL_START = "?";
    public static final String URL_ONLINE_START = "&";

    /**
     * Appends key=value pairs in a fixed order after URL_START. Device, OS, version, call type and
     * screen metrics are always included. When userinfo is true, student, channel, title and
     * teacher fields follow, plus addition if it is non-empty. Names, title and avatar go through
     * StringCompat.encode, while ids and accounts are appended as they are. For example, URL_START
     * "?" on a phone with audio only gives
     * "?app=…&device=phone&os=android&appcode=…&rtctype=0&uissh=…".
     */
    public static String buildUrlParameter(Data data, String URL_START, boolean userinfo, String addition) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(URL_START);
        //APP主题
        buffer.append("app=");
        buffer.append(CoreKit.getSplashTheme());
        //设备类型 pad/phone
        buffer.append("&device=");
        if (data.isPad)
            buffer.append("pad");
        else
            buffer.append("phone");
        //OS 系统
        buffer.append("&os=android");
        //版本号
        try {
            // The key is appended before parsing. If getVersionCode is not a decimal int, parseInt
            // throws and the catch leaves "&appcode=" with no value.
            buffer.append("&appcode=");
            buffer.append(Integer.parseInt(CoreKit.getVersionCode()));
        } catch (Exception e) {}

        //RTC 类型 视频/语音
        if (data.video)
            buffer.append("&rtctype=1");
        else
            buffer.append("&rtctype=0");
        //UI 状态栏高度
        buffer.append("&uissh=");
        // Read from ScreenUtil's static fields as they stand at call time; nothing is measured
        // here.
        buffer.append(ScreenUtil.statusbarheight);
        //UI 导航栏高度
        buffer.append("&uinnh=");
        buffer.append(ScreenUtil.navbarheight);
        buffer.append("&uisnh=");
        buffer.append(ScreenUtil.screenWidth);
        buffer.append("&uisnw=");
        buffer.append(ScreenUtil.screenHeight);

        if (userinfo) {
            //学生 ID
            buffer.append("&suid=");
            buffer.append(AccountCompat.getAccountUid());
            buffer.append("&saccount=");
            buffer.append(AccountCompat.getAccount());
            buffer.append("&sname=");
            buffer.append(StringCompat.encode(data.studentName));
            buffer.append("&ssex=");
            buffer.append(data.getStudentSex());
        }
        // addition is only appended when userinfo is true. It goes in raw after a "&", so callers
        // pass ready-formed key=value text.
        if (userinfo) {
            //房间ID
            buffer.append("&channelname=");
            buffer.append(data.channelID);
            //资料名称
            String title = data.pptFileName;
            buffer.append("&title=");
            buffer.append(StringCompat.encode(title));
            //头像
            String avatar = data.teacherImgUrl;
            buffer.append("&tid=");
            buffer.append(data.teacherId);
            buffer.append("&tname=");
            buffer.append(StringCompat.encode(data.teacherName));
            buffer.append("&tavatar=");
            buffer.append(StringCompat.encode(avatar));
            buffer.append("&taccount=");
            buffer.append(data.teacherAccount);
            buffer.append("&tsex=");
            buffer.append(data.getTeacherSex());

            if (!TextUtils.isEmpty(addition)) {
                buffer.append("&");
                buffer.append(addition);
            }
        }
        return buffer.toString();
    }

    /**
     * Returns the part between the last "/" and the last ".". For example, "a/b/lesson1.pdf" gives
     * "lesson1". Returns null for null or empty input, and the input unchanged when it lacks "/"
     * or ".". If the last "." comes before the last "/", as in "a.b/c", the whole last segment is
     * returned.
     */
    public static final String getPPTName(String fileUrl) {
        if (!TextUtils.isEmpty(fileUrl)) {
            if (fileUrl.indexOf("/") > -1 && fileUrl.indexOf(".") > -1) {
                int start = fileUrl.lastIndexOf("/") + 1;
                int end = fileUrl.lastIndexOf(".");
                // For input like "a.b/c", end falls before start, and substring(start, end) would
                // throw. Using the length instead keeps the whole last segment.
                if (end < start)
                    end = fileUrl.length();
                fileUrl = fileUrl.substring(start, end);
            }
            return fileUrl;
        }
        return null;
    }

    /**
     * The masked size class is compared numerically, so LARGE and any larger class count as a pad,
     * while SMALL and NORMAL do not.
     */
    public static boolean isPad(Context context) {
        int screenLayout = context.getResources().getConfiguration().screenLayout;
        return (screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * 打开视频窗口
     */
    public static final void openSession(Activity activity) {
        // With a connected session, this returns to the engine screen. Otherwise it opens the
        // card-collecting flow instead.
        if (EngineActivity.isRTS_CONNECTED()) {
            EngineActivity.openSession(activity);
        } else {
            CardCompat.openCardCollecting(activity);
        }
    }

    /**
     * 呼叫SDK接进来的时候做一些处理
     */
    public static final void incomingSession(RTSDataImpl data, CallLiveResult result, Class<?> clazz) {
        // Only WebRTC results start EngineActivity's incoming flow. Slide-image preloading runs
        // for any non-null result with a non-empty class file, whether or not a session was
        // started, and is skipped when no PreloadingManager is installed.
        if (CallLiveResult.isWebRtc(result)) {
            EngineActivity.incomingSession(CoreKit.getContext(), data, 0, clazz);
        }
        if (PreloadingManager.getInstance() != null) {
            if (result != null) {
                String classFile = result.getClassFile();
                if (!TextUtils.isEmpty(classFile))
                    PreloadingManager.getInstance().preloadingPPTImages(classFile);
            }
        }
    }

    /**
     * @return 判断connect是否已经建立
     */
    public static final boolean isAliveSession() {
        // The Boolean constants unbox straight back to primitives, so this returns the connection
        // flag unchanged.
        return (EngineActivity.isRTS_CONNECTED())  ? Boolean.TRUE : Boolean.FALSE;
    }

    /**
     * @return  判断UI是否已经绘制
     */
    public static final boolean isAliveUISession() {
        return (EngineActivity.isRtsCreateUI()) ? Boolean.TRUE : Boolean.FALSE;
    }

    /**
     * Shared by both notifications below. createChannel returns early once the channel exists, so
     * its settings stay as first registered.
     */
    private static final String CHANNEL_ID = "com.live.compat.channel";

    @TargetApi(26)
    private static void createChannel(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager.getNotificationChannel(CHANNEL_ID) != null)
            return;

        // getAppName yields a string resource id, which becomes the channel's user-visible name.
        String appName = context.getString(CoreKit.getAppName());

        NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, appName, NotificationManager.IMPORTANCE_LOW);
        mChannel.setDescription("上课服务提醒");
        mChannel.enableLights(true);
        mChannel.setLightColor(Color.RED);
        mChannel.enableVibration(false);
        notificationManager.createNotificationChannel(mChannel);
    }

    /**
     * Cancels only id 0, the in-class notification from showNotification. The incoming-call tip
     * uses id 100 and is cleared by clearTipsNotification.
     */
    public static final void clearNotification(Context context) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(0);
    }

    /**
     * Posts the in-class notification under id 0, replacing any earlier one with that id. The
     * channel is created from the application context, while the builder uses the activity.
     * Tapping opens clazz, and because auto-cancel is off, the notification stays until
     * clearNotification.
     */
    public static final void showNotification(Activity activity, Class<?> clazz) {
        if (Build.VERSION.SDK_INT >= 26) {
            createChannel(CoreKit.getContext());
        }
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(activity);
        builder.setSmallIcon(CoreKit.getAppIcon());
        builder.setContentTitle("上课");
        builder.setContentText("正在上课中");
        //设置通知时间，默认为系统发出通知的时间，通常不用设置
        builder.setWhen(System.currentTimeMillis());
        //使用默认的声音、振动和灯光
        builder.setDefaults(Notification.DEFAULT_ALL);
        //点击后是否自动取消通知
        builder.setAutoCancel(false);
        // setChannelId exists only from API 26, so on older versions the notification is posted
        // without a channel.
        if (Build.VERSION.SDK_INT >= 26) {
            builder.setChannelId(CHANNEL_ID);
        }
        Intent i = new Intent(activity, clazz);
        // Request code 0 means the PendingIntent is shared with other id-0 requests for a matching
        // Intent.
        builder.setContentIntent(PendingIntent.getActivity(activity, 0, i, PendingIntent.FLAG_IMMUTABLE));
        Notification notification = builder.build();
        nm.notify(0, notification);
    }

    /**
     * Posts the incoming-call tip under id 100, apart from the in-class notification at id 0, so
     * both can show at once. Tapping starts the splash activity by explicit component in the app's
     * package, and auto-cancel then removes the tip.
     */
    public static final void showTipsNotification() {
        if (Build.VERSION.SDK_INT >= 26) {
            createChannel(CoreKit.getContext());
        }
        Context context = CoreKit.getContext();
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(context);
        builder.setSmallIcon(CoreKit.getAppIcon());
        builder.setContentTitle("上课呼叫");
        builder.setContentText("外教正在呼叫,请打开APP上课");
        builder.setWhen(System.currentTimeMillis());
        builder.setDefaults(Notification.DEFAULT_ALL);
        builder.setAutoCancel(true);
        String pkg = CoreKit.getPkg();
        // The activity is named by a string, so moving or renaming it is not checked at compile
        // time.
        ComponentName componentName = new ComponentName(pkg, "com.cytetor.quavovo.login.activity.SplashActivity");
        Intent intent = new Intent();
        intent.setComponent(componentName);
        if (Build.VERSION.SDK_INT >= 26) {
            builder.setChannelId(CHANNEL_ID);
        }
        // This uses the same request code 0 as showNotification, but the intents differ in
        // component, so the two PendingIntents stay separate.
        builder.setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE));
        nm.notify(100, builder.build());
    }

    public static final void clearTipsNotification() {
        NotificationManager nm = (NotificationManager) CoreKit.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(100);
    }

    /**
     * Reads the voice-call and music stream levels and shows a volume dialog if either one is
     * below a quarter of its maximum. The levels are only logged and read, never changed.
     */
    public static final void setupVolume(Activity activity) {
        AudioManager localAudioManager = (AudioManager)activity.getSystemService(Context.AUDIO_SERVICE);
        int max = localAudioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
        int cur = localAudioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
        Log.d("LiveCompat", "VIOCE CALL  max :   " + max + " current : " + cur);

        int mMax = localAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int mCur = localAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        Log.d("LiveCompat", "MUSIC       max :   " + mMax + " current : " + mCur);

        // Integer division: with a max of 15, 15 / 4 = 3, so levels 0 to 2 trigger the dialog and
        // 3 does not. With a max below 4, the threshold is 0 and the check never triggers for that
        // stream.
        if (cur < max / 4 || mCur < mMax / 4) {
            final VolumeDialog volumeDialog = new VolumeDialog(activity);
            volumeDialog.setAnimationEnable(true);
            volumeDialog.setCancelable(true);
            volumeDialog.setNegativeText(R.string.ok);
            volumeDialog.show();
        }
    }

}
