/*
 * Runs one preload job on a worker thread. It can first fetch the image urls for a named slide set
 * from Lite.api and turn them into PreloadItems through the manager. It then downloads every item
 * in turn and records each saved file in FilesTable on the UI thread. Items come either from the
 * list constructor or from the slide-set lookup. Every run ends by calling endPreloading with the
 * task name, so the manager accepts that name again.
 */
package com.ralberen.kernel.preloading;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.ralberen.common.util.file.FileUtil;
import com.ralberen.common.util.string.MD5;
import com.ralberen.kernel.util.L;

import java.util.ArrayList;
import java.util.List;

import org.prisavex.framework.Lite;
import org.prisavex.framework.dao.FilesTable;
import org.prisavex.framework.rtm.ImageResult;
import org.prisavex.framework.util.StringCompat;

import retrofit2.Response;

class PreloadTask implements Runnable{
    final String TAG = "PreloadTask";

    private List<PreloadItem> task = new ArrayList<>();
    private PreloadingManager preloadingManager;
    private String mTaskName;
    /**
     * Stays null when the task is built from an item list, which makes runPptNameTaskImpl return
     * an empty list at once.
     */
    private String mPPTName = null;

    public PreloadTask(PreloadingManager preloadingManager,String name,String pptName) {
        this.mPPTName = pptName;
        this.mTaskName = name;
        this.preloadingManager = preloadingManager;
    }

    public PreloadTask(PreloadingManager preloadingManager, String name, List<PreloadItem> task) {
        this.preloadingManager = preloadingManager;
        this.mTaskName = name;
        if (task != null && !task.isEmpty()) {
            this.task.addAll(task);
        }
    }

    @Override
    public void run() {
        try {
            List<String> pptItemNames = runPptNameTaskImpl();
            if (!pptItemNames.isEmpty()){
                // buildPreloadItems drops urls whose file already exists in the download
                // directory, so only missing images are added.
                List<PreloadItem> temp = preloadingManager.buildPreloadItems(pptItemNames);
                if ( temp != null && !temp.isEmpty()) {
                    this.task.addAll(temp);
                }
            }

            runItemTaskImpl();
        }catch (Exception exception){
            exception.printStackTrace();
        }finally {
            // This call sits in finally so the name is released even after an exception. Without
            // it, jobTask would keep the name and refuse later requests under it.
            this.preloadingManager.endPreloading(mTaskName);
        }
    }

    private void runItemTaskImpl() {
        List<PreloadItem> jobItems = new ArrayList<>(task);
        for (PreloadItem item : jobItems) {

            final String url = item.url;
            // The download blocks this thread. An empty result counts as a failure in the UI
            // runnable below, and no row is written for it.
            final String saveFile = FileUtil.downloadFile(item.url,item.savePath,item.saveFileName);
            // Without Lite.task the file is still downloaded, but it is never recorded in
            // FilesTable.
            if (Lite.task == null){
                continue;
            }

            Lite.task.ui(new Runnable() {
                @Override
                public void run() {
                    if (TextUtils.isEmpty(saveFile)){
                        return;
                    }

                    // The row is keyed by the MD5 of the full url and stores the saved path with
                    // the current time. PreloadingManager.clearTimeOut later reads the timed-out
                    // rows of this table.
                    FilesTable.getInstance().writeItem(MD5.getStringMD5(url), saveFile, System.currentTimeMillis());
                }
            });
        }
    }

    private List<String> runPptNameTaskImpl() {
        List<String> pics = new ArrayList<>();
        if (TextUtils.isEmpty(mPPTName)){
            return  pics;
        }

        try {
            L.i(TAG,  StringCompat.string("-->startPPTImages-start"));

            // This is a synchronous call that blocks this thread. Any exception is logged below
            // and leaves pics empty.
            Response<ImageResult> response = Lite.api.ppts("getpptimage", this.mPPTName);
            if (response.isSuccessful()){
                ImageResult result = response.body();
                if (result != null) {
                    if (result != null) {
                        L.i(TAG,  StringCompat.string(JSON.toJSONString(result)));
                    }

                    // An errcode of "0" or "200" counts as success; any other code leaves the list
                    // empty.
                    if (TextUtils.equals(result.getErrcode(), String.valueOf(0)) || TextUtils.equals(result.getErrcode(), String.valueOf(200))){
                        pics.addAll(result.getData());
                    }

                }
            }  else {
                if (response.errorBody() != null){
                    L.i(TAG, StringCompat.string(response.errorBody().string()));
                }
            }

        }catch (Exception exception){
            exception.printStackTrace();
            L.i(TAG, StringCompat.string("-->error:",StringCompat.exceptionString(exception)));
        }

        L.i(TAG,  StringCompat.string("-->startPPTImages--end"));
        return  pics;

    }
}
