/*
 * Defines the single process-wide chat engine: a subclass is installed by class, then fetched with
 * getInstance. Concrete engines implement sending, receiving, deleting and importing messages. The
 * base class holds the shared pieces those methods use: the live engine passed to setLiveEngine, a
 * file zone engine built at construction, two received-message observer slots, and a list of
 * send-status observers that subclasses notify through callMsgStatusObserver.
 */
package com.chat.kit;

import android.os.Handler;

import com.chat.kit.file.QiniuImageZoneImpl;
import com.chat.kit.msg.IMMessage;
import com.chat.kit.msg.Message;
import com.chat.kit.observer.MsgStatusObserver;
import com.chat.kit.observer.Observer;
import com.norravo.core.LiveOKEngine;
import com.norravo.entity.RTSMessage;
import com.norravo.file.FileZoneEngine;

import java.util.ArrayList;
import java.util.List;

public abstract class ChatEngine {
    protected LiveOKEngine liveEngine;
    private   Observer<List<Message>> observeReceiveMessageTips;
    private Observer<List<Message>> observeReceiveMessage;
    // single instance, created by install()
    private static ChatEngine engine    = null;
    /**
     * Built during construction, so ChatKit.getContext() is read at the moment install creates the
     * instance.
     */
    private        FileZoneEngine     fileZoneEngine        = new QiniuImageZoneImpl(ChatKit.getContext());
    private List<MsgStatusObserver> msgStatusObservers = new ArrayList<MsgStatusObserver>();

    /**
     * Only the first successful call creates the engine; later calls are ignored, even with a
     * different class. The class needs an accessible no-argument constructor. If instantiation
     * fails, the stack trace is printed and engine stays null, so getInstance returns null until a
     * later install succeeds.
     */
    public static final void install(Class<? extends ChatEngine> _class) {
        if (engine == null) {
            try {
                engine = _class.newInstance();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    public static final ChatEngine getInstance() {
        return engine;
    }

    public final FileZoneEngine fileZoneEngine() {
        return fileZoneEngine;
    }

    public void setLiveEngine(LiveOKEngine liveEngine) {
        this.liveEngine = liveEngine;
    }

    /**
     * Null and already-registered observers (compared with equals) are ignored, so each observer
     * is notified once per event.
     */
    public void addMsgStatusObserver(MsgStatusObserver _add) {
        if (_add != null) {
            if (!msgStatusObservers.contains(_add)) {
                msgStatusObservers.add(_add);
            }
        }
    }

    public void removeMsgStatusObserver(MsgStatusObserver _remove) {
        if (_remove != null) {
            msgStatusObservers.remove(_remove);
        }
    }

    protected void callMsgStatusObserver(final String _msgID, final boolean succ, Handler _handler) {
        // The snapshot lets observers add or remove themselves during dispatch without disturbing
        // the loop; such changes apply from the next event.
        final List<MsgStatusObserver> _copy = new ArrayList<>(msgStatusObservers);
        if (_handler != null) {
            Runnable _runnable = new Runnable() {
                @Override
                public void run() {
                    for (MsgStatusObserver _call : _copy) {
                        _call.onEvent(_msgID, succ);
                    }
                }
            };
            // With a handler, observers run later on that handler's thread; without one, they run
            // synchronously on the caller's thread.
            _handler.post(_runnable);
        } else {
            for (MsgStatusObserver _call : _copy) {
                _call.onEvent(_msgID, succ);
            }
        }
    }

    /**
     * @param observer observer of received messages
     */
    public void observeReceiveMessage(Observer<List<Message>> observer) {
        // Single slot: a new observer replaces the previous one, and passing null clears it.
        observeReceiveMessage = observer;
    }

    /**
     * Protected read of the same slot, for subclasses delivering received messages.
     */
    protected Observer<List<Message>> observeReceiveMessage(){
        return observeReceiveMessage;
    }

    /**
     * Reports the send result of a message
     *
     * @param msgID Message ID
     * @param succ  The success or failure
     */
    public abstract void onMessageSendStatus(String msgID, boolean succ);

    public abstract void receiveMessage(String account, RTSMessage rtsMessage);

    /**
     * The transmission of P2P message
     *
     * @param msg the message
     */
    public abstract void sendP2PMessage(Message msg);

    public abstract void sendP2PCommandMessage(Message msg);

    public abstract void deleteChattingHistory(IMMessage msg);

    public abstract void importMessage(Message msg);



    public Observer<List<Message>> getObserveReceiveMessageTips() {
        return observeReceiveMessageTips;
    }

    public void setObserveReceiveMessageTips(Observer<List<Message>> observeReceiveMessageTips) {
        this.observeReceiveMessageTips = observeReceiveMessageTips;
    }

}
