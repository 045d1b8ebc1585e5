/*
 * Wires a chat screen's input area: the text box, the send button, and a "+" button that shows or
 * hides a row of action buttons. Each action learns its position and the container when the panel
 * is built, and learns the new container on reload. Activity results go back to one action through
 * the position packed into the request code. The recording callbacks and the sticker pick do
 * nothing here.
 */
package com.chat.kit.session.module.input;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chat.kit.R;
import com.chat.kit.media.record.RecordType;
import com.chat.kit.msg.IMMessage;
import com.chat.kit.msg.MessageBuilder;
import com.chat.kit.session.SessionCustomization;
import com.chat.kit.session.actions.BaseAction;
import com.chat.kit.session.module.Container;
import com.chat.kit.session.module.panel.InputPanel;

import java.io.File;
import java.util.List;

/**
 * Input of a chat screen: a text box with a send button, and a "+" button that opens the actions
 * (image, phrases). Activity results go back to the action that asked for them.
 */
public class InputPanelEx extends InputPanel {

    /**
     * Not final, because reload replaces it. The listeners read it through InputPanelEx.this, so
     * they use the new one.
     */
    private Container container;

    private final View rootView;

    private final List<BaseAction> actions;

    private final EditText messageEditText;

    private final View actionsLayout;

    public InputPanelEx(Container container, View rootView, List<BaseAction> actions) {
        this.container = container;
        this.rootView = rootView;
        this.actions = actions;
        messageEditText = rootView.findViewById(R.id.editTextMessage);
        actionsLayout = rootView.findViewById(R.id.actionsLayout);
        initActions();
        messageEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focusing the text box hides the actions row and tells the screen that the panel
                // opened.
                if (hasFocus) {
                    actionsLayout.setVisibility(View.GONE);
                    InputPanelEx.this.container.proxy.onInputPanelExpand();
                }
            }
        });
        rootView.findViewById(R.id.buttonSendMessage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTextMessageSendButtonPressed();
            }
        });
        rootView.findViewById(R.id.buttonMoreFuntionInText).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the row; only opening it notifies the screen.
                boolean show = actionsLayout.getVisibility() != View.VISIBLE;
                actionsLayout.setVisibility(show ? View.VISIBLE : View.GONE);
                if (show) {
                    InputPanelEx.this.container.proxy.onInputPanelExpand();
                }
            }
        });
    }

    private void initActions() {
        LinearLayout layout = (LinearLayout) actionsLayout;
        // Cleared first, so the rows always match the actions list one to one.
        layout.removeAllViews();
        for (int i = 0; i < actions.size(); i++) {
            final BaseAction action = actions.get(i);
            // Each action gets its list position, which makeRequestCode packs into its request
            // codes, and the container it reads the screen from.
            action.setIndex(i);
            action.setContainer(container);
            TextView item = (TextView) View.inflate(rootView.getContext(), R.layout.chatkit_action_item, null);
            item.setText(action.getTitleId());
            item.setCompoundDrawablesWithIntrinsicBounds(0, action.getIconResId(), 0, 0);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    action.onClick();
                }
            });
            // Zero width and weight 1 give every action an equal share of the row.
            layout.addView(item, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
    }

    private void onTextMessageSendButtonPressed() {
        String text = messageEditText.getText().toString();
        // Text of only whitespace is not sent, though text that is sent keeps its spaces.
        if (TextUtils.isEmpty(text.trim())) {
            return;
        }
        IMMessage textMessage = MessageBuilder.createTextMessage(container.account, container.sessionType, text);
        // The box keeps its text when the screen refuses the message.
        if (container.proxy.sendMessage(textMessage)) {
            messageEditText.setText("");
        }
    }

    @Override
    public void setCustomization(SessionCustomization customization) {
    }

    @Override
    public void reload(Container container, SessionCustomization customization) {
        this.container = container;
        for (BaseAction action : actions) {
            action.setContainer(container);
        }
        // setCustomization does nothing here, so a reload only refreshes the containers.
        setCustomization(customization);
    }

    @Override
    public boolean isRecording() {
        return false;
    }

    @Override
    public boolean collapse(boolean immediately) {
        // Returns whether the actions row was open, so the caller knows whether the collapse
        // changed anything.
        boolean respond = actionsLayout.getVisibility() == View.VISIBLE;
        actionsLayout.setVisibility(View.GONE);
        return respond;
    }

    @Override
    public void setInputText(String text) {
        messageEditText.setText(text);
        // Moves the cursor to the end of the new text.
        messageEditText.setSelection(messageEditText.getText().length());
    }

    /**
     * The action's position is in bits 8-15 of the request code (BaseAction.makeRequestCode).
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Example: requestCode 772 (0x304) shifts to 0x03040000 and back to 3, which is the action
        // at position 2 with low byte 4. The signed shift turns 128-255 in those bits negative,
        // and the bounds check then rejects them. A 0 means the code did not come from an action.
        int index = (requestCode << 16) >> 24;
        if (index != 0) {
            index--;
            if (index < 0 || index >= actions.size()) {
                return;
            }
            // The action sees only the low 8 bits, which is the code it passed to makeRequestCode.
            actions.get(index).onActivityResult(requestCode & 0xff, resultCode, data);
        }
    }

    @Override
    public void onEmojiSelected(String key) {
        int start = messageEditText.getSelectionStart();
        // getSelectionStart is -1 when there is no cursor, and then the key goes in at the start.
        messageEditText.getText().insert(Math.max(start, 0), key);
    }

    @Override
    public void onStickerSelected(String categoryName, String stickerName) {
    }

    @Override
    public void onRecordReady() {
    }

    @Override
    public void onRecordStart(File audioFile, RecordType recordType) {
    }

    @Override
    public void onRecordSuccess(File audioFile, long audioLength, RecordType recordType) {
    }

    @Override
    public void onRecordFail() {
    }

    @Override
    public void onRecordReachedMaxTime(int maxTime) {
    }

    @Override
    public void onRecordCancel() {
    }
}
