/*
 * Receives WeChat SDK callbacks and routes each successful response to the matching app callback.
 * onCreate registers with the SDK and passes the launching intent to handleIntent, which delivers
 * results to onResp. Login, subscribe-message and share responses are each posted through
 * Lite.task. Every response then triggers the share cleanup and closes the activity.
 */
package com.cytetor.quavovo.wxapi;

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
	private IWXAPI mWxApi;
	String TAG = "WXEntryActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mWxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
		mWxApi.registerApp("YOUR_WX_APP_ID");
		mWxApi.handleIntent(getIntent(), this);
	
	}
	
	@Override
	public void onResp(BaseResp resp) {
		Log.i(TAG, "错误号：" + resp.errCode + "；信息：" + resp.errStr);
		finalizeResponse(resp);
	}

	private void finalizeResponse(BaseResp resp) {
		// Only ERR_OK is handled; cancels, denials and other error codes skip straight to the
		// cleanup below.
		switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_OK:
				if (resp instanceof SendAuth.Resp) {
					final String code = ((SendAuth.Resp) resp).code;
					final String state = ((SendAuth.Resp) resp).state;
					// When Lite.task is null the callback is dropped, but the activity still
					// finishes.
					if(Lite.task != null) {
						Lite.task.post(new Runnable() {
							@Override
							public void run() {
								WxAuthUtil.runCallback(code, state);
							}
						});
					}
				}else if (resp instanceof SubscribeMessage.Resp) {
					final SubscribeMessage.Resp subscribeMsgResp = (SubscribeMessage.Resp) resp;
					if(Lite.task != null) {
						Lite.task.post(new Runnable() {
							@Override
							public void run() {
								WxAuthUtil.runCallSubscribe(subscribeMsgResp);
							}
						});
					}
				} else if(resp instanceof SendMessageToWX.Resp) {
					if(Lite.task != null) {
						Lite.task.post(new Runnable() {
							@Override
							public void run() {
								ShareApi.runShareCallback();
							}
						});
					}
				}
				break;
		}
		// Runs for every code, success or not, so the cleanup sees the outcome before the activity
		// closes.
		WXClear.getInstance().postShareClear(resp.errCode);
		finish();
	}



	@Override
	public void onReq(BaseReq req) {
		if (req.getType() != 3) {
		}
	}
}
