/*
 * Concrete session manager that signs in by posting a SignTask to Lite.task and signs out by
 * clearing the held account and cached keys. SignTask reports back through a ResultCallback on the
 * thread that runs it. That callback sets the login flag there, then moves to the UI thread
 * through Lite.task.ui to notify listeners first and the caller's callback second. The no-argument
 * login uses the credentials SignTask recovers from memory or cache, and mLogging stops a second
 * such login from starting while one is pending.
 */
package com.ralberen.kernel.account;

import com.ralberen.kernel.cache.Keys;
import com.ralberen.kernel.task.ResultCallback;
import com.ralberen.kernel.util.L;

import java.util.concurrent.atomic.AtomicBoolean;

import org.prisavex.framework.Lite;
import org.prisavex.framework.cache.KVCache;
import org.prisavex.framework.util.StringCompat;

class AccountManagerImpl extends AccountManager {
    /**
     * True only while exitAccount's clearing block runs.
     */
    private boolean exitTask = Boolean.FALSE;
    private AtomicBoolean mLogging = new AtomicBoolean(false);

    public AccountManagerImpl() {
        L.i(TAG, "new ...");
    }

    @Override
    public void checkEnv() {
        L.i(TAG, "checkEnv +");
    }

    @Override
    public void autoAsync() {
        L.i(TAG, StringCompat.string("autoAsync---->isLogin=", Boolean.valueOf(isLogin())));
        // Skipped when already logged in.
        if (!isLogin()) {
            loginAsync(null);
        }
    }

    @Override
    public void loginAsync(final ResultCallback call) {
        // Returns before any logging while a no-argument login is in flight; that caller's
        // callback is never invoked.
        if (mLogging.get())
            return;
        L.i(TAG, StringCompat.string("loginAsync+ isLogin=", Boolean.valueOf(isLogin())));
        // When already logged in, nothing is posted and call is not invoked.
        if (!isLogin()) {
            mLogging.set(true);
            SignTask task = new SignTask();
            // Read from the task, so listeners see the mobile recovered from the held or cached
            // account, which may be null.
            final String userId = task.getPhone();
            task.setApiCall(new ResultCallback() {
                @Override
                public void onSuccess() {
                    AccountManagerImpl.this.setLogin(Boolean.TRUE);
                    L.i(TAG, "loginAsync result: login ok");
                    Lite.task.ui(new Runnable() {
                        @Override
                        public void run() {
                            AccountManagerImpl.this.notifyListener(3, userId, false);
                            if (call != null) {
                                call.onSuccess();
                            }
                        }
                    });
                    // Cleared right after posting the UI runnable, so a new login may begin before
                    // listeners have been notified.
                    AccountManagerImpl.this.mLogging.set(false);
                }

                @Override
                public void onFailure(final int code, final String error) {
                    AccountManagerImpl.this.setLogin(Boolean.FALSE);
                    L.i(TAG, "loginAsync result: login error");
                    Lite.task.ui(new Runnable() {
                        @Override
                        public void run() {
                            // Failure code 0 (exceptions, HTTP errors and unhandled API types in
                            // SignTask) reaches listeners as STATE_LOGIN_ERROR 40. Code 50 for
                            // missing credentials arrives as STATE_NO_ACCOUNT, and 200 passes
                            // through unchanged. call always gets the raw code.
                            int state = code;
                            if (code == 0)
                                state = 40;
                            AccountManagerImpl.this.notifyListener(state, userId, false);
                            if (call != null) {
                                call.onFailure(code, error);
                            }
                        }
                    });
                    AccountManagerImpl.this.mLogging.set(false);
                }
            });
            Lite.task.post(task);
        }

        L.i(TAG, "loginAsync-");
    }

    /**
     * Login with explicit credentials; it neither reads nor sets mLogging, so overlapping calls
     * each post their own task.
     */
    @Override
    public void loginAsync(final String user, String pwd, AccountItem saveAccount, final ResultCallback call) {
        L.i(TAG, StringCompat.string("loginAsync+++ u:", user, " ,isLogin=", Boolean.valueOf(isLogin())));
        if (!isLogin()) {
            SignTask task = new SignTask(user, pwd, saveAccount);
            task.setApiCall(new ResultCallback() {
                @Override
                public void onSuccess() {
                    AccountManagerImpl.this.setLogin(Boolean.TRUE);
                    L.i(TAG, "loginAsync result: login ok");
                    Lite.task.ui(new Runnable() {
                        @Override
                        public void run() {
                            AccountManagerImpl.this.notifyListener(3, user, false);
                            if (call != null) {
                                call.onSuccess();
                            }
                        }
                    });
                }

                @Override
                public void onFailure(final int code, final String error) {
                    AccountManagerImpl.this.setLogin(Boolean.FALSE);
                    L.i(TAG, "loginAsync result: login error");
                    Lite.task.ui(new Runnable() {
                        @Override
                        public void run() {
                            // Listeners are told 40 for every failure, whatever code SignTask
                            // gave; call still gets the raw code.
                            AccountManagerImpl.this.notifyListener(40, user, false);
                            if (call != null) {
                                call.onFailure(code, error);
                            }
                        }
                    });
                }
            });
            Lite.task.post(task);
        }

        L.i(TAG, "loginAsync----");
    }

    @Override
    public void refreshToken() {
        L.i(TAG, "refreshToken");
    }

    @Override
    public void exitAccount(final boolean isUser) {
        L.i(TAG, "exitAccount->", Boolean.valueOf(isUser));
        // Read before the item is cleared, so the logout notice carries the previous mobile.
        final String user = this.getAccountUser();
        boolean isLogin = this.isLogin();
        // When not logged in nothing is cleared. exitTask is true only while the clearing below
        // runs.
        if (isLogin && !this.exitTask) {
            this.exitTask = Boolean.TRUE;
            this.setAccountItem(null);
            this.setLogin(Boolean.FALSE);
            KVCache cache = Lite.kvCache;
            if (cache != null) {
                cache.del(Keys.KEY_ACCOUNT);
                cache.del(Keys.KEY_PHP_ACCOUNT);
                cache.del(Keys.keySignIn());
                cache.del("_KEY_UNIACID");
                cache.del("_KEY_UID");
                // KEY_LAST_ACCOUNT, "_KENV" and "_KEY_APP_ACCESS", which are saved at login, stay
                // in place.
                cache.del("_KENV_APITYPE");
            }

            this.exitTask = Boolean.FALSE;
        }
        // Listeners get STATE_LOGOUT even when no session was held, with the user as read above.
        Lite.task.ui(new Runnable() {
            @Override
            public void run() {
                AccountManagerImpl.this.notifyListener(10, user, isUser);
            }
        });
        L.i(TAG, "exitAccount-");
    }
}
