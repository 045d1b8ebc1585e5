/*
 * Bridges WeChat sharing and one-time subscribe messages for the web page. shareImage and
 * shareLink build one ShareMediaItem and use it for both the moments and the person target. They
 * then check that WeChat is installed and either show a ShareWxDialog or share straight away in
 * the background through WxUtil. The static fields hold the page callback, the callurl and the
 * open dialog of the latest share request. runShareCallback later reports success to that
 * callback, clears these fields and closes the dialog, so only one share is pending at a time and
 * a newer request replaces an older one.
 */
package drl.arch.hybrid.api;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ralberen.CoreKit;
import com.ralberen.kernel.account.AccountCompat;
import com.ralberen.kernel.account.AccountItem;
import com.ralberen.kernel.compat.GlideCompat;
import com.ralberen.kernel.util.L;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import drl.arch.hybrid.R;
import drl.arch.hybrid.cordova.JSCallback;
import drl.arch.hybrid.share.ShareData;
import drl.arch.hybrid.share.ShareMediaItem;
import drl.arch.hybrid.share.ShareWxDialog;
import drl.arch.hybrid.share.WxAuthUtil;
import drl.arch.hybrid.share.WxUtil;

import java.util.Random;

import org.prisavex.framework.Lite;
import org.prisavex.framework.cordova.HybridInterface;
import org.prisavex.framework.cordova.JsPlugin;

public class ShareApi implements JsPlugin {

    public static String RegisterName = "share";

    /**
     * Empty params returns without any callback. Each missing key falls back: scene to a random
     * number from 0 to 9999, templateID to the configured template id, reserved to null, and
     * callurl to the literal text callurl.
     */
    public static void sendWXSubOneMsg(HybridInterface iWebview, String params, JSCallback jsCallback) {
        if (TextUtils.isEmpty(params)) {
            return;
        }
        JSONObject jsonObject = JSON.parseObject(params);

        int no = new Random().nextInt(10000);
        String wx_template_id = CoreKit.getWx_template_id();
        int scene = jsonObject.containsKey("scene") ? jsonObject.getInteger("scene") : no;
        String templateID = jsonObject.containsKey("templateID") ? jsonObject.getString("templateID") : wx_template_id;
        String reserved = jsonObject.containsKey("reserved") ? jsonObject.getString("reserved") : null;
        String callurl = jsonObject.containsKey("callurl") ? jsonObject.getString("callurl") : "callurl";

        WxAuthUtil.sendWXSubOneMsgImpl(null, scene, templateID, reserved, callurl, jsCallback);
    }

    /**
     * Callback of the latest share request; written by shareImage and shareLink, then read and
     * cleared by runShareCallback.
     */
    private static JSCallback mShareJSCallback;
    /**
     * callurl of the latest share request, cleared together with the callback.
     */
    private static String mShareCallUrl;
    /**
     * Dialog shown by the latest request, kept so runShareCallback can dismiss it.
     */
    private static Dialog mShareDialog;

    public static void shareImage(HybridInterface iWebview, String params, JSCallback jsCallback) {
        if (TextUtils.isEmpty(params)) {
            return;
        }
        Activity activity = iWebview.getActivity();
        JSONObject jsonObject = JSON.parseObject(params);

        String img = jsonObject.containsKey("img") ? jsonObject.getString("img") : null;
        String thumbImage = jsonObject.containsKey("thumbImage") ? jsonObject.getString("thumbImage") : null;
        String showType = jsonObject.containsKey("showType") ? jsonObject.getString("showType") : null;
        String callurl = jsonObject.containsKey("callurl") ? jsonObject.getString("callurl") : null;
        // The callback and callurl are stored before the WeChat check, so a failed check below
        // still leaves them pending until the next share or runShareCallback.
        mShareJSCallback = jsCallback;

        mShareCallUrl = callurl;

        // Starts fetching the image ahead of time through GlideCompat with no listener, so nothing
        // waits for it.
        if (!TextUtils.isEmpty(img))
            GlideCompat.download(CoreKit.getContext(), img, null);

        ShareMediaItem item = new ShareMediaItem();
        item.setTitle("title");
        item.setDesc("desc");
        // Type 1 marks an image item, which callShareWxImpl sends with WxUtil.shareBitmap.
        item.setType(1);
        item.setImg(img);
        item.setThumbImage(thumbImage);
        ShareData data = new ShareData();
        data.setShare_moments(item);
        data.setShare_person(item);
        // The API object is bound to the activity here, while shareLink binds it to the
        // application context.
        IWXAPI iwxapi = WXAPIFactory.createWXAPI(activity, CoreKit.getWx_appKey(), false);
        iwxapi.registerApp(CoreKit.getWx_appKey());

        if (!iwxapi.isWXAppInstalled()) {
            Toast.makeText(activity, R.string.no_has_pay_wxin_v1, Toast.LENGTH_LONG).show();
            JSCallback.call(jsCallback, 0, "分享失败");
            return;
        }

        // showType "2" shares directly with scene 1 and "3" with scene 0; "1" or any other value,
        // including a missing one, shows the picker dialog.
        if (TextUtils.equals(showType, "1")) {
            ShareWxDialog dialog = new ShareWxDialog(activity);

            dialog.setShareData(data);
            dialog.setIwxapi(iwxapi);
            dialog.show();
            mShareDialog = dialog;
        } else if (TextUtils.equals(showType, "2")) {
            callShareWxImpl(1, item, iwxapi, jsCallback);
        } else if (TextUtils.equals(showType, "3")) {
            callShareWxImpl(0, item, iwxapi, jsCallback);
        } else {
            ShareWxDialog dialog = new ShareWxDialog(activity);

            dialog.setShareData(data);
            dialog.setIwxapi(iwxapi);
            dialog.show();

            mShareDialog = dialog;
        }

    }

    public static void shareLink(HybridInterface iWebview, String params, JSCallback jsCallback) {
        if (TextUtils.isEmpty(params)) {
            return;
        }
        Activity activity = iWebview.getActivity();
        JSONObject joParams = JSON.parseObject(params);


        String img = joParams.containsKey("img") ? joParams.getString("img") : null;
        String desc = joParams.containsKey("desc") ? joParams.getString("desc") : null;
        String title = joParams.containsKey("title") ? joParams.getString("title") : null;
        String url = joParams.containsKey("url") ? joParams.getString("url") : null;
        String showType = joParams.containsKey("showType") ? joParams.getString("showType") : null;
        String callurl = joParams.containsKey("callurl") ? joParams.getString("callurl") : null;
        mShareJSCallback = jsCallback;
        mShareCallUrl = callurl;
        //下载分享的图片
        if (!TextUtils.isEmpty(img))
            GlideCompat.download(CoreKit.getContext(), img, null);

        ShareMediaItem item = new ShareMediaItem();
        // Type 0 marks a link item, which is sent through WxUtil.shareWebUrl.
        item.setType(0);
        item.setImg(img);
        item.setUrl(url);
        item.setTitle(title);
        item.setDesc(desc);

        ShareData data = new ShareData();
        data.setShare_moments(item);
        data.setShare_person(item);

        IWXAPI iwxapi = WXAPIFactory.createWXAPI(CoreKit.getContext(), CoreKit.getWx_appKey(), false);
        iwxapi.registerApp(CoreKit.getWx_appKey());

        if (!iwxapi.isWXAppInstalled()) {
            Toast.makeText(activity, R.string.no_has_pay_wxin_v1, Toast.LENGTH_LONG).show();
            JSCallback.call(jsCallback, 0, "分享失败");
            return;
        }

        if (TextUtils.equals(showType, "1")) {
            //分享对话框显示
            ShareWxDialog dialog = new ShareWxDialog(activity);

            dialog.setShareData(data);
            dialog.setIwxapi(iwxapi);
            dialog.show();
            mShareDialog = dialog;
        } else if (TextUtils.equals(showType, "2")) {//2 朋友圈
            callShareWxImpl(1, item, iwxapi, jsCallback);
        } else if (TextUtils.equals(showType, "3")) {
            callShareWxImpl(0, item, iwxapi, jsCallback);

        } else {
            //分享对话框显示
            ShareWxDialog dialog = new ShareWxDialog(activity);

            dialog.setShareData(data);
            dialog.setIwxapi(iwxapi);
            dialog.show();

            mShareDialog = dialog;
        }
    }

    // Shares the item to WeChat in the background; type 0 is a link, type 1 an image.
    private static void callShareWxImpl(final int scene, final ShareMediaItem mediaItem, final IWXAPI iwxapi, final JSCallback jsCallback) {

        // Runs the WeChat call on the framework's task queue. Only failures answer here, with code
        // 0; success is reported later through runShareCallback, and a type other than 0 or 1 does
        // nothing.
        Lite.task.post(new Runnable() {
            @Override
            public void run() {
                int type = mediaItem.getType();
                if (0 == type) {
                    boolean shareWebUrl = WxUtil.shareWebUrl(scene, mediaItem, iwxapi);
                    if (!shareWebUrl) {
                        if (jsCallback != null)
                            JSCallback.call(jsCallback, 0, "分享失败");
                    }
                } else if (1 == type) {
                    boolean shareBitmap = WxUtil.shareBitmap(scene, mediaItem, iwxapi);
                    if (!shareBitmap) {
                        if (jsCallback != null)
                            JSCallback.call(jsCallback, 0, "分享失败");
                    }
                }
            }
        });
    }


    /**
     * Delivers a 200 result to the stored callback with the current account's mobile and uid, a
     * millisecond timestamp and client android. The payload is the same whether or not a callurl
     * was stored. Without a stored callback nothing is sent, but the state is still cleared.
     */
    public static void runShareCallback() {
        L.i(RegisterName, "runShareCallback--->Succ");
        if (mShareJSCallback != null && mShareCallUrl != null) {
            AccountItem itemCache = AccountCompat.getAccountItem();
            JSONObject jsCallbackJSON = new JSONObject();
            jsCallbackJSON.put("account", itemCache.getMobile());
            jsCallbackJSON.put("uid", itemCache.getUid());
            jsCallbackJSON.put("time", System.currentTimeMillis());
            jsCallbackJSON.put("client", "android");
            jsCallbackJSON.put("code", 200);
            jsCallbackJSON.put("msg", "分享成功");

            JSCallback.callExt(mShareJSCallback, jsCallbackJSON);
        } else if (mShareJSCallback != null) {
            AccountItem itemCache = AccountCompat.getAccountItem();
            JSONObject jsCallbackJSON = new JSONObject();
            jsCallbackJSON.put("account", itemCache.getMobile());
            jsCallbackJSON.put("uid", itemCache.getUid());
            jsCallbackJSON.put("time", System.currentTimeMillis());
            jsCallbackJSON.put("client", "android");
            jsCallbackJSON.put("code", 200);
            jsCallbackJSON.put("msg", "分享成功");

            JSCallback.callExt(mShareJSCallback, jsCallbackJSON);
        }
        mShareJSCallback = null;
        mShareCallUrl = null;
        if (mShareDialog != null) {
            // Dismissal runs on the UI thread and checks the field again there, because it may
            // have changed before the posted task runs; the field is nulled only when the dialog
            // was still showing.
            Lite.task.ui(new Runnable() {
                @Override
                public void run() {
                    if (mShareDialog != null && mShareDialog.isShowing()) {
                        mShareDialog.dismiss();
                        mShareDialog = null;
                    }
                }
            });
        }
    }
}
