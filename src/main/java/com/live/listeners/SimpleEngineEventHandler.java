/*
 * Receives Agora RTC engine callbacks, logs them under a tag chosen by the caller, and forwards
 * selected events to the RTSActivity given at construction. Each forwarding method reads the
 * activity through uiActivity() and checks it for null. destroy clears that reference, so after
 * destroy the events are only logged. Most forwarded calls run on the callback's own thread. The
 * exception is onError, which queues acceptSession on the activity's UI thread.
 */
package com.live.listeners;

import com.alibaba.fastjson.JSON;
import com.cytetor.core.util.L;
import com.ralberen.task.RunTask;
import com.live.rts.activity.RTSActivity;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.IRtcEngineEventHandlerEx;

/**
 * simple agora event handler
 */
public class SimpleEngineEventHandler extends IRtcEngineEventHandlerEx {
    /**
     * Log tag supplied by the creator, used by every log line in this handler.
     */
    protected String EVENT_TAG;
    RTSActivity rtsActivity;

        public SimpleEngineEventHandler(String EVENT_TAG, RTSActivity rtsActivity){
            this.EVENT_TAG=EVENT_TAG;
            this.rtsActivity = rtsActivity;
        }

        /**
         * Drops the activity reference so later callbacks skip the forwarding branches.
         */
        public synchronized void destroy(){
            this.rtsActivity=null;
        }

        /**
         * Every forwarding method reads the activity through this accessor.
         */
        protected RTSActivity uiActivity() {
            return rtsActivity;
        }

        @Override
        public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {
            L.i(EVENT_TAG, "onRejoinChannelSuccess");
            // The rejoin is passed on with the channel, uid and elapsed values unchanged.
            if(uiActivity()!=null)
                uiActivity().onRejoinChannelSuccess(channel,uid,elapsed);
        }

        @Override
        public void onWarning(int warn) {
            L.i(EVENT_TAG, "onWarning--->warn:" + warn);
        }

        @Override
        public void onLeaveChannel(RtcStats stats) {
            // The statistics object is serialized with fastjson only for the log line.
            L.i(EVENT_TAG, "onLeaveChannel--->RtcStats:" + JSON.toJSONString(stats));
        }

        /**
         * Engine statistics, network quality and stream message errors are accepted and ignored.
         */
        @Override
        public void onRtcStats(RtcStats stats) {

        }

        @Override
        public void onNetworkQuality(int uid, int txQuality, int rxQuality) {

        }

        @Override
        public void onStreamMessage(int uid, int streamId, byte[] data) {
            // Only delegates to the superclass; stream messages are not forwarded to the activity.
            super.onStreamMessage(uid, streamId, data);
        }

        @Override
        public void onStreamMessageError(int uid, int streamId, int error, int missed, int cached) {

        }

        @Override
        public void onAudioRouteChanged(int routing) {
            super.onAudioRouteChanged(routing);
            L.i(EVENT_TAG, "onAudioRouteChanged--->routing:" + routing);
        }

        @Override
        public void onClientRoleChanged(int oldRole, int newRole) {
        }

        @Override
        public void onAudioQuality(int uid, int quality, short delay, short lost) {
            L.i(EVENT_TAG, "onAudioQuality--->");
            if (uiActivity() != null) {
                // Only the quality value is passed on, and uid is ignored, so a report for any
                // user updates the same signal view; delay and loss are dropped.
                uiActivity().updateSignalView(quality);
            }
        }

        @Override
        public void onAudioVolumeIndication(IRtcEngineEventHandler.AudioVolumeInfo[] speakers, int totalVolume) {
            L.i(EVENT_TAG, "onAudioVolumeIndication--->totalVolume:" + totalVolume);
        }

        @Override
        public void onUserMuteAudio(int uid, boolean muted) {
            L.i(EVENT_TAG, "onUserMuteAudio--->uid:" + uid+",muted:"+muted);
        }

        @Override
        public void onUserJoined(int uid, int elapsed) {
            super.onUserJoined(uid, elapsed);
            if (uiActivity() != null) {
                // The join is recorded through the activity's saveLog as well as the normal log.
                uiActivity().saveLog("onUserJoined-->uid:" + uid+",elapsed:"+elapsed);
            }
            L.i(EVENT_TAG, "onUserJoined--->uid:" + uid);
        }


        @Override
        public void onRequestChannelKey() {
            L.i(EVENT_TAG, "onRequestChannelKey");
            if (uiActivity() != null) {
                // The engine's request for a new channel key is handled by the activity's
                // onRequestChannelKeyImpl.
                uiActivity().onRequestChannelKeyImpl();
            }
        }

        @Override
        public void onUserOffline(int uid, int reason) {
            L.i(EVENT_TAG, "onUserOffline--->uid:" + uid+",reason="+reason);
            // A local copy means the null check and the call use the same reference even if
            // destroy runs in between.
            RTSActivity activity = uiActivity();
            if (activity != null) {
                activity.onUserOffline(uid, reason);
            }
        }

        @Override
        public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
            L.i(EVENT_TAG, "onJoinChannelSuccess--->channel:" + channel);
            L.i(EVENT_TAG, "onJoinChannelSuccess--->uid:" + uid);

            if (uiActivity() != null) {
                // The join result is forwarded with the same channel, uid and elapsed values.
                uiActivity().onJoinChannelSuccess(channel, uid, elapsed);
            }
        }

        @Override
        public void onLastmileQuality(final int level) {
            L.i(EVENT_TAG, "onLastmileQuality--->quality:" + level);
        }

        @Override
        public void onError(int err) {
            L.i(EVENT_TAG, "onError--->err:" + err);
            // When err is 107 and RTSActivity reports the RTS connection as up, acceptSession is
            // queued on the UI thread. Inside that task, the activity returned by call() is
            // checked for null again before use. Every error, including 107, is also saved through
            // saveLog.
            final RTSActivity activity = uiActivity();
            if (activity != null) {
                if (err == 107 && RTSActivity.isRTS_CONNECTED()) {
                    activity.runOnUiThread(new RunTask<RTSActivity>(activity) {
                        @Override
                        public void run() {
                            RTSActivity activity = call();
                            if (activity != null) {
                                activity.acceptSession();
                            }
                        }
                    });
                }
                activity.saveLog("onError-->"+err);
            }
        }

        @Override
        public void onConnectionInterrupted() {
            // Interruption and loss of the connection are only recorded through saveLog; nothing
            // else is done here.
            if(uiActivity()!=null)
                uiActivity().saveLog("onConnectionInterrupted()");
        }

        @Override
        public void onConnectionLost() {
            if(uiActivity()!=null)
                uiActivity().saveLog("onConnectionLost()");
        }
    }
