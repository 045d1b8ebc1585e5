/*
 * Lazily created singleton that keeps a list of TipsEvent messages and a list of change listeners.
 * addMessage, addMessages and removeMessage change the list and then call notifyListener, which
 * posts through Lite.task.ui and calls each listener's onPadMsgChange. Listeners pull the current
 * messages with readList, which returns a copy. release disposes the instance and clears the
 * static reference, so the next getInstance builds an empty one.
 */
package com.cytetor.live.quick.pad;

import com.cytetor.live.quick.pad.entity.TipsEvent;

import java.util.ArrayList;
import java.util.List;

import org.prisavex.framework.Lite;
import org.prisavex.framework.disposable.Disposable;

public final class TipsEventManager implements Disposable {

    private static TipsEventManager INSTANCE;
    private List<TipsEvent> msgList;
    private boolean mSwitch;
    private List<OnTipsEventListener> onPadMsgChangeListenerList;

    public static TipsEventManager getInstance(){
        if(INSTANCE == null)
            INSTANCE = new TipsEventManager();
        return INSTANCE;
    }

    /**
     * Reports whether getInstance has run since the last release, without creating an instance.
     */
    public static boolean isInit(){
        if(INSTANCE == null)
            return Boolean.FALSE;
        else
            return Boolean.TRUE;
    }

    public static void release(){
        // dispose clears both lists before the reference is dropped, so anyone still holding the
        // old instance sees it empty.
        if(INSTANCE != null){
            INSTANCE.dispose();
            INSTANCE = null;
        }
    }

    private TipsEventManager() {
        // The switch starts on; it is only stored and returned here.
        mSwitch = Boolean.TRUE;
        onPadMsgChangeListenerList = new ArrayList<OnTipsEventListener>();
        msgList = new ArrayList<TipsEvent>();
    }

    public void setSwitch(boolean aSwitch) {
        mSwitch = aSwitch;
    }

    public boolean isSwitch() {
        return mSwitch;
    }

    public void addOnPadMsgChangeListener(OnTipsEventListener listener) {
        // indexOf compares with equals, so a listener already present is not added twice, and null
        // is ignored.
        if (onPadMsgChangeListenerList.indexOf(listener) == -1 && listener != null) {
            onPadMsgChangeListenerList.add(listener);
        }
    }

    public void removeOnPadMsgChangeListener(OnTipsEventListener listener) {
        if (onPadMsgChangeListenerList.indexOf(listener) != -1 && listener != null) {
            onPadMsgChangeListenerList.remove(listener);
        }
    }

    protected void notifyListener() {
        Lite.task.ui(new Runnable() {
            @Override
            public void run() {
                // The loop runs over a copy, so a listener may add or remove listeners inside
                // onPadMsgChange without disturbing iteration.
                List<OnTipsEventListener> arrayList_listener = new ArrayList<>(onPadMsgChangeListenerList);
                for (OnTipsEventListener listener : arrayList_listener) {
                    listener.onPadMsgChange();
                }
            }
        });
    }

    @Override
    public void dispose() {
        onPadMsgChangeListenerList.clear();
        msgList.clear();
    }

    public List<TipsEvent> readList(){
        List<TipsEvent> tips = new ArrayList<TipsEvent>(msgList);
        return tips;
    }

    public void addMessage(TipsEvent msg){
        msgList.add(msg);
        notifyListener();
    }

    public void addMessages(List<TipsEvent> msgs){
        // A null or empty list changes nothing and sends no notification.
        if(msgs != null && msgs.size() > 0){
            msgList.addAll(msgs);
            notifyListener();
        }
    }

    public void removeMessage(TipsEvent msg){
        // Listeners are notified even when msg was not in the list.
        msgList.remove(msg);
        notifyListener();
    }

    public void clearAllMessage(){
        // Unlike the other mutators, this sends no notification, so listeners see the empty list
        // only on their next readList.
        msgList.clear();
    }

}
