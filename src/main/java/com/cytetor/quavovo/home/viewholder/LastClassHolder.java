/*
 * Builds the home-tree row for a scheduled lesson from an AttendClassEntity and lets the student
 * check in to it. createNodeView fills the avatar, a time title, the body text from toBody, a
 * lesson-type badge and a check-in button whose state comes from is_checked_in and the lesson's
 * talktime. Each clickable view carries the entity as its tag, which is how the shared listeners
 * find the lesson they act on. The cancel and edit listeners are read when a row is built, so
 * their setters must run before createNodeView. toBody is static and also fills rows in
 * PreviousCoursesHolder.
 */
package com.cytetor.quavovo.home.viewholder;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cytetor.core.util.AccountCompat;
import com.cytetor.core.util.DataUtil;
import com.cytetor.core.util.UriCompat;
import org.prisavex.framework.util.StringCompat;
import com.cytetor.quavovo.R;
import com.cytetor.quavovo.domain.dialog.LoadDialogCompat;
import com.ralberen.model.Account;
import com.ralberen.okface.RetrofitCompat;
import com.ralberen.okface.entity.AttendClassEntity;
import com.ralberen.okface.result.Result;
import com.ralberen.remote.api.LessonsApi;
import com.ralberen.rx.RxCall;
import com.unnamed.b.atv.model.TreeNode;
import com.quavovo.dialog.LoginDialog;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LastClassHolder extends TreeNode.BaseNodeViewHolder<AttendClassEntity> {
    String mFromat;
    Uri avatorUri;

    private View.OnClickListener cancelListner;
    private View.OnClickListener editListener;

    /**
     * One listener instance serves every row built by this holder and reads the entity from the
     * clicked button's tag. A click shows a LoginDialog, then sends check_in_student for the
     * lesson id on the IO scheduler and handles the reply on the main thread, so the dialog and
     * toasts can touch the UI.
     */
    final View.OnClickListener checkInListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Kept in a final local because the RxCall callbacks below run after onClick returns
            // and still need the context for toasts and strings.
            final Context _context = v.getContext();
            final AttendClassEntity _entity = (AttendClassEntity) v.getTag();

            LessonsApi _api = RetrofitCompat.buildRxApi(v.getContext(), LessonsApi.class);
            Observable<Result> $observable = _api.check_in_student(_entity.getLesson_id());

            final LoginDialog _dialog = new LoginDialog(v.getContext(), 0);
            _dialog.setTitle(R.string.check_in_actionimg);
            _dialog.show();

            $observable.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new RxCall<Result>() {
                        @Override
                        public void onNext(Result value) {
                            if (value != null) {
                                // An errcode of 200 counts as success, and the entity's flag
                                // becomes "1" so the row shows the checked-in state the next time
                                // it is built. Any other code shows the failure text followed by
                                // the server's errmsg on a new line.
                                if (value.getErrcode() == 200) {
                                    _entity.setIs_checked_in("1");
                                    Toast.makeText(v.getContext(), R.string.check_in_actionimg_ok,
                                            Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(v.getContext(), _context.getString(R.string.check_in_actionimg_fail) + "\n" + value.getErrmsg(),
                                            Toast.LENGTH_LONG).show();
                                }
                                _dialog.dismiss();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // No Result arrived, so only the generic failure text is shown after
                            // the dialog is dismissed.
                            super.onError(e);
                            _dialog.dismiss();
                            Toast.makeText(_context, R.string.check_in_actionimg_fail,
                                    Toast.LENGTH_LONG).show();
                        }
                    });
        }
    };

    Context getContext() {
        return context;
    }

    /**
     * Created as a field so it already exists when the constructor body calls install with the
     * context.
     */
    LoadDialogCompat mLoadDialogCompat = new LoadDialogCompat();

    public LastClassHolder(Context context) {
        super(context);
        mLoadDialogCompat.install(context);

        setContainerStyle(R.style.HomeTreeNodeStyle);
        // Read once per holder; toBody fills this format with five positional arguments.
        mFromat = context.getString(R.string.t_format_last_class_body);
        avatorUri = UriCompat.buildTeacherAvatarDefault(context, R.mipmap.ic_user_avator);
    }

    @Override
    public View createNodeView(TreeNode node, AttendClassEntity value) {

        int showEdit = View.GONE;
        Account _account = AccountCompat.getAccount();
        if (_account != null) {
            if (AccountCompat.isToB(_account)) {
                showEdit = View.GONE;
            }
        }

        final LayoutInflater inflater = LayoutInflater.from(context);
        final View view = inflater.inflate(R.layout.item_tree_last_class, null, false);
        final SimpleDraweeView sdv_photo = (SimpleDraweeView) view.findViewById(R.id.item_iv_avator);
        final TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        final TextView tvBody = (TextView) view.findViewById(R.id.tv_last_body);
        final TextView item_right_button = (TextView) view.findViewById(R.id.item_right_button);
        TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
        TextView tv_edit = (TextView) view.findViewById(R.id.tv_edit);
        TextView tv_lesson_type = (TextView) view.findViewById(R.id.tv_lesson_type);
        tv_edit.setVisibility(showEdit);


        ImageView iv_type = (ImageView) view.findViewById(R.id.iv_type);

        Uri _uri = UriCompat.parseTeacherAvatarUri(avatorUri, value.getTeacher_avatar());
        sdv_photo.setImageURI(_uri);

        tvBody.setText(toBody(mFromat, value));

        // The row's entity goes onto cancel and edit so the listeners supplied from outside can
        // tell which lesson was tapped; a listener still null leaves that view with no click
        // handler.
        tv_cancel.setTag(value);
        tv_cancel.setOnClickListener(cancelListner);

        tv_edit.setOnClickListener(editListener);
        tv_edit.setTag(value);

        String _checkIn = value.getIs_checked_in();
        // "0" means not checked in and "1" checked in. Any other value, including null, leaves the
        // button's text, enabled state and listener as inflated, though the tag below is still
        // set.
        if (TextUtils.equals(_checkIn, "0")) {
            item_right_button.setText(R.string.check_in_no);

            item_right_button.setEnabled(true);

            Date _date = DataUtil.toDate(value.getTalktime());

            // check-in is only enabled within the 30 minutes before the lesson starts
            if (_date.getTime() > System.currentTimeMillis()) {

                // Example: a lesson starting in 20 minutes is 1,200,000 ms away, under the
                // 1,800,000 ms limit, so the button is enabled; at 45 minutes (2,700,000 ms) it is
                // disabled.
                if (_date.getTime() - System.currentTimeMillis() > 1000 * 60 * 30) {
                    item_right_button.setEnabled(false);
                } else {
                    item_right_button.setEnabled(true);
                }
            } else {
                // A start time at or before now also disables the button, so a lesson already
                // under way cannot be checked in from this row.
                item_right_button.setEnabled(false);
            }

            item_right_button.setOnClickListener(checkInListener);
        } else if (TextUtils.equals(_checkIn, "1")) {
            item_right_button.setText(R.string.check_in_ok);

            // A checked-in row keeps the button enabled but clears its listener, so a tap sends
            // nothing.
            item_right_button.setEnabled(true);
            item_right_button.setOnClickListener(null);
        }

        // checkInListener reads this tag, so it must be set on every row the listener is attached
        // to.
        item_right_button.setTag(value);

        String _type = value.getLesson_type();

        // Types "4" and "5" reuse the synchronous-course color and drawables with their own
        // labels; types outside "0", "1", "2", "4" and "5" keep the layout's default badge and
        // icon.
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

        // Produces titles such as 03-15  Mon  14:30, with two spaces around the weekday name,
        // which follows the default locale.
        SimpleDateFormat datetimeFormat = new SimpleDateFormat("MM-dd  E  HH:mm");
        String _formatTIME = DataUtil.formatDataPHP(value.getTalktime(),datetimeFormat);
        tv_title.setText(_formatTIME);

        return view;
    }


    /**
     * Fills the format in this order: lesson content, teacher nickname, display id, teacher QQ and
     * the info run through formatLines, each passed to StringCompat.value with "--" as fallback.
     * String.format ignores surplus arguments but throws if the format asks for more than five, so
     * the resource and this array must change together.
     */
    public static String toBody(String mFromat, AttendClassEntity _value) {
        String _info = _value.getInfo();
        String _buf = StringCompat.formatLines(_info);

        Object[] _arrays = {
                StringCompat.value(_value.getLesson_content(), "--")
                , StringCompat.value(_value.getTeacher_nickname(), "--")
                , StringCompat.value(_value.getDisplay_id(), "--")
                , StringCompat.value(_value.getTeacher_qq(), "--")
                , StringCompat.value(_buf.toString(), "--")};
        String _format = String.format(mFromat, _arrays);

        return _format;
    }

    /**
     * Same as toBody without lesson content, so the format must take four arguments starting with
     * the nickname; the info goes through formatLines with 22.
     */
    public static String toBodyNoTitle(String mFromat, AttendClassEntity _value) {
        String _info = _value.getInfo();
        String _buf = StringCompat.formatLines(_info, 22);

        Object[] _arrays = {

                StringCompat.value(_value.getTeacher_nickname(), "--")
                , StringCompat.value(_value.getDisplay_id(), "--")
                , StringCompat.value(_value.getTeacher_qq(), "--")
                , StringCompat.value(_buf.toString(), "--")};
        String _format = String.format(mFromat, _arrays);


        return _format;
    }

    @Override
    public void toggle(boolean active) {
        super.toggle(active);
    }

    /**
     * Only rows built after this call get the new listener.
     */
    public void setCancelListner(View.OnClickListener cancelListner) {
        this.cancelListner = cancelListner;
    }

    public void setEditListener(View.OnClickListener editListener) {
        this.editListener = editListener;
    }
}
