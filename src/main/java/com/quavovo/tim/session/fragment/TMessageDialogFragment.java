/*
 * Shows a chat session as a dialog. show() attaches it with the caller's arguments, and once the
 * activity exists, parseIntent reads the session data, builds or reloads the list and input
 * panels, and registers the panels and this fragment as listeners. Incoming Tencent IM batches
 * arrive through onNewMessages, are converted by TIMCompat, pushed into the list panel and
 * followed by a receipt. Outgoing and resent messages are copied into TextMessage or ImageMessage
 * objects and handed to ChatEngineFactory. onDestroy tears down the panels, unregisters the SDK
 * listener and nulls the panel fields.
 */
package com.quavovo.tim.session.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.chat.kit.ChatClient;
import com.chat.kit.ChatKit;
import com.chat.kit.R;
import com.chat.kit.msg.IMMessage;
import com.chat.kit.msg.ImageMessage;
import com.chat.kit.msg.MsgDirection;
import com.chat.kit.msg.MsgType;
import com.chat.kit.msg.TextMessage;
import com.chat.kit.msg.attachment.ImageAttachment;
import com.chat.kit.msg.constant.SessionTypeEnum;
import com.chat.kit.session.SessionCustomization;
import com.chat.kit.session.actions.BaseAction;
import com.chat.kit.session.actions.ImageAction;
import com.chat.kit.session.actions.PhraseAction;
import com.chat.kit.session.module.Container;
import com.chat.kit.session.module.ModuleProxy;
import com.chat.kit.session.module.panel.InputPanel;
import com.chat.kit.session.module.panel.MessageListPanel;
import com.ralberen.common.base.fragment.TDialogFragment;
import com.ralberen.view.ToolbarViewHelper;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageListener;
import com.quavovo.tim.ChatEngineFactory;
import com.quavovo.tim.session.compat.TIMCompat;
import com.quavovo.tim.session.module.input.TInputPanelEx;
import com.quavovo.tim.session.module.list.TMessageListPanelEx;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TMessageDialogFragment
		extends TDialogFragment
		implements ModuleProxy, TIMMessageListener,
		android.view.View.OnClickListener {
	private static final String KEY_SESSION_ID = "account";
	private static final String KEY_SESSION_TYPE = "type";
	private static final String KEY_SESSION_TITLE = "account_title";
	private static final String KEY_ANCHOR = "anchor";
	private static final String KEY_CUSTOMIZATION = "customization";
	protected static final String TAG = "TMessageDialogFragment";
	protected String sessionId;
	protected SessionTypeEnum sessionType;
	protected InputPanel inputPanel;
	protected MessageListPanel messageListPanel;
	private SessionCustomization customization;
	/**
	 * Set to this in onCreate, added to TIMManager in parseIntent, and removed and then cleared in
	 * onDestroy.
	 */
	protected TIMMessageListener incomingMessageObserver;
	ToolbarViewHelper mToolbarViewHelper;
	private View rootView;

	public static TMessageDialogFragment show(FragmentActivity fragmentActivity, Bundle arguments)
	{
		TMessageDialogFragment fragment = new TMessageDialogFragment();
		fragment.setArguments(arguments);
		fragment.setContainerId(R.id.message_fragment_container);
		fragment.show(fragmentActivity.getSupportFragmentManager(), TAG);
		// Marks the UI as shown right after show(); onDismiss sets the flag back to false.
		fragment.setShowUI(Boolean.valueOf(true));
		return fragment;
	}
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(0, R.style.chat_dialog);
		if (ChatClient.getInstance() != null) {
			ChatClient.getInstance().initUI();
		}
		// This must be set before parseIntent runs, because registerObservers(true) adds this
		// field to TIMManager.
		this.incomingMessageObserver = this;
	}

	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		parseIntent();
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		this.rootView = inflater.inflate(R.layout.chatkit_dialog_message_fragment, container, false);
		return this.rootView;
	}

	public void onDismiss(DialogInterface dialog)
	{
		super.onDismiss(dialog);
		setShowUI(Boolean.valueOf(false));
	}

	public void onCancel(DialogInterface dialog)
	{
		super.onCancel(dialog);
	}

	/**
	 * Assumes parseIntent has already created both panels; it runs from onActivityCreated, which
	 * comes before resume and pause.
	 */
	public void onPause() {
		super.onPause();
		this.inputPanel.onPause();
		this.messageListPanel.onPause();
	}

	public void onResume() {
		super.onResume();
		this.messageListPanel.onResume();
	}

	/**
	 * Each panel's onDestroy runs before its field is nulled. registerObservers(false) removes the
	 * SDK listener and clears its field, and the null checks let this run even if parseIntent
	 * never built the panels.
	 */
	public void onDestroy() {
		super.onDestroy();
		if (this.messageListPanel != null) {
			this.messageListPanel.onDestroy();
		}
		registerObservers(false);

		if (this.inputPanel != null) {
			this.inputPanel.onDestroy();
		}

		if (this.mToolbarViewHelper != null) {
			this.mToolbarViewHelper.dispose();
			this.mToolbarViewHelper = null;
		}
		this.sessionType = null;
		this.customization = null;

		this.messageListPanel = null;
		this.inputPanel = null;
	}

	/**
	 * Returns true when the back press was consumed, first by collapsing the input panel and
	 * otherwise by the list panel.
	 */
	public boolean onBackPressed() {
		if (this.inputPanel.collapse(true)) {
			return true;
		}

		if (this.messageListPanel.onBackPressed()) {
			return true;
		}
		return false;
	}

	public void refreshMessageList() {
		this.messageListPanel.refreshMessageList();
	}

	/**
	 * The toolbar title uses account_title first, then the session id, and keeps its default when
	 * both are empty. The customization must be assigned before the input panel is built, because
	 * getActionList reads it.
	 */
	private void parseIntent() {
		this.sessionId = getArguments().getString(KEY_SESSION_ID);
		String title = getArguments().getString(KEY_SESSION_TITLE);
		this.sessionType = ((SessionTypeEnum) getArguments().getSerializable(
				KEY_SESSION_TYPE));
		IMMessage anchor = (IMMessage) getArguments().getSerializable(KEY_ANCHOR);
		this.customization = ((SessionCustomization) getArguments()
				.getSerializable(KEY_CUSTOMIZATION));
		Container container = new Container(getActivity(), this.sessionId,
				this.sessionType, this);

		this.mToolbarViewHelper = ToolbarViewHelper.build(this.rootView);
		if (!TextUtils.isEmpty(title))
			this.mToolbarViewHelper.setTitle(title);
		else if (!TextUtils.isEmpty(this.sessionId)) {
			this.mToolbarViewHelper.setTitle(this.sessionId);
		}
		this.mToolbarViewHelper.setBackOnClickListener(this);
		
		// Existing panels are reloaded with the new container and anchor instead of being rebuilt.
		if (this.messageListPanel == null) {
			this.messageListPanel = new TMessageListPanelEx(container, this.rootView, anchor, false);
		} else {
			this.messageListPanel.reload(container, anchor);
		}

		if (this.inputPanel == null) {
			this.inputPanel = new TInputPanelEx(container, this.rootView, getActionList());
			this.inputPanel.setCustomization(this.customization);
		} else {
			this.inputPanel.reload(container, this.customization);
		}

		// Listeners are registered only after both panels exist, since onNewMessages pushes into
		// messageListPanel.
		this.messageListPanel.registerObservers(true);
		this.inputPanel.registerObservers(true);
		registerObservers(true);

		if (this.customization != null) {
			this.messageListPanel.setChattingBackground(
					this.customization.backgroundUri,
					this.customization.backgroundColor);
		}
	}

	public void onClick(View v) {
		dismiss();
	}

	private void registerObservers(boolean register) {
		if (register) {
			TIMManager.getInstance()
					.addMessageListener(this.incomingMessageObserver);
		} else {
			TIMManager.getInstance().removeMessageListener(
					this.incomingMessageObserver);
			this.incomingMessageObserver = null;
		}
	}

	/**
	 * The batch is copied before reversing, so the caller's list is left unchanged. For example, a
	 * batch [a, b, c] reaches the list panel as [c, b, a], minus any messages TIMCompat skips. A
	 * receipt is sent for every batch, even one that converts to nothing.
	 */
	public boolean onNewMessages(List<TIMMessage> msg) {
		List<TIMMessage> tempMsg = new ArrayList(msg);
		Collections.reverse(tempMsg);
		List<IMMessage> imMsgs = new ArrayList();
		List<IMMessage> imMessages = TIMCompat.incomingIMMessage(tempMsg);
		if (imMessages != null) {
			imMsgs.addAll(imMessages);
		}
		if (this.messageListPanel != null) {
			this.messageListPanel.onIncomingMessage(imMsgs);
		}
		sendMsgReceipt();
		return false;
	}

	/**
	 * The image body starts as the message content and is replaced by the attachment path when an
	 * attachment exists. The engine copy gets the current time, while the list panel receives the
	 * original message. Other message types are neither sent nor shown, yet true is still
	 * returned.
	 */
	public boolean sendMessage(IMMessage message) {
		if (message.getMsgType() == MsgType.image) {
			ImageMessage iMessage = new ImageMessage();
			iMessage.setFrom(message.getFromAccount());
			iMessage.setAccount(ChatKit.getAccount());
			iMessage.setBody(message.getContent());
			iMessage.setMsgId(message.getMsgId());
			iMessage.setTime(System.currentTimeMillis());
			iMessage.setMsgDirection(MsgDirection.Out);
			ImageAttachment imageAttachment = (ImageAttachment)message.getAttachment();
			if (imageAttachment != null) {
				iMessage.setBody(imageAttachment.getPath());
			}
			ChatEngineFactory.getInstance().sendP2PMessage(iMessage);
			
			this.messageListPanel.onMsgSend(message);
		} else if (message.getMsgType() == MsgType.text) {
			TextMessage iMessage = new TextMessage();
			iMessage.setFrom(message.getFromAccount());
			iMessage.setAccount(ChatKit.getAccount());
			iMessage.setBody(message.getContent());
			iMessage.setMsgId(message.getMsgId());
			iMessage.setTime(System.currentTimeMillis());
			iMessage.setMsgDirection(MsgDirection.Out);
			ChatEngineFactory.getInstance().sendP2PMessage(iMessage);
			this.messageListPanel.onMsgSend(message);
		}
		return true;
	}

	/**
	 * Copies the message the same way as sendMessage, and also carries over the SDK message that
	 * TIMCompat.toIMMessage attached for mtype 3 via setObjMessage. The list panel is not
	 * notified. It returns false only when isAllowSendMessage refuses.
	 */
	public boolean resendMessage(IMMessage message) {
		if (!isAllowSendMessage(message)) {
			return false;
		}
		if (message.getMsgType() == MsgType.image) {
			ImageMessage iMessage = new ImageMessage();
			iMessage.setFrom(message.getFromAccount());
			iMessage.setAccount(ChatKit.getAccount());
			iMessage.setBody(message.getContent());
			iMessage.setMsgId(message.getMsgId());
			iMessage.setTime(System.currentTimeMillis());
			iMessage.setMsgDirection(MsgDirection.Out);
			iMessage.setObjMessage(message.getMessage());
			ImageAttachment imageAttachment = (ImageAttachment)message.getAttachment();
			if (imageAttachment != null) {
				iMessage.setBody(imageAttachment.getPath());
			}
			ChatEngineFactory.getInstance().sendP2PMessage(iMessage);
		} else if (message.getMsgType() == MsgType.text) {
			TextMessage iMessage = new TextMessage();
			iMessage.setFrom(message.getFromAccount());
			iMessage.setAccount(ChatKit.getAccount());
			iMessage.setBody(message.getContent());
			iMessage.setMsgId(message.getMsgId());
			iMessage.setTime(System.currentTimeMillis());
			iMessage.setMsgDirection(MsgDirection.Out);
			iMessage.setObjMessage(message.getMessage());
			ChatEngineFactory.getInstance().sendP2PMessage(iMessage);
		}

		return true;
	}

	public void onInputPanelExpand() {
		if (this.messageListPanel != null)
			this.messageListPanel.scrollToBottom();
	}

	public void shouldCollapseInputPanel() {
		this.inputPanel.collapse(false);
	}

	public boolean isLongClickEnabled() {
		return !this.inputPanel.isRecording();
	}

	public void setInputText(String text) {
		if (this.inputPanel != null)
			this.inputPanel.setInputText(text);
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (this.inputPanel != null) {
			this.inputPanel.onActivityResult(requestCode, resultCode, data);
		}
		if (this.messageListPanel != null)
			this.messageListPanel.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The image and phrase actions always come first, followed by any customization actions in
	 * their own order.
	 */
	protected List<BaseAction> getActionList()
	{
		List<BaseAction> actions = new ArrayList();

		actions.add(new ImageAction(true));
		actions.add(new PhraseAction(true, true));
		if ((this.customization != null) && (this.customization.actions != null)) {
			actions.addAll(this.customization.actions);
		}
		return actions;
	}

	private void sendMsgReceipt() {
		this.messageListPanel.sendReceipt();
	}

	public void receiveReceipt() {
		this.messageListPanel.receiveReceipt();
	}

	/**
	 * Only resendMessage checks this gate; sendMessage does not. Here it always allows, but
	 * subclasses can override it.
	 */
	protected boolean isAllowSendMessage(IMMessage message) {
		return true;
	}
}
