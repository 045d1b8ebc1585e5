// Stand-in for the WeChat OpenSDK's API implementation: keeps what is sent, hands the WeChat app's answer to the handler.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.SubscribeMessage;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import java.util.ArrayList;
import java.util.List;

final class WXApiImpl implements IWXAPI {
    static final String WX_PACKAGE = "com.tencent.mm";
    /** Every request handed to WeChat in this process, oldest first. */
    static final List<BaseReq> SENT = new ArrayList<>();

    private final Context context;
    private String appId;

    WXApiImpl(Context context, String appId) {
        this.context = context;
        this.appId = appId;
    }

    @Override
    public boolean registerApp(String appId) {
        if (appId == null || appId.isEmpty())
            return false;
        this.appId = appId;
        return isWXAppInstalled();
    }

    @Override
    public boolean isWXAppInstalled() {
        try {
            context.getPackageManager().getPackageInfo(WX_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public boolean sendReq(BaseReq req) {
        if (req == null || !req.checkArgs() || !isWXAppInstalled())
            return false;
        Bundle bundle = new Bundle();
        req.toBundle(bundle);
        bundle.putString("_mmessage_appPackage", context.getPackageName());
        bundle.putString("_wxapi_appid", appId);
        synchronized (SENT) {
            SENT.add(req);
        }
        Intent intent = new Intent().setClassName(WX_PACKAGE, WX_PACKAGE + ".plugin.base.stub.WXEntryActivity")
                .putExtras(bundle).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (RuntimeException e) {
            return false;
        }
        return true;
    }

    /**
     * Only these three response types reach the handler, and onReq is never called, unlike
     * WeChat's SDK, which also passes WeChat's requests to onReq.
     */
    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        Bundle extras = intent == null ? null : intent.getExtras();
        if (extras == null || handler == null || !extras.containsKey("_wxapi_command_type"))
            return false;
        BaseResp resp;
        switch (extras.getInt("_wxapi_command_type")) {
            case SendAuth.TYPE:
                resp = new SendAuth.Resp(extras);
                break;
            case SendMessageToWX.TYPE:
                resp = new SendMessageToWX.Resp(extras);
                break;
            case SubscribeMessage.TYPE:
                resp = new SubscribeMessage.Resp(extras);
                break;
            default:
                return false;
        }
        handler.onResp(resp);
        return true;
    }
}
