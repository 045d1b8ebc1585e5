/*
 * Base for a chat session's message list area that stores the container, root view and record-only
 * flag, and leaves loading, sending, receipts and progress updates to subclasses.
 */
package com.chat.kit.session.module.panel;

import android.view.View;

import com.chat.kit.msg.IMMessage;
import com.chat.kit.sdk.msg.model.AttachmentProgress;
import com.chat.kit.session.module.Container;

import java.util.List;

/**
 * 消息列表区基类，消息类型为 {@link IMMessage}
 */
public abstract class MessageListPanel extends Panel {

    private View rootView;

    private Container container;

    private boolean recordOnly;


    public MessageListPanel(Container container, View rootView, IMMessage anchor, boolean recordOnly) {
        this.container = container;
        this.rootView = rootView;
        this.recordOnly = recordOnly;
        // Called last so that an init override can already read getContainer, getRootView and
        // isRecordOnly; subclass field initializers have not run yet, so init cannot rely on them.
        init(anchor);
    }

    protected abstract void init(IMMessage anchor);

    /**
     * Lets a subclass replace the stored container after construction; getContainer is final and
     * returns whichever value was set last.
     */
    protected void setContainer(Container container) {
        this.container = container;
    }

    public final Container getContainer() {
        return container;
    }

    public final View getRootView() {
        return rootView;
    }

    public abstract void reload(Container container, IMMessage anchor);

    public abstract void onMsgSend(IMMessage message);

    public abstract void onIncomingMessage(List<IMMessage> messages);

    public abstract void scrollToBottom();


    public abstract void refreshMessageList();

    public abstract void onMessageStatusChange(String uuid,boolean isclose);

    public abstract void setChattingBackground(String filePath, int resId);

    public abstract boolean onBackPressed();

    /**
     * 附件传输进度回调
     */
    public abstract void attachmentProgressChange(AttachmentProgress progress);

    public boolean isRecordOnly() {
        return recordOnly;
    }

    public abstract void sendReceipt();

    public abstract void receiveReceipt();

}
