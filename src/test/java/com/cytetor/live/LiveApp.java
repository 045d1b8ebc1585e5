package com.cytetor.live;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quavovo.tim.ChatEngineFactory;
import com.ralberen.FoundationSetup;
import com.ralberen.core.util.HomeCompat;
import com.ralberen.kernel.account.AccountManager;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import io.agora.rtm.ErrorInfo;
import io.agora.rtm.LocalInvitation;
import io.agora.rtm.RemoteInvitation;
import io.agora.rtm.ResultCallback;
import io.agora.rtm.RtmCallEventListener;
import io.agora.rtm.RtmChannel;
import io.agora.rtm.RtmChannelAttribute;
import io.agora.rtm.RtmChannelListener;
import io.agora.rtm.RtmChannelMember;
import io.agora.rtm.RtmClient;
import io.agora.rtm.RtmClientListener;
import io.agora.rtm.RtmFileMessage;
import io.agora.rtm.RtmImageMessage;
import io.agora.rtm.RtmMediaOperationProgress;
import io.agora.rtm.RtmMessage;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.prisavex.framework.rtm.IRtmClient;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import stubserver.LiveRoutes;

/**
 * The app as the live lesson tests need it: the app's start, the student logged in against the stand-in server, then
 * its clients started (ClientCompat.startClient, as after a login), with the home screen showing. A teacher is another
 * device: an RTM client of its own, logged in with the server's token.
 */
final class LiveApp {

    static final String STUDENT = "13800007000";

    private LiveApp() {
    }

    static Application start() throws Exception {
        // The device plays sound files: each lasts half a second.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(500, 0));
        Application app = FoundationSetup.startLoggedIn(STUDENT);
        HomeCompat.setHome(true);
        return app;
    }

    static void stop() throws Exception {
        IRtmClient.getInstance().logout(false);
        ChatEngineFactory.destory();
        Field init = IMFactoryCompat.class.getDeclaredField("mInit");
        init.setAccessible(true);
        init.set(null, false);
        AccountManager.getInstance().exitAccount(false);
        HomeCompat.setHome(false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the next activity the app starts. */
    static Intent nextStartedActivity() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final Intent[] next = new Intent[1];
        FoundationSetup.waitOnClock(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The payload of a teacher's call: a WebRTC lesson. */
    static String lesson(String teacher, String channel, String lessonNo, boolean record) {
        JSONObject call = new JSONObject();
        if (record) {
            call.put("recordScreen", "record");
            call.put("recordQuality", 2);
        }
        call.put("callType", "WEBRTC");
        call.put("roomId", channel);
        call.put("lessonNo", lessonNo);
        call.put("classFile", "http://static-cdn.example/ppt/unit1.pdf");
        call.put("paintUrl", "https://board.service.example/board.html?lesson=" + lessonNo);
        call.put("teacherAccount", teacher);
        call.put("teacherName", "Miss Amy");
        call.put("teacherId", "t-" + teacher);
        call.put("teacherType", "0");
        call.put("lesson_start_time", 1700000000L);
        return call.toJSONString();
    }

    /** A teacher's device: RTM logged in, with what reached it. */
    static final class Teacher implements RtmClientListener, RtmCallEventListener, RtmChannelListener {
        final String account;
        final RtmClient client;
        final List<String> events = new CopyOnWriteArrayList<>();
        final List<String> channelMessages = new CopyOnWriteArrayList<>();
        final Map<String, RtmChannel> channels = new ConcurrentHashMap<>();
        LocalInvitation invitation;

        Teacher(String account) throws Exception {
            this.account = account;
            client = RtmClient.createInstance(RuntimeEnvironment.getApplication(), LiveRoutes.AGORA_APP_ID, this);
            client.getRtmCallManager().setEventListener(this);
            Request request = new Request.Builder().url("http://media-center.service.example/Agoraio-Api-getTokenV3")
                    .post(new FormBody.Builder().add("account", account).build()).build();
            String token;
            try (Response response = new OkHttpClient().newCall(request).execute()) {
                token = JSON.parseObject(response.body().string()).getJSONObject("data").getString("token");
            }
            client.login(token, account, callback("login"));
            FoundationSetup.waitOnClock(() -> events.contains("login"));
        }

        <T> ResultCallback<T> callback(final String name) {
            return new ResultCallback<T>() {
                @Override
                public void onSuccess(T responseInfo) {
                    events.add(name);
                }

                @Override
                public void onFailure(ErrorInfo errorInfo) {
                    events.add(name + " failed " + errorInfo.getErrorCode());
                }
            };
        }

        /** Opens the lesson's channel and calls the student into it. */
        void call(String student, String channel, String lessonNo, boolean record) throws Exception {
            RtmChannel ch = client.createChannel(channel, this);
            channels.put(channel, ch);
            ch.join(callback("joined " + channel));
            FoundationSetup.waitOnClock(() -> events.contains("joined " + channel));
            invitation = client.getRtmCallManager().createLocalInvitation(student);
            invitation.setChannelId(channel);
            invitation.setContent(lesson(account, channel, lessonNo, record));
            client.getRtmCallManager().sendLocalInvitation(invitation, callback("invited"));
        }

        /** Cancels the call and tells the student's app that the call is over, as the teacher's client does. */
        void cancel(String student) {
            client.getRtmCallManager().cancelLocalInvitation(invitation, callback("cancel"));
            hangUp(student);
        }

        /** Ends the lesson: the teacher's client tells the student's app that the call is over. */
        void hangUp(String student) {
            RtmMessage end = client.createMessage("AGORARTMUTALKEndCall_" + invitation.getChannelId() + "_EndByT");
            client.sendMessageToPeer(student, end, callback("end sent"));
        }

        void sendToChannel(String channel, String text) {
            channels.get(channel).sendMessage(client.createMessage(text), callback("sent " + text));
        }

        void logout() {
            client.logout(null);
        }

        @Override
        public void onLocalInvitationReceivedByPeer(LocalInvitation localInvitation) {
            events.add("received by peer");
        }

        @Override
        public void onLocalInvitationAccepted(LocalInvitation localInvitation, String response) {
            events.add("accepted");
        }

        @Override
        public void onLocalInvitationRefused(LocalInvitation localInvitation, String response) {
            events.add("refused");
        }

        @Override
        public void onLocalInvitationCanceled(LocalInvitation localInvitation) {
            events.add("canceled");
        }

        @Override
        public void onLocalInvitationFailure(LocalInvitation localInvitation, int errorCode) {
            events.add("failure " + errorCode);
        }

        @Override
        public void onRemoteInvitationReceived(RemoteInvitation remoteInvitation) {
        }

        @Override
        public void onRemoteInvitationAccepted(RemoteInvitation remoteInvitation) {
        }

        @Override
        public void onRemoteInvitationRefused(RemoteInvitation remoteInvitation) {
        }

        @Override
        public void onRemoteInvitationCanceled(RemoteInvitation remoteInvitation) {
        }

        @Override
        public void onRemoteInvitationFailure(RemoteInvitation remoteInvitation, int errorCode) {
        }

        @Override
        public void onConnectionStateChanged(int state, int reason) {
        }

        @Override
        public void onMessageReceived(RtmMessage message, String peerId) {
            events.add("peer " + peerId + ": " + message.getText());
        }

        @Override
        public void onImageMessageReceivedFromPeer(RtmImageMessage message, String peerId) {
        }

        @Override
        public void onFileMessageReceivedFromPeer(RtmFileMessage message, String peerId) {
        }

        @Override
        public void onMediaUploadingProgress(RtmMediaOperationProgress progress, long requestId) {
        }

        @Override
        public void onMediaDownloadingProgress(RtmMediaOperationProgress progress, long requestId) {
        }

        @Override
        public void onTokenExpired() {
        }

        @Override
        public void onPeersOnlineStatusChanged(Map<String, Integer> status) {
        }

        @Override
        public void onMemberCountUpdated(int memberCount) {
        }

        @Override
        public void onAttributesUpdated(List<RtmChannelAttribute> attributes) {
        }

        @Override
        public void onMessageReceived(RtmMessage message, RtmChannelMember fromMember) {
            channelMessages.add(fromMember.getUserId() + ": " + message.getText());
        }

        @Override
        public void onImageMessageReceived(RtmImageMessage message, RtmChannelMember fromMember) {
        }

        @Override
        public void onFileMessageReceived(RtmFileMessage message, RtmChannelMember fromMember) {
        }

        @Override
        public void onMemberJoined(RtmChannelMember member) {
            events.add("member joined " + member.getUserId());
        }

        @Override
        public void onMemberLeft(RtmChannelMember member) {
            events.add("member left " + member.getUserId());
        }
    }
}
