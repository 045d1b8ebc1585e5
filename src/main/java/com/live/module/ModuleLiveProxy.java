/*
 * Callback contract through which live-session code reaches its host, covering packet sending,
 * session accept and termination events, paint and score state, and logging. AnimPanel uses it
 * through LiveContainer.moduleLiveProxy to send packets back out.
 */
package com.live.module;

import com.evdano.im.packet.Packet;
import com.norravo.observer.ScoreObserver;

public interface ModuleLiveProxy {

     void sendPacket(Packet _packet);

     void onAcceptView();

     void onAcceptSession();

     void onRejectSession();

     void onCancelSession();

     void onHangUpSession();

     void endSession(String sessionID);

     String getPaintColor();

    void setPaintColor(String color);

    ScoreObserver getScoreObserver();

    void onLiveFinish();

    void sendToRemote(String account, String sid, Object content);

    boolean isLiveConnected();

    void openChat();

    void sendPPTSError(String fileName, boolean hasShow);

    void reportStatus();

    void saveLog(String s);

 }
