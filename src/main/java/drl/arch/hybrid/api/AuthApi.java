/*
 * Exposes account and phone actions to web pages under the name "auth". Each handler takes the
 * hybrid host, a raw JSON parameter string and a JSCallback, and reports its outcome only through
 * that callback. The login handlers go through AccountManager asynchronously and answer from its
 * ResultCallback. logout answers at once and then clears the account. sendWXAuth and
 * openThePhoneCall unpack JSON fields and hand them to WeChat auth or the dialer, while call and
 * call2 place a call only if CALL_PHONE is already granted.
 */
package drl.arch.hybrid.api;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ralberen.core.util.HomeCompat;
import com.ralberen.kernel.account.AccountCompat;
import com.ralberen.kernel.account.AccountItem;
import com.ralberen.kernel.account.AccountManager;
import com.ralberen.kernel.action.CoreAction;
import com.ralberen.kernel.task.ResultCallback;
import com.ralberen.kernel.util.L;

import drl.arch.hybrid.cordova.JSCallback;
import drl.arch.hybrid.cordova.WebSettingsCompat;
import drl.arch.hybrid.share.WxAuthUtil;

import org.prisavex.framework.cordova.HybridInterface;
import org.prisavex.framework.cordova.JsPlugin;
import org.prisavex.framework.util.StringCompat;

/**
 * The type Auth api.
 */
public class AuthApi implements JsPlugin {

    /**
     * The constant RegisterName.
     */
    public static String RegisterName = "auth";
    /**
     * The constant REQUEST_CALL_PERMISSION.
     */
    public static final int REQUEST_CALL_PERMISSION = 10111;

    /**
     * Login.
     *
     * @param hybrid   the hybrid
     * @param param    the param
     * @param copyBack the copy back
     */
    public static void login(HybridInterface hybrid, String param, final JSCallback copyBack) {
        L.i(RegisterName, "login");
        // Both outcomes are forwarded straight to the page: success carries no payload, and
        // failure carries only the message, so the numeric failure code is dropped.
        AccountManager.getInstance().loginAsync(new ResultCallback() {
            @Override
            public void onSuccess() {
                copyBack.applySuccess();
            }

            @Override
            public void onFailure(int code, String msg) {
                copyBack.applyFail(msg);
            }
        });
    }

    /**
     * Loginv 2.
     *
     * @param hybrid   the hybrid
     * @param param    the param
     * @param copyback the copyback
     */
    public static void loginv2(HybridInterface hybrid, String param, final JSCallback copyback) {
        L.i(RegisterName, "loginv2");
        // An empty parameter answers with code 0 and makes no login attempt.
        if (TextUtils.isEmpty(param)) {
            JSCallback.call(copyback, 0, null);
        } else {
            // A "tel" field, when present, overwrites mobile, so the page may send either name;
            // for example {"tel":"123"} sets mobile to "123" and the login proceeds.
            AccountItem accountItem = JSON.parseObject(param, AccountItem.class);
            if (accountItem != null && !TextUtils.isEmpty(accountItem.getTel())) {
                accountItem.setMobile(accountItem.getTel());
            }
            // With no mobile number after that step, the handler answers code 0 without contacting
            // the account manager; otherwise mobile and salt are passed as the credentials.
            if (accountItem != null && !TextUtils.isEmpty(accountItem.getMobile())) {
                AccountManager.getInstance().loginAsync(accountItem.getMobile(), accountItem.getSalt(), accountItem, new ResultCallback() {
                    @Override
                    public void onSuccess() {
                        WebSettingsCompat.synUserCookies();
                        HomeCompat.setTodoChange(true);
                        copyback.applySuccess();
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        copyback.applyFail(msg);
                    }
                });
            } else {
                JSCallback.call(copyback, 0, null);
            }
        }
    }

    /**
     * Logout.
     *
     * @param hybrid   the hybrid
     * @param param    the param
     * @param callback the callback
     */
    public static void logout(HybridInterface hybrid, String param, JSCallback callback) {
        L.i(RegisterName, "logout");
        // The page receives code 200 before the account is cleared and the logout action is
        // broadcast, so its answer does not depend on those steps.
        JSCallback.call(callback, 200, null);
        AccountManager.getInstance().exitAccount(true);
        CoreAction.sendLogoutAction();
    }

    /**
     * Gets account.
     *
     * @param hybrid   the hybrid
     * @param param    the param
     * @param callback the callback
     */
    public static void getAccount(HybridInterface hybrid, String param, JSCallback callback) {
        AccountItem accountItem = AccountCompat.getAccountItem();
        // With no account the payload is an empty string rather than null, and the result is
        // reported as success either way.
        String json = accountItem != null ? JSON.toJSONString(accountItem) : "";
        callback.applySuccess(json);
    }

    /**
     * Load cookie.
     *
     * @param hybrid   the hybrid
     * @param param    the param
     * @param callback the callback
     */
    public static void loadCookie(HybridInterface hybrid, String param, JSCallback callback) {
        WebSettingsCompat.synUserCookies();
        callback.applySuccess();
    }

    /**
     * Send wx auth.
     *
     * @param hybrid   the hybrid
     * @param param    the param
     * @param callback the callback
     */
    public static void sendWXAuth(HybridInterface hybrid, String param, JSCallback callback) {
        L.i(RegisterName, "sendWXAuth");
        if (!TextUtils.isEmpty(param)) {
            JSONObject jo = JSON.parseObject(param);
            String appId, scope, state, callbackUrl;
            // The fields may sit at the top level or be nested under "data"; when "data" exists,
            // only the nested object is read, and missing fields are passed on as null.
            if (jo.containsKey("data")) {
                jo = jo.getJSONObject("data");
            }
            appId = jo.getString("appid");
            scope = jo.getString("scope");
            state = jo.getString("state");
            callbackUrl = jo.getString("callback");
            WxAuthUtil.sendWXAuth(appId, scope, state, callbackUrl);
        }
        // Success is reported in every case, including an empty parameter where no auth request
        // was sent.
        callback.applySuccess();
    }

    /**
     * Open the phone call.
     *
     * @param hybrid   the hybrid
     * @param param    the param
     * @param callback the callback
     */
    public static void openThePhoneCall(HybridInterface hybrid, String param, JSCallback callback) {
        // The dialer opens only for a non-empty phoneNumber, yet the callback reports success in
        // every case, including when nothing was dialed.
        if (!TextUtils.isEmpty(param)) {
            JSONObject jo = JSON.parseObject(param);
            if (jo.containsKey("phoneNumber")) {
                String phoneNumber = jo.getString("phoneNumber");
                if (!TextUtils.isEmpty(phoneNumber)) {
                    Activity activeActivity = hybrid.getActivity();
                    dial(activeActivity, phoneNumber);
                }
            }
        }
        callback.applySuccess();
    }

    private static void dial(Activity activeActivity, String number) {
        // ACTION_DIAL only opens the dialer with the number filled in and does not place the call,
        // so unlike call it needs no CALL_PHONE permission.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Uri.fromParts takes the number as the scheme-specific part, whereas call builds the
        // string "tel:"+number and parses it.
        intent.setData(Uri.fromParts("tel", number, null));
        activeActivity.startActivity(intent);
    }

    /**
     * Returns true only if the permission is already granted; otherwise it starts a request with
     * the given code and returns false. The grant result arrives later through the activity's
     * permission callback, so the caller must act again then.
     */
    public static final boolean checkReadPermission(Activity activeActivity, String permission, int code) {
        boolean result = true;
        int checkReadPermission = ContextCompat.checkSelfPermission(activeActivity, permission);
        if (checkReadPermission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activeActivity, new String[]{permission}, code);
            result = false;
        }
        return result;
    }

    public static final void call(Activity activeActivity, String number) {
        // When the permission is not yet granted, this call does nothing beyond requesting it.
        boolean checkReadPermission = checkReadPermission(activeActivity, Manifest.permission.CALL_PHONE, REQUEST_CALL_PERMISSION);
        if (checkReadPermission) {
            Intent intent = new Intent(Intent.ACTION_CALL);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri data = Uri.parse(StringCompat.string("tel:", number));
            intent.setData(data);
            activeActivity.startActivity(intent);
        }
    }

    /**
     * Unlike call, the argument is a complete URI string such as "tel:123", parsed and used
     * exactly as given.
     */
    public static final void call2(Activity activeActivity, String action) {
        boolean checkReadPermission = checkReadPermission(activeActivity, Manifest.permission.CALL_PHONE, REQUEST_CALL_PERMISSION);
        if (checkReadPermission) {
            Intent intent = new Intent(Intent.ACTION_CALL);
            //FLAG_ACTIVITY_CLEAR_TOP:如果正在启动的Activity的实例已经在当前任务中运行， 那么，不再启动该Activity的新实例，而是关闭在它之上的其他所有实例(并让其处于栈顶),然后通过Intent将信息传送给它(它通过调用onNewIntent()方法获取该Intent)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri data = Uri.parse(action);
            intent.setData(data);
            activeActivity.startActivity(intent);
        }
    }

}
