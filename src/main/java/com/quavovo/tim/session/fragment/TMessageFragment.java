/*
 * Hosts a one-to-one chat screen that joins a message list panel and an input panel for the
 * session named in the fragment arguments. Once the activity exists, parseIntent builds a
 * Container from those arguments, then creates or reloads both panels and registers their
 * observers along with this fragment's own TIMManager message listener. New messages from the SDK
 * are converted to IMMessage objects, added to the list panel, and followed by a read receipt.
 * Outgoing text and image messages are copied into engine message objects and sent through
 * ChatEngineFactory. Lifecycle, back-press and activity-result events are forwarded to the panels.
 */
package com.quavovo.tim.session.fragment;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chat.kit.ChatKit;
import com.chat.kit.R;
import com.chat.kit.msg.IMMessage;
import com.chat.kit.msg.ImageMessage;
import com.chat.kit.msg.MsgDirection;
import com.chat.kit.msg.MsgType;
import com.chat.kit.msg.TextMessage;
import com.chat.kit.msg.attachment.ImageAttachment;
import com.chat.kit.msg.constant.SessionTypeEnum;
import com.chat.kit.session.SessionCustomization;
import com.chat.kit.session.actions.BaseAction;
import com.chat.kit.session.actions.ImageAction;
import com.chat.kit.session.actions.PhraseAction;
import com.chat.kit.session.fragment.BaseMessageFragment;
import com.chat.kit.session.module.Container;
import com.chat.kit.session.module.panel.InputPanel;
import com.chat.kit.session.module.panel.MessageListPanel;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageListener;
import com.quavovo.tim.ChatEngineFactory;
import com.quavovo.tim.session.compat.TIMCompat;
import com.quavovo.tim.session.module.input.TInputPanelEx;
import com.quavovo.tim.session.module.list.TMessageListPanelEx;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TMessageFragment extends BaseMessageFragment {
    private View rootView;
    protected String sessionId;
    protected SessionTypeEnum sessionType;

    // modules
    protected InputPanel inputPanel;
    protected MessageListPanel messageListPanel;

    // customization
    private SessionCustomization customization;

    protected final static String TAG = "MessageActivity";

    // 收到新消息
    TIMMessageListener incomingMessageObserver = new TIMMessageListener() {

        @Override
        public boolean onNewMessages(List<TIMMessage> messages) {
            // The batch is reversed on a copy, so the SDK's list is left untouched, before
            // conversion and display.
            List<TIMMessage> reversedMessages = new ArrayList<>(messages);
            Collections.reverse(reversedMessages);
            List<IMMessage> incomingMessages = new ArrayList<>();
            List<IMMessage> imMessages = TIMCompat.incomingIMMessage(reversedMessages);
            // If conversion yields null, the list panel still gets an empty list instead of null.
            if (imMessages != null) {
                incomingMessages.addAll(imMessages);
            }
            messageListPanel.onIncomingMessage(incomingMessages);
            sendMsgReceipt();
            // Returning false does not consume the batch, so other listeners registered with
            // TIMManager still receive it.
            return false;
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This runs after onCreateView, so rootView is already inflated when parseIntent hands it
        // to the panels.
        parseIntent();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.chatkit_message_fragment, container, false);

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Both panels are used without null checks, so this relies on parseIntent having already
        // run.
        inputPanel.onPause();
        messageListPanel.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        messageListPanel.onResume();

        // While the chat is in front, the hardware volume keys adjust the voice-call stream.
        getActivity().setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        messageListPanel.onDestroy();
        // Removes the same listener instance that parseIntent added, so TIMManager stops calling a
        // destroyed fragment.
        registerObservers(false);
        if (inputPanel != null) {
            inputPanel.onDestroy();
        }
    }

    @Override
    public boolean onBackPressed() {
        // Collapsing an open input panel takes priority over list handling; returning false lets
        // the host handle the back press.
        if (inputPanel.collapse(true)) {
            return true;
        }

        if (messageListPanel.onBackPressed()) {
            return true;
        }

        return false;
    }

    public void refreshMessageList() {
        messageListPanel.refreshMessageList();
    }

    private void parseIntent() {
        // The four argument keys read here are "account", "type", "anchor" and "customization".
        sessionId = getArguments().getString("account");
        sessionType = (SessionTypeEnum) getArguments().getSerializable("type");
        IMMessage anchor = (IMMessage) getArguments().getSerializable("anchor");
        customization = (SessionCustomization) getArguments().getSerializable("customization");
        Container container = new Container(getActivity(), sessionId, sessionType, this);

        // On the first call both panels are built; on later calls the existing panels are reloaded
        // with the new container, anchor and customization.
        if (messageListPanel == null) {
            messageListPanel = new TMessageListPanelEx(container, rootView, anchor, false);
        } else {
            messageListPanel.reload(container, anchor);
        }

        if (inputPanel == null) {
            inputPanel = new TInputPanelEx(container, rootView, getActionList());
            // The customization is attached right after construction, since the constructor only
            // takes the container, view and actions.
            inputPanel.setCustomization(customization);
        } else {
            inputPanel.reload(container, customization);
        }

        messageListPanel.registerObservers(true);
        inputPanel.registerObservers(true);

        // The fragment's own SDK listener is added only after both panels have registered their
        // observers.
        registerObservers(true);

        if (customization != null) {
            // The background is only changed when a customization was passed; otherwise the panel
            // keeps its default.
            messageListPanel.setChattingBackground(customization.backgroundUri, customization.backgroundColor);
        }
    }

    private void registerObservers(boolean register) {
        if (register) {
            TIMManager.getInstance().addMessageListener(incomingMessageObserver);
        } else {
            TIMManager.getInstance().removeMessageListener(incomingMessageObserver);
        }

    }

    @Override
    public void setInputText(String content) {
        if (inputPanel != null) {
            inputPanel.setInputText(content);
        }
    }

    @Override
    public boolean sendMessage(IMMessage message) {
        // The subclass hook runs first; when it refuses, nothing is sent and the list is not
        // updated.
        if ( !isAllowSendMessage(message) ) {
            return false;
        }

        // 3: image message, 1: text message
        if (message.getMsgType() == MsgType.image) {
            ImageMessage imMessage = new ImageMessage();
            imMessage.setFrom(message.getFromAccount());
            imMessage.setAccount(ChatKit.getAccount());
            // The body starts as the message content and is replaced by the attachment's path when
            // an attachment is present.
            imMessage.setBody(message.getContent());
            imMessage.setMsgId(message.getMsgId());
            imMessage.setTime(System.currentTimeMillis());
            imMessage.setMsgDirection(MsgDirection.Out);
            ImageAttachment imageAttachment = (ImageAttachment) message.getAttachment();
            if (null != imageAttachment) {
                imMessage.setBody(imageAttachment.getPath());
            }
            ChatEngineFactory.getInstance().sendP2PMessage(imMessage);
            // 更新本地消息列表
            messageListPanel.onMsgSend(message);

        } else {
            if (message.getMsgType() == MsgType.text) {
                TextMessage imMessage = new TextMessage();
                imMessage.setFrom(message.getFromAccount());
                imMessage.setAccount(ChatKit.getAccount());
                imMessage.setBody(message.getContent());
                imMessage.setMsgId(message.getMsgId());
                imMessage.setTime(System.currentTimeMillis());
                imMessage.setMsgDirection(MsgDirection.Out);
                ChatEngineFactory.getInstance().sendP2PMessage(imMessage);
                // 更新本地消息列表
                messageListPanel.onMsgSend(message);
            }

        }

        // True only means the gate passed, not that the engine delivered anything.
        return true;
    }

    @Override
    public boolean resendMessage(IMMessage message) {
        if ( !isAllowSendMessage(message) ) {
            return false;
        }

        if (message.getMsgType() == MsgType.image) {
            ImageMessage imMessage = new ImageMessage();
            imMessage.setFrom(message.getFromAccount());
            imMessage.setAccount(ChatKit.getAccount());
            imMessage.setBody(message.getContent());
            imMessage.setMsgId(message.getMsgId());
            imMessage.setTime(System.currentTimeMillis());
            imMessage.setMsgDirection(MsgDirection.Out);
            imMessage.setObjMessage(message.getMessage());
            ImageAttachment imageAttachment = (ImageAttachment) message.getAttachment();
            if (null != imageAttachment) {
                imMessage.setBody(imageAttachment.getPath());
            }
            ChatEngineFactory.getInstance().sendP2PMessage(imMessage);

        } else {
            if (message.getMsgType() == MsgType.text) {
                TextMessage imMessage = new TextMessage();
                imMessage.setFrom(message.getFromAccount());
                imMessage.setAccount(ChatKit.getAccount());
                imMessage.setBody(message.getContent());
                imMessage.setMsgId(message.getMsgId());
                imMessage.setTime(System.currentTimeMillis());
                imMessage.setMsgDirection(MsgDirection.Out);
                imMessage.setObjMessage(message.getMessage());
                ChatEngineFactory.getInstance().sendP2PMessage(imMessage);
            }

        }

        return true;
    }

    @Override
    public void onInputPanelExpand() {
        // Scrolls to the end so the latest messages stay visible above the expanded input area.
        messageListPanel.scrollToBottom();
    }

    @Override
    public void shouldCollapseInputPanel() {
        inputPanel.collapse(false);
    }

    @Override
    public boolean isLongClickEnabled() {
        // Long clicks on messages are blocked while the input panel is recording.
        return !inputPanel.isRecording();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both panels receive every result, so each must ignore request codes it did not start.
        inputPanel.onActivityResult(requestCode, resultCode, data);
        messageListPanel.onActivityResult(requestCode, resultCode, data);
    }

    // 操作面板集合
    protected List<BaseAction> getActionList() {
        // Subclasses can override this to change the panel's actions; it is only read when the
        // input panel is first created, not when it is reloaded.
        List<BaseAction> actions = new ArrayList<>();
        actions.add(new ImageAction(false));
        actions.add(new PhraseAction(false, true));

        return actions;
    }

    /**
     * 发送已读回执
     */
    private void sendMsgReceipt() {
        // Called after every incoming batch, including an empty one.
        messageListPanel.sendReceipt();
    }

    public void receiveReceipt() {
        messageListPanel.receiveReceipt();
    }

    protected boolean isAllowSendMessage(final IMMessage message) {
        // Always allows sending; subclasses override this to block sendMessage and resendMessage.
        return true;
    }
}
