/*
 * Downloads the media listed in an AiMediaResult into the temp storage directory and names each
 * file by an MD5 of its URL minus the scheme. It then serves those files back to WebViews and to
 * sound lookups. A posted run fetches the list if none was given and counts the uncached http
 * URLs. It spreads image, audio and svga URLs over DownLoadTask workers, gives videos a task of
 * their own, and downloads sounds on its own thread. Progress reaches the OnProgressListener on a
 * 0–1000 scale, backed by the shared downCount, and completion fires once taskCache is empty.
 */
package com.quavovo.ailive.download;

import android.os.Build;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.ralberen.common.util.file.FileUtil;
import com.ralberen.common.util.storage.StorageType;
import com.ralberen.common.util.storage.StorageUtil;
import com.ralberen.common.util.string.MD5;
import com.ralberen.kernel.compat.CacheCompat;
import com.ralberen.kernel.util.L;
import com.ralberen.remote.RetrofitCompat;
import com.ralberen.remote.result.Result;
import com.quavovo.ailive.download.result.AiMediaResult;
import com.quavovo.ailive.download.result.SoundItem;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.prisavex.framework.Lite;
import org.prisavex.framework.util.StringCompat;

/**
 * Runnable lets start and downloadAsyn post the instance itself to Lite.task, and
 * OnDownLoadListener lets each DownLoadTask report back to it when it finishes.
 */
public class MultiDownloader implements Downloader,Runnable,OnDownLoadListener{
    private String TAG = "MultiDownloader";
    private OnProgressListener onProgressListener;
    private String url;
    /**
     * Set true by run and false by stop, destroy and the end of run; start skips posting while it
     * is true, and the sequential loops check it between items to stop early.
     */
    private boolean running = false;
    /**
     * Sound id to a SoundItem whose path is the local file; cleared at the start of each run and
     * read by getSoundList and searchItem.
     */
    private Map<Integer,SoundItem> soundItems = new HashMap<>();
    /**
     * Sound id to local file path, as returned by convertSound; entries are only added, never
     * cleared by run, and only for sounds found or saved on disk.
     */
    private Map<Integer,String> soundMap = new HashMap<>();
    /**
     * Lower-case extensions whose GET requests the interceptors may answer from the local cache.
     */
    private String mineType[] = new String[]{"jpeg","jpg","png","svga","mp3","mp4","m4a"};
    private AiMediaResult aiMediaResult;
    private long taskStartTime;
    /**
     * DownLoadTask objects still working; each is removed in onDownloadTaskComplete, and the list
     * becoming empty is what signals that the whole download is done.
     */
    List<DownLoadTask> taskCache = new ArrayList<>();
    private boolean downloadComplete;
    /**
     * Files handled so far in this run, incremented from the run thread and from task threads,
     * hence atomic; it feeds postDownloadProgress and is zeroed by reset.
     */
    private AtomicInteger downCount = new AtomicInteger(0);

    public MultiDownloader(){
        // Every cached file lives directly in this one directory, so hasCache, convertCache and
        // both interceptors look up the same names.
        path = StorageUtil.getDirectoryByDirType(StorageType.TYPE_TEMP);
        L.i(TAG, new String[]{"new() path->", path});
    }

    /**
     * Ends use of the instance: both sound maps are nulled, so sound lookups cannot be answered
     * afterwards, and every queued task is told to quit before the list is cleared.
     */
    @Override
    public void destroy(){
        L.i(TAG,"destroy");
        soundItems.clear();
        soundMap.clear();
        soundMap = null;
        soundItems = null;
        running = false;
        onProgressListener = null;
        if(taskCache != null) {
            for (DownLoadTask task : taskCache) {
                task.quit();
            }
            taskCache.clear();
        }
    }

    private String path;
    /**
     * Progress scale sent to the listener as maxProgress; virtual progress climbs to it in steps
     * of 25.
     */
    private final  int DOWNLOAD_MAX = 1000;

    private String getDownLoadPath(){
        return path;
    }

    @Override
    public void setOnProgressListener(OnProgressListener onProgressListener) {
        this.onProgressListener = onProgressListener;
    }

    @Override
    public void setUrl(String url) {
        L.i(TAG, new String[]{"setUrl->", url});
        this.url = url;
    }

    /**
     * Returns the local file path when this URL was already downloaded, otherwise the URL
     * unchanged, so a caller can hand the result to a loader either way.
     */
    @Override
    public String convertCache(final String url) {
        L.i(TAG, new String[]{"convert-url->", url});
        File localFile = new File(getDownLoadPath(), formatFileKey(url));
        if(localFile.exists()){
            return localFile.toString();
        }
        return url;
    }

    /**
     * Returns the local path recorded for a sound id by loadSoundList or downloadSoundList, or
     * null for an id that had no file.
     */
    @Override
    public String convertSound(int sid){
        L.i(TAG,"makeLocalFile-mediaId->",sid);
        return soundMap.get(sid);
    }

    /**
     * Returns a new list built from the map values, so its order follows the HashMap rather than
     * the source list.
     */
    @Override
    public List<SoundItem> getSoundList(){
        return new ArrayList<>(soundItems.values());
    }

    @Override
    public SoundItem searchItem(int sid){
        return soundItems.get(sid);
    }

    /**
     * Variant for the com.tencent.smtt WebView classes; it applies the same lookup as the
     * android.webkit overload below.
     */
    @Override
    public com.tencent.smtt.export.external.interfaces.WebResourceResponse shouldInterceptRequest(final com.tencent.smtt.sdk.WebView view,final  com.tencent.smtt.export.external.interfaces.WebResourceRequest request) {
        com.tencent.smtt.export.external.interfaces.WebResourceResponse response = null;
        String url = request.getUrl().toString();
        String extName = FileUtil.getExtensionName(url);
        String lowerExtName = extName.toLowerCase();
        // Only listed media extensions are considered; anything else returns null, which leaves
        // the request to the network.
        if (Arrays.asList(mineType).contains(lowerExtName)) {
            String fileKey = formatFileKey(url);
            if (request.getMethod().equalsIgnoreCase("get")) {
                if (hasCache(fileKey)) {
                    L.i(TAG,StringCompat.string(new String[]{"shouldInterceptRequest->url=",url," extName=",lowerExtName}));
                    File localFile = new File(getDownLoadPath(), fileKey);
                    if (localFile.exists()) {
                        String mimeType = null;  // 默认
                        // The MIME type comes from the URL's extension as written, not the
                        // lower-cased one; an extension the map does not know leaves it null.
                        if (android.webkit.MimeTypeMap.getSingleton() != null) {
                            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extName);
                        }
                        try {
                            // The open stream is handed to the response for the WebView to read;
                            // if opening fails the error is only printed and the final null sends
                            // the request to the network.
                            FileInputStream fis = new FileInputStream(localFile);
                            response = new com.tencent.smtt.export.external.interfaces.WebResourceResponse(mimeType, "UTF-8", fis);
                            L.i(TAG,StringCompat.string(new String[]{"shouldInterceptRequest: loadCache,mineType=",mimeType,",extName=",extName}));
                            return response;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Answers a GET for a listed media extension from disk when its MD5-named file exists; every
     * other request returns null so the WebView fetches it normally.
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        WebResourceResponse response = null;
        String url = request.getUrl().toString();
        String extName = FileUtil.getExtensionName(url);
        String lowerExtName = extName.toLowerCase();
        if (Arrays.asList(mineType).contains(lowerExtName)) {
            String fileKey = formatFileKey(url);
            if (request.getMethod().equalsIgnoreCase("get")) {
                if (hasCache(fileKey)) {
                    L.i(TAG,StringCompat.string(new String[]{"shouldInterceptRequest->url=",url," extName=",lowerExtName}));
                    File localFile = new File(getDownLoadPath(), fileKey);
                    if (localFile.exists()) {
                        String mimeType = null;  // 默认
                        if (android.webkit.MimeTypeMap.getSingleton() != null) {
                            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extName);
                        }
                        try {
                            FileInputStream fis = new FileInputStream(localFile);
                            response = new WebResourceResponse(mimeType, "UTF-8", fis);
                            L.i(TAG,StringCompat.string(new String[]{"shouldInterceptRequest: loadCache,mineType=",mimeType,",extName=",extName}));
                            return response;

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Posts run only when no run is active; the list then comes from url via downloadList unless
     * downloadAsyn stored one earlier.
     */
    @Override
    public void start(){
        L.i(TAG,"start");
        if(!running) {
            Lite.task.post(this);
        }
    }

    /**
     * Stores the list so run skips the network fetch, and posts even when a run is already active.
     */
    @Override
    public void downloadAsyn(AiMediaResult aiMediaResult){
        L.i(TAG,"downloadAsyn");
        this.aiMediaResult = aiMediaResult;
        Lite.task.post(this);
    }

    /**
     * Only clears the flag: the sequential loops stop after their current item, but
     * downloadImageListTask checks the task's own isRunning instead, so workers are not stopped by
     * this.
     */
    @Override
    public void stop(){
        L.i(TAG,"stop");
        running = false;
    }

    /**
     * Posts a fake progress value on the UI thread; e.g. point 250 gives progress 250 and
     * percentage 25 out of DOWNLOAD_MAX 1000.
     */
    private void postVirtualProgress(float point, final OnProgressListener cache){
        if(cache != null) {
            final int month = (int) (point / 10);
            final int progress = (int)point;
            L.i2(TAG,"postVirtualProgress->progress=",point,",percentage=",month);
            Lite.task.ui(new Runnable() {
                @Override
                public void run() {
                    if(cache != null) {
                        cache.onDownloadProgress(progress, month, DOWNLOAD_MAX);
                    }
                }
            });
        }
    }

    /**
     * Synchronized with onDownloadTaskComplete, so tasks finishing during the real-download branch
     * block until run returns; the wait(100) calls in the virtual branches release the lock,
     * Thread.sleep does not.
     */
    @Override
    public  synchronized void run() {
        L.i(TAG,"run++");
        running = true;
        taskStartTime = System.currentTimeMillis();
        downloadComplete = false;
        if(onProgressListener != null){
            onProgressListener.onDownloadStart();
        }
        try {
            // Sound items are rebuilt on each run, while soundMap keeps entries from earlier runs.
            soundItems.clear();
            AiMediaResult aiMediaResult = this.aiMediaResult;
            // A list set by downloadAsyn wins; otherwise it is fetched and parsed from url, which
            // can yield null.
            if(aiMediaResult == null) aiMediaResult = downloadList();
            // Number of distinct uncached http URLs over all five lists; it is the total that real
            // progress is measured against.
            int count = maxCount(aiMediaResult);
            L.i(TAG,"download max=",count);
            downCount.set(0);
            // Everything needed is already on disk: sounds are only mapped to their files, and the
            // listener gets a virtual ramp of 40 steps of 25, about 100 ms apart.
            if(count == 0){
                if(onProgressListener != null){
                    onProgressListener.onDownloadType(true);
                }
                loadSoundList(aiMediaResult.getSound());
                for(int i=0 ; i< (DOWNLOAD_MAX) ; ){
                    i+= 25;
                    L.i2(TAG,"virtual progress=",i);
                    postVirtualProgress(i,onProgressListener);
                    wait(100);
                }
            }else{
                if(aiMediaResult != null ) {
                    if(onProgressListener != null){
                        onProgressListener.onDownloadType(false);
                    }

                    try {
                        // Queues the worker tasks and returns without waiting; image, audio, svga
                        // and video downloads then proceed on the task threads.
                        makeMultiTask(aiMediaResult, count);
                    } catch (OutOfMemoryError e) {
                        L.e(TAG, e);
                        downloadImageList(onProgressListener, count, aiMediaResult.getAudio());
                        downloadImageList(onProgressListener, count, aiMediaResult.getImage());
                        downloadImageList(onProgressListener, count, aiMediaResult.getSvga());
                        downloadImageList(onProgressListener, count, aiMediaResult.getVideo());
                    }
                    // Sounds are always fetched here on the run thread after the tasks are queued,
                    // so soundMap and soundItems are filled before run returns.
                    downloadSoundList(onProgressListener, count, aiMediaResult.getSound());
                    if(count == 1){
                        //单个文件下载不回调进度，需要虚拟加载动画
                        for(int i=0 ; i< (DOWNLOAD_MAX) ; ){
                            i+= 25;
                            L.i2(TAG,"virtual progress=",i);
                            postVirtualProgress(i,onProgressListener);
                            // Unlike the other ramps this sleeps without releasing the lock, so a
                            // task that finishes meanwhile still waits for run to return.
                            Thread.sleep(100);
                        }
                    }
                }else{
                    if(onProgressListener != null){
                        onProgressListener.onDownloadType(true);
                    }
                    for(int i=0 ; i< (DOWNLOAD_MAX) ; ){
                        i+= 25;
                        L.i2(TAG,"virtual progress=",i);
                        postVirtualProgress(i,onProgressListener);
                        wait(100);
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        OnProgressListener listener = onProgressListener;
        // When tasks were queued they are blocked on this object's lock until run returns, so the
        // list is not empty here and the last task fires completion instead; with no task left,
        // run fires it itself, but only if a listener is set.
        if(listener != null && taskCache.isEmpty()) {
            downloadComplete = true;
            endTaskTime();

            listener.onDownloadComplete();
            reset();
        }
        running = false;
        L.i(TAG,"run--");
    }

    /**
     * Logs whole seconds since run began; e.g. 4500 ms logs 4.
     */
    void endTaskTime(){
        long dwTime = System.currentTimeMillis() - taskStartTime;
        L.i(TAG,"downLoad timer=",(dwTime/1000)," 秒");
    }

    /**
     * Pools image, audio and svga URLs in that order and cuts them into groups of
     * size/(taskCount-1), one task per full group plus one for the remainder, then puts all videos
     * into one more task. E.g. 10 pooled URLs on Android 9 or later: 10/3 = 3, giving groups of 3,
     * 3, 3 and 1. Below Android 9 the divisor is 1, so the pool forms one task. With fewer pooled
     * URLs than the divisor the group size is 0, so each URL gets its own task.
     */
    private void makeMultiTask(AiMediaResult aiMediaResult,int totalCount )throws OutOfMemoryError{
        List<String> audios = null;
        List<String> images = null;
        List<String> videos = null;
        List<String> svgas = null;
        List<String> url = new ArrayList<>();
        audios = aiMediaResult.getAudio();
        svgas = aiMediaResult.getSvga();
        videos = aiMediaResult.getVideo();
        images = aiMediaResult.getImage();
        //Android 9.0及以上把图片+音频+svga分成更多组下载，视频单独一个任务
        int taskCount = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? 4 : 2;
        L.i(TAG,"makeMultiTask->taskCount=",taskCount," , maxCount=",totalCount);
        int newTaskCount = 0;
        if(images != null && !images.isEmpty()){
            url.addAll(images);
        }
        if(audios != null && !audios.isEmpty()){
            url.addAll(audios);
        }
        if(svgas != null && !svgas.isEmpty()){
            url.addAll(svgas);
        }
        if(!url.isEmpty()){
            int size = url.size();
            int taskCount1 = size/(taskCount - 1);
            L.i(TAG,"makeMultiTask-> new Task , image+audio+svga count=",size, " ,group=",taskCount1);
            List<String>cache = new ArrayList<>();
            for(String item:url){
                cache.add(item);
                if(cache.size()>= taskCount1){
                    int subSize = cache.size();
                    DownLoadTask downLoadTask1 = new DownLoadTask(this,cache,totalCount);
                    downLoadTask1.setOnDownLoadListener(this);
                    // Posting before adding to taskCache is harmless, because
                    // onDownloadTaskComplete cannot run until run releases this object's lock.
                    Lite.task.post(downLoadTask1);
                    taskCache.add(downLoadTask1);
                    cache.clear();
                    newTaskCount++;
                    L.i(TAG,"makeMultiTask-> new Task , DownLoadCount=",subSize);
                }
            }
            if(!cache.isEmpty()){
                int subSize = cache.size();
                DownLoadTask downLoadTask1 = new DownLoadTask(this,cache,totalCount);
                downLoadTask1.setOnDownLoadListener(this);
                Lite.task.post(downLoadTask1);
                taskCache.add(downLoadTask1);
                cache.clear();
                newTaskCount++;
                L.i(TAG,"makeMultiTask-> new Task , DownLoadCount=",subSize);
            }
            url.clear();
        }
        if(videos != null && !videos.isEmpty()){
            url.addAll(videos);
        }
        if(!url.isEmpty()) {
            int size = url.size();
            DownLoadTask downLoadTask4 = new DownLoadTask(this, url, totalCount);
            downLoadTask4.setOnDownLoadListener(this);
            Lite.task.post(downLoadTask4);
            taskCache.add(downLoadTask4);
            url.clear();
            newTaskCount ++;
            L.i(TAG,"makeMultiTask-> new Task , VideoCount=",size);
        }
        L.i(TAG,"makeMultiTask----- taskNewCount=",newTaskCount);
    }

    /**
     * Asks for the URL's HTTP status before downloading; only 200 passes, and any other status or
     * an exception skips the file.
     */
    public boolean isStandard(String url){
        try {
            int responseCode = RetrofitCompat.readUrlHttpStatus(url);
            L.i2(TAG,"isStandard->url=",url," ,result code=",responseCode);
            return responseCode == 200;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Treats an empty path as already seen so it is never counted; otherwise it is a linear
     * contains check on the paths collected so far.
     */
    private boolean isRepeat(List<String> cache,String path){
        if(TextUtils.isEmpty(path)){
            return true;
        }
        if(cache.isEmpty()){
            return false;
        }

        if(cache.contains(path)){
            return true;
        }
        return false;
    }

    /**
     * Counts URLs that are http-prefixed, not already on disk and not seen earlier in any list,
     * using one shared debounce list in the order sounds, audio, images, videos, svga. E.g. images
     * a, a, b with b cached and a also listed as audio count 1 in total. The download loops
     * likewise skip non-http and cached URLs before incrementing downCount.
     */
    private int maxCount(AiMediaResult aiMediaResult){
        int minCount = 0;
        List<SoundItem> sounds = null;
        List<String> audios = null;
        List<String> images = null;
        List<String> videos = null;
        List<String> svgas = null;
        List<String> debounce = new ArrayList<>();
        sounds = aiMediaResult.getSound();
        audios = aiMediaResult.getAudio();
        images = aiMediaResult.getImage();
        videos = aiMediaResult.getVideo();
        svgas = aiMediaResult.getSvga();
        //音效
        if(sounds != null && !sounds.isEmpty()){
            int count = 0;
            for(SoundItem item:sounds){
                if(isStartHttp(item.getPath())){
                    if(!hasCache(formatFileKey(item.getPath()))){
                        if(!isRepeat(debounce,item.getPath())){
                            debounce.add(item.getPath());
                            count++;
                        }
                    }
                }
            }
            minCount += count;
        }
        //音频
        if(audios != null  && !audios.isEmpty()){
            int count = 0;
            for(String item:audios){
                if(isStartHttp(item)) {
                    if (!hasCache(formatFileKey(item))) {
                        if (!isRepeat(debounce, item)) {
                            debounce.add(item);
                            count++;
                        }
                    }
                }
            }
            minCount += count;
        }
        //图片
        if(images != null && !images.isEmpty()){
            int count = 0;
            for(String item:images){
                if(isStartHttp(item)) {
                    if (!hasCache(formatFileKey(item))) {
                        if (!isRepeat(debounce, item)) {
                            debounce.add(item);
                            count++;
                        }
                    }
                }
            }
            minCount += count;
        }
        //视频
        if(videos != null && !videos.isEmpty()){
            int count = 0;
            for(String item:videos){
                if (isStartHttp(item)) {
                    if (!hasCache(formatFileKey(item))) {
                        if (!isRepeat(debounce, item)) {
                            debounce.add(item);
                            count++;
                        }
                    }
                }
            }
            minCount += count;
        }
        if(svgas != null && !svgas.isEmpty()){
            int count = 0;
            for(String item:svgas){
                if (isStartHttp(item)) {
                    if (!hasCache(formatFileKey(item))) {
                        if (!isRepeat(debounce, item)) {
                            debounce.add(item);
                            count++;
                        }
                    }
                }
            }
            minCount += count;
        }
        return minCount;
    }

    /**
     * Prefix test only, so both http and https pass; null or empty fails.
     */
    private  boolean isStartHttp(String url){
        boolean isHttp = false;
        if(!TextUtils.isEmpty(url) && url.startsWith("http")){
            isHttp = true;
        }
        return isHttp;
    }

    /**
     * 下载图片
     * @param cache  进度回调
     * @param totalCount  下载总数
     * @param url 下载资源文件
     */
    private void downloadImageList(final OnProgressListener cache,final int totalCount ,List<String> url){
        // Sequential fallback used for every media type, not only images; it stops when running
        // goes false. A URL that fails the status check still increments downCount, so progress
        // keeps moving.
        L.i(TAG,"downloadImageList");
        if(!running) return;
        if(url == null || url.isEmpty()){
            return ;
        }
        for(String item:url){
            if(TextUtils.isEmpty(item) || !item.startsWith("http")){
                continue;
            }

            String fileKey = formatFileKey(item);
            if(!hasCache(fileKey)){
                if(isStandard(item)){
                    String dwFile = FileUtil.downloadFile(item,path,fileKey);
                    CacheCompat.updateFileCache(fileKey,dwFile);
                }
                downCount.incrementAndGet();
                postDownloadProgress(cache,downCount.get(),totalCount);
            }

            if(!running){
                break;
            }
        }

    }

    /**
     * Runs on the calling task's thread and stops on that task's running flag rather than this
     * object's. It reports through the shared downCount and onProgressListener, so progress from
     * all tasks adds up against one total.
     */
    public void downloadImageListTask(DownLoadTask task,List<String> url,int totalCount){
        L.i(TAG,"downloadImageListTask");

        if(url != null && !url.isEmpty()){
            for(String item:url){
                if(!task.isRunning()){
                    break;
                }
                if(TextUtils.isEmpty(item) || !item.startsWith("http")){
                    continue;
                }

                String fileKey = formatFileKey(item);
                if(!hasCache(fileKey)){
                    if(isStandard(item)){
                        String dwFile = FileUtil.downloadFile(item,path,fileKey);
                        CacheCompat.updateFileCache(fileKey,dwFile);
                    }
                    downCount.incrementAndGet();
                    postDownloadProgress(onProgressListener,downCount.get(),totalCount);
                }
            }
        }
    }

    /**
     * Maps sounds already on disk to their local files without network access; it does not require
     * an http prefix, and sounds not on disk are left out.
     */
    private void loadSoundList(List<SoundItem> url){
        File dwFile;

        if(url == null){
            return;
        }
        for(SoundItem item:url){
            if(TextUtils.isEmpty(item.getPath())){
                continue;
            }
            String fileKey = formatFileKey(item.getPath());
            if(hasCache(fileKey)){
                dwFile = new File(getDownLoadPath(), fileKey);
                soundMap.put(item.getSid(),dwFile.toString());
                SoundItem soundItem = new SoundItem();
                soundItem.setPath(dwFile.toString());
                soundItem.setSid(item.getSid());
                soundItems.put(item.getSid(),soundItem);
                L.i(TAG,"put->sid=",item.getSid(),",file=",dwFile);
            }
        }
    }


    /**
     * 下载音效
     * @param cache  进度回调
     * @param totalCount  下载总数
     * @param url 下载资源文件
     */
    private void downloadSoundList(final OnProgressListener cache,final int totalCount,List<SoundItem> url){
        // Cached sounds are mapped without touching downCount, matching maxCount, which skipped
        // them. Fetched sounds are mapped only when the download returns a non-empty path, yet
        // each fetch attempt still counts toward progress.
        L.i(TAG,"downloadSoundList");

        if(!running) return;
        if(url == null || url.isEmpty()){
            return ;
        }
        File dwFile;

        for(SoundItem item:url){
            if (TextUtils.isEmpty(item.getPath()) || !item.getPath().startsWith("http")) {
                continue;
            }
            String fileKey = formatFileKey(item.getPath());
            if(hasCache(fileKey)) {
                dwFile = new File(getDownLoadPath(), fileKey);
                String fileStr  = dwFile.toString();
                soundMap.put(item.getSid(),fileStr);
                L.i(TAG,"put->sid=",item.getSid(),",file=",dwFile);
                SoundItem soundItem = new SoundItem();
                soundItem.setPath(fileStr);
                soundItem.setSid(item.getSid());
                soundItems.put(item.getSid(),soundItem);
            }else {
                if(isStandard(item.getPath())){
                    String  classFile = FileUtil.downloadFile(item.getPath(),path,fileKey);
                    if(!TextUtils.isEmpty(classFile)) {
                        soundMap.put(item.getSid(), classFile);
                        L.i(TAG, "put->sid=", item.getSid(), ",file=", classFile);

                        SoundItem soundItem = new SoundItem();
                        soundItem.setPath(classFile);
                        soundItem.setSid(item.getSid());
                        soundItems.put(item.getSid(), soundItem);
                    }
                    CacheCompat.updateFileCache(fileKey,classFile);
                }
                downCount.incrementAndGet();
                postDownloadProgress(cache,downCount.get(),totalCount);
            }

            if(!running){
                break;
            }
        }
    }

    /**
     * Real progress is skipped when totalCount is 1 or less; e.g. 3 of 8 done gives rate 0.375,
     * progress 375 and percentage 37.
     */
    private void postDownloadProgress(final OnProgressListener cache,int downCount1,int totalCount){
        if(cache != null && totalCount > 1) {
            final float rate = (float) downCount1 / totalCount;
            final int progress = (int) (DOWNLOAD_MAX * rate);
            final  int month = (int) (rate * 100);
            L.i(TAG,"onDownloadProgress->progress=",progress,",percentage=",month," downCount=",(float) downCount1,",count=",totalCount,",maxProgress=",DOWNLOAD_MAX);
            Lite.task.ui(new Runnable() {
                @Override
                public void run() {
                    cache.onDownloadProgress(progress, month, DOWNLOAD_MAX);
                }
            });
        }

    }

    /**
     * 拉取资源列表
     * @return 资源列表
     */
    private AiMediaResult downloadList(){
        // An empty url, a null parse or missing data all yield null.
        L.i(TAG,"downloadList");
        if(!TextUtils.isEmpty(url)){
            String result = RetrofitCompat.readHttpResult(url);
            AiMediaResult data = null;
            L.i(TAG, new String[]{"result=", result});
            Result<AiMediaResult> res = JSON.parseObject(result,new TypeReference<Result<AiMediaResult>>(){});
            if(res != null){
                data = res.getData();
            }
            return data;
        }

        return null;
    }

    /**
     * 下载地址转成文件名
     * @param url  下载地址
     * @return 名称
     */
    public String formatFileKey(String url){
        if(TextUtils.isEmpty(url)){
            return null;
        }
        String fileName = url;
        // The scheme is dropped before hashing so an https URL and its http form, which differ
        // only there, share one file.
        if(url.startsWith("https")) {
            fileName = url.substring(5);
        } else if (url.startsWith("http")) {
            fileName = url.substring(4);
        }
        // The key is bare MD5 text with no extension, which is why the interceptors take the MIME
        // type from the request URL rather than the file.
        return MD5.getStringMD5(fileName);
    }

    /**
     * 判断文件是否被缓存
     * @param fileKey 名称
     * @return 是/否
     */
    public boolean hasCache(String fileKey){
        // The only cache test is whether the MD5-named file exists in the temp directory; nothing
        // checks its size or age.
        boolean isExist = false;
        File dwFile = new File(getDownLoadPath(), fileKey);
        if(dwFile.exists()){
            isExist = true;
            L.i(TAG,StringCompat.string(new String[]{"hasCache->Local File:",dwFile.toString()}));
        }else{
            L.i(TAG,StringCompat.string(new String[]{"hasCache->No Local Cache"}));
        }
        return isExist;
    }

    /**
     * Set true at completion and false again at the start of each run.
     */
    public boolean isDownloadComplete(){
        return downloadComplete;
    }

    /**
     * Called after completion so the next run's progress counts from zero.
     */
    private void reset(){
        if (downCount != null){
            downCount.set(0);
        }
    }

    @Override
    public synchronized void onDownloadTaskComplete(DownLoadTask task) {
        if(taskCache != null) {
            // Called from worker threads. Synchronized like run, so a task that ends while run is
            // still fetching the sounds waits for run; the task that empties taskCache fires
            // completion.
            taskCache.remove(task);
            if (taskCache.isEmpty()) {
                downloadComplete = true;

                endTaskTime();

                OnProgressListener listener = onProgressListener;
                if(listener != null) {
                    // Completion is called on the finishing worker's thread, not posted to the UI
                    // thread the way progress is.
                    listener.onDownloadComplete();
                }
                reset();
            }
        }
    }
}
