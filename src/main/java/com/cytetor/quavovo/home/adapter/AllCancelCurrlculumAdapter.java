/*
 * Renders each cancelled-class record as one list row. A row shows the teacher's avatar, a group
 * title, a formatted body text, a count line and a lesson-type badge with icon, plus a bottom view
 * that only the final row shows. The constructor loads the default avatar URI and two format
 * strings once. getView then binds an AttendClassEntity to a row and reuses inflated views through
 * a Holder stored in the view's tag. The static toBody builds the body text from three entity
 * timestamps and two fields, and it takes its formats as arguments so it needs no adapter
 * instance.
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

public class AllCancelCurrlculumAdapter extends ArrayAdapter<AttendClassEntity> {
    LayoutInflater inflater;
    /**
     * Puts the day-of-week text directly before hour:minute with no separator, and toBody applies
     * it to the talk time.
     */
    SimpleDateFormat datetimeItemFormat = new SimpleDateFormat("EHH:mm");
    /**
     * Date-only pattern that toBody applies to the first and last class values.
     */
    SimpleDateFormat timeItemFormat = new SimpleDateFormat("yyyy-MM-dd");
    Uri avatorUri;
    String mFromat;
    String countFormat;
    public AllCancelCurrlculumAdapter(Context context, List<AttendClassEntity> objects) {
        super(context, 0, objects);
        inflater = LayoutInflater.from(context);
        // Computed once here and passed to UriCompat.parseTeacherAvatarUri along with each row's
        // avatar value.
        avatorUri = UriCompat.buildTeacherAvatarDefault(context,R.mipmap.ic_user_avator);
        // toBody fills this format with five arguments in a fixed order, so its placeholders must
        // follow that order.
        mFromat = context.getString(R.string.t_cancel_all_adapter_body);
        countFormat = context.getString(R.string.t_cancel_count_adapter);
    }

    @Override
    @NonNull
    public View getView(int position, View _view, ViewGroup parent) {
    AttendClassEntity _entity = getItem(position);
    Holder _holder;
        // A recycled row already carries its Holder in its tag, so inflation and view lookups
        // happen only when a row is first created.
        if (_view == null){
            _view = inflater.inflate(R.layout.item_all_cancel_curriculum_adapter,null);
            _holder = new Holder();
            _holder.sdv_photo = _view.findViewById(R.id.item_iv_avator);
            _holder.tv_date_time = _view.findViewById(R.id.tv_date_time);
            _holder.tv_body = _view.findViewById(R.id.tv_textbody);
            _holder.tv_count = _view.findViewById(R.id.tv_cancel_course_count);
            _holder.tv_lesson_type = _view.findViewById(R.id.tv_lesson_type);
            _holder.iv_type = _view.findViewById(R.id.iv_type);
            _holder.bootom_view = _view.findViewById(R.id.bootom_view);
            _view.setTag(_holder);
        }else {
            _holder = (Holder)_view.getTag();
        }
    Uri _uri = UriCompat.parseTeacherAvatarUri(avatorUri,_entity.getTeacher_avatar());

        /*******LessonTypeFlag
         * 0 --   同步课程
         * 1 --    个性课程
         * 2 --    听力课程
         ***************/
        _holder.sdv_photo.setImageURI(_uri);
        // The view named for date and time receives the group title here, not a formatted time.
        _holder.tv_date_time.setText(_entity.getGroup_title());
        _holder.tv_body.setText(toBody(datetimeItemFormat,timeItemFormat,mFromat,_entity));
        _holder.tv_count.setText(String.format(countFormat,_entity.getCtr()));
        String _type = _entity.getLesson_type();
        // Each known lesson-type code sets the label text, text colour, background and icon
        // together. Codes 4 and 5 reuse the synchronous-course colour, background and icon with
        // their own labels, and code 2 also reuses the synchronous-course icon.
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

        // Only the last row shows the bottom view. With 5 items, position 4 gives 5 >= 5 and is
        // visible, while position 3 gives 4 and is hidden.
        if ((position + 1) >= getCount()){
            _holder.bootom_view.setVisibility(View.VISIBLE);
        }else{
            _holder.bootom_view.setVisibility(View.GONE);
        }
        return _view;
    }

    /**
     * Converts the talk time with dateFormat and the first and last class values with timeFormat,
     * each through DataUtil.formatDataPHP. It then formats mFromat with talk time, teacher
     * nickname, display id, first-class date and last-class date, in that order.
     */
    public static String toBody(SimpleDateFormat dateFormat,
                                 SimpleDateFormat timeFormat,
                                 String mFromat,
                                 AttendClassEntity _value
    ) {
        String _time1 = DataUtil.formatDataPHP(_value.getTalktime(),dateFormat);
        String _dayTime = DataUtil.formatDataPHP(_value.getFirst_class(),timeFormat);
        String _dayTime2 = DataUtil.formatDataPHP(_value.getLast_class(),timeFormat);
        // String.format takes this Object[] as its varargs, so the five elements become five
        // separate arguments.
        Object[] _arrays = {_time1,_value.getTeacher_nickname(),_value.getDisplay_id(),_dayTime,_dayTime2};
        return String.format(mFromat,_arrays);
    }

    /**
     * Caches one row's child views so that getView can rebind a recycled row without calling
     * findViewById again.
     */
    public static class Holder{
        public SimpleDraweeView sdv_photo;
        public TextView tv_date_time;
        public TextView tv_body;
        public TextView tv_count;
        public TextView tv_lesson_type;
        public ImageView iv_type;
        public View bootom_view;
    }
}
