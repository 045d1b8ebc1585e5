/*
 * Defines the abstract base for a chat engine that is kept as one process-wide instance. install
 * creates it by reflection from a subclass, getInstance returns it, and destory disposes it and
 * clears the slot so a later install can create a new one. Subclasses supply login, messaging,
 * storage and UI operations. The base keeps a list of send-status listeners, plus single slots for
 * the receive observer, the two tip observers and a spare listener. notifyOnSendMessageListener
 * sends one send result to a snapshot of that list, either inline or inside a runnable.
 */
package com.chat.kit;

import com.chat.kit.listener.OnEventListener;
import com.chat.kit.listener.OnSendMessageListener;
import com.chat.kit.msg.IMMessage;
import com.chat.kit.msg.UMessage;

import java.util.ArrayList;
import java.util.List;

import org.prisavex.framework.Lite;
import org.prisavex.framework.cloud.CloudStorage;
import org.prisavex.framework.disposable.Disposable;
import org.prisavex.framework.rtm.OnSpareListener;

public abstract class ChatClient implements Disposable {

    private static ChatClient engine;
    private List<OnSendMessageListener> msgStatusObservers = new ArrayList<>();

    private OnEventListener<List<UMessage>> observeReceiveMessage;

    private OnEventListener<List<UMessage>> observeReceiveMessageTips;

    private OnEventListener<List<UMessage>> observeSendMessageTips;

    private OnSpareListener spareListener;


    /**
     * Does nothing if an engine already exists, so a second install with another class is ignored.
     * The class needs an accessible no-argument constructor; if instantiation throws one of the
     * caught exceptions, the error is printed and engine stays null.
     */
    public static final void install(Class<? extends ChatClient> engineClaz) {

        if (engine == null) {
            try {
                engine = engineClaz.newInstance();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Disposes the engine before clearing the static slot; with no engine installed it does
     * nothing.
     */
    public static void destory() {
        if (engine != null) {
            engine.dispose();
            engine = null;
        }
    }


    /**
     * Returns null until install succeeds, and again after destory.
     */
    public static final ChatClient getInstance() {
        return engine;
    }


    public abstract void loginAsync();

    public abstract void initUI();

    public abstract void unInitUI();

    public abstract void logout(boolean clearLocal);



    public abstract void sendP2PMessage(UMessage message);

    public abstract void sendCustomMessage(String account, byte[] data);

    public abstract boolean isOnline();

    /**
     * 消息发送状态回调
     */
    public abstract void onMessageSendStatus(String msgId, final boolean isSuccess);


    /**
     * 添加或更新一条消息
     */
    public abstract void importMessage(UMessage uMessage);

    /**
     * 删除聊天记录
     */
    public abstract void deleteChattingHistory(IMMessage mms);

    /**
     * 获取文件传输云服务
     */
    public abstract CloudStorage getFileKoDo();

    public abstract void setNickName(String account, String nikeName);

    /**
     * Null and duplicates (by equals) are ignored, so a listener added twice is still notified
     * once per result.
     */
    public void addOnSendMessageListener(OnSendMessageListener listener){
        if (listener == null)return;
        if (!msgStatusObservers.contains(listener))
            msgStatusObservers.add(listener);
    }

    public void removeOnSendMessageListener(OnSendMessageListener listener){
      if (listener != null)
          msgStatusObservers.remove(listener);
    }

    protected void notifyOnSendMessageListener(final String msgId, final boolean isSuccess, boolean isUI) {
        // Callbacks iterate over this copy, so adding or removing listeners during a callback, or
        // before the runnable runs, does not change who gets this result.
        final List<OnSendMessageListener> _copy = new ArrayList<>(msgStatusObservers);

        if (isUI){
            Runnable runnable = new Runnable() {
                @Override
                public void run() {

                    for (OnSendMessageListener msgobserver : _copy) {
                        msgobserver.onSendMessage(msgId, isSuccess);
                    }
                }
            };

            // With isUI true, the callbacks are wrapped in a runnable and handed to Lite.task.ui
            // instead of being called here.
            Lite.task.ui(runnable);

        }else{
            for (OnSendMessageListener msgobserver : _copy) {
                msgobserver.onSendMessage(msgId, isSuccess);
            }
        }
    }


    /**
     * Only one receive observer is kept: setting another replaces it, and null clears it.
     * Subclasses read it through the protected no-argument overload.
     */
    public void observeReceiveMessage(OnEventListener<List<UMessage>> msgObserver) {
        this.observeReceiveMessage = msgObserver;
    }

    protected OnEventListener<List<UMessage>> observeReceiveMessage(){
        return this.observeReceiveMessage;
    }

    public OnEventListener<List<UMessage>> getObserveReceiveMessageTips() {
        return observeReceiveMessageTips;
    }

    public void setObserveReceiveMessageTips(OnEventListener<List<UMessage>> observeReceiveMessageTips) {
        this.observeReceiveMessageTips = observeReceiveMessageTips;
    }

    public OnSpareListener getSpareListener() {
        return spareListener;
    }

    public void setSpareListener(OnSpareListener spareListener) {
        this.spareListener = spareListener;
    }

    public OnEventListener<List<UMessage>> getObserveSendMessageTips() {
        return observeSendMessageTips;
    }

    public void setObserveSendMessageTips(OnEventListener<List<UMessage>> observeSendMessageTips) {
        this.observeSendMessageTips = observeSendMessageTips;
    }
}
