/*
 * Renders each cancelled class as a list row with the teacher's avatar, a formatted talk time, a
 * body text and a lesson-type badge with icon, plus a bottom view that only the last row shows.
 * The constructor prepares the default avatar URI and the body format once. getView binds an
 * AttendClassEntity to a row, reusing inflated views through a Holder kept in the view's tag, and
 * calls the static toBody to fill the body format.
 */
package com.cytetor.quavovo.home.adapter;

import android.content.Context;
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
import com.cytetor.quavovo.R;
import com.ralberen.okface.entity.AttendClassEntity;

import java.text.SimpleDateFormat;
import java.util.List;

public class CancelCurrlculumAdapter extends ArrayAdapter<AttendClassEntity> {
    LayoutInflater inflater;
    /**
     * Gives month-day, then the weekday, then hour:minute, with two spaces between each part;
     * getView applies it to the talk time.
     */
    SimpleDateFormat datetimeFormat = new SimpleDateFormat("MM-dd  E  HH:mm");
    Uri avatorUri;
    String mFormat;
    public CancelCurrlculumAdapter(Context context, List<AttendClassEntity> objects) {
        super(context, 0, objects);
        inflater = LayoutInflater.from(context);
        // Computed once and passed to UriCompat.parseTeacherAvatarUri along with each entity's
        // avatar value.
        avatorUri = UriCompat.buildTeacherAvatarDefault(context,R.mipmap.ic_user_avator);
        // toBody fills this format with three arguments in a fixed order, so its placeholders must
        // follow that order.
        mFormat = context.getString(R.string.t_cancel_adapter_body);
    }

    @Override
    @NonNull
    public View getView(int position, View _view, ViewGroup parent) {
        AttendClassEntity _entity = getItem(position);
        Holder _holder;
        // Inflation and view lookups happen only for a new row; a recycled row gets its Holder
        // back from the tag.
        if (_view == null){
            _view = inflater.inflate(R.layout.item_cancel_curriculum_adapter,null);
            _holder = new Holder();
            _holder.sdv_photo = _view.findViewById(R.id.item_iv_avator);
            _holder.tv_date_time = _view.findViewById(R.id.tv_date_time);
            _holder.tv_body = _view.findViewById(R.id.tv_body);
            _holder.tv_lesson_type = _view.findViewById(R.id.tv_lesson_type);
            _holder.iv_type = _view.findViewById(R.id.iv_type);
            _holder.bootom_view = _view.findViewById(R.id.bootom_view);
            _view.setTag(_holder);
        }else {
            _holder = (Holder)_view.getTag();
        }

        // The lesson-type code picks the label, text colour, background and icon together. Codes 4
        // and 5 keep the synchronous-course colour, background and icon with their own labels, and
        // code 2 also uses the synchronous-course icon.
        String _type = _entity.getLesson_type();
        /****LessonTypeFlag
         * 0 --   同步课程
         * 1 --    个性课程
         * 2 --    听力课程
         * -4周双人
         * -5周单人
         ***************/
        if (TextUtils.equals(_type,"0")) {
            _holder.tv_lesson_type.setText(R.string.text_synchronous_course);
            _holder.tv_lesson_type.setTextColor(Color.parseColor("#25cfd7"));
            _holder.tv_lesson_type.setBackgroundResource(R.drawable.layer_synchronous_course);
            _holder.iv_type.setImageResource(R.mipmap.ic_synchronous_course_5);
        }else if(TextUtils.equals(_type,"1")){
            _holder.tv_lesson_type.setText(R.string.text_personality_curriculum);
            _holder.tv_lesson_type.setTextColor(Color.parseColor("#9381ed"));
            _holder.tv_lesson_type.setBackgroundResource(R.drawable.layer_personality_curriculum);
            _holder.iv_type.setImageResource(R.mipmap.ic_personality_curriculum);
        }else if(TextUtils.equals(_type,"2")){
            _holder.tv_lesson_type.setText(R.string.text_listening_class);
            _holder.tv_lesson_type.setTextColor(Color.parseColor("#1f7afe"));
            _holder.tv_lesson_type.setBackgroundResource(R.drawable.layer_listening_class_course);
            _holder.iv_type.setImageResource(R.mipmap.ic_synchronous_course_5);
        }else if(TextUtils.equals(_type,"4")){
            _holder.tv_lesson_type.setText(R.string.text_zhou_sunag_class);
            _holder.tv_lesson_type.setTextColor(Color.parseColor("#25cfd7"));
            _holder.tv_lesson_type.setBackgroundResource(R.drawable.layer_synchronous_course);
            _holder.iv_type.setImageResource(R.mipmap.ic_synchronous_course_5);
        }else if(TextUtils.equals(_type,"5")){
            _holder.tv_lesson_type.setText(R.string.text_zhou_dan_class);
            _holder.tv_lesson_type.setTextColor(Color.parseColor("#25cfd7"));
            _holder.tv_lesson_type.setBackgroundResource(R.drawable.layer_synchronous_course);
            _holder.iv_type.setImageResource(R.mipmap.ic_synchronous_course_5);
        }


        Uri _uri = UriCompat.parseTeacherAvatarUri(avatorUri,_entity.getTeacher_avatar());
        _holder.sdv_photo.setImageURI(_uri);
        // The talk time passes through DataUtil.formatDataPHP with the month-day, weekday, time
        // pattern.
        _holder.tv_date_time.setText(DataUtil.formatDataPHP(_entity.getTalktime(),datetimeFormat));
        _holder.tv_body.setText(toBody(mFormat,_entity));
        // Only the final row shows the bottom view, because position + 1 reaches getCount() only
        // there; with 10 items, only position 9 qualifies.
        if ((position + 1) >= getCount()){
            _holder.bootom_view.setVisibility(View.VISIBLE);
        }else{
            _holder.bootom_view.setVisibility(View.GONE);
        }
        return _view;
    }

    /**
     * Fills mFromat with lesson content, teacher nickname and display id, in that order, and the
     * array is spread as the varargs of String.format.
     */
    public static String toBody(String mFromat,AttendClassEntity _value) {
        Object[] _arrays = {_value.getLesson_content(),_value.getTeacher_nickname(),_value.getDisplay_id()};
        return String.format(mFromat,_arrays);
    }

    /**
     * Holds one row's child views so that recycled rows skip findViewById.
     */
    public static class Holder{
        public SimpleDraweeView sdv_photo;
        public TextView tv_date_time;
        public TextView tv_body;
        public TextView tv_lesson_type;
        public ImageView iv_type;
        public View bootom_view;
    }
}
