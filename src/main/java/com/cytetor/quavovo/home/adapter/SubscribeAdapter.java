/*
 * Renders grade entries as list rows, each with the grade name, a picture and two course buttons.
 * Click handling for both buttons comes from listeners the host sets through setters. getView
 * attaches whichever listener is current when a row is bound. Rows are recycled through a Holder
 * stored in the row view's tag.
 */
package com.cytetor.quavovo.home.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cytetor.core.util.UriCompat;
import com.cytetor.quavovo.R;
import com.ralberen.okface.entity.SelectGradeEntity;

import java.util.List;

public class SubscribeAdapter extends ArrayAdapter<SelectGradeEntity> {
    LayoutInflater inflater;
    /**
     * Default picture passed with each entity's picture value to UriCompat.parseTeacherAvatarUri.
     */
    Uri photoUri;

    public SubscribeAdapter(@NonNull Context context, @NonNull List<SelectGradeEntity> objects) {
        // Passes 0 as the text view resource because getView inflates and fills its own layout.
        super(context, 0, objects);
        this.inflater = LayoutInflater.from(context);

        photoUri = UriCompat.buildTeacherAvatarDefault(context, R.mipmap.ic_book_1);
    }

    /**
     * Both listeners stay null until their setters are called; rows bound before that get a null
     * click listener.
     */
    private  View.OnClickListener synchListener;

    private  View.OnClickListener personalityListener;

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        SelectGradeEntity entity = getItem(position);
        Holder holder;
        // A new row is inflated and its views cached; a recycled row reuses the Holder from its
        // tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_item_subscribe, null);
            holder = new Holder();
            holder.synch_course_layout= (LinearLayout) convertView.findViewById(R.id.synch_course_layout);
            holder.personality_course_layout= (LinearLayout) convertView.findViewById(R.id.personality_course_layout);
            holder.btn_synch = (TextView) convertView.findViewById(R.id.btn_synch);
            holder.btn_personality = (Button) convertView.findViewById(R.id.btn_personality);
            holder.imageView = (SimpleDraweeView) convertView.findViewById(R.id.iv_subscribe_photo);
            holder.tv_subscribe_title = (TextView) convertView.findViewById(R.id.tv_subscribe_title);
            holder.item_top_line = convertView.findViewById(R.id.item_top_line);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        holder.tv_subscribe_title.setText(entity.getGrade_name());
        // Only btn_synch gets the row position as a String tag, so the synch listener can find the
        // grade through getItem.
        holder.btn_synch.setTag(String.valueOf(position));
        holder.btn_synch.setOnClickListener(synchListener);
        holder.btn_personality.setOnClickListener(personalityListener);
        // Uses the default picture together with the entity's picture value.
        Uri uri = UriCompat.parseTeacherAvatarUri(photoUri, entity.getPicture());
        holder.imageView.setImageURI(uri);

        //第一项不显示顶部分隔线
        if(position == 0){
            // The top line is set in both branches, so a recycled row never keeps the wrong
            // visibility.
            holder.item_top_line.setVisibility(View.GONE);
        }else{
            holder.item_top_line.setVisibility(View.VISIBLE);
        }
        return convertView;
    }


    //同步课程
    public void setSynchListener(View.OnClickListener synchListener) {
        // Takes effect on rows bound after this call; visible rows keep the old listener until
        // they are bound again.
        this.synchListener = synchListener;
    }
    //个性化课程
    public void setPersonalityListener(View.OnClickListener personalityListener) {
        // Like the synch setter, it reaches only rows bound after the call.
        this.personalityListener = personalityListener;
    }

    /**
     * Caches the row's child views so recycled rows skip findViewById.
     */
    public static class Holder {
        public SimpleDraweeView imageView;
        public TextView btn_synch;
        public Button btn_personality;
        public TextView tv_subscribe_title;
        public View item_top_line;
        public LinearLayout synch_course_layout;
        public LinearLayout personality_course_layout;
    }


}
