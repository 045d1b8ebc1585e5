/*
 * Reacts to account state changes by branching on the integer oldState, and only on the listed
 * codes. Depending on the code it starts or stops client services, syncs or clears user cookies,
 * binds the analytics account and sends analytics reports. Codes 3 and 13 both start the client,
 * forcing chat login in debug builds. Code 3 also syncs cookies and sends a permission event. Any
 * other code produces only the log line.
 */
package com.cytetor.quavovo.appbuilder;

import com.ralberen.CoreKit;
import com.ralberen.kernel.account.AccountCompat;
import com.ralberen.kernel.account.AccountItem;
import com.ralberen.kernel.account.AccountListener;
import com.ralberen.kernel.account.AccountManager;
import com.ralberen.kernel.logger.LogEventCompat;
import com.ralberen.kernel.util.L;
import com.quavovo.analytics.ALSCompat;

import drl.arch.hybrid.cordova.WebSettingsCompat;

import org.prisavex.framework.util.StringCompat;

public class AppAccountListener implements AccountListener {
    String TAG="AppAccountListener";

    @Override
    public void onStateChanged(int oldState, String newState, boolean forceStop) {
        final String errorDebug=StringCompat.string("onStateChanged,", AccountManager.loginError(oldState));
        L.i(TAG, errorDebug);
        if(10==oldState) {
            // forceStop is passed on as stopClient's relogin argument.
            ClientCompat.stopClient(forceStop);
            ALSCompat.report("logout succ");
        }else if(3==oldState){
            WebSettingsCompat.synUserCookies();
            // Debug builds force chat login regardless of what the account allows.
            boolean forceEnable=CoreKit.isDebug();
            ClientCompat.startClient(forceEnable);

            AccountItem accountItem = AccountCompat.getAccountItem();
            if(accountItem!=null){
                // True only when getAgora_login returns exactly 1; 0 or 2 both give false.
                boolean enableAgora=accountItem.getAgora_login()==1?true:false;
                ALSCompat.report(StringCompat.string("login succ ,",
                        "enableAgora=",enableAgora,
                        ",agoraLogin=",accountItem.getAgora_login()));

                // The permission event is sent only on code 3 and only when an account item
                // exists.
                ALSCompat.reportEvent(LogEventCompat.buildLogger("permission", null, LogEventCompat.buildPermission()));
            }
        }else if(40==oldState){
            ALSCompat.report("login error");
            // Login error clears cookies after reporting; code 100 clears them without a report.
            WebSettingsCompat.clearUserCookie();
        }else if(100==oldState) {
            WebSettingsCompat.clearUserCookie();
        }else if(2==oldState){
            //同步账户ID
            ALSCompat.bindAccount(newState,newState);
        }else if(13==oldState){
            // Same client start as code 3, but without syncing cookies or sending the permission
            // event.
            boolean forceEnable=CoreKit.isDebug();
            ClientCompat.startClient(forceEnable);

            AccountItem accountItem = AccountCompat.getAccountItem();
            if(accountItem!=null) {
                boolean enableAgora=accountItem.getAgora_login()==1?true:false;
                ALSCompat.report(StringCompat.string("refresh service login succ ,",
                        "enableAgora=",enableAgora,
                        ",agoraLogin=",accountItem.getAgora_login()));
            }
        }
    }

}
