/*
 * Shows the current student's profile header and a lesson record fetched from
 * LessonsApi.trial_lesson. It also has a purchase button, two info dialogs and a cancel action.
 * Two independent loads feed the screen. runApi fetches the lesson through an Rx call and draws it
 * in updateUIAudition. The shared runnable reloads student info through StudentApiTask and redraws
 * the header through setupHeaderView. The runningApi flag lets onRefresh skip starting another
 * info reload while one is inside the runnable. Bound views are valid only between onCreateView
 * and onDestroyView.
 */
package com.cytetor.quavovo.home.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindArray;
import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cytetor.core.base.BaseFragment;
import com.cytetor.core.util.AutoSize;
import com.cytetor.core.util.DataUtil;
import com.cytetor.core.util.UriCompat;
import com.cytetor.core.util.Value;
import com.cytetor.core.view.OnListViewScrollListener;
import com.cytetor.quavovo.RalbeRenApplicon;
import com.cytetor.quavovo.R;
import com.cytetor.quavovo.buy.activity.PurchaseCourseActivity;
import com.cytetor.quavovo.course.cancel.CancelCoursePresenter;
import com.cytetor.quavovo.course.cancel.base.CancelPresenter;
import com.cytetor.quavovo.domain.apitask.StudentApiTask;
import com.ralberen.cache.Keys;
import com.ralberen.okface.RetrofitCompat;
import com.ralberen.okface.entity.AttendClassEntity;
import com.ralberen.okface.entity.AuditionEntity;
import com.ralberen.okface.entity.StudentInfo;
import com.ralberen.okface.result.Result;
import com.ralberen.okface.result.ResultData;
import com.ralberen.remote.api.LessonsApi;
import com.ralberen.res.view.StrokeTextView;
import com.ralberen.rx.RxCall;
import com.ralberen.task.ApiCall;
import com.quavovo.dialog.CancelDialog;
import com.quavovo.dialog.ColorDialog;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ReservedCourseFragment extends BaseFragment implements OnListViewScrollListener.ScrollCall {
    @BindView(R.id.swipe_refresh)
    SwipeRefreshLayout mSwipeRefreshLayout;
    Unbinder mUnbinder;
    @BindView(R.id.iv_background)
    SimpleDraweeView headlerBackground;
    @BindView(R.id.iv_image)
    SimpleDraweeView iv_image;
    @BindView(R.id.iv_home_user_photo)
    SimpleDraweeView sdvUserPhoto;
    @BindView(R.id.tv_name)
    StrokeTextView tv_name;
    @BindView(R.id.tv_region)
    StrokeTextView tv_region;
    @BindView(R.id.tv_class)
    StrokeTextView tv_class;
    @BindView(R.id.tv_student_id)
    StrokeTextView tv_student_id;
    @BindView(R.id.top_panel_layout)
    RelativeLayout top_panel_layout;
    @BindView(R.id.tv_body)
    TextView tv_body;
    @BindView(R.id.tv_time)
    TextView tv_time;
    @BindView(R.id.tv_status)
    TextView tv_status;
    @BindView(R.id.tv_cancel)
    TextView tv_cancel;
    /**
     * Labels indexed directly by the lesson status. A status outside the array leaves tv_status
     * blank.
     */
    @BindArray(R.array.booking_status)
    String[] booking_status;
    /**
     * Format for tv_time. It is filled with the lesson time, formatted with the R.string.time2
     * pattern.
     */
    @BindString(R.string.format_booking_time)
    String booking_time;
    /**
     * Format for tv_body. Its arguments are, in order, the teacher nickname, teacher_qq and lesson
     * type.
     */
    @BindString(R.string.format_booking_body)
    String format_booking_body;
    OnListViewScrollListener onListViewScrollListener;
    /**
     * Read from the application object. When it is null, the header shows only the default images.
     */
    StudentInfo mStudentInfo;

    /**
     * Replaced only when a response carries a non-empty list, so an empty response keeps the
     * previous record.
     */
    AuditionEntity mAuditionEntity;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onListViewScrollListener = new OnListViewScrollListener(this);
    }

    /**
     * This screen has nothing paged, so the callback is left empty.
     */
    @Override
    public void onMore() {

    }

    @Override
    public void onRefresh() {
        // While a reload is inside the runnable, that reload stops the spinner itself. This pull
        // only dismisses its own spinner and starts nothing.
        if (runningApi) {
            if (mSwipeRefreshLayout != null) {
                mSwipeRefreshLayout.setRefreshing(false);
            }
        } else {
            post(runnable);
        }
    }

    @OnClick(R.id.btn_center)
    void onActioncenterClick() {
        Intent _intent = new Intent(getActivity(), PurchaseCourseActivity.class);
        _intent.putExtra(Keys.KEY_TITLE, getString(R.string.online_shopping));
        startActivity(_intent);
    }

    @OnClick(R.id.btn_left)
    void onActionLeftClick() {
        // The dialog appears only for a loaded record whose status is 1. No record or any other
        // status makes the button do nothing.
        if (mAuditionEntity != null) {
            int _state = mAuditionEntity.getStatus();
            if (_state == 1) {
                // The dialog is set not cancelable, so the OK listener's dismiss is how it closes.
                final CancelDialog _dialog = new CancelDialog(getContext());
                _dialog.setImageResource(0);
                _dialog.setNegativeRes(R.drawable.sel_def_gray_buy_center);
                _dialog.setNegativeTextColor(R.color.sel_dialog_textcolor_white_black);
                _dialog.setAnimationEnable(true);
                _dialog.setTitleVisibility(View.VISIBLE);
                _dialog.setTitle(R.string.program_teacher_comment_title);
                _dialog.setAutoLink(Linkify.PHONE_NUMBERS);
                _dialog.setContentText(R.string.program_teacher_comment_body);
                _dialog.setCancelable(false);
                _dialog.setColor(0xFFFFFFFF);
                _dialog.setNegativeListener(R.string.action_ok, new ColorDialog.OnNegativeListener() {
                    @Override
                    public void onClick(Dialog dialog) {
                        dialog.dismiss();
                    }
                });
                _dialog.show();
            }
        }
    }

    @OnClick(R.id.btn_right)
    void onActionRightClick() {
        // Same setup as the left button but with the consulting texts, and it is shown whatever
        // the lesson state.
        final CancelDialog _dialog = new CancelDialog(getContext());
        _dialog.setImageResource(0);
        _dialog.setNegativeRes(R.drawable.sel_def_gray_buy_center);
        _dialog.setNegativeTextColor(R.color.sel_dialog_textcolor_white_black);
        _dialog.setAnimationEnable(true);
        _dialog.setTitleVisibility(View.VISIBLE);
        _dialog.setTitle(R.string.program_consulting_title);
        _dialog.setAutoLink(Linkify.PHONE_NUMBERS);
        _dialog.setContentText(R.string.program_consulting_body);
        _dialog.setCancelable(false);
        _dialog.setColor(0xFFFFFFFF);
        _dialog.setNegativeListener(R.string.action_ok, new ColorDialog.OnNegativeListener() {
            @Override
            public void onClick(Dialog dialog) {
                dialog.dismiss();
            }
        });
        _dialog.show();
    }

    @OnClick(R.id.tv_cancel)
    void onActionCancel() {
        final CancelPresenter mCancelProcess = new CancelCoursePresenter(getActivity());
        // On success the lesson is fetched again, so the status and cancel button reflect the
        // change. Errors get no handling here.
        mCancelProcess.setApiCall(new ApiCall() {
            @Override
            public void ok() {
                runApi();
            }

            @Override
            public void error(int code, String error) {
            }
        });
        AuditionEntity _entity = mAuditionEntity;
        // The cancel request carries only the lesson id, copied from the current lesson record.
        AttendClassEntity _newEntity = new AttendClassEntity();
        _newEntity.setLesson_id(_entity.getLesson_id());
        mCancelProcess.runCancelToCApi(_newEntity);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View _view = inflater.inflate(R.layout.fragment_reserved_course, container, false);
        mUnbinder = ButterKnife.bind(this, _view);
        return _view;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The top panel height is taken from the AutoSize result by changing the existing layout
        // params in place.
        AutoSize.Size _topSize = AutoSize.autoSize(getActivity(), 0, 480);
        ViewGroup.LayoutParams _topParams = top_panel_layout.getLayoutParams();
        _topParams.height = _topSize.height;
        Uri _uri = UriCompat.buildTeacherAvatarDefault(getContext(), R.mipmap.ic_reserved_course);
        iv_image.setImageURI(_uri);
        // Cached info is drawn first, so the header fills at once when info is already present.
        mStudentInfo = RalbeRenApplicon.getInstance().getStudentInfo();
        setupHeaderView();
        // Draws any lesson record kept from an earlier view before the new request returns.
        updateUIAudition();
        runApi();
        // A reload starts here only when no info is cached; a later pull can still start one.
        if (mStudentInfo == null) {
            post(runnable);
        }
        // Pulls are routed through the listener object created in onCreate.
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setOnRefreshListener(onListViewScrollListener);
        }
    }

    /**
     * True only while the runnable body executes; onRefresh reads it.
     */
    boolean runningApi = false;
    // Reloads the student info and refreshes the header once it is available
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // StudentApiTask.run() is called directly, and the info is read back from the
            // application object after it returns.
            runningApi = true;
            new StudentApiTask(getActivity()).run();
            mStudentInfo = RalbeRenApplicon.getInstance().getStudentInfo();
            if (mStudentInfo != null) {
                // The header redraw and the spinner stop are both queued on the view. Without a
                // view, both are skipped.
                upadteUI();
            } else if (getView() != null) {
                getView().post(new Runnable() {
                    @Override
                    public void run() {
                        if (mSwipeRefreshLayout != null) {
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                    }
                });
            }
            // Cleared once the UI updates have been queued, which may be before they run.
            runningApi = false;
        }
    };

    /**
     * Redraws the header on the view's queue without touching the spinner. upadteUI does the same
     * and also stops the spinner.
     */
    void updateUI() {
        if (getView() != null) {
            getView().post(new Runnable() {
                @Override
                public void run() {
                    setupHeaderView();
                }
            });
        }
    }

    void upadteUI() {
        if (getView() != null) {
            getView().post(new Runnable() {
                @Override
                public void run() {
                    setupHeaderView();
                    if (mSwipeRefreshLayout != null) {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                }
            });
        }
    }

    /**
     * With info, each text view is hidden when its value is empty. Without info, only the two
     * images are reset, and the text views keep what they last showed.
     */
    void setupHeaderView() {
        if (mStudentInfo != null) {
            Uri _uri = UriCompat.buildTeacherAvatarDefault(getActivity(), R.mipmap.ic_image_min_banner);
            Uri _userURI = UriCompat.parseTeacherAvatarUri(mStudentInfo.getStudent_avatar());
            sdvUserPhoto.setImageURI(_userURI);
            headlerBackground.setImageURI(_uri);
            if (TextUtils.isEmpty(mStudentInfo.getStudent_nickname())) {
                tv_name.setVisibility(View.GONE);
            } else {
                tv_name.setText(mStudentInfo.getStudent_nickname());
                tv_name.setVisibility(View.VISIBLE);
            }
            if (TextUtils.isEmpty(mStudentInfo.getSchool_name())) {
                tv_region.setVisibility(View.GONE);
            } else {
                tv_region.setText(mStudentInfo.getSchool_name());
                tv_region.setVisibility(View.VISIBLE);
            }
            if (TextUtils.isEmpty(mStudentInfo.getGroup_name())) {
                tv_class.setVisibility(View.GONE);
            } else {
                tv_class.setText(mStudentInfo.getGroup_name());
                tv_class.setVisibility(View.VISIBLE);
            }
            // The student id is inserted through the t_student_id format string.
            String _$SID = String.format(getString(R.string.t_student_id), mStudentInfo.getStudent_id());
            tv_student_id.setText(_$SID);
        } else {
            Uri _uri = UriCompat.buildTeacherAvatarDefault(getActivity(), R.mipmap.ic_image_min_banner);
            Uri _defaultUri = UriCompat.buildTeacherAvatarDefault(getActivity(), R.mipmap.ic_user_avator);
            sdvUserPhoto.setImageURI(_defaultUri);
            headlerBackground.setImageURI(_uri);
        }
    }

    void updateUIAudition() {
        // tv_time is checked because runApi's callback can arrive after unbind has cleared the
        // views.
        if (mAuditionEntity != null && tv_time != null) {
            SimpleDateFormat format = new SimpleDateFormat(getString(R.string.time2));
            Date _date = DataUtil.toDate(mAuditionEntity.getLesson_time());
            tv_time.setText(String.format(booking_time, format.format(_date)));
            tv_body.setText(String.format(format_booking_body, mAuditionEntity.getTeacher_nickaname()
                    , mAuditionEntity.getTeacher_qq(), mAuditionEntity.getLesson_type()));
            final int _satus = mAuditionEntity.getStatus();
            // The cancel action is offered only for status 0.
            if (_satus == 0) {
                tv_cancel.setVisibility(View.VISIBLE);
            } else {
                tv_cancel.setVisibility(View.GONE);
            }
            // Example: with a three-entry booking_status array, status 5 or -1 throws
            // ArrayIndexOutOfBoundsException, and the status text is cleared instead.
            try {
                tv_status.setText(booking_status[_satus]);
            } catch (Exception err) {
                tv_status.setText("");
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound views and detaches the click listeners; the binding throws if unbound
        // twice.
        mUnbinder.unbind();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    void runApi() {
        // Work runs on the io scheduler and results arrive on the main thread, so onNext can touch
        // views directly.
        LessonsApi _api = RetrofitCompat.buildRxApi(getActivity(), LessonsApi.class);
        Observable<Result<ResultData<AuditionEntity>>> observable = _api.trial_lesson();
        observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new RxCall<Result<ResultData<AuditionEntity>>>() {
            @Override
            public void onNext(Result<ResultData<AuditionEntity>> value) {
                if (Value.isResultOK(value)) {
                    ResultData<AuditionEntity> _resultDATA = value.getData();
                    if (_resultDATA != null) {
                        List<AuditionEntity> newlist = _resultDATA.getList();
                        if (newlist != null && newlist.size() > 0) {
                            mAuditionEntity = newlist.get(0);
                        }
                    }
                }
                // Runs even when the result is not OK, redrawing whatever record is held.
                updateUIAudition();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // On error only a toast is shown; the lesson views keep their last content.
                showErrorToast(Value.exceptionString(e));
            }
        });
    }
}
