/*
 * A themed, full-width dialog form for a recipient's name, mobile number and address, tied to an
 * ExchangeEntity. In onCreate it inflates the form, binds the views with ButterKnife and, if an
 * entity was set, fetches the stored recipient data from CreditsApi. It keeps the returned tid and
 * fills the fields with the data. Submit checks that name and mobile are filled, then sends the
 * tid, name and mobile back in an update call. Success opens a confirmation dialog whose OK closes
 * both dialogs, and failure shows a toast. Blocking calls run in runnables given to
 * Lite.task.postRunnable, and view changes go back through mView.post. setExchangeEntity must be
 * called before the first show, since onCreate reads it.
 */
package com.cytetor.quavovo.integral.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.alibaba.fastjson.JSONObject;
import com.cytetor.quavovo.R;
import com.ralberen.Lite;
import com.ralberen.okface.RetrofitCompat;
import com.ralberen.okface.entity.ExchangeEntity;
import com.ralberen.okface.result.Result;
import com.ralberen.remote.api.CreditsApi;
import com.quavovo.dialog.CancelDialog;
import com.quavovo.dialog.ColorDialog;
import com.quavovo.dialog.IntegralUserDialog;
import com.quavovo.dialog.OnPositiveListener;

import retrofit2.Call;
import retrofit2.Response;

public class IntegralPopupDialog extends Dialog {

    String TAG = "IntegralPopupDialog";
    View mView;
    Context activity;
    /**
     * Read only in onCreate, so changing it after the dialog has been created does not trigger a
     * new fetch.
     */
    private ExchangeEntity exchangeEntity;

    @BindView(R.id.tv_form_name_input)
    EditText tv_form_name_input;
    @BindView(R.id.tv_form_mobile_input)
    EditText tv_form_mobile_input;
    @BindView(R.id.tv_form_address_input)
    EditText tv_form_address_input;
    @BindView(R.id.btn_submit)
    TextView btn_submit;
    @BindView(R.id.tv_close)
    TextView tv_close;

    private Unbinder unbinder;

    public IntegralPopupDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Applies the select_time_dialog theme. Only this constructor assigns the activity field.
     */
    public IntegralPopupDialog(Context context) {
        this(context, R.style.select_time_dialog);
        this.activity = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View contentView = View.inflate(getContext(), R.layout.pop_windows_integral_form, null);
        mView = contentView;
        setContentView(mView);
        // Binding must follow setContentView so the ids resolve inside mView. tv_close is used
        // just below and is only set by this binding.
        unbinder = ButterKnife.bind(this, mView);

        // Only the width is forced to MATCH_PARENT, so the window spans the screen horizontally
        // and keeps the height its theme gives it.
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(layoutParams);
        tv_close.setVisibility(View.VISIBLE);
        // With no entity, nothing is fetched: the fields start empty and mTid stays null.
        if (null != exchangeEntity) {
            final CreditsApi _api = RetrofitCompat.buildApi(getContext(), CreditsApi.class);
            final Call<Result<JSONObject>> _call = _api.recipient_information(exchangeEntity.getId());
            Lite.task.postRunnable(new Runnable() {
                @Override
                public void run() {
                    Response<Result<JSONObject>> response = null;
                    // execute() blocks until the call completes. Any exception is printed and
                    // leaves response null, which takes the error branch below.
                    try {
                        response = _call.execute();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (null != response && response.isSuccessful()) {
                        final Result<JSONObject> _result = response.body();
                        // Success needs both an HTTP success status and errcode 200 in the body.
                        // If data is null, neither branch calls updateUI, so the stored fields
                        // keep their previous values.
                        if (null != _result && _result.getErrcode() == 200) {
                            JSONObject _resultDATA = _result.getData();
                            if (null != _resultDATA) {
                                String _realName = _resultDATA.getString("realname");
                                String _tid = _resultDATA.getString("tid");
                                String _mobile = _resultDATA.getString("mobile");
                                String _address = _resultDATA.getString("address");
                                // The tid is kept because runSubmitApi sends it back as the key
                                // for the update.
                                updateUI(false, _tid, _realName, _mobile, _address);
                            }
                        } else {
                            // The error path nulls mTid, mName, mMobile and mAddress but leaves
                            // the text fields as they are.
                            updateUI(true, null, null, null, null);
                        }
                    } else {
                        updateUI(true, null, null, null, null);
                    }
                }
            });
        }
    }

    /**
     * These fields hold the state shared by the two requests. mTid comes only from the fetch.
     * mName and mMobile are overwritten from the inputs on each submit. mAddress is set only by
     * updateUI.
     */
    String mName;
    String mMobile;
    String mAddress;
    String mTid;

    /**
     * Called from the fetch runnable. The fields are assigned on the calling thread, while the
     * text changes are posted to mView's UI thread, because views must be changed there. Nothing
     * is posted when mView is null.
     */
    void updateUI(final boolean error, String tid, final String name, final String mobile, final String address) {
        mTid = tid;
        mName = name;
        mMobile = mobile;
        mAddress = address;
        if (mView != null) {
            mView.post(new Runnable() {
                @Override
                public void run() {
                    if (!error) {
                        tv_form_name_input.setText(name);
                        tv_form_mobile_input.setText(mobile);
                        tv_form_address_input.setText(address);
                    }
                }
            });
        }

    }

    /**
     * The generated IntegralPopupDialog_ViewBinding wires this to btn_submit through a debouncing
     * listener.
     */
    @OnClick(R.id.btn_submit)
    void onActionSubmit() {
        runSubmitApi();
    }

    void runSubmitApi() {
        // Name is checked before mobile, so only the first empty one is reported. Each check shows
        // a non-cancelable one-button dialog that the user must close with OK.
        mName = tv_form_name_input.getText().toString();
        mMobile = tv_form_mobile_input.getText().toString();
        if (TextUtils.isEmpty(mName)) {
            CancelDialog _dialog = new CancelDialog(getContext());
            _dialog.setNegativeRes(R.drawable.sel_def_gray_buy_center);
            _dialog.setNegativeTextColor(R.color.sel_dialog_textcolor_white_black);
            _dialog.setAnimationEnable(true);
            _dialog.setTitleVisibility(View.INVISIBLE);
            _dialog.setContentText(getContext().getString(R.string.error_exchange_et_name));
            _dialog.setCancelable(false);
            _dialog.setColor(Color.WHITE);
            _dialog.setNegativeListener(R.string.action_ok, new ColorDialog.OnNegativeListener() {
                @Override
                public void onClick(Dialog dialog) {
                    dialog.dismiss();
                }
            });
            _dialog.show();
        } else if (TextUtils.isEmpty(mMobile)) {
            CancelDialog _dialog = new CancelDialog(getContext());
            _dialog.setNegativeRes(R.drawable.sel_def_gray_buy_center);
            _dialog.setNegativeTextColor(R.color.sel_dialog_textcolor_white_black);
            _dialog.setAnimationEnable(true);
            _dialog.setTitleVisibility(View.INVISIBLE);
            _dialog.setContentText(getContext().getString(R.string.error_exchange_et_mobile));
            _dialog.setCancelable(false);
            _dialog.setColor(Color.WHITE);
            _dialog.setNegativeListener(R.string.action_ok, new ColorDialog.OnNegativeListener() {
                @Override
                public void onClick(Dialog dialog) {
                    dialog.dismiss();
                }
            });
            _dialog.show();
        } else {
            CreditsApi _api = RetrofitCompat.buildApi(getContext(), CreditsApi.class);
            // The update is keyed by the mTid from the earlier fetch, and the call sends only name
            // and mobile as edited values.
            final Call<Result> _call = _api.update_recipient_information(mTid, mName, mMobile);
            Lite.task.postRunnable(new Runnable() {
                @Override
                public void run() {
                    Response<Result> response = null;
                    try {
                        response = _call.execute();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (null != response && response.isSuccessful()) {
                        final Result _result = response.body();
                        if (null != _result && _result.getErrcode() == 200) {
                            // The confirmation dialog is built on the UI thread. Its OK closes the
                            // confirmation and then this form.
                            mView.post(new Runnable() {
                                @Override
                                public void run() {
                                    IntegralUserDialog _dialog = new IntegralUserDialog(getContext());
                                    _dialog.setColor(Color.WHITE);
                                    _dialog.setCancelable(false);
                                    _dialog.setContentTextColor(Color.BLACK);
                                    _dialog.setContentText(R.string.msg_update_buy_integral_succ);
                                    _dialog.setPositiveListener(R.string.action_ok, new OnPositiveListener() {
                                        @Override
                                        public void onClick(Dialog dialog) {
                                            dialog.dismiss();
                                            IntegralPopupDialog.this.dismiss();
                                        }
                                    });
                                    _dialog.show();
                                }
                            });
                        } else {
                            // A body that is null or has an errcode other than 200 gets the same
                            // edit_fail toast as a transport failure. The form stays open so the
                            // user can retry.
                            mView.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getContext(), R.string.edit_fail, Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    } else {
                        mView.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getContext(), R.string.edit_fail, Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }
            });
        }

    }

    /**
     * Posting lets code on a non-UI thread close the dialog. Nothing happens while mView is null,
     * that is, before onCreate has run.
     */
    void postCloase() {
        if (mView != null)
            mView.post(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            });

    }

    /**
     * Bound to tv_close, which onCreate makes visible.
     */
    @OnClick(R.id.tv_close)
    void onActionClose() {
        dismiss();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * Must be called before the dialog is first shown, because onCreate reads the entity only
     * once.
     */
    public void setExchangeEntity(ExchangeEntity exchangeEntity) {
        this.exchangeEntity = exchangeEntity;
    }
}
