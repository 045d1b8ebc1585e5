/*
 * Shows a bar over the chat list with a preview of a new message. It hides the bar when the user
 * taps it or when the list comes to rest with its bottom row in view. show always makes the bar
 * visible; checking whether the list is away from its bottom is left to the caller.
 */
package com.chat.kit.session.module.list;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chat.kit.R;
import com.chat.kit.msg.IMMessage;
import com.chat.kit.msg.MsgType;

/**
 * The "new message" bar shown over the list when a message arrives while the list is not at its
 * bottom: a click on it goes to the bottom; reaching the bottom hides it.
 */
public class IncomingMsgPrompt {

    private final Activity activity;

    private final RecyclerView messageListView;

    private final MsgAdapter adapter;

    private final View newMessageTipLayout;

    private final TextView newMessageTipTextView;

    public IncomingMsgPrompt(Activity activity, View rootView, RecyclerView messageListView, MsgAdapter adapter, Handler uiHandler) {
        this.activity = activity;
        this.messageListView = messageListView;
        this.adapter = adapter;
        this.newMessageTipLayout = rootView.findViewById(R.id.new_message_tip_layout);
        this.newMessageTipTextView = rootView.findViewById(R.id.new_message_tip_text_view);
        newMessageTipLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Jumps straight to the bottom data row, without smooth scrolling, then hides the
                // bar.
                IncomingMsgPrompt.this.messageListView.scrollToPosition(IncomingMsgPrompt.this.adapter.getBottomDataPosition());
                newMessageTipLayout.setVisibility(View.GONE);
            }
        });
        messageListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Checked only once scrolling stops, so the bar stays while a fling passes the
                // bottom.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && isLastItemVisible()) {
                    newMessageTipLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    public void show(IMMessage newMessage) {
        // A finishing activity gets no update.
        if (activity.isFinishing()) {
            return;
        }
        // An image shows a fixed label instead of its content.
        newMessageTipTextView.setText(newMessage.getMsgType() == MsgType.image
                ? activity.getString(R.string.chatkit_message_image) : newMessage.getContent());
        newMessageTipLayout.setVisibility(View.VISIBLE);
    }

    private boolean isLastItemVisible() {
        // The list must use a LinearLayoutManager, or this cast fails.
        int last = ((LinearLayoutManager) messageListView.getLayoutManager()).findLastVisibleItemPosition();
        // Example: with bottom data position 20, a last visible position of 20 hides the bar and
        // 19 keeps it.
        return last >= adapter.getBottomDataPosition();
    }
}
