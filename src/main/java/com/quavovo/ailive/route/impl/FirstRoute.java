/*
 * Handles general page commands by matching the command string. These cover ending the session,
 * opening and closing a web dialog, showing and hiding status tips, speaker and volume control,
 * sound-effect preload, unload, play and stop, and queuing a media download. Each branch reads its
 * own "data" shape from the message: an object for most commands and an array of sound ids for 30,
 * 32 and 33. The work is handed to the module's session, views, media engine, audio and
 * downloader. No state is kept between calls.
 */
package com.quavovo.ailive.route.impl;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ralberen.common.util.sys.ActivityUtil;
import com.ralberen.core.util.JSONCompat;
import com.quavovo.ailive.R;
import com.quavovo.ailive.download.Downloader;
import com.quavovo.ailive.download.result.AiMediaResult;
import com.quavovo.ailive.download.result.SoundItem;
import com.quavovo.ailive.engine.AiMediaEngine;
import com.quavovo.ailive.hybrid.AiWebDialog;
import com.quavovo.ailive.module.AiModule;
import com.quavovo.ailive.route.Route;
import com.quavovo.ailive.route.RouteManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用插件处理
 */
public class FirstRoute extends Route {
    public FirstRoute() {
        // These command strings must match the branches in onReceiveBlock. A registered string
        // with no branch is received and ignored.
        addCommands(new String[]{"3", "12", "20","10","21","9","8","30","31","32","33","34"});// 退出弹窗， webview  ,关闭webview
    }

    @Override
    public void dispose() {
    }

    @Override
    public void onReceiveBlock(AiModule aiModule, RouteManager route, String name,
                               JSONObject message, String command) {
        // Fetched once up front, and used only by the speaker (9) and volume (8) branches.
        AiMediaEngine mediaPlayer = aiModule.mediaEngine;

        if (TextUtils.equals(command, "3")) {// 退出弹窗
            aiModule.session.onFinishSession();
        } else if (TextUtils.equals(command, "12")) {// webview加载链接
            if (message != null) {
                // The web dialog's settings come from the "data" object. The URL and the h5 app
                // fields are all passed to setUrl together.
                JSONObject pArray = message.getJSONObject("data");
                AiWebDialog dialog = new AiWebDialog(aiModule.activity, R.style.color_dialog_fullscreen);

                String url = JSONCompat.readString("url", pArray);
                String h5appid = JSONCompat.readString("h5appid", pArray);
                String h5appindex = JSONCompat.readString("h5appindex", pArray);
                String h5apppath = JSONCompat.readString("h5apppath", pArray);
                String h5parameter = JSONCompat.readString("h5parameter", pArray);
                dialog.setUiActivity(aiModule.activity);
                dialog.setUrl(url, h5appid, h5appindex, h5apppath, h5parameter);
                // The dialog is shown only while the activity is alive, because showing a dialog
                // on a destroyed activity fails in Android.
                if (!ActivityUtil.isDestroyed(aiModule.activity)) {
                    dialog.show();
                }
            }
        } else if (TextUtils.equals(command, "20")) {// 关闭webview
        	// Closes the web dialog through a static call, so no reference from command 12 is
        	// needed.
        	AiWebDialog.clearDialog();
        } else if (TextUtils.equals(command, "10")) {
            JSONObject message1 = message.getJSONObject("data");
            if (message1 != null) {
                String body = message1.getString("body");
                String backAction = message1.getString("backAction");
                JSONObject backData = null;
                // backData is optional and stays null when the key is absent. body, backAction and
                // color are passed as read, even if null.
                if(message1.containsKey("backData")){
                    backData = message1.getJSONObject("backData");
                }
                String color = message1.getString("color");
                aiModule.views.showStatusTips(body,backAction,backData,color);
            }

        }else if (TextUtils.equals(command, "21")) {
            aiModule.views.hideStatusTips(true);
        }else if (TextUtils.equals(command, "9")) {
            JSONObject data = JSONCompat.readObject("data", message);
            if(data != null){
                // A Boolean, so a missing or non-boolean "enable" leaves the speaker state
                // unchanged instead of turning it off.
                Boolean enable = JSONCompat.readBoolean("enable",data);
                if(enable != null){
                    mediaPlayer.enableSpeaker(enable);
                }
            }
        }else if (TextUtils.equals(command, "8")) {
            JSONObject data = JSONCompat.readObject("data", message);
            if(data != null){
                int volume = JSONCompat.readInt("volume",data);
                // Negative volumes are ignored. Zero and above are passed to the engine unchanged.
                if(volume >=0){//负责不管
                    mediaPlayer.setPlayVolume(volume);
                }
            }
        }else if (TextUtils.equals(command, "30")) {
            //音效预加载
            Downloader downloader = aiModule.downloader;
            // "data" is an array of sound ids. Ids the downloader does not know are skipped. For
            // example, [5, 7] with only 5 known preloads one item.
            JSONArray data = JSONCompat.readArray("data", message);
            if(data != null){
                int size = data.size();
                List<SoundItem> items = new ArrayList<>();
                for(int i=0;i<size;i++){
                    int soundId = data.getIntValue(i);
                    SoundItem item = downloader.searchItem(soundId);
                    if(item!=null){
                        items.add(item);
                    }
                }
                // Runs even when no id matched, with an empty list.
                aiModule.audio.preloadEffect(items);
            }
        }else if (TextUtils.equals(command, "31")) {
            //卸载音效
            aiModule.audio.unloadEffect();
        }else if (TextUtils.equals(command, "32")) {
            //播放音效
            JSONArray data = JSONCompat.readArray("data",message);
            if(data != null){
                int size = data.size();
                for(int i=0;i<size;i++){
                    int soundId = data.getIntValue(i);
                    // Plays each id in array order. Ids are not checked against the downloader
                    // here.
                    aiModule.audio.playEffect(soundId);
                }
            }
        }else if (TextUtils.equals(command, "33")) {
            //停止播放音效
            JSONArray data = JSONCompat.readArray("data",message);
            if(data != null) {
                int size = data.size();
                for (int i = 0; i < size; i++) {
                    int soundId = data.getIntValue(i);
                    // Stops each listed id. An empty array stops nothing.
                    aiModule.audio.stopEffect(soundId);
                }
            }
        }else if (TextUtils.equals(command, "34")) {
            //添加下载
            JSONObject data = JSONCompat.readObject("data", message);
            if(data != null){
                // The "data" object is mapped onto AiMediaResult by field name and queued for
                // asynchronous download.
                AiMediaResult mediaResult = data.toJavaObject(AiMediaResult.class);
                if(mediaResult!= null){
                    aiModule.downloader.downloadAsyn(mediaResult);
                }
            }
        }
    }

}
