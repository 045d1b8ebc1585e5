/*
 * Hosts a one-to-one chat screen. It sets the screen orientation from the launching intent before
 * the base activity is created, then hands that intent's extras to a TMessageFragment marked as a
 * P2P session. It also fills a toolbar whose title is the "account" extra and whose back button
 * finishes the activity.
 */
package com.quavovo.tim.session.activity;

import android.os.Bundle;
import android.view.View;

import com.chat.kit.R;
import com.chat.kit.msg.constant.SessionTypeEnum;
import com.chat.kit.session.activity.BaseMessageActivity;
import com.chat.kit.session.fragment.BaseMessageFragment;
import com.ralberen.view.ToolbarHelper;
import com.quavovo.tim.session.fragment.TMessageFragment;

public class TP2PMessageActivity
  extends BaseMessageActivity
{
  ToolbarHelper mToolbarHelper;
  
  public void onCreate(Bundle savedInstanceState)
  {
    // This runs before super.onCreate, and without an "Orientation" extra it falls back to 1.
    setRequestedOrientation(getIntent().getIntExtra("Orientation", 1));
    
    super.onCreate(savedInstanceState);
  }
  
  protected BaseMessageFragment fragment()
  {
    // The intent extras are reused as the fragment's arguments, so each extra, such as "account",
    // reaches the fragment along with the P2P type.
    Bundle arguments = getIntent().getExtras();
    arguments.putSerializable("type", SessionTypeEnum.P2P);
    TMessageFragment fragment = new TMessageFragment();
    fragment.setArguments(arguments);
    fragment.setContainerId(R.id.message_fragment_container);
    return fragment;
  }
  
  protected int getContentViewId()
  {
    return R.layout.chatkit_message_activity;
  }
  
  protected void initToolBar()
  {
    mToolbarHelper = ToolbarHelper.build(this);
    if (getIntent().hasExtra("account"))
    {
      String username = getIntent().getStringExtra("account");
      mToolbarHelper.setTitle(username);
    }
    mToolbarHelper.setBackOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        TP2PMessageActivity.this.finish();
      }
    });
  }
}
