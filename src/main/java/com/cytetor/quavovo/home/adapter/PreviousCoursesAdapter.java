/*
 * Renders past classes as list rows. Each row shows a lesson-type badge, the teacher avatar, the
 * formatted class time and a body line from the same format string and LastClassHolder.toBody used
 * for upcoming classes. The course-info view of each row is tagged with the entity itself, not its
 * position. Its click listener reads that tag back and opens the class detail screen with the flag
 * set to false. Rows are recycled through a Holder kept in the row view's tag.
 */
package com.cytetor.quavovo.home.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cytetor.core.util.DataUtil;
import com.cytetor.core.util.UriCompat;
import com.cytetor.core.util.Value;
import com.cytetor.quavovo.R;
import com.cytetor.quavovo.domain.ui.WebActivity;
import com.cytetor.quavovo.evaluate.activity.EvaluateActivity;
import com.cytetor.quavovo.evaluate.activity.ForeignTeachersEvaluateActivity;
import com.cytetor.quavovo.home.viewholder.LastClassHolder;
import com.cytetor.quavovo.more.activitys.LaseClassMoreActivity;
import com.ralberen.okface.RemoteService;
import com.ralberen.okface.entity.AttendClassEntity;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * 以前的课程
 */
public class PreviousCoursesAdapter extends ArrayAdapter<AttendClassEntity> {

    /**
     * Same month-day, weekday and 24-hour time pattern as LastClassAdapter, used for the date line
     * of every row.
     */
    SimpleDateFormat datetimeFormat = new SimpleDateFormat("MM-dd  E  HH:mm");
    LayoutInflater inflater;
    /**
     * Resource format string loaded in the constructor and passed to LastClassHolder.toBody for
     * each row's body.
     */
    String mFromat;
    /**
     * Default avatar passed with each teacher's avatar value to UriCompat.parseTeacherAvatarUri.
     */
    Uri avatorUri;

    //分数未评估（快点去评估）
    int selecter_js_no = R.drawable.selector_no_see_textview;
    //查看分数（打开）
    int selecter_open = R.drawable.selector_see_textview;

    //已经评估（去评估）
    int selecter_do = R.drawable.selector_do_see_textview;
    public PreviousCoursesAdapter(Context context, List<AttendClassEntity> objects) {
        // Passes 0 as the text view resource because getView inflates and fills its own layout.
        super(context, 0, objects);
        this.inflater = LayoutInflater.from(context);
        avatorUri = UriCompat.buildTeacherAvatarDefault(context, R.mipmap.ic_user_avator);
        mFromat = context.getString(R.string.t_format_last_class_body);

    }

    @NonNull
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AttendClassEntity entity = getItem(position);
        PreviousCoursesAdapter.Holder holder;
        // A fresh row is inflated and its views cached in a Holder; a recycled row reuses the
        // Holder from its tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_previous_courses_adapter, null);
            holder = new PreviousCoursesAdapter.Holder();
            //头像
            holder.sdv_photo = (SimpleDraweeView) convertView.findViewById(R.id.item_iv_avator);
            //课程时间
            holder.tv_date_time = (TextView) convertView.findViewById(R.id.tv_date_time);
            //老师名字
            holder.tv_body = (TextView) convertView.findViewById(R.id.item_tv_course_name);
            //课程类型
            holder.tv_synch_title = (TextView) convertView.findViewById(R.id.tv_synch_title);
            holder.tv_courses_info = (TextView) convertView.findViewById(R.id.tv_courses_info);
            holder.iv_type = (ImageView) convertView.findViewById(R.id.iv_type);
            //底部的线
            holder.bootom_view = convertView.findViewById(R.id.bootom_view);

            convertView.setTag(holder);
        } else {
            holder = (PreviousCoursesAdapter.Holder) convertView.getTag();
        }
        // The entity object is stored as the tag, so the click listener needs no getItem lookup.
        // It is reset on every bind so a recycled row never points at an earlier entity.
        holder.tv_courses_info.setTag(entity);
        String lessonType = entity.getLesson_type();
        // Same mapping from lesson-type string to badge text, colour, background and icon as
        // LastClassAdapter.
        if (TextUtils.equals(lessonType, "0")) {//同步课程
            holder.tv_synch_title.setText(R.string.text_synchronous_course);
            holder.tv_synch_title.setTextColor(Color.parseColor("#25cfd7"));
            holder.tv_synch_title.setBackgroundResource(R.drawable.layer_synchronous_course);
            holder.iv_type.setImageResource(R.mipmap.ic_synchronous_course_5);
        } else if (TextUtils.equals(lessonType, "1")) {//个性化课程
            holder.tv_synch_title.setText(R.string.text_personality_curriculum);
            holder.tv_synch_title.setTextColor(Color.parseColor("#9381ed"));
            holder.tv_synch_title.setBackgroundResource(R.drawable.layer_personality_curriculum);
            holder.iv_type.setImageResource(R.mipmap.ic_personality_curriculum);
        } else if (TextUtils.equals(lessonType, "2")) {//听力课
            holder.tv_synch_title.setText(R.string.text_listening_class);
            holder.tv_synch_title.setTextColor(Color.parseColor("#1f7afe"));
            holder.tv_synch_title.setBackgroundResource(R.drawable.layer_listening_class_course);
            holder.iv_type.setImageResource(R.mipmap.ic_synchronous_course_5);
        }else if (TextUtils.equals(lessonType, "4")) {//周伸课
            holder.tv_synch_title.setText(R.string.text_zhou_sunag_class);
            holder.tv_synch_title.setTextColor(Color.parseColor("#25cfd7"));
            holder.tv_synch_title.setBackgroundResource(R.drawable.layer_synchronous_course);
            holder.iv_type.setImageResource(R.mipmap.ic_synchronous_course_5);
        }else if (TextUtils.equals(lessonType, "5")) {//周蛋课
            holder.tv_synch_title.setText(R.string.text_zhou_dan_class);
            holder.tv_synch_title.setTextColor(Color.parseColor("#25cfd7"));
            holder.tv_synch_title.setBackgroundResource(R.drawable.layer_synchronous_course);
            holder.iv_type.setImageResource(R.mipmap.ic_synchronous_course_5);
        }

        Uri uri = UriCompat.parseTeacherAvatarUri(avatorUri, entity.getTeacher_avatar());
        holder.sdv_photo.setImageURI(uri);
        holder.tv_date_time.setText(DataUtil.formatDataPHP(entity.getTalktime(), datetimeFormat));
        // Unlike the upcoming-class list, the teacher name in the body is never highlighted.
        holder.tv_body.setText(LastClassHolder.toBody(mFromat, entity));

        // Every row shares the single itemListner instance.
        holder.tv_courses_info.setOnClickListener(itemListner);

        // Shows the bottom view only on the last row, when position + 1 reaches getCount().
        if ((position + 1) >= getCount()) {
            holder.bootom_view.setVisibility(View.VISIBLE);
        } else {
            holder.bootom_view.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Opens the detail screen for the tagged entity with false; the upcoming-class list passes
     * true.
     */
    final View.OnClickListener itemListner=  new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The cast relies on getView having stored an AttendClassEntity as this view's tag.
            AttendClassEntity entity= (AttendClassEntity) view.getTag();
            LaseClassMoreActivity.start(view.getContext(),entity,false);
        }
    };



    final View.OnClickListener tearcherListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            AttendClassEntity entity = (AttendClassEntity) view.getTag();
            String student_comment_status = entity.getTeacher_comment_status();//老师对同学的评估
            if (Value.isTrue(student_comment_status)) {//1评论查看分数
                String url = RemoteService.SERVER_TEACHER_COMMENT_URL;
                String web_url = UriCompat.toString(url, entity.getLesson_id());
                Intent intent = WebActivity.buildIntent(view.getContext(), web_url);
                getContext().startActivity(intent);
            }
        }
    };

    //去评估
    final View.OnClickListener studentListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            AttendClassEntity entity = (AttendClassEntity) view.getTag();
            String student_comment_status = entity.getStudent_comment_status();//1是已经评论
            if (Value.isTrue(student_comment_status)) {
                //外教评估
                Intent intent = new Intent(getContext(), ForeignTeachersEvaluateActivity.class);
                intent.putExtra("data", entity);
                getContext().startActivity(intent);
            } else {//客户反馈
                Intent intent = new Intent(getContext(), EvaluateActivity.class);
                intent.putExtra("data", entity);
                getContext().startActivity(intent);
            }
        }
    };

    /**
     * Caches the row's child views so recycled rows skip findViewById.
     */
    public static class Holder {
        public TextView tv_courses_info;
        public TextView tv_date_time;
        public TextView tv_body;
        public TextView tv_synch_title;
        public SimpleDraweeView sdv_photo;
        public View bootom_view;
        public ImageView iv_type;
    }
}
