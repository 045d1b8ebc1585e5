/*
 * Drives a sign-up screen. It checks the name, phone and SMS code fields, and asks the server for
 * a registration code behind a 50-second resend countdown. It then submits the registration and,
 * on success, signs in through SiginTask and opens the home screen. The countdown is shared state
 * between onActionVerificationCode, nextGetTime and mHandler, and getCodeing blocks new requests
 * until a reset message arrives. An SMS catcher, started and stopped with the activity, fills the
 * code field from incoming messages, and registration results close the modal progress dialog
 * before moving on or showing an error.
 */
package com.cytetor.quavovo.login.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.cytetor.core.base.BaseActivity;
import com.cytetor.core.util.InputHelper;
import com.cytetor.core.util.L;
import com.cytetor.core.util.Net;
import com.cytetor.core.util.Value;
import com.cytetor.quavovo.RalbeRenApplicon;
import com.cytetor.quavovo.R;
import com.cytetor.quavovo.domain.apitask.SiginTask;
import com.cytetor.quavovo.domain.ui.WebActivity;
import com.cytetor.quavovo.home.activity.HomeActivity;
import com.ralberen.Lite;
import com.ralberen.cache.Keys;
import com.ralberen.model.Account;
import com.ralberen.okface.RetrofitCompat;
import com.ralberen.okface.result.RegisterData;
import com.ralberen.okface.result.Result;
import com.ralberen.remote.api.LogInApi;
import com.ralberen.smsverifycatcher.OnSmsCatchListener;
import com.ralberen.smsverifycatcher.SmsVerifyCatcher;
import com.ralberen.task.ApiCall;
import com.quavovo.dialog.LoginDialog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Description: 注册
 */

public class RegisterActivity extends BaseActivity {

    String TAG = "RegisterActivity";
    @BindView(R.id.tv_get_code)
    TextView tv_get_code;

    @BindView(R.id.et_student_zh_name)
    EditText mEtName;
    @BindView(R.id.et_phone_number)
    EditText mPhone;
    @BindView(R.id.et_verification_code)
    EditText mEtCode;
    @BindView(R.id.spinner_class)
    Spinner mSpinner;
    @BindView(R.id.checkbox_usage_rules)
    CheckBox mCheckBox;


    /**
     * Countdown length in seconds. nextGetTime shows each value from 50 down to 0, so the button
     * stays locked for 51 one-second ticks plus the one-second reset delay.
     */
    private final int MAX_TIME_GET_CODE = 50;
    /**
     * ING advances the countdown by one tick; RESET restores the button text and unlocks new
     * requests.
     */
    private final int MSG_NEXT_CODE_ING = 10;
    private final int MSG_NEXT_CODE_RESET = 11;


    /**
     * Built with the looper of the thread that constructs the activity, one message per second.
     * The time_get_code >= 0 check keeps a stray tick from running once the count has gone
     * negative.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_NEXT_CODE_ING:
                    if (time_get_code >= 0) {
                        nextGetTime();
                    }
                    break;
                case MSG_NEXT_CODE_RESET:
                    tv_get_code.setText(R.string.obtain_verification_code);
                    // Restoring the full count together with clearing getCodeing is the only place
                    // the button is unlocked again.
                    time_get_code = MAX_TIME_GET_CODE;
                    getCodeing = false;
                    break;
            }
        }
    };

    /**
     * Seconds still to show; it reaches -1 at the end of a run and returns to MAX_TIME_GET_CODE on
     * reset.
     */
    private int time_get_code = MAX_TIME_GET_CODE;

    /**
     * True from a code request until the RESET message runs; it blocks repeat taps and a second,
     * overlapping countdown.
     */
    boolean getCodeing = false;


    @OnClick(R.id.tv_get_code)
    void onActionVerificationCode() {

        if (getCodeing) {
            return;
        }

        // Same phone checks as registerAction, run before any network use, so a bad number never
        // starts the countdown.
        String _value = mPhone.getText().toString();
        if (TextUtils.isEmpty(_value)) {
            mPhone.setError(getText(R.string.error_input_phone_number));
            mPhone.requestFocus();
            return;
        }
        if (!Value.isChinaPhoneLegal(_value)) {
            mPhone.setError(getText(R.string.error_input_phone_correc_number));
            mPhone.requestFocus();
            return;
        }
        if (!Net.isNetworkConnected(this)) {
            showNetwrokError(false);
            return;
        }
        // Lock is set before the request is sent, so a quick second tap is ignored.
        getCodeing = true;
        LogInApi _face = RetrofitCompat.buildApi(this, LogInApi.class);
        Call<Result> _call = _face.requestregcode(_value);
        _call.enqueue(new Callback<Result>() {
            @Override
            public void onResponse(Call<Result> call, Response<Result> response) {
                Result _json = response.body();

                // A successful result does nothing here, and the countdown runs to its end. A
                // failed result with a body stops the ticks, unlocks one second later and shows
                // the server message. A null body only logs, so the button stays locked until the
                // countdown finishes.
                if (!Value.isResultOK(_json)) {
                    if (_json != null) {
                        mHandler.removeMessages(MSG_NEXT_CODE_ING);
                        mHandler.sendEmptyMessageDelayed(MSG_NEXT_CODE_RESET, 1000);
                        if (null != _json) {
                            showToast(_json.getErrmsg());
                        }
                    } else {
                        L.i(TAG, "Gets the maximum number of registered authentication codes that day");
                        L.i(TAG, "Gets the maximum number of registered authentication codes that day");
                        L.i(TAG, "获取注册验证码超过当天最大次数");
                        L.i(TAG, "获取注册验证码超过当天最大次数");
                    }
                }
            }

            @Override
            public void onFailure(Call<Result> call, Throwable t) {
                // A network failure drops pending ticks and unlocks after one second.
                mHandler.removeMessages(MSG_NEXT_CODE_ING);
                mHandler.sendEmptyMessageDelayed(MSG_NEXT_CODE_RESET, 1000);
            }
        });
        // Starts the countdown at once, without waiting for the reply, so 50 is shown immediately.
        nextGetTime();
    }


    /**
     * Shows the current value, then decrements it. Example: with 1 left it shows 1 and schedules a
     * tick; that tick shows 0, the count becomes -1, and RESET is posted a second later instead of
     * another tick.
     */
    void nextGetTime() {
        tv_get_code.setText(String.format(getString(R.string.obtain_verification_code_ing),
                String.valueOf(time_get_code)));
        time_get_code--;
        if (time_get_code <= -1) {
            mHandler.removeMessages(MSG_NEXT_CODE_ING);
            mHandler.sendEmptyMessageDelayed(MSG_NEXT_CODE_RESET, 1000);
        } else {
            mHandler.sendEmptyMessageDelayed(MSG_NEXT_CODE_ING, 1000);
        }
    }


    @OnClick(R.id.max_layout)
    void hideInputAction() {
        // For taps on the background layout: the keyboard is hidden only when InputHelper reports
        // it open.
        boolean _show = InputHelper.KeyBoard(this);
        if (_show)
            InputHelper.HideKeyboard(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarLightMode(this, Color.WHITE);
        setContentView(R.layout.activity_register);
        ButterKnife.bind(this);
        // Closes the keyboard when the spinner is touched. Returning false leaves the touch
        // unconsumed, so the spinner still opens its list.
        mSpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                boolean _show = InputHelper.KeyBoard(RegisterActivity.this);
                if (_show)
                    InputHelper.HideKeyboard(RegisterActivity.this);
                return false;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only warns here; unlike the action methods it blocks nothing.
        if (!Net.isNetworkConnected(this))
            showNetwrokError(false);
    }

    @OnClick(R.id.email_register_in_button)
    public void registerAction() {
        if (!Net.isNetworkConnected(this)) {
            showNetwrokError(false);
            return;
        }
        String _realname = mEtName.getText().toString();
        String _mobile = mPhone.getText().toString();
        String _smsCode = mEtCode.getText().toString();
        // Level is the 1-based spinner position as text: the first entry, at position 0, is sent
        // as "1".
        String _level = String.valueOf(mSpinner.getSelectedItemPosition() + 1);

        // Checks run in field order and stop at the first failure, marking and focusing that
        // field; the network check runs before all of them.
        if (TextUtils.isEmpty(_realname)) {
            mEtName.setError(getText(R.string.error_input_en_name));
            mEtName.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(_mobile)) {
            mPhone.setError(getText(R.string.error_input_phone_number));
            mPhone.requestFocus();
            return;
        }
        if (!Value.isChinaPhoneLegal(_mobile)) {
            mPhone.setError(getText(R.string.error_input_phone_correc_number));
            mPhone.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(_smsCode)) {
            mEtCode.setError(getText(R.string.error_input_verification_code));
            mEtCode.requestFocus();
            return;
        }
        // The non-cancelable dialog keeps the user on this screen until one of the result paths
        // below dismisses it.
        mLoginDialog = new LoginDialog(this, 0);
        mLoginDialog.setTitle(R.string.dialog_regter_ing);
        mLoginDialog.setCancelable(false);
        mLoginDialog.show();
        LogInApi _face = RetrofitCompat.buildApi(this, LogInApi.class);
        // Declared final so the posted Runnable can run it with a blocking execute.
        final Call<Result<RegisterData>> _call = _face.register(_mobile,
                _realname, _smsCode, _level);
        post(new Runnable() {
            @Override
            public void run() {
                // A failed response and an exception both close the dialog and show the error.
                final Runnable _error = new Runnable() {
                    @Override
                    public void run() {
                        if (mLoginDialog != null && mLoginDialog.isShowing()) {
                            mLoginDialog.dismiss();
                            mLoginDialog = null;
                        }
                        Toast.makeText(
                                RegisterActivity.this
                                , "ERROR", Toast.LENGTH_LONG).show();
                    }
                };
                try {
                    // execute blocks the thread running this Runnable, so anything that touches
                    // views goes back through runOnUiThread. Any exception, including one thrown
                    // from runSiginTask, lands in the catch and shows the generic error.
                    final Response<Result<RegisterData>> _mResponse = _call.execute();
                    if (_mResponse.isSuccessful()) {
                        runSiginTask(_mResponse);
                    } else {

                        L.e("RESULT:", _mResponse.message());
                        runOnUiThread(_error);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    runOnUiThread(_error);
                }
            }
        });
    }

    LoginDialog mLoginDialog;

    /**
     * Handles a registration that succeeded at the HTTP level. Errcode 200 hands the returned
     * mobile and salt to SiginTask to sign in; any other errcode closes the dialog and shows the
     * server's errmsg. SiginTask callbacks switch to the main thread before touching the dialog or
     * starting activities.
     */
    private void runSiginTask(Response<Result<RegisterData>> _mResponse) {
        final Result<RegisterData> _result = _mResponse.body();
        if (_result.getErrcode() == 200) {
            RegisterData _registerData = _result.getData();
            String _mobile = _registerData.getMobile();
            String _code = _registerData.getSalt();
            // The salt from the registration reply is passed to SiginTask as its code.
            SiginTask _siginTask = new SiginTask(RegisterActivity.this, _mobile, _code);
            _siginTask.setApiCall(new ApiCall() {
                @Override
                public void ok() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mLoginDialog != null && mLoginDialog.isShowing()) {
                                mLoginDialog.dismiss();
                                mLoginDialog = null;
                            }
                            // Marks the app as logged in before opening HomeActivity; finish
                            // removes this screen, so Back does not return to it.
                            RalbeRenApplicon.getInstance().setLogin(true);
                            Intent i = new Intent(RegisterActivity.this, HomeActivity.class);
                            startActivity(i);
                            finish();
                        }
                    });
                }

                @Override
                public void error(int status, final String msg) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mLoginDialog != null && mLoginDialog.isShowing()) {
                                mLoginDialog.dismiss();
                                mLoginDialog = null;
                            }
                            Toast.makeText(RegisterActivity.this, msg, Toast.LENGTH_LONG).show();
                        }
                    });
                }
            });
            _siginTask.run();
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mLoginDialog != null && mLoginDialog.isShowing()) {
                        mLoginDialog.dismiss();
                        mLoginDialog = null;
                    }
                    Toast.makeText(RegisterActivity.this,
                            _result.getErrmsg(), Toast.LENGTH_LONG).show();
                }
            });
        }

    }


    /**
     * Logs in with the registration mobile and salt using a blocking execute, so it must run off
     * the main thread. On HTTP success it stores the account as JSON under Keys.KEY_ACCOUNT and
     * sets it on the application, taking the mobile from the phone field. It returns true then
     * even when the body holds no account, and false on an HTTP error or an exception.
     */
    boolean autoLogin(RegisterData _data) {

        LogInApi _face = RetrofitCompat.buildApi(this, LogInApi.class);
        Call<Result<Account>> _call = _face.login(_data.getMobile(), _data.getSalt());
        try {
            Response<Result<Account>> _response = _call.execute();
            if (_response.isSuccessful()) {
                String _mobile = mPhone.getText().toString();
                Result<Account> _result = _response.body();
                Account _account = _result.getData();
                if (_account != null) {
                    _account.setMobile(_mobile);
                    Lite.kvCache.save(Keys.KEY_ACCOUNT, JSON.toJSONString(_account));
                    RalbeRenApplicon.getInstance().setAccount(_account);
                }
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @OnClick(R.id.tv_clause)
    void onActionClause() {

        // Opens the registration terms page inside WebActivity.
        Intent _i = WebActivity.buildIntent(this,"http://www.site.example/mobile/auth/terms/register_terms");
        startActivity(_i);


    }

    @OnClick(R.id.tv_old_sign_in)
    public void oldSignIn() {
        // finish removes this screen, so going back from the login screen does not return here.
        Intent i = new Intent(this, LoginActivity.class);
        startActivity(i);
        finish();
    }

    SmsVerifyCatcher smsVerifyCatcher;

    /**
     * The catcher is built in the constructor, before onCreate binds views, so the listener checks
     * mEtCode for null. The message text goes through Value.formatVerificationCode, and the result
     * fills the code field only while views are bound.
     */
    public RegisterActivity() {
        smsVerifyCatcher = new SmsVerifyCatcher(this, new OnSmsCatchListener<String>() {
            @Override
            public void onSmsCatch(String message) {
                String code = Value.formatVerificationCode(message);
                if (RegisterActivity.this.mEtCode != null) {
                    mEtCode.setText(code);
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The catcher is started and stopped with the visible lifetime of the activity.
        smsVerifyCatcher.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        smsVerifyCatcher.onStop();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards permission results so the catcher receives the outcome of permission requests.
        smsVerifyCatcher.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

}
