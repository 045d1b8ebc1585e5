/*
 * Batches the board packets for one session and peer: start, move and end steps join a shared
 * cache and leave together through sendListToRemote 60 ms after the first one, while sendPacket
 * sends at once. The cache lock guards both the cache and the pending flag; sendRevokeTransaction
 * and end cancel the timer and flush on the caller's thread.
 */
package com.ralberen.rts.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.evdano.im.packet.Packet;
import com.evdano.im.packet.RtsPacket;
import com.evdano.im.packet.entity.BodyAction;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends the local drawing to the other side: stroke steps are gathered and sent as one list every
 * 60 ms, single packets go at once.
 */
public class TransactionManager {

    private static final int TIMER = 60;

    private final String sessionId;
    private final String toAccount;
    private final LiveControllerChat center;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Packet> cache = new ArrayList<>();
    /**
     * True while a flush is posted, so later packets do not post another.
     */
    private boolean pending;

    private final Runnable flush = new Runnable() {
        @Override
        public void run() {
            List<Packet> list;
            synchronized (cache) {
                list = new ArrayList<>(cache);
                cache.clear();
                pending = false;
            }
            // Sent outside the lock so queue is not blocked meanwhile; an empty cache still sends
            // an empty list.
            center.sendListToRemote(sessionId, toAccount, list);
        }
    };

    public TransactionManager(String sessionId, String toAccount, Context context, LiveControllerChat center) {
        this.sessionId = sessionId;
        this.toAccount = toAccount;
        this.center = center;
    }

    private void queue(Packet packet) {
        synchronized (cache) {
            cache.add(packet);
            if (pending) {
                return;
            }
            pending = true;
        }
        // Only the first packet of a window posts the timer: packets at 0, 20 and 50 ms go out as
        // one list near 60 ms, and one at 70 ms opens a new window.
        handler.postDelayed(flush, TIMER);
    }

    public void sendStartTransaction(Packet packet) {
        queue(packet);
    }

    public void sendMoveTransaction(Packet packet) {
        queue(packet);
    }

    public void sendEndTransaction(Packet packet) {
        queue(packet);
    }

    public void sendPacket(Packet packet) {
        center.sendToRemote(sessionId, toAccount, packet);
    }

    /**
     * The board's packet commands have no undo (the receiving side knows none), so only what is
     * still queued goes out.
     */
    public void sendRevokeTransaction() {
        handler.removeCallbacks(flush);
        flush.run();
    }

    /**
     * Command 10 with a body clears the other side's board.
     */
    public void sendClearSelfTransaction() {
        RtsPacket<BodyAction> packet = new RtsPacket<>();
        packet.setCmd(10);
        packet.setData(new BodyAction());
        // Goes out at once, ahead of stroke packets still waiting in the cache.
        sendPacket(packet);
    }

    public void end() {
        handler.removeCallbacks(flush);
        flush.run();
    }
}
