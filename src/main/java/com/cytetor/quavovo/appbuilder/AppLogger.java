/*
 * LogKit implementation that names log files and, once start runs, sends messages through tinylog
 * to logcat and an info file. init must come before start because start reads logPath and
 * logPrefixName. Until start finishes, log falls back to android.util.Log. start also reports any
 * crash text stored under KEY_APP_CRASH as an analytics error event, then deletes it.
 */
package com.cytetor.quavovo.appbuilder;

import android.text.TextUtils;
import android.util.Log;

import com.ralberen.kernel.logger.LogEventCompat;
import com.ralberen.kernel.logger.LogFileClient;
import com.ralberen.kernel.logger.LogKit;
import com.ralberen.kernel.util.DataUtil;
import com.ralberen.kernel.util.L;
import com.quavovo.analytics.ALSCompat;

import java.io.File;

import org.pmw.tinylog.Configurator;
import org.pmw.tinylog.Level;
import org.pmw.tinylog.Logger;
import org.pmw.tinylog.writers.FileWriter;
import org.pmw.tinylog.writers.LogcatWriter;
import org.prisavex.framework.Lite;
import org.prisavex.framework.push.Push;
import org.prisavex.framework.util.StringCompat;

public class AppLogger extends LogKit {
    private String infoFile;
    private String logPath;
    private final String SUFFIX=".log";
    private String mFormatPattern="{message}";
    private String mInfoFormatPattern="{date:yyyy-MM-dd HH:mm:ss}:{message}";
    private String logPrefixName="app";
    private String TAG="LogKit";

    public AppLogger(){
    }

    /**
     * 构建日志文件
     * @param fileName 名称
     * @return 文件名称
     */
    @Override
    public String buildLogFile(String fileName){
        // The name is device prefix + fileName + "_" + DataUtil.fileName(now) + ".log"; without a
        // push device ID the prefix is empty.
        return getLogFilePath(StringCompat.string(buildDeviceId(), fileName ,"_", DataUtil.fileName(System.currentTimeMillis()) ,SUFFIX));
    }

    private String buildDeviceId(){
        String header="";
        if(Push.checkInit()){
            String deviceId=Push.getInstance().getDeviceId();
            if(!TextUtils.isEmpty(deviceId)){
                // Expects a device ID of at least six characters and keeps its first six plus an
                // underscore.
                header= StringCompat.string(deviceId.substring(0,6), "_");
                return header;
            }
        }
        return header;
    }

    @Override
    public void init(String logPath,String logPrefixName){
        this.logPath=logPath;
        this.logPrefixName=logPrefixName;
    }

    boolean mStarted=false;

    @Override
    public void start() {
        String logName = StringCompat.string(new String[] {buildDeviceId(), logPrefixName, "_", "info", "_", DataUtil.fileName(System.currentTimeMillis())});
        // StringCompat.separator joins logPath with the platform separator before the file name
        // and ".log".
        infoFile = StringCompat.string(new String[] {StringCompat.separator(logPath, File.separator), logName, SUFFIX});

        if(LogFileClient.getInstance()!=null){
            LogFileClient.getInstance().addFilterFile(infoFile);
        }
        // Logcat gets the bare message; the file gets INFO and above with a timestamp, written
        // unbuffered and appended to any existing file.
        Configurator.currentConfig()
                .writer(new LogcatWriter("I"),mFormatPattern)
                .addWriter(new FileWriter(infoFile, false, true), Level.INFO, mInfoFormatPattern)
                .activate();

        // Set only after activate, so log never calls Logger before the configuration is live.
        mStarted=true;
        L.i(TAG, new String[]{"FILE=", infoFile});
        uploadCrashLogger();
    }

    private void uploadCrashLogger(){
        if(Lite.kvCache!=null) {
            String key="KEY_APP_CRASH";
            String log = Lite.kvCache.read(key);
            if (!TextUtils.isEmpty(log)) {
                L.i("AppCrash", log);
                ALSCompat.reportEvent(LogEventCompat.buildError("Crash", log));
                // Deleted only after reporting, so an empty or missing entry is left untouched.
                Lite.kvCache.del(key);
            }
        }
    }

    @Override
    public String infoFile(){
        return infoFile;
    }

    @Override
    public void log(String tag, String msg) {
        if(mStarted){
            // File lines read "[tag]msg", for example "[LogKit]FILE=...".
            Logger.info(StringCompat.string( new String[]{"[", tag, "]", msg}));
        }else{
            Log.i(tag,msg);
        }
    }
}
