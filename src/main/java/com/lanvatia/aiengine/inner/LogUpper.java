/*
 * Buffers log rows formatted as CSV and uploads them in batches on a background single-thread
 * executor. A time-based idle thread flushes whatever is left. append drops rows while mEnable is
 * false; otherwise it builds a 32-column row from the current time, device fields captured at
 * construction, the app key, user id and device id from the setters, and the caller's client type
 * and message. The row is then queued in mBufferQueue, every full batch of 20 is handed to
 * submitLogs, and the idle thread is started on the first append. That thread wakes every 2.5 s
 * and calls flush once at least 5 s have passed since mLastSubmit, which submitLogs also stamps.
 * Setters should run before the appends they are meant to affect, because each row takes their
 * values when it is built.
 */
package com.lanvatia.aiengine.inner;

import android.os.Build;

import com.lanvatia.aiengine.SdkInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LogUpper {

    /**
     * volatile because setEnable and append may run on different threads, and append reads the
     * flag with no lock.
     */
    private volatile boolean mEnable = false;
    private String mAppKey = "";
    private String mUserId = "";
    private String mDeviceId = "";
    private final int BATCH_NUM = 20;
    /**
     * Milliseconds from the monotonic System.nanoTime clock, so it is only compared as a
     * difference with other nanoTime readings and never with wall-clock time.
     */
    private volatile long mLastSubmit = System.nanoTime()/1000000;
    /**
     * Every read and change happens while synchronized on this list, in append and in flush.
     */
    private final ArrayList<String> mBufferQueue = new ArrayList<String>();
    private final String mDeviceName;
    private final String mOsName;
    private final String mOsVersion;
    private final String mCpu;
    private final String mSdkWrapVersion;
    private final String mCommonSdkVersion;
    /**
     * Guards the lazy, one-time creation of both the upload executor and the idle thread.
     */
    private final Object mSingletonLockOfUpThread = new Object();
    private ExecutorService mUploadExecutor = null;
    private Thread mIdleThread = null;

    private static LogUpper _instance = null;
    protected LogUpper(){
        String deviceName = CSV.Quote(Build.BRAND + " " + Build.MODEL);
        String osName = CSV.Quote("Android");
        String osVersion = CSV.Quote(Build.VERSION.RELEASE);
        String cpu = null;
        {
            StringBuilder sb = new StringBuilder();
            // Below API 21 the list is CPU_ABI, plus CPU_ABI2 when that is non-empty. From API 21
            // it is every entry of SUPPORTED_ABIS joined by commas, so {"arm64-v8a","armeabi-v7a"}
            // gives "arm64-v8a,armeabi-v7a" before quoting.
            if(Build.VERSION.SDK_INT < 21) {
                sb  = new StringBuilder(Build.CPU_ABI);
                if(Build.CPU_ABI2 != null && !Build.CPU_ABI2.isEmpty()) {
                    sb.append(",");
                    sb.append(Build.CPU_ABI2);
                }
            }else{
                // Build.SUPPORTED_ABIS
                String[] abis = Build.SUPPORTED_ABIS;
                for (int i=0; i<abis.length; i++) {
                    if(i == 0){
                        sb.append(abis[i]);
                    }else{
                        sb.append(",");
                        sb.append(abis[i]);
                    }
                }
            }
            cpu = CSV.Quote(sb.toString());
        }
        mDeviceName = deviceName;
        mOsName = osName;
        mOsVersion = osVersion;
        mCpu = cpu;

        SdkInfo sdkInfo = SdkInfo.singleton();
        mSdkWrapVersion = CSV.Quote("android-"+sdkInfo.version);
        mCommonSdkVersion = CSV.Quote(sdkInfo.commonSdkVersion);
    }

    /**
     * A single worker thread means the queued upload tasks run one at a time, in the order
     * submitLogs handed them over.
     */
    private ExecutorService getUploadExecutor(){
        if(mUploadExecutor == null){
            synchronized (mSingletonLockOfUpThread){
                if(mUploadExecutor == null){
                    mUploadExecutor = Executors.newSingleThreadExecutor();
                }
            }
        }
        return mUploadExecutor;
    }

    private Thread getIdleThread(){
        if(mIdleThread == null){
            synchronized (mSingletonLockOfUpThread){
                if(mIdleThread == null){
                    mIdleThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Checks every 2.5 s and acts only when at least 5000 ms have passed
                            // since mLastSubmit. With a submit at 1000 ms, the checks at 2500 and
                            // 5000 skip, because the gaps are 1500 and 4000, and the check at 7500
                            // flushes.
                            while (true){
                                try {
                                    Thread.sleep(2500);
                                } catch (InterruptedException ignored) {
                                    // Being interrupted ends the loop, but the flush after it
                                    // still runs, so rows buffered at that moment are still
                                    // submitted.
                                    break;
                                }
                                long ts = System.nanoTime()/1000000;
                                if(ts - mLastSubmit < 5000){
                                    continue;
                                }
                                // Stamped before flush because flush on an empty buffer calls
                                // nothing that updates mLastSubmit, and this keeps the next check
                                // 5 s away.
                                mLastSubmit = ts;
                                flush();
                            }
                            flush();
                        }
                    });
                    mIdleThread.start();
                }
            }
        }
        return mIdleThread;
    }

    private void startIdleThreadOnce(){
        getIdleThread();
    }

    public static LogUpper singleton(){
        if(_instance == null){
            synchronized (LogUpper.class){
                if(_instance == null){
                    _instance = new LogUpper();
                }
            }
        }
        return _instance;
    }

    public boolean isEnable() {
        return mEnable;
    }

    public void setEnable(boolean enabled) {
        mEnable = enabled;
    }

    /**
     * A null value becomes an empty string before CSV.Quote, and the quoted form is what each
     * later row receives. setUserId and setDeviceId follow the same pattern.
     */
    public void setAppKey(String appKey){
        mAppKey = CSV.Quote(appKey == null ? "" : appKey);
    }

    public void setUserId(String userId){
        mUserId = CSV.Quote(userId == null ? "" : userId);
    }

    public void setDeviceId(String deviceId){
        mDeviceId = CSV.Quote(deviceId == null ? "" : deviceId);
    }

    public void append(String clientType, String log){
        if (!mEnable){
            return;
        }
        if(log == null){
            log = "";
        }
        if(clientType == null){
            clientType = "";
        }
        String appType = CSV.Quote(clientType);
        String data = CSV.Quote(log);
        // The row has 32 columns: ten filled values, twenty empty columns between device-id and
        // app-type, then app-type and data. The timestamp uses a fresh SimpleDateFormat on each
        // call, in the default time zone, with millisecond precision.
        String command = String.format(
                "%s," +           // api-time
                "%s," + // device-name
                "%s," + // os-name
                "%s," + // os-version
                "%s," + // cpu
                "%s," + // sdk-version
                "%s," + // common-sdk-version
                "%s," + // app-key
                "%s," + // user-id
                "%s," + // device-id
                "" + "," + // active-time
                "" + "," + // recorder-channel
                "" + "," + // recorder-samplerate
                "" + "," + // recorder-samplebytes
                "" + "," + // recorder-buffersize
                "" + "," + // recorder-android-priority
                "" + "," + // record-str
                "" + "," + // step
                "" + "," + // result-code
                "" + "," + // ask-time
                "" + "," + // request
                "" + "," + // finish-time
                "" + "," + // task-id
                "" + "," + // error-type
                "" + "," + // upload-start-time
                "" + "," + // upload-end-time
                "" + "," + // upload-time
                "" + "," + // upload-status
                "" + "," + // request-headers
                "" + "," + // response-headers
                "%s," + // app-type
                "%s",    // data
                CSV.Quote((new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS")).format(new Date(System.currentTimeMillis()))),
                mDeviceName,
                mOsName,
                mOsVersion,
                mCpu,
                mSdkWrapVersion,
                mCommonSdkVersion,
                mAppKey,
                mUserId,
                mDeviceId,
                appType,
                data
        );

        synchronized (mBufferQueue){
            mBufferQueue.add(command);
            // A batch leaves only once the buffer reaches 20, taken from the front in order. With
            // 19 rows buffered, the 20th append empties the buffer into one batch, and with fewer
            // rows they wait for flush.
            if(mBufferQueue.size() >= BATCH_NUM){
                ArrayList<String> logs = new ArrayList<String>(BATCH_NUM);
                while(mBufferQueue.size() >= BATCH_NUM){
                    logs.clear();
                    for(int i=0; i<BATCH_NUM; ++i){
                        logs.add(mBufferQueue.remove(0));
                    }
                    submitLogs(logs);
                }
            }
        }
        // Called on every append, outside the buffer lock, but only the first call creates and
        // starts the idle thread.
        startIdleThreadOnce();
    }



    /**
     * Stamping mLastSubmit tells the idle thread a batch just went out, which postpones its next
     * flush by 5 s.
     */
    private void submitLogs(final ArrayList<String> logs){
        if(null != logs && logs.size() > 0){
            mLastSubmit = System.nanoTime()/1000000;
            getUploadExecutor().submit(new Runnable() {
                @Override
                public void run() {
                    LogUpTask task = new LogUpTask(logs);
                    int maxRetry = 3;
                    boolean ok = task.upload();
                    // The pre-decrement allows three attempts at most. maxRetry goes 3→2 and
                    // retries, 2→1 and retries, then 1→0 and stops, with 3 s sleeps between
                    // attempts, so a batch that fails three times is given up.
                    while (! ok && --maxRetry > 0){
                        try {
                            Thread.sleep(3000);
                        } catch (InterruptedException e) {
                        }
                        ok = task.upload();
                    }
                    logs.clear();
                }
            });
        }
    }

    /**
     * Drains the whole buffer in front-to-back chunks of up to BATCH_NUM rows, so 7 rows make one
     * chunk of 7. An empty buffer submits nothing and leaves mLastSubmit unchanged.
     */
    public void flush(){
        synchronized (mBufferQueue){
            int count = mBufferQueue.size();
            ArrayList<String> logs;
            if(count > 0){
                logs = new ArrayList<String>(BATCH_NUM);
                while (mBufferQueue.size() > 0){
                    logs.clear();
                    for(int i=0; i<BATCH_NUM; ++i){
                        if(mBufferQueue.size() > 0){
                            logs.add(mBufferQueue.remove(0));
                        }else {
                            break;
                        }
                    }
                    submitLogs(logs);
                }
            }
        }
    }
            
}
