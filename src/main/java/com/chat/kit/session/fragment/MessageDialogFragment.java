/*
 * Runs a chat session inside a dialog: show() adds it with the caller's arguments, onCreateView
 * inflates the layout, and onActivityCreated parses those arguments, builds a shared Container,
 * the toolbar and the list and input panels, and registers for incoming messages, an order that
 * parseIntent depends on. Incoming UMessages are converted to IMMessages, handed to the list and
 * answered with a read receipt. Outgoing text is sent at once, while images are first uploaded
 * through ChatClient's file uploader and then sent with the returned cloud URL, with status and
 * progress changes posted back to the list on the UI thread.
 */
package com.chat.kit.session.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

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
import com.chat.kit.sdk.msg.model.MessageReceipt;
import com.chat.kit.session.SessionCustomization;
import com.chat.kit.session.actions.BaseAction;
import com.chat.kit.session.actions.ImageAction;
import com.chat.kit.session.actions.PhraseAction;
import com.chat.kit.session.module.Container;
import com.chat.kit.session.module.ModuleProxy;
import com.chat.kit.session.module.input.InputPanelEx;
import com.chat.kit.session.module.list.MessageListPanelEx;
import com.chat.kit.session.module.panel.InputPanel;
import com.ralberen.common.base.fragment.TDialogFragment;
import com.ralberen.common.util.file.FileUtil;
import com.ralberen.view.ToolbarViewHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.prisavex.framework.cloud.OnCloudUploadListener;

/**
 * 聊天界面基类。
 * <p/>
 * 如要定制，可以继承此类实现相关功能。
 */

public class MessageDialogFragment extends TDialogFragment implements ModuleProxy {
    /**
     * Tag under which show() adds the dialog to the activity's fragment manager.
     */
    protected static final String TAG = "MessageDialogFragment";

    // 控件
    protected MessageListPanelEx messageListPanel;
    protected InputPanel inputPanel;

    // data
    protected String sessionId; // 以下是从参数中获取的最重要参数
    /**
     * Session type read from the "type" argument and passed into the Container.
     */
    protected SessionTypeEnum sessionType;
    /**
     * Optional customization from the "customization" argument; it supplies extra actions and the
     * chat background and may be null.
     */
    private SessionCustomization customization;

    /**
     * Built from rootView in parseIntent; it holds the toolbar title and the back button that
     * dismisses the dialog.
     */
    ToolbarViewHelper mToolbarViewHelper;
    /**
     * Inflated in onCreateView and read by parseIntent, so arguments can only be parsed after the
     * view exists.
     */
    private View rootView;

    /**
     * ***************************************** 生命周期 ******************************************
     */

    public static MessageDialogFragment show(FragmentActivity context, Bundle args) {
        // Creates, configures and shows the dialog; the arguments must hold the keys parseIntent
        // reads, and the showUI flag set to true here is cleared again in onDismiss.
        MessageDialogFragment dialogFragment = new MessageDialogFragment();
        dialogFragment.setArguments(args);
        dialogFragment.setContainerId(R.id.message_fragment_container);
        dialogFragment.show(context.getSupportFragmentManager(), TAG);
        dialogFragment.setShowUI(true);
        return dialogFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Activity和Fragment的内存重启机制会导致在Fragment中直接使用static对象为null，影响业务逻辑，这里统一初始化一次。
        setStyle(0, R.style.chat_dialog);
        if (ChatClient.getInstance() != null) {
            ChatClient.getInstance().initUI();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Arguments are parsed here and not in onCreate because parseIntent needs rootView from
        // onCreateView and the host activity for the Container.
        parseIntent();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.chatkit_dialog_message_fragment, container, false);
        return rootView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Clears the flag that show() set to true.
        setShowUI(false);
    }


    @Override
    public void onPause() {
        super.onPause();
        // Both panels are used without null checks, so this relies on parseIntent having already
        // created them.
        inputPanel.onPause();
        messageListPanel.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        messageListPanel.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null checks cover a fragment destroyed before parseIntent created the panels; the
        // receive observer is unregistered between the two panel teardowns.
        if (messageListPanel != null) {
            messageListPanel.onDestroy();
        }
        registerObservers(false);
        if (inputPanel != null) {
            inputPanel.onDestroy();
        }
    }

    /**
     * Returns true when the back press was consumed, first by the input panel collapsing and
     * otherwise by the message list; false leaves the press to the caller.
     */
    public boolean onBackPressed() {
        if (inputPanel.collapse(true)) { // 首先尝试收起更多面板
            return true;
        }

        // 消息列表页处理back事件
        if (messageListPanel.onBackPressed()) {
            return true;
        }
        return false;
    }

    public void refreshMessageList() {
        messageListPanel.refreshMessageList();
    }

    private void parseIntent() {
        // Arguments must be non-null: "account" becomes the session id and toolbar title, "type"
        // the session type, and "anchor" an optional message handed to the list panel.
        sessionId = getArguments().getString("account");
        sessionType = (SessionTypeEnum) getArguments().getSerializable("type");
        IMMessage anchor = (IMMessage) getArguments().getSerializable("anchor");
        customization = (SessionCustomization) getArguments().getSerializable("customization");

        // One Container bundles the activity, the session and this proxy, and both panels share
        // it.
        Container container = new Container(getActivity(), sessionId, sessionType, this);

        mToolbarViewHelper = ToolbarViewHelper.build(rootView);
        // The title is set only for a non-empty session id and otherwise left unchanged.
        if (!TextUtils.isEmpty(sessionId)) {
            mToolbarViewHelper.setTitle(sessionId);
        }

        mToolbarViewHelper.setBackOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageDialogFragment.this.dismiss();
            }
        });

        // The panels are created once; if parseIntent runs again they are reloaded with the new
        // container instead of being rebuilt.
        if (messageListPanel == null) {
            messageListPanel = new MessageListPanelEx(container, rootView, anchor, false);
        } else {
            messageListPanel.reload(container, anchor);
        }

        if (inputPanel == null) {
            // customization is assigned above before getActionList runs, so its extra actions are
            // included; on reload the action list is not rebuilt and only the customization is
            // passed in.
            inputPanel = new InputPanelEx(container, rootView, getActionList());
            inputPanel.setCustomization(customization);
        } else {
            inputPanel.reload(container, customization);
        }


        // 注册监听
        registerObservers(true);

        // The background is applied only when a customization exists, with its URI and color
        // handed to the list panel.
        if (customization != null) {
            messageListPanel.setChattingBackground(customization.backgroundUri, customization.backgroundColor);
        }
    }

    /**
     * *************************** 消息收发 **********************************
     */

    // 接收消息
    OnEventListener<List<UMessage>> incomingMessageObserver2 = new OnEventListener<List<UMessage>>() {
        @Override
        public void onEvent(List<UMessage> messages) {
            // Null or empty batches are ignored; type 1 is built as a text message, type 3 as an
            // image message, any other type is dropped, and every result is built as P2P from the
            // sender.
            if (messages == null || messages.isEmpty()) {
                return;
            }
            List<IMMessage> list = new ArrayList<>();

            for (UMessage message : messages) {
                if (message.getType() == 1) {
                    IMMessage message2 = MessageBuilder.createTextMessage(message.getFrom(), SessionTypeEnum.P2P, message.getBody(), message.getTime(), 1, 4);
                    list.add(message2);
                } else if (message.getType() == 3) {

                    // A type-3 UMessage must be an ImageMessage instance or this cast throws
                    // ClassCastException; the image width and height come from it.
                    ImageMessage imageMessage = (ImageMessage) message;

                    IMMessage imMessage = MessageBuilder.createImageMessage(message.getMsgId(), message.getFrom(), SessionTypeEnum.P2P,
                            1, message.getTime(), message.getBody(), 4, imageMessage.getWidth(), imageMessage.getHeight());
                    list.add(imMessage);
                }
            }

            // This is reached for any non-empty batch, so the list is updated and a read receipt
            // is sent even when no message was converted.
            messageListPanel.onIncomingMessage(list);

            // 发送已读回执
            sendMsgReceipt();

        }
    };

    /**
     * Any receipt batch, whatever its contents, triggers receiveReceipt, which delegates to the
     * list panel.
     */
    private OnEventListener<List<MessageReceipt>> messageReceiptObserver = new OnEventListener<List<MessageReceipt>>() {
        @Override
        public void onEvent(List<MessageReceipt> messageReceipts) {
            MessageDialogFragment.this.receiveReceipt();
        }
    };

    /**
     * ******************************** 发送消息 **********************************
     */
    @Override
    public boolean sendMessage(IMMessage message) {
        // Type 3 (image) and type 1 (text) are copied into transport messages stamped with the
        // current time, this account and direction 0; any other type is neither sent nor shown,
        // yet true is still returned.
        if (message.getMsgType() == 3) {

            // The copy starts with the content as its body; with an attachment that becomes the
            // local path and, after upload, the cloud URL.
            final ImageMessage _newMessage = new ImageMessage();

            _newMessage.setFrom(message.getFromAccount());
            _newMessage.setAccount(ChatKit.getAccount());

            _newMessage.setBody(message.getContent());
            _newMessage.setMsgId(message.getMsgId());
            _newMessage.setTime(System.currentTimeMillis());
            _newMessage.setMsgDirection(0);

            ImageAttachment imageAttachment = (ImageAttachment) message.getAttachment();
            // Without an attachment nothing is uploaded or sent, but the original message is still
            // added to the list below.
            if (imageAttachment != null) {
                _newMessage.setBody(imageAttachment.getPath());

                File file = new File(imageAttachment.getPath());

                // File.length() returns 0 for a missing file, which would make the size and every
                // progress total derived from it 0.
                _newMessage.setSize(file.length());
                _newMessage.setWidth(imageAttachment.getWidth());
                _newMessage.setHeight(imageAttachment.getHeight());
                // The extension is set only when the file name has one.
                if (FileUtil.hasExtentsion(file.getName())) {
                    _newMessage.setExtension(FileUtil.getExtensionName(file.getName()));
                }
                final long size = file.length();

                // The upload is keyed by the message id, and progress updates are reported under
                // the id passed back to the callback.
                ChatClient.getInstance().getFileKoDo().uploadFile(imageAttachment.getPath(), message.getMsgId(), new OnCloudUploadListener() {
                    @Override
                    public void OnCloudSuccess(String msgId, String sourceFilePath, String cloudUrl) {
                        // On success the copy's body switches from the local path to the cloud URL
                        // before it is sent, and both the copy and the original take status 2.
                        _newMessage.setBody(cloudUrl);
                        _newMessage.setStatus(2);

                        if (message != null) {
                            message.setStatus(2);
                            message.setAttachStatus(2);
                        }

                        // Because the copy is sent only here, the peer receives the uploaded URL
                        // and not the local path.
                        ChatClient.getInstance().sendP2PMessage(_newMessage);

                        // UI updates are posted to the main thread and skipped once the fragment
                        // is detached and getActivity() returns null.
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
                    public void OnCloudError(String msgId, int erroCode) {
                        // On failure both messages take status 3, only the copy is saved to
                        // ChatTable, and the list marks the original as failed.
                        if (message != null) {
                            message.setStatus(3);
                        }
                        _newMessage.setStatus(3);
                        ChatTable.getInstance().saveMessage(_newMessage);

                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    messageListPanel.onMessageStatusChange(message.getMsgId(), false);

                                    // Error code 2 also shows a toast; other codes only mark the
                                    // message failed.
                                    if (erroCode == 2) {
                                        Toast.makeText(getActivity(), "服务异常-101", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        }

                    }

                    @Override
                    public void OnCloudProgress(String msgId, double progress) {

                        if (messageListPanel != null) {
                            // Bytes sent are estimated from the fraction: for a 2000-byte file at
                            // progress 0.25, current is 500 and the panel receives (msgId, 500,
                            // 2000).
                            long current = (long) (size * progress);

                            // Only a progress of exactly 1 sets both status and attach status of
                            // the original to 2.
                            if (progress == 1) {
                                message.setAttachStatus(2);
                                message.setStatus(2);
                            }

                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        messageListPanel.attachmentProgressChange(new AttachmentProgress(msgId, current, size));
                                    }
                                });
                            }
                        }
                    }
                });
            }


            // Runs once uploadFile returns, whichever callback has or has not fired yet, so the
            // message enters the list with its status at that moment.
            messageListPanel.onMsgSend(message);
        } else if (message.getMsgType() == 1) {

            // Text goes out immediately with the original content as body, then the original is
            // added to the list.
            TextMessage _newMessage = new TextMessage();
            _newMessage.setFrom(message.getFromAccount());
            _newMessage.setAccount(ChatKit.getAccount());

            _newMessage.setBody(message.getContent());
            _newMessage.setMsgId(message.getMsgId());
            _newMessage.setTime(System.currentTimeMillis());
            _newMessage.setMsgDirection(0);
            ChatClient.getInstance().sendP2PMessage(_newMessage);
            messageListPanel.onMsgSend(message);
        }

        return true;
    }


    @Override
    public boolean resendMessage(IMMessage message) {
        // isAllowSendMessage allows everything in this class; a subclass override returning false
        // makes resend return false with nothing sent.
        if (!isAllowSendMessage(message)) {
            return false;
        }


        // The image and text paths repeat those of sendMessage, except that neither calls
        // onMsgSend, so the existing list entry changes only through the status and progress
        // callbacks.
        if (message.getMsgType() == 3) {

            final ImageMessage _newMessage = new ImageMessage();

            _newMessage.setFrom(message.getFromAccount());
            _newMessage.setAccount(ChatKit.getAccount());

            _newMessage.setBody(message.getContent());
            _newMessage.setMsgId(message.getMsgId());
            _newMessage.setTime(System.currentTimeMillis());
            _newMessage.setMsgDirection(0);

            ImageAttachment imageAttachment = (ImageAttachment) message.getAttachment();
            if (imageAttachment != null) {
                _newMessage.setBody(imageAttachment.getPath());

                File file = new File(imageAttachment.getPath());

                _newMessage.setSize(file.length());

                if (FileUtil.hasExtentsion(file.getName())) {
                    _newMessage.setExtension(FileUtil.getExtensionName(file.getName()));
                }


                _newMessage.setWidth(imageAttachment.getWidth());
                _newMessage.setHeight(imageAttachment.getHeight());


                final long size = file.length();
                ChatClient.getInstance().getFileKoDo().uploadFile(imageAttachment.getPath(), message.getMsgId(), new OnCloudUploadListener() {
                    @Override
                    public void OnCloudSuccess(String msgId, String sourceFilePath, String cloudUrl) {
                        _newMessage.setBody(cloudUrl);

                        ChatClient.getInstance().sendP2PMessage(_newMessage);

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
                    public void OnCloudError(String msgId, int eCode) {
                        if (message != null) {
                            message.setStatus(3);
                        }
                        _newMessage.setStatus(3);
                        ChatTable.getInstance().saveMessage(_newMessage);

                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    //刷新界面
                                    messageListPanel.onMessageStatusChange(message.getMsgId(), false);
                                    if (eCode == 2)
                                        Toast.makeText(getActivity(), "服务异常-101", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }

                    @Override
                    public void OnCloudProgress(String msgId, double progress) {

                        if (messageListPanel != null) {
                            long current = (long) (size * progress);

                            // At exact completion only the attach status is set to 2.
                            if (progress == 1) {
                                message.setAttachStatus(2);
                            }
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        messageListPanel.attachmentProgressChange(new AttachmentProgress(msgId, current, size));
                                    }
                                });
                            }
                        }
                    }
                });
            }
        } else if (message.getMsgType() == 1) {

            // The resent text is a new copy with a fresh timestamp but the same message id.
            TextMessage _newMessage = new TextMessage();
            _newMessage.setFrom(message.getFromAccount());
            _newMessage.setAccount(ChatKit.getAccount());

            _newMessage.setBody(message.getContent());
            _newMessage.setMsgId(message.getMsgId());
            _newMessage.setTime(System.currentTimeMillis());
            _newMessage.setMsgDirection(0);

            ChatClient.getInstance().sendP2PMessage(_newMessage);
        }

        // Returns true for any type, including types that send nothing.
        return true;

    }

    /**
     * *********************** implements ModuleProxy *********************
     */

    @Override
    public void onInputPanelExpand() {
        // Scrolls the list to its bottom whenever the input panel expands.
        messageListPanel.scrollToBottom();
    }

    @Override
    public void shouldCollapseInputPanel() {
        inputPanel.collapse(false);
    }

    @Override
    public boolean isLongClickEnabled() {
        // Long clicks are disabled while the input panel reports that it is recording.
        return !inputPanel.isRecording();
    }

    @Override
    public void setInputText(String text) {
        // Ignored before parseIntent has created the input panel.
        if (inputPanel != null) {
            inputPanel.setInputText(text);
        }
    }

    /**
     * ***************************** 生命周期管理 ****************************
     */

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results go to the input panel first, then the list panel, and both must already exist.
        inputPanel.onActivityResult(requestCode, resultCode, data);
        messageListPanel.onActivityResult(requestCode, resultCode, data);
    }

    protected List<BaseAction> getActionList() {
        // Built-in actions come first in fixed order, image then phrase, followed by any
        // customization actions; this runs only when the input panel is first created.
        List<BaseAction> actions = new ArrayList<>();

        actions.add(new ImageAction(true));
        actions.add(new PhraseAction(true, false));

        if (customization != null && customization.actions != null) {
            actions.addAll(customization.actions);
        }

        return actions;
    }

    /**
     * ************************** 消息收发 *********************************
     */

    // 是否允许发送消息
    protected boolean isAllowSendMessage(IMMessage message) {
        // Hook for subclasses; this class allows every message, so resendMessage never rejects
        // here.
        return true;
    }

    private void sendMsgReceipt() {
        messageListPanel.sendReceipt();
    }

    public void receiveReceipt() {
        messageListPanel.receiveReceipt();
    }

    // 监听观察者
    private void registerObservers(boolean register) {

        if (register) {
            // Only the incoming message observer is registered, and unregistering passes null
            // instead of the listener.
            ChatClient.getInstance().observeReceiveMessage(incomingMessageObserver2);
        } else {
            ChatClient.getInstance().observeReceiveMessage(null);
        }
    }
}
