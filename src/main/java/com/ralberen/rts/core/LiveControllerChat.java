/*
 * Abstract controller that sends incoming session data to observers, one per session, through a
 * ReceiveTask worker thread; subclasses supply the sending side. A single shared instance is
 * created by reflection in getInstance and cleared by destroy. Observers register by session id,
 * and onReceive queues data that the worker delivers on its own thread. After quitTask, register,
 * unregister and receive calls are ignored until reset installs a new worker.
 */
package com.ralberen.rts.core;

import android.util.Log;

import com.evdano.im.packet.Packet;
import com.norravo.core.LiveOKEngine;

import java.util.List;

/**
 * Base controller that dispatches received RTS data to registered observers.
 */

public abstract class LiveControllerChat {
    private final String TAG = "LiveControllerChat";
    ReceiveTask mDataTask;
    public static LiveControllerChat instance = null;
    private LiveOKEngine mLiveEngine;


    public LiveControllerChat(){
       mDataTask = new ReceiveTask();
    }

    /**
     * Only the first call's class is used; later calls return the existing instance whatever class
     * they pass. If reflection fails, the exception is printed, null is returned and instance
     * stays null.
     */
    public static LiveControllerChat getInstance(Class<? extends LiveControllerChat> _class){
        if(instance == null) {
            try {
                instance =  _class.newInstance();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }

        }

        return instance;
    }

    public static synchronized void destroy(){
        if(instance != null){
            instance = null;
        }
    }

    public void quitTask(){
        if(mDataTask != null) {
            mDataTask.quit();
            mDataTask = null;
        }
    }

    /**
     * The new worker starts with an empty observer map, so observers registered before reset must
     * register again.
     */
    public void reset(){
        quitTask();
        mDataTask = new ReceiveTask();
    }

    public abstract void sendToRemote(String sessionid, String smsg, Object pkt);

    public abstract void sendListToRemote(String sessionid, String smsg, List<Packet> pktList);

    public void registerObserver(String sessionId, RTSReceiverObserver o){
        if(mDataTask!= null)
            mDataTask.put(sessionId, o);
    }

    public void unregisterObserver(String sessionId){
        if(mDataTask!= null)
            mDataTask.remove(sessionId);
    }

    public void onReceive(String sessionId, String data){
        Log.i(TAG, "onReceive, data =" + data);
        if(mDataTask!= null)
            mDataTask.post(sessionId, data);
    }

    public LiveOKEngine getRTSEngineProxy() {
        return mLiveEngine;
    }

    public void setRTSEngineProxy(LiveOKEngine rTSEngine) {
        mLiveEngine = rTSEngine;
    }


}
