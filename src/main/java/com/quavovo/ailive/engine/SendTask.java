/*
 * Worker thread that sends queued room messages one at a time. Any thread adds a ZegoMsg to the
 * unbounded queue with postMessage, and run takes messages off in order. It hands each to the
 * listener's onSendRoomMessage, but only while the listener exists and enableSendRoomMessage
 * returns true. Each loop pass pauses for interval, and a resent message waits longer first. quit
 * clears the running flag and interrupts the thread so the loop can end.
 */
package com.quavovo.ailive.engine;

import com.ralberen.kernel.util.L;
import com.quavovo.ailive.engine.listener.OnSendMessageListener;

import java.util.concurrent.LinkedBlockingQueue;

public class SendTask extends Thread {
    private volatile boolean running = false;

    private OnSendMessageListener onSendMessageListener;

    /**
     * Pause in milliseconds after each loop pass, which limits the send rate to about one message
     * per 120 ms.
     */
    private long interval = 120;

    private LinkedBlockingQueue<ZegoMsg> queue = new LinkedBlockingQueue<>();

    private String TAG = "SendTask";

    public SendTask() {
        L.i(TAG, "new...");
    }

    public void postMessage(int msgType, int msgCategory, String content) {
        ZegoMsg msg = new ZegoMsg();
        msg.content = content;
        msg.msgType = msgType;
        msg.msgCategory = msgCategory;
        this.queue.add(msg);
    }

    public void postMessage(ZegoMsg msg) {
        this.queue.add(msg);
    }

    public void quit() {
        L.i(TAG, "quit");
        this.running = false;
        interrupt();
    }

    /**
     * run is synchronized because wait() needs this thread's own monitor; wait releases it while
     * pausing.
     */
    @Override
    public synchronized void run() {
        this.running = true;
        L.i(TAG, "run+");
        while (running) {
            try {
                OnSendMessageListener listener = this.onSendMessageListener;
                // Without a listener, or while sending is disabled, messages stay queued and the
                // loop only sleeps for interval and checks again.
                if (listener != null && listener.enableSendRoomMessage()) {
                    // Blocks until a message arrives; quit() interrupts it, so the loop
                    // ends after the next message or the interrupt.
                    ZegoMsg msg = queue.take();
                    if (listener != null) {
                        // sendCount is not changed here; whoever reposts a message raises it.
                        // Example: sendCount 2 waits 2000 ms, and 3 or more also waits 2000 ms
                        // because of the cap. Counts of 0 and 1 are sent at once.
                        if (msg.sendCount > 1) {
                            // 重发时按发送次数等待，最多2秒
                            int waitTime = msg.sendCount * 1000;
                            if (waitTime > 2 * 1000) {
                                L.i(TAG, "waitTime->", waitTime);
                                wait(2 * 1000);
                            } else {
                                L.i(TAG, "waitTime->", waitTime);
                                wait(waitTime);
                            }
                        }
                        listener.onSendRoomMessage(msg);
                    }
                }
                L.i(TAG, "wait queue size>", queue.size());
                wait(interval);
            } catch (Exception e) {
                e.printStackTrace();
            }
            System.gc();
        }
        L.i(TAG, "run-");
        // The listener is cleared only once the loop has ended, so a thread is not reused after
        // quit.
        this.onSendMessageListener = null;
    }

    public void setOnSendMessageListener(OnSendMessageListener onSendMessageListener) {
        this.onSendMessageListener = onSendMessageListener;
    }
}
