/*
 * Shows chat notifications from the teacher over the live screen. acceptLive subscribes two
 * observers with the chat engine, one for received messages and, on pad, one for sent messages,
 * and each keeps only messages whose sender equals getData().teacherId. On pad each kept message
 * is forwarded through showMessagePadTipsImpl to TipsEvent.build; otherwise the latest received
 * message becomes a tooltip at the message anchor, which cloaseMsgTipsTask closes after 5.5
 * seconds and whose manual dismissal opens the chat. onDestroy unsubscribes both observers and
 * clears the tooltips.
 */
package com.cytetor.live.panel;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.chat.kit.listener.OnEventListener;
import com.chat.kit.msg.UMessage;
import com.cytetor.live.R;
import com.cytetor.live.activity.EngineActivity;
import com.cytetor.live.module.Data;
import com.cytetor.live.module.Module;
import com.cytetor.live.quick.pad.entity.TipsEvent;
import com.cytetor.rtc.SoundPlayer;
import com.ralberen.kernel.clean.DestroyException;
import com.ralberen.kernel.tips.ToolTip;
import com.ralberen.kernel.tips.ToolTipsManager;
import com.quavovo.tim.ChatEngineFactory;

import java.util.ArrayList;
import java.util.List;

public class TipsPanel extends Panel implements ToolTipsManager.TipListener {

    /**
     * Anchor view for phone tooltips and the view findAndDismiss uses to close the previous one.
     */
    View msgLocView;
    private ToolTipsManager mToolTipsManager;
    private RelativeLayout sessionLayout;

    public TipsPanel(Data data, Module module, View rootView) {
        super(data, module, rootView);
        // Created before createView and set to null in onDestroy; each use checks for null because
        // the delayed close task can still fire later.
        mToolTipsManager = new ToolTipsManager(this);
    }

    @Override
    public void onTipDismissed(View view, int anchorViewId, boolean byUser) {
        // Only a dismissal reported as byUser opens the chat through the module.
        if (byUser) {
            getModule().chat.openChat();
        }
    }

    /**
     * Posted on the tooltip's parent view; it dismisses the tooltip anchored at msgLocView and
     * then clears any others.
     */
    Runnable cloaseMsgTipsTask = new Runnable() {
        @Override
        public void run() {
            if (mToolTipsManager != null) {
                mToolTipsManager.findAndDismiss(msgLocView);
            }
            clearTips();
        }
    };

    @Override
    public void createView() {
        msgLocView = findView(R.id.msg_loc);
        sessionLayout = findViewById(R.id.session_layout);
    }

    @Override
    public void acceptView() {
    }

    @Override
    public void acceptLive() {
        // Observers are registered only from this call, so no tips arrive before it.
        registerMsgObservers(true);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() throws DestroyException {
        super.onDestroy();
        // getData() is still set here because callDestroy runs onTopDestroy only afterwards, and
        // registerMsgObservers needs it for the isPad check.
        registerMsgObservers(false);
        clearTips();
        mToolTipsManager = null;
    }

    OnEventListener<List<UMessage>> sendMessageObserver2 = new OnEventListener<List<UMessage>>() {
        @Override
        public void onEvent(List<UMessage> messages) {
            // TextUtils.equals treats two nulls as equal, so with a null teacherId, messages with
            // no sender would be kept.
            if (messages != null && !messages.isEmpty()) {
                String teacherId = getData().teacherId;
                List<UMessage> newMessages = new ArrayList<>();
                for (UMessage message : messages) {
                    if (TextUtils.equals(message.getFrom(), teacherId)) {
                        newMessages.add(message);
                    }
                }

                if (newMessages.isEmpty()){
                    return;
                }

                // When the last kept message is non-null and the device is a pad, all kept
                // messages are forwarded with flag 2.
                UMessage msg = newMessages.get(newMessages.size() - 1);
                if (msg != null && getData().isPad) {
                    showMessagePadTipsImpl(newMessages, 2);
                }
            }
        }
    };

    private void registerMsgObservers(boolean register) {
        // With no engine instance nothing is registered or removed; the receive observer is set on
        // any device, the send observer only on pad, and unregistering passes null to the same
        // setters.
        if (ChatEngineFactory.getInstance() != null) {
            if (register) {
                ChatEngineFactory.getInstance().setObserveReceiveMessageTips(incomingMessageObserver2);
            } else {
                ChatEngineFactory.getInstance().setObserveReceiveMessageTips(null);
            }

            if (getData().isPad) {//pad留言板
                if (register) {
                    ChatEngineFactory.getInstance().setObserveSendMessageTips(sendMessageObserver2);
                } else {
                    ChatEngineFactory.getInstance().setObserveSendMessageTips(null);
                }
            }
        }
    }

    void showMessageTips(final String msg, View anchor, ViewGroup viewParent) {
        // Old tips are cleared before the connection check, so a new message removes them even
        // when no tooltip can be shown.
        clearTips();
        if (mToolTipsManager != null) {
            if (msgLocView != null) {
                mToolTipsManager.findAndDismiss(msgLocView);
            }

            if (!EngineActivity.isRTS_CONNECTED()) {
                return;
            }

            ToolTip.Builder builder = new ToolTip.Builder(getRootView().getContext(), anchor, viewParent, msg, 4);
            builder.setBackgroundColor(Color.parseColor("#60c4f0"));
            builder.setTextSize(18);
            ToolTip build = builder.build();
            mToolTipsManager.show(build);

            SoundPlayer.instance().play(1);

            // Removing the pending close first restarts the timer: messages at 0 s and 3 s keep
            // the tooltip until 8.5 s, not 5.5 s.
            viewParent.removeCallbacks(cloaseMsgTipsTask);
            viewParent.postDelayed(cloaseMsgTipsTask, 5500);
        }
    }

    OnEventListener<List<UMessage>> incomingMessageObserver2 = new OnEventListener<List<UMessage>>() {
        @Override
        public void onEvent(List<UMessage> messages) {
            if (messages != null && !messages.isEmpty()) {
                String teacherId = getData().teacherId;
                List<UMessage> newMessages = new ArrayList<>();
                for (UMessage message : messages) {
                    if (TextUtils.equals(message.getFrom(), teacherId)) {
                        newMessages.add(message);
                    }
                }
                if (newMessages.isEmpty()){
                    return;
                }
                // Only the last kept message decides the phone text: type 1 shows its body, type 3
                // a fixed picture label, other types the default label, and a type 52 last message
                // stops both the pad and phone paths.
                UMessage msg = newMessages.get(newMessages.size() - 1);
                if (msg != null) {
                    String message = "新消息";
                    if (msg.getType() == 1) {
                        message = msg.getBody();
                    } else if (msg.getType() == 3) {
                        message = "图片";
                    } else if (msg.getType() == 52) {
                        //留言板 考试消息
                        return;
                    }

                    if (getData().isPad) {//pad留言板
                        showMessagePadTipsImpl(newMessages, 3);
                    } else {
                        // Off pad, a tooltip appears only while the chat is closed.
                        if (!getModule().chat.isOpenChat()) {
                            showMessageTips(message, msgLocView, sessionLayout);
                        }
                    }
                }
            }
        }
    };

    private void clearTips() {
        if (mToolTipsManager != null) {
            mToolTipsManager.clear();
        }
    }

    /**
     * PAD-toast 2发送的消息、3接收的消息
     */
    void showMessagePadTipsImpl(List<UMessage> messages, int fromFlag) {
        // Walks the messages in order; a type 52 message returns at once, so later messages in the
        // batch get no TipsEvent while earlier ones already have one.
        if (messages != null && messages.size() > 0) {
            int size = messages.size();

            for (int i = 0; i < size; i++) {
                UMessage msg = messages.get(i);
                //留言板 考试消息
                String prefix = "新消息";
                if (msg.getType() == 1) {
                    prefix = msg.getBody();
                } else if (msg.getType() == 3) {
                    prefix = "[图片]";
                } else if (msg.getType() == 52) {
                    return;
                }
                TipsEvent.build(fromFlag, prefix, msg.getTime(), true);
            }
        }
    }
}
