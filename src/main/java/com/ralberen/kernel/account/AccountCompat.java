/*
 * Static helpers over the AccountManager singleton and AccountItem values. They read the current
 * login state and account, pick a display number that falls back from mobile to tel, compare and
 * copy items, and forward state codes to the manager's listeners. They keep no state of their own.
 * Every call without an item argument reads whatever item the singleton holds at that moment.
 */
package com.ralberen.kernel.account;

import android.text.TextUtils;

import com.ralberen.kernel.util.L;

public class AccountCompat {
    public AccountCompat() {
    }

    public static boolean isLogin() {
        // getInstance creates the instance on its first call and so never returns null, which
        // makes this the manager's login flag.
        return AccountManager.getInstance() != null ? AccountManager.getInstance().isLogin() : false;
    }

    public static String getAccountUid() {
        return AccountManager.getInstance().getAccountUid();
    }

    public static String getAccountUid(AccountItem item) {
        return item != null ? item.getUid() : null;
    }

    public static String getAccount(AccountItem item) {
        return getMobile(item);
    }

    /**
     * A non-empty mobile wins; an empty or null mobile falls back to tel, which may itself be
     * null.
     */
    public static String getMobile(AccountItem item) {
        if (item != null) {
            String mobile = item.getMobile();
            return TextUtils.isEmpty(mobile) ? item.getTel() : mobile;
        } else {
            return null;
        }
    }

    public static String getMobile() {
        AccountItem item = AccountManager.getInstance().getAccountItem();
        if (item != null) {
            String mobile = item.getMobile();
            return TextUtils.isEmpty(mobile) ? item.getTel() : mobile;
        } else {
            return null;
        }
    }

    /**
     * Same fallback as getMobile(), but it returns "" instead of null when no account is held, for
     * example after exitAccount has cleared the item.
     */
    public static String getAccount() {
        AccountItem item = AccountManager.getInstance().getAccountItem();
        if (item != null) {
            String mobile = item.getMobile();
            return TextUtils.isEmpty(mobile) ? item.getTel() : mobile;
        } else {
            return "";
        }
    }

    public static AccountItem getAccountItem() {
        return AccountManager.getInstance().getAccountItem();
    }

    /**
     * Reports a change when either item is missing (both null included), when the mobiles differ,
     * or when the statuses differ. TextUtils.equals treats two null mobiles as equal, and statuses
     * are compared as their String.valueOf text.
     */
    public static boolean isAccountStatusChange(AccountItem a, AccountItem b) {
        if (a == null || b == null) {
            return true;
        } else if (!TextUtils.equals(a.getMobile(), b.getMobile())) {
            return true;
        } else {
            return !TextUtils.equals(String.valueOf(a.getStatus()), String.valueOf(b.getStatus()));
        }
    }

    /**
     * Builds a new AccountItem field by field; the access and refresh tokens and tel are not set
     * on the copy.
     */
    public static AccountItem copy(AccountItem item) {
        if (item == null) {
            return null;
        } else {
            AccountItem result = new AccountItem();
            result.setMobile(item.getMobile());
            result.setSalt(item.getSalt());
            result.setStatus(item.getStatus());
            result.setUid(item.getUid());
            result.setUni_type(item.getUni_type());
            result.setAgora_login(item.getAgora_login());
            result.setAcid(item.getAcid());
            result.setAvatar(item.getAvatar());
            result.setGender(item.getGender());
            result.setNickname(item.getNickname());
            result.setRealname(item.getRealname());
            return result;
        }
    }

    /**
     * True only when agora_login is 1; 0, any other value and a null item all give false.
     */
    public static final boolean enableMsgServer(AccountItem item) {
        if (item != null) {
            if (item.getAgora_login() == 1) {
                return Boolean.TRUE;
            }

            if (item.getAgora_login() == 0) {
                return Boolean.FALSE;
            }
        }
        return Boolean.FALSE;
    }

    public static final void notifyListener(int status) {
        L.i("AccountCompat", "notifyListener->", Integer.valueOf(status));
        // Sends the state with an empty user and isUser false on the caller's thread, not through
        // Lite.task.ui.
        AccountManager.getInstance().notifyListener(status, "", false);
    }
}
