/*
 * Background API task that signs in with a phone and code, either passed in directly or recovered
 * from the held or cached AccountItem. On success it writes the returned account and related keys
 * to Lite.kvCache, hands the item to AccountManager.setAccountItem and reports success. Failures
 * go out through callError with a numeric code that AccountManagerImpl turns into listener states.
 */
package com.ralberen.kernel.account;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.ralberen.CoreKit;
import com.ralberen.common.util.string.MD5;
import com.ralberen.kernel.apollo.ConfigManager;
import com.ralberen.kernel.cache.Keys;
import com.ralberen.kernel.logger.LogKit;
import com.ralberen.kernel.preloading.PreloadingManager;
import com.ralberen.kernel.task.ApiTask;
import com.ralberen.kernel.util.DataUtil;
import com.ralberen.remote.result.Result;

import javax.net.ssl.SSLException;

import org.prisavex.framework.Lite;
import org.prisavex.framework.cache.KVCache;
import org.prisavex.framework.dao.v2.DownLoadTable;
import org.prisavex.framework.util.StringCompat;
import org.prisavex.framework.util.SystemUtil;

import retrofit2.Response;

/**
 * 账户登录，默认自动登录
 */
class SignTask extends ApiTask {
    private AccountItem saveAccount;//需要保存的数据
    private String phone;
    private String code;
    /**
     * Set only on the success path of apiCall and read through isResultOk.
     */
    private boolean resultOk = false;

    public String getPhone() {
        return phone;
    }

    /**
     * Credentials come from the in-memory item first and the cached KEY_ACCOUNT next; the
     * PHP-account branch has the same condition as the one before it, so it never runs.
     */
    public SignTask() {
        // The held item is checked first, so a relogin uses the session's current credentials,
        // with the salt serving as the code.
        AccountItem item = AccountCompat.getAccountItem();
        if (item != null) {
            this.phone = item.getMobile();
            this.code = item.getSalt();
            this.saveAccount = item;
        } else if (Lite.kvCache != null) {
            KVCache cache = Lite.kvCache;
            String text = cache.read(Keys.KEY_ACCOUNT);
            if (!TextUtils.isEmpty(text)) {
                item = JSON.parseObject(text, AccountItem.class);
                if (item != null) {
                    this.phone = item.getMobile();
                    this.code = item.getSalt();
                    this.saveAccount = item;
                }
            }
        } else if (Lite.kvCache != null) {
            KVCache cache = Lite.kvCache;
            String text = cache.read(Keys.KEY_PHP_ACCOUNT);
            if (!TextUtils.isEmpty(text)) {
                item = JSON.parseObject(text, AccountItem.class);
                if (item != null) {
                    this.phone = item.getMobile();
                    this.code = item.getSalt();
                    this.saveAccount = item;
                }
            }
        }
    }

    /**
     * Used by the explicit login; any argument may be null, and isEmpty then decides whether the
     * call goes ahead.
     */
    public SignTask(String user, String pwd, AccountItem saveAccount) {
        this.phone = user;
        this.code = pwd;
        this.saveAccount = saveAccount;
    }

    /**
     * Builds a client descriptor of the form
     * 003:versionCode:splashTheme:android:phoneName-versionName-rtc-true-time, with the time taken
     * from DataUtil.makeTime.
     */
    public static final String buildClient() {
        StringBuffer buff = new StringBuffer();
        buff.append("003");
        buff.append(":");
        buff.append(CoreKit.getVersionCode());
        buff.append(":");
        buff.append(CoreKit.getSplashTheme());
        buff.append(":");
        buff.append("android");
        buff.append(":");
        buff.append(SystemUtil.getPhoneName());
        buff.append("-");
        buff.append(CoreKit.getVersionName());
        buff.append("-");

        buff.append("rtc");
        buff.append("-");
        buff.append("true");
        buff.append("-");
        buff.append(DataUtil.makeTime());
        return buff.toString();
    }

    /**
     * Saves the phone under the MD5 of the log info file path, linking that log to the account;
     * skipped when either value is empty or the cache is missing.
     */
    void updateLogKitBindAccount() {
        if (LogKit.getInstance() != null) {
            String file = LogKit.getInstance().infoFile();
            if (!TextUtils.isEmpty(file) && !TextUtils.isEmpty(phone)) {
                if (Lite.kvCache != null) {
                    Lite.kvCache.save(MD5.getStringMD5(file), phone);
                }
            }
        }
    }

    /**
     * Credentials count as missing only when saveAccount is also null. For example, an empty phone
     * with a non-null saveAccount is not empty, so the API call still runs.
     */
    public boolean isEmpty() {
        return (TextUtils.isEmpty(phone) || TextUtils.isEmpty(code)) && saveAccount == null;
    }

    @Override
    protected void runApi() {
        KVCache cache = Lite.kvCache;
        if (isEmpty()) {
            // 50 equals STATE_NO_ACCOUNT, which the no-argument login passes on to listeners
            // unchanged.
            callError(50, "error");
        } else {
            try {
                updateLogKitBindAccount();
                apiCall(Lite.api.getApiType(), cache);
            } catch (SSLException e) {
                e.printStackTrace();
                // Exceptions are reported as code 0 with the exception text, which
                // AccountManagerImpl turns into STATE_LOGIN_ERROR.
                callError(0, StringCompat.exceptionString(e));
            } catch (Exception e) {
                e.printStackTrace();
                callError(0, StringCompat.exceptionString(e));
            }

        }
    }

    private void apiCall(int type, KVCache cache) throws SSLException, Exception {
        Response<Result<AccountItem>> responseT;
        // Only API type 1 is handled; any other type is reported as an error (code 0).
        if (type == 1) {
            responseT = Lite.api.login(phone, code, buildClient(), "true");
            if (responseT.isSuccessful()) {
                Result<AccountItem> item = responseT.body();
                if (Result.isResultOK(item)) {
                    resultOk = true;
                    AccountItem data = item.getData();
                    // The returned item's mobile is replaced by the phone used to sign in, so the
                    // cached item and KEY_LAST_ACCOUNT hold the same number.
                    data.setMobile(phone);
                    cache.save(Keys.KEY_ACCOUNT, JSON.toJSONString(data));
                    cache.save(Keys.KEY_PHP_ACCOUNT, JSON.toJSONString(data));
                    // "1" is the value AccountManager.isLoginCache tests for.
                    cache.save(Keys.keySignIn(), "1");
                    cache.save(Keys.KEY_LAST_ACCOUNT, phone);
                    cache.save("_KENV", CoreKit.getEnvMode());
                    cache.save("_KEY_UNIACID", data.getUniacid());
                    cache.save("_KEY_UID", data.getUid());
                    cache.save("_KEY_APP_ACCESS", data.getAccess());
                    cache.save("_KENV_APITYPE", String.valueOf(1));
                    DownLoadTable.updateAccount();
                    // setAccountItem saves the item JSON under KEY_ACCOUNT again, together with
                    // the access token, through updateAccountAccess.
                    AccountManager.getInstance().setAccountItem(data);

                    // callOK runs before the optional preloading, which starts only when the
                    // rtc.preloading config item is enabled (default false).
                    callOK();
                    //rtc.preloading trigger
                    if (ConfigManager.getInstance().enableItem("rtc.preloading", false)) {
                        PreloadingManager.getInstance().startPreloadingDownloadAsyn();
                    }
                } else {
                    DownLoadTable.updateAccount();
                    // A response the server marks as not OK is reported as code 200 with its
                    // errmsg.
                    callError(200, item.getErrmsg());
                }
            } else {
                // A non-successful HTTP response is reported as code 0 with the error body text.
                callError(0, responseT.errorBody().string());
            }
        } else {
            callError(0, StringCompat.string("apiType=", type));
        }
    }

    public boolean isResultOk() {
        return resultOk;
    }

}
