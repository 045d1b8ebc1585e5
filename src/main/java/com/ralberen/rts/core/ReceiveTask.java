/*
 * Worker thread that takes queued items, each a session id with data, in arrival order and hands
 * each one to the observer registered for its session. Callers can put or remove observers and
 * post items from any thread. The thread starts itself in its constructor, parses each item's data
 * as a Packet and passes the packet's command, together with the raw string, to the observer.
 * Items for sessions with no observer are dropped. quit ends the loop by clearing the flag and
 * queuing a sentinel that wakes a blocked take.
 */
package com.ralberen.rts.core;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.evdano.im.packet.Packet;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

public class ReceiveTask extends Thread{
    /**
     * Sentinel compared by reference; it only wakes a blocked take during quit and is never
     * delivered to an observer.
     */
    private static final Item QUIT = new Item();
    /**
     * A synchronized map, which callers mutate while the worker thread reads it.
     */
    private Map<String, RTSReceiverObserver> observers = Collections.synchronizedMap(new HashMap<String, RTSReceiverObserver>(2));
    private LinkedBlockingQueue<Item> queue = new LinkedBlockingQueue<>();
    private volatile boolean running = false;


    private static class Item {
        public String sessionId;
        public String data;
    }

    Item buildItem(String _sessionId, String _data){
        Item _newItem = new Item();
        _newItem.sessionId = _sessionId;
        _newItem.data = _data;
        return _newItem;
    }

    /**
     * The thread runs as soon as the object is constructed, so callers make no separate start
     * call.
     */
    public ReceiveTask(){
        this.start();
    }

    public void put(String key, RTSReceiverObserver value) {
        observers.put(key, value);
    }

    public void remove(String key){
        observers.remove(key);
    }

    public void post(String sessionId, String data){
        queue.add(buildItem(sessionId,data));
    }

    public void quit(){
        running = false;
        queue.add(QUIT);
    }

    @Override
    public synchronized void run() {
        running = true;
        Log.i("ReceiveTask-"+getId(), "run.start....");
        while (running){
            try {
                Log.i("ReceiveTask-"+getId(), "run.take....");
                Item _item = queue.take();
                if(_item != QUIT){
                    RTSReceiverObserver _observer = observers.get(_item.sessionId);
                    if(_observer != null) {
                        try {
                            // A failure in parsing or in the observer is printed and skipped, so
                            // one bad item does not stop the loop.
                            Packet _packet = JSON.parseObject(_item.data, Packet.class);
                            _observer.onRTSReceiver(_packet.getCmd(),_item.data);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
                // Pauses about 50 ms after every item, releasing this thread's own monitor, which
                // limits delivery to roughly 20 items a second.
                wait(50);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Log.i("ReceiveTask-"+getId(), "run.....exit");
    }
}
