/*
 * Starts WeChat login and one-time subscribe-message requests through the WeChat SDK and passes on
 * their answers, which arrive later through the static runCallback and runCallSubscribe. Each
 * request stores in static fields what its answer will need: sendWXAuth stores the expected state
 * and a callback URL prefix, and sendWXSubOneMsgImpl stores the JavaScript handler. The answer
 * methods read that state and then clear it. A newer request can overwrite state that an earlier
 * request left pending.
 */
package drl.arch.hybrid.share;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.widget.Toast;

import com.ralberen.CoreKit;
import com.ralberen.remote.RetrofitCompat;
import com.tencent.mm.opensdk.modelbiz.SubscribeMessage;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import drl.arch.hybrid.R;
import drl.arch.hybrid.cordova.JSCallback;

import okhttp3.Request;
import okhttp3.Response;

import org.prisavex.framework.util.StringCompat;

public class WxAuthUtil {

   /**
    * Set by sendWXSubOneMsgImpl only when a handler name is given, then read and cleared by
    * runCallSubscribe.
    */
   private static WxCallBack mSubscribeMessageCall;
   public static void runCallSubscribe(SubscribeMessage.Resp resp){
      if(mSubscribeMessageCall!=null && mSubscribeMessageCall.jsCallback!=null && !TextUtils.isEmpty(mSubscribeMessageCall.call)){
         String  openID=resp.openId;
         String  templateID=resp.templateID;
         String  action=resp.action;
         String  rev=resp.reserved;
         int scene=resp.scene;
         // Every field of the response is copied under snake_case keys, along with the configured
         // app key, for example openid, template_id, action, reserved, scene and appid.
         com.alibaba.fastjson.JSONObject map=new com.alibaba.fastjson.JSONObject();
         map.put("openid",openID);
         map.put("template_id",templateID);
         map.put("action",action);
         map.put("reserved",rev);
         map.put("scene",scene);
         map.put("appid", CoreKit.getWx_appKey());
      // The same map is attached as extra data on JSCallback before the named handler gets it as a
      // JSON string.
      JSCallback.setExt(map);
      mSubscribeMessageCall.jsCallback.applyHandlerName(mSubscribeMessageCall.call,map.toJSONString());
      }
      // This is cleared whether or not a handler ran, so a later response with no new request
      // reaches no handler.
      mSubscribeMessageCall=null;
   }

   /**
    * Written by sendWXAuth and read by runCallback, which sets CALL_BACK to null after each
    * matched answer; isEmpty treats null the same as empty.
    */
   private static  String  CALL_BACK="";
   private static  String  AUTH_STATE="";
   public static void runCallback(String code, String state){
      // Only the answer to this app's own request, which carries back its state, is passed on.
      if(!TextUtils.equals(state, AUTH_STATE)){
         return;
      }
      if(!TextUtils.isEmpty(CALL_BACK)){
         // The code is appended as an extra query parameter, so the stored prefix must already
         // hold a query string: cb?a=1 with code 9 gives cb?a=1&code=9.
         String  ABC= StringCompat.string(new String[]{CALL_BACK,"&code=",code});
         Request request=new Request.Builder().url(ABC).build();
         okhttp3.OkHttpClient okHttpClient= RetrofitCompat.buildOKHttpClient();
         try {
            // The call blocks the calling thread until the server answers, and any failure is only
            // printed.
            Response response=okHttpClient.newCall(request).execute();
            if(response.isSuccessful()){
               response.body();
            }
         } catch (Exception e) {
           e.printStackTrace();
         }
      }
      // The prefix is dropped even if the request failed, so a repeated answer with the same state
      // sends nothing.
      CALL_BACK=null;
   }

   public static void sendWXAuth(String APPID, String SCOPE , String STATE, String callBack){
      String wx_appid=CoreKit.getWx_appKey();
      String wx_state="wechat_sdk_"+CoreKit.getPkg();
      // An empty argument falls back to a default: the configured app key, the snsapi_userinfo
      // scope, or wechat_sdk_ followed by the package name.
      APPID=(TextUtils.isEmpty(APPID)?wx_appid:APPID);
      SCOPE=(TextUtils.isEmpty(SCOPE)?"snsapi_userinfo":SCOPE);
      STATE=(TextUtils.isEmpty(STATE)?wx_state:STATE);
      IWXAPI iwxapi = WXAPIFactory.createWXAPI(CoreKit.getContext(), APPID, false);
      iwxapi.registerApp(APPID);
      if (!iwxapi.isWXAppInstalled()) {
         Toast.makeText(CoreKit.getContext(), R.string.no_has_pay_wxin_v1, Toast.LENGTH_LONG).show();
         return;
      }
      SendAuth.Req req = new SendAuth.Req();
      req.scope = SCOPE;
      req.state = STATE;
      // The state is recorded only after the install check passes, so an attempt without WeChat
      // installed leaves the previous expected state in place.
      AUTH_STATE = STATE;
      // An empty callBack keeps any URL left by an earlier request.
      if(!TextUtils.isEmpty(callBack)){
         CALL_BACK=callBack;
      }
      iwxapi.sendReq(req);
   }

   public static class  WxCallBack{
      public JSCallback jsCallback;
      public String  call;
   }


   ///调起微信显示订阅弹框
   /**
    * scene    int    是    场景值
    * templateID    string    是    模板id
    * reserved    string    否    扩展数据（不参与与订阅结果）
    *  cb    string    否    回调方法 不回传即不做回调
    * */
   public static void sendWXSubOneMsgImpl(String appId,int scene,String templateID,String reserved,String cb,JSCallback jsCallback) {
      String wx_appkey=CoreKit.getWx_appKey();
      appId=TextUtils.isEmpty(appId)?wx_appkey:appId;
      final Context context=CoreKit.getContext();
      final IWXAPI api = WXAPIFactory.createWXAPI(CoreKit.getContext(), appId, false);
      final String wxAppId=appId;
      try {
         BroadcastReceiver messageReceiver =new BroadcastReceiver(){
            @Override
            public void onReceive(Context context, Intent intent) {
               if (api != null) {
                  api.registerApp(wxAppId);
               }
            }
         };
         context.unregisterReceiver(messageReceiver);
         context.registerReceiver(messageReceiver, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));

      } catch (Exception e) {
         // If setting up the receiver throws, the app id is registered directly instead.
         api.registerApp(appId);
      }

      if (!api.isWXAppInstalled()) {
         Toast.makeText(CoreKit.getContext(), R.string.no_has_pay_wxin_v1, Toast.LENGTH_LONG).show();
         return;
      }



      SubscribeMessage.Req req = new SubscribeMessage.Req();
      req.scene = scene;
      req.templateID = templateID;
      if(!TextUtils.isEmpty(reserved)){
         req.reserved=reserved;
      }
      // The current time in milliseconds serves as the transaction id of the request.
      req.transaction=String.valueOf(System.currentTimeMillis());//传入requestID
      // Without a handler name, no new holder is stored and the response is not passed to
      // JavaScript through a new handler.
      if(!TextUtils.isEmpty(cb)){
         WxCallBack callBack=new WxCallBack();
         callBack.call=cb;
         callBack.jsCallback=jsCallback;
         mSubscribeMessageCall=callBack;
      }
      api.sendReq(req);
   }


}
