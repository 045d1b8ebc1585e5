/*
 * Callback contract for account state changes, with the state codes that
 * AccountManager.notifyListener passes and loginError names.
 */
package com.ralberen.kernel.account;

public interface AccountListener {
    int STATE_ENV_CHANGE = 100;
    int STATE_LOGIN_ERROR = 40;
    int STATE_NO_ACCOUNT = 50;
    int STATE_LOGINED = 3;
    int STATE_START_LOGIN = 2;
    int STATE_LOGOUT = 10;
    int STATE_RE_LOGIN_ING = 11;
    int STATE_RE_LOGIN_OK = 12;
    int STATE_LOGINED_REFRESH_SERVICE = 13;
    int STATE_ONLINE = 4;
    int STATE_OFFLINE = 5;

    void onStateChanged(int state, String phone, boolean isUser);
}
