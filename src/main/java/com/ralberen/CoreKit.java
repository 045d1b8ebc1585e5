/*
 * Holds process-wide app configuration in static fields that other code reads directly or through
 * getters. install must run first to store the application context and id. The setters then fill
 * in name, version and environment values, and build combines them into the client agent string.
 * buildAppAgent composes a longer agent on each call from the current values, and callers across
 * the app read and change the shared checkVersion flag and Calendar.
 */
package com.ralberen;

import android.content.Context;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.prisavex.framework.util.StringCompat;

public class CoreKit {
	public static Context appContext;
	private static boolean init = false;
	private static int backgroundRes;
	private static int appIcon;
	private static int appName;
	private static String pkg;
	private static String versionName;
	private static int versionCode;
	private static String clientAgent;
	private static String appId;

	private static boolean debug = false;

	private static int hybridVersion;

	/**
	 * Public and mutable: VersionAlert reads it before checking for updates and clears it when a
	 * forced update is found.
	 */
	public static boolean checkVersion = true;//是否检查版本更新


	/**
	 * One shared instance for the whole process; getCalendar returns it directly, so changes made
	 * by any caller affect every other caller.
	 */
	private static Calendar calendar = Calendar.getInstance();

	/**
	 * 运行环境
	 */
	private static String envMode = "dev";
	
	private static String buildTime = "";

	private static String splashTheme;

	private static String appAgent = "";

	private static String timAgent = "";

	private static String wx_appKey;
	private static String wx_template_id;

	private static boolean debugWeb = false;

	private static int debugPort = 9999;

	private static String userAgent;
	private static String httpUserAgent;

	/**
	 * Empty by default; buildAppAgent places it after "flavor:".
	 */
	private static String flavor="";

	public static String getFlavor() {
		return flavor;
	}

	public static void setFlavor(String flavor) {
		CoreKit.flavor = flavor;
	}
	
	public static final int WEB_CORE_TYPE_DEFAULT = 0x0;
	public static final int WEB_CORE_TYPE_TBS = 0x1;

	private static int webCoreType;

	/**
	 * True only when setWebCoreType was given WEB_CORE_TYPE_TBS; the default value 0 equals
	 * WEB_CORE_TYPE_DEFAULT.
	 */
	public static boolean isSmttWebView() {
		return webCoreType == WEB_CORE_TYPE_TBS;
	}

	public static void install(Context context,String appId) {
		// Keeps the application context, not the passed one, so the static field does not hold an
		// activity.
		appContext = context.getApplicationContext();
		CoreKit.appId = appId;
	}

	public static void setWebCoreType(int webCoreType) {
		CoreKit.webCoreType = webCoreType;
	}

	/**
	 * 准备配置信息
	 */
	public static void build() {
		// Needs install and setAppName first, because a null context or a resource id of 0 fails
		// in getString. With name "Demo", version "1.2" and code 12 the parts read "Demo-1.2(12)".
		clientAgent = StringCompat.string(appContext.getString(appName),"-",getVersionName(),"(",getVersionCode(),")");
	}

	/**
	 * Rebuilt on every call from current values. With name "Demo", version "1.2", code 12 and the
	 * defaults for the other fields, the parts read "Demo/1.2/12 ( env:dev; build:; flavor:; hy:0;
	 * )".
	 */
	public static String buildAppAgent() {
		return StringCompat.string(getContext().getString(getAppName()), "/", getVersionName(), "/", getVersionCode(),
				" ( ","env:",getEnvMode(),"; build:",getBuildTime(),"; flavor:",flavor,"; hy:",hybridVersion,"; ",appAgent," )");
	}
	public static Context getContext() {
		return appContext;
	}

	public static int getAppIcon() {
		return appIcon;
	}

	public static void setAppIcon(int appIcon) {
		CoreKit.appIcon = appIcon;
	}

	public static String getPkg() {
		return pkg;
	}

	public static void setPkg(String pkg) {
		CoreKit.pkg = pkg;
	}

	public static String getVersionName() {
		return versionName;
	}

	public static int getVersionCodeInt(){
		return versionCode;
	}

	/**
	 * String form used in the agent strings; getVersionCodeInt returns the same value as an int.
	 */
	public static String getVersionCode() {
		return String.valueOf(versionCode);
	}

	public static void setVersionName(String versionName) {
		CoreKit.versionName = versionName;
	}

	public static void setVersionCode(int versionCode) {
		CoreKit.versionCode = versionCode;
	}

	public static void setCalendar(Date date){
		if(calendar!=null){
			// The zone is set before the time, so field reads on the shared calendar use GMT+8.
			calendar.setTimeZone(TimeZone.getTimeZone("GMT+8"));
			calendar.setTime(date);
		}
	}

	public static Calendar getCalendar(){
		return calendar;
	}

	public static int getAppName() {
		return appName;
	}

	public static void setAppName(int appName) {
		CoreKit.appName = appName;
	}

	public static boolean isDebug() {
		return debug;
	}

	public static void setDebug(boolean debug) {
		CoreKit.debug = debug;
	}

	public static String getBuildTime() {
		return buildTime;
	}

	public static void setBuildTime(String buildTime) {
		CoreKit.buildTime = buildTime;
	}

	public static String getSplashTheme() {
		return splashTheme;
	}

	public static void setSplashTheme(String splashTheme) {
		CoreKit.splashTheme = splashTheme;
	}

	public static int getHybridVersion() {
		return hybridVersion;
	}

	public static void setHybridVersion(int hybridVersion) {
		CoreKit.hybridVersion = hybridVersion;
	}

	public static String getEnvMode() {
		return envMode;
	}

	public static void setEnvMode(String envMode) {
		CoreKit.envMode = envMode;
	}

	public static String getAppAgent() {
		return appAgent;
	}

	public static void setAppAgent(String appAgent) {
		CoreKit.appAgent = appAgent;
	}

	public static String getWx_appKey() {
		return wx_appKey;
	}

	public static void setWx_appKey(String wx_appKey) {
		CoreKit.wx_appKey = wx_appKey;
	}

	public static String getWx_template_id() {
		return wx_template_id;
	}

	public static void setWx_template_id(String wx_template_id) {
		CoreKit.wx_template_id = wx_template_id;
	}

	public static String getClientAgent() {
		return clientAgent;
	}

	public static int getBg() {
		return backgroundRes;
	}

	public static void setBg(int backgroundRes) {
		CoreKit.backgroundRes = backgroundRes;
	}

	public static String getAppId() {
		return appId;
	}

	public static boolean isDebugWeb() {
		return debugWeb;
	}

	public static void setDebugWeb(boolean debugWeb) {
		CoreKit.debugWeb = debugWeb;
	}
	private static boolean timLogin = false;

	public static boolean isTimLogin() {
		return timLogin;
	}
	public static void setTimLogin(boolean timLogin) {
		CoreKit.timLogin = timLogin;
	}

	public static String getTimAgent() {
		return timAgent;
	}

	public static void setTimAgent(String timAgent) {
		CoreKit.timAgent = timAgent;
	}

	public static int getDebugPort() {
		return debugPort;
	}

	public static void setDebugPort(int debugPort) {
		CoreKit.debugPort = debugPort;
	}

	/**
	 * Only a stored flag; setInit is the only place in this class that changes it.
	 */
	public static boolean isInit() {
		return init;
	}

	public static void setInit(boolean init) {
		CoreKit.init = init;
	}

	public static String getUserAgent() {
		return userAgent;
	}

	public static void setUserAgent(String userAgent) {
		CoreKit.userAgent = userAgent;
	}

	public static String getHttpUserAgent() {
		return httpUserAgent;
	}

	public static void setHttpUserAgent(String httpUserAgent) {
		CoreKit.httpUserAgent = httpUserAgent;
	}
}
