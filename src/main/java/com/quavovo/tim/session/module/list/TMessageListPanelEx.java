/*
 * Shows one conversation's messages in a RecyclerView and keeps that view in step with message
 * history, new messages, send results and attachment progress. init builds the list view and a
 * MsgAdapter over the items list, then installs a MessageLoaderImpl. The loader starts a local
 * history query through the Tencent IM SDK as soon as it is constructed, and its callback posts
 * each page back to the list view to be merged. Send results come from an OnSendMessageListener
 * registered with ChatEngineFactory, and attachment progress comes through
 * attachmentProgressChange; both find their row by message id with a linear search over items.
 * Long presses build a CustomAlertDialog menu through MsgItemEventListener, and one decoded chat
 * background bitmap is cached in a static field shared by every instance.
 */
package com.quavovo.tim.session.module.list;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chat.kit.ChatKit;
import com.chat.kit.R;
import com.chat.kit.common.ui.dialog.CustomAlertDialog;
import com.chat.kit.common.ui.dialog.EasyAlertDialogHelper;
import com.chat.kit.listener.OnSendMessageListener;
import com.chat.kit.msg.AttachStatus;
import com.chat.kit.msg.IMMessage;
import com.chat.kit.msg.MsgDirection;
import com.chat.kit.msg.MsgStatus;
import com.chat.kit.msg.MsgType;
import com.chat.kit.msg.attachment.FileAttachment;
import com.chat.kit.msg.constant.SessionTypeEnum;
import com.chat.kit.msg.model.QueryDirectionEnum;
import com.chat.kit.sdk.msg.model.AttachmentProgress;
import com.chat.kit.session.audio.MessageAudioControl;
import com.chat.kit.session.module.Container;
import com.chat.kit.session.module.list.IncomingMsgPrompt;
import com.chat.kit.session.module.list.MsgAdapter;
import com.chat.kit.session.module.panel.MessageListPanel;
import com.ralberen.common.ui.recyclerview.adapter.BaseFetchLoadAdapter;
import com.ralberen.common.ui.recyclerview.loadmore.MsgListFetchLoadMoreView;
import com.ralberen.common.util.media.BitmapDecoder;
import com.ralberen.common.util.sys.ClipboardUtil;
import com.ralberen.common.util.sys.ScreenUtil;
import com.ralberen.kernel.util.L;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.ext.message.TIMConversationExt;
import com.quavovo.tim.ChatEngineFactory;
import com.quavovo.tim.session.compat.TIMCompat;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 消息收发控制模块
 * <p/>
 */
public class TMessageListPanelEx extends MessageListPanel {
    /**
     * Log tag used by the history loader's success and error lines.
     */
    final String TAG = "TMessageListPanelEx";

    private RecyclerView messageListView;

    /**
     * Message list given to the adapter at construction; this class appends to it and reads it
     * directly, and indexes found here are passed to the adapter as row positions.
     */
    private List<IMMessage> items;

    private MsgAdapter adapter;

    /**
     * Only created when the panel is not record-only, so every use checks it for null first.
     */
    private IncomingMsgPrompt incomingMsgPrompt;

    /**
     * Created in init on the calling thread; scrollToBottom posts its delayed scroll through it.
     */
    private Handler uiHandler;


    /**
     * Static cache holding one path and its decoded bitmap for all instances, so reopening a chat
     * with the same background path skips decoding.
     */
    private static Pair<String, Bitmap> background;


    // observer
    OnSendMessageListener msgStatusObserver = new OnSendMessageListener() {
        @Override
        public void onSendMessage(String accountId, boolean isSuccess) {
            onMessageStatusChange(accountId, isSuccess);
        }
    };


    private ImageView listviewBk;

    /**
     * Orders messages by ascending time. The long difference is reduced to -1, 0 or 1 rather than
     * cast to int, so large gaps cannot overflow the sign; for example, 1000 and 2500 give -1500,
     * which returns -1.
     */
    private static Comparator<IMMessage> comp = new Comparator<IMMessage>() {

        @Override
        public int compare(IMMessage o1, IMMessage o2) {
            long time = o1.getTime() - o2.getTime();
            return time == 0 ? 0 : (time < 0 ? -1 : 1);
        }

    };

    public TMessageListPanelEx(Container container, View rootView,
                               IMMessage anchor, boolean recordOnly) {
        super(container, rootView, anchor, recordOnly);
    }

    @Override
    public void onPause() {
        // Stops any voice message playback when the screen leaves the foreground.
        MessageAudioControl.getInstance(getContainer().activity).stopAudio(true);

    }

    @Override
    public void onDestroy() {
        // Removes the send-status listener that registerObservers(true) added to
        // ChatEngineFactory.
        registerObservers(false);

    }

    /**
     * Stops audio and returns false, so the caller still handles the back press.
     */
    public boolean onBackPressed() {
        uiHandler.removeCallbacks(null);
        MessageAudioControl.getInstance(getContainer().activity).stopAudio(true);
        return false;
    }

    /**
     * Points the panel at another container and clears the adapter. A new loader then starts
     * loading at once, so setContainer must run first, because the loader's constructor reads
     * getContainer().account.
     */
    public void reload(Container container, IMMessage anchor) {
        setContainer(container);
        if (adapter != null) {
            adapter.clearData();
        }
        initFetchLoadListener(anchor);
    }


    @Override
    protected void init(IMMessage anchor) {
        // The handler has to exist before initListView and the prompt, because the prompt receives
        // it.
        uiHandler = new Handler();

        initListView(anchor);

        if (!isRecordOnly()) {
            incomingMsgPrompt = new IncomingMsgPrompt(getContainer().activity, getRootView(), messageListView, adapter, uiHandler);
        }
    }

    private void initListView(IMMessage anchor) {
        // The background view set up here is the one setChattingBackground and getBackground draw
        // into later.
        listviewBk = getRootView().findViewById(R.id.message_activity_background);

        messageListView = getRootView().findViewById(R.id.messageListView);
        messageListView.setLayoutManager(new LinearLayoutManager(getContainer().activity));
        messageListView.requestDisallowInterceptTouchEvent(true);
        messageListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);
                        // Any drag or fling, meaning any state other than idle, asks the container
                        // to collapse the input panel.
                        if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                            getContainer().proxy.shouldCollapseInputPanel();
                        }
                    }
                }

        );

        if (Build.VERSION.SDK_INT >= 9) {
            messageListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }

        // The adapter must exist before initFetchLoadListener, which sets its listener. The list
        // view then gets the adapter after the loader has already started its asynchronous query.
        items = new ArrayList<>();
        adapter = new MsgAdapter(messageListView, items);
        adapter.setFetchMoreView(new MsgListFetchLoadMoreView());
        adapter.setLoadMoreView(new MsgListFetchLoadMoreView());
        adapter.setEventListener(new MsgItemEventListener());
        initFetchLoadListener(anchor);

        messageListView.setAdapter(adapter);
    }


    /**
     * Each call makes a new loader with firstLoad set to true and a null paging cursor, and its
     * constructor fires the first local query.
     */
    private void initFetchLoadListener(IMMessage anchor) {
        MessageLoaderImpl loader = new MessageLoaderImpl(anchor);
        adapter.setOnFetchMoreListener(loader);
    }



    @Override
    public void refreshMessageList() {
        // Goes through runOnUiThread so SDK and listener callbacks can call it from any thread.
        getContainer().activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });

    }

    @Override
    public void scrollToBottom() {
        // Waits 200 ms before scrolling, which gives pending list updates time to be laid out;
        // doScrollToBottom scrolls at once.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                doScrollToBottom();
            }
        }, 200);
    }

    private void doScrollToBottom() {
        // The target row is the adapter's last data position, not the raw item count.
        messageListView.scrollToPosition(adapter.getBottomDataPosition());

    }

    @Override
    public void receiveReceipt() {
        // Marks the latest qualifying outgoing message as read-receipted, then redraws the list.
        updateReceipt(items);
        refreshMessageList();
    }

    /**
     * Scans from the end and gives setUuid the id of the first message that passes
     * receiveReceiptCheck, which is the newest one. For example, in [incoming A, outgoing B,
     * incoming C], C fails the check and B's id is set. If nothing qualifies, the adapter is left
     * unchanged.
     */
    public void updateReceipt(List<IMMessage> messages) {
        for (int i = messages.size() - 1; i >= 0; --i) {
            if (receiveReceiptCheck(messages.get(i))) {
                adapter.setUuid(messages.get(i).getMsgId());
                break;
            }
        }
    }

    private boolean receiveReceiptCheck(final IMMessage msg) {
        // Qualifies only outgoing one-to-one messages that are neither tips nor notifications;
        // null never qualifies.
        boolean isReceiveRead =  msg != null && msg.getSessionType() == SessionTypeEnum.P2P
            && msg.getDirect() == MsgDirection.Out && msg.getMsgType() != MsgType.tip && msg.getMsgType() != MsgType.notification;
        return isReceiveRead;
    }

    @Override
    public void sendReceipt() {
        if (getContainer().account == null || getContainer().sessionType != SessionTypeEnum.P2P) {
            // do nothing
        } else if (!sendReceiptCheck(getLastReceivedMessage())) {
            return;
         } else {

        }
    }

    /**
     * Returns the newest item in the list that passes sendReceiptCheck, or null when the list has
     * none.
     */
    private IMMessage getLastReceivedMessage() {
        IMMessage lastMsg = null;
        for (int i = items.size() - 1; i >= 0; --i) {
            if (sendReceiptCheck(items.get(i))) {
                lastMsg = items.get(i);
                break;
            }
        }

        return lastMsg;
    }

    private boolean sendReceiptCheck(final IMMessage msg) {
        // Unlike receiveReceiptCheck, this does not look at the session type; it only needs an
        // incoming direction and a type other than tip or notification.
        boolean  isReceiveRead =  msg != null && msg.getDirect() == MsgDirection.In && msg.getMsgType() != MsgType.tip && msg.getMsgType() != MsgType.notification;
        return isReceiveRead;
    }

    @Override
    public void onIncomingMessage(List<IMMessage> messages) {
        if (messages == null || messages.isEmpty()) {
            return;
        }

        // Visibility is read before any insertion, because once new rows are added the bottom
        // position moves and the old last row would no longer count as visible.
        boolean needScrollToBottom = isLastMessageVisible();
        boolean add = false;
        List<IMMessage> forUsersMsgs = new ArrayList<>(messages.size());
        for (IMMessage message : messages) {
            // Messages for other sessions are dropped, so only matching ones reach items and the
            // time-label update.
            if (isMyMessage(message)) {
                items.add(message);
                forUsersMsgs.add(message);
                add = true;
            }
        }

        // The adapter is only notified when at least one message was accepted.
        if (add) {
            sortMessages(items);
            adapter.notifyDataSetChanged();
        }


        // Time labels are worked out only for the accepted messages, in the order they arrived.
        adapter.updateShowTimeItem(forUsersMsgs, false, true);

        // update listview and scroll to bottom
        IMMessage lastMsg = messages.get(messages.size() - 1);
        if (isMyMessage(lastMsg)) {
            if (needScrollToBottom) {
                doScrollToBottom();
            } else if (incomingMsgPrompt != null && lastMsg.getSessionType() != SessionTypeEnum.ChatRoom) {
                incomingMsgPrompt.show(lastMsg);
            }
        }
        refreshMessageList();
    }

    /**
     * *********************** fetch load more *********************
     */
    private class MessageLoaderImpl implements
            BaseFetchLoadAdapter.RequestLoadMoreListener,
            BaseFetchLoadAdapter.RequestFetchMoreListener {
        /**
         * Page size for each local history query.
         */
        private static final int LOAD_MESSAGE_COUNT = 20;

        /**
         * Direction of the most recent request. onMessageLoaded reads it to decide whether the
         * page goes after the existing items (newer) or before them (older).
         */
        private QueryDirectionEnum direction = null;
        /**
         * Stays true until the first page has been handled. While true, it turns on duplicate
         * removal, adding the anchor, and the scroll to the bottom.
         */
        private boolean firstLoad = true;

        /**
         * Paging cursor passed to getLocalMessage. It is null for the first page, and afterwards
         * holds the last element of the most recently returned page.
         */
        TIMMessage mLastMessage = null;
        TIMConversationExt timConversationExt;
        private IMMessage anchor; // 锚点

        /**
         * Always opens a C2C conversation for the container's account, whatever the container's
         * session type, and starts loading older history right away.
         */
        public MessageLoaderImpl(IMMessage anchor) {
            this.anchor = anchor;
            TIMConversation conversation = TIMManager.getInstance().getConversation(TIMConversationType.C2C, getContainer().account);
            timConversationExt = new TIMConversationExt(conversation);

            loadFromLocal(QueryDirectionEnum.QUERY_OLD);
        }

        private void loadFromLocal(QueryDirectionEnum direction) {
            // The direction is stored before the request, so the callback sees the direction of
            // the latest call.
            this.direction = direction;
            timConversationExt.getLocalMessage(LOAD_MESSAGE_COUNT, mLastMessage, new TIMValueCallBack<List<TIMMessage>>() {
                @Override
                public void onError(int i, String s) {
                    // A failure is only logged; the adapter gets neither a complete nor an end
                    // signal for this request.
                    L.d(TAG, "get message failed. code: " + i + " errmsg: " + s);
                }

                @Override
                public void onSuccess(List<TIMMessage> timMessages) {
                    // When the loop ends, the cursor is the page's last element. An empty page
                    // leaves the cursor as it was.
                    for (TIMMessage tim : timMessages) {
                        MessageLoaderImpl.this.mLastMessage = tim;
                        L.d(TAG, "get msg: " + tim.timestamp() + " self: "
                                + tim.isSelf() + " seq: " + tim.getSeq());
                    }

                    // A reversed copy is converted, so the page is handed on in the opposite order
                    // to the SDK's list, and the SDK's own list is not changed.
                    final List<TIMMessage> reverse = new ArrayList<>(timMessages);
                    Collections.reverse(reverse);
                    final List<IMMessage> data = new ArrayList<>();
                    List<IMMessage> imMessages = TIMCompat.toIMMessage(reverse);
                    // A null conversion result becomes an empty list, which onMessageLoaded treats
                    // as the end of data in that direction.
                    if (imMessages != null) {
                        data.addAll(imMessages);
                    }


                    // View.post runs the merge on the UI thread; if the list view is null, the
                    // page is dropped.
                    if (messageListView != null) {
                        messageListView.post(new Runnable() {
                            @Override
                            public void run() {
                                onMessageLoaded(data);
                            }
                        });
                    }


                }
            });
        }

        private void loadAnchorContext() {
            direction = QueryDirectionEnum.QUERY_NEW;
        }

        /**
         * Merges a loaded page with the current items. It then recomputes time labels and the read
         * receipt over the combined list, signals the adapter, and finishes the first-load work.
         */
        private void onMessageLoaded(List<IMMessage> messages) {
            if (messages == null) {
                return;
            }

            // On the first page, an item already in the list that matches a loaded message is
            // removed, at most one per message, so the loaded copy takes its place.
            if (firstLoad && items.size() > 0) {
                for (IMMessage message : messages) {
                    int index = 0;
                    for (IMMessage exist : items) {
                        if (exist.isTheSame(message)) {
                            adapter.remove(index);
                            break;
                        }
                        index++;
                    }
                }
            }

            // add first time anchor appear in list
            if (firstLoad && anchor != null) {
                // The anchor is appended once, at the end of the first page, so the first page
                // always counts at least one message when an anchor is given.
                messages.add(anchor);
            }

            // showList is only used for time labels and the receipt; rows are actually inserted by
            // loadMoreComplete or fetchMoreComplete below.
            List<IMMessage> showList = new ArrayList<>();
            showList.addAll(items);
            final boolean isNewer = direction == QueryDirectionEnum.QUERY_NEW;
            if (isNewer) {
                showList.addAll(messages);
            } else {
                showList.addAll(0, messages);
            }
            adapter.updateShowTimeItem(showList, true, firstLoad);

            updateReceipt(showList);

            // refresh
            final int count = messages.size();
            // An empty page ends paging in that direction. For example, a page of 20 older
            // messages calls fetchMoreComplete, while a page of 0 calls fetchMoreEnd(true).
            if (isNewer) {
                if (count <= 0) {
                    adapter.loadMoreEnd(true);
                } else {
                    adapter.loadMoreComplete(messages);
                }
            } else {
                if (count <= 0) {
                    adapter.fetchMoreEnd(true);
                } else {
                    adapter.fetchMoreComplete(messageListView, messages);
                }
            }
            // Only the first page scrolls to the bottom and triggers sendReceipt; later pages keep
            // the user's scroll position.
            if (firstLoad) {
                // scroll bottom
                doScrollToBottom();
                sendReceipt();
            }
            // Cleared after any non-null page, including an empty one.
            firstLoad = false;
        }

        @Override
        public void onFetchMoreRequested() {
                // Fetch-more, at the top of the list, asks for older messages using the shared
                // cursor.
                loadFromLocal(QueryDirectionEnum.QUERY_OLD);
        }

        @Override
        public void onLoadMoreRequested() {
            // Load-more, at the bottom of the list, asks for newer messages using the same cursor
            // as fetch-more.
            loadFromLocal(QueryDirectionEnum.QUERY_NEW);
        }
    }

    /**
     * **************************** message sender ***************************
     */
    @Override
    public void onMsgSend(IMMessage message) {
        // The time label is decided before the message is appended, and the list then jumps to the
        // bottom without the 200 ms delay.
        List<IMMessage> msgList = new ArrayList<>(1);
        msgList.add(message);
        adapter.updateShowTimeItem(msgList, false, true);
        adapter.appendData(message);
        doScrollToBottom();
    }

    @Override
    public void registerObservers(boolean register) {
        // Register and unregister must be called in pairs with the same listener instance, which
        // this field provides.
        if (register) {
            ChatEngineFactory.getInstance().addOnSendMessageListener(msgStatusObserver);
        } else {
            ChatEngineFactory.getInstance().removeOnSendMessageListener(msgStatusObserver);
        }
    }

    /**
     * send message callback
     *
     * @param accountId
     * @param isSuccess
     */
    public void onMessageStatusChange(String accountId, boolean isSuccess) {
        // The id from the send listener is matched against each item's message id. An unknown id
        // gives -1, and then nothing changes.
        int index = getItemIndex(accountId);
        if (index >= 0 && index < items.size()) {
            IMMessage item = items.get(index);
            if (isSuccess) {
                item.setStatus(MsgStatus.success);
            } else {
                item.setStatus(MsgStatus.fail);
            }

            List<IMMessage> msgList = new ArrayList<>(1);
            msgList.add(item);
            // Refreshes the time label for the changed message, and then redraws only that row.
            adapter.updateShowTimeItem(msgList, false, true);

            refreshViewHolderByIndex(index);
        }
    }

    @Override
    public void attachmentProgressChange(AttachmentProgress progress) {
        onAttachmentProgressChange(progress);
    }


    private void onAttachmentProgressChange(AttachmentProgress progress) {
        // Progress is the transferred fraction, computed in float; for example, 512 of 2048 bytes
        // gives 0.25. The adapter stores it per message, and then only that row is redrawn.
        int index = getItemIndex(progress.getUuid());
        if (index >= 0 && index < items.size()) {
            IMMessage item = items.get(index);
            float value = (float) progress.getTransferred() / progress.getTotal();
            adapter.putProgress(item, value);
            refreshViewHolderByIndex(index);
        }
    }

    /**
     * 判断消息是否是本面板需要显示的消息
     *
     * @param message
     */
    public boolean isMyMessage(IMMessage message) {
        // A message belongs to this panel only when its session type and session id both match the
        // container; a null session id is rejected.
        return message.getSessionType() == getContainer().sessionType
                && message.getSessionId() != null
                && message.getSessionId().equals(getContainer().account);
    }

    /**
     * 刷新消息列表中的一个Item
     */
    private void refreshViewHolderByIndex(final int index) {
        // Row updates are posted to the UI thread, and negative indexes, meaning not found, are
        // ignored.
        getContainer().activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (index < 0) {
                    return;
                }
                adapter.notifyDataItemChanged(index);
            }
        });
    }

    /**
     * 根据uuid查找Item
     */
    private int getItemIndex(final String uuid) {
        // Linear search that returns the first match. TextUtils.equals makes a null id compare
        // equal only to a null uuid, and -1 means the id is absent.
        for (int i = 0; i < items.size(); i++) {
            IMMessage item = items.get(i);
            if (TextUtils.equals(item.getMsgId(), uuid)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * 更新背景
     */
    public void setChattingBackground(String image, int color) {
        if (image != null) {
            Uri imageUri = Uri.parse(image);
            if (imageUri.getScheme().equalsIgnoreCase("file") &&
                    imageUri.getPath() != null) {
                listviewBk.setImageBitmap(getBackground(imageUri.getPath()));
            } else if (imageUri.getScheme().equalsIgnoreCase("android.resource")) {
                List<String> pathSegments = imageUri.getPathSegments();
                if (pathSegments == null || pathSegments.size() != 2) {
                    return;
                }

                String type = pathSegments.get(0);
                String packageName = imageUri.getHost();
                String value = pathSegments.get(1);
                final int resourceID = getContainer().activity
                        .getResources().getIdentifier(value, type, packageName);

                // getIdentifier returns 0 when no such resource exists, and then the background is
                // left unchanged.
                if (resourceID != 0) {
                    listviewBk.setBackgroundResource(resourceID);
                }
            }
        } else if (color != Color.TRANSPARENT) {
            listviewBk.setBackgroundColor(color);
        }
    }

    /**
     * 是否启用听筒模式
     */
    private void setEarPhoneMode(boolean isEarPhoneMode) {
        // Turns earpiece playback on or off for all voice messages through the shared audio
        // control.
        MessageAudioControl.getInstance(getContainer().activity).setEarPhoneModeEnable(isEarPhoneMode);
    }

    /**
     * 获取聊天背景图并缓存
     */
    private Bitmap getBackground(String path) {
        // Cache hit: same path and a bitmap that was decoded successfully.
        if (background != null && path.equals(background.first) && background.second != null) {
            return background.second;
        }

        // 释放上次的
        if (background != null && background.second != null) {
            // Only one background bitmap is kept for all panels, because the field is static. The
            // previous entry is dropped, not recycled, before the new path is decoded, since
            // another panel may still show its bitmap.
            background = null;
        }

        Bitmap bitmap = null;
        // Asset paths drop their first segment. For "/android_asset/bg/a.jpg", the next slash is
        // at index 14, so the asset name is "bg/a.jpg".
        if (path.startsWith("/android_asset")) {
            String asset = path.substring(path.indexOf("/", 1) + 1);
            try {
                InputStream ais = getContainer().activity.getAssets().open(asset);
                // Decoding is sampled to the screen size, which keeps a large background image
                // from loading at full resolution.
                bitmap = BitmapDecoder.decodeSampled(ais, ScreenUtil.screenWidth, ScreenUtil.screenHeight);
                ais.close();
            } catch (IOException e) {

                // On an IOException, the bitmap stays null.
                e.printStackTrace();
            }
        } else {
            bitmap = BitmapDecoder.decodeSampled(path, ScreenUtil.screenWidth, ScreenUtil.screenHeight);
        }

        // A null result is cached as well, but because the hit test needs a non-null bitmap, the
        // next call with that path decodes again.
        background = new Pair<>(path, bitmap);
        return bitmap;
    }

    /**
     * Deletes the message from history through the engine when one exists. The receipt is then
     * recomputed over the items without this id before the adapter removes the row, so the receipt
     * mark can move to an earlier outgoing message.
     */
    private void deleteItem(IMMessage message, boolean isRelocation) {
        if (ChatEngineFactory.getInstance() != null) {
            ChatEngineFactory.getInstance().deleteChattingHistory(message);
        }
        List<IMMessage> remaining = new ArrayList<>();
        for (IMMessage item : items) {
            if (item.getMsgId().equals(message.getMsgId())) {
                continue;
            }
            remaining.add(item);
        }
        updateReceipt(remaining);
        adapter.deleteItem(message, isRelocation);
    }

    private void sortMessages(List<IMMessage> messages) {
    }

    private boolean isLastMessageVisible() {
        // Relies on the LinearLayoutManager set in initListView; the check is true when the last
        // fully visible row is at or past the bottom data position.
        int mLast = ((LinearLayoutManager) messageListView.getLayoutManager()).findLastCompletelyVisibleItemPosition();
        return mLast >= adapter.getBottomDataPosition();
    }

    private IMMessage forwardMessage;
    /**
     * Handles row events from the adapter: taps on a row's failed marker and long presses.
     */
    private class MsgItemEventListener implements MsgAdapter.ViewHolderEventListener {

        /**
         * Outgoing messages that failed are resent. Outgoing file messages that did not fail offer
         * a re-download only when both path and url are empty. Other outgoing messages are resent,
         * and incoming ones always offer a re-download.
         */
        @Override
        public void onFailedBtnClick(IMMessage message) {
            // 重发/重收
            if (message.getDirect() == MsgDirection.Out) {
                if (message.getStatus() == MsgStatus.fail) { // 重发
                    resendMessage(message);
                } else if (message.getAttachment() instanceof FileAttachment) {
                    FileAttachment attachment = (FileAttachment) message.getAttachment();
                    if (TextUtils.isEmpty(attachment.getPath()) && TextUtils.isEmpty(attachment.getUrl())) {
                        // 下载
                        showReDownloadConfirmDlg(message);
                    }
                } else {
                    resendMessage(message);
                }
            } else {
                showReDownloadConfirmDlg(message);
            }
        }

        @Override
        public boolean onViewHolderLongClick(View clickView, View viewHolderView, IMMessage item) {
            // Reports the long press as handled in every case; the menu only appears when the
            // container's proxy allows long clicks.
            if (getContainer().proxy.isLongClickEnabled()) {
                showLongClickAction(item);
            }

            return true;
        }

        private void showReDownloadConfirmDlg(final IMMessage message) {
            EasyAlertDialogHelper.OnDialogActionListener listener = new EasyAlertDialogHelper.OnDialogActionListener() {

                @Override
                public void doOkAction() {
                }

                @Override
                public void doCancelAction() {
                }
            };
            EasyAlertDialogHelper.createOkCancelDiolag(getContainer().activity, null
                    , getContainer().activity.getString(R.string.repeat_download_message), true, listener).show();
        }

        /**
         * 重新发送
         *
         * @param message
         */
        private void resendMessage(IMMessage message) {
            // The message must still be in the list. Its status is set to sending and its row
            // redrawn before the proxy resends it, so the row shows the new state at once.
            int index = getItemIndex(message.getMsgId());

            if (index >= 0 && index < items.size()) {
                items.get(index).setStatus(MsgStatus.sending);
            } else {
                return;
            }

            if (message != null && getContainer() != null) {
                refreshViewHolderByIndex(index);
                getContainer().proxy.resendMessage(message);

            }
        }

        /**
         * 消息item长按点击
         *
         * @param message
         */
        private void onNormalLongClick(IMMessage message) {
            // The dialog can be dismissed by back or by an outside tap; menu entries are added
            // before show.
            CustomAlertDialog alertDialog = new CustomAlertDialog(getContainer().activity);
            alertDialog.setCancelable(true);
            alertDialog.setCanceledOnTouchOutside(true);
            prepareDialogItems(message, alertDialog);
            alertDialog.show();
        }

        private void prepareDialogItems(IMMessage message, CustomAlertDialog alertDialog) {
            final IMMessage selectedItem = message;


            // show different menu item due to the item's type
            int viewType = selectedItem.getMsgType();

            // Playback is stopped before the menu opens. The order of the calls below is the order
            // in which the entries appear in the menu.
            MessageAudioControl.getInstance(getContainer().activity).stopAudio(true);
            // ear phone mode
            longClickItemEarPhoneMode(alertDialog, viewType);

            // 重新发送
            longClickItemResend(message, alertDialog);

            // copy
            longClickItemCopy(message, alertDialog, viewType);

            // 消息撤回
            if (selectedItem.getDirect() == MsgDirection.Out && selectedItem.getStatus() == MsgStatus.success
                    && !ChatKit.getMsgRevokeFilter().shouldIgnore(selectedItem) && !isRecordOnly()) {
                // Revoke is offered only for outgoing messages that were sent successfully, that
                // the revoke filter does not ignore, and when the panel is not record-only.
                longClickRevokeMsg(selectedItem, alertDialog);
            }


            longClickItemDelete(selectedItem, alertDialog);

            // voice to text
            longClickItemVoidToText(selectedItem, alertDialog, viewType);

            // Both forward entries depend on the same filter and the same record-only check.
            if (!ChatKit.getMsgForwardFilter().shouldIgnore(message) && !isRecordOnly()) {
                longClickItemForwardToPerson(message, alertDialog);
                longClickItemForwardToTeam(message, alertDialog);
            }
        }

        private void longClickItemResend(IMMessage message, CustomAlertDialog alertDialog) {
            // Resend is offered only for messages whose status is fail; choosing it asks for
            // confirmation first.
            if (message.getStatus() != MsgStatus.fail) {
                return;
            }
            final IMMessage item = message;
            alertDialog.addItem(getContainer().activity.getString(R.string.repeat_send_has_blank),
                    new CustomAlertDialog.onSeparateItemClickListener() {
                        @Override
                        public void onClick() {
                            onResendMessageItem(item);
                        }
                    });
        }

        private void onResendMessageItem(final IMMessage message) {
            // Checks again that the message is still in the list, since it may have been deleted
            // while the menu was open.
            int index = getItemIndex(message.getMsgId());
            if (index < 0) {
                return;
            }

            showResendConfirm(message, index);
        }

        private void showResendConfirm(IMMessage message, final int index) {
            final IMMessage finalMsg = message;
            EasyAlertDialogHelper.OnDialogActionListener listener = new EasyAlertDialogHelper.OnDialogActionListener() {

                @Override
                public void doOkAction() {
                    // Confirming goes through resendMessage, which looks up the message's index
                    // again by its id.
                    resendMessage(finalMsg);
                }

                @Override
                public void doCancelAction() {
                }
            };

            EasyAlertDialogHelper.createOkCancelDiolag(getContainer().activity, null
                    , getContainer().activity.getString(R.string.repeat_send_message), true, listener).show();
        }

        private void longClickItemCopy(IMMessage message, CustomAlertDialog alertDialog, int viewType) {
            // The copy entry is only added for message type 1, and it copies the message's content
            // text.
            if (viewType != 1) {
                return;
            }

            final IMMessage item = message;
            alertDialog.addItem(getContainer().activity.getString(R.string.copy_has_blank),
                    new CustomAlertDialog.onSeparateItemClickListener() {
                        @Override
                        public void onClick() {
                            onCopyMessageItem(item);
                        }
                    });
        }

        private void onCopyMessageItem(IMMessage message) {
            ClipboardUtil.clipboardCopyText(getContainer().activity,
                message.getContent());
        }


        /**
         * 删除
         *
         * @param selectedItem
         * @param alertDialog
         */
        private void longClickItemDelete(final IMMessage selectedItem,
                                         CustomAlertDialog alertDialog) {
            // Deletion is not offered in record-only mode. When chosen, it goes through deleteItem
            // with relocation turned on.
            if (isRecordOnly()) {
                return;
            }

            alertDialog.addItem(getContainer().activity.getString(R.string.delete_has_blank),
                new CustomAlertDialog.onSeparateItemClickListener() {
                    @Override
                    public void onClick() {
                        deleteItem(selectedItem, true);
                    }
            });
        }

        private void longClickItemVoidToText(IMMessage message, final CustomAlertDialog alertDialog, int viewType) {
            if (viewType != 4) {
                return;
            }

            if (message.getDirect() == MsgDirection.In && message.getAttachStatus() != AttachStatus.transferred) {
                return;
            }

            if (message.getDirect() == MsgDirection.Out && message.getAttachStatus() != AttachStatus.transferred) { // 发送方
            }
        }

        private void longClickItemForwardToPerson(final IMMessage message, CustomAlertDialog alertDialog) {

            alertDialog.addItem(getContainer().activity.getString(R.string.forward_to_person),
                    new CustomAlertDialog.onSeparateItemClickListener() {

                        @Override
                        public void onClick() {
                            // Records the chosen message in forwardMessage.
                            forwardMessage = message;
                        }
                    });
        }

        private void longClickItemForwardToTeam(final IMMessage message, CustomAlertDialog alertDialog) {

            alertDialog.addItem(getContainer().activity.getString(R.string.forward_to_team),
                    new CustomAlertDialog.onSeparateItemClickListener() {

                        @Override
                        public void onClick() {
                        forwardMessage = message;
                        }
                    });
        }

        /**
         * revoke msg
         *
         */
        private void longClickRevokeMsg(IMMessage message, CustomAlertDialog alertDialog) {
            alertDialog.addItem(getContainer().activity.getString(R.string.withdrawn_msg),
                    new CustomAlertDialog.onSeparateItemClickListener() {
                        @Override
                        public void onClick() {
                        }
                    });
        }


        /**
         * 听筒
         *
         * @param alertDialog
         */
        private void longClickItemEarPhoneMode(final CustomAlertDialog alertDialog, int viewType) {
        }

        private void showLongClickAction(IMMessage message) {
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onResume() {
    }


}
