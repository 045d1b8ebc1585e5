/*
 * Prefetches the media files listed by an AiMediaResult into the temp storage directory and serves
 * them back to web views from there. run executes on a background task posted by start or
 * downloadAsyn. It takes the result either from the given object or by parsing JSON from url, then
 * counts the uncached http files with maxCount. It downloads the sounds first, then the audio,
 * image, svga and video lists, and reports real or timed progress to the listener. Every cached
 * file is named by formatFileKey, so convertCache, hasCache and both shouldInterceptRequest
 * overloads find files by the same key, while sound ids map to local paths in soundMap and
 * soundItems for convertSound, getSoundList and searchItem.
 */
package com.quavovo.ailive.download;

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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.prisavex.framework.Lite;
import org.prisavex.framework.util.StringCompat;

/**
 * Runnable so the instance itself is posted as the background task; run is synchronized, so a
 * second post waits for an active run to finish.
 */
public class DownloadImpl implements Downloader, Runnable {
    private String TAG = "Downloader";
    private String url;//json data url
    private AiMediaResult aiMediaResult;//if aiMediaResult != null, not call json parse
    /**
     * Set true when run begins and false when it ends or by stop or destroy; the download loops
     * poll it between files, and start skips posting while it is true.
     */
    private boolean running = false;
    /**
     * Keyed by sound id, each value a new SoundItem holding the local file path; a later item with
     * the same sid replaces an earlier one.
     */
    private Map<Integer, SoundItem> soundItems = new HashMap<>();//for public operator
    /**
     * Sound id to local file path, read by convertSound.
     */
    private Map<Integer, String> soundMap = new HashMap<>();
    private OnProgressListener onProgressListener;
    /**
     * Lowercase extensions that shouldInterceptRequest may answer from cache; requests with any
     * other extension go to the network.
     */
    private List<String> mineType = new ArrayList<>();
    /**
     * Files handled in the current run, the numerator passed to postDownloadProgress; reset to 0
     * at the start and end of each run.
     */
    private int downCount = 0;
    private String path;
    private boolean downloadComplete;
    /**
     * Progress scale handed to the listener, so a value of 1000 means done.
     */
    private final int DOWNLOAD_MAX = 1000;

    public DownloadImpl() {
        // Every cached file lives directly under this temp directory, named by formatFileKey.
        path = StorageUtil.getDirectoryByDirType(StorageType.TYPE_TEMP);
        L.i(TAG,"new() path->",path);
        mineType.add("jpeg");
        mineType.add("jpg");
        mineType.add("png");
        mineType.add("svga");
        mineType.add("mp3");
        mineType.add("mp4");
        mineType.add("m4a");
    }

    @Override
    public void destroy() {
        L.i(TAG,"destory");
        soundItems.clear();
        soundMap.clear();
        soundMap = null;
        soundItems = null;
        running = false;
        onProgressListener = null;
    }

    private String getDownLoadPath(){
        return path;
    }

    @Override
    public void setOnProgressListener(OnProgressListener onProgressListener) {
        this.onProgressListener = onProgressListener;
    }

    @Override
    public void setUrl(String url) {
        L.i(TAG,"setUrl->",url);
        this.url = url;
    }

    @Override
    public String convertCache(String url) {
        L.i(TAG, "convert-url->", url);
        File file = new File(getDownLoadPath(), formatFileKey(url));
        if (file.exists())
            return file.toString();
        else {
            return url;
        }
    }


    @Override
    public String convertSound(int sid) {
        L.i(TAG, "makeLocalFile-mediaId->", sid);
        return soundMap.get(sid);
    }
    @Override
    public List<SoundItem> getSoundList() {
        // Returns a copy, so changing the list does not touch soundItems.
        return new ArrayList<>(soundItems.values());
    }

    @Override
    public SoundItem searchItem(int sid) {
        return soundItems.get(sid);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        WebResourceResponse response = null;
        String url = request.getUrl().toString();
        String extName = FileUtil.getExtensionName(url);
        String extName_lower = extName.toLowerCase();
        if (mineType.contains(extName_lower)) {
            String key = formatFileKey(url);
            boolean isGET = request.getMethod().equalsIgnoreCase("get");
            if (isGET && hasCache(key)) {
                L.i(TAG, StringCompat.string("shouldInterceptRequest->url="
                        , url,  " extName="
                        , extName_lower));
                File file = new File(getDownLoadPath(), key);
                if (file.exists()) {
                    String mineType = null;
                    if (MimeTypeMap.getSingleton() != null) {
                        mineType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extName);
                    }
                    try {
                        FileInputStream is = new FileInputStream(file);
                        response = new WebResourceResponse(mineType, "UTF-8", is);
                        L.i(TAG, StringCompat.string("shouldInterceptRequest: loadCache,mineType="
                                , mineType, ",extName=", extName));
                        return response;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return response;

    }

    @Override
    public com.tencent.smtt.export.external.interfaces.WebResourceResponse shouldInterceptRequest(com.tencent.smtt.sdk.WebView view, com.tencent.smtt.export.external.interfaces.WebResourceRequest request) {
        com.tencent.smtt.export.external.interfaces.WebResourceResponse response = null;
        String url = request.getUrl().toString();
        String extName = FileUtil.getExtensionName(url);
        String extName_lower = extName.toLowerCase();
        if (mineType.contains(extName_lower)) {
            String key = formatFileKey(url);
            boolean isGET = request.getMethod().equalsIgnoreCase("get");
            if (isGET && hasCache(key)) {
                L.i(TAG, StringCompat.string("shouldInterceptRequest->url="
                        , url,  " extName="
                        , extName_lower));
                File file = new File(getDownLoadPath(), key);
                if (file.exists()) {
                    String mineType = null;
                    if (MimeTypeMap.getSingleton() != null) {
                        mineType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extName);
                    }
                    try {
                        FileInputStream is = new FileInputStream(file);
                        response = new com.tencent.smtt.export.external.interfaces.WebResourceResponse(mineType, "UTF-8", is);
                        L.i(TAG, StringCompat.string("shouldInterceptRequest: loadCache,mineType="
                                , mineType, ",extName=", extName));
                        return response;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return response;

    }
    @Override
    public void start() {
        L.i(TAG,"start");
        // running is set only once run begins, so two quick start calls can both post; the
        // synchronized run then makes the second one wait and run again.
        if (!running) {
            Lite.task.post(this);
        }

    }

    @Override
    public void downloadAsyn(AiMediaResult aiMediaResult) {
        L.i(TAG,"downloadAsyn");
        this.aiMediaResult = aiMediaResult;
        Lite.task.post(this);
    }


    @Override
    public void stop() {
        L.i(TAG,"stop");
        running = false;
    }

    /**
     * Reports timed progress on the 1000 scale, posted to the UI thread: for i = 250 it sends
     * progress 250 and percentage 25.
     */
    private void postVirtualProgress(float i,OnProgressListener onProgressListener){
        if (onProgressListener != null) {
            final int p = (int) (i / 10);
            final int progress = (int) i;
            L.i2(TAG, "postVirtualProgress->progress=", i, ",percentage=", p);
            Lite.task.ui(new Runnable() {
                @Override
                public void run() {
                    onProgressListener.onDownloadProgress(progress, p, 1000);
                }
            });
        }
    }

    @Override
    public synchronized void run() {
        L.i(TAG,"run++");
        running = true;
        downloadComplete = false;
        if (onProgressListener != null) {
            onProgressListener.onDownloadStart();
        }
        // Read once, so the end of run can tell whether downloadAsyn stored a newer result
        // meanwhile.
        AiMediaResult givenResult = this.aiMediaResult;
        try {
            soundItems.clear();
            AiMediaResult aiMediaResult = givenResult;
            if (aiMediaResult == null) {
                aiMediaResult = downloadList();
            }
            // max counts the distinct http files not yet cached across all five lists; any
            // exception ends in the catch block and still reaches onDownloadComplete.
            int max = maxCount(aiMediaResult);
            L.i(TAG,"download max=",max);
            downCount = 0;
            // Nothing to fetch: sounds are mapped from existing cache files, and 40 steps of 25
            // with 100 ms waits give about 4 seconds of timed progress; wait is legal here because
            // run holds this object's monitor.
            if (max == 0) {//must post soundItems
                if (onProgressListener != null) {
                    onProgressListener.onDownloadType(true);
                }
                // A null sound list or empty sound paths are skipped inside loadSoundList.
                loadSoundList(aiMediaResult.getSound());

                for (int i=25;i<=1000;i+=25){
                    L.i2(TAG,"virtual progress=",i);
                    postVirtualProgress(i,onProgressListener);
                    wait(100);
                }
            } else if (aiMediaResult != null) {
                if (onProgressListener != null) {
                    onProgressListener.onDownloadType(false);
                }
                downCount++;
                // Sounds go first and are registered by sid whether fetched or already cached; the
                // audio, image, svga and video lists are only stored as files, with no id mapping.
                downloadSoundList(onProgressListener, max, aiMediaResult.getSound());
                downloadImageList(onProgressListener, max, aiMediaResult.getAudio());
                downloadImageList(onProgressListener, max, aiMediaResult.getImage());
                downloadImageList(onProgressListener, max, aiMediaResult.getSvga());
                downloadImageList(onProgressListener, max, aiMediaResult.getVideo());
                // postDownloadProgress sends nothing when max is 1, so a single file gets timed
                // progress instead.
                if (max == 1){
                    for (int i=25;i<=1000;i+=25){
                        L.i2(TAG,"virtual progress=",i);
                        postVirtualProgress(i,onProgressListener);
                        wait(100);
                    }
                }
            } else {
                if (onProgressListener != null) {
                    onProgressListener.onDownloadType(true);
                }
                for (int i=25;i<=1000;i+=25){
                    L.i2(TAG,"virtual progress=",i);
                    postVirtualProgress(i,onProgressListener);
                    wait(100);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached after an exception or stop as well, so the listener gets an end in those cases
        // too.
        if (onProgressListener != null) {
            onProgressListener.onDownloadComplete();
        }

        // Cleared so the next start() fetches from url again instead of reusing the last given
        // result, unless a newer result was given while this run was active.
        if (this.aiMediaResult == givenResult) {
            this.aiMediaResult = null;
        }
        downloadComplete = true;
        running = false;
        downCount = 0;
        L.i(TAG,"run--");

    }

    /**
     * @param url
     * @return  true if success
     */
    private boolean isStandard(String url){
        // True only for an HTTP 200 status; any exception gives false, and the callers then skip
        // the file but still count it.
        try {
            int code = RetrofitCompat.readUrlHttpStatus(url);
            L.i2(TAG,"isStandard->url=",url," ,result code=",code);
            if (code == 200){
                return true;
            }
        } catch (Exception e){
            return false;
        }

        return false;
    }

    private boolean isRepeat(List<String> list, String url) {
        // An empty url counts as a repeat, so it is never counted.
        if (TextUtils.isEmpty(url))
            return true;
        if (list.isEmpty()) {
            return false;
        } else {
            if (list.contains(url))
                return true;
        }
        return false;
    }

    /**
     * Counts each distinct http URL across the sound, audio, image, video and svga lists whose key
     * file is absent; the shared url list removes duplicates across lists. Example: one uncached
     * URL that appears in both image and video, plus one cached sound, gives 1.
     */
    private int maxCount(AiMediaResult aiMediaResult) {
        int total = 0;
        List<String> url = new ArrayList<>();
        List<SoundItem> sound = aiMediaResult.getSound();
        if (sound != null && !sound.isEmpty()) {
            for (SoundItem soundItem : sound) {
                if (isStartHttp(soundItem.getPath())) {
                    if (!hasCache(formatFileKey(soundItem.getPath()))) {
                        if (!isRepeat(url, soundItem.getPath())) {
                            total++;
                            url.add(soundItem.getPath());
                        }
                    }
                }

            }
        }
        List<String> audio = aiMediaResult.getAudio();
        if (audio != null && !audio.isEmpty()) {
            for (String path : audio) {
                if (isStartHttp(path)) {
                    if (!hasCache(formatFileKey(path))) {
                        if (!isRepeat(url, path)) {
                            total++;
                            url.add(path);
                        }
                    }
                }

            }
        }
        List<String> image = aiMediaResult.getImage();
        if (image != null && !image.isEmpty()) {
            for (String path : image) {
                if (isStartHttp(path)) {
                    if (!hasCache(formatFileKey(path))) {
                        if (!isRepeat(url, path)) {
                            total++;
                            url.add(path);
                        }
                    }
                }
            }
        }
        List<String> video = aiMediaResult.getVideo();
        if (video != null && !video.isEmpty()) {
            for (String path : video) {
                if (isStartHttp(path)) {
                    if (!hasCache(formatFileKey(path))) {
                        if (!isRepeat(url, path)) {
                            total++;
                            url.add(path);
                        }
                    }
                }
            }
        }
        List<String> altas = aiMediaResult.getSvga();
        if (altas != null && !altas.isEmpty()) {
            for (String path : altas) {
                if (isStartHttp(path)) {
                    if (!hasCache(formatFileKey(path))) {
                        if (!isRepeat(url, path)) {
                            total++;
                            url.add(path);
                        }
                    }
                }
            }
        }
        return total;
    }

    /**
     * Any scheme beginning with http matches, so https URLs pass too.
     */
    private boolean isStartHttp(String url) {
        return !TextUtils.isEmpty(url) && url.startsWith("http");
    }

    /**
     * Fetches each uncached http URL into path under its key and records the key and returned path
     * with CacheCompat. The counter and progress advance even when isStandard refuses the URL,
     * since maxCount already counted it. Entries that do not start with http are skipped without
     * counting.
     */
    private void downloadImageList(OnProgressListener onProgressListener, int max, List<String> list) {
        L.i(TAG,"downloadImageList");
        if (!running)
            return;
        if (list == null || list.isEmpty()) {
            return;
        }
        for (String url : list) {
            if (TextUtils.isEmpty(url))
                continue;
            if (url.startsWith("http")) {
                String mediaId = formatFileKey(url);
                if (!hasCache(mediaId)) {
                    if (isStandard(url)){
                        String path = FileUtil.downloadFile(url, this.path, mediaId);
                        CacheCompat.updateFileCache(mediaId,path);
                    }
                    ++downCount;

                    postDownloadProgress(onProgressListener, downCount, max);
                }
                // Checked after each http entry, so stop takes effect between files.
                if (!running)
                    return;
            }

        }

    }

    /**
     * Maps only sounds whose key file already exists; uncached sounds are left out of soundMap and
     * soundItems.
     */
    private void loadSoundList(List<SoundItem> sound){
        if (sound == null) {
            return;
        }
        for (SoundItem soundItem : sound) {
            if (TextUtils.isEmpty(soundItem.getPath()))
                continue;
            String mediaId = formatFileKey(soundItem.getPath());
            if (hasCache(mediaId)) {
                File file = new File(getDownLoadPath(), mediaId);
                soundMap.put(soundItem.getSid(), file.toString());
                SoundItem localSound = new SoundItem();
                localSound.setPath(file.toString());
                localSound.setSid(soundItem.getSid());
                soundItems.put(soundItem.getSid(), localSound);
                L.i(TAG, "put->sid="
                        , soundItem.getSid(), ",file="
                        ,file);
            }
        }
    }
    /**
     * Registers each http sound under its sid with a local path, fetching the file first when its
     * key file is absent. An empty path from downloadFile leaves the sid unregistered, and sounds
     * whose path does not start with http are never registered.
     */
    private void downloadSoundList(OnProgressListener onProgressListener, int max, List<SoundItem> sound) {
        L.i(TAG,"downloadSoundList");
        if (!running)
            return;
        if (sound == null || sound.isEmpty()) {
            return;
        }
        for (SoundItem soundItem : sound) {
            if (TextUtils.isEmpty(soundItem.getPath()))
                continue;
            if (soundItem.getPath().startsWith("http")) {
                String mediaId = formatFileKey(soundItem.getPath());
                if (!hasCache(mediaId)) {
                    if (isStandard(soundItem.getPath())){
                        String file = FileUtil.downloadFile(soundItem.getPath(), path, mediaId);
                        if (!TextUtils.isEmpty(file)) {
                            soundMap.put(soundItem.getSid(), file);
                            L.i(TAG, "put->sid="
                                    , soundItem.getSid(), ",file="
                                    ,file);
                            SoundItem localSound = new SoundItem();
                            localSound.setPath(file);
                            localSound.setSid(soundItem.getSid());
                            soundItems.put(soundItem.getSid(), localSound);
                        }

                        CacheCompat.updateFileCache(mediaId, file);
                    }

                    ++downCount;
                    postDownloadProgress(onProgressListener, downCount, max);
                } else {

                    // Already cached: the path is built from the key, the same file hasCache
                    // found.
                    File file = new File(getDownLoadPath(), mediaId);
                    soundMap.put(soundItem.getSid(), file.toString());
                    L.i(TAG, "put->sid="
                            , soundItem.getSid(), ",file="
                            ,file);
                    SoundItem localSound = new SoundItem();
                    localSound.setPath(file.toString());
                    localSound.setSid(soundItem.getSid());
                    soundItems.put(soundItem.getSid(), localSound);
                }
                if (!running)
                    return;
            }

        }
    }

    /**
     * Converts downCount out of max to the 1000 scale and a percentage: 3 of 4 gives 0.75,
     * progress 750, percentage 75. Nothing is sent when max is 1 or less, because run uses timed
     * progress for those cases.
     */
    private void postDownloadProgress(OnProgressListener onProgressListener, int downCount, int max) {
        if (onProgressListener != null) {
            if (max > 1) {
                float percentageFlag = (float) downCount / max;
                final int progress = (int) (percentageFlag * 1000);
                final int percentage = (int) (percentageFlag * 100);
                L.i(TAG, "onDownloadProgress->progress=", progress, ",percentage="
                        , percentage," downCount=",(float) downCount,",count=",max
                        ,",maxProgress=",DOWNLOAD_MAX);
                Lite.task.ui(new Runnable() {
                    @Override
                    public void run() {
                        onProgressListener.onDownloadProgress(progress, percentage, DOWNLOAD_MAX);
                    }
                });
            }
        }
    }


    /**
     * Returns null when url is empty or parsing yields null; a JSON parse exception propagates to
     * the catch in run.
     */
    private AiMediaResult downloadList(){
        L.i(TAG,"downloadList");
        if (!TextUtils.isEmpty(url)) {
            String jsonStr = RetrofitCompat.readHttpResult(url);
            L.i(TAG, "result=", jsonStr);
            Result<AiMediaResult> result = JSON.parseObject(jsonStr,new TypeReference<Result<AiMediaResult>>(){});
            if (result != null)
                return result.getData();
        }
        return null;
    }



    private String formatFileKey(String fileKey) {
        if (TextUtils.isEmpty(fileKey)) {
            return null;
        }
        if (fileKey.startsWith("https")) {
            fileKey = fileKey.substring(5);
        } else if (fileKey.startsWith("http")) {
            fileKey = fileKey.substring(4);
        }
        return MD5.getStringMD5(fileKey);
    }

    /**
     * A key counts as cached when a file with that name exists directly under path; there is no
     * size or age check.
     */
    private boolean hasCache(String mediaId) {

        File file = new File(getDownLoadPath(), mediaId);

        if (file.exists()) {

            L.i(TAG,StringCompat.string("hasCache->Local File:", file.toString()));

            return true;

        }
        L.i(TAG,StringCompat.string("hasCache->No Local Cache"));

        return false;

    }

    /**
     * Set false when run starts and true when it ends, including after a caught exception.
     */
    public boolean isDownloadComplete() {
        return downloadComplete;
    }
}
