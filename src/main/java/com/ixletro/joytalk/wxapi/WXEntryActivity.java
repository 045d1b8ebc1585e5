/*
 * Receives the results that the WeChat SDK returns to the app and routes them to the app's
 * callbacks. onCreate registers with the SDK and passes the launching intent to handleIntent,
 * which calls back into onResp or onReq on this instance. onResp sends successful login,
 * subscribe-message and share responses to helper callbacks posted through Lite.task. It then
 * reports the error code to WXClear and closes the activity.
 */
package com.ixletro.joytalk.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.SubscribeMessage;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import drl.arch.hybrid.api.ShareApi;
import drl.arch.hybrid.share.WXClear;
import drl.arch.hybrid.share.WxAuthUtil;

import org.prisavex.framework.Lite;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    String TAG = "WXEntryActivity";

    private IWXAPI mWxApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWxApi = WXAPIFactory
                .createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        mWxApi.registerApp("YOUR_WECHAT_APP_ID");
        // Runs after registerApp on the same API object, with this activity as the event handler
        // that receives the result.
        mWxApi.handleIntent(getIntent(), this);
    }

    @Override
    public void onResp(BaseResp baseResp) {
        Log.i(TAG, "错误号：" + baseResp.errCode + "；信息：" + baseResp.errStr);
        final int errCode = baseResp.errCode;
        // Only errCode 0 is dispatched, and any other code skips every callback but still reaches
        // the clear step and finish below.
        if (errCode == 0) {
            if (baseResp instanceof SendAuth.Resp) {
                SendAuth.Resp resp = (SendAuth.Resp) baseResp;
                // WxAuthUtil passes the code on only when the state is the one its request sent.
                final String authCode = resp.code;
                final String states = resp.state;
                // When Lite.task is null the code and state are dropped and no login callback
                // runs. The call is posted, not made directly.
                if (Lite.task != null)
                    Lite.task.post(new Runnable() {
                        @Override
                        public void run() {
                            WxAuthUtil.runCallback(authCode, states);
                        }
                    });
            } else if (baseResp instanceof SubscribeMessage.Resp) {
                // Declared final so the anonymous Runnable can capture it.
                final SubscribeMessage.Resp resp = (SubscribeMessage.Resp) baseResp;
                if (Lite.task != null)
                    Lite.task.post(new Runnable() {
                        @Override
                        public void run() {
                            WxAuthUtil.runCallSubscribe(resp);
                        }
                    });
            } else if (baseResp instanceof SendMessageToWX.Resp) {
                if (Lite.task != null)
                    Lite.task.post(new Runnable() {
                        @Override
                        public void run() {
                            ShareApi.runShareCallback();
                        }
                    });
            }
        }
        // Runs for every response, successful or not, with the raw errCode.
        WXClear.getInstance().postShareClear(errCode);
        finish();
    }

    @Override
    public void onReq(BaseReq baseReq) {
        // Requests coming from WeChat are not handled.
        if (baseReq.getType() != 3) {
        }
    }
}
