/*
 * Starts payments requested by script. payWx and payAli hand the work to Lite.task.post and report
 * success to the callback at once, before the payment runs and whatever its outcome. The actual
 * payment is launched through H5PayDemoActivity.startWx or startAli. Problems are shown to the
 * user as PromptDialog messages built through Lite.task.ui, not returned to script.
 */
package drl.arch.hybrid.api;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ralberen.CoreKit;
import com.ralberen.alipay.H5PayDemoActivity;
import com.ralberen.kernel.util.L;
import com.ralberen.remote.result.WxPayOrderData;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.quavovo.dialog.OnPositiveListener;
import com.quavovo.dialog.PromptDialog;

import drl.arch.hybrid.R;
import drl.arch.hybrid.cordova.JSCallback;

import org.prisavex.framework.Lite;
import org.prisavex.framework.cordova.HybridInterface;
import org.prisavex.framework.cordova.JsPlugin;

public class PayApi implements JsPlugin {
    public static String RegisterName = "pay";

    /**
     * param must be JSON matching WxPayOrderData. A null iface posts nothing but still reports
     * success.
     */
    public static void payWx(HybridInterface iface, final String param, final JSCallback callback) {
        L.i(RegisterName, new String[]{"payWx->", param});

        if(iface != null) {
            final Activity _activity = iface.getActivity();
            Lite.task.post(new Runnable() {
                @Override
                public void run() {
                    PayApi.payWeiXinImpl(_activity, param, callback);
                }
            });
        }
        // Runs right after posting, so script sees success before payWeiXinImpl has run.
        callback.applySuccess();
    }

    /**
     * The JSON is parsed on the calling thread, and the payment string is read later from its
     * "zfb" key. If no handler for the URI scheme is found, a tip dialog is shown and nothing is
     * posted.
     */
    public static void payAli(HybridInterface iface, final String json, final JSCallback callback) {
        L.i(RegisterName, new String[]{"payAli->", json});

        if(iface != null) {
            final Activity _activity = iface.getActivity();
            final JSONObject _json = JSON.parseObject(json);

            if(checkAliPayInstalled()) {
                Lite.task.post(new Runnable() {
                    @Override
                    public void run() {
                        PayApi.payALiImpl(_activity, _json, callback);
                    }
                });
            } else {
                showFailDialogTips(_activity, _activity.getString(R.string.no_has_pay_ali));
            }
        }
        callback.applySuccess();

    }

    /**
     * Reports whether any installed activity resolves a VIEW intent for the alipays URI scheme; a
     * null ComponentName means none does.
     */
    public static boolean checkAliPayInstalled() {
        Context context = CoreKit.getContext();

        Uri uri = Uri.parse("alipays://platformapi/startApp");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        ComponentName componentName= intent.resolveActivity(context.getPackageManager());
        return componentName != null;
    }

    /**
     * A null parse result shows the generic error dialog. The IWXAPI is created with a null app id
     * and is used here only for the install check. A return_code of "FAIL" shows return_msg; any
     * other code launches the order's url.
     */
    private static void payWeiXinImpl(Activity activity, String json, JSCallback callback) {
        WxPayOrderData data = JSON.parseObject(json, WxPayOrderData.class);
        if(data != null) {
            IWXAPI api = WXAPIFactory.createWXAPI(activity, null);
            boolean  has_wxin = api.isWXAppInstalled();

            if(has_wxin) {
                if (TextUtils.equals(data.getReturn_code(),"FAIL")) {
                    showFailDialog(activity, data.getReturn_msg());
                } else {
                    H5PayDemoActivity.startWx(activity, data.getUrl());
                }
            } else {
                showFailDialogTips(activity, activity.getString(R.string.no_has_pay_wxin));
            }
        } else {
            showFailDialog(activity, activity.getString(R.string.pay_result_error));
            L.d("payWeiXin", "Error");
        }
    }

    private static boolean payALiImpl(Activity activity, JSONObject object, JSCallback callback) {
        String zfb = object.getString("zfb");

        // An empty "zfb" value launches nothing.
        if(!TextUtils.isEmpty(zfb)) {
            H5PayDemoActivity.startAli(activity, zfb);
            return true;
        }else {
            return true;
        }
    }

    /**
     * pay_ing_fail is used as a format template, and msg fills its placeholder. A null or empty
     * msg becomes "". For example, msg "timeout" gives String.format(template, "timeout").
     */
    public static void showFailDialog(final Activity _activity, final String msg) {
        Lite.task.ui(new Runnable() {
            @Override
            public void run() {
                String message = _activity.getString(R.string.pay_ing_fail);
                String detail = "";
                if(!TextUtils.isEmpty(msg)) {
                    detail = msg;
                    L.i("Pay", detail);
                }
                message = String.format(message, detail);

                PromptDialog dialog = new PromptDialog(_activity, 0);
                dialog.setContentText(message);
                dialog.setPositiveListener(R.string.action_ok, new OnPositiveListener() {
                    @Override
                    public void onClick(Dialog dialog) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
    }

    /**
     * Shows msg exactly as given, with only an OK button that dismisses the dialog.
     */
    public static void showFailDialogTips(final Activity _activity, final String msg) {
        Lite.task.ui(new Runnable() {
            @Override
            public void run() {
                String message = msg;
                PromptDialog dialog = new PromptDialog(_activity, 0);
                dialog.setContentText(message);
                dialog.setPositiveListener(R.string.action_ok, new OnPositiveListener() {
                    @Override
                    public void onClick(Dialog dialog) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
    }
}
