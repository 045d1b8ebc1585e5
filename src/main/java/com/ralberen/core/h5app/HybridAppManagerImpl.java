package com.ralberen.core.h5app;

import android.Manifest;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.ArrayMap;

import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ralberen.CoreKit;
import com.ralberen.common.util.file.FileUtil;
import com.ralberen.common.util.storage.StorageType;
import com.ralberen.common.util.storage.StorageUtil;
import com.ralberen.core.filter.HiddenFilter;
import com.ralberen.kernel.account.AccountCompat;
import com.ralberen.kernel.apollo.ApolloCompat;
import com.ralberen.kernel.compat.GlideCompat;
import com.ralberen.kernel.util.L;
import com.ralberen.remote.result.ResultList;
import com.ralberen.remote.version.FooterBar;
import com.ralberen.remote.version.FooterBarItem;
import com.ralberen.remote.version.FooterIcon;
import com.ralberen.remote.version.WebAppInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.prisavex.framework.Lite;
import org.prisavex.framework.push.Push;
import org.prisavex.framework.util.StringCompat;
import org.prisavex.framework.util.SystemUtil;
import org.prisavex.framework.util.Unzip;

import retrofit2.Response;

/**
 * The Runnable body is the refresh that runAsyn posts to Lite.task.
 */
class HybridAppManagerImpl extends HybridAppManager implements Runnable {

    /**
     * One hour in milliseconds; runAsynTime starts a refresh only when more time than this has
     * passed since updateTime.
     */
    private final long H5_TIME = 3600000L;
    /**
     * Name of the marker file checked inside an app folder; checkEndTaskFile and
     * finalLocalH5AppPath treat the app as usable only when it exists.
     */
    private final String END_TASK_FILE = "end.task";
    /**
     * App id to app info. It is filled from the cached list, cleared at the start of each install
     * pass, and re-filled by checkWebAppVersion only for apps whose marker exists. Its values also
     * decide which folders cleanH5AppAuto keeps.
     */
    private ArrayMap<String, WebAppInfo> h5AppMap = new ArrayMap<String, WebAppInfo>();
    /**
     * Ids of the apps in the install pass now running, with the time they were marked;
     * errorReDownload skips these ids, and the map is emptied when the pass ends.
     */
    private ArrayMap<String, Long> joplist = new ArrayMap<String, Long>(10);
    /**
     * Becomes true after the first loadCacheImpl that does not throw, so the kv-cached list is
     * read into the registry only once per instance.
     */
    private boolean mLoadCache = Boolean.FALSE;
    /**
     * True from the moment runAsyn posts a refresh until run finishes; hasH5App reads it to avoid
     * queueing a reinstall while a refresh is active.
     */
    private boolean mAsyn = Boolean.FALSE;
    /**
     * Stays 0 until a refresh gets past the storage permission check; a failed server request
     * still sets it.
     */
    private long updateTime = 0L;

    @Override
    public String h5Path() {
        return StorageUtil.getDirectoryByDirType(StorageType.TYPE_H5APP);
    }


    /**
     * Drops the entry from the registry only; the folder on disk is left for the caller or a later
     * cleanup. An empty id does nothing.
     */
    void removeApp(String hyAppId) {
        if (!TextUtils.isEmpty(hyAppId)) {
            if (h5AppMap != null) {
                h5AppMap.remove(hyAppId);
            }
        }
    }

    @Override
    public String downloadPath() {
        return StorageUtil.getDirectoryByDirType(StorageType.TYPE_TEMP);
    }

    @Override
    public void runAsyn() {
        // With SWITCH_OFF set, no refresh is ever posted.
        if (SWITCH_OFF) {
            return;
        }
        // A second call while a refresh is pending or running is dropped, because mAsyn stays true
        // until run ends.
        if (!mAsyn) {
            mAsyn = Boolean.TRUE;
            Lite.task.post(this);
        }
    }


    @Override
    public void run() {
        L.i("H5APP", "runAsync----->start...");
        try {
            // Folders queued by the previous cleanH5AppAuto are deleted before anything else, so
            // they are gone before this run registers or installs apps.
            loadCleanCache();
        } catch (Exception e) {
            // 忽略
        }
        // The cached list is loaded only on the first run that completes it; later runs go
        // straight to the server request.
        if (!mLoadCache) {
            try {
                loadCacheImpl();
            } catch (Exception e) {
                // 忽略
            } finally {

            }
        }
        // Each stage has its own try, so a failure in cleanup or cache loading does not stop the
        // server refresh.
        try {
            runAsyncImpl();
        } catch (Exception e) {
            // 忽略
        }
        // Reset after all stages, which never throw out of run, so a later runAsyn can post again.
        mAsyn = Boolean.FALSE;
        L.i("H5APP", "runAsync----->exit...");
    }

    @Override
    public void runAsynTime() {
        //3600000 ms = Hour
        L.i("H5APP", "runAsyncTime 1");
        // Example: updateTime set 30 minutes ago gives sub = 1,800,000, below 3,600,000, so no
        // refresh; 61 minutes gives 3,660,000, so runAsyn is called. While storage permission is
        // missing updateTime stays 0, so every call posts a refresh.
        if (updateTime == 0) {
            runAsyn();
            L.i("H5APP", "runAsyncTime update");
        } else {
            long sub = System.currentTimeMillis() - updateTime;
            if (sub > H5_TIME) {
                runAsyn();
                L.i("H5APP", "runAsyncTime update");
            } else {
                L.i("H5APP", "runAsyncTime no update");
            }
        }
    }


    private void runAsyncImpl() {
        L.i("H5APP", "runAsyncImpl+");


        // Without WRITE_EXTERNAL_STORAGE the refresh stops before touching updateTime or the
        // registry.
        boolean b = Boolean.TRUE;
        // 权限检查
        if (ContextCompat.checkSelfPermission(
                CoreKit.getContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            b = Boolean.FALSE;
        }

        if (!b) {
            // no permission
            L.i("H5APP", "runAsyncImpl- NO PERMISSION: WRITE_EXTERNAL_STORAGE ");
            return;
        }
        // Set before the request, so a failed request also holds off the next timed refresh for an
        // hour.
        updateTime = System.currentTimeMillis();


        List<WebAppInfo> list = null;
        try {
            // A blocking call, made on the Lite.task thread that runs this refresh.
            Response<ResultList<WebAppInfo>> response = Lite.api.h5AppList();
            // A successful response with a null body or null data leaves list null, and
            // installApps treats null as "no apps": it clears the registry and queues every folder
            // but data.json for deletion.
            if (response.isSuccessful()) {
                ResultList<WebAppInfo> result = response.body();
                if (null != result) {
                    list = result.getData();
                }
                // Only the server's answer installs or cleans; a failed request keeps the installed apps.
                installApps(list, Boolean.FALSE);
            }
            L.i("H5APP", "runAsyncImpl--->api data");
        } catch (Exception e) {
            e.printStackTrace();
        }

        L.i("H5APP", "runAsyncImpl-");
    }

    /**
     * Builds the query string of user and device values that the app's ext object asks for. Keys
     * are appended in a fixed order (uid, osType, deviceName, vname, deviceid, vcode), joined by
     * "&". Example: ext holding uid and vcode gives "uid=<account uid>&vcode=<version code>". Only
     * deviceName is passed through StringCompat.encode. A null app, a null ext or no matching key
     * gives "".
     */
    private String buildUsersPath(WebAppInfo webApp) {
        StringBuffer buffer = new StringBuffer();

        //获取ext json参数对象,不为空则说明需要传递信息参数
        if (webApp != null) {
            JSONObject ext = webApp.getH5_app_ext();
            if (ext != null) {
                // Tracks whether a pair was already written, so "&" goes only between pairs.
                boolean containsPar = Boolean.FALSE;
                if (ext.containsKey("uid")) {
                    containsPar = Boolean.TRUE;
                    buffer.append("uid=");
                    buffer.append(AccountCompat.getAccountUid());
                }
                if (ext.containsKey("osType")) {
                    if (containsPar) {
                        buffer.append("&");
                    }
                    containsPar = Boolean.TRUE;
                    buffer.append("osType=Android");
                }
                if (ext.containsKey("deviceName")) {
                    if (containsPar) {
                        buffer.append("&");
                    }
                    containsPar = Boolean.TRUE;
                    buffer.append("deviceName=");
                    buffer.append(StringCompat.encode(SystemUtil.getDeviceName()));
                }
                if (ext.containsKey("vname")) {
                    if (containsPar) {
                        buffer.append("&");
                    }
                    containsPar = Boolean.TRUE;
                    buffer.append("vname=");
                    buffer.append(CoreKit.getVersionName());
                }
                // deviceid is left out without notice when Push is not initialised, even if ext
                // asks for it.
                if (ext.containsKey("deviceid") && Push.checkInit()) {
                    if (containsPar) {
                        buffer.append("&");
                    }
                    containsPar = Boolean.TRUE;
                    buffer.append("deviceid=");
                    buffer.append(Push.getInstance().getDeviceId());
                }
                if (ext.containsKey("vcode")) {
                    if (containsPar) {
                        buffer.append("&");
                    }
                    buffer.append("vcode=");
                    buffer.append(CoreKit.getVersionCode());
                }
            }
        }
        return buffer.toString();
    }

    /**
     * Null-safe registry lookup; an unknown id gives null.
     */
    private WebAppInfo finalWebAppInfo(String h5appid) {
        if (h5AppMap != null) {
            // 避免空指针
            return h5AppMap.get(h5appid);
        }
        return null;
    }

    @Override
    public String findWebAppPath(String h5appid) {
        // Returns the app folder path without checking that it exists, or null for an unknown id.
        // For type 0, when index.html is not directly inside and HiddenFilter leaves exactly one
        // entry that is a directory holding index.html, that inner directory is returned. Example:
        // a package unpacked as newsV3/dist/index.html gives ".../newsV3/dist".
        WebAppInfo hybridAppInfo = h5AppMap.get(h5appid);
        if (hybridAppInfo != null) {
            String filedir = buildFileDir(hybridAppInfo);
            // 缓存目录
            File cacheDir = new File(h5Path(), filedir);
            // 判断类型
            if (hybridAppInfo.getH5_app_type() == 0) {
                // 应用根目录(包含index.html)
                File index = new File(cacheDir, "index.html");
                if (!index.exists()) {
                    // 可能多出一层目录
                    File item = new File(cacheDir.toString());
                    if (item.isDirectory()) {
                        File[] flists = item.listFiles(new HiddenFilter());
                        if (null != flists &&
                                flists.length == 1 &&
                                flists[0].isDirectory()) {
                            // 获取index.html路径
                            String spath = StringCompat.string(flists[0], File.separator, index.getName());
                            File findex = new File(spath);
                            if (findex.exists()) {
                                // 找到了,返回cacheDir的下一层
                                return flists[0].toString();
                            }
                        }
                    }
                }
            }
            // Other types, or no single wrapper directory, return the folder itself.
            return cacheDir.toString();
        }
        return null;
    }

    /**
     * Gives "" unless the app folder holds the marker file. Type 0 builds cacheDir + "/" + uri +
     * "/index.html" when uri is set, or cacheDir + "/" + lastPath when only lastPath is set;
     * lastPath is ignored once uri is given. Example: uri "page", lastPath "a.html" gives
     * ".../newsV3/page/index.html"; no uri and lastPath "a.html" gives ".../newsV3/a.html". Type 1
     * builds the same shape without searching for a wrapper folder, and any other type gives "".
     */
    private String finalLocalH5AppPath(WebAppInfo hybridAppInfo, String uri, String lastPath) {
        String rs = "";
        // 开始获取本地应用
        if (hybridAppInfo != null) {
            String filedir = buildFileDir(hybridAppInfo);
            // 缓存目录
            File cacheDir = new File(h5Path(), filedir);
            File endTaskFile = new File(cacheDir, END_TASK_FILE);
            if (!endTaskFile.exists()) {
                return rs;
            }
            if (hybridAppInfo.getH5_app_type() == 0) {
                //响应式
                String purl = "";
                String sl = "/index.html";
                if (TextUtils.isEmpty(uri)) {
                    //  第一层文件不存在
                    if (!TextUtils.isEmpty(lastPath)) {
                        sl = StringCompat.string("/", lastPath);
                    }
                } else {
                    //  第一层文件存在
                    purl = StringCompat.string("/", uri);
                }
                //  -- 分析路径开始
                File index = new File(StringCompat.string(cacheDir.toString(), purl, sl));
                File item = new File(cacheDir.toString());
                try {
                    if (item.isDirectory()) {
                        String[] slist = item.list();
                        if (slist != null && slist.length > 0) {
                            //  --- 分析路径
                            File[] flists = item.listFiles(new HiddenFilter(END_TASK_FILE));
                            if (null != flists &&
                                    flists.length == 1 &&
                                    flists[0].isDirectory()) {
                                // 获取index.html路径
                                String spath = StringCompat.string(flists[0], File.separator, index.getName());
                                File findex = new File(spath);
                                if (findex.exists()) {
                                    //找到了,返回cacheDir的下一层
                                    return spath;
                                }
                            }
                        }
                    }
                } catch (OutOfMemoryError outOfMemoryError) {
                    StringCompat.exceptionString(outOfMemoryError);
                } catch (Exception e) {
                    StringCompat.exceptionString(e);
                } catch (Error outOfMemoryError) {
                    StringCompat.exceptionString(outOfMemoryError);
                }
                // Returned even when the file is missing; findH5AppUrl checks that it exists.
                return index.toString();
            } else if (hybridAppInfo.getH5_app_type() == 1) {
                //非响应式
                String purl = "";
                String sl = "/index.html";
                if (TextUtils.isEmpty(uri)) {
                    if (!TextUtils.isEmpty(lastPath)) {
                        // A lastPath that already starts with "/" is kept as is, so "/b.html"
                        // gives ".../b.html" rather than a doubled slash.
                        if (lastPath.startsWith("/")) {
                            sl = lastPath;
                        } else {
                            sl = StringCompat.string("/", lastPath);
                        }
                    }
                } else {
                    purl = StringCompat.string("/", uri);
                }
                return StringCompat.string(cacheDir.toString(), purl, sl);
            }
        }
        return rs;
    }

    @Override
    public String findH5AppUrl(String h5appid, String uri, String lastPath, String exts, String defUrl) {
        String rs = defUrl;
        if (TextUtils.isEmpty(h5appid)) {
            L.i("H5APP", StringCompat.string("findH5AppUrl-->False"));
            return rs;
        }
        if (hasH5App(h5appid)) {
            L.i("H5APP", StringCompat.string("findH5AppUrl-->True"));
            WebAppInfo hybridAppInfo = finalWebAppInfo(h5appid);
            if (null != hybridAppInfo) {
                // 开始获取本地应用
                String mPath = finalLocalH5AppPath(hybridAppInfo, uri, lastPath);
                // An empty path from finalLocalH5AppPath (no marker, or an unknown type) becomes
                // new File(""), which does not exist, so that case also takes the asset fallback.
                File cacheDir = new File(mPath);
                if (cacheDir.exists()) {
                    //接口控制数据回传
                    String hs = buildUsersPath(hybridAppInfo);
                    if (!TextUtils.isEmpty(mPath)) {
                        String params = buildParameter(exts, hs);
                        // 路径以index.html结尾且参数以index.html开头时
                        if (!TextUtils.isEmpty(mPath) &&
                                !TextUtils.isEmpty(params) &&
                                mPath.endsWith("index.html") &&
                                params.startsWith("index.html")) {
                            //去掉index.html
                            params = params.replaceAll("index.html", "");
                        }
                        rs = StringCompat.string("file://", mPath, params);
                    }
                    //参数扩展
                    L.i("H5APP", StringCompat.string("findH5AppUrl-EXTS->", hs));
                } else {
                    // 本地包有问题,使用asset补偿
                    rs = findAssetH5AppUri(h5appid, lastPath, uri, exts, defUrl);
                }

            } else {
                // 补偿
                rs = findAssetH5AppUri(h5appid, lastPath, uri, exts, defUrl);
            }
            L.i("H5APP", StringCompat.string("findH5AppUrl-->True"));
        } else {
            // 没有下载活动包，本地包有备份
            if (LinkCompat.hasAssetH5Uri(h5appid)) {
                rs = findAssetH5AppUri(h5appid, lastPath, uri, exts, defUrl);
                L.i("H5APP", StringCompat.string("hasAssetH5Uri->", rs));
            } else {
                // 本地与asset均无备份
                L.i("H5APP", StringCompat.string("findH5AppUrl-->False"));
            }
        }
        return rs;
    }

    /**
     * Picks the asset-relative path from which pieces are non-empty. Both lastPath and uri give
     * uri + "/" + lastPath + exts; lastPath and exts without uri give lastPath + exts; only exts
     * gives "index.html" + exts. Example: uri "page", lastPath "a.html", exts "?x=1" gives
     * "page/a.html?x=1". Other combinations, such as uri alone or nothing at all, return defUrl
     * untouched.
     */
    private String findAssetH5AppUri(String h5appid, String lastPath, String uri, String exts, String defUrl) {
        String rs = defUrl;
        // 获取本地应用预存
        if (!TextUtils.isEmpty(lastPath) && !TextUtils.isEmpty(uri)) {
            L.i("H5APP", StringCompat.string("hasAssetH5Uri=1"));
            rs = LinkCompat.getAssetH5Uri(h5appid, rs, StringCompat.string(uri, "/", lastPath, exts));
        } else if (!TextUtils.isEmpty(lastPath) && !TextUtils.isEmpty(exts) && TextUtils.isEmpty(uri)) {
            L.i("H5APP", StringCompat.string("hasAssetH5Uri=2"));
            rs = LinkCompat.getAssetH5Uri(h5appid, rs, StringCompat.string(lastPath, exts));
        } else if (TextUtils.isEmpty(lastPath) && TextUtils.isEmpty(uri) && !TextUtils.isEmpty(exts)) {
            L.i("H5APP", StringCompat.string("hasAssetH5Uri=3"));
            rs = LinkCompat.getAssetH5Uri(h5appid, rs, StringCompat.string("index.html", exts));
        }
        return rs;
    }

    @Override
    public WebAppInfo findWebApp(String h5appid, boolean update) {
        if (TextUtils.isEmpty(h5appid)) {
            return null;
        }
        return h5AppMap.get(h5appid);
    }

    /**
     * Joins the caller's extra parameters with the user string from buildUsersPath. Example: empty
     * exts and hs "uid=7" give "?uid=7"; exts "#/home" gives "#/home&uid=7"; plain exts "a=b"
     * gives "a=b&uid=7". Prefixed and plain exts are joined the same way, and an empty hs returns
     * exts alone, or "" when both are empty.
     */
    private static String buildParameter(String exts, String hs) {
        final String p = "#?";
        final String c = "#/";
        final String cf = "#/?";
        final String pf = "?";
        StringBuffer ds = new StringBuffer();
        // 情况1：exts为空，仅拼接hs
        if (TextUtils.isEmpty(exts)) {
            if (!TextUtils.isEmpty(hs)) {
                ds.append(pf);
                ds.append(hs);
            }
        } else {
            if (exts.startsWith(p) || exts.startsWith(c) || exts.startsWith(cf) || exts.startsWith(pf)) {
                // 情况2：exts包含关键字前缀
                ds.append(exts);
                if (!TextUtils.isEmpty(hs)) {
                    ds.append("&");
                    ds.append(hs);
                }
            } else {
                // 情况3：exts为普通参数
                ds.append(exts);
                if (!TextUtils.isEmpty(hs)) {
                    ds.append("&");
                    ds.append(hs);
                }
            }
        }
        return ds.toString();
    }

    @Override
    public boolean hasH5App(String h5appid) {
        WebAppInfo hybridAppInfo = h5AppMap.get(h5appid);
        if (hybridAppInfo != null) {
            String filedir = buildFileDir(hybridAppInfo);
            // 缓存目录
            File cacheDir = new File(h5Path(), filedir);
            boolean isHas = cacheDir.exists();
            if (!isHas) {
                // 内存有数据，本地没有，这里纠正一下
                isHas = LinkCompat.hasAssetH5Uri(h5appid);
                if (!mAsyn) {
                    // 当前没有异步任务在执行，重新检查并安装该应用
                    Lite.task.queueTask(new Runnable() {
                        @Override
                        public void run() {
                            checkWebAppVersion(hybridAppInfo);
                        }
                    });
                }
            }
            // 本地检测
            return isHas;
        }
        //检测asset备份
        return LinkCompat.hasAssetH5Uri(h5appid);
    }

    @Override
    void installApps(final List<WebAppInfo> h5list, boolean isAsyn) {
        final boolean mAsyn = isAsyn;
        // 判断null 不需要安装,但是需要删除本地文件
        if (h5list == null) {
            if (h5AppMap != null) {
                h5AppMap.clear();
            }
            // 清理h5app
            cleanH5AppAuto();
        } else {
            //非空进行安装与更新
            L.i("H5APP", StringCompat.string("installApps-switch:", SWITCH_OFF));
            // 循环
            if (h5list != null) {
                // Icons are fetched for every listed app, including those the whitelist later
                // skips.
                for (WebAppInfo item : h5list) {
                    // 提前下载底栏图标
                    updateFooterBar(item);
                }
            }
            if (mAsyn) {
                if (Lite.task != null) {
                    Lite.task.post(new Runnable() {
                        @Override
                        public void run() {
                            installImpl(h5list);
                        }
                    });
                }
            } else {
                installImpl(h5list);
            }
        }
    }

    @Override
    void updateFooterBar(WebAppInfo item) {
        L.i("H5APP", StringCompat.string("updateFooterBar:+"));
        //此处下载图像
        FooterBar mFooterBar = item.getFooterBar();
        if (mFooterBar != null) {
            List<FooterBarItem> footBarList = mFooterBar.getFootBarList();
            if (footBarList != null) {
                for (FooterBarItem itemFooter : footBarList) {
                    if (StringCompat.isHttp(itemFooter.getIcon())) {
                        GlideCompat.download(CoreKit.getContext(), itemFooter.getIcon(), null);
                    }
                    if (StringCompat.isHttp(itemFooter.getIcon_active())) {
                        GlideCompat.download(CoreKit.getContext(), itemFooter.getIcon_active(), null);
                    }
                    List<FooterIcon> extendList = itemFooter.getExtend_ico();
                    if (extendList != null) {
                        for (FooterIcon flist : extendList) {
                            if (StringCompat.isHttp(flist.getIcon())) {
                                GlideCompat.download(CoreKit.getContext(), flist.getIcon(), null);
                            }
                            if (StringCompat.isHttp(flist.getIcon_active())) {
                                GlideCompat.download(CoreKit.getContext(), flist.getIcon_active(), null);
                            }
                        }
                    }
                }
            }
        }
        L.i("H5APP", StringCompat.string("updateFooterBar:-"));
    }

    /**
     * Order matters. Clearing the registry first keeps apps that do not finish this pass out of
     * lookups, and joplist marks every listed id so errorReDownload stays out of the way
     * meanwhile. checkWebAppVersion re-registers apps that end with the marker, the list is saved,
     * the marks are cleared, and cleanup runs last so it sees the rebuilt registry.
     */
    private void installImpl(List<WebAppInfo> h5list) {
        // 卸载原有的
        L.i("H5APP", StringCompat.string("installImpl-->START"));
        if (h5AppMap != null) {
            h5AppMap.clear();
        }
        if (h5list != null) {
            if (joplist == null) {
                joplist = new ArrayMap<>();
            } else {
                joplist.clear();
            }
            for (WebAppInfo item : h5list) {
                String h5appid = item.getH5_appid();
                // 标记正在安装的应用
                joplist.put(h5appid, System.currentTimeMillis());
            }
            // Whitelist read from config key "app_h5_ext"; when it yields ids, only those apps are
            // installed. Example: a value of "a,b" installs only apps a and b.
            String whiteListConf = ApolloCompat.readConf("app_h5_ext", "none");
            L.i("H5APP", "White List->", whiteListConf);
            List<String> whiteList = ApolloCompat.confList(whiteListConf, ",");
            boolean isNoWhite = whiteList.isEmpty();

            for (WebAppInfo wai : h5list) {
                String downloadPath = wai.getFilename();
                try {
                    // Apps whose filename is not an http URL are never installed; they stay out of
                    // the registry, and their folders are queued for deletion by the cleanup
                    // below.
                    if (!TextUtils.isEmpty(downloadPath) && downloadPath.startsWith("http")) {
                        // http
                        if (isNoWhite) {
                            //无白名约束
                            checkWebAppVersion(wai);
                        } else {
                            //有白名单约束，仅安装白名单
                            if (whiteList.contains(wai.getH5_appid())) {
                                checkWebAppVersion(wai);
                            } else {
                                L.i("H5APP", "Unauthorized white list->", wai.getH5_appid());
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // 存入
        saveCacheImpl(h5list);
        // 清理安装标记
        if (joplist != null) {
            joplist.clear();
        }
        L.i("H5APP", StringCompat.string("installImpl-->END"));
        // 清理h5app
        cleanH5AppAuto();
    }

    /**
     * A null or empty list is not saved, so the cache keeps the previous list.
     */
    private void saveCacheImpl(List<WebAppInfo> h5list) {
        L.i("H5APP", StringCompat.string("--->saveCacheImpl"));
        if (h5list != null && h5list.size() > 0 && Lite.kvCache != null) {
            Lite.kvCache.save(KEY_CACHE_LIST, JSON.toJSONString(h5list));
        }
    }

    /**
     * Registers each cached app that passes the same whitelist as installImpl, without looking at
     * disk; hasH5App and finalLocalH5AppPath check the folder and the marker later. With duplicate
     * ids, the later entry replaces the earlier one.
     */
    private void loadCacheImpl() {
        L.i("H5APP", StringCompat.string("--->loadCacheImpl-start"));
        if (Lite.kvCache != null) {
            if (!TextUtils.isEmpty(KEY_CACHE_LIST)) {
                String data = Lite.kvCache.read(KEY_CACHE_LIST);
                if (!TextUtils.isEmpty(data)) {
                    List<WebAppInfo> list = JSON.parseArray(data, WebAppInfo.class);
                    if (list != null) {

                        String whiteListConf = ApolloCompat.readConf("app_h5_ext", "none");
                        List<String> whiteList = ApolloCompat.confList(whiteListConf, ",");
                        boolean isNoWhite = whiteList.isEmpty();

                        for (WebAppInfo item : list) {
                            if (isNoWhite) {
                                // 无白名单约束
                                h5AppMap.put(item.getH5_appid(), item);
                                L.i("H5APP", StringCompat.string("-->loadCacheImpl-->h5appid:", item.getH5_appid()));
                            } else {
                                // 有白名单约束，仅放行H5白名单
                                if (whiteList.contains(item.getH5_appid())) {
                                    h5AppMap.put(item.getH5_appid(), item);
                                    L.i("H5APP", StringCompat.string("-->loadCacheImpl-->h5appid:", item.getH5_appid()));
                                }
                            }
                        }
                    }
                }
            }
        }
        // 加载标记
        mLoadCache = Boolean.TRUE;
        L.i("H5APP", StringCompat.string("--->loadCacheImpl-end"));
    }


    /**
     * Folder name: app id + "V" + version. Example: id "news", version 3 gives "newsV3", and the
     * zip is named "newsV3.zip". A new version gets a new folder, and cleanup later removes the
     * old one.
     */
    String buildFileDir(WebAppInfo item) {
        // 创建缓存目录名
        int version = item.getVersion();
        return StringCompat.string(item.getH5_appid(), "V", version);
    }

    @Override
    public void errorReDownload(String h5appid) {
        if (SWITCH_OFF) {
            return;
        }
        L.i("H5APP", "errorReDownload");
        if (TextUtils.isEmpty(h5appid)) {
            L.i("H5APP", "h5appid=NULL");
            return;
        }
        final WebAppInfo appInfo = findWebApp(h5appid, false);
        if (appInfo == null) {
            L.i("H5APP", "appInfo=NULL");  //出现概率不高,但不得不做冗余校验
            return;
        }

        // joplist holds ids only during installImpl, so this skip lasts only for that pass.
        if (joplist != null && joplist.containsKey(h5appid)) {
            //活动已经标记,不做下载校验,等待完成
            L.i("H5APP", "run download zip and unzip...");
            return;
        }

        Lite.task.queueTask(new Runnable() {
            @Override
            public void run() {
                errorReDownloadImpl(appInfo);
            }
        });
    }


    /**
     * Removes the app from the registry and force-deletes its folder first, so the existence
     * checks after that normally both read false and a download follows. When the zip is already
     * there, hasH5App is asked again; with the registry entry gone it consults only the asset
     * copy, so an app with an asset copy is not fetched again here. The app is registered again
     * only when the marker exists at the end.
     */
    private void errorReDownloadImpl(final WebAppInfo item) {
        final String downloadDir = downloadPath();
        final String cacheDir = h5Path();
        final String dirName = buildFileDir(item);
        final String zipName = StringCompat.string(dirName, ".zip");
        final File file = new File(downloadPath(), zipName);
        // 解压目录
        String decomPath = StringCompat.string(h5Path(), dirName);
        removeApp(item.getH5_appid());
        FileUtil.forceDelete(decomPath);
        File decomFile = new File(decomPath);
        File endTask = new File(decomPath, END_TASK_FILE);
        boolean isInstall = decomFile.exists();
        boolean endTaskFile = endTask.exists();
        L.i("H5APP", StringCompat.string("--->", item.getH5_appName(), "--->Install:", isInstall));
        if (!isInstall && !endTaskFile) {
            if (!file.exists()) {
                L.i("H5APP", "checkWebAppVersion-->no File,start downloadFile..");
                // 检查存储
                StorageUtil.checkValid();
                // 下载
                FileUtil.downloadFile(item.getFilename(), downloadDir, zipName);

                // 解压执行
                Unzip.upZipFile(file, cacheDir, dirName, Boolean.FALSE, null, false);
                // Only the second call is given END_TASK_FILE; the marker checked at the end
                // decides whether the install counts.
                Unzip.upZipFile(file, cacheDir, dirName, Boolean.TRUE, END_TASK_FILE, true);
            } else {
                //ZIP包已存在,而应用没被标记,需要重下
                if (!hasH5App(item.getH5_appid())) {
                    // 下载
                    FileUtil.downloadFile(item.getFilename(), downloadDir, zipName);
                    // 解压执行
                    L.i("H5APP", "checkWebAppVersion-->start unzip file task..");
                    Unzip.upZipFile(file, cacheDir, dirName, Boolean.FALSE, null, false);
                    Unzip.upZipFile(file, cacheDir, dirName, Boolean.TRUE, END_TASK_FILE, true);
                } else {
                    L.i("H5APP", StringCompat.string("checkWebAppVersion-->exists true h5app->", item.getH5_appid()));
                }
            }
        }
        // 下载底栏图标
        updateFooterBar(item);
        // 最终校验
        boolean isEndTask = checkEndTaskFile(decomFile);
        L.i("H5APP", StringCompat.string("endTaskFile=", isEndTask));
        if (isEndTask) {
            h5AppMap.put(item.getH5_appid(), item);
        }
    }

    /**
     * Brings one app's folder to a finished state and registers it when the marker is present. If
     * the marker already exists, no download happens and the app is simply registered. A folder
     * without the marker is treated as a broken unpack and deleted. Then the zip is downloaded
     * into the temp dir and unpacked into h5Path. Example: a new "newsV3" with no folder and no
     * zip downloads newsV3.zip and unpacks it to newsV3.
     */
    void checkWebAppVersion(final WebAppInfo item) {
        if (SWITCH_OFF) {
            return;
        }
        // 下载与解压目标路径
        final String downloadDir = downloadPath();
        final String cacheDir = h5Path();
        // appid + V + version
        final String dirName = buildFileDir(item);
        final String zipName = StringCompat.string(dirName, ".zip");
        final File file = new File(downloadPath(), zipName);
        // 解压目录
        String decomPath = StringCompat.string(h5Path(), dirName);
        File decomFile = new File(decomPath);
        File endTask = new File(decomPath, END_TASK_FILE);
        boolean isInstall = decomFile.exists();
        boolean endTaskFile = endTask.exists();
        // 步骤1：检查本地应用是否存在
        if (!endTaskFile) {
            // 目录存在但解压未完成，删除目录
            if (isInstall && !endTaskFile) {
                removeApp(item.getH5_appid());
                FileUtil.forceDelete(decomPath);
            }
            // 步骤2：检查ZIP包是否存在
            if (!file.exists()) {
                L.i("H5APP", "checkWebAppVersion-->no File,start downloadFile..");
                // 检查存储
                StorageUtil.checkValid();
                // 下载
                FileUtil.downloadFile(item.getFilename(), downloadDir, zipName);
                // 解压执行
                Unzip.upZipFile(file, cacheDir, dirName, Boolean.FALSE, null, false);
                Unzip.upZipFile(file, cacheDir, dirName, Boolean.TRUE, END_TASK_FILE, true);
            } else {
                // 步骤3：ZIP包存在，检查H5App是否存在
                boolean hash5app = decomFile.exists();
                if (!hash5app) {
                    // 下载
                    FileUtil.downloadFile(item.getFilename(), downloadDir, zipName);
                    // 解压
                    L.i("H5APP", "checkWebAppVersion-->start unzip file task..");
                    Unzip.upZipFile(file, cacheDir, dirName, Boolean.FALSE, null, false);
                    Unzip.upZipFile(file, cacheDir, dirName, Boolean.TRUE, END_TASK_FILE, true);
                } else {
                    L.i("H5APP", StringCompat.string("checkWebAppVersion-->exists true h5app->", item.getH5_appid()));
                }
            }
        }
        // 最终校验
        boolean isEndTask = checkEndTaskFile(decomFile);
        // isInstall was read before any deletion, so the log shows whether the folder existed at
        // the start.
        L.i("H5APP", "id=", item.getH5_appid(), ",v=", item.getVersion(), ",hy=", item.getHyVersion(), ",Install=", isInstall, ",end=", isEndTask, ",name=", item.getH5_appName());
        if (isEndTask) {
            h5AppMap.put(item.getH5_appid(), item);
        }
    }


    /**
     * True only when the marker lies directly inside dir; nested folders are not searched.
     */
    private boolean checkEndTaskFile(File dir) {
        final String END_TASK = END_TASK_FILE;
        File file = new File(dir, END_TASK);
        boolean isOK = file.exists();
        if (isOK) {
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }


    /**
     * Builds the list of entries under h5Path to delete: every entry whose path is not the folder
     * of a registered app, except one named data.json. Example: with newsV4 registered and entries
     * newsV3, newsV4 and data.json, only ".../newsV3" is queued. An empty registry queues
     * everything but data.json. Nothing is deleted here; loadCleanCache deletes the list at the
     * start of the next run.
     */
    private void cleanH5AppAuto() {
        L.i("H5APP", "cleanH5AppAuto+++");
        String path = h5Path();
        File file = new File(path);
        File[] files = file.listFiles();
        List<String> cleans = new ArrayList<>();
        List<String> currStringDes = new ArrayList<>();
        if (h5AppMap.size() > 0) {
            Collection<WebAppInfo> cWebAppInfo = h5AppMap.values();
            //遍历files,看谁能留下来
            if (files != null) {
                if (cWebAppInfo != null) {
                    for (File fileItem : files) {
                        //当前文件夹一次标记
                        boolean isRemove = Boolean.TRUE;
                        for (WebAppInfo webApp : cWebAppInfo) {
                            if (webApp != null) {
                                File currFile = new File(h5Path(), buildFileDir(webApp));
                                // File.equals compares abstract paths; both sides are built as
                                // h5Path plus a child name, so they compare equal for the same
                                // folder.
                                if (fileItem.equals(currFile)) {
                                    //现存的不删除
                                    isRemove = Boolean.FALSE;
                                    currStringDes.add(fileItem.getName());
                                }

                            }
                        }
                        if (isRemove) {
                            // 保留"data.json"
                            boolean equalsCCsystemConfig = TextUtils.equals(fileItem.getName(), "data.json");
                            if (!equalsCCsystemConfig) {
                                cleans.add(fileItem.toString());
                            }
                        }
                    }
                }
            }
        } else {
            if (files != null) {
                for (File fileItem : files) {
                    // 保留"data.json"
                    boolean equalsCCsystemConfig = TextUtils.equals(fileItem.getName(), "data.json");
                    if (!equalsCCsystemConfig) {
                        //非永久文件加入删除队列
                        cleans.add(fileItem.toString());
                    }
                }
            }
        }
        //缓存起来，下次执行时清理
        saveCleanCache(cleans);
        //打印保留的目录
        if (!currStringDes.isEmpty()) {
            for (String string : currStringDes) {
                L.i("H5APP", StringCompat.string("storageFile-->", string));
            }
        }
        L.i("H5APP", "cleanH5AppAuto----");
    }

    /**
     * Replaces any list saved under "_H5_AUTO_CLEAN"; a null or empty list, or a missing kvCache,
     * saves nothing.
     */
    private void saveCleanCache(List<String> cleans) {
        L.i("H5APP", "saveCleanCache");
        if (cleans != null) {
            if (!cleans.isEmpty()) {
                if (Lite.kvCache != null) {
                    String p = JSON.toJSONString(cleans);
                    Lite.kvCache.save("_H5_AUTO_CLEAN", p);
                }
            }
        }
    }

    /**
     * Deletes each saved path, printing a failure and going on with the next one, then removes the
     * key, even when the parsed list is empty. An exception from JSON parsing propagates to run,
     * which ignores it.
     */
    private void loadCleanCache() throws Exception {
        L.i("H5APP", "loadCleanCache");
        if (Lite.kvCache != null) {
            String data = Lite.kvCache.read("_H5_AUTO_CLEAN", null);
            if (!TextUtils.isEmpty(data)) {
                List<String> list = JSON.parseArray(data, String.class);
                if (list != null) {
                    if (!list.isEmpty()) {
                        for (String path : list) {
                            L.i("H5APP", StringCompat.string("cleanFile-->", path));
                            try {
                                FileUtil.forceDelete(path);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                Lite.kvCache.del("_H5_AUTO_CLEAN");
            }
        }

    }

    @Override
    public void dispose() {
        if (h5AppMap != null) {
            h5AppMap.clear();
        }
    }
}
