/*
 * Renders upcoming classes as list rows, with one row per AttendClassEntity. Each row shows the
 * teacher avatar, the formatted class time, a body line built from a resource format string and a
 * lesson-type badge. The enter-classroom and check-in buttons are enabled or disabled by how close
 * the class start is. Row buttons carry their row position as a String tag. The shared
 * imClickListener turns that tag back into an entity and either starts a live session or opens the
 * class detail screen. Check-in, cancel and edit clicks go to listeners the host injects through
 * setters, and getView attaches whichever listener is current when a row is bound.
 */
package com.cytetor.quavovo.home.adapter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cytetor.core.util.AccountCompat;
import com.cytetor.core.util.DataUtil;
import com.cytetor.core.util.L;
import com.cytetor.core.util.UriCompat;
import com.cytetor.quavovo.RalbeRenApplicon;
import com.cytetor.quavovo.R;
import com.cytetor.quavovo.home.viewholder.LastClassHolder;
import com.cytetor.quavovo.more.activitys.LaseClassMoreActivity;
import com.ralberen.model.Account;
import com.ralberen.okface.entity.AttendClassEntity;
import com.norravo.core.LiveOKEngine;
import com.quavovo.dialog.CancelDialog;
import com.quavovo.dialog.ColorDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class LastClassAdapter extends ArrayAdapter<AttendClassEntity> {

    /**
     * Gives month-day, weekday and 24-hour time for the time line; shared by every row and handed
     * to DataUtil.formatDataPHP.
     */
    SimpleDateFormat datetimeFormat = new SimpleDateFormat("MM-dd  E  HH:mm");
    LayoutInflater inflater;

    /**
     * Each of these three stays null until its setter is called, so rows bound earlier get a null
     * click listener.
     */
    private View.OnClickListener checkInListener;

    private View.OnClickListener cancelListener;

    private View.OnClickListener editListener;
    /**
     * Loaded once in the constructor and passed with each entity to LastClassHolder.toBody to
     * build the row body text.
     */
    String mFromat;
    /**
     * Default avatar passed with each teacher's avatar value to UriCompat.parseTeacherAvatarUri.
     */
    Uri avatorUri;
    int showEdit = View.GONE;
    /**
     * Shared by the tv_to_class and tv_to_teacher views of every row; it tells them apart by view
     * id and finds the entity from the view's tag.
     */
    View.OnClickListener imClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String tag = (String) v.getTag();
            // The tag is the String form of the row position written in getView; parseInt throws
            // if the tag is not a number.
            int position = Integer.parseInt(tag);
            AttendClassEntity entity = getItem(position);
            RalbeRenApplicon app = RalbeRenApplicon.getInstance();
            LiveOKEngine engine=app.liveEngine();
            if (v.getId() == R.id.tv_to_class) {
                // The login state and account name are read and logged before any decision, so the
                // log shows them even when the call is refused.
                boolean result = engine.loggedIn();
                String account = engine.getAccountName();
                L.i("EngineProxy", "loggedIn-->" + result);
                L.i("EngineProxy", "account-->" + account);

                // When the engine is not logged in, an error dialog with only an OK button is
                // shown; it is not cancelable, so the user must tap OK to close it.
                if (!result) {
                    CancelDialog cancelDialog = new CancelDialog(getContext());
                    cancelDialog.setNegativeRes(R.drawable.sel_def_gray_buy_center);
                    cancelDialog.setNegativeTextColor(R.color.sel_dialog_textcolor_white_black);
                    cancelDialog.setAnimationEnable(true);
                    cancelDialog.setTitleVisibility(View.INVISIBLE);
                    cancelDialog.setContentText(R.string.dialog_body_im_call_error);
                    cancelDialog.setCancelable(false);
                    cancelDialog.setColor(Color.WHITE);
                    cancelDialog.setNegativeListener(R.string.action_ok, new ColorDialog.OnNegativeListener() {
                        @Override
                        public void onClick(Dialog jd) {
                            jd.dismiss();
                        }
                    });
                    cancelDialog.show();
                } else if(TextUtils.isEmpty(entity.getTeacher_imid())) {
                    //imId不能为空
                    CancelDialog cancelDialog = new CancelDialog(getContext());
                    // The same error dialog, shown when the teacher IM id is null or empty,
                    // because TextUtils.isEmpty is true for both.
                    cancelDialog.setNegativeRes(R.drawable.sel_def_gray_buy_center);
                    cancelDialog.setNegativeTextColor(R.color.sel_dialog_textcolor_white_black);
                    cancelDialog.setAnimationEnable(true);
                    cancelDialog.setTitleVisibility(View.INVISIBLE);
                    cancelDialog.setContentText(R.string.dialog_body_im_call_error);
                    cancelDialog.setCancelable(false);
                    cancelDialog.setColor(Color.WHITE);
                    cancelDialog.setNegativeListener(R.string.action_ok, new ColorDialog.OnNegativeListener() {
                        @Override
                        public void onClick(Dialog jd) {
                            jd.dismiss();
                        }
                    });
                    cancelDialog.show();
                }else {
                    // A session starts only when the engine is logged in and the teacher IM id is
                    // non-empty.
                    engine.startRTSSession(v.getContext(), entity);
                }
            } else if (v.getId() == R.id.tv_to_teacher) {
                // Opens the detail screen with true; PreviousCoursesAdapter opens the same screen
                // with false.
                LaseClassMoreActivity.start(getContext(), entity, true);
            }

        }
    };


    public LastClassAdapter(Context context, List<AttendClassEntity> objects) {
        // Passes 0 as the text view resource because getView inflates and fills its own layout.
        super(context, 0, objects);
        this.inflater = LayoutInflater.from(context);
        avatorUri = UriCompat.buildTeacherAvatarDefault(context, R.mipmap.ic_user_avator);
        mFromat = context.getString(R.string.t_format_last_class_body);
        Account account = RalbeRenApplicon.getInstance().getAccount();
        if (account != null) {

            if (AccountCompat.isToB(account)) {
                showEdit = View.GONE;
            } else if (AccountCompat.isToC(account)) {
                showEdit = View.GONE;
            }
        }

    }

    @NonNull
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AttendClassEntity entity = getItem(position);
        Holder holder;
        // A new row is inflated and its child views cached in a Holder; a recycled row reuses the
        // Holder stored in its tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_last_class_adapter, null);
            holder = new Holder();
            holder.sdv_photo = (SimpleDraweeView) convertView.findViewById(R.id.item_iv_avator);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_date_time);
            holder.tv_body = (TextView) convertView.findViewById(R.id.tv_body);
            holder.item_right_button = (TextView) convertView.findViewById(R.id.item_right_button);
            holder.tv_cancel = (TextView) convertView.findViewById(R.id.tv_cancel);
            holder.tv_edit = (TextView) convertView.findViewById(R.id.tv_edit);
            //课程类型
            holder.tv_lesson_type = (TextView) convertView.findViewById(R.id.tv_synch_title);
            holder.iv_type = (ImageView) convertView.findViewById(R.id.iv_type);
            holder.tv_to_class = (TextView) convertView.findViewById(R.id.tv_to_class);
            holder.tv_to_teacher = (TextView) convertView.findViewById(R.id.tv_to_teacher);
            holder.bootom_view = convertView.findViewById(R.id.bootom_view);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // Tags and listeners are reset on every bind, because a recycled view would otherwise
        // still carry an earlier row's position.
        holder.tv_to_class.setTag(String.valueOf(position));
        holder.tv_to_teacher.setTag(String.valueOf(position));
        holder.tv_to_teacher.setOnClickListener(imClickListener);
        holder.tv_to_class.setOnClickListener(imClickListener);

        // The class start is compared with the current time in milliseconds. If the class starts
        // in 5 minutes, the gap is 300000, which is more than 180000, so the button is disabled;
        // at 2 minutes the gap is 120000 and it is enabled; after the start time it is disabled.
        Date date = DataUtil.toDate(entity.getTalktime());
        if (date.getTime() >System.currentTimeMillis()) {
            if (date.getTime() - System.currentTimeMillis() > 180000) {//开课前三分钟内才可进入
                holder.tv_to_class.setEnabled(false);
            } else {
                holder.tv_to_class.setEnabled(true);
            }
        } else {
            holder.tv_to_class.setEnabled(false);//开课时间已过不可以进入教室
        }
        Uri uri = UriCompat.parseTeacherAvatarUri(avatorUri, entity.getTeacher_avatar());
        holder.sdv_photo.setImageURI(uri);
        holder.tv_time.setText(DataUtil.formatDataPHP(entity.getTalktime(), datetimeFormat));

        //一件签到的设置
        String checkStatus = entity.getIs_checked_in();
        // The status is compared as the strings "0" and "1".
        if (checkStatus.equals("0")) {//0未签到
            holder.item_right_button.setText(R.string.check_in_no);
            holder.item_right_button.setEnabled(true);
            // The time check overrides the setEnabled(true) above. At 20 minutes before the start
            // the gap is 1200000, which is within 1800000, so check-in is enabled; at 40 minutes
            // the gap is 2400000 and it is disabled.
            if (date.getTime() > System.currentTimeMillis()) {
                if (date.getTime() - System.currentTimeMillis() > 1800000) {//开课前半小时内才可签到
                    holder.item_right_button.setEnabled(false);
                } else {
                    holder.item_right_button.setEnabled(true);
                }
            } else {
                holder.item_right_button.setEnabled(false);//开课时间已过不可以签到
            }
            // The host's check-in listener finds the row through the position tag set after this
            // branch.
            holder.item_right_button.setOnClickListener(checkInListener);

        } else if (checkStatus.equals("1")) {//1已签到
            holder.item_right_button.setText(R.string.check_in_ok);
            // A checked-in row keeps the button enabled for display, but its click listener is
            // removed, so tapping does nothing.
            holder.item_right_button.setEnabled(true);

            holder.item_right_button.setOnClickListener(null);
        }
        // Set after both branches, so the tag is written whatever the check-in status.
        holder.item_right_button.setTag(String.valueOf(position));

        // The lesson-type string picks the badge text, colour, background and icon; types "0", "4"
        // and "5" share the same colour and background.
        String lessonType = entity.getLesson_type();
        if (TextUtils.equals(lessonType, "0")) {//同步课程
            holder.tv_lesson_type.setText(R.string.text_synchronous_course);
            holder.tv_lesson_type.setTextColor(Color.parseColor("#25cfd7"));
            holder.tv_lesson_type.setBackgroundResource(R.drawable.layer_synchronous_course);
            holder.iv_type.setImageResource(R.mipmap.ic_synchronous_course_5);
        } else if (TextUtils.equals(lessonType, "1")) {//个性化课程
            holder.tv_lesson_type.setText(R.string.text_personality_curriculum);
            holder.tv_lesson_type.setTextColor(Color.parseColor("#9381ed"));
            holder.tv_lesson_type.setBackgroundResource(R.drawable.layer_personality_curriculum);
            holder.iv_type.setImageResource(R.mipmap.ic_personality_curriculum);
        } else if (TextUtils.equals(lessonType, "2")) {//听力课
            holder.tv_lesson_type.setText(R.string.text_listening_class);
            holder.tv_lesson_type.setTextColor(Color.parseColor("#1f7afe"));
            holder.tv_lesson_type.setBackgroundResource(R.drawable.layer_listening_class_course);
            holder.iv_type.setImageResource(R.mipmap.ic_synchronous_course_5);
        }else if (TextUtils.equals(lessonType, "4")) {//周伸课
            holder.tv_lesson_type.setText(R.string.text_zhou_sunag_class);
            holder.tv_lesson_type.setTextColor(Color.parseColor("#25cfd7"));
            holder.tv_lesson_type.setBackgroundResource(R.drawable.layer_synchronous_course);
            holder.iv_type.setImageResource(R.mipmap.ic_synchronous_course_5);
        }else if (TextUtils.equals(lessonType, "5")) {//周蛋课
            holder.tv_lesson_type.setText(R.string.text_zhou_dan_class);
            holder.tv_lesson_type.setTextColor(Color.parseColor("#25cfd7"));
            holder.tv_lesson_type.setBackgroundResource(R.drawable.layer_synchronous_course);
            holder.iv_type.setImageResource(R.mipmap.ic_synchronous_course_5);
        }


        // The edit and cancel views get position tags so the host's listeners can call getItem.
        holder.tv_edit.setTag(String.valueOf(position));
        holder.tv_cancel.setTag(String.valueOf(position));
        // When there is no teacher id (empty or "0"), the first occurrence of the teacher nickname
        // in the body is coloured. For the body "Class with Ann" and nickname "Ann", start is 11
        // and end is 14. The end value is only used when the nickname is found.
        if (TextUtils.isEmpty(entity.getTeacher_id())||TextUtils.equals("0",entity.getTeacher_id())) {
            String uname = LastClassHolder.toBody(mFromat, entity);
            String findtext= entity.getTeacher_nickname();
            int start= uname.indexOf(findtext);
            int end=start+findtext.length();
            if(start!=-1){//找到老师名字
                SpannableString spannableString= new SpannableString(uname);
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0000")),start,end,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.tv_body.setText(spannableString);
            }else{//没找到老师名字
                holder.tv_body.setText(uname);
            }
        } else {
            holder.tv_body.setText(LastClassHolder.toBody(mFromat, entity));
        }
        holder.tv_cancel.setOnClickListener(cancelListener);
        holder.tv_edit.setOnClickListener(editListener);

        // The bottom view shows only on the last row: with 5 items, only position 4 gives 5 >= 5.
        if ((position + 1) >= getCount()) {
            holder.bootom_view.setVisibility(View.VISIBLE);
        } else {
            holder.bootom_view.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Takes effect on rows bound after this call; rows already on screen keep the old listener
     * until they are bound again.
     */
    public void setCheckInListener(View.OnClickListener checkInListener) {
        this.checkInListener = checkInListener;
    }

    public void setCancelListener(View.OnClickListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    public void setEditListener(View.OnClickListener editListener) {
        this.editListener = editListener;
    }

    /**
     * Caches the row's child views so recycled rows skip the findViewById lookups.
     */
    public static class Holder {

        public TextView item_right_button;
        public TextView tv_cancel;
        public TextView tv_edit;
        public TextView tv_time;
        public TextView tv_body;
        public SimpleDraweeView sdv_photo;
        public View bootom_view;
        public TextView tv_lesson_type;
        public TextView tv_to_class;
        public TextView tv_to_teacher;
        public ImageView iv_type;
    }
}
