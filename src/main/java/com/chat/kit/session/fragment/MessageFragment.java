/*
 * Drives one chat conversation screen: it binds a message list panel and an input panel to a
 * session and sends outgoing text and image messages through the shared chat client. It also turns
 * incoming message batches into list entries. onCreateView inflates rootView first;
 * onActivityCreated then calls parseIntent, which reads the fragment arguments, creates or reloads
 * both panels with that view and registers the incoming-message observer. onDestroy unregisters
 * that observer. An image is uploaded first; the upload callbacks either send a copy that carries
 * the returned URL or mark the message failed and save it, and they post list updates to the UI
 * thread.
 */
package com.chat.kit.session.fragment;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.chat.kit.ChatClient;
import com.chat.kit.ChatKit;
import com.chat.kit.R;
import com.chat.kit.common.dao.ChatTable;
import com.chat.kit.listener.OnEventListener;
import com.chat.kit.msg.IMMessage;
import com.chat.kit.msg.ImageMessage;
import com.chat.kit.msg.MessageBuilder;
import com.chat.kit.msg.TextMessage;
import com.chat.kit.msg.UMessage;
import com.chat.kit.msg.attachment.ImageAttachment;
import com.chat.kit.msg.constant.SessionTypeEnum;
import com.chat.kit.sdk.msg.model.AttachmentProgress;
import com.chat.kit.session.SessionCustomization;
import com.chat.kit.session.actions.BaseAction;
import com.chat.kit.session.actions.ImageAction;
import com.chat.kit.session.actions.PhraseAction;
import com.chat.kit.session.module.Container;
import com.chat.kit.session.module.input.InputPanelEx;
import com.chat.kit.session.module.list.MessageListPanelEx;
import com.chat.kit.session.module.panel.InputPanel;
import com.chat.kit.session.module.panel.MessageListPanel;
import com.ralberen.common.util.file.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.prisavex.framework.cloud.OnCloudUploadListener;

/**
 * 消息收发模块
 * <p/>
 */

public class MessageFragment extends BaseMessageFragment {

    /**
     * Read from the "customization" argument and may be null; when null, parseIntent sets no chat
     * background and the input panel receives null.
     */
    private SessionCustomization customization;

    protected static final String TAG = "MessageActivity";

    // p2p对方Account或者群id
    protected String sessionId;

    // 聊天对象类型，单聊或群组
    protected SessionTypeEnum sessionType;

    /**
     * Built once in parseIntent and reloaded on later calls; onPause, onResume and the other
     * delegating methods use it without a null check, so they rely on parseIntent having run.
     */
    protected MessageListPanel messageListPanel;

    protected InputPanel inputPanel;

    /**
     * Passed to both panel constructors, so it must be inflated before parseIntent runs; the
     * fragment order of onCreateView before onActivityCreated guarantees this.
     */
    private View rootView;


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs here rather than in onCreate because the panels need both the inflated rootView and
        // an attached activity for the Container.
        parseIntent();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.chatkit_message_fragment, container, false);
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        inputPanel.onPause();
        messageListPanel.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();

        messageListPanel.onResume();
        getActivity().setVolumeControlStream(AudioManager.STREAM_VOICE_CALL); // 设置音量控制的音频流为通话声音
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        messageListPanel.onDestroy();
        // Unregistering after the list panel is destroyed stops the client from delivering new
        // batches to a dead panel.
        registerObservers(false);
        // Unlike the list panel, the input panel is null-checked here before it is destroyed.
        if (inputPanel != null) {
            inputPanel.onDestroy();
        }
    }

    /**
     * 按键和接口事件处理
     */

    @Override
    public boolean onBackPressed() {
        // 再输入面板处理Back事件
        if (inputPanel.collapse(true)) {
            // collapse(true) reports whether the input panel consumed Back, for example by closing
            // an expanded area, so the list panel is only asked when the input panel had nothing
            // to close.
            return true;
        }

        // 消息列表处理Back事件
        if (messageListPanel.onBackPressed()) {
            return true;
        }

        // Returning false lets the host activity handle Back normally.
        return false;
    }

    public void refreshMessageList() {

        messageListPanel.refreshMessageList();
    }

    /**
     * 初始化消息列表
     */
    private void parseIntent() {
        // Requires non-null arguments carrying "account", "type", "anchor" and "customization";
        // anchor and customization may be absent, and the casts then yield null.
        sessionId = getArguments().getString("account");
        sessionType = (SessionTypeEnum) getArguments().getSerializable("type");
        IMMessage anchor = (IMMessage) getArguments().getSerializable("anchor");

        customization = (SessionCustomization) getArguments().getSerializable("customization");

        // The Container groups the activity, the session and this fragment, so the panels can call
        // back into sendMessage, onInputPanelExpand and the other overrides.
        Container container = new Container(getActivity(), sessionId, sessionType, this);

        // On the first call both panels are created; on a repeated call they are reused and given
        // the new container, so re-entering the session does not inflate new panels.
        if (messageListPanel == null) {
            messageListPanel = new MessageListPanelEx(container, rootView, anchor, false);
        } else {
            messageListPanel.reload(container, anchor);
        }

        if (inputPanel == null) {
            // Actions come from getActionList, so a subclass can change the input panel's action
            // set without touching this method.
            inputPanel = new InputPanelEx(container, rootView, getActionList());
            inputPanel.setCustomization(customization);
        } else {
            inputPanel.reload(container, customization);
        }

        // 注册消息列表的监听
        messageListPanel.registerObservers(true);

        // 注册输入面板的监听
        inputPanel.registerObservers(true);

        // 监听消息接收
        registerObservers(true);

        // 聊天面板的一些定制化设置

        if (customization != null) {
            // Applied after the panels exist because the background is drawn on the list panel's
            // views.
            messageListPanel.setChattingBackground(customization.backgroundUri, customization.backgroundColor);
        }

    }

    /**
     * Registration passes incomingMessageObserver2 to the client; unregistration passes null in
     * its place.
     */
    private void registerObservers(boolean register) {
        if (register) {
            ChatClient.getInstance()
                    .observeReceiveMessage(incomingMessageObserver2);

        } else {
            ChatClient.getInstance()
                    .observeReceiveMessage(null);
        }

    }

    @Override
    public void setInputText(String text) {
        if (inputPanel != null) {
            inputPanel.setInputText(text);
        }
    }

    /**
     * ************************ 消息收发 ********************************
     */


    /**
     * 发送消息后，更新本地消息列表
     **/
    @Override
    public boolean sendMessage(final IMMessage message) {
        // The hook comes first, so a subclass can refuse a message before anything is built or
        // sent; the refusal returns false.
        if (!isAllowSendMessage(message)) {
            return false;
        }
        // Type 3 is treated as an image and type 1 as text; any other type falls through both
        // branches and returns true without sending or listing anything.
        if (message.getMsgType() == 3) {
            // A separate wire message is built while the original IMMessage stays in the list; the
            // callbacks below change the original's status so the list reflects the upload.
            final ImageMessage newMessage = new ImageMessage();
            newMessage.setFrom(message.getFromAccount());
            newMessage.setAccount(ChatKit.getAccount());
            newMessage.setBody(message.getContent());
            newMessage.setMsgId(message.getMsgId());
            newMessage.setTime(System.currentTimeMillis());
            newMessage.setMsgDirection(0);

            // If the attachment is null, nothing is uploaded or sent, yet the message is still
            // added to the list at the end of this branch.
            ImageAttachment attachment = (ImageAttachment) message.getAttachment();
            if (attachment != null) {

                File file = new File(attachment.getPath());
                // The body holds the local path only until the upload succeeds and replaces it
                // with the remote URL.
                newMessage.setBody(attachment.getPath());
                // File.length returns 0 for a missing file, so a bad path gives a size of 0
                // instead of an exception.
                newMessage.setSize(file.length());

                if (FileUtil.hasExtentsion(file.getName())) {
                    newMessage.setExtension(FileUtil.getExtensionName(file.getName()));
                }
                newMessage.setWidth(attachment.getWidth());
                newMessage.setHeight(attachment.getHeight());
                // Captured once so that every progress callback scales against the same total.
                final long imageSize = file.length();
                // The upload is keyed by the message id, and the progress callback passes its key
                // into AttachmentProgress.
                ChatClient.getInstance().getFileKoDo().uploadFile(attachment.getPath(), message.getMsgId(), new OnCloudUploadListener() {
                    @Override
                    public void OnCloudSuccess(String s, String s1, String url) {
                        // Sending happens only after a URL exists, so the receiver never gets a
                        // local path; this callback sets no status and sends no list update.
                        newMessage.setBody(url);
                        ChatClient.getInstance().sendP2PMessage(newMessage);
                    }

                    @Override
                    public void OnCloudError(String key, final int ecode) {
                        // Both copies are marked with status 3 and the wire copy is persisted, so
                        // the failure survives a restart; the list is told the send failed.
                        message.setStatus(3);

                        newMessage.setStatus(3);
                        ChatTable.getInstance().saveMessage(newMessage);
                        // The callback can arrive after the fragment has detached; the UI update
                        // is then skipped, but the failed status is already saved.
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    messageListPanel.onMessageStatusChange(message.getMsgId(), false);
                                    // Only error code 2 shows a toast; other codes just mark the
                                    // message failed.
                                    if (ecode == 2) {
                                        Toast.makeText(getActivity(), "服务异常-101", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void OnCloudProgress(String s, double percentDone) {
                        if (messageListPanel != null) {
                            // Converts the fraction into bytes, e.g. imageSize 200000 and
                            // percentDone 0.25 give done = 50000.
                            long done = (long) (imageSize * percentDone);
                            // Status 2 is set only when the fraction is exactly 1.0, because the
                            // doubles are compared for equality.
                            if (percentDone == 1) {
                                message.setStatus(2);
                            }
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        messageListPanel.attachmentProgressChange(new AttachmentProgress(s, done, imageSize));
                                    }
                                });
                            }
                        }
                    }
                });


            }
            // Added to the list immediately, before the upload finishes, so the message shows at
            // once and its progress updates afterwards.
            messageListPanel.onMsgSend(message);


        } else if (message.getMsgType() == 1) {
            TextMessage textMessage = new TextMessage();
            textMessage.setFrom(message.getFromAccount());
            textMessage.setAccount(ChatKit.getAccount());
            textMessage.setBody(message.getContent());
            textMessage.setMsgId(message.getMsgId());
            textMessage.setTime(System.currentTimeMillis());
            textMessage.setMsgDirection(0);
            // Text is sent directly because there is nothing to upload, and it is listed right
            // after sending.
            ChatClient.getInstance().sendP2PMessage(textMessage);
            messageListPanel.onMsgSend(message);


        }
        return true;
    }

    /**
     * 重新发送消息
     **/
    @Override
    public boolean resendMessage(final IMMessage message) {
        // Same hook as sendMessage; the message is already in the list, so a refusal changes
        // nothing on screen.
        if (!isAllowSendMessage(message)) {
            return false;
        }
        // Mirrors the image path of sendMessage but never calls onMsgSend, because the failed
        // message is already listed.
        if (message.getMsgType() == 3) {
            final ImageMessage newMessage = new ImageMessage();
            newMessage.setFrom(message.getFromAccount());
            newMessage.setAccount(ChatKit.getAccount());
            newMessage.setBody(message.getContent());
            newMessage.setMsgId(message.getMsgId());
            newMessage.setTime(System.currentTimeMillis());
            newMessage.setMsgDirection(0);

            ImageAttachment attachment = (ImageAttachment) message.getAttachment();
            if (attachment != null) {
                newMessage.setBody(attachment.getPath());
                File file = new File(attachment.getPath());
                newMessage.setSize(file.length());
                if (FileUtil.hasExtentsion(file.getName())) {
                    newMessage.setExtension(FileUtil.getExtensionName(file.getName()));
                }
                newMessage.setWidth(attachment.getWidth());
                newMessage.setHeight(attachment.getHeight());
                final long imageSize = file.length();
                ChatClient.getInstance().getFileKoDo().uploadFile(attachment.getPath(), message.getMsgId(), new OnCloudUploadListener() {
                    @Override
                    public void OnCloudSuccess(String s, String s1, String url) {
                        // Unlike a first send, success here sets status and attachStatus to 2 and
                        // notifies the list, which replaces the failed state shown earlier.
                        newMessage.setBody(url);
                        newMessage.setStatus(2);

                        message.setStatus(2);
                        message.setAttachStatus(2);

                        ChatClient.getInstance().sendP2PMessage(newMessage);
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    messageListPanel.onMessageStatusChange(message.getMsgId(), true);
                                }
                            });
                        }
                    }

                    @Override
                    public void OnCloudError(String key, final int ecode) {
                        // A repeated failure is saved and shown the same way as a failed first
                        // send.
                        message.setStatus(3);
                        newMessage.setStatus(3);
                        ChatTable.getInstance().saveMessage(newMessage);
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    messageListPanel.onMessageStatusChange(message.getMsgId(), false);
                                    if (ecode == 2) {
                                        Toast.makeText(getActivity(), "服务异常-101", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void OnCloudProgress(String s, double percentDone) {
                        if (messageListPanel != null) {
                            long done = (long) (imageSize * percentDone);
                            if (percentDone == 1) {
                                // When the upload completes, this path updates attachStatus; the
                                // first-send path updates status instead.
                                message.setAttachStatus(2);
                            }
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        messageListPanel.attachmentProgressChange(new AttachmentProgress(s, done, imageSize));
                                    }
                                });
                            }
                        }
                    }
                });
            }
        } else if (message.getMsgType() == 1) {
            TextMessage textMessage = new TextMessage();
            textMessage.setFrom(message.getFromAccount());
            textMessage.setAccount(ChatKit.getAccount());
            textMessage.setBody(message.getContent());
            textMessage.setMsgId(message.getMsgId());
            textMessage.setTime(System.currentTimeMillis());
            textMessage.setMsgDirection(0);
            // A text resend only transmits and leaves the existing list entry as it is.
            ChatClient.getInstance().sendP2PMessage(textMessage);

        }
        return true;
    }

    /**
     * ********************** MessageFragment ********************
     */


    /**
     * 输入面板展开时，消息列表滚动到底部
     */

    @Override
    public void onInputPanelExpand() {
        // Keeps the newest messages visible when the expanded input panel shrinks the list area.
        messageListPanel.scrollToBottom();
    }

    @Override
    public void shouldCollapseInputPanel() {

        // Passing false collapses the input panel without treating the call as a Back event.
        inputPanel.collapse(false);
    }


    @Override
    public boolean isLongClickEnabled() {
        // Disables long-click menus on messages while a recording is in progress.
        return !inputPanel.isRecording();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each result is forwarded to both panels, so each panel must ignore request codes it did
        // not start.
        inputPanel.onActivityResult(requestCode, resultCode, data);
        messageListPanel.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 操作面板集合
     */
    protected List<BaseAction> getActionList() {

        // The default set is an image action and a phrase action, added in this order; subclasses
        // override this method to supply their own list.
        List<BaseAction> actions = new ArrayList<>();

        actions.add(new ImageAction(false));
        actions.add(new PhraseAction(false, false));

        return actions;
    }

    /**
     * Converts each incoming batch into IMMessage form before handing it to the list; every entry
     * is built as a P2P message.
     */
    OnEventListener<List<UMessage>> incomingMessageObserver2 = new OnEventListener<List<UMessage>>() {
        @Override
        public void onEvent(List<UMessage> umessage) {
            if (umessage != null && !umessage.isEmpty()) {

                List<IMMessage> messages = new ArrayList<IMMessage>();
                for (UMessage message : umessage) {
                    // Type 1 becomes a text message and type 3 an image message; any other type is
                    // dropped from the batch.
                    if (message.getType() == 1) {
                        messages.add(MessageBuilder.createTextMessage(message.getFrom(), SessionTypeEnum.P2P, message.getBody(), message.getTime(), 1, 4));
                    } else if (message.getType() == 3) {
                        // The cast assumes a type 3 UMessage is an ImageMessage, whose width and
                        // height the list uses for layout.
                        ImageMessage imageMessage = (ImageMessage) message;
                        messages.add(MessageBuilder.createImageMessage(message.getMsgId(), message.getFrom(), SessionTypeEnum.P2P, 1, message.getTime(), message.getBody(), 4, imageMessage.getWidth(), imageMessage.getHeight()));
                    }
                }


                // This still runs when every entry was dropped, so the list can receive an empty
                // list and a receipt is still sent.
                messageListPanel.onIncomingMessage(messages);
                //发送已读回执
                sendMsgReceipt();
            }
        }
    };

    private void sendMsgReceipt() {
        // Receipts are delegated to the list panel, which holds the displayed messages.
        messageListPanel.sendReceipt();
    }

    public void receiveReceipt() {
        messageListPanel.receiveReceipt();
    }

    /**
     * The default allows every message; subclasses override it to block sending, and both
     * sendMessage and resendMessage consult it first.
     */
    protected boolean isAllowSendMessage(final IMMessage message) {
        return true;
    }


}
