/*
 * Lets the user change a lesson's grade and unit through a chain of server calls and spinner
 * dialogs. A click fetches the grades for the lesson and shows them in a spinner. Confirming a
 * grade checks it with one booking call, then loads its units with another and shows a second
 * spinner. Confirming a unit sends the lesson id, unit and grade id to edit_lesson, and the result
 * dialog's OK button finishes the host activity; success also posts a FlipMessage on the default
 * EventBus. Missing data or a network error ends in showErroDialog, which also finishes the
 * activity when acknowledged.
 */
package com.cytetor.quavovo.more.action;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ArrayAdapter;

import org.prisavex.framework.util.StringCompat;
import com.cytetor.quavovo.R;
import com.cytetor.quavovo.domain.dialog.LoadDialogCompat;
import com.cytetor.quavovo.util.CourseMessage;
import com.ralberen.okface.RetrofitCompat;
import com.ralberen.okface.entity.AttendClassEntity;
import com.ralberen.okface.entity.GetGradesEntity;
import com.ralberen.okface.entity.UnitEntity;
import com.ralberen.okface.result.Result;
import com.ralberen.okface.result.ResultData;
import com.ralberen.remote.api.BookingApi;
import com.ralberen.remote.api.LessonsApi;
import com.ralberen.res.event.FlipMessage;
import com.ralberen.rx.RxCall;
import com.quavovo.dialog.CancelDialog;
import com.quavovo.dialog.ColorDialog;
import com.quavovo.dialog.OnNegativeListener;
import com.quavovo.dialog.OnPositiveListener;
import com.quavovo.dialog.SpinnerDialog;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class EditCourseAction extends MenuAction{
    /**
     * The lesson being edited; its lesson id is read when the chain starts and again when
     * edit_lesson is sent.
     */
    AttendClassEntity data;

    private String TAG;

    public EditCourseAction(Activity context, AttendClassEntity _data) {
        super(context);
        data = _data;
    }

    @Override
    public void onClick() {
        // Starts the chain; every later step runs in callbacks on the main thread.
        runGradesForEdit(data.getLesson_id());
    }

    /**
     * Loads the grades offered for editing this lesson. The request runs on the io scheduler and
     * reports on the main thread, so onNext can build dialogs directly. Only an OK result with
     * non-null data and a non-null list opens the grade spinner; a failed status, null data, a
     * null list or a network error shows the error dialog instead.
     */
    void runGradesForEdit(final String lesson_id) {
        LessonsApi api = RetrofitCompat.buildRxApi(getContext(), LessonsApi.class);
        Observable<Result<ResultData<GetGradesEntity>>> observable = api.get_grades_edit(String.valueOf(lesson_id));
        observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new RxCall<Result<ResultData<GetGradesEntity>>>() {
            @Override
            public void onNext(Result<ResultData<GetGradesEntity>> value) {
                if (Result.isResultOK(value)) {
                    ResultData<GetGradesEntity> datalist = value.getData();
                    if (datalist != null) {
                        List<GetGradesEntity> agelist = datalist.getList();
                        if (agelist != null) {
                            showGradesForEditDialog(agelist);
                        }else {
                            showErroDialog(true);
                        }
                    }else {
                        showErroDialog(true);
                    }
                }else {
                    showErroDialog(true);
                }

            }

            @Override
            public void onError(Throwable e) {
                // super.onError keeps RxCall's own error handling before the error dialog is
                // shown.
                super.onError(e);
                showErroDialog(true);
            }

        });
    }

    /**
     * Shows the grades in a SpinnerDialog, whose ArrayAdapter labels each GetGradesEntity with its
     * toString. The positive button (action_re_selection) only closes the dialog. The negative
     * button (action_cruel_cancel_edit) confirms the chosen grade and submits it.
     */
    void showGradesForEditDialog(final List<GetGradesEntity> ageList) {
        ArrayAdapter<GetGradesEntity> adapter = new ArrayAdapter<GetGradesEntity>(getContext(), R.layout.simple_spinner_item, ageList);
        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        final SpinnerDialog dialog = new SpinnerDialog(getContext());
        dialog.setSpinnerAdapter(adapter);
        dialog.setAnimationEnable(true);
        dialog.setColor(Color.WHITE);
        dialog.setTitle(R.string.dialog_title_edit_rank);
        dialog.setTitleTextColor(ContextCompat.getColor(getContext(), R.color.color_dialog_gray));
        dialog.setPositiveListener(R.string.action_re_selection, new OnPositiveListener() {
            @Override
            public void onClick(Dialog _dialog) {
                if (_dialog != null) {
                    _dialog.dismiss();
                } else {
                    showErroDialog(true);
                }
            }
        });
        dialog.setNegativeListener(R.string.action_cruel_cancel_edit, new OnNegativeListener() {
            @Override
            public void onClick(Dialog colordialog) {
                colordialog.dismiss();
                // The spinner position indexes ageList directly, which holds because the adapter
                // was built from that same list.
                int aPosition = dialog.getSelectPosition();
                GetGradesEntity ageEntity = ageList.get(aPosition);
                // 弹出等待框
                final LoadDialogCompat aloadDialog = new LoadDialogCompat();
                aloadDialog.install(getContext());
                aloadDialog.newBuilder();
                aloadDialog.setBody(getContext().getString(R.string.submit));
                // The loading dialog stays up until onNext or onError of the request below
                // dismisses it.
                aloadDialog.show();

                // Captured as final so the nested callbacks and runUnitApi can use it after this
                // listener returns.
                final String grade_id = ageEntity.getId();

                BookingApi api = RetrofitCompat.buildRxApi(getContext(), BookingApi.class);
                // Checks the chosen grade id with select_untiRx. Only the OK status of this reply
                // is used; the unit list is fetched again by runUnitApi with the same grade id.
                Observable<Result<ResultData<UnitEntity>>> observable = api.select_untiRx(grade_id);
                observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new RxCall<Result<ResultData<UnitEntity>>>() {
                    @Override
                    public void onNext(Result<ResultData<UnitEntity>> value) {
                        if (Result.isResultOK(value)) {
                            if (dialog != null) {
                                dialog.dismiss();
                            } else {
                                showErroDialog(true);
                            }
                            // Reached only after the OK check, so a rejected grade never gets to
                            // the unit step.
                            runUnitApi(grade_id);
                        } else {
                            // A rejected grade shows the reply's errmsg in a non-cancelable dialog
                            // whose OK button also finishes the host activity, ending the edit.
                            final CancelDialog _dialog = new CancelDialog(getContext());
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
                                    if (dialog != null) {
                                        dialog.dismiss();
                                    } else {
                                        showErroDialog(true);
                                    }
                                    if (getActivity() != null) {
                                        getActivity().finish();
                                    }
                                }
                            });
                            showDialog(_dialog);
                        }
                        // aloadDialog is final and non-null, so it is always dismissed here. A
                        // network error dismisses it in onError.
                        if (aloadDialog != null) {
                            aloadDialog.dismiss();
                        } else {
                            showErroDialog(true);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // Closed first so that only the error dialog is left on screen.
                        aloadDialog.dismiss();
                        showErroDialog(true);
                    }
                });
            }
        });
        showDialog(dialog);
    }


    /**
     * Loads the units for the chosen grade with select_unitToC and opens the unit spinner when the
     * reply is OK and carries a non-null list. Null data or a null list shows the error dialog. A
     * reply that is not OK shows nothing from this method, and network errors go to RxCall's own
     * onError handling.
     */
    void runUnitApi(final String _grade_id) {
        BookingApi _api = RetrofitCompat.buildRxApi(getContext(), BookingApi.class);
        Observable<Result<ResultData<UnitEntity>>> observable = _api.select_unitToC(_grade_id);
        // Like runGradesForEdit, the request runs on io and reports on the main thread.
        observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new RxCall<Result<ResultData<UnitEntity>>>() {
            @Override
            public void onNext(Result<ResultData<UnitEntity>> value) {
                if (Result.isResultOK(value)) {
                    ResultData<UnitEntity> datalist = value.getData();
                    if (datalist != null) {
                        List<UnitEntity> _newList = datalist.getList();
                        if(_newList!=null){
                            newDialogUnit_33(_newList, _grade_id);
                        }else {
                            showErroDialog(true);
                        }

                    }else {
                        showErroDialog(true);
                    }
                }

            }
        });
    }


    /**
     * Shows the units of the chosen grade in a second SpinnerDialog, set up like the grade
     * spinner: the positive button only closes it and the negative button submits the selection.
     * _grade_id is carried in from the grade step because edit_lesson needs it together with the
     * unit.
     */
    void newDialogUnit_33(final List<UnitEntity> _newList, final String _grade_id) {
        ArrayAdapter<UnitEntity> adapter = new ArrayAdapter<UnitEntity>(getContext(), R.layout.simple_spinner_item, _newList);
        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        final SpinnerDialog dialog = new SpinnerDialog(getContext());
        dialog.setSpinnerAdapter(adapter);
        dialog.setAnimationEnable(true);
        dialog.setColor(Color.WHITE);
        dialog.setTitle(R.string.dialog_class_edit);
        dialog.setTitleTextColor(ContextCompat.getColor(getContext(), R.color.color_dialog_gray));
        dialog.setPositiveListener(R.string.action_re_selection, new OnPositiveListener() {
            @Override
            public void onClick(Dialog _dialog) {
                if (_dialog != null) {
                    _dialog.dismiss();
                } else {
                    showErroDialog(true);
                }
            }
        });
        dialog.setNegativeListener(R.string.action_cruel_cancel_edit, new OnNegativeListener() {
            @Override
            public void onClick(Dialog colorDialog) {
                if (colorDialog != null) {
                    colorDialog.dismiss();
                } else {
                    showErroDialog(true);
                }

                // As with grades, the selected position is used as an index into _newList, the
                // list the adapter shows.
                final int mPosition = dialog.getSelectPosition();
                final UnitEntity _entity = _newList.get(mPosition);

                final LoadDialogCompat _loadDialog = new LoadDialogCompat();
                _loadDialog.install(getContext());
                _loadDialog.newBuilder();
                _loadDialog.setBody(getContext().getString(R.string.submit));
                _loadDialog.show();

                // edit_lesson receives the lesson id from data, the unit string and the grade id
                // chosen in the first spinner, in that order.
                final String _grade_unit = _entity.getUnit();
                final String _lesson_id = data.getLesson_id();

                LessonsApi _api = RetrofitCompat.buildRxApi(getContext(), LessonsApi.class);
                // This Result carries no typed payload; only isResultOK and getErrmsg are read
                // from it.
                Observable<Result> observable = _api.edit_lesson(_lesson_id, _grade_unit, _grade_id);
                observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new RxCall<Result>() {
                    @Override
                    public void onNext(Result value) {
                        // Success shows a non-cancelable dialog with a success header image whose
                        // OK button finishes the host activity.
                        if (Result.isResultOK(value)) {
                            CancelDialog _dialog = new CancelDialog(getContext());
                            _dialog.setImageResource(R.drawable.ic_dialog_header_expression_succ);
                            _dialog.setNegativeRes(R.drawable.sel_def_gray_buy_center);
                            _dialog.setNegativeTextColor(R.color.sel_dialog_textcolor_white_black);
                            _dialog.setAnimationEnable(true);
                            _dialog.setTitleVisibility(View.INVISIBLE);
                            // Even on success the text is the reply's errmsg, so the reply
                            // supplies the success wording.
                            _dialog.setContentText(value.getErrmsg());
                            _dialog.setCancelable(false);
                            _dialog.setColor(Color.WHITE);
                            _dialog.setNegativeListener(R.string.action_ok, new ColorDialog.OnNegativeListener() {
                                @Override
                                public void onClick(Dialog dialog) {
                                    if (dialog != null) {
                                        dialog.dismiss();
                                    } else {
                                        showErroDialog(true);
                                    }
                                    if (getActivity() != null) {
                                        getActivity().finish();
                                    }
                                }
                            });
                            showDialog(_dialog);

                            // Posted as soon as the success dialog is shown, without waiting for
                            // the user to press OK.
                            FlipMessage msg= new FlipMessage(1);
                            msg.courseMessage = new CourseMessage(0);
                            EventBus.getDefault().post(msg);

                        } else {
                            // Built like the success dialog but without the header image, and no
                            // FlipMessage is posted; the user sees errmsg and the screen closes on
                            // OK.
                            final CancelDialog _dialog = new CancelDialog(getContext());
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
                                    if (dialog != null) {
                                        dialog.dismiss();
                                    } else {
                                        showErroDialog(true);
                                    }
                                    if (getActivity() != null) {
                                        getActivity().finish();
                                    }
                                }
                            });
                            showDialog(_dialog);

                        }
                        // The loading dialog is dismissed after either result dialog is shown; a
                        // network error dismisses it in onError.
                        if (_loadDialog != null) {
                            _loadDialog.dismiss();
                        } else {
                            showErroDialog(true);
                        }


                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        _loadDialog.dismiss();
                        showErroDialog(true);
                    }
                });
            }
        });
        showDialog(dialog);
    }


    /**
     * Shows the generic load-failure text in a dialog that can't be cancelled with back. Its OK
     * button closes it and, when exitActivity is true, finishes the host. Every call in this class
     * passes true, so any failure reported here ends the screen.
     */
    private void showErroDialog(final boolean exitActivity) {
        final CancelDialog _dialog = new CancelDialog(getContext());
        _dialog.setNegativeRes(R.drawable.sel_def_gray_buy_center);
        _dialog.setNegativeTextColor(R.color.sel_dialog_textcolor_white_black);
        _dialog.setAnimationEnable(true);
        _dialog.setTitleVisibility(View.INVISIBLE);
        _dialog.setContentText(R.string.error_load_data_fail);
        _dialog.setCancelable(false);
        _dialog.setColor(Color.WHITE);
        _dialog.setNegativeListener(R.string.action_ok, new ColorDialog.OnNegativeListener() {
            @Override
            public void onClick(Dialog dialog) {
                dialog.dismiss();
                if (exitActivity) {
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }
            }
        });
        // Goes through showDialog, so nothing appears once the host activity is destroyed.
        showDialog(_dialog);
    }

}
