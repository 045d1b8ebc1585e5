/*
 * Holds one logger subclass created by install, which sets it up with the log storage directory
 * and the name "app", starts it and writes a device and app agent line. init must come before
 * start and log, which is the order install uses. pingAsync runs a ping on the shared task queue
 * and logs the result.
 */
package com.ralberen.kernel.logger;

import com.ralberen.CoreKit;
import com.ralberen.common.util.PingUtil;
import com.ralberen.common.util.storage.StorageType;
import com.ralberen.common.util.storage.StorageUtil;

import java.io.File;

import org.prisavex.framework.Lite;
import org.prisavex.framework.util.StringCompat;
import org.prisavex.framework.util.SystemUtil;

public abstract class LogKit {

    private static LogKit LOGKIT;

    public static LogKit getInstance() {
        return LOGKIT;
    }

    public static void install(Class<? extends LogKit> cls) {
        try {
            // A second install call is ignored, and on a reflection failure LOGKIT stays null.
            if (LOGKIT == null) {
                LOGKIT = cls.newInstance();
                String path = StorageUtil.getDirectoryByDirType(StorageType.TYPE_LOG);
                LOGKIT.init(path, "app");
                LOGKIT.start();
                String string = StringCompat.string("Device->", SystemUtil.getDeviceName(), " ", CoreKit.buildAppAgent());

                LOGKIT.log("LOG", string);

            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
    }

    public abstract String buildLogFile(String name);

    public abstract void init(String path, String name);

    public abstract void start();

    public abstract String infoFile();
    public abstract void log(String tag, String text);


    public void pingAsync() {
        // Without a task queue the ping is skipped silently.
        if (Lite.task != null) {
            Lite.task.queueTask(new Runnable() {
                @Override
                public void run() {
                    String pingInfo = PingUtil.pingInfo(true);
                    LogKit.this.log("pingInfo", pingInfo);
                }
            });
        }
    }

    public static String getLogFilePath(String dictory) {
        // Joins the log directory and the given name with the file separator.
        return StringCompat.string(StringCompat.separator(StorageUtil.getDirectoryByDirType(StorageType.TYPE_LOG), File.separator), dictory);
    }

}
