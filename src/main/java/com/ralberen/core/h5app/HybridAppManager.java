/*
 * Base for the manager of locally stored H5 web apps, held as one static instance that getInstance
 * creates on demand through install, and that destroy disposes and clears. Subclasses supply
 * lookup of app URLs, paths and stored info, batch installs, re-downloads and the asynchronous
 * runs. The base adds only isAppComplete, a check of an unpacked app's js folder. After destroy,
 * the next getInstance call builds a fresh instance.
 */
package com.ralberen.core.h5app;

import android.text.TextUtils;

import com.ralberen.common.util.string.MD5;
import com.ralberen.kernel.util.L;
import com.ralberen.remote.version.WebAppInfo;

import java.io.File;
import java.util.List;

import org.prisavex.framework.disposable.Disposable;
import org.prisavex.framework.util.StringCompat;

public abstract class HybridAppManager implements Disposable {

	public static final String TAG = "H5APP";
	/**
	 * Fixed 8-digit ids beginning with 10, the same form LinkCompat.isH5AppId accepts for bundled
	 * asset folders.
	 */
	public static final String H5_ID_APP_HOME = "10000000";
	public static final String H5_ID_APP_RTC = "10000100";
	public static final String H5_ID_APP_AI = "10000110";

	/**
	 * Here it is only logged by install; volatile makes a write from one thread visible to the
	 * others.
	 */
	protected static volatile boolean SWITCH_OFF;
	/**
	 * Set to the MD5 of a fixed string whenever install builds an instance, so it is null before
	 * the first install.
	 */
	protected static String KEY_CACHE_LIST;
	private static HybridAppManager mWebAppLoader;

	/**
	 * Creates the instance and sets KEY_CACHE_LIST when no instance is held; otherwise it does
	 * nothing.
	 */
	public static final void install() {
		if (mWebAppLoader == null) {
			synchronized (HybridAppManagerImpl.class) {
				L.i(TAG, StringCompat.string("install--switch:",SWITCH_OFF));
				HybridAppManager.KEY_CACHE_LIST = MD5.getStringMD5("KEY_H5APP_LIST_CACHE_V2");
				mWebAppLoader = new HybridAppManagerImpl();
			}
		}
	}

	public static void destroy() {
		L.i(TAG,  "destroy");
		if (mWebAppLoader != null) {
			mWebAppLoader.dispose();
			mWebAppLoader = null;
		}
	}

	/**
	 * Calls install first, so after destroy it returns a new instance rather than null.
	 */
	public static HybridAppManager getInstance() {
		install();
		return mWebAppLoader;
	}

	public static final String KEY_CLEAN_NAME = "_H5_AUTO_CLEAN";

	public abstract void runAsynTime();

	public abstract void runAsyn();

	public abstract String h5Path();

	public abstract String downloadPath();

	/**
	 * 获取本地可用的H5地址
	 *
	 * @param appId    h5资源ID
	 * @param h5_link  默认的url
	 * @param appPath  appId下的子路径地址
	 * @param index    h5 index位置，一般为index.html
	 * @param ver_link 版本号参数
	 */
	public abstract String findH5AppUrl(String appId, String h5_link,String appPath, String index,String ver_link);

	/**
	 * 查找本地保存的h5
	 *
	 * @param appId h5资源ID
	 */
	public abstract WebAppInfo findWebApp(String appId, boolean self);

	/**
	 * 判断参数appId对应的h5App是否存在
	 *
	 * @param appId h5资源ID
	 * @return true 存在  false 不存在
	 */
	public abstract boolean hasH5App(String appId);

	/**
	 * 查找appId对应的本地的地址
	 *
	 * @param appId h5资源ID
	 */
	public abstract String findWebAppPath(String appId) throws Exception;

	/**
	 * 同步底部导航配置
	 */
	abstract void updateFooterBar(WebAppInfo temp);

	/**
	 * 批量安装h5
	 *
	 * @param c     webapp数据列表
	 * @param force 是否强行覆盖
	 */
	abstract void installApps(List<WebAppInfo> c, boolean force);

	/**
	 * 当出现错误，重新下载资源的方法
	 */
	public abstract void errorReDownload(String appid);

	/**
	 * 判断参数的appId保存路径是否完整
	 *
	 * @param sheme 文件根路径
	 * @return true 完整  false 文件不完整或者没有文件
	 */
	public static boolean isAppComplete(String sheme) {
		if (TextUtils.isEmpty(sheme)) {
			return false;
		}
		// Example: sheme "/data/h5/10000000" gives "/data/h5/10000000/static/js/"; File.list
		// returns null when that is not a readable directory, which counts as incomplete.
		String source = StringCompat.string(sheme, File.separator, "static", File.separator, "js", File.separator);
		String[] list = new File(source).list();
		if (list == null) {
			return false;
		}
		int jsCount = 0;
		for (String tmp : list) {
			L.i("isAppComplete", StringCompat.string("File->", tmp));
			// Names are counted by prefix: app.js, manifest.js and vendor.js give 3 and true,
			// while a folder holding only app.js and vendor.js gives 2 and false.
			if (tmp.startsWith("app.") || tmp.startsWith("manifest.")
					|| tmp.startsWith("vendor.")) {
				jsCount += 1;
			}
		}
		boolean result = jsCount >= 3;
		L.i("isAppComplete", StringCompat.string("JsCount=", jsCount,
				" result=", result));
		return result;
	}




}
