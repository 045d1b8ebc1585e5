/*
 * Exposes static handlers that the web page calls through the hybrid bridge, covering audio
 * playback and offline audio downloads. Each playback handler acts only when the host activity is
 * a CordovaActivity that has a HybridMediaController. It gives that controller the call's
 * callback, passes it the parsed JSON request and then answers success whatever happened. Download
 * requests are walked grade → unit → audio file into downloadStart. That method saves a table row,
 * marks the URL in a shared pending map and queues a background HTTP fetch that writes the file
 * and updates the row state. The query handlers reply first and then call checkDownloadError,
 * which, when the network is up, restarts recorded failed downloads whose URLs are not pending.
 */
package drl.arch.hybrid.api;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ralberen.CoreKit;
import com.ralberen.common.util.storage.StorageType;
import com.ralberen.common.util.storage.StorageUtil;
import com.ralberen.common.util.string.StringUtil;
import com.ralberen.common.util.sys.NetworkUtil;
import com.ralberen.kernel.util.L;
import com.ralberen.remote.RetrofitCompat;
import com.ralberen.remote.entity.AudioGradeList;
import com.ralberen.remote.entity.GradeItem;
import com.ralberen.remote.entity.UnitAudioFile;
import com.ralberen.remote.entity.UnitEntity;

import drl.arch.hybrid.cordova.JSCallback;
import drl.arch.hybrid.media.HybridMediaController;
import drl.arch.hybrid.media.result.AudioItemResult;
import drl.arch.hybrid.media.result.AudioResult;
import drl.arch.hybrid.ui.CordovaActivity;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.commons.io.IOUtils;
import org.prisavex.framework.Lite;
import org.prisavex.framework.cordova.HybridInterface;
import org.prisavex.framework.cordova.JsPlugin;
import org.prisavex.framework.dao.v2.DownLoadTable;
import org.prisavex.framework.util.StringCompat;

public class MaterialApi implements JsPlugin {
    /**
     * Used as the log tag by every handler in this class.
     */
    public static String RegisterName = "material";
    /**
     * URLs whose download is queued or running. downloadStart adds the key, always with value 0,
     * and its task removes it on success or after the last failed attempt. checkDownloadError
     * skips any URL present here, so a failed item is not restarted while an attempt for it is
     * still pending. The map is static and is shared by every call and every background task.
     */
    private static Map<String, Integer> mDownLoadListUrl = new HashMap<>();

    /**
     * Hides the player UI without reading param; the callback gets success even when the activity
     * is not a CordovaActivity or has no controller.
     */
    public static void hideMediaPanel(HybridInterface hi, String param, final JSCallback jscallback) {
        L.i(RegisterName, new String[]{"hideMediaPanel->", param});
        Activity activity = hi.getActivity();
        if (activity != null && activity instanceof CordovaActivity) {
            HybridMediaController mediaController = ((CordovaActivity) activity).webMediaController();
            if (mediaController != null) {
                mediaController.hideUI();
            }
        }
        jscallback.applySuccess();
    }

    /**
     * Parses param as an AudioResult, resolves its URL list through checkListUrl and then
     * foramtFileUrl, and hands the list, names, index, loop flag, play type and info flag to
     * showUI.
     */
    public static void showMediaPanel(HybridInterface hi, String param, final JSCallback jscallback) {
        L.i(RegisterName, new String[]{"showMediaPanel->", param});
        Activity activity = hi.getActivity();
        if (activity != null && activity instanceof CordovaActivity) {
            HybridMediaController mediaController = ((CordovaActivity) activity).webMediaController();
            if (mediaController != null) {
                // Replaces the controller's callback with this call's callback before the UI is
                // driven.
                mediaController.setJsCallback(jscallback);
                AudioResult result = JSON.parseObject(param, AudioResult.class);
                List<String> playList = checkListUrl(result.getDomain(), result.getList(), result.getUrlType());
                int playIndex = result.getPlayIndex();
                mediaController.showUI(foramtFileUrl(playList), result.getNameList(), playIndex, result.isLoop(), result.getPlayType(), result.getEnableInfo());
            }
        }
        jscallback.applySuccess();
    }

    /**
     * Uses the same URL resolution as showMediaPanel but calls start(). A param that parses to
     * null leaves the player untouched while success is still returned.
     */
    public static void playAudioList(HybridInterface hi, String param, final JSCallback jscallback) {
        L.i(RegisterName, new String[]{"playAudioList->", param});
        Activity activity = hi.getActivity();
        if (activity != null && activity instanceof CordovaActivity) {
            HybridMediaController mediaController = ((CordovaActivity) activity).webMediaController();
            if (mediaController != null) {
                mediaController.setJsCallback(jscallback);
                AudioResult result = JSON.parseObject(param, AudioResult.class);
                if (result != null) {
                    List<String> playList = checkListUrl(result.getDomain(), result.getList(), result.getUrlType());
                    int playIndex = result.getPlayIndex();
                    mediaController.start(foramtFileUrl(playList), result.getNameList(), playIndex, result.isLoop(), result.getPlayType(), result.getEnableInfo());
                }
            }
        }
        jscallback.applySuccess();
    }

    /**
     * 暂停播放音频列表
     */
    public static void pauseAudioList(HybridInterface hi, String param, final JSCallback jscallback) {
        L.i(RegisterName, new String[]{"pauseAudioList->", param});
        Activity activity = hi.getActivity();
        if (activity != null && activity instanceof CordovaActivity) {
            HybridMediaController mediaController = ((CordovaActivity) activity).webMediaController();
            if (mediaController != null) {
                mediaController.setJsCallback(jscallback);
                // An empty param pauses with null lists and index -1 and sends the page a VideoEnd
                // event carrying an empty JSON object. Otherwise the parsed list and index are
                // passed, and the event carries the parsed request serialised back to JSON.
                if (TextUtils.isEmpty(param)) {
                    mediaController.pause(null, null, -1, null);
                    jscallback.applyHandlerName("VideoEnd", new JSONObject().toJSONString());
                } else {
                    AudioResult result = JSON.parseObject(param, AudioResult.class);
                    if (result != null) {
                        List<String> playList = checkListUrl(result.getDomain(), result.getList(), result.getUrlType());
                        int playIndex = result.getPlayIndex();
                        mediaController.pause(foramtFileUrl(playList), result.getNameList(), playIndex, null);
                        jscallback.applyHandlerName("VideoEnd", JSON.toJSONString(result));
                    }
                }
            }
        }
        jscallback.applySuccess();
    }

    /**
     * Single-clip playback: url, audio id, loop, seek time, info flag and delayed end go straight
     * to startAudio, without the domain or file-path rewriting used for lists.
     */
    public static void playAudio(HybridInterface hi, String param, final JSCallback jscallback) {
        L.i(RegisterName, new String[]{"playAudio->", param});
        Activity activity = hi.getActivity();
        if (activity != null && activity instanceof CordovaActivity) {
            HybridMediaController mediaController = ((CordovaActivity) activity).webMediaController();
            if (mediaController != null) {
                mediaController.setJsCallback(jscallback);
                AudioItemResult result = JSON.parseObject(param, AudioItemResult.class);
                if (result != null) {
                    mediaController.startAudio(result.getUrl(), result.getAudioId(), result.isLoop(), result.getSeekTime(), result.getEnableInfo(), result.getDelayEnd());
                }
            }
        }
        jscallback.applySuccess();
    }

    /**
     * Pauses the clip named by url and audio id; those are the only two fields this handler uses
     * from param.
     */
    public static void pauseAudio(HybridInterface hi, String param, final JSCallback jscallback) {
        L.i(RegisterName, new String[]{"pauseAudio->", param});
        Activity activity = hi.getActivity();
        if (activity != null && activity instanceof CordovaActivity) {
            HybridMediaController mediaController = ((CordovaActivity) activity).webMediaController();
            if (mediaController != null) {
                mediaController.setJsCallback(jscallback);
                AudioItemResult result = JSON.parseObject(param, AudioItemResult.class);
                if (result != null) {
                    mediaController.pauseAudio(result.getUrl(), result.getAudioId());
                }
            }
        }
        jscallback.applySuccess();
    }

    /**
     * Has the same shape as pauseAudio but calls stopAudio with url and audio id.
     */
    public static void stopAudio(HybridInterface hi, String param, final JSCallback jscallback) {
        L.i(RegisterName, new String[]{"stopAudio->", param});
        Activity activity = hi.getActivity();
        if (activity != null && activity instanceof CordovaActivity) {
            HybridMediaController mediaController = ((CordovaActivity) activity).webMediaController();
            if (mediaController != null) {
                mediaController.setJsCallback(jscallback);
                AudioItemResult result = JSON.parseObject(param, AudioItemResult.class);
                if (result != null) {
                    mediaController.stopAudio(result.getUrl(), result.getAudioId());
                }
            }
        }
        jscallback.applySuccess();
    }

    /**
     * Has the same shape again, calling playResumeStartAudio with url and audio id.
     */
    public static void playResumeStartAudio(HybridInterface hi, String param, final JSCallback jscallback) {
        L.i(RegisterName, new String[]{"playResumeStartAudio->", param});
        Activity activity = hi.getActivity();
        if (activity != null && activity instanceof CordovaActivity) {
            HybridMediaController mediaController = ((CordovaActivity) activity).webMediaController();
            if (mediaController != null) {
                mediaController.setJsCallback(jscallback);
                AudioItemResult result = JSON.parseObject(param, AudioItemResult.class);
                if (result != null) {
                    mediaController.playResumeStartAudio(result.getUrl(), result.getAudioId());
                }
            }
        }
        jscallback.applySuccess();
    }

    /**
     * 音频滚动条
     */
    public static void seekTo(HybridInterface hi, String param, final JSCallback jscallback) {
        L.i(RegisterName, new String[]{"seekTo->", param});
        Activity activity = hi.getActivity();
        if (activity != null && activity instanceof CordovaActivity) {
            HybridMediaController mediaController = ((CordovaActivity) activity).webMediaController();
            if (mediaController != null) {
                mediaController.setJsCallback(jscallback);
                // An empty param skips the seek but still answers success.
                if (!TextUtils.isEmpty(param)) {
                    JSONObject jsonObject = JSON.parseObject(param);
                    // getIntValue reads a missing key as 0, so {"progress":30,"max":100} seeks
                    // with progress 30, max 100 and seekTime 0.
                    int prog = jsonObject.getIntValue("progress");
                    int maxPprog = jsonObject.getIntValue("max");
                    int seekTime = jsonObject.getIntValue("seekTime");
                    mediaController.seekTo(prog, maxPprog, seekTime);
                }
            }
        }
        jscallback.applySuccess();
    }

    /**
     * Returns the same null or empty list instance unchanged. Otherwise it builds a new list of
     * equal size and order, passing each entry through DownLoadTable.foramtFileUri with the audio
     * storage directory, which is the same directory downloadStart writes into.
     */
    public static List<String> foramtFileUrl(List<String> list){
        if(list==null || list.isEmpty()){
            return list;
        }
        List<String> playList=new ArrayList<>();
        String downloadbasepath = StorageUtil.getDirectoryByDirType(StorageType.TYPE_AUDIO);
        for(String url:list){
            String temp = DownLoadTable.foramtFileUri(downloadbasepath, url);
            playList.add(temp);
        }
        return playList;
    }

    private static List<String> checkListUrl(String domain, List<String> list, String urlType){
        List<String> playList = new ArrayList<>();
        if(TextUtils.isEmpty(domain)){
            if(TextUtils.isEmpty(urlType)){
                playList = new ArrayList<>(list);
            }else{
                if(TextUtils.equals(urlType, "file")){
                    int size = list.size();
                    playList = new ArrayList<>();
                    for (int i = 0; i < size; i++) {
                         playList.add(list.get(i));
                    }
                }else if(TextUtils.equals(urlType, "http")){
                    playList = new ArrayList<>(list);
                }else{
                    playList = new ArrayList<>(list);
                }
            }
        }else{
            playList = new ArrayList<>();
            int size = list.size();
            // An empty urlType gives exactly the same result as "http" and as any unknown value
            // below.
            if(TextUtils.isEmpty(urlType)){
                for (int i = 0; i < size; i++) {
                    String audioUrl = list.get(i);
                    if (!TextUtils.isEmpty(audioUrl)) {
                        if(audioUrl.startsWith("http://") || audioUrl.startsWith("https://")){
                            playList.add(audioUrl);
                        }else {
                            playList.add(StringCompat.string(domain, audioUrl));
                        }
                    }
                }
            }else{
                if(TextUtils.equals(urlType, "file")){
                    for (int i = 0; i < size; i++) {
                        String audioUrl = list.get(i);
                        playList.add(audioUrl);
                    }
                }else if(TextUtils.equals(urlType, "http")){
                    for (int i = 0; i < size; i++) {
                        String audioUrl = list.get(i);
                        if (!TextUtils.isEmpty(audioUrl)) {
                            if(audioUrl.startsWith("http://") || audioUrl.startsWith("https://")){
                                playList.add(audioUrl);
                            }else {
                                playList.add(StringCompat.string(domain, audioUrl));
                            }
                        }
                    }
                }else{
                    for (int i = 0; i < size; i++) {
                        String audioUrl = list.get(i);
                        if (!TextUtils.isEmpty(audioUrl)) {
                            if(audioUrl.startsWith("http://") || audioUrl.startsWith("https://")){
                                playList.add(audioUrl);
                            }else {
                                playList.add(StringCompat.string(domain, audioUrl));
                            }
                        }
                    }
                }
            }
        }
        return playList;
    }

    /**
     * 	查询已下载列表
     */
    public static void queryDownLoad(HybridInterface hi, String param, final JSCallback jscallback){
        // Replies 200 with DownLoadTable.queryDownload() as the data, and only then runs the
        // failed-download pass.
        L.i(RegisterName, new String[]{"queryDownLoad->", param});
        DownLoadTable instance = DownLoadTable.getInstance();
        JSCallback.call(jscallback, 200, null, instance.queryDownload());
        checkDownloadError();
    }

    /**
     * 	开始下载
     */
    public static void startDownLoad(HybridInterface hi, String param, final JSCallback jscallback){
        L.i(RegisterName, new String[]{"startDownLoad->", param});
        // Queues one download per audio file, each as a fresh item: not a retry, attempt count 1,
        // grade and unit order carried along. A null list at any level is skipped.
        if(!TextUtils.isEmpty(param)){
            DownLoadTable instance = DownLoadTable.getInstance();
            AudioGradeList result = JSON.parseObject(param, AudioGradeList.class);
            if(result!=null){
                List<GradeItem> grade_list = result.getGrade_list();
                if(grade_list!=null){
                    for(GradeItem item : grade_list){
                        List<UnitEntity> unit_list = item.getUnit_list();
                        if(unit_list!=null){
                            for(UnitEntity unit : unit_list){
                                List<UnitAudioFile> audio_list = unit.getAudio_list();
                                if(audio_list!=null){
                                    for(UnitAudioFile audioFile : audio_list){
                                        downloadStart(instance, false, 1, item.getGradename(), item.getGradeid(), unit.getUnit_name(), unit.getMaterial_id(), audioFile.getName(), audioFile.getAudio_id(), audioFile.getUrl(), 0, item.getGrade_order(), unit.getUnit_order());
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // The 200 reply goes out as soon as the downloads are queued, also for an empty param or
        // one with no grades, so it does not mean any file has arrived.
        JSCallback.call(jscallback, 200, null);
    }

    /**
     * 	查询单元列表
     */
    public static void queryUnitList(HybridInterface hi, String param, final JSCallback jscallback){
        L.i(RegisterName, new String[]{"queryUnitList->", param});
        // Replies with the stored grades, each holding its units as read by readGradeAsUnitList,
        // then logs them and runs the failed-download pass.
        DownLoadTable instance = DownLoadTable.getInstance();
        List<GradeItem> list = instance.readGradeAsUnitList();
        JSCallback.call(jscallback, 200, null, list);
        L.i(RegisterName, new String[]{"queryUnitList-result->", JSON.toJSONString(list)});
        checkDownloadError();
    }

    /**
     *  查询音频列表
     */
    public static void queryAudioList(HybridInterface hi, String param, final JSCallback jscallback){
        L.i(RegisterName, new String[]{"queryAudioList->", param});
        // Both gradeid and material_id must be non-empty. If either is missing or empty, or param
        // itself is empty, the reply is code 0 with no data. The material_id value is held in
        // unitName and passed as the second key to readUnitAsAudioList.
        if(!TextUtils.isEmpty(param)){
            JSONObject jsonObject = JSON.parseObject(param);
            String groupId = null;
            String unitName = null;
            if (jsonObject.containsKey("gradeid")) {
                groupId = jsonObject.getString("gradeid");
            }
            if (jsonObject.containsKey("material_id")) {
                unitName = jsonObject.getString("material_id");
            }
            if (TextUtils.isEmpty(groupId) || TextUtils.isEmpty(unitName)) {
                JSCallback.call(jscallback, 0, null);
            } else {
                DownLoadTable instance = DownLoadTable.getInstance();
                List<UnitAudioFile> list = instance.readUnitAsAudioList(groupId, unitName);
                L.i(RegisterName, new String[]{"queryAudioList-result->", JSON.toJSONString(list)});
                JSCallback.call(jscallback, 200, null, list);
            }
        }else{
            JSCallback.call(jscallback, 0, null);
        }
        // Runs after every reply, including the code-0 ones.
        checkDownloadError();
    }

    /**
     * 删除已下载资源
     */
    public static void deleteUnitList(HybridInterface hi, String param, final JSCallback jscallback){
        L.i(RegisterName, new String[]{"deleteUnitList->", param});
        // The unit_id value, held in groupId, is handed to deleteGradeUnit; an empty param or a
        // missing unit_id answers code 0. No failed-download pass follows here.
        if(!TextUtils.isEmpty(param)){
            JSONObject jsonObject = JSON.parseObject(param);
            String groupId = null;
            if (jsonObject.containsKey("unit_id")) {
                groupId = jsonObject.getString("unit_id");
            }
            if (TextUtils.isEmpty(groupId)) {
                JSCallback.call(jscallback, 0, null);
            } else {
                DownLoadTable instance = DownLoadTable.getInstance();
                instance.deleteGradeUnit(groupId);
                JSCallback.call(jscallback, 200, null);
            }
        }else{
            JSCallback.call(jscallback, 0, null);
        }
    }

    /**
     * 下载音频文件
     */
    static void downloadStart(final DownLoadTable table, boolean retry, final int count, String gradename, final String gradeid, final String unit_name, final String material_id, final String audioName, final String audio_id, final String mDownloadUrl, int state, int grade_order, int unit_order) {
        // An item for which hasItemDownLoadError returns anything but -1 is not started at all: no
        // row is saved, the URL is not marked and nothing is queued. With a null table, only the
        // file is fetched and no row is kept.
        if(table!=null){
            int errorId = table.hasItemDownLoadError(String.valueOf(gradeid), unit_name, audio_id, material_id);
            if(errorId!=-1){
                return;
            }
        }
        // The file name is StringUtil.makeMd5 of the URL, so the same URL always maps to the same
        // file in the audio directory, and a new download of it replaces the earlier file.
        String mAudioName = StringUtil.makeMd5(mDownloadUrl);
        CoreKit.getContext();
        final String dirpath = StorageUtil.getDirectoryByDirType(StorageType.TYPE_AUDIO);
        File dir = new File(dirpath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dirpath, mAudioName);
        final String _filePath = file.toString();
        // This is the attempt number a retry will carry. A call started with count 1 retries with
        // count 2. That retry has nextCount 3, which fails the < 3 check, so there are at most two
        // attempts.
        final int nextCount = count + 1;

        if (table != null) {
            // Retries skip save, so only the first attempt writes the row, with state 0 and the
            // target file path.
            if (!retry) {
                table.save(gradename, gradeid, unit_name, material_id, audioName, audio_id, mDownloadUrl, _filePath, 0, grade_order, unit_order);
            }
        }

        if (!TextUtils.isEmpty(mDownloadUrl)) {
            // The URL is marked before the task is queued, so checkDownloadError already treats it
            // as pending while it waits in the queue.
            mDownLoadListUrl.put(mDownloadUrl, 0);
        }

        // The request runs synchronously inside this queued task, off the caller's thread, so
        // everything below happens after the handler has already replied.
        Lite.task.queueTask(new Runnable() {
            @Override
            public void run() {
                try {

                    // noCache makes OkHttp check with the server instead of serving a stored copy.
                    CacheControl build = new CacheControl.Builder().noCache().build();
                    Request request = new Request.Builder().url(mDownloadUrl).cacheControl(build).build();
                    OkHttpClient client = RetrofitCompat.buildOKHttpClient();
                    Call call = client.newCall(request);
                    Response response = call.execute();
                    // A non-success HTTP response counts as a failed attempt; its body is not
                    // written to the file.
                    if (!response.isSuccessful()) {
                        response.body().close();
                        throw new IOException("HTTP " + response.code());
                    }
                    InputStream in = response.body().byteStream();
                    File f = new File(_filePath);
                    // Any earlier file for this URL is deleted and recreated empty before the
                    // copy, so a partial file left by a failed attempt is replaced.
                    if (f.exists()) {
                        f.delete();
                    }
                    f.createNewFile();

                    FileOutputStream fout = new FileOutputStream(f);
                    BufferedInputStream din = new BufferedInputStream(in);
                    IOUtils.copy(din, fout);
                    fout.flush();
                    fout.close();
                    din.close();
                    in.close();
                    // State 1 is written only after the whole body has been copied and the streams
                    // closed; then the URL leaves the pending map.
                    if (table != null) {
                        table.updateState(String.valueOf(gradeid), unit_name, audio_id, material_id, 1);
                    }
                    mDownLoadListUrl.remove(mDownloadUrl);
                    L.i(RegisterName, new String[]{"downloadStart-->DownLoad OK ", mDownloadUrl});
                } catch (IOException e) {
                    e.printStackTrace();
                    // 下载失败时重试
                    if (nextCount < 3) {
                        // A retry goes back through downloadStart, so it re-checks
                        // hasItemDownLoadError, marks the URL again and queues a new task.
                        downloadStart(table,true, nextCount, gradename, gradeid, unit_name, material_id, audioName, audio_id, mDownloadUrl, 2, grade_order, unit_order);
                    } else {
                        mDownLoadListUrl.remove(mDownloadUrl);
                    }
                } catch (Exception e) {
                    // Any other exception writes state 2 to the row before the same retry rule
                    // applies.
                    e.printStackTrace();
                    if (table != null) {
                        table.updateState(String.valueOf(gradeid), unit_name, audio_id, material_id, 2);
                    }
                    // 下载失败时重试
                    if (nextCount < 3) {
                        downloadStart(table, true, nextCount, gradename, gradeid, unit_name, material_id, audioName, audio_id, mDownloadUrl, 2, grade_order, unit_order);
                    } else {
                        // 下载失败
                        mDownLoadListUrl.remove(mDownloadUrl);
                    }
                }
            }
        });
    }

    /**
     * 检测下载错误队列
     */
    private static void checkDownloadError() {
        // Does nothing when the network is not connected. Otherwise it reads the failed items and
        // calls downloadStart for each one whose URL is not pending, as a fresh first attempt, so
        // save runs for it again. Example: three failed rows, one of whose URLs is still pending
        // from an earlier call, give two downloadStart calls.
        L.i(RegisterName, "checkDownloadError");
        Context appcontext = CoreKit.getContext();
        boolean result = NetworkUtil.isNetworkConnected(appcontext);
        if(result){
            DownLoadTable instance = DownLoadTable.getInstance();
            List<DownLoadTable.MeterialFile> urlList = instance.readDownLoadError();
            if (urlList != null && !urlList.isEmpty()) {
                L.i(RegisterName, "checkDownloadError-Count:", Integer.valueOf(urlList.size()));
                for (DownLoadTable.MeterialFile file : urlList) {
                    L.i(RegisterName, new String[]{"checkDownloadError-url:", file.url});
                    if (!mDownLoadListUrl.containsKey(file.url)) {
                        downloadStart(instance, false, 1, file.groupName, file.groupId, file.unitName, file.mid, file.audioName, file.audioId, file.url, 0, file.grade_order, file.unit_order);
                    }
                }
            }
        }
    }
}
