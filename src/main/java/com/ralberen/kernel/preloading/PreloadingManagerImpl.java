/*
 * Implements the preloader. When the rtc.preloading config item enables it, it downloads url lists
 * into the temp storage directory, naming each file by the MD5 key from formatFileKey. It later
 * serves those files to a WebView from shouldInterceptRequest. Work enters through
 * startPreloadingDownloadAsyn (a server resource list with a saved fallback), preloadingList and
 * preloadingPPTImages. Each builds items for files not yet on disk and posts a PreloadTask under a
 * name. jobTask keeps one name from running twice, and endPreloading frees it. hasCache, loadCache
 * and buildPreloadItems all use formatFileKey, so lookups find the downloaded files.
 */
package com.ralberen.kernel.preloading;

import android.text.TextUtils;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import com.alibaba.fastjson.JSON;
import com.ralberen.common.util.file.FileUtil;
import com.ralberen.common.util.storage.StorageType;
import com.ralberen.common.util.storage.StorageUtil;
import com.ralberen.common.util.string.MD5;
import com.ralberen.kernel.account.AccountCompat;
import com.ralberen.kernel.apollo.ConfigManager;
import com.ralberen.kernel.util.L;
import com.ralberen.remote.entity.ResItems;
import com.ralberen.remote.result.IMResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.prisavex.framework.Lite;
import org.prisavex.framework.dao.FilesTable;
import org.prisavex.framework.util.StringCompat;

import retrofit2.Response;

class PreloadingManagerImpl extends PreloadingManager {

    /**
     * Read once in the constructor. When false, every public entry point returns early except
     * downloadPath, loadCache, endPreloading and dispose.
     */
    private boolean enable = false;
    private boolean ignoreParameters = false;
    /**
     * Keeps startPreloadingDownloadAsyn from queuing a second fetch while one is in progress; the
     * worker's finally block resets it.
     */
    private boolean runAsyn = false;
    private final String KEY_SAVE_HTTP = "SAVE_HTTP_PM_KEY";
    /**
     * Holds the last non-empty url list as JSON, so a failed or empty fetch can still preload
     * something.
     */
    private final String KEY_SAVE_HTTP_DATA = "SAVE_HTTP_PM_KEY_DATA";
    private final String TASK_NAME = "PreloadingDownload";

    /**
     * Names of running tasks, so one name is not preloaded twice at once; PreloadTask removes its
     * name through endPreloading when it ends.
     */
    private List<String> jobTask = new ArrayList<>();

    public PreloadingManagerImpl() {
        L.i(TAG, "new PreloadingManagerImpl()");
        // The default is false, so preloading stays off unless the config item enables it.
        enable = ConfigManager.getInstance().enableItem("rtc.preloading",false);
    }

    @Override
    public String downloadPath() {
        return StorageUtil.getDirectoryByDirType(StorageType.TYPE_TEMP);
    }

    @Override
    public void startPreloadingDownloadAsyn() {
        if (!enable){
            return;
        }

        L.i(TAG, "startPreloadingDownloadAsyn +++");

        if (runAsyn){
            L.i(TAG, "startPreloadingDownloadAsyn ---");
            return;
        }

        // Set on the caller's thread before queuing, so a second call made before the worker
        // starts also returns early.
        runAsyn = true;

        Lite.task.queueTask(new Runnable() {
            @Override
            public void run() {
                try {
                    final String uid = AccountCompat.getAccountUid();
                    // With no signed-in user there is no list to request; the finally block still
                    // clears runAsyn.
                    if (TextUtils.isEmpty(uid)) {
                        return;
                    }

                    List<String> task = runResourceListApi(uid);
                    if (task != null && !task.isEmpty()){
                        startTaskImpl(TASK_NAME,task);
                        // The list is saved only when it is non-empty, so the next run can fall
                        // back to it if the request fails or returns nothing.
                        Lite.kvCache.save(KEY_SAVE_HTTP_DATA,JSON.toJSONString(task));
                    } else{
                        // fall back to the last saved list
                        String body = Lite.kvCache.read(KEY_SAVE_HTTP_DATA,null);
                        if (!TextUtils.isEmpty(body)){
                            task = JSON.parseArray(body,String.class);
                        }

                        // Example: the server returns nothing and the cache holds ["a","b"] from
                        // an earlier run, so a task for those two urls is started.
                        if (task != null && !task.isEmpty()) {
                            startTaskImpl(TASK_NAME,task);
                        }
                    }

                }catch (Exception exception){
                    exception.printStackTrace();
                }finally {
                    runAsyn = false;
                }
            }
        });

        L.i(TAG, "startPreloadingDownloadAsyn ---");

    }

    private  List<String> runResourceListApi(String uid) {
        L.i(TAG,  StringCompat.string("runResourceListApi +++"));

        List<String> fileList = new ArrayList<>();

        final String oldHttp = Lite.kvCache.read(KEY_SAVE_HTTP,"");

        try {
            Response<IMResult<ResItems>> response = Lite.api.resourceList(uid,"");
            L.i(TAG,  StringCompat.string("runResourceListApi->response=", response.code()));

            if (response.isSuccessful()){
                IMResult<ResItems> result = response.body();
                if (result != null) {
                    L.i(TAG,  StringCompat.string("runResourceListApi->body=", JSON.toJSONString(result)));
                    // Only code 200 is accepted. Failures and exceptions are logged and give an
                    // empty list, which sends the caller to the saved fallback.
                    if (result.getCode() == 200){
                        List<ResItems>  itemList = result.getData();
                        if (itemList != null && !itemList.isEmpty()){
                            // When ResItems.inFiveMinutes holds, the KEY_SAVE_HTTP entry is
                            // deleted and the five-minute url list is used. Otherwise the full
                            // list is used and the entry is stored with an empty value.
                            if (ResItems.inFiveMinutes(itemList)){
                                Lite.kvCache.del(KEY_SAVE_HTTP);
                                fileList.addAll(ResItems.buildFiveUrlList(itemList));
                            }else {
                                fileList.addAll(ResItems.buildUrlList(itemList));
                                Lite.kvCache.save(KEY_SAVE_HTTP,"");

                            }
                        }
                    }
                }
            }  else {
                if (response.errorBody() != null){
                    L.i(TAG,  StringCompat.string(response.errorBody().string()));
                }
            }

        }catch (Exception exception){
            exception.printStackTrace();
            L.i(TAG,  StringCompat.string("-->error:",StringCompat.exceptionString(exception)));
        }

        L.i(TAG,  StringCompat.string("runResourceListApi-->Size=", fileList.size()));

        return fileList;
    }

    @Override
    public void preloadingPPTImages(String pptName) {
        L.i(TAG,  StringCompat.string("preloadingPPTImages"));
        // The slide-set name serves as both the task name and the name sent to the image API, so
        // the same set cannot be queued twice while one is running.
        if (!enable || jobTask.contains(pptName)){
            return;
        }
        PreloadTask task = new PreloadTask(this, pptName ,pptName);
        // The name is reserved before posting so a repeat call in between is rejected; PreloadTask
        // releases it through endPreloading.
        jobTask.add(pptName);
        Lite.task.post(task);

    }

    private void startTaskImpl(String name,List<String> fileList) {
        L.i(TAG,  StringCompat.string("startTaskImpl->name=", name));

        // Only one task runs per name, so a second refresh while TASK_NAME is still downloading is
        // dropped.
        if (jobTask.contains(name)){
            return;
        }

        List<PreloadItem> task = buildPreloadItems(fileList);
        // If every file is already on disk there is nothing to download, and no name is reserved.
        if (task == null ||task.isEmpty()){
            return;
        }

        PreloadTask runTask = new PreloadTask(this, name ,task);
        jobTask.add(name);
        Lite.task.post(runTask);

    }

    public String formatFileKey(String url){
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        String key = null;
        if (url.startsWith("https")){
            key = url.substring(5);
        } else if (url.startsWith("http")){
            key = url.substring(4);
        } else {
            key = url;
        }

        // With ignoreParameters the key is cut from the original url at the '?', so in that case
        // the scheme stays part of it.
        if (ignoreParameters){
            int index = url.indexOf("?");
            if (index > -1){
                key = url.substring(0, index);
            }
        }

        return MD5.getStringMD5(key);
    }


    @Override
    public void preloadingList(String name, List<String> fileList)  {
        L.i(TAG, "preloadingList");

        if (!enable || jobTask.contains(name)){
            return;
        }
        // Unlike startTaskImpl, this reserves the name and posts a task even when the list is
        // empty. That task ends at once and releases the name.
        List<PreloadItem> task = buildPreloadItems(fileList);
        PreloadTask runTask = new PreloadTask(this, name ,task);
        jobTask.add(name);
        Lite.task.post(runTask);
    }

    @Override
    List<PreloadItem> buildPreloadItems(List<String> fileList) {
        List<PreloadItem> task = new ArrayList<>();
        if ( fileList  == null ||  fileList.isEmpty() ){
            return task;
        }

        final String savePath = downloadPath();

        for(String url:fileList){
            final String saveFileName = formatFileKey(url);

            File file = new File(savePath, saveFileName);
            // Files already on disk are left out, so repeated calls fetch only what is missing.
            if (!file.exists()){
                final PreloadItem item = new PreloadItem(url,saveFileName,savePath);
                task.add(item);
            }
        }
        L.i(TAG,  StringCompat.string("buildPreloadItems->Size=", task.size()));

        return task;
    }

    @Override
    public boolean hasCache(String fileName) {
        L.i(TAG,  StringCompat.string("hasCache>url:",fileName));

        if (!enable){
            return false;
        }


        if (TextUtils.isEmpty(fileName)){
            return false;
        }

        // Only http and https urls are looked up; any other scheme returns false.
        if (!fileName.startsWith("http")){
            return false;
        }

        File file = new File(downloadPath(), formatFileKey(fileName));

        L.i(TAG,  StringCompat.string("hasCache>file:", file.toString()));

        if (file.exists()){
            return true;
        }

        return false;
    }

    @Override
    public String loadCache(String fileName) {
        // Checks neither enable nor the scheme; shouldInterceptRequest calls hasCache before this.
        // Returns the file's path, or null when the file is absent.
        File file = new File(downloadPath(), formatFileKey(fileName));
        if (file.exists()){
            return file.toString();
        }
        return null;
    }

    @Override
    public void endPreloading(String name) {
        // Called from PreloadTask's finally block; it removes one entry with this name so the name
        // can be started again.
        jobTask.remove(name);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebResourceRequest request) {
        if (!enable){
            return null;
        }

        WebResourceResponse response = null;

        String url = request.getUrl().toString();

        L.i(TAG,  StringCompat.string("shouldInterceptRequest: url=", url));

        // Only GET requests with a cached file are answered. Returning null lets the WebView load
        // from the network as usual.
        if (request.getMethod().equalsIgnoreCase("get") && hasCache(url)) {
            String strFile = loadCache(url);
            File file = new File(strFile);
            if (file.exists()) {

                //获得后缀
                final String extName = FileUtil.getExtensionName(url);
                // The MIME type is looked up from the url's extension and stays null when no
                // mapping is known.
                String mineType = null;
                if (android.webkit.MimeTypeMap.getSingleton() != null){
                    mineType = android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(extName);
                }
                try {

                    InputStream inputStream = new FileInputStream(file);
                    // The charset is fixed to UTF-8 for every file type served.
                    response = new WebResourceResponse(mineType, "UTF-8", inputStream);

                    L.i(TAG,  StringCompat.string("shouldInterceptRequest: loadCache,mineType=", mineType,
                            ",extName=" , extName));

                    // After each cache hit, the stored time for this file path in FilesTable is
                    // updated on the UI thread.
                    Lite.task.ui(new Runnable() {
                        @Override
                        public void run() {
                            FilesTable.getInstance().updateFileTime(strFile, System.currentTimeMillis());
                        }
                    });


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return  response;
    }


    @Override
    public void dispose() {
        // Only logs; any running tasks and the singleton stay as they are.
        L.i(TAG, "dispose");
    }
}
