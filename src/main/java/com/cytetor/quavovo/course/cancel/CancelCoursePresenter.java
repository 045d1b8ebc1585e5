/*
 * Drives the cancel-a-lesson flow as a chain of dialogs and LessonsApi requests. runCancelToCApi
 * goes straight to one confirm-and-submit dialog. runCancelApi shows a loading dialog, makes three
 * blocking requests through Lite.task and posts their results to the main-looper handler. That
 * handler then opens newDialog_41, which branches either to the single-lesson confirm and submit
 * or to the group path. The group path runs newDialog_37 (pick a lesson) → runApi36 → newDialog_36
 * → runApi35 → newDialog_35 (submit). The remaining count fetched at the start is passed as a
 * parameter through every group step until newDialog_35 shows it. Each successful submit shows a
 * dialog and calls callOK().
 */
package com.cytetor.quavovo.course.cancel;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import org.prisavex.framework.util.StringCompat;
import com.cytetor.quavovo.RalbeRenApplicon;
import com.cytetor.quavovo.R;
import com.cytetor.quavovo.course.cancel.base.CancelPresenter;
import com.cytetor.quavovo.domain.dialog.LoadDialogCompat;
import com.ralberen.Lite;
import com.ralberen.common.util.sys.ActivityUtil;
import com.ralberen.okface.RetrofitCompat;
import com.ralberen.okface.entity.AttendClassEntity;
import com.ralberen.okface.entity.GroupConfirmCancel;
import com.ralberen.okface.result.CancelLessons;
import com.ralberen.okface.result.CancelStatus;
import com.ralberen.okface.result.GroupCancelData;
import com.ralberen.okface.result.Result;
import com.ralberen.remote.api.LessonsApi;
import com.ralberen.rx.RxCall;
import com.quavovo.dialog.ButtonDialog;
import com.quavovo.dialog.CancelAdapter;
import com.quavovo.dialog.CancelDialog;
import com.quavovo.dialog.ColorDialog;
import com.quavovo.dialog.ConfirmCancelDialog;
import com.quavovo.dialog.ListCancelDialog;
import com.quavovo.dialog.OnNegativeListener;
import com.quavovo.dialog.OnPositiveListener;
import com.quavovo.dialog.entity.CancelEntity;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 课程取消
 */
public class CancelCoursePresenter extends CancelPresenter {

    /**
     * Loading indicator bound to the activity in the constructor; runCancelApi shows it before its
     * background work and every exit path of that work dismisses it.
     */
    LoadDialogCompat mLoadDialogCompat = new LoadDialogCompat();
    /**
     * Bound to the application's main looper, so each Runnable posted from the Lite.task work runs
     * on the main thread, where dialogs and toasts can be created.
     */
    Handler handler;

    /**
     * The activity passed here is the one later finished by isExitActivity() checks and tested by
     * ActivityUtil.isDestroyed before direct show() calls.
     */
    public CancelCoursePresenter(Activity _activity) {
        super(_activity);
        mLoadDialogCompat.install(getActivity());
        handler = new Handler(RalbeRenApplicon.getInstance().getMainLooper());
    }

    @Override
    public void runCancelToCApi(final AttendClassEntity _entity) {
        // Skips the status, remaining and lesson-detail lookups that runCancelApi makes and opens
        // the single-lesson confirmation at once.
        newDialogToC_Cancel(_entity);
    }

    //To C 用户的取消
    void newDialogToC_Cancel(final AttendClassEntity entity) {
        // The body text is a fixed string resource, so unlike newDialogOnCancel this dialog shows
        // no lesson date, content or teacher.
        String _fromat = getContext().getString(R.string.new_dialog_39_toc_text);
        ConfirmCancelDialog dialog = new ConfirmCancelDialog(getContext());
        dialog.setColor(Color.WHITE);
        dialog.setTitleTextColor(Color.BLACK);
        dialog.setAnimationEnable(true);
        dialog.setMessageGravity(Gravity.CENTER);
        dialog.setTitle(R.string.new_dialog_39_toc_title);
        dialog.setContentText(_fromat);
        // Confirming dismisses the dialog first, then submits cancel_per_class_submit for this
        // lesson id; the request runs on the io scheduler and onNext is delivered on the Android
        // main thread, so the result dialogs are built there.
        dialog.setPositiveListener(R.string.cruel_cancel, new ColorDialog.OnPositiveListener() {
            @Override
            public void onClick(final Dialog dialog) {
                dialog.dismiss();
                LessonsApi _api = RetrofitCompat.buildRxApi(getContext(),LessonsApi.class);
                Observable<Result> observable = _api.cancel_per_class_submit(entity.getLesson_id());
                observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(new RxCall<Result>() {
                            @Override
                            public void onNext(Result value) {
                                dialog.dismiss();
                                // Only errcode 200 counts as success here; the server's errmsg
                                // becomes the body of both the success and the failure dialog.
                                if(value.getErrcode() == 200) {
                                    CancelDialog _dialog = new CancelDialog(getContext());
                                    _dialog.setImageResource(R.drawable.ic_dialog_header_expression_succ);
                                    _dialog.setNegativeRes(R.drawable.sel_def_gray_buy_center);
                                    _dialog.setNegativeTextColor(R.color.sel_dialog_textcolor_white_black);
                                    _dialog.setAnimationEnable(true);
                                    _dialog.setTitleVisibility(View.INVISIBLE);
                                    _dialog.setContentText(value.getErrmsg());
                                    _dialog.setCancelable(false);
                                    _dialog.setColor(Color.WHITE);
                                    // The success dialog cannot be cancelled by back or outside
                                    // touch, so this OK button is the only way out; it also
                                    // finishes the activity when isExitActivity() returns true.
                                    _dialog.setNegativeListener(R.string.action_ok, new ColorDialog.OnNegativeListener() {
                                        @Override
                                        public void onClick(Dialog dialog) {
                                            dialog.dismiss();
                                            if (isExitActivity()) {
                                                getActivity().finish();
                                            }
                                        }
                                    });
                                    showDialog(_dialog);
                                    // callOK() is called right after the success dialog is handed
                                    // to showDialog, before the user presses OK.
                                    callOK();
                                } else {
                                    // Failure dialog: the same style without the success image,
                                    // and its OK only dismisses, so the activity stays open.
                                    CancelDialog _dialog = new CancelDialog(getContext());
                                    _dialog.setNegativeRes(R.drawable.sel_def_gray_buy_center);
                                    _dialog.setNegativeTextColor(R.color.sel_dialog_textcolor_white_black);
                                    _dialog.setAnimationEnable(true);
                                    _dialog.setTitleVisibility(View.INVISIBLE);
                                    _dialog.setContentText(value.getErrmsg());
                                    _dialog.setCancelable(false);
                                    _dialog.setColor(Color.WHITE);
                                    _dialog.setNegativeListener(R.string.action_ok, new ColorDialog.OnNegativeListener() {
                                        @Override
                                        public void onClick(Dialog dialog) {
                                            dialog.dismiss();
                                        }
                                    });
                                    showDialog(_dialog);
                                }
                            }
                        });
            }
        });

        // Declining only closes the confirmation; no request is made.
        dialog.setNegativeListener(R.string.give_up, new ColorDialog.OnNegativeListener() {
            @Override
            public void onClick(Dialog colorDialog) {
                colorDialog.dismiss();
            }
        });
        showDialog(dialog);
    }

    /**
     * Entry point for the full cancel flow: it needs the lesson's cancel status, the group
     * remaining count and the single-lesson details before newDialog_41 can decide which buttons
     * to offer.
     */
    @Override
    public void runCancelApi(final AttendClassEntity  _entity) {
        LessonsApi _api_button = RetrofitCompat.buildRxApi(getContext(),LessonsApi.class);
        // The Call is only built here; it is executed inside the Runnable so the blocking
        // execute() happens in Lite.task's work rather than on the caller's thread.
        final Call<Result<CancelStatus>> buttonCall = _api_button.cancel_class(_entity.getLesson_id());
        // Shown before posting the work, so each branch below must dismiss it, either directly or
        // through a handler post.
        mLoadDialogCompat.newBuilder().show();
        Lite.task.postRunnable(new Runnable() {
            @Override
            public void run() {
                try {
                    // Blocking call; the two follow-up requests below also block, so all three run
                    // one after another inside the same Runnable.
                    Response<Result<CancelStatus>> _buttonResponse = buttonCall.execute();
                    if(_buttonResponse.isSuccessful()) {
                        final Result<CancelStatus> _result = _buttonResponse.body();
                        // The HTTP status was already checked; this is the application-level code
                        // inside the body, where 200 is treated as success.
                        if(_result.getErrcode() == 200) {
                            // Neither helper throws: a failed lookup gives remaining 0 or null
                            // lesson details. So newDialog_41 still opens, and a null detail later
                            // turns into the message that no single cancellation is left.
                            int _remaining = runApiRemaining();
                            final CancelStatus _mCancelStatus = _result.getData();
                            mLoadDialogCompat.dismiss();
                            CancelLessons mCancelLessons = runCancelLessons(_entity.getLesson_id());
                            final CancelLessons newCancelLessons = mCancelLessons;
                            // The dialog is posted to the main-looper handler because this code
                            // runs in the Lite.task Runnable.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    newDialog_41(_mCancelStatus.getStatus(),_entity,_remaining,newCancelLessons);
                                }
                            });
                        } else {
                            // UI work has to run on the main thread
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Dismissed before the error dialog so the loading indicator
                                    // does not stay over the server's errmsg.
                                    mLoadDialogCompat.dismiss();
                                    CancelDialog _dialog = new CancelDialog(getContext());
                                    _dialog.setNegativeRes(R.drawable.sel_def_gray_buy_center);
                                    _dialog.setNegativeTextColor(R.color.sel_dialog_textcolor_white_black);
                                    _dialog.setAnimationEnable(true);
                                    _dialog.setTitleVisibility(View.INVISIBLE);
                                    _dialog.setContentText(_result.getErrmsg());
                                    _dialog.setCancelable(false);
                                    _dialog.setColor(Color.WHITE);
                                    _dialog.setNegativeListener(R.string.action_ok, new ColorDialog.OnNegativeListener() {
                                        @Override
                                        public void onClick(Dialog dialog) {
                                            dialog.dismiss();
                                        }
                                    });
                                    showDialog(_dialog);
                                }
                            });
                      }
                    } else {
                        // A non-2xx HTTP response shows only the generic network toast; the body
                        // is not read.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                mLoadDialogCompat.dismiss();
                                Toast.makeText(getContext(), R.string.error_net_load, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } catch (Exception e) {
                    // Any exception raised inside the try ends here, for example an IOException
                    // from execute() or a NullPointerException from a null body. The loading
                    // dialog is then dismissed on the main thread and the same network toast is
                    // shown.
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            mLoadDialogCompat.dismiss();
                            Toast.makeText(getContext(), R.string.error_net_load, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });

    }

    /**
     * This blocks the calling thread, so it must never run on the main thread. It returns the
     * lesson details only when the HTTP call succeeds and StringCompat.isResultOK accepts the body.
     * Otherwise it returns null. Callers read null as "no single cancellation available".
     */
    CancelLessons runCancelLessons(String lesson_id) {
        CancelLessons mCancelLessons = null;
        LessonsApi _api = RetrofitCompat.buildApi(getContext(),LessonsApi.class);
        Call<Result<CancelLessons>> call = _api.cancel_per_class_confirm(lesson_id);
        try {
            Response<Result<CancelLessons>> response = call.execute();
            if(response.isSuccessful()) {
                Result<CancelLessons> _result = response.body();
                // Success here is decided by Result.isResultOK, not by comparing errcode to 200 as
                // the other requests in this class do.
                if(Result.isResultOK(_result)) {
                    mCancelLessons = _result.getData();
                }
            }
        } catch (Exception e) {
            // Exceptions are logged and swallowed, so the method falls through and returns the
            // null set at the start.
            e.printStackTrace();
        }
        return mCancelLessons;
    }

    /**
     * Blocking lookup of the group-cancel remaining count. It returns 0 on an HTTP failure, a
     * non-200 errcode or any exception, so a failed lookup shows as zero in newDialog_35 rather
     * than stopping the flow.
     */
    int runApiRemaining() {
        int remaining = 0;
        LessonsApi _api = RetrofitCompat.buildRxApi(getContext(),LessonsApi.class);
        Call<Result<JSONObject>> call = _api.cancel_per_group_confirm3();
        try {
            Response<Result<JSONObject>> response = call.execute();
            if(response.isSuccessful()) {
                Result<JSONObject> value = response.body();
                if (value.getErrcode() == 200) {
                    JSONObject _data = value.getData();
                    // fastjson's getIntValue returns 0 when the key is absent; for example, data
                    // {"remaining":3} gives 3 and {} gives 0.
                    remaining = _data.getIntValue("remaining");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return remaining;
    }

    /**
     * Single-lesson confirmation that shows the details returned by runCancelLessons; it is
     * reached only from newDialog_41 after those details were found non-null.
     */
    void newDialogOnCancel(final AttendClassEntity entity, final CancelLessons _data) {
        String _fromat = getContext().getString(R.string.format_new_dialog_39_text);
        ConfirmCancelDialog dialog = new ConfirmCancelDialog(getContext());
        dialog.setColor(Color.WHITE);
        dialog.setContentTextColor(Color.BLACK);
        dialog.setAnimationEnable(true);
        dialog.setMessageGravity(Gravity.LEFT);
        dialog.setTitleTextColor(ContextCompat.getColor(getContext(),R.color.colorPrimary));
        dialog.setTitle(R.string.new_dialog_39_title);
        StringBuffer _buf = new StringBuffer();
        // Fills the format with date, content and teacher; "--" is passed to StringCompat.value as
        // the fallback for the teacher argument.
        _buf.append(String.format(_fromat,_data.getDate(),_data.getContent(), StringCompat.value(_data.getTeacher(),"--")));
        // A non-empty note is added on its own line with a trailing newline; a null or empty note
        // adds nothing.
        if (!TextUtils.isEmpty(_data.getNote())) {
            _buf.append("\n");
            _buf.append(_data.getNote());
            _buf.append("\n");
        }
        dialog.setContentText(_buf.toString());
        // Same submit and result handling as the To C dialog: cancel_per_class_submit, errcode 200
        // for success, errmsg as the message, and callOK() only on success.
        dialog.setPositiveListener(R.string.cruel_cancel, new ColorDialog.OnPositiveListener() {
            @Override
            public void onClick(final Dialog dialog) {
                dialog.dismiss();
                LessonsApi _api = RetrofitCompat.buildRxApi(getContext(),LessonsApi.class);
                Observable<Result> observable = _api.cancel_per_class_submit(entity.getLesson_id());
                observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(new RxCall<Result>() {
                            @Override
                            public void onNext(Result value) {
                                dialog.dismiss();
                                if(value.getErrcode() == 200) {
                                    CancelDialog _dialog = new CancelDialog(getContext());
                                    _dialog.setImageResource(R.drawable.ic_dialog_header_expression_succ);
                                    _dialog.setNegativeRes(R.drawable.sel_def_gray_buy_center);
                                    _dialog.setNegativeTextColor(R.color.sel_dialog_textcolor_white_black);
                                    _dialog.setAnimationEnable(true);
                                    _dialog.setTitleVisibility(View.INVISIBLE);
                                    _dialog.setContentText(value.getErrmsg());
                                    _dialog.setCancelable(false);
                                    _dialog.setColor(Color.WHITE);
                                    _dialog.setNegativeListener(R.string.action_ok, new ColorDialog.OnNegativeListener() {
                                        @Override
                                        public void onClick(Dialog dialog) {
                                            dialog.dismiss();
                                            // Finishing the activity depends on isExitActivity(),
                                            // so the same presenter can leave the screen open when
                                            // the subclass or caller needs that.
                                            if (isExitActivity()) {
                                                getActivity().finish();
                                            }
                                        }
                                    });
                                    showDialog(_dialog);
                                    callOK();
                                } else {
                                    CancelDialog _dialog = new CancelDialog(getContext());
                                    _dialog.setNegativeRes(R.drawable.sel_def_gray_buy_center);
                                    _dialog.setNegativeTextColor(R.color.sel_dialog_textcolor_white_black);
                                    _dialog.setAnimationEnable(true);
                                    _dialog.setTitleVisibility(View.INVISIBLE);
                                    _dialog.setContentText(value.getErrmsg());
                                    _dialog.setCancelable(false);
                                    _dialog.setColor(Color.WHITE);
                                    _dialog.setNegativeListener(R.string.action_ok, new ColorDialog.OnNegativeListener() {
                                        @Override
                                        public void onClick(Dialog dialog) {
                                            dialog.dismiss();
                                        }
                                    });
                                    showDialog(_dialog);
                                }
                            }
                        });
            }
        });

        // Uses the give_up_cancel label instead of give_up; it still only closes the dialog.
        dialog.setNegativeListener(R.string.give_up_cancel, new ColorDialog.OnNegativeListener() {
            @Override
            public void onClick(Dialog colorDialog) {
                colorDialog.dismiss();
            }
        });
        showDialog(dialog);
    }


    /**
     * Chooses the buttons from the cancel status. Status 2 offers both a single-lesson cancel
     * (positive) and a group cancel (negative); status 1 offers only the group cancel. For any
     * other status this code sets no listener, and the dialog is still shown.
     */
    void newDialog_41(final int _status, final AttendClassEntity entity, final int _remaining, final CancelLessons newCancelLessons) {
        ButtonDialog dialog = new ButtonDialog(getContext(),0);
        dialog.setTitleTextColor(Color.BLACK);
        dialog.setAnimationEnable(true);
        dialog.setTitle(R.string.new_dialog_41_title);
        if(_status == 2) {
            dialog.setPositiveListener(R.string.cl_current_single, new ColorDialog.OnPositiveListener() {
                @Override
                public void onClick(Dialog dialog) {
                    dialog.dismiss();
                    // A null value means runCancelLessons failed or was rejected; the user then
                    // gets a fixed message in place of the detail dialog.
                    if (newCancelLessons == null) {
                        CancelDialog _dialog = new CancelDialog(getContext());
                        _dialog.setNegativeRes(R.drawable.sel_def_gray_buy_center);
                        _dialog.setNegativeTextColor(R.color.sel_dialog_textcolor_white_black);
                        _dialog.setAnimationEnable(true);
                        _dialog.setTitleVisibility(View.INVISIBLE);
                        _dialog.setContentText("您已消耗所有单次取消次数");
                        _dialog.setCancelable(false);
                        _dialog.setColor(Color.WHITE);
                        _dialog.setNegativeListener(R.string.action_ok, new ColorDialog.OnNegativeListener() {
                            @Override
                            public void onClick(Dialog dialog) {
                                dialog.dismiss();
                            }
                        });
                        showDialog(_dialog);
                    } else {
                        newDialogOnCancel(entity, newCancelLessons);
                    }
                }
            });
            // The group path dismisses this dialog inside runCancel_per_group_confirm and forwards
            // the remaining count fetched in runCancelApi.
            dialog.setNegativeListener(R.string.cl_integer_multiple, new ColorDialog.OnNegativeListener() {
                @Override
                public void onClick(Dialog colorDialog) {
                    runCancel_per_group_confirm(colorDialog, _remaining);
                }
            });
        }
        // Status 1 sets only the negative listener, so the single-lesson option is not offered.
        if (_status == 1) {
            dialog.setNegativeListener(R.string.cl_integer_multiple, new ColorDialog.OnNegativeListener() {
                    @Override
                    public void onClick(Dialog colorDialog) {
                        runCancel_per_group_confirm(colorDialog, _remaining);
                    }
                });
        }
        // showDialog is inherited; the later group-path dialogs call show() directly, guarded by
        // ActivityUtil.isDestroyed.
        showDialog(dialog);
    }

    /**
     * Dismisses the status dialog, then asks for the list of lessons eligible for group cancel;
     * results arrive on the main thread.
     */
    void runCancel_per_group_confirm(final Dialog colorDialog, final int _remaining) {
        colorDialog.dismiss();
        LessonsApi _api = RetrofitCompat.buildRxApi(getContext(),LessonsApi.class);
        Observable<Result<GroupCancelData>> observable = _api.cancel_per_group_confirm();
        observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new RxCall<Result<GroupCancelData>>() {
                    @Override
                    public void onNext(Result<GroupCancelData> value) {
                        if(value.getErrcode() == 200) {
                            // 200 opens the selection list with the returned data and passes
                            // _remaining through unchanged.
                            newDialog_37(value.getData(), _remaining);
                        } else if (value.getErrcode() == 1007) {
                            // Errcode 1007 gets a fixed string resource instead of the server's
                            // errmsg; every other non-200 code shows errmsg.
                            CancelDialog _dialog = new CancelDialog(getContext());
                            _dialog.setNegativeRes(R.drawable.sel_def_gray_buy_center);
                            _dialog.setNegativeTextColor(R.color.sel_dialog_textcolor_white_black);
                            _dialog.setAnimationEnable(true);
                            _dialog.setTitleVisibility(View.INVISIBLE);
                            _dialog.setContentText(R.string.error_all_per_group_no_list);
                            _dialog.setCancelable(false);
                            _dialog.setColor(Color.WHITE);
                            _dialog.setNegativeListener(R.string.action_ok, new ColorDialog.OnNegativeListener() {
                                @Override
                                public void onClick(Dialog dialog) {
                                    dialog.dismiss();
                                }
                            });
                            showDialog(_dialog);
                        } else {
                            CancelDialog _dialog = new CancelDialog(getContext());
                            _dialog.setNegativeRes(R.drawable.sel_def_gray_buy_center);
                            _dialog.setNegativeTextColor(R.color.sel_dialog_textcolor_white_black);
                            _dialog.setAnimationEnable(true);
                            _dialog.setTitleVisibility(View.INVISIBLE);
                            _dialog.setContentText(value.getErrmsg());
                            _dialog.setCancelable(false);
                            _dialog.setColor(Color.WHITE);
                            _dialog.setNegativeListener(R.string.action_ok, new ColorDialog.OnNegativeListener() {
                                @Override
                                public void onClick(Dialog dialog) {
                                    dialog.dismiss();
                                }
                            });
                            showDialog(_dialog);
                        }
                    }
                });
    }

    /**
     * Builds the selection list. The adapter and the OK handler share the same _datas list, so
     * selection state kept on those CancelEntity objects is what the OK handler reads.
     */
    void newDialog_37(GroupCancelData _resultData, final int _remaining) {
        final List<CancelEntity> _datas = new ArrayList<>();
        int group_chance = _resultData.getGroup_chance();
        _datas.addAll(_resultData.getList());
        final CancelAdapter _mCancelAdapter = new CancelAdapter(getContext(),_datas);
        ListCancelDialog dialog = new ListCancelDialog(getContext());
        dialog.setColor(Color.WHITE);
        dialog.setTitleTextColor(Color.BLACK);
        dialog.setAnimationEnable(true);
        dialog.setAdapter(_mCancelAdapter);
        // group_chance is turned into a string for the title format; for example, 2 becomes "2" in
        // format_new_dialog_37_title.
        dialog.setTitle(getContext().getString(R.string.format_new_dialog_37_title,String.valueOf(group_chance)));
        dialog.setPositiveListener(R.string.dialog_37_btn_left, new OnPositiveListener() {
            @Override
            public void onClick(Dialog dialog) {
                // Scans a copy of the shared list and stops at the first item whose isSelect() is
                // true, so if several are marked, the earliest in list order wins.
                List<CancelEntity> _list = new ArrayList<>(_datas);
                CancelEntity _checkCancelEntity = null;
                for(CancelEntity _item : _list) {
                    if (_item.isSelect()) {
                        _checkCancelEntity = _item;
                        break;
                    }
                }
                if (_checkCancelEntity != null) {
                    // The list dialog is dismissed only when an item was found, before the
                    // follow-up request for that lesson starts.
                    dialog.dismiss();
                    runApi36(_checkCancelEntity,_remaining);
                } else {
                    // With nothing selected, a prompt is shown and the list dialog stays open so
                    // the user can pick again.
                    CancelDialog _dialog = new CancelDialog(getContext());
                    _dialog.setNegativeRes(R.drawable.sel_def_gray_buy_center);
                    _dialog.setNegativeTextColor(R.color.sel_dialog_textcolor_white_black);
                    _dialog.setAnimationEnable(true);
                    _dialog.setTitleVisibility(View.INVISIBLE);
                    _dialog.setContentText(R.string.dialog_no_select_cancel_class_data);
                    _dialog.setCancelable(false);
                    _dialog.setColor(Color.WHITE);
                    _dialog.setNegativeListener(R.string.action_ok, new ColorDialog.OnNegativeListener() {
                        @Override
                        public void onClick(Dialog dialog) {
                            dialog.dismiss();
                        }
                    });
                    // Shown directly instead of through showDialog, and skipped when the activity
                    // is already destroyed.
                    if (!ActivityUtil.isDestroyed(getActivity())) {
                        _dialog.show();
                    }
                }
            }
        });
        dialog.setNegativeListener(R.string.dialog_37_btn_right, new OnNegativeListener() {
            @Override
            public void onClick(Dialog colorDialog) {
                colorDialog.dismiss();
            }
        });
        if (!ActivityUtil.isDestroyed(getActivity())) {
            dialog.show();
        }
    }

    /**
     * Fetches the group-cancel details for the chosen item; errcode 200 leads to newDialog_36, and
     * any other code shows errmsg and ends the chain.
     */
    void runApi36(final CancelEntity _item, final int _remaining) {
        LessonsApi _api = RetrofitCompat.buildRxApi(getContext(),LessonsApi.class);
        // The chosen entity's getLesselid() identifies the request here and again in the final
        // submit in newDialog_35.
        Observable<Result<GroupConfirmCancel>> observable = _api.cancel_per_group_confirm2(_item.getLesselid());
        observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new RxCall<Result<GroupConfirmCancel>>() {
                    @Override
                    public void onNext(Result<GroupConfirmCancel> value) {
                        if(value.getErrcode() == 200) {
                            newDialog_36(_item,value.getData(), _remaining);
                        } else {
                            CancelDialog _dialog = new CancelDialog(getContext());
                            _dialog.setNegativeRes(R.drawable.sel_def_gray_buy_center);
                            _dialog.setNegativeTextColor(R.color.sel_dialog_textcolor_white_black);
                            _dialog.setAnimationEnable(true);
                            _dialog.setTitleVisibility(View.INVISIBLE);
                            _dialog.setContentText(value.getErrmsg());
                            _dialog.setCancelable(false);
                            _dialog.setColor(Color.WHITE);
                            _dialog.setNegativeListener(R.string.action_ok, new ColorDialog.OnNegativeListener() {
                                @Override
                                public void onClick(Dialog dialog) {
                                    dialog.dismiss();
                                }
                            });
                            if (!ActivityUtil.isDestroyed(getActivity())) {
                                _dialog.show();
                            }
                        }
                    }
                });
    }

    /**
     * Confirmation that shows the group details returned by runApi36; confirming moves to the
     * final step and does not make a request itself.
     */
    void newDialog_36(final CancelEntity _item, final GroupConfirmCancel gcc, final int _remaining) {
        // Type, total lesson count and schedule from the server response fill
        // format_new_dialog_36_text in that order.
        String _body = getContext().getString(R.string.format_new_dialog_36_text,gcc.getType(),gcc.getTotal_lesson(),gcc.getSchedule());
        ConfirmCancelDialog dialog = new ConfirmCancelDialog(getContext());
        dialog.setColor(Color.WHITE);
        dialog.setTitleTextColor(Color.BLACK);
        dialog.setAnimationEnable(true);
        dialog.setMessageGravity(Gravity.LEFT);
        dialog.setTitle(R.string.format_new_dialog_36_title);
        dialog.setContentText(_body);
        dialog.setPositiveListener(R.string.cruel_cancel, new ColorDialog.OnPositiveListener() {
            @Override
            public void onClick(Dialog dialog) {
                dialog.dismiss();
                runApi35(_item,gcc,_remaining);
            }
        });
        // Closes only this dialog; the earlier list dialog was already dismissed, so the flow ends
        // here.
        dialog.setNegativeListener(R.string.action_consider, new ColorDialog.OnNegativeListener() {
            @Override
            public void onClick(Dialog colorDialog) {
                colorDialog.dismiss();
            }
        });
        if (!ActivityUtil.isDestroyed(getActivity())) {
            dialog.show();
        }

    }

    /**
     * Makes no request; it only turns the remaining count into a string for newDialog_35, so 3
     * becomes "3" and a failed lookup becomes "0".
     */
    void runApi35(final CancelEntity _item, final GroupConfirmCancel gcc, final int _remaining) {
        newDialog_35(_item,gcc,String.valueOf(_remaining));
    }

    /**
     * Final group-cancel dialog: it shows the remaining count and submits cancel_per_group_submit
     * for the chosen lesson.
     */
    void newDialog_35(final CancelEntity _item, final GroupConfirmCancel gcc, String remaining) {
        CancelDialog dialog = new CancelDialog(getContext());
        dialog.setColor(Color.WHITE);
        dialog.setAnimationEnable(true);
        dialog.setMessageGravity(Gravity.CENTER);
        dialog.setTitle(R.string.format_new_dialog_35_time);
        // The remaining string fills format_new_dialog_35_body; for example, "3" is placed in the
        // text as given.
        dialog.setContentText(getContext().getString(R.string.format_new_dialog_35_body,remaining));
        dialog.setPositiveListener(R.string.action_cruel_cancel_edit, new ColorDialog.OnPositiveListener() {
            @Override
            public void onClick(final Dialog dialog) {
                // The dialog is not dismissed before the request, so it stays visible while the
                // submit runs.
                LessonsApi _api = RetrofitCompat.buildRxApi(getContext(),LessonsApi.class);
                Observable<Result> observable = _api.cancel_per_group_submit(_item.getLesselid());
                observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(new RxCall<Result>() {
                            @Override
                            public void onNext(Result value) {
                                // Success here depends on StringCompat.isResultOK rather than errcode
                                // 200, and only this branch dismisses the dialog and calls
                                // callOK().
                                if (Result.isResultOK(value)) {
                                    dialog.dismiss();
                                    CancelDialog _dialog = new CancelDialog(getContext());
                                    _dialog.setImageResource(R.drawable.ic_dialog_header_expression_succ);
                                    _dialog.setNegativeRes(R.drawable.sel_def_gray_buy_center);
                                    _dialog.setNegativeTextColor(R.color.sel_dialog_textcolor_white_black);
                                    _dialog.setAnimationEnable(true);
                                    _dialog.setTitleVisibility(View.INVISIBLE);
                                    _dialog.setContentText(value.getErrmsg());
                                    _dialog.setCancelable(false);
                                    _dialog.setColor(Color.WHITE);
                                    _dialog.setNegativeListener(R.string.action_ok, new ColorDialog.OnNegativeListener() {
                                        @Override
                                        public void onClick(Dialog dialog) {
                                            dialog.dismiss();
                                            if (isExitActivity()) {
                                                getActivity().finish();
                                            }
                                        }
                                    });
                                    if (!ActivityUtil.isDestroyed(getActivity())) {
                                        _dialog.show();
                                    }
                                    callOK();
                                } else if(value != null) {
                                    CancelDialog _dialog = new CancelDialog(getContext());
                                    _dialog.setNegativeRes(R.drawable.sel_def_gray_buy_center);
                                    _dialog.setNegativeTextColor(R.color.sel_dialog_textcolor_white_black);
                                    _dialog.setAnimationEnable(true);
                                    _dialog.setTitleVisibility(View.INVISIBLE);
                                    _dialog.setContentText(value.getErrmsg());
                                    _dialog.setCancelable(false);
                                    _dialog.setColor(Color.WHITE);
                                    _dialog.setNegativeListener(R.string.action_ok, new ColorDialog.OnNegativeListener() {
                                        @Override
                                        public void onClick(Dialog dialog) {
                                            dialog.dismiss();
                                        }
                                    });
                                    if (!ActivityUtil.isDestroyed(getActivity())) {
                                        _dialog.show();
                                    }
                                }
                            }
                        });
            }
        });
        // Closes only this final dialog; it does not reopen the selection list from newDialog_37.
        dialog.setNegativeListener(R.string.action_re_selection, new ColorDialog.OnNegativeListener() {
            @Override
            public void onClick(Dialog colorDialog) {
                colorDialog.dismiss();
            }
        });

        if (!ActivityUtil.isDestroyed(getActivity())) {
            dialog.show();
        }
    }

}
