/*
 * Receives the RTC engine's callbacks, logs most of them under the tag given to the constructor,
 * and forwards a subset to four optional listeners attached through setters. These are channel
 * events, network quality, video state and connection or token events. A forward is skipped while
 * its listener is null, so callbacks that arrive before the setters run or after destroy are only
 * logged. Audio route changes also update SoundPlayer's headset flag, and poor local network
 * quality starts an asynchronous ping at most once every 30 seconds.
 */
package com.cytetor.rtc.listener;

import android.content.Context;
import android.media.AudioManager;

import com.alibaba.fastjson.JSON;
import com.cytetor.rtc.IRtcChannelListener;
import com.cytetor.rtc.IRtcStateListener;
import com.cytetor.rtc.SoundPlayer;
import com.ralberen.CoreKit;
import com.ralberen.kernel.util.L;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.IRtcEngineEventHandlerEx;

import org.prisavex.framework.util.StringCompat;

/**
 * 简单引擎事件处理程序
 */
public class SimpleEngineEventHandlerImpl extends IRtcEngineEventHandlerEx {
    protected String TAG;
    private IRtcChannelListener channelListener;
    private IRtcQualityListener qualityListener;
    private IRtcVideoListener rtcVideoListener;
    private IRtcStateListener connectionListener;
    private String channelId;

    /**
     * The interval is 10 seconds in milliseconds. time_stamp_network starts one interval in the
     * past, so the elapsed-time check in onNetworkQuality already passes on the first report.
     */
    private final long time_stamp_network_report=10*1000;
    private long time_stamp_network= System.currentTimeMillis()-time_stamp_network_report;
    /**
     * Minimum gap between pings, in milliseconds. time_stamp_ping starts at construction, so no
     * ping can fire during the first 30 seconds of this handler's life.
     */
    private long time_stamp_ping_report=30*1000;
    private long time_stamp_ping=System.currentTimeMillis();


    public SimpleEngineEventHandlerImpl(String TAG) {
        this.TAG=TAG;
    }

    /**
     * Nulls all four listeners so later callbacks only log. channelId and the timestamps are kept,
     * and the setters can attach new listeners afterwards.
     */
    public synchronized void destroy(){
        rtcVideoListener=null;
        channelListener=null;
        qualityListener=null;
        connectionListener=null;
    }


    @Override
    public void onClientRoleChanged(int oldRole, int newRole) {

    }

    @Override
    public void onLocalPublishFallbackToAudioOnly(boolean isFallbackOrRecover) {
        super.onLocalPublishFallbackToAudioOnly(isFallbackOrRecover);
        L.i(TAG,"onLocalPublishFallbackToAudioOnly>",isFallbackOrRecover);
        if(rtcVideoListener!=null)
            rtcVideoListener.onLocalToAudioOnly(isFallbackOrRecover);
    }

    @Override
    public void onRemoteSubscribeFallbackToAudioOnly(int uid, boolean isFallbackOrRecover) {
        super.onRemoteSubscribeFallbackToAudioOnly(uid, isFallbackOrRecover);
        L.i(TAG,"onRemoteSubscribeFallbackToAudioOnly uid=",uid,",isFallbackOrRecover=",isFallbackOrRecover);
        if(rtcVideoListener!=null)
            rtcVideoListener.onRemoteToAudioOnly(uid,isFallbackOrRecover);
    }

    @Override
    public void onLeaveChannel(RtcStats stats) {
        super.onLeaveChannel(stats);
        L.i(TAG,new String[]{channelId," onLeaveChannel->",
                JSON.toJSONString(stats)});
    }

    @Override
    public void onRemoteAudioStats(RemoteAudioStats stats) {
        super.onRemoteAudioStats(stats);
        L.i(TAG,StringCompat.string("onRemoteAudioStats-uid=",stats.uid));
    }

    @Override
    public void onFirstRemoteVideoFrame(int srcId,int width,int height,int elapsed) {
        // The engine's elapsed value goes into the listener's fourth parameter, which the
        // IRtcVideoListener declaration names width.
        super.onFirstRemoteVideoFrame(srcId,width, height, elapsed);
        L.i(TAG,"onFirstRemoteVideoFrame-->uid=",srcId,",w=",width,
                        " h=",height," elapsed=",elapsed);
        if(rtcVideoListener!=null){
            rtcVideoListener.onFirstRemoteVideoFrame(srcId,width,height,elapsed);
        }
    }

    @Override
    public void onFirstLocalAudioFrame(int elapsed) {
        super.onFirstLocalAudioFrame(elapsed);
        L.i(TAG,"onFirstLocalAudioFrame-->elapsed:",elapsed);
    }

    @Override
    public void onFirstRemoteAudioFrame(int uid, int elapsed) {
        super.onFirstRemoteAudioFrame(uid, elapsed);
        L.i(TAG,"onFirstRemoteAudioFrame-->uid:",uid,",elapsed:",elapsed);
    }

    @Override
    public void onFirstLocalVideoFrame(int i, int i1, int i2) {
        L.i(TAG,"onFirstLocalVideoFrame");
        super.onFirstLocalVideoFrame(i, i1, i2);

    }

    @Override
    public void onLocalVideoStateChanged(int localVideoState, int error) {
        L.i(TAG,StringCompat.string("onLocalVideoStateChanged->localVideoState=",localVideoState," error=",error));
        super.onLocalVideoStateChanged(localVideoState, error);
        if(rtcVideoListener!=null)
            rtcVideoListener.onLocalVideoStateChanged(localVideoState, error);
    }

    @Override
    public void onRemoteVideoStateChanged(int uid, int state, int reason, int elapsed) {
        super.onRemoteVideoStateChanged(uid, state, reason, elapsed);
        L.i(TAG,StringCompat.string("onRemoteVideoStateChanged->uid=",uid," state=",state," reason=",reason));
        if(rtcVideoListener!=null)
            rtcVideoListener.onRemoteVideoStateChanged( uid,  state,  reason,  elapsed);
    }

    @Override
    public void onVideoPublishStateChanged(String channel, int oldState, int newState, int elapseSinceLastState) {
        super.onVideoPublishStateChanged(channel, oldState, newState, elapseSinceLastState);
        L.i(TAG,"onVideoPublishStateChanged-->channel=",channel," oldState=",oldState," newState=",newState," elapseSinceLastState=",elapseSinceLastState);

    }

    @Override
    public void onAudioPublishStateChanged(String channel, int oldState, int newState, int elapseSinceLastState) {
        super.onAudioPublishStateChanged(channel, oldState, newState, elapseSinceLastState);
        L.i(TAG,"onAudioPublishStateChanged-->channel=",channel," oldState=",oldState," newState=",newState," elapseSinceLastState=",elapseSinceLastState);
    }

    @Override
    public void onAudioSubscribeStateChanged(String channel, int uid, int oldState, int newState, int elapseSinceLastState) {
        super.onAudioSubscribeStateChanged(channel, uid, oldState, newState, elapseSinceLastState);
        L.i(TAG,"onAudioSubscribeStateChanged-->channel=",channel," uid=",uid," oldState=",oldState," newState=",newState," elapseSinceLastState=",elapseSinceLastState);

    }

    @Override
    public void onFirstLocalAudioFramePublished(int elapsed) {
        super.onFirstLocalAudioFramePublished(elapsed);
        L.i(TAG,"onFirstLocalAudioFramePublished->",elapsed);
    }

    @Override
    public void onFirstLocalVideoFramePublished(int elapsed) {
        super.onFirstLocalVideoFramePublished(elapsed);
        if(rtcVideoListener!=null)
            rtcVideoListener.onFirstLocalVideoFramePublished( elapsed);
        L.i(TAG,"onFirstLocalVideoFramePublished->",elapsed);
    }

    @Override
    public void onVideoSubscribeStateChanged(String channel, int uid, int oldState, int newState, int elapseSinceLastState) {
        L.i(TAG,"onVideoSubscribeStateChanged-->channel=",channel," uid=",uid," oldState=",oldState," newState=",newState," elapseSinceLastState=",elapseSinceLastState);
        super.onVideoSubscribeStateChanged(channel, uid, oldState, newState, elapseSinceLastState);
        if(rtcVideoListener!=null)
            rtcVideoListener.onVideoSubscribeStateChanged(channel, uid, oldState, newState, elapseSinceLastState);

    }

    @Override
    public void onConnectionStateChanged(int i,int i2) {
        super.onConnectionStateChanged(i,i2);
    }

    @Override
    public void onUserOffline(int uid, int reason) {
        L.i(TAG,"onUserOffline--->uid:"+uid+",reason="+reason);
        if(channelListener!=null)channelListener.onUserOffline( uid,  reason);
    }

    @Override
    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
        L.i(TAG,"onJoinChannelSuccess--->channel:"+channel);
        L.i(TAG,"onJoinChannelSuccess--->uid:"+uid);
        if(channelListener!=null) channelListener.onJoinChannelSuccess( channel,  uid,  elapsed);
    }

    @Override
    public void onUserJoined(int uid, int elapsed) {
        super.onUserJoined(uid, elapsed);
        if(channelListener!=null) channelListener.onUserJoined( uid,elapsed);
        L.i(TAG,"onUserJoined--->uid:"+uid);
    }

    @Override
    public void onUserMuteAudio(int uid, boolean muted) {
        L.i(TAG,"onUserMuteAudio--->uid:"+uid+",muted:"+muted);
        if(channelListener!=null){
            channelListener.onUserMuteAudio( uid,  muted);
        }
    }


    @Override
    public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {
        L.i(TAG,"onRejoinChannelSuccess");
        if(channelListener!=null)channelListener.onRejoinChannelSuccess( channel,  uid,  elapsed);
    }

    @Override
    public void onAudioRouteChanged(int routing) {
        super.onAudioRouteChanged(routing);
        // The speakerphone and wired-headset readings below are used only in the log text and do
        // not affect the flag sent to SoundPlayer.
        boolean isSpeakerON=false;
        boolean isHeadsetOn=false;
        AudioManager audioManager = (AudioManager) CoreKit.getContext().getSystemService(Context.AUDIO_SERVICE);
        isSpeakerON= audioManager.isSpeakerphoneOn();
        isHeadsetOn=audioManager.isWiredHeadsetOn();

        String text = StringCompat.string("onAudioRouteChanged--->routing:",routing,",SpeakerphoneOn=",isSpeakerON,",WiredHeadsetOn=",isHeadsetOn);
        // Routing values 5 and 0 set the headset flag on, 3 and 4 set it off, and any other value
        // leaves SoundPlayer unchanged.
        if(routing==5){
            SoundPlayer.setHeadsetOn(true);
        }else if(routing==0){
            SoundPlayer.setHeadsetOn(true);
        }else if(routing==3){
            SoundPlayer.setHeadsetOn(false);
        }else if(routing==4){
            SoundPlayer.setHeadsetOn(false);
        }
        L.i(TAG,text);
    }

    @Override
    public void onAudioVolumeIndication(IRtcEngineEventHandler.AudioVolumeInfo[] speakers, int totalVolume) {
        // Only the total volume is logged; the per-speaker array is not read.
        L.i(TAG,"onAudioVolumeIndication--->totalVolume:"+totalVolume);
    }

    @Override
    public void onLastmileQuality(int quality) {
        L.i(TAG,"onLastmileQuality--->quality:"+quality);
    }

    @Override
    public void onNetworkQuality(int uid, int txQuality, int rxQuality) {
        L.i(TAG,StringCompat.string("onNetworkQuality--->uid:", uid,",txQuality:", txQuality,",rxQuality:", rxQuality));
        // The quality listener receives every report, whatever the timestamp window below does.
        if(qualityListener!=null)qualityListener.onNetworkQuality( uid,  txQuality,  rxQuality);
        long time_cha=System.currentTimeMillis()-time_stamp_network;
        // Refreshes time_stamp_network once more than 10 seconds have passed since the last
        // refresh.
        if(time_cha>time_stamp_network_report){
            time_stamp_network=System.currentTimeMillis();
        }



        // The ping logic runs only for uid 0; reports for other uids go only to the listener.
        if(uid==0){
            /**
             * 本地网络质量较差时 限频异步ping
             */
            int level=(txQuality+rxQuality)/2;
            // level is the integer average of the two qualities, so tx 4 and rx 3 give 7/2 = 3.
            // The ping path is taken only when that average reaches Quality.POOR or higher.
            if(level>=Quality.POOR){
                time_cha=System.currentTimeMillis()-time_stamp_ping;
                // The timestamp is reset only when a ping is sent, so a run of poor reports
                // arriving within 30 seconds of each other produces one ping, not one per report.
                if(time_cha>time_stamp_ping_report){
                    L.pingAsyn();
                    time_stamp_ping=System.currentTimeMillis();
                }
            }
        }

    }

    @Override
    public void onAudioQuality(int uid, int quality, short delay, short lost) {
        L.i(TAG,StringCompat.string("onAudioQuality--->uid=",uid));
    }



    @Override
    public void onRequestToken() {
        L.i(TAG,"onRequestToken");
        if(connectionListener!=null)connectionListener.onRequestToken();
    }

    @Override
    public void onTokenPrivilegeWillExpire(String token) {
        super.onTokenPrivilegeWillExpire(token);
        L.i(TAG,new String[]{"onTokenPrivilegeWillExpire-->token:",token});
        if(connectionListener!=null)connectionListener.onTokenPrivilegeWillExpire(token);
    }

    @Override
    public void onError(int err) {
        L.i(TAG,"onError--->err:"+err);
        // Engine errors are forwarded to channelListener, not connectionListener.
        if(channelListener!=null)channelListener.onError( err);
    }



    @Override
    public void onConnectionInterrupted() {
        // Interruption and loss are forwarded without logging.
        if(connectionListener!=null) connectionListener.onConnectionInterrupted();
    }



    @Override
    public void onConnectionLost() {
        if(connectionListener!=null) connectionListener.onConnectionLost();
    }

    /**
     * Each setter replaces its listener; passing null turns off that forward without affecting the
     * others.
     */
    public void setChannelListener(IRtcChannelListener channelListener) {
        this.channelListener = channelListener;
    }


    public void setQualityListener(IRtcQualityListener qualityListener) {
        this.qualityListener = qualityListener;
    }

    public void setRtcVideoListener(IRtcVideoListener rtcVideoListener) {
        this.rtcVideoListener = rtcVideoListener;
    }


    public void setConnectionListener(IRtcStateListener connectionListener) {
        this.connectionListener = connectionListener;
    }


    /**
     * channelId is read only by the onLeaveChannel log line.
     */
    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }
}
