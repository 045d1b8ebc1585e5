/*
 * Chat engine that stores messages in ChatTable and carries them over the inherited liveEngine.
 * Outgoing messages are serialized to JSON, wrapped in an RTSMessage built with 1 and that data,
 * serialized again and sent peer to peer. Ordinary messages are also saved and their IDs kept in
 * idSet, so later send-status reports update only those rows. Incoming data is parsed by its
 * "type" field into a text or image message, saved, then handed to the receive observers on the
 * main thread through mHandler.
 */
package com.lib.agora;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.chat.kit.ChatEngine;
import com.chat.kit.ChatKit;
import com.chat.kit.common.dao.ChatTable;
import com.chat.kit.msg.IMMessage;
import com.chat.kit.msg.ImageMessage;
import com.chat.kit.msg.Message;
import com.chat.kit.msg.TextMessage;
import com.cytetor.core.util.L;
import com.norravo.entity.RTSMessage;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AgoraChatEngine extends ChatEngine {
private String TAG = "AgoraChatEngine";
    /**
     * Bound to the main looper, so observer callbacks run on the UI thread whatever thread
     * delivers the event.
     */
    Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * IDs of messages sent by sendP2PMessage whose status has not yet arrived; command messages
     * are never added.
     */
    Set<String>idSet = new HashSet<>();

    public AgoraChatEngine(){
        super();
        L.i(TAG,"create-->AgoraChatEngine");
    }


    @Override
    public void importMessage(Message msg) {
        L.i(TAG, "importMessage");
        if (TextUtils.isEmpty(msg.getAccount())) {
            msg.setAccount(ChatKit.getAccount());
        }
        ChatTable.getInstance().saveMessage(msg);
    }

    @Override
    public void sendP2PMessage(Message msg) {
        L.i(TAG, "sendMessage");
        // With no liveEngine the call does nothing: the message is neither saved nor tracked.
        if(liveEngine!=null) {
            if (TextUtils.isEmpty(msg.getAccount())) {
                msg.setAccount(ChatKit.getAccount());
            }
            // The ID is registered and the row saved before sending, so a status report for it
            // finds both the set entry and the stored message.
            idSet.add(msg.getMsgId());
            String _msgJSON = JSON.toJSONString(msg);
            RTSMessage _rtsMsg = RTSMessage.newBuild(1,_msgJSON);
            String _sendJSON = JSON.toJSONString(_rtsMsg);
            ChatTable.getInstance().saveMessage(msg);
            liveEngine.sendP2PMessage(msg.getFrom(), _sendJSON, msg.getMsgId());
        }
    }

    /**
     * Same wrapping as sendP2PMessage, but nothing is saved and the ID is not tracked, so
     * onMessageSendStatus ignores its result.
     */
    @Override
    public void sendP2PCommandMessage(Message msg) {
        L.i(TAG, "sendMessage");
        if(liveEngine!=null) {
            if (TextUtils.isEmpty(msg.getAccount())) {
                msg.setAccount(ChatKit.getAccount());
            }
            String _msgJSON = JSON.toJSONString(msg);
            RTSMessage _rtsMsg = RTSMessage.newBuild(1,_msgJSON);
            String _sendJSON = JSON.toJSONString(_rtsMsg);
            liveEngine.sendP2PMessage(msg.getFrom(), _sendJSON, msg.getMsgId());
        }
    }

    @Override
    public void deleteChattingHistory(IMMessage msg) {

        if(msg!=null){
            ChatTable _table = ChatTable.getInstance();
            _table.deleteIMMessage(msg);
        }
    }

    @Override
    public void onMessageSendStatus(String messageID, boolean succ) {
        if(!TextUtils.isEmpty(messageID)) {
            // Only tracked IDs update the table and notify observers; the ID is then removed in
            // every case, so a repeated report for the same message is ignored.
            if (idSet.contains(messageID)) {
                ChatTable _table = ChatTable.getInstance();
                _table.updateMessageSendStatus(messageID,succ);
                callMsgStatusObserver(messageID,succ,mHandler);
            }
            idSet.remove(messageID);
        }
    }

    @Override
    public void receiveMessage(String _fromAccount, RTSMessage rtsMessage) {
        L.i(TAG,"receiveMessage");
        final List<Message> _list;
        // The data is parsed twice: first as a generic object to read "type", then into the
        // concrete message class. A type other than 1 or 3 is dropped without saving or notifying.
        JSONObject _jsonObject = JSON.parseObject(rtsMessage.getData());
        int _type = _jsonObject.getIntValue("type");
        // 1: 文本消息, 3: 图片消息
        if(_type == 1){
            final TextMessage msg = JSON.parseObject(rtsMessage.getData(),TextMessage.class);
            // Sender, local account and direction 1 overwrite whatever the peer put in those
            // fields.
            msg.setFrom(_fromAccount);
            msg.setAccount(ChatKit.getAccount());
            msg.setMsgDirection(1);
            _list = new ArrayList<Message>();
            _list.add(msg);
            ChatTable _table = ChatTable.getInstance();
            for (final Message _daoMsg:_list) {
                _table.saveMessage(_daoMsg);
            }
            // Both observers are looked up and null-checked when the task runs, so a missing
            // observer just skips that callback.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(observeReceiveMessage()!=null)   {
                        observeReceiveMessage().onEvent(_list);
                    }
                    if(getObserveReceiveMessageTips()!=null){
                        getObserveReceiveMessageTips().onEvent(_list);
                    }
                }
            });
        }else if(_type == 3){
            final ImageMessage msg = JSON.parseObject(rtsMessage.getData(),ImageMessage.class);
            msg.setFrom(_fromAccount);
            msg.setAccount(ChatKit.getAccount());
            msg.setMsgDirection(1);
            _list = new ArrayList<Message>();
            _list.add(msg);
            ChatTable _table = ChatTable.getInstance();
            for (final Message _daoMsg:_list) {
                _table.saveMessage(_daoMsg);
            }
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(observeReceiveMessage()!=null)   {
                        observeReceiveMessage().onEvent(_list);
                    }
                    if(getObserveReceiveMessageTips()!=null){
                        getObserveReceiveMessageTips().onEvent(_list);
                    }
                }
            });
        }
    }


}
