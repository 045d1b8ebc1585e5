/*
 * Static helpers around Account that classify an account by its uni_type code ("1", "2", "3") and
 * by its status number (0, 1, 2), write a multi-line debug dump, copy one account field by field,
 * and decide whether two snapshots differ. getAccount builds an Account from the kernel
 * AccountItem by turning it into JSON and parsing it back. Every predicate returns false for a
 * null account.
 */
package com.cytetor.core.util;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.ralberen.kernel.account.AccountItem;
import com.ralberen.model.Account;

public class AccountCompat {
    /**
     * These uni_type codes are compared as strings by isToB, isToC and isToS, and debugAccount
     * labels them toB, toC and toS.
     */
    public static final String TO_B = "1";
    public static final String TO_C = "2";
    public static final String TO_S = "3";

    /**
     * A null account gives an empty string. Otherwise the result is five "name: value" lines, each
     * ending in a newline, and the uni_type line gets a suffix only when it matches one of the
     * three codes.
     */
    public static final String debugAccount(Account _account) {
        StringBuffer _buf = new StringBuffer();
        if (_account != null) {
            _buf
                .append("mobile: ")
                .append(_account.getMobile())
            ;
            _buf.append("\n");
            _buf
                .append("status: ")
                .append(_account.getStatus())
            ;
            _buf.append("\n");
            _buf
                .append("uid: ")
                .append(_account.getUid())
                ;
            _buf.append("\n");
            _buf
                .append("salt: ")
                .append(_account.getSalt())
                ;
            _buf.append("\n");
            _buf
                .append("Uni_type: ")
                .append(_account.getUni_type())
                ;
            if (isToC(_account)) {
                _buf.append(" ( toC )");
            } else if( isToS(_account)) {
                _buf.append(" ( toS )");
            } else if ( isToB(_account)) {
                _buf.append(" ( toB )");
            }
            _buf.append("\n");
        }
        return _buf.toString();
    }

    /**
     * True only for this exact input text; TextUtils.equals also gives false for null.
     */
    public static final boolean debugInput(String _input) {
        return TextUtils.equals(_input, "#*account*#");
    }

    public static final boolean isToB(Account _account) {
        return _account != null && TextUtils.equals(_account.getUni_type(), TO_B);
    }

    public static final boolean isToC(Account _account) {
        return _account != null && TextUtils.equals(_account.getUni_type(), TO_C);
    }

    public static final boolean isToS(Account _account) {
        return _account != null && TextUtils.equals(_account.getUni_type(), TO_S);
    }

    /**
     * The three status checks exclude one another: status 0, 1 and 2 each match one of them, and
     * any other status makes all three false.
     */
    public static final boolean isToCShowView(Account _account) {
        return _account != null && _account.getStatus() == 0;
    }

    public static final boolean isToCShowBookingClass(Account _account) {
        return _account != null && _account.getStatus() == 1;
    }

    public static final boolean isToCShowReservedCourse(Account _account) {
        return _account != null && _account.getStatus() == 2;
    }

    /**
     * 复制 account
     * @param _account
     * @return
     */
    public static Account copy(Account _account) {
        // Copies only mobile, salt, status, uid and uni_type; a null source gives null.
        Account _newAccount;
        if (_account == null) {
            _newAccount = null;
        } else {
            _newAccount = new Account();
            _newAccount.setMobile(_account.getMobile());
            _newAccount.setSalt(_account.getSalt());
            _newAccount.setStatus(_account.getStatus());
            _newAccount.setUid(_account.getUid());
            _newAccount.setUni_type(_account.getUni_type());
        }
        return _newAccount;
    }

    /**
     * 同一手机号且状态相同时返回 false，其余情况返回 true
     */
    public static boolean isAccountStatusChange(Account _account1, Account _account2) {
        // Starts as changed, so a null on either side or a different mobile counts as a change;
        // TextUtils.equals treats two null mobiles as equal.
        boolean changed = true;
        if (_account1 != null && _account2 != null && TextUtils.equals(_account1.getMobile(), _account2.getMobile())) {
            // Status is compared in its string form, so statuses 1 and 1 give "1" and "1", which
            // are equal, and the method returns false.
            String _status1 = String.valueOf(_account1.getStatus());
            String _status2 = String.valueOf(_account2.getStatus());
            changed = !TextUtils.equals(_status1, _status2);
        }
        return changed;
    }

    /**
     * The signed-in account of the running login, read as the older Account; null when nobody is signed in.
     */
    public static Account getAccount() {
        AccountItem item = com.ralberen.kernel.account.AccountCompat.getAccountItem();
        // The fastjson round trip matches properties by their JSON names.
        return item == null ? null : JSON.parseObject(JSON.toJSONString(item), Account.class);
    }
}
