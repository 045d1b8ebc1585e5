/*
 * Static front end for logging: each method passes its tag, message and optional throwable to the
 * matching ALogImpl call after running the message through buildMessage. init forwards the log
 * file path and default level, and getLogFileName asks ALogImpl for a file name by tag.
 */
package com.lib.agora;

/**
 * 日志打印工具，支持写入文件和debug输出
 */
public class ALogUtil {
	
	public static final void init(String logFile, int logLevelDefault) {
		ALogImpl.init(logFile, logLevelDefault);
	} 

	/**
	 * 输出详细信息
	 */
	public static final void v(String tag, String msg) {
		ALogImpl.v(tag, buildMessage(msg));
	}
	public static final void v(String tag, String msg, Throwable tr) {
		ALogImpl.v(tag, buildMessage(msg), tr);
	}
	
	/**
	 * 输出调试信息
	 */
	public static final void d(String tag, String msg) {
		ALogImpl.d(tag, buildMessage(msg));
	}
	public static final void d(String tag, String msg, Throwable tr) {
		ALogImpl.d(tag, buildMessage(msg), tr);
	}

	/**
	 * 输出日志信息
	 */
	public static final void i(String tag, String msg) {
		ALogImpl.i(tag, buildMessage(msg));
	}

	/**
	 * Sends a null throwable plus the isDebug flag to ALogImpl's four-argument info method.
	 */
	public static final void i(String tag, String msg, boolean isDebug) {
		ALogImpl.i(tag, buildMessage(msg), null, isDebug);
	}

	public static final void i(String tag, String msg, Throwable tr) {
		ALogImpl.i(tag, buildMessage(msg), tr);
	}
	
	/**
	 * 输出警告信息
	 */
	public static final void w(String tag, String msg) {
		ALogImpl.w(tag, buildMessage(msg));
	}
	
	public static final void w(String tag, String msg, Throwable tr) {
		ALogImpl.w(tag, buildMessage(msg), tr);
	}
	
	/**
	 * Logs only the throwable, with an empty string as the message.
	 */
	public static final void w(String tag, Throwable tr) {
		ALogImpl.w(tag, buildMessage(""), tr);
	}

	/**
	 * 输出错误信息
	 */
	public static final void e(String tag, String msg) {
		ALogImpl.e(tag, buildMessage(msg));
	}
	
	/**
	 * 输出错误信息
	 */
	public static final void e(String tag, String msg, Throwable tr) {
		ALogImpl.e(tag, buildMessage(msg), tr);
	}
	
	/**
	 * ui, res and audio are shortcuts that log at info level under the fixed tags "ui", "RES" and
	 * "AudioRecorder".
	 */
	public static final void ui(String msg) {
		ALogImpl.i("ui", buildMessage(msg));
	}
	
	public static final void res(String msg) {
		ALogImpl.i("RES", buildMessage(msg));
	}
	
	public static final void audio(String msg) {
		ALogImpl.i("AudioRecorder", buildMessage(msg));
	}
	
	public static String getLogFileName(String fileTag) {
		return ALogImpl.getLogFileName(fileTag);
	}
	
	/**
	 * Returns the message unchanged; every method above routes through it, so a change here
	 * affects all levels at once.
	 */
	private static String buildMessage(String msg) {
		return msg;
	}
}
