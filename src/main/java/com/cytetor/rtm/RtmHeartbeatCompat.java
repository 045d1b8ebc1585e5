/*
 * Answers heartbeat requests that peers send as RTM text. A message is parsed as a Heartbeat with
 * fastjson only if its text contains both braces. Only command 0 gets a reply: command 1 with the
 * same id. That reply carries device, client agent and background data when the id is 0, and only
 * the background data otherwise. The reply goes straight to the same peer, and the send callbacks
 * only log the outcome.
 */
package com.cytetor.rtm;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ralberen.CoreKit;
import com.ralberen.kernel.util.L;

import io.agora.rtm.ErrorInfo;
import io.agora.rtm.ResultCallback;
import io.agora.rtm.RtmClient;
import io.agora.rtm.RtmMessage;
import io.agora.rtm.SendMessageOptions;

import org.prisavex.framework.rtm.Heartbeat;
import org.prisavex.framework.util.StringCompat;
import org.prisavex.framework.util.SystemUtil;

public class RtmHeartbeatCompat {

    public static void onMessageReceived(RtmClient client, RtmMessage message, String peerId) {
        // A missing client, peer id or message ends handling, since a reply could not be addressed
        // or sent.
        if( client == null || TextUtils.isEmpty(peerId) || message == null ) {
            return;
        }

        String raw = message.getText();
        // The brace check is cheap and screens out plain chat such as "hi" before the parser runs.
        // Brace order is not checked, so text like "}{" still reaches the parser.
        if( !TextUtils.isEmpty(raw) && raw.indexOf("{") != -1 && raw.indexOf("}") != -1 ) {

            Heartbeat beat = null;

            try {
                // A parse failure is printed and leaves beat null, so malformed JSON is silently
                // ignored.
                beat = JSON.parseObject(raw, Heartbeat.class);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if( beat != null ){
                //0因为是心跳包
                if( beat.getCmd() == 0 ) {
                    L.i("Heartbeat", StringCompat.string("request:" , beat.getCmd() , " id=" , beat.getId() ));

                    //回应
                    final Heartbeat response = new Heartbeat();
                    response.setCmd(1);
                    response.setId(beat.getId());
                    // Exactly one of the two data branches runs, since the conditions are
                    // complementary. For example, id 0 gets three fields and id 5 gets only "bg".
                    if( beat.getId() == 0 ) {
                        JSONObject data = new JSONObject();
                        data.put( "device" , SystemUtil.getDeviceName() );
                        data.put( "client" , CoreKit.getClientAgent() );
                        data.put( "bg" , CoreKit.getBg() );
                        response.setData(data);
                    }
                    if( beat.getId() != 0 ) {
                        JSONObject data = new JSONObject();
                        data.put( "bg" , CoreKit.getBg() );
                        response.setData(data);
                    }

                    if( client != null ) {
                        // The reply is the whole Heartbeat object serialized as JSON text.
                        RtmMessage msg = client.createMessage(JSONObject.toJSONString(response));

                        SendMessageOptions options = new SendMessageOptions();
                        // With both options off, the reply is neither kept in history nor held for
                        // an offline peer, so a peer that has gone offline never receives it.
                        options.enableHistoricalMessaging = false; // disable historical messaging
                        options.enableOfflineMessaging = false;

                        client.sendMessageToPeer(peerId, msg, options, new ResultCallback() {
                            @Override
                            public void onSuccess(Object o) {
                                L.i("Heartbeat", StringCompat.string("response-ok:" , response.getCmd() , " id=" , response.getId() ));
                            }

                            @Override
                            public void onFailure(ErrorInfo errorInfo) {
                                L.i("Heartbeat", StringCompat.string("response-fail:" , response.getCmd() , " id=" , response.getId() ));
                            }
                        });
                    }
                }
            }
        }
    }
}
