/*
 * Static queries about the running device and process, with no shared fields: the main-thread and
 * main-process checks, device name strings built from Build fields, runtime permission checks,
 * hardware probes that briefly open the camera or microphone, and a Wi-Fi summary. Several methods
 * take the application context from CoreKit instead of a caller context. The probes open real
 * hardware and release it before returning, so their results depend on whether that hardware is
 * free at the moment of the call. inMainProcess depends on getProcessName, which blocks until the
 * current pid is found.
 */
package org.prisavex.framework.util;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ralberen.CoreKit;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;

/**
 * 功能：获取系统基本信息
 */
public class SystemUtil {

    /**
     * 判断当前线程是不是 main 线程
     * @return 是否在主线程中
     */
    public static boolean isMainThread() {
        // myLooper() is null on threads that have no Looper, so those threads give false.
        return Looper.getMainLooper() == Looper.myLooper();
    }

    public static boolean inMainProcess(Context context) {
        String packageName = context.getPackageName();
        String processName = getProcessName(context);
        // Secondary processes have names of the form package:suffix, so only the process named
        // exactly after the package gives true.
        return packageName.equals(processName);
    }

    /**
     * 获取当前进程的名字，未取到时每100毫秒重试
     */
    public static final String getProcessName(Context applicationContext) {
        ActivityManager am = (ActivityManager) applicationContext.getSystemService(Context.ACTIVITY_SERVICE);
        String currentProcessName = null;
        // Loops with no upper bound, sleeping 100 ms between passes, until this pid appears in the
        // running-process list. The method never returns null but can block its caller
        // indefinitely.
        while (true) {
            List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = am.getRunningAppProcesses();
            // A null list from getRunningAppProcesses is retried like a list without this pid.
            if (runningAppProcesses == null) {
                runningAppProcesses = Collections.emptyList();
            }
            for (ActivityManager.RunningAppProcessInfo runningAppProcess : runningAppProcesses) {
                if (runningAppProcess.pid == android.os.Process.myPid()) {
                    currentProcessName = runningAppProcess.processName;
                    break;
                }
            }
            if (!TextUtils.isEmpty(currentProcessName)) {
                return currentProcessName;
            } else {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 判断当前的设备是不是 pad
     */
    public static boolean isPad() {
        // Keeps only the size bits of screenLayout; LARGE and XLARGE both pass because the size
        // constants increase with screen size.
        return (CoreKit.getContext().getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * 获取当前手机名称
     * @return 手机名称
     */
    public static final String getPhoneName(){
        // Gives BRAND-MODEL with spaces turned into hyphens: brand "Acme" and model "X 10" give
        // "Acme-X-10". An empty brand leaves a leading hyphen, as in "-X-10".
        StringBuffer sDeviceName = new StringBuffer();
        try {
            String sModel = Build.MODEL;
            String sManufacturer = Build.BRAND;
            if (!TextUtils.isEmpty(sManufacturer)) {
                sDeviceName.append(sManufacturer.replaceAll(" ", "-"));
            }
            if (!TextUtils.isEmpty(sModel)) {
                sDeviceName.append("-").append(sModel.replaceAll(" ", "-"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sDeviceName.toString();
    }

    /**
     * 获取当前手机系统信息
     * @return 手机名称及系统版本号
     */
    public static final String getDeviceName(){
        StringBuffer sDeviceName = new StringBuffer();
        try {
            String sModel = android.os.Build.MODEL;
            String sManufacturer = android.os.Build.BRAND;
            if (!TextUtils.isEmpty(sManufacturer)) {
                sDeviceName.append(sManufacturer.replaceAll(" ", "-"));
            }
            if (!TextUtils.isEmpty(sModel)) {
                sDeviceName.append("-").append(sModel.replaceAll(" ", "-"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Appends " Android " and the release string after the name built above, for example
            // "Acme-X-10 Android " followed by the release.
            sDeviceName.append(StringCompat.string(" Android ", Build.VERSION.RELEASE));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sDeviceName.toString();
    }

    public static final String getDeviceInfo(){
        StringBuffer sDeviceName = new StringBuffer();
        try {
            String sModel = android.os.Build.MODEL;
            String sManufacturer = android.os.Build.BRAND;
            if (!TextUtils.isEmpty(sManufacturer)) {
                sDeviceName.append(sManufacturer.replaceAll(" ", "-"));
            }
            if (!TextUtils.isEmpty(sModel)) {
                sDeviceName.append("-").append(sModel.replaceAll(" ", "-"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // The dot removal applies only to the appended "-release" part, so a release "a.b"
            // becomes "-ab" while dots in the brand or model stay.
            sDeviceName.append(StringCompat.string("-", Build.VERSION.RELEASE)
                    .replaceAll("\\.",""));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sDeviceName.toString();
    }

    /**
     * 获取当前手机系统版本号
     * @return 手机系统版本号
     */
    public static String getSystemVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    /**
     * 检测是否有权限
     */
    public static boolean checkPermission(Context context, String permissionStr) {
        boolean PermissionResult = false;
        // Only PERMISSION_GRANTED gives true; every other result gives false.
        int PremissionResultInt = ContextCompat.checkSelfPermission(context, permissionStr);
        if (PremissionResultInt == PackageManager.PERMISSION_GRANTED) {
            PermissionResult = true;
        }
        return PermissionResult;
    }

    /**
     * 检测是否有权限
     * @return true 有
     */
    public static boolean checkPermission(String permissionStr) {
        boolean PermissionResult = false;
        // Same check run against the CoreKit application context, so no caller context is needed.
        int PremissionResultInt = ActivityCompat.checkSelfPermission(CoreKit.getContext(), permissionStr);
        if (PremissionResultInt == PackageManager.PERMISSION_GRANTED) {
            PermissionResult = true;
        }
        return PermissionResult;
    }

    /**
     * 是否含有监控权限 true:有权限　false:没有权限
     * @return true:有 false:没有
     */
    public static boolean hasCameraPermission() {
        String Brand = Build.BRAND;
        // For the one brand compared here, on SDK levels below O, the method reports false without
        // asking the platform.
        if ("vivo".equalsIgnoreCase(Brand) && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return false;
        }
        return checkPermission(Manifest.permission.CAMERA);
    }

    /**
     * 是否含有音频　true:有权限　false:没有权限
     * @return true:有 false:没有
     */
    public static boolean hasAudioPermission() {
        String Brand = Build.BRAND;
        // Same brand and SDK shortcut as hasCameraPermission, applied to RECORD_AUDIO.
        if ("vivo".equalsIgnoreCase(Brand) && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return false;
        }
        return checkPermission(Manifest.permission.RECORD_AUDIO);
    }

    /**
     * 针对vivo　获取是否后台录音的权限
     */
    public static boolean getVivoBgStartPermissionStatus(Context context) {
        // Starts as true and becomes false only through the check on the first row. Any exception
        // while querying or reading leaves the value as it stands, so a missing provider or an
        // empty result yields true.
        boolean isopen = true;
        Uri uri = Uri.parse("content://com.vivo.permissionmanager.provider.permission/recode_audio");
        String selection = "pkgname = ?";
        String[] selectionArgs = {CoreKit.getContext().getPackageName()};

        try {
            Cursor cursor = CoreKit.getContext().getContentResolver().query(uri, null, selection, selectionArgs, null);
            if (cursor.moveToFirst()) {
                int index = cursor.getColumnIndex("currentstate");
                if (index != 1) {
                    isopen = false;
                }
            }
            Log.e("vivo",
                    cursor.getString(cursor.getColumnIndex("pkgname")) + "====state=====>" + isopen);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isopen;
    }

    /**
     * 判断vivo是否开了录音权限
     */
    public static boolean isHasVivoAudioPermission() {
        AudioRecord record = null;
        try {
            // Opens the microphone at 44100 Hz, stereo, 16-bit PCM with the smallest buffer the
            // platform allows.
            int minBuffer = AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT);
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT, minBuffer);
            try {
                // A refused start is only printed, so the recording state read next decides the
                // answer.
                record.startRecording();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            // The finally block still stops and releases the recorder before this value reaches
            // the caller.
            return (record.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable t) {
            // Non-Exception throwables give false without being printed; a plain Exception also
            // ends in false, through the last return.
            return false;
        } finally {
            // stop() can throw when recording never started, so it is guarded before release()
            // runs.
            if (record != null) {
                try {
                    record.stop();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
                record.release();
            }
        }
        return false;
    }

    /**
     * Opens the default camera and reads its private mHasPermission field by reflection, releasing
     * the camera on both paths.
     */
    public static boolean isHasVivoCameraPermission(){
        Camera c = null;
        try {
            c = Camera.open();
            Field field = c.getClass().getDeclaredField("mHasPermission");
            field.setAccessible(true);
            Boolean result = (Boolean) field.get(c);
            c.release();
            return result.booleanValue();
        } catch (Exception e) {
            e.printStackTrace();
            if (c != null) {
                c.release();
            }
        }


        // Reached when opening the camera or reading the field fails, so an error counts as
        // permission granted.
        return true;
    }

    /**
     * Checks that the default camera can be opened and its parameters read back and set. Any
     * exception, including a null camera when no back-facing one exists, gives false, and the
     * camera is released either way.
     */
    public static boolean isMeiZuCameraCanUse() {
        boolean canUse = true;
        Camera mCamera = null;
        try {
            mCamera = Camera.open();
            Camera.Parameters mParameters = mCamera.getParameters();
            mCamera.setParameters(mParameters);
        } catch (Exception e) {
            canUse = false;
        }
        if (mCamera != null) {
            mCamera.release();
        }
        return canUse;
    }

    public static String wifiInfo(){
        StringBuffer buffer = new StringBuffer();
        Context context = CoreKit.getContext();
        // 已授予读取WIFI状态的权限
        if (PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(CoreKit.getContext(), Manifest.permission.ACCESS_WIFI_STATE)) {

            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

            // 获取当前的连接WIFI信息
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            String bbsid = wifiInfo.getBSSID();
            // A null BSSID means no network is connected, and the fixed text
            // "WifiInfo=checkSelfPermission=NULL" is returned instead.
            if (bbsid != null) {
                // Buckets the RSSI into levels 0 to 4, printed over 5, so the output reads like
                // ssid:"name" units:Mbps speed:72 signalLevel:3/5. The SSID comes back in double
                // quotes when it decodes as UTF-8.
                int signalLevel = WifiManager.calculateSignalLevel(wifiInfo.getRssi(), 5);
                String units = "Mbps";
                int speed = wifiInfo.getLinkSpeed();
                String ssid = wifiInfo.getSSID();
                buffer.append("ssid:").append(ssid).append(" ");
                buffer.append("units:").append(units).append(" ");
                buffer.append("speed:").append(speed).append(" ");
                buffer.append("signalLevel:").append(signalLevel).append("/5 ");
            } else {
                buffer.append("WifiInfo=checkSelfPermission=NULL");
            }
        } else {
            buffer.append("WifiInfo=null");
        }

        return buffer.toString();
    }

}
