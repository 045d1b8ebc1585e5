/*
 * Static helpers that start, recheck and stop the account-bound services: RTM chat client, IM
 * factory, push binding, analytics account and log upload. startClient and checkClient run the
 * same steps when an account item exists. checkClient returns early when the RTM client is already
 * online and never refreshes quick phrases. stopClient tears these services down and clears
 * cookies, and queues a server logout only while a network is connected.
 */
package com.cytetor.quavovo.appbuilder;

import com.alibaba.sdk.android.push.register.MiPushRegister;
import com.chat.kit.common.ui.dialog.compat.PhraseCompat;
import com.cytetor.live.IMFactoryCompat;
import com.cytetor.rtm.AgoraRtmClient;
import com.cytetor.quavovo.RalbeRenApplicon;
import com.ralberen.CoreKit;
import com.ralberen.common.util.sys.NetworkUtil;
import com.ralberen.kernel.account.AccountCompat;
import com.ralberen.kernel.account.AccountItem;
import com.ralberen.kernel.logger.LogFileClient;
import com.ralberen.kernel.util.L;
import com.quavovo.ailive.presenter.AiLivePresenter;
import com.quavovo.analytics.ALSCompat;

import drl.arch.hybrid.api.CacheApi;
import drl.arch.hybrid.cordova.WebSettingsCompat;

import org.prisavex.framework.Lite;
import org.prisavex.framework.dao.v2.DownLoadTable;
import org.prisavex.framework.push.Push;
import org.prisavex.framework.rtm.IRtmClient;

public class ClientCompat {
    /**
     * 启动客户端相关服务
     *
     * @param forceEnable 是否强制登录聊天服务
     */
    public final static void startClient(boolean forceEnable) {
        L.i("ClientCompat", "startClient+");
        AccountItem accountItem = AccountCompat.getAccountItem();
        if (accountItem != null) {
            DownLoadTable.updateAccount();
            // Chat login is enabled when the account allows the message server or the caller
            // forces it, for example AppAccountListener in debug builds.
            boolean enableLogin = (AccountCompat.enableMsgServer(accountItem)||forceEnable);
            if (enableLogin) {
                // The RTM engine and AI class link are set up only when login is enabled.
                IRtmClient.initEngine(AgoraRtmClient.class);
                IRtmClient.setAiClassLink(AiLivePresenter.class);
            }
            IRtmClient rtmClient = IRtmClient.getInstance();
            L.i("ClientCompat", "enableLogin=", enableLogin);
            if (rtmClient != null) {
                // setEnable receives the flag even when it is false, and loginAsync is called in
                // both cases.
                rtmClient.setEnable(enableLogin);
                rtmClient.loginAsync();
            }
            if(enableLogin) {
                IMFactoryCompat.initFactory(rtmClient);
                IMFactoryCompat.loginAsync();
            }
            if (Push.checkInit()) {
                // Push binds by mobile number, while analytics binds by mobile and uid.
                Push.getInstance().bindAccount(accountItem.getMobile());
            }
            ALSCompat.bindAccount(accountItem.getMobile(), accountItem.getUid());

            if (LogFileClient.getInstance() != null) {
                // Log upload runs only if a LogFileClient has been installed, as InitTask does.
                LogFileClient.getInstance().updateAsync();
            }
            //第一次下载用户快捷短语
            PhraseCompat.firstUpdateAsyn();
            //刷新用户的快捷语
            PhraseCompat.updateAsyn();
        }
    }

    /**
     * 启动客户端相关服务
     *
     * @param forceEnable 是否强制登录聊天服务
     */
    public final static void checkClient(boolean forceEnable) {
        L.i("ClientCompat", "checkClient+++ ",forceEnable);
        AccountItem accountItem = AccountCompat.getAccountItem();
        if (accountItem != null) {
            DownLoadTable.updateAccount();
            boolean enableLogin = (AccountCompat.enableMsgServer(accountItem)||forceEnable);
            if (enableLogin) {
                IRtmClient.initEngine(AgoraRtmClient.class);
                IRtmClient.setAiClassLink(AiLivePresenter.class);
            }
            IRtmClient rtmClient = IRtmClient.getInstance();
            L.i("ClientCompat", "enableLogin=", enableLogin);
            if (rtmClient != null) {
                if(rtmClient.isOnline()){
                    // An online client ends the check here, so IM login, push binding, analytics
                    // binding and log update are all skipped.
                    return;
                }
                rtmClient.setEnable(enableLogin);
                rtmClient.loginAsync();
            }
            if(enableLogin) {
                IMFactoryCompat.initFactory(rtmClient);
                IMFactoryCompat.loginAsync();
            }
            if (Push.checkInit()) {
                Push.getInstance().bindAccount(accountItem.getMobile());
            }
            ALSCompat.bindAccount(accountItem.getMobile(), accountItem.getUid());

            if (LogFileClient.getInstance() != null) {
                LogFileClient.getInstance().updateAsync();
            }
        }
    }

    /**
     * 禁用客户端消息服务
     */
    public final static void stopClient(boolean relogin) {
        CoreKit.checkVersion = true;
        IRtmClient rtmClient = IRtmClient.getInstance();
        // The server logout is queued only with a connection; its exceptions are printed and not
        // rethrown.
        if(NetworkUtil.isNetworkConnected(CoreKit.getContext())){
            Lite.task.queueTask(new Runnable() {
                @Override
                public void run() {
                    try {
                        Lite.api.logout();
                        WebSettingsCompat.clearUserCookie();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        if (rtmClient != null) {
            // relogin is passed straight to the RTM client's logout.
            rtmClient.logout(relogin);
        }
        MiPushRegister.unregister(RalbeRenApplicon.getInstance());
        if (Push.checkInit()) {
            Push.getInstance().unbindAccount();
            Push.getInstance().clearNotifications();
        }
        CacheApi.logout();
        // Cookies are cleared here synchronously, and again inside the queued task after the
        // server logout.
        WebSettingsCompat.clearUserCookie();
        // Passing nulls removes the analytics account binding.
        ALSCompat.bindAccount(null, null);
    }
}
