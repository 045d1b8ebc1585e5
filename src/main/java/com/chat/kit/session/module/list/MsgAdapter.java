/*
 * Binds chat messages to rows of one layout. The avatar is on the left for received messages and
 * on the right for sent ones, and each row shows text or an image. Sent rows also get a progress
 * bar, a failure button and a read mark. updateShowTimeItem decides ahead of time which rows show
 * a time, keyed by message id, so binding only reads it. Progress and the last read id are pushed
 * in from outside and show on the next bind.
 */
package com.chat.kit.session.module.list;

import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.chat.kit.ChatKit;
import com.chat.kit.R;
import com.chat.kit.msg.IMMessage;
import com.chat.kit.msg.MsgDirection;
import com.chat.kit.msg.MsgStatus;
import com.chat.kit.msg.MsgType;
import com.chat.kit.msg.attachment.FileAttachment;
import com.ralberen.common.ui.recyclerview.adapter.BaseFetchLoadAdapter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Rows of a chat: text or image messages, left for received and right for sent ones, with the
 * time shown above a message when it is more than five minutes after the last time shown.
 */
public class MsgAdapter extends BaseFetchLoadAdapter<IMMessage, MsgAdapter.MsgViewHolder> {

    public interface ViewHolderEventListener {
        // 发送失败或者多媒体文件下载失败的按钮点击
        void onFailedBtnClick(IMMessage resendMessage);

        // 长按事件响应处理
        boolean onViewHolderLongClick(View clickView, View viewHolderView, IMMessage item);
    }

    /**
     * Five minutes in milliseconds: 300000.
     */
    private static final long SHOW_TIME_INTERVAL = 5 * 60 * 1000;

    /**
     * Ids of messages whose time label is shown; convert reads it and deleteItem moves an entry.
     */
    private final Set<String> timedItems = new HashSet<>();

    /**
     * Upload progress per message id, as a fraction: convert multiplies by 100, so 0.42 shows 42.
     */
    private final Map<String, Float> progresses = new HashMap<>();

    /**
     * The last message marked by updateShowTimeItem with update true; it is the anchor for the
     * next call without fromStart.
     */
    private IMMessage lastShowTimeItem;

    private ViewHolderEventListener eventListener;

    // 对方已读到的最后一条消息
    private String uuid;

    public MsgAdapter(RecyclerView recyclerView, List<IMMessage> data) {
        super(recyclerView, data);
    }

    public void setEventListener(ViewHolderEventListener eventListener) {
        this.eventListener = eventListener;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void putProgress(IMMessage message, float progress) {
        // Nothing is redrawn here; the value shows on the row's next bind.
        progresses.put(message.getMsgId(), progress);
    }

    /**
     * Marks which of these messages show their time. fromStart starts over (the first one shows
     * it); otherwise the count goes on from the last one shown. With update the last one shown here
     * is kept for the next call.
     */
    public void updateShowTimeItem(List<IMMessage> items, boolean fromStart, boolean update) {
        // Each message is compared with the last one marked, not with the one before it. Example
        // with fromStart and times 0, 2, 6 and 12 minutes: 0 is marked as the first. 2 is
        // unmarked, being 2 minutes after 0. 6 is marked, being 6 after 0, and 12 is marked, being
        // 6 after 6.
        IMMessage anchor = fromStart ? null : lastShowTimeItem;
        for (IMMessage message : items) {
            if (anchor == null || message.getTime() - anchor.getTime() >= SHOW_TIME_INTERVAL) {
                timedItems.add(message.getMsgId());
                anchor = message;
            } else {
                // Removed as well, so a rerun over the same messages clears marks that no longer
                // hold.
                timedItems.remove(message.getMsgId());
            }
        }
        // Without update the marks change, but the next call still starts from the older anchor.
        if (update) {
            lastShowTimeItem = anchor;
        }
    }

    /**
     * Removes the message; with isRelocateTime the next message shows its time when this one did.
     */
    public void deleteItem(IMMessage message, boolean isRelocateTime) {
        // Found by message id; when no row matches, index ends at the size and nothing changes.
        int index = 0;
        for (IMMessage item : getData()) {
            if (TextUtils.equals(item.getMsgId(), message.getMsgId())) {
                break;
            }
            index++;
        }
        if (index < getData().size()) {
            remove(index);
            // remove returns true only when the deleted message had a time. The message now at
            // index, the one that followed it, then takes over the mark. Nothing moves when the
            // deleted message was the last row.
            if (isRelocateTime && timedItems.remove(message.getMsgId()) && index < getData().size()) {
                timedItems.add(getData().get(index).getMsgId());
            }
            // A full redraw, so the moved time label shows.
            notifyDataSetChanged();
        }
    }

    @Override
    protected int getDefItemViewType(int position) {
        return getData().get(position).getMsgType();
    }

    @Override
    protected MsgViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        return new MsgViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.chatkit_message_item, parent, false));
    }

    @Override
    protected void convert(MsgViewHolder holder, final IMMessage message, int position) {
        boolean out = message.getDirect() == MsgDirection.Out;
        holder.time.setVisibility(timedItems.contains(message.getMsgId()) ? View.VISIBLE : View.GONE);
        holder.time.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(message.getTime())));
        holder.body.setGravity(out ? android.view.Gravity.END : android.view.Gravity.START);
        holder.portraitLeft.setVisibility(out ? View.GONE : View.VISIBLE);
        holder.portraitRight.setVisibility(out ? View.VISIBLE : View.GONE);
        if (out) {
            setAvatar(holder.portraitRight, ChatKit.getAvatorUri(), ChatKit.getAvatorRes());
        } else {
            // A received message's avatar is the user's avatar uri if there is one. Failing that
            // it is the user's default resource, and failing that the teacher resource.
            Integer res = ChatKit.getUserAvatorDefault(message.getSessionId());
            setAvatar(holder.portraitLeft, ChatKit.getUserAvator(message.getSessionId()), res != null ? res : ChatKit.getTeacherRes());
        }

        if (message.getMsgType() == MsgType.image) {
            holder.text.setVisibility(View.GONE);
            holder.image.setVisibility(View.VISIBLE);
            FileAttachment attachment = (FileAttachment) message.getAttachment();
            // The local path wins when it is non-empty, else the url is used; with no attachment
            // nothing is loaded.
            String path = attachment == null ? null : !TextUtils.isEmpty(attachment.getPath()) ? attachment.getPath() : attachment.getUrl();
            if (path != null) {
                Glide.with(holder.image).load(path).into(holder.image);
            }
        } else {
            holder.image.setVisibility(View.GONE);
            holder.text.setVisibility(View.VISIBLE);
            holder.text.setText(message.getContent());
        }

        // Drafts count as sending, and received messages never show the bar.
        boolean sending = out && (message.getStatus() == MsgStatus.sending || message.getStatus() == MsgStatus.draft);
        holder.progress.setVisibility(sending ? View.VISIBLE : View.GONE);
        Float progress = progresses.get(message.getMsgId());
        if (sending && progress != null) {
            holder.progress.setIndeterminate(false);
            holder.progress.setProgress((int) (progress * 100));
        }
        holder.alert.setVisibility(out && message.getStatus() == MsgStatus.fail ? View.VISIBLE : View.GONE);
        // Set on every bind, so it hands over the message now in this row.
        holder.alert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (eventListener != null) {
                    eventListener.onFailedBtnClick(message);
                }
            }
        });
        // Only the sent message whose id equals uuid shows the read mark.
        holder.read.setVisibility(out && TextUtils.equals(uuid, message.getMsgId()) ? View.VISIBLE : View.GONE);
        final View itemView = holder.itemView;
        holder.content.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Without a listener the long click is not consumed.
                return eventListener != null && eventListener.onViewHolderLongClick(v, itemView, message);
            }
        });
    }

    /**
     * The uri wins. With neither a uri nor a non-zero resource, the view keeps its current image.
     */
    private static void setAvatar(ImageView view, Uri uri, int res) {
        if (uri != null) {
            Glide.with(view).load(uri).into(view);
        } else if (res != 0) {
            view.setImageResource(res);
        }
    }

    public static class MsgViewHolder extends RecyclerView.ViewHolder {
        final TextView time;
        final LinearLayout body;
        final ImageView portraitLeft;
        final ImageView portraitRight;
        final View content;
        final TextView text;
        final ImageView image;
        final ProgressBar progress;
        final ImageView alert;
        final TextView read;

        MsgViewHolder(View itemView) {
            super(itemView);
            time = itemView.findViewById(R.id.message_item_time);
            body = itemView.findViewById(R.id.message_item_body);
            portraitLeft = itemView.findViewById(R.id.message_item_portrait_left);
            portraitRight = itemView.findViewById(R.id.message_item_portrait_right);
            content = itemView.findViewById(R.id.message_item_content);
            text = itemView.findViewById(R.id.message_item_text);
            image = itemView.findViewById(R.id.message_item_thumbnail);
            progress = itemView.findViewById(R.id.message_item_progress);
            alert = itemView.findViewById(R.id.message_item_alert);
            read = itemView.findViewById(R.id.message_item_read);
        }
    }
}
