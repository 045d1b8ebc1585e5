/*
 * Opens a chat screen with the other account and the options as extras. It then sets the
 * subclass's layout and toolbar and puts the subclass's fragment into that layout. Back presses
 * and activity results go to that fragment first.
 */
package com.chat.kit.session.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.chat.kit.msg.IMMessage;
import com.chat.kit.session.SessionCustomization;
import com.chat.kit.session.fragment.BaseMessageFragment;
import com.ralberen.common.base.BaseChatActivity;

/**
 * Host of a chat fragment: the subclass gives the layout, the toolbar and the fragment, which is
 * put into the fragment's container id.
 */
public abstract class BaseMessageActivity extends BaseChatActivity {

    private BaseMessageFragment messageFragment;

    protected abstract BaseMessageFragment fragment();

    protected abstract int getContentViewId();

    protected abstract void initToolBar();

    public static void start(Context context, String account, SessionCustomization customization, IMMessage anchor,
                             boolean scrollToUnread, int count, Class<? extends Activity> clazz) {
        Intent intent = new Intent(context, clazz);
        intent.putExtra("account", account);
        intent.putExtra("customization", customization);
        intent.putExtra("anchor", anchor);
        intent.putExtra("scrollToUnread", scrollToUnread);
        intent.putExtra("count", count);
        // A context that is not an activity has no task to start into, and Android requires
        // FLAG_ACTIVITY_NEW_TASK then.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // An instance already on top of its task gets the intent through onNewIntent instead of a
        // second copy opening.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the transaction, because it holds the fragment's container
        // id.
        setContentView(getContentViewId());
        initToolBar();
        messageFragment = fragment();
        // commitAllowingStateLoss does not throw when the activity state has already been saved.
        getSupportFragmentManager().beginTransaction()
                .replace(messageFragment.getContainerId(), messageFragment)
                .commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        // The fragment gets the back press first; when it returns true, the activity stays open.
        if (messageFragment != null && messageFragment.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (messageFragment != null) {
            messageFragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
