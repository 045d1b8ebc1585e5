/*
 * ArrayAdapter that renders TipsEvent rows with one item layout holding a name/time line, a body
 * and a tips line. The message type decides which of these are shown. Teacher and own messages
 * show a coloured name line and the body, while tips show only the tips text. Inflated rows cache
 * their three TextViews in a ViewTag set as the row's tag, so recycled rows skip findViewById.
 */
package com.cytetor.live.quick.pad.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cytetor.live.R;
import com.cytetor.live.quick.pad.entity.TipsEvent;
import com.ralberen.CoreKit;

import java.util.List;

public class TipsEventAdapter extends ArrayAdapter<TipsEvent> {

    private int color_my;
    private int color_teacher;
    LayoutInflater inflater;

    public TipsEventAdapter(Context context, List<TipsEvent> objects) {
        // Resource id 0 is passed because getView inflates its own layout, so ArrayAdapter's
        // default row creation is never used; the two name colours are parsed once here.
        super(context, 0, objects);
        inflater = LayoutInflater.from(context);
        color_my = Color.parseColor("#59B98C");
        color_teacher = Color.parseColor("#F6C916");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewTag viewTag = null;
        Context context_ = CoreKit.getContext();
        if(convertView == null){
            // Inflating with a null parent means the root layout parameters from the XML are not
            // applied against the ListView.
            convertView = inflater.inflate(R.layout.rts_v2_item_pad_message, null);
            viewTag = new ViewTag();
            viewTag.tvName = (TextView) convertView.findViewById(R.id.tv_pad_msg_name_time);
            viewTag.tvMsg = (TextView) convertView.findViewById(R.id.tv_pad_msg_body);
            viewTag.tvTips = (TextView) convertView.findViewById(R.id.tv_pad_msg_tips);
            convertView.setTag(viewTag);
        }else{
            // A recycled row may come from another message type, so each branch below sets the
            // visibility of all three views. A type matching none of the three leaves the row as
            // it was last bound.
            viewTag = (ViewTag) convertView.getTag();
        }
        TipsEvent msgSignal = getItem(position);
        // 3: teacher message, 2: own message, 1: tip
        if(msgSignal.getMsgType() == TipsEvent.TYPE_TEACHER){
            viewTag.tvTips.setVisibility(View.GONE);
            viewTag.tvMsg.setText(msgSignal.getBody());
            viewTag.tvName.setTextColor(color_teacher);
            // The time is substituted into the msg_tips_form_teacher format string; own messages
            // use msg_tips_form_my and a different colour.
            viewTag.tvName.setText(context_.getString(R.string.msg_tips_form_teacher, msgSignal.getTime()));
            viewTag.tvName.setVisibility(View.VISIBLE);
            viewTag.tvMsg.setVisibility(View.VISIBLE);
        } else if(msgSignal.getMsgType() == TipsEvent.TYPE_MY){
            viewTag.tvTips.setVisibility(View.GONE);
            viewTag.tvMsg.setText(msgSignal.getBody());
            viewTag.tvName.setTextColor(color_my);
            viewTag.tvName.setText(context_.getString(R.string.msg_tips_form_my, msgSignal.getTime()));
            viewTag.tvName.setVisibility(View.VISIBLE);
            viewTag.tvMsg.setVisibility(View.VISIBLE);
        } else if(msgSignal.getMsgType() == TipsEvent.TYPE_TIPS){
            viewTag.tvTips.setText(msgSignal.getBody());
            viewTag.tvTips.setVisibility(View.VISIBLE);
            viewTag.tvName.setVisibility(View.GONE);
            viewTag.tvMsg.setVisibility(View.GONE);
            // The hidden body is also emptied, so a row later switching back to a message type
            // never shows stale text before it is set.
            viewTag.tvMsg.setText("");
        }
        return convertView;
    }

    /**
     * Holder stored as the row's tag, with one reference for each TextView that getView fills.
     */
    public static class ViewTag {
        public TextView tvMsg;
        public TextView tvName;
        public TextView tvTips;
    }
}
