/*
 * Static bridge between a hybrid web page and the app. Page calls to sendMessage and sendCommd
 * parse their JSON params and pass them to the registered OnRouterReceiveListener, while
 * receiveMessage and receiveCommand push JSON to the page through the stored JSCallback. All state
 * is static, so every caller shares one binding. Until a type "13" command binds the page,
 * receiveMessage queues its messages. Binding then replays that queue on Lite.task, and reset
 * drops the binding, the queue and the listener.
 */
package com.quavovo.ailive.hybrid.api;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ralberen.kernel.util.L;
import com.quavovo.ailive.hybrid.listener.OnRouterReceiveListener;

import drl.arch.hybrid.cordova.JSCallback;

import java.util.ArrayList;
import java.util.List;

import org.prisavex.framework.Lite;
import org.prisavex.framework.cordova.HybridInterface;
import org.prisavex.framework.cordova.JsPlugin;

/**
 * 给应用层调用app层的 接口.这里负责提供接口,和注销接口
 *
 */
public class AiLiveApi implements JsPlugin{

    public static String RegisterName = "ailive";

    /**
     * Holds messages that receiveMessage got before binding; checkCacheMessage and reset empty it.
     */
    private static List<JSONObject> msgCachaItemList = new ArrayList<>();

    private static JSCallback jsCallback;

    private static boolean initCallBack = false;
    /**
     * Page handler name used for messages; bingProxy may replace it, and reset does not restore
     * it.
     */
    private static String receiveCallback = "receiveMessage";
    private static OnRouterReceiveListener routeListener;

    public static boolean isInitCallBack(){
        L.i(RegisterName,"isInitCallBack->",Boolean.valueOf(initCallBack));
        return initCallBack;
    }

    public static void reset(){
        L.i(RegisterName,"reset");
        if(msgCachaItemList != null)
            msgCachaItemList.clear();
        initCallBack = false;
        routeListener = null;
        jsCallback = null;
    }

    public static void setRouteListener(OnRouterReceiveListener listener){
        routeListener = listener;
    }

    /**
     * The callback is stored even when params are empty, and the handler name changes only if
     * params hold a "receiveMessage" key. initCallBack is set last, and sendCommd calls
     * checkCacheMessage only after this returns, so replayed messages pass straight through
     * instead of being queued again.
     */
    public static void bingProxy(HybridInterface jsObject, String params,JSCallback callback){
        L.i(RegisterName, "--->bingProxy");
        jsCallback = callback;
        if (!TextUtils.isEmpty(params)) {
            JSONObject jsonObject = JSON.parseObject(params);
            if (jsonObject != null) {
                if (jsonObject.containsKey("receiveMessage")) {
                    receiveCallback = jsonObject.getString("receiveMessage");
                }
            }
        }

        initCallBack = true;
    }

    /**
     * Passes the raw params, the parsed object and its "type" value to the listener, and reports
     * success to the page in every case.
     */
    public static void sendMessage(HybridInterface jsObject, String params,JSCallback callback){
        L.i(RegisterName,new String[]{"sendMessage->",params});
        if (!TextUtils.isEmpty(params)) {
            JSONObject param = JSON.parseObject(params);
            String type = param.getString("type");
            if(routeListener != null){
                routeListener.onRouteHtmlToAppReceiveMessage(params,param,type);
            }
        }
        callback.applySuccess();
    }

    private static void checkCacheMessage(){
        try {
            // Snapshot and then clear, so the posted replay works on its own list and the shared
            // queue is empty at once.
            List<JSONObject> cached = new ArrayList<>(msgCachaItemList);
            msgCachaItemList.clear();
            Lite.task.post(new Runnable() {
                @Override
                public void run() {
                    for(JSONObject json:cached){
                        receiveMessage(json);
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void receiveMessage(JSONObject message){
        L.i(RegisterName,"--->receiveMessage");
        if (initCallBack) {
            receiveMessageImpl(message);
        } else {
            // Kept until the page binds; the bind replays them through checkCacheMessage.
            msgCachaItemList.add(message);
        }
    }

    private static void receiveMessageImpl(JSONObject message){
        // The message is dropped without notice when no callback is bound or the handler name is
        // empty.
        if(jsCallback!=null && !TextUtils.isEmpty(receiveCallback)){
            jsCallback.applyHandlerName(receiveCallback,message.toJSONString());
        }
    }

    public static void sendCommd(HybridInterface jsObject, String params,JSCallback callback){
        L.i(RegisterName,new String[]{"sendCommd->",params});
        // Without a route listener nothing is parsed, bound or forwarded, so binding through type
        // "13" needs setRouteListener first. A missing "type" leaves commdType empty. A type-13
        // command binds and replays the cache, and then still reaches the listener.
        if(!TextUtils.isEmpty(params) && routeListener != null){
            JSONObject paramsOb = JSON.parseObject(params);
            String commdType="";
            if(paramsOb.containsKey("type")){
                commdType = paramsOb.getString("type");
            }
            if(TextUtils.equals(commdType,"13")){
                bingProxy(jsObject,params,callback);
                checkCacheMessage();
            }
            routeListener.onRouteHtmlToAppReceiveCommand(params ,paramsOb, commdType);
        }
        callback.applySuccess();
    }

    public static void receiveCommand(JSONObject message){
        L.i(RegisterName,"--->receiveCommand");
        // Unlike receiveMessage, commands that arrive before binding are not queued; they are
        // dropped.
        if(initCallBack){
            try {
                if (jsCallback != null)
                    jsCallback.applyHandlerName("receiveCommand",message.toJSONString());
            }catch (Exception e){

            }
        }
    }
}
