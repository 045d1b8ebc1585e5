/*
 * Builds the home-tree row for a finished lesson, with the same avatar, time title, body text and
 * lesson-type badge as LastClassHolder, whose static toBody it reuses with the same format
 * resource. Two buttons, one for the student's evaluation and one for the teacher's comment, carry
 * the entity as their tag and take their labels and backgrounds from the comment status flags. The
 * student button opens one of two evaluation screens depending on whether the student has
 * commented; the teacher button opens a web page only once the teacher has commented.
 */
package com.cytetor.quavovo.home.viewholder;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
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
import com.ralberen.cache.Keys;
import com.ralberen.okface.RemoteService;
import com.ralberen.okface.entity.AttendClassEntity;
import com.unnamed.b.atv.model.TreeNode;

import java.text.SimpleDateFormat;

public class PreviousCoursesHolder extends TreeNode.BaseNodeViewHolder<AttendClassEntity> {
    String mFromat;
    Uri avatorUri;
    /**
     * Reassigned on each createNodeView, so they point only at the latest row's buttons; the
     * listeners read the entity from the clicked view's tag instead.
     */
    TextView tv_xs_pj, tv_js_pj;

    /**
     * selecter_open is used on either button when its status is true; when false, the student
     * button gets selecter_do and the teacher button selecter_js_no.
     */
    int selecter_js_no = R.drawable.selector_no_see_textview;
    int selecter_open = R.drawable.selector_see_textview;
    int selecter_do = R.drawable.selector_do_see_textview;

    final View.OnClickListener studentListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AttendClassEntity _entity = (AttendClassEntity) v.getTag();

            // A true student_comment_status opens ForeignTeachersEvaluateActivity, otherwise
            // EvaluateActivity; both receive the entity under "data", which putExtra accepts only
            // because AttendClassEntity is Serializable or Parcelable, plus the same title.
            if (Value.isTrue(_entity.getStudent_comment_status())) {
                Intent _intent = new Intent(context, ForeignTeachersEvaluateActivity.class);

                _intent.putExtra("data", _entity);

                _intent.putExtra(Keys.KEY_TITLE, context.getString(R.string.t_evaluate_body_title));
                context.startActivity(_intent);


            } else {
                Intent _intent = new Intent(context, EvaluateActivity.class);

                _intent.putExtra("data", _entity);

                _intent.putExtra(Keys.KEY_TITLE, context.getString(R.string.t_evaluate_body_title));
                context.startActivity(_intent);
            }

        }
    };

    final View.OnClickListener tearcherListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AttendClassEntity _entity = (AttendClassEntity) v.getTag();

            // While the teacher has not commented the tap does nothing; otherwise the page URL is
            // built from SERVER_TEACHER_COMMENT_URL and the lesson id.
            if (Value.isTrue(_entity.getTeacher_comment_status())) {
                String _face = RemoteService.SERVER_TEACHER_COMMENT_URL;
                String _url = UriCompat.toString(_face, _entity.getLesson_id());
                Intent _intent = WebActivity.buildIntent(v.getContext(), _url);
                context.startActivity(_intent);
            }
        }
    };

    public PreviousCoursesHolder(Context context) {
        super(context);

        setContainerStyle(R.style.HomeTreeNodeStyle);
        mFromat = context.getString(R.string.t_format_last_class_body);
        avatorUri = UriCompat.buildTeacherAvatarDefault(context, R.mipmap.ic_user_avator);

    }

    @Override
    public View createNodeView(TreeNode node, AttendClassEntity value) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.item_tree_previous_courses, null, false);


        tv_xs_pj = (TextView) view.findViewById(R.id.btn_xs_pj);
        tv_js_pj = (TextView) view.findViewById(R.id.btn_js_pj);
        SimpleDraweeView sdv_photo = (SimpleDraweeView) view.findViewById(R.id.item_iv_avator);
        TextView tvBody = (TextView) view.findViewById(R.id.tv_info_body);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        TextView tv_lesson_type = (TextView) view.findViewById(R.id.tv_lesson_type);
        ImageView iv_type = (ImageView) view.findViewById(R.id.iv_type);

        // Shares t_format_last_class_body with LastClassHolder, so both rows depend on toBody's
        // five-argument order.
        tvBody.setText(LastClassHolder.toBody(mFromat, value));

        SimpleDateFormat datetimeFormat = new SimpleDateFormat("MM-dd  E  HH:mm");
        String _timeFORMAT = DataUtil.formatDataPHP(value.getTalktime(), datetimeFormat);
        tv_title.setText(_timeFORMAT);

        Uri _uri = UriCompat.parseTeacherAvatarUri(avatorUri, value.getTeacher_avatar());
        sdv_photo.setImageURI(_uri);


        tv_xs_pj.setTag(value);

        // A false status labels the button point_comment, and a tap then leads to
        // EvaluateActivity.
        if (Value.isTrue(value.getStudent_comment_status())) {
            tv_xs_pj.setText(R.string.student_evaluation);
            tv_xs_pj.setBackgroundResource(selecter_open);
        } else {
            tv_xs_pj.setText(R.string.point_comment);
            tv_xs_pj.setBackgroundResource(selecter_do);
        }

        tv_js_pj.setTag(value);
        if (Value.isTrue(value.getTeacher_comment_status())) {
            tv_js_pj.setBackgroundResource(selecter_open);
        } else {
            tv_js_pj.setBackgroundResource(selecter_js_no);
        }

        String _type = value.getLesson_type();

        // Type "2" hides the student button with INVISIBLE, which keeps its space in the layout;
        // every other type, including null, shows it.
        if (TextUtils.equals(_type, "2")) {
            tv_xs_pj.setVisibility(View.INVISIBLE);
        } else {
            tv_xs_pj.setVisibility(View.VISIBLE);
        }

        // Same type mapping as LastClassHolder; types outside "0", "1", "2", "4" and "5" keep the
        // layout's default badge and icon.
        if (TextUtils.equals(_type, "0")) {
            tv_lesson_type.setText(R.string.text_synchronous_course);
            tv_lesson_type.setTextColor(Color.parseColor("#25cfd7"));
            tv_lesson_type.setBackgroundResource(R.drawable.layer_synchronous_course);
            iv_type.setImageResource(R.mipmap.ic_synchronous_course_5);
        } else if (TextUtils.equals(_type, "1")) {
            tv_lesson_type.setText(R.string.text_personality_curriculum);
            tv_lesson_type.setTextColor(Color.parseColor("#9381ed"));
            tv_lesson_type.setBackgroundResource(R.drawable.layer_personality_curriculum);
            iv_type.setImageResource(R.mipmap.ic_personality_curriculum);
        } else if (TextUtils.equals(_type, "2")) {
            tv_lesson_type.setText(R.string.text_listening_class);
            tv_lesson_type.setTextColor(Color.parseColor("#1f7afe"));
            tv_lesson_type.setBackgroundResource(R.drawable.layer_listening_class_course);
            iv_type.setImageResource(R.mipmap.ic_synchronous_course_5);
        } else if (TextUtils.equals(_type, "4")) {
            tv_lesson_type.setText(R.string.text_zhou_sunag_class);
            tv_lesson_type.setTextColor(Color.parseColor("#25cfd7"));
            tv_lesson_type.setBackgroundResource(R.drawable.layer_synchronous_course);
            iv_type.setImageResource(R.mipmap.ic_synchronous_course_5);
        } else if (TextUtils.equals(_type, "5")) {
            tv_lesson_type.setText(R.string.text_zhou_dan_class);
            tv_lesson_type.setTextColor(Color.parseColor("#25cfd7"));
            tv_lesson_type.setBackgroundResource(R.drawable.layer_synchronous_course);
            iv_type.setImageResource(R.mipmap.ic_synchronous_course_5);
        }

        // Both listeners are attached whatever the status; the teacher listener checks its status
        // again at tap time.
        tv_xs_pj.setOnClickListener(studentListener);

        tv_js_pj.setOnClickListener(tearcherListener);

        return view;
    }

    @Override
    public void toggle(boolean active) {
        super.toggle(active);
    }
}
