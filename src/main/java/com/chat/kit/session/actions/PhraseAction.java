/*
 * Shows a dialog of preset phrases read from a string-array resource. Picking one copies its text
 * into the input box through the container proxy and closes the dialog. The first constructor flag
 * selects a full-screen dialog style, and the second is passed on to the dialog as its webrtc
 * setting.
 */
package com.chat.kit.session.actions;

import android.content.res.Resources;
import android.view.View;
import android.widget.AdapterView;

import com.chat.kit.R;
import com.chat.kit.common.ui.dialog.PhraseDialog;

import java.util.Arrays;
import java.util.List;

/**
 * ClassName PhraseAction
 */
public class PhraseAction extends BaseAction {

    private boolean fullScreen = false;
    private boolean webrtc = false;

    public PhraseAction(boolean full, boolean web) {
        super(R.drawable.chatkit_message_plus_phrase_selector, R.string.input_panel_phrase);
        fullScreen = full;
        webrtc = web;
    }

    @Override
    public void onClick() {
        // With no activity there is nothing to read resources from or to show the dialog on, so
        // the click does nothing.
        if (getActivity() == null) {
            return;
        }

        Resources resources = getActivity().getResources();
        if (resources == null) {
            return;
        }

        List<String> list = Arrays.asList(resources.getStringArray(R.array.phrase_list));

        int style = R.style.phrase_dialog;
        if (fullScreen) {
            style = R.style.phrase_full_dialog;
        }
        final PhraseDialog mPhraseDialog = new PhraseDialog(getActivity(), style);
        mPhraseDialog.setSubTitle(getActivity().getString(R.string.action_title_phrase));
        mPhraseDialog.setData(list);
        mPhraseDialog.setWebrtc(webrtc);
        mPhraseDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads from the dialog's own data, not the local list, so the position indexes
                // exactly what the dialog displays.
                String text = mPhraseDialog.getData().get(position);
                getContainer().proxy.setInputText(text);
                mPhraseDialog.dismiss();
            }
        });
        mPhraseDialog.show();
    }
}
