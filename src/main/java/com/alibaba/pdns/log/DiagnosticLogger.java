/*
 * Singleton logger that appends diagnostic events, one JSON object per line, to a file named after
 * its creation time under SdkUtils.getLogDir(). getInstance() starts a dedicated "logThread"
 * HandlerThread and then builds the instance, whose constructor creates the file if external
 * storage is mounted. Every writeLog overload funnels into the six-argument one, which posts a
 * task to that thread. The task samples debug logs, recreates a deleted file, trims an oversized
 * file and then appends the line. The static lock guards singleton creation, each write task,
 * getLogFile and deleteLogFile, so a read or a delete never interleaves with an append.
 */
package com.alibaba.pdns.log;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.alibaba.pdns.DNSResolver;
import com.alibaba.pdns.NetUtil;
import com.alibaba.pdns.SdkUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONStringer;

/**
 * LogWriter 的实现
 *
 */
public class DiagnosticLogger implements LogWriter {

  // 日志上传地址
  public static String uploadUrl =
      "https://log-upload.example/demo/log/upload/";

  // 是否使用debug日志
  public static final boolean DEBUG_ENABLED = false;

  // 日志取样比例
  public static int SAMPLE_RATE = 50;

  // 日志类型
  public static final int TYPE_REQUEST = 1;
  public static final int TYPE_RESPONSE = 2;
  public static final int TYPE_ERROR = 3;

  // 服务端日志分析表名
  public static final String DOMAIN_INFO_TABLE = "pdns_domaininfo";
  public static final String PACK_INFO_TABLE = "pdns_packinfo";
  public static final String CONFIG_INFO_TABLE = "pdns_configinfo";
  public static final String ERR_SP_INFO_TABLE = "pdns_errspinfo";
  public static final String ERR_DOMAIN_INFO_TABLE = "pdns_errdomaininfo";
  public static final String ERR_ACCOUNT_ID_TABLE = "pdns_erraccoundid";


  /**
   * 60 * 60 * 1000 = 3,600,000 ms, one hour.
   */
  public static long UPLOAD_INTERVAL_MS = 60 * 60 * 1000; // 单位ms

  // 独立线程用的handler
  private static Handler logHandler;
  /**
   * Null when external storage was not mounted at creation. Writes are then dropped, because the
   * write task only recreates a file that is non-null but missing.
   */
  private File logFile;

  // 日志文件最大限制尺寸
  private static final int MAX_FILE_SIZE = 8192 * 1024;

  private static DiagnosticLogger instance;

  private static final float TRIM_RATIO = 0.5f;

  private static final Object lock = new Object();

  private DiagnosticLogger() {
    // 创建日志文件
    createLogFile();
  }

  public static DiagnosticLogger getInstance() {
    if (instance == null) {
      synchronized (lock) {
        if (instance == null) {

          // DiagnosticLogger() 不能和 new Handler()放在一起，handler不同步会导致空指针异常
          // 先创建异步消息队列
          HandlerThread handlerThread = new HandlerThread("logThread");
          handlerThread.start();
          // 用创建的消息队列启动Handler消息循环
          Looper looper = handlerThread.getLooper();
          // logHandler is set before instance is assigned because writeLog posts through it and
          // would throw NullPointerException if it were still null.
          logHandler = new Handler(looper);

          //再被赋值
          instance = new DiagnosticLogger();
        }
      }
    }

    return instance;
  }


  /**
   * 创建日志文件 文件名为当前时间加 -pdns.text
   *
   */
  private void createLogFile() {

    if (StorageUtils.isExternalStorageMounted()) {

      // formatTime yields "yyyy-MM-dd HH:mm:ss", so the file name contains a space and colons, and
      // each creation gets a name from the current second.
      String time = DiagnosticLogger.formatTime(String.valueOf(System.currentTimeMillis()));

      logFile = new File(SdkUtils.getLogDir(), time + "-pdns.text");
      if (!logFile.exists()) {
        try {
          // A failed createNewFile is ignored. logFile stays set, so the next write tries creation
          // again because the file still does not exist.
          logFile.createNewFile();
        } catch (IOException e) {
        }
      }
    } else {
      logFile = null;
    }
  }


  /**
   * 将日志内容缓存到日志文件中
   *
   * @param type 日志内容创建时的类型
   * @param action 服务端记录的日志点
   * @param content 日志内容
   */
  @Override
  public void writeLog(final int type, final String host, final String action,
      final String content) {
    // Not sampled, so the entry is written whenever a log file is available.
    writeLog(type, host, action, content, false);
  }

  /**
   * 将日志内容缓存到日志文件中
   *
   * @param type 日志内容创建时的类型
   * @param action 服务端记录的日志点
   * @param content 日志内容
   * @param isDebugLog 是否对待采样日志 默认使用采样率 SAMPLE_RATE
   */
  @Override
  public void writeLog(final int type, final String host, final String action, final String content,
      final boolean isDebugLog) {

    // -1 selects the default SAMPLE_RATE in the write task.
    writeLog(type, host, action, content, isDebugLog, -1);
  }

  /**
   * 将日志内容缓存到日志文件中
   *
   * @param type 日志内容创建时的类型
   * @param action 服务端记录的日志点
   * @param content 日志内容
   * @param isDebugLog 是否对待采样日志
   * @param sampleRate 不使用默认采样率 改为使用此参数加权
   */
  @Override
  public void writeLog(final int type, final String host, final String action, final String content,
      final boolean isDebugLog, final int sampleRate) {

    // Returns at once; the work runs later on logThread, so entries are written in post order and
    // file I/O stays off the caller's thread.
    logHandler.post(new Runnable() {
      @Override
      public void run() {
        synchronized (lock) {


          boolean valid;


          int adjustRate;

          // 仅对采样日志按采样率随机丢弃
          boolean valid2 = true;

          // Only debug logs are sampled; other logs always pass. A log is kept when random * rate
          // truncates to 0. With SAMPLE_RATE 50 that needs Math.random() < 0.02, which keeps about
          // 1 log in 50.
          if (isDebugLog) {

            if (sampleRate == -1) {
              valid2 = true;
              adjustRate = new Double(Math.random() * SAMPLE_RATE).intValue();
              if (adjustRate != 0) {
                valid2 = false;
              }

            } else {
              valid2 = true;
              // Same rule with the caller's rate: 10 keeps about 1 log in 10, while 1 or 0 always
              // truncates to 0 and keeps every log.
              adjustRate = new Double(Math.random() * sampleRate).intValue();
              if (adjustRate != 0) {
                valid2 = false;
              }
            }
          }


          valid = valid2;

          if (!valid) {
            return;
          }

          // Handles a file removed by deleteLogFile or from outside the app by creating a fresh
          // file whose name carries the current time.
          if (logFile != null && !logFile.exists()) {
            // 日志文件无效
            createLogFile();
          }
          if (logFile == null) {
            return;
          }

          // Runs before the append and passes MAX_FILE_SIZE (8192 * 1024 = 8,388,608) and
          // TRIM_RATIO 0.5 to StorageUtils.trimFileLines.
          trimLogFile(logFile);
          String log = buildLogJson(type, host, action, content);
          StorageUtils.appendLine(logFile, true, log);
        }
      }
    });
  }

  private void trimLogFile(File logFile) {
    // 将尺寸超标的老日志文件减量
    StorageUtils.trimFileLines(logFile, MAX_FILE_SIZE, TRIM_RATIO);
  }


  @Override
  public File getLogFile() {
    synchronized (lock) {
      return logFile;
    }
  }

  /**
   * 删除本地日志
   *
   */
  @Override
  public boolean deleteLogFile() {
    synchronized (lock) {
      if (logFile != null) {
        // Only the file on disk is removed; logFile keeps its path, so the next write creates a
        // new file.
        return logFile.delete();
      }
      return false;
    }
  }

  private String buildLogJson(int type, String host, String action, String content) {

    JSONStringer out = new JSONStringer();
    try {
      out.object().key("type").value(type).key("action").value(action).key("content").value(content)
          // 加上sdk版本号
          .key("versionName").value(SdkUtils.getVersionName())
          .key("host").value(host)
        // 业务ID
        .key("accountId").value(DNSResolver.getAccountId())
          // 写入timestamp
          .key("timestamp").value(NetUtil.formatTimestamp(System.currentTimeMillis()))
          .endObject();
    } catch (JSONException e) {
      // A serialization failure still yields a line, "{}", so the append always has something to
      // write.
      return "{}";
    }

    return out.toString();
  }

  /**
   * 格式化为可读时间
   *
   */
  public static String formatTime(String time) {

    // The text must be epoch milliseconds; non-numeric input makes Long.valueOf throw
    // NumberFormatException.
    long t = Long.valueOf(time).longValue();

    return formatTime(t);
  }

  /**
   * 格式化为可读时间
   * 
   */
  public static String formatTime(long t) {
    Date d = new Date(t);
    // A new formatter is built on each call, so no formatter is shared between the calling thread
    // and logThread.
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    sdf.setTimeZone(TimeZone.getTimeZone(TimeZone.getDefault().getDisplayName(true, TimeZone.SHORT)));
    return sdf.format(d);
  }
}
