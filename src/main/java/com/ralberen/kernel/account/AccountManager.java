/*
 * Holds the process-wide account session: the current AccountItem, an in-memory login flag with
 * the day it was set, and a list of AccountListener callbacks. Subclasses drive sign-in and
 * sign-out and report each step through notifyListener. SignTask feeds a successful result in
 * through setAccountItem, which also persists the access token to Lite.kvCache. isLoginCache reads
 * the persisted sign-in key that SignTask sets to "1", separately from the in-memory flag.
 */
package com.ralberen.kernel.account;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.ralberen.kernel.cache.Keys;
import com.ralberen.kernel.task.ResultCallback;
import com.ralberen.kernel.util.DataUtil;
import com.ralberen.kernel.util.L;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.prisavex.framework.Lite;
import org.prisavex.framework.cache.KVCache;
import org.prisavex.framework.util.StringCompat;

public abstract class AccountManager {
    final String TAG = "AccountManager";
    private static AccountManager INSTANCE;
    private AccountItem accountItem;
    private String mLoginDate;
    private boolean login;
    private List<AccountListener> accountListenerList = new ArrayList<>();

    /**
     * Creates the single AccountManagerImpl on the first call and returns that same object on
     * every later call.
     */
    public static final AccountManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new AccountManagerImpl();
        }
        return INSTANCE;
    }

    protected AccountManager() {
        this.login = Boolean.FALSE;
    }

    public abstract void checkEnv();

    public abstract void autoAsync();

    /**
     * True only when the sign-in key holds exactly "1"; a missing key reads as the "0" default,
     * and a null kvCache gives false.
     */
    public final boolean isLoginCache() {
        L.i(TAG, "isLoginCache");
        if (Lite.kvCache != null) {
            String isLogin = Lite.kvCache.read(Keys.keySignIn(), "0");
            return isLogin.equals("1") ? true : false;

        } else {
            return Boolean.FALSE;
        }
    }

    public abstract void loginAsync(ResultCallback call);

    public abstract void loginAsync(String user, String pwd, AccountItem saveAccount, ResultCallback call);

    public abstract void refreshToken();

    /**
     * Null listeners are ignored. Adding the same listener twice registers it twice, and each
     * remove call then drops one copy.
     */
    public final void addAccountListener(AccountListener listener) {
        if (listener != null) {
            this.accountListenerList.add(listener);
        }
        L.i(TAG, "addAccountListener->", Integer.valueOf(this.accountListenerList.size()));
    }

    protected final void notifyListener(int state, String user, boolean isUser) {
        L.i(TAG, StringCompat.string("notifyListener: state=", Integer.valueOf(state), ",", loginError(state)));
        // Iterates over a snapshot, so a listener may add or remove listeners inside
        // onStateChanged without disturbing this loop.
        Iterator iterator = (new ArrayList(this.accountListenerList)).iterator();

        while (iterator.hasNext()) {
            AccountListener listener = (AccountListener) iterator.next();
            listener.onStateChanged(state, user, isUser);
        }
    }

    public final void removeAccountListener(AccountListener listener) {
        L.i(TAG, "removeAccountListener");
        if (listener != null) {
            this.accountListenerList.remove(listener);
        }
    }

    void setAccountItem(AccountItem item) {
        L.i(TAG, "setAccountItem");
        if (item != null) {
            String phone = item.getMobile();
            if (TextUtils.isEmpty(phone)) {
                L.i(TAG, StringCompat.string(new String[]{"setAccountItem:", phone}));
            } else {
                // For a non-empty number only the masked form is logged.
                L.i(TAG, StringCompat.string(new String[]{"setAccountItem:", StringCompat.starsString(phone, 0, 6)}));
            }

            L.i(TAG, StringCompat.string("enableAgora=", Boolean.valueOf(item.getAgora_login() == 1), ",agoraLogin=", Integer.valueOf(item.getAgora_login())));
            // Assign first so the token is persisted together with this accountItem.
            this.accountItem = item;
            updateAccountAccess(item.getAccess());
            L.i(TAG, new String[]{"access->", StringCompat.starsEndString(item.getAccess(), 2, 20)});
            L.i(TAG, new String[]{"refresh->", StringCompat.starsEndString(item.getRefresh(), 2, 20)});
        }

        // A null item clears the held account; a non-null item was already assigned above, so this
        // repeats that assignment.
        this.accountItem = item;
    }

    public AccountItem getAccountItem() {
        return this.accountItem;
    }

    /**
     * Does nothing while no account is held or when the token is null or empty. Otherwise it sets
     * the token on the held item and saves both the whole item as JSON under KEY_ACCOUNT and the
     * bare token under "_KEY_APP_ACCESS".
     */
    public void updateAccountAccess(String token) {
        L.i(TAG, "updateAccountAccess");
        if (this.accountItem != null && !TextUtils.isEmpty(token)) {
            this.accountItem.setAccess(token);
            KVCache cache = Lite.kvCache;
            cache.save(Keys.KEY_ACCOUNT, JSON.toJSONString(this.accountItem));
            cache.save("_KEY_APP_ACCESS", this.accountItem.getAccess());
        }

    }

    public String getAccountUid() {
        return this.accountItem != null ? this.accountItem.getUid() : null;
    }

    protected String getAccountUser() {
        return this.accountItem != null ? this.accountItem.getMobile() : null;
    }

    public boolean isLogin() {
        return this.login;
    }

    /**
     * False before any login or after logout, because mLoginDate is then null. It becomes true
     * once DataUtil.makeTimeDay returns a day string other than the one recorded at login.
     */
    protected boolean isSecondDay() {
        return !TextUtils.isEmpty(this.mLoginDate) && !TextUtils.equals(DataUtil.makeTimeDay(), this.mLoginDate);
    }

    /**
     * Logging in records the current day string; logging out clears it, which keeps isSecondDay
     * false.
     */
    protected void setLogin(boolean login) {
        L.i(TAG, StringCompat.string("setLogin: login=", Boolean.valueOf(login)));
        this.login = login;
        if (login) {
            this.mLoginDate = DataUtil.makeTimeDay();
            L.i(TAG, StringCompat.string(new String[]{"login time=", this.mLoginDate}));
        } else {
            this.mLoginDate = null;
        }

    }

    /**
     * Labels used only in log output; codes 11, 12, 13 and 100 from AccountListener fall through
     * to "N/A".
     */
    public static String loginError(int error) {
        switch (error) {
            case 2:
                return "LOGIN_START";
            case 3:
                return "LOGINED";
            case 4:
                return "LOGIN_ONLINE";
            case 5:
                return "LOGIN_OFFLINE";
            case 10:
                return "LOGIN_LOGOUT";
            case 40:
                return "LOGIN_ERROR";
            case 50:
                return "NO_ACCOUNT";
            default:
                return "N/A";
        }
    }

    public abstract void exitAccount(final boolean isUser);
}
