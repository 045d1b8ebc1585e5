/*
 * Hosts a one-to-one chat screen: it applies the requested orientation and installs the chat
 * database before the base activity's setup runs, then supplies the layout, message fragment and
 * toolbar through overrides.
 */
package com.chat.kit.session.activity;

import android.os.Bundle;
import android.view.View;

import com.chat.kit.R;
import com.chat.kit.common.dao.ChatDataBaseManager;
import com.chat.kit.msg.constant.SessionTypeEnum;
import com.chat.kit.session.fragment.BaseMessageFragment;
import com.chat.kit.session.fragment.MessageFragment;
import com.ralberen.CoreKit;
import com.ralberen.view.ToolbarHelper;

public class P2PMessageActivity extends BaseMessageActivity {

    ToolbarHelper mToolbarHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Falls back to 1 when the launching intent carries no "Orientation" extra.
        int orientation = getIntent().getIntExtra("Orientation", 1);
        ChatDataBaseManager.install(CoreKit.getContext());
        setRequestedOrientation(orientation);
        // Runs last so the database and orientation are in place before the base setup.
        super.onCreate(savedInstanceState);
    }

    @Override
    protected BaseMessageFragment fragment() {
        Bundle extras = getIntent().getExtras();
        // The fragment gets every intent extra plus this session type.
        extras.putSerializable("type", SessionTypeEnum.P2P);
        MessageFragment fragment = new MessageFragment();
        fragment.setArguments(extras);
        fragment.setContainerId(R.id.message_fragment_container);
        return fragment;
    }

    @Override
    protected int getContentViewId() {
        return R.layout.chatkit_message_activity;
    }

    @Override
    protected void initToolBar() {
        mToolbarHelper = ToolbarHelper.build(this);
        // Without an "account" extra, the toolbar keeps its default title.
        if (getIntent().hasExtra("account")) {
            String account = getIntent().getStringExtra("account");
            mToolbarHelper.setTitle(account);
        }

        mToolbarHelper.setBackOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

}
