/*
 * Sends a chat message from the web page through the native real-time messaging client, choosing
 * the send method from the request's type field.
 */
package com.cytetor.live.hybrid.api;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ralberen.kernel.util.L;

import drl.arch.hybrid.cordova.JSCallback;

import org.prisavex.framework.cordova.HybridInterface;
import org.prisavex.framework.cordova.JsPlugin;
import org.prisavex.framework.rtm.IRtmClient;

public class ChatApi implements JsPlugin
{
    public static String RegisterName = "chat";

    /**
     * Reads type, data and account from the JSON args. Type "1" sends a channel message to
     * account, "2" sends a peer-to-peer message with an empty third argument, and "4" sends a
     * forced channel message. Any other type, empty args or a missing client instance sends
     * nothing, but the callback still gets success.
     */
    public static void routeChatToApp(HybridInterface nativeInterface, final String args, final JSCallback jsCallback)
    {
        L.i(RegisterName, new String[]{"->routeChatToApp->", args});
        if(!TextUtils.isEmpty(args))
        {
            JSONObject jsonObject = JSON.parseObject(args);
            String type = jsonObject.getString("type");
            String data = jsonObject.getString("data");
            String account = jsonObject.getString("account");
            IRtmClient imIns = IRtmClient.getInstance();
            if(imIns != null)
            {
                if(TextUtils.equals(type, "1"))
                {
                    imIns.sendChannelMessage(account, data);
                }
                else if(TextUtils.equals(type, "2"))
                {
                    imIns.sendP2PMessage(account, data, "");
                }
                else if(TextUtils.equals(type, "4"))
                {
                    imIns.sendChannelMessageForce(account, data);
                }
            }
        }
        jsCallback.applySuccess();
    }

    public static void routeChatToWeb()
    {

    }
}
