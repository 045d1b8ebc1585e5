/*
 * Shows status tips through TipViewHelper and pops a tooltip at msgLocView for each batch of
 * incoming chat messages. The message observer is attached to ChatEngine in acceptLive and
 * detached in onDestroy. Tooltips appear only while the live connection is up and close on a
 * 3-second timer; dismissing one by hand opens the chat.
 */
package com.live.module.impl;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.chat.kit.ChatEngine;
import com.chat.kit.msg.Message;
import com.chat.kit.observer.Observer;
import com.live.avchat.SoundPlayer;
import com.live.module.LiveContainer;
import com.live.module.UserContainer;
import com.live.module.panel.BaseTipsPanel;
import com.live.rts.doodle.TipViewHelper;
import com.quavovo.live.R;
import com.quavovo.tips.ToolTip;
import com.quavovo.tips.ToolTipsManager;

import java.util.List;

public class TipsPanel extends BaseTipsPanel {
    TipViewHelper mTipViewHelper;
    RelativeLayout sessionLayout;
    ToolTipsManager mToolTipsManager;
    View msgLocView;


    public TipsPanel(UserContainer userContainer, LiveContainer container, View _rootView) {
        super(userContainer, container, _rootView);
    }

    @Override
    public void show(int res) {
        if (mTipViewHelper != null) {
            mTipViewHelper.setBody(res);
            mTipViewHelper.show();
        }
    }

    /**
     * In both show overloads the body is set before the tip is shown; the progress bar appears
     * only when requested.
     */
    @Override
    public void show(int res, boolean progressBar) {
        if (mTipViewHelper != null) {
            mTipViewHelper.setBody(res);
            if (progressBar) {
                mTipViewHelper.showProgressBar();
            }
            mTipViewHelper.show();
        }
    }

    @Override
    public void hide() {
        if (mTipViewHelper != null) {
            mTipViewHelper.hide();
        }
    }

    /**
     * A tooltip dismissed by the user opens the chat; other dismissals do nothing further.
     */
    @Override
    public void createView() {
        msgLocView = findView(R.id.msg_loc);
        sessionLayout = (RelativeLayout) findViewById(R.id.session_layout);

        mTipViewHelper = TipViewHelper.build(getLiveContainer().activity);

        mToolTipsManager = new ToolTipsManager(new ToolTipsManager.TipListener() {
            @Override
            public void onTipDismissed(View view, int anchorViewId, boolean byUser) {
                if(byUser) {
                    getLiveContainer().moduleLiveProxy.openChat();
                }
            }
        });
    }

    @Override
    public void acceptLive() {
        registerMsgObservers(true);
    }

    @Override
    public void acceptView() {

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Detaches the observer and drops the manager. The null checks then make showMessageTips and
     * any pending close task do nothing.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        registerMsgObservers(false);
        mToolTipsManager = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {

    }

    /**
     * Registering passes this panel's observer to ChatEngine; unregistering passes null.
     */
    private void registerMsgObservers(boolean register) {
        if (register) {
            ChatEngine.getInstance().setObserveReceiveMessageTips(incomingMessageObserver2);
        } else {
            ChatEngine.getInstance().setObserveReceiveMessageTips(null);
        }
    }


    /**
     * Only the last message in a batch is shown. Type 1 shows its body text, type 3 a picture
     * label, and any other type a generic new-message label; type 52 shows no tip.
     */
    Observer<List<Message>> incomingMessageObserver2 = new Observer<List<Message>>() {
        @Override
        public void onEvent(List<Message> _messages) {
            if (_messages != null && !_messages.isEmpty()) {
                Message _msg = _messages.get(_messages.size() - 1);
                if (_msg != null) {
                    String _body = "新消息";
                    if (_msg.getType() == 1) {
                        _body = _msg.getBody();
                    } else if (_msg.getType() == 3) {
                        _body = "图片";
                    } else if (_msg.getType() == 52) {
                        return;
                    }
                    showMessageTips(_body, msgLocView, sessionLayout);
                }
            }
        }
    };


    /**
     * A tip already anchored at msgLocView is dismissed first. The close task is removed and then
     * posted again, so the 3-second timer restarts with each message: messages at 0 s and 2 s keep
     * the tip open until 5 s.
     */
    void showMessageTips(String msg, View item, ViewGroup mRootLayout) {
        if (mToolTipsManager != null) {
            if (msgLocView != null) {
                mToolTipsManager.findAndDismiss(msgLocView);
            }
            if(getLiveContainer().moduleLiveProxy.isLiveConnected()) {
                ToolTip.Builder builder = new ToolTip.Builder(getRootView().getContext(), item, mRootLayout, msg, 4);
                builder.setBackgroundColor(Color.parseColor("#60c4f0"));
                mToolTipsManager.show(builder.build());
                SoundPlayer.instance().play(1);

                mRootLayout.removeCallbacks(cloaseMsgTipsTask);
                mRootLayout.postDelayed(cloaseMsgTipsTask, 3000);
            }
        }
    }


    /**
     * Closes the tip anchored at msgLocView, or does nothing once onDestroy has cleared the
     * manager.
     */
    Runnable cloaseMsgTipsTask = new Runnable() {
        @Override
        public void run() {
            if (mToolTipsManager != null) {
                mToolTipsManager.findAndDismiss(msgLocView);
            }
        }
    };
}
