/*
 * Drives a sign-in screen that uses a phone number and an SMS code. Tapping the get-code view
 * checks the number and requests a code through LogInApi on an IO thread. It then starts a
 * once-per-second countdown driven by mHandler messages. An SmsVerifyCatcher, started and stopped
 * with the activity, can fill the code field from an incoming text. Signing in checks both fields,
 * shows a LoginDialog that can't be cancelled and runs a SiginTask; its callbacks post
 * MSG_LOGIN_OK or MSG_LOGIN_FAIL to mHandler, which closes the dialog and either opens
 * HomeActivity or shows a toast.
 */
package com.cytetor.quavovo.login.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindBool;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.cytetor.core.CoreKit;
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
import com.ralberen.okface.RemoteService;
import com.ralberen.okface.RetrofitCompat;
import com.ralberen.okface.result.Result;
import com.ralberen.remote.api.LogInApi;
import com.ralberen.rx.RxCall;
import com.ralberen.smsverifycatcher.OnSmsCatchListener;
import com.ralberen.smsverifycatcher.SmsVerifyCatcher;
import com.ralberen.task.ApiCall;
import com.evdano.im.packet.entity.Device;
import com.umeng.analytics.MobclickAgent;
import com.quavovo.dialog.LoginDialog;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class LoginActivity extends BaseActivity {

    @BindView(R.id.et_phone)
    EditText mEtPhone;
    @BindView(R.id.et_verification_code)
    EditText mSmsCode;
    @BindView(R.id.tv_get_code)
    TextView tv_get_code;
    @BindView(R.id.tv_new_register)
    Button tv_new_register;


    /**
     * Filled from a boolean resource when the views are bound; onCreate uses it to show or hide
     * checkbox_layout.
     */
    @BindBool(R.bool.show_check)
    boolean showCheck;
    @BindView(R.id.checkbox_layout)
    View checkbox_layout;

    String TAG = "LoginActivity";

    private LoginDialog mLoginDialog;
    /**
     * Starting value of the countdown in seconds. nextGetTime shows the value before decrementing
     * it, so the label runs from 50 down to 0, which is 51 one-second ticks, before the reset.
     */
    private final int MAX_TIME_GET_CODE = 50;
    private final int MSG_NEXT_CODE_ING = 10;
    private final int MSG_NEXT_CODE_RESET = 11;

    private final int MSG_LOGIN_OK = 20;
    private final int MSG_LOGIN_FAIL = 21;
    private final int MSG_LOGIN_TIME_OUT = 22;

    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_NEXT_CODE_ING:
                    // A tick that arrives after the count has fallen below zero is ignored, so a
                    // negative number is never drawn.
                    if (time_get_code >= 0) {
                        nextGetTime();
                    }
                    break;
                case MSG_NEXT_CODE_RESET:
                    tv_get_code.setText(R.string.obtain_verification_code);
                    // Restores the full count and clears getCodeing so that the next tap can
                    // request a new code.
                    time_get_code = MAX_TIME_GET_CODE;
                    getCodeing = false;
                    break;

                case MSG_LOGIN_OK:
                    if (mLoginDialog != null && mLoginDialog.isShowing())
                        mLoginDialog.dismiss();
                    openHomeIntent();
                    break;
                case MSG_LOGIN_FAIL:
                    if (mLoginDialog != null && mLoginDialog.isShowing())
                        mLoginDialog.dismiss();
                    // obj holds either the server's own text or the generic failure string, both
                    // set in the SiginTask error callback.
                    if (msg.obj != null) {
                        Toast.makeText(LoginActivity.this, msg.obj.toString(),
                                Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(LoginActivity.this, "ERROR-1000",
                                Toast.LENGTH_LONG).show();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Seconds left in the countdown. Only nextGetTime decrements it and only MSG_NEXT_CODE_RESET
     * restores it.
     */
    private int time_get_code = MAX_TIME_GET_CODE;
    /**
     * True from the moment a code request is sent until the reset message runs; while it is true,
     * taps on the get-code view send nothing.
     */
    boolean getCodeing = false;

    @OnClick(R.id.tv_get_code)
    void onActioinNewSmsCode() {
        String _value = mEtPhone.getText().toString();
        // A number passes only if it is non-empty, all digits and at least 11 characters long, so
        // a 10-digit entry is rejected here.
        if (TextUtils.isEmpty(_value) || !Value.isNumeric(_value)
                || _value.length() < 11) {
            mEtPhone.setError(getText(R.string.error_input_phone_number));
            mEtPhone.requestFocus();
        } else {
            if (!Net.isNetworkConnected(LoginActivity.this)) {
                showNetwrokError(false);
            } else if (!getCodeing) {
                LogInApi _face = RetrofitCompat.buildRxApi(LoginActivity.this,
                        LogInApi.class);
                Observable<Result> observable = _face.requestcodeRx(_value);
                // Set before subscribing, so a second tap while the request is in flight is
                // ignored.
                getCodeing = true;
                observable.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(new RxCall<Result>() {

                            @Override
                            public void onNext(Result value) {
                                if (value != null) {
                                    L.i(TAG, "result--->" + value.getErrmsg());
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                // When the request fails the countdown is cut short: pending ticks
                                // are dropped and the label resets one second later.
                                mHandler.removeMessages(MSG_NEXT_CODE_ING);
                                mHandler.sendEmptyMessageDelayed(
                                        MSG_NEXT_CODE_RESET, 1000);
                            }

                            @Override
                            protected void onStart() {
                                // The countdown starts when the subscription starts, not when the
                                // server answers.
                                nextGetTime();
                            }
                        });
            }
        }
    }

    /**
     * Shows the current count and then decrements it. When 0 has just been shown the counter
     * becomes -1, so ticking stops and the reset is queued one second later; otherwise the next
     * tick is queued one second away.
     */
    void nextGetTime() {
        tv_get_code.setText(String.format(
                getString(R.string.obtain_verification_code_ing),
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
        boolean _show = InputHelper.KeyBoard(LoginActivity.this);
        if (_show) {
            InputHelper.HideKeyboard(LoginActivity.this);
        }
    }

    @Override
    protected void logoutAccount() {

    }

    @Override
    protected boolean regeterLogoutAction() {
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops queued countdown messages so that they don't run after the activity has been
        // destroyed.
        mHandler.removeMessages(MSG_NEXT_CODE_ING);
        mHandler.removeMessages(MSG_NEXT_CODE_RESET);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!Net.isNetworkConnected(LoginActivity.this)) {
            showNetwrokError(false);
        }
    }

    /**
     * Created along with the activity; onStart, onStop and the permission result below each
     * forward to it.
     */
    SmsVerifyCatcher smsVerifyCatcher = new SmsVerifyCatcher(LoginActivity.this,
            new OnSmsCatchListener<String>() {

                @Override
                public void onSmsCatch(String message) {
                    String code = Value.formatVerificationCode(message);
                    // The null check covers the case where the code field is no longer bound.
                    if (mSmsCode != null) {
                        mSmsCode.setText(code);
                    }
                }
            });

    @SuppressLint("InlinedApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!TextUtils.equals("com.cytetor.quavovo",
                "com.cytetor.quavovo")) {
            setStatusBarLightMode(LoginActivity.this, -1);
        }
        setContentView(R.layout.activity_login);
        ButterKnife.bind(this);
        // The checkbox row is GONE when hidden, while the register button below is set INVISIBLE
        // and so keeps its space in the layout.
        if (showCheck) {
            checkbox_layout.setVisibility(View.VISIBLE);
        } else {
            checkbox_layout.setVisibility(View.GONE);
        }
        if (RalbeRenApplicon.getInstance().isShowRegeter()) {
            tv_new_register.setVisibility(View.VISIBLE);
        } else {
            tv_new_register.setVisibility(View.INVISIBLE);
        }
        RalbeRenApplicon.getInstance().exitResetAccount();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Sequence of events: onStart() -> onResume()
        smsVerifyCatcher.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        //Sequence of events: onPause() -> onStop()
        try {
            smsVerifyCatcher.onStop();
        } catch (Exception e) {
        }
    }

    /**
     * need for Android 6 real time permissions
     */
    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        smsVerifyCatcher.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    /**
     * Counts taps on the logo. At 11 or more, entering 10000 as the phone number turns sign-in
     * into the server switch below.
     */
    int loginLogoCount = 0;

    @OnClick(R.id.iv_login_logo)
    void onActionIvLoginLogo() {
        loginLogoCount++;
        boolean _show = InputHelper.KeyBoard(LoginActivity.this);
        if (_show) {
            InputHelper.HideKeyboard(LoginActivity.this);
        }
    }

    @OnClick(R.id.tv_new_register)
    public void register() {
        Intent _i = new Intent(this, RegisterActivity.class);
        startActivity(_i);
        // Finishing removes this screen from the back stack, so Back from registration does not
        // come back here.
        finish();
    }

    @OnClick(R.id.email_sign_in_button)
    public void onActionSignIn() {
        if (!Net.isNetworkConnected(LoginActivity.this)) {
            showNetwrokError(false);
        } else {
            String phone = mEtPhone.getText().toString();
            String smsCode = mSmsCode.getText().toString();
            View focusView = null;
            boolean cancel = false;
            if (TextUtils.isEmpty(phone)) {
                mEtPhone.setError(getText(R.string.error_input_phone_number));
                cancel = true;
                focusView = mEtPhone;
            } else if (loginLogoCount >= 11
                    && TextUtils.equals(phone, "10000")) {
                // Hidden switch: cycles to the next server address instead of logging in
                RemoteService.newNextBuildServerUrl();
                Toast.makeText(LoginActivity.this, RemoteService.serverUrl(),
                        Toast.LENGTH_SHORT).show();
                cancel = true;
            } else if (!Value.isNumeric(phone) || phone.length() < 11) {
                mEtPhone.setError(getText(R.string.error_input_phone_correc_number));
                cancel = true;
                focusView = mEtPhone;
            } else if (TextUtils.isEmpty(smsCode)) {
                mSmsCode.setError(getText(R.string.error_input_verification_code));
                cancel = true;
                focusView = mSmsCode;
            }
            // On a validation error the field that failed first gets focus; the server switch sets
            // no focus view, so nothing is focused.
            if (cancel) {
                if (focusView != null)
                    focusView.requestFocus();
            } else {
                // Any dialog that is still showing is replaced, so only one progress dialog exists
                // at a time.
                if (mLoginDialog != null && mLoginDialog.isShowing()) {
                    mLoginDialog.dismiss();
                    mLoginDialog = null;
                }
                mLoginDialog = new LoginDialog(LoginActivity.this,
                        0);
                mLoginDialog.setTitle(R.string.dialog_sigin_ing);
                // The dialog can't be cancelled and stays until mHandler handles MSG_LOGIN_OK or
                // MSG_LOGIN_FAIL.
                mLoginDialog.setCancelable(false);
                mLoginDialog.show();
                SiginTask _siginTask = new SiginTask(LoginActivity.this, phone,
                        smsCode);
                _siginTask.setApiCall(new ApiCall() {

                    @Override
                    public void ok() {
                        // The result goes through mHandler so that the dialog is dismissed and the
                        // next screen opened on the main looper.
                        mHandler.sendEmptyMessage(MSG_LOGIN_OK);
                    }

                    @Override
                    public void error(int code, String error) {
                        Message _msg = mHandler.obtainMessage(MSG_LOGIN_FAIL);
                        // Only code 200 shows the server's own error text; any other code, for
                        // example 500, shows R.string.error_login_fail instead.
                        if (code == 200) {
                            _msg.obj = error;
                        } else {
                            _msg.obj = getString(R.string.error_login_fail);
                        }
                        mHandler.sendMessage(_msg);
                        L.e(TAG, error);
                        Device _device = new Device();
                        _device.setPkgName(CoreKit.getPkg());
                        _device.setApp_verson("3.1.8");
                        _device.setApp_verson_code(String.valueOf(47));
                        // The error report joins the device JSON, the error text and the masked
                        // phone number with newlines.
                        String _bodyError = Value.string(
                                JSON.toJSONString(_device), "\n", error, "\n",
                                phone.replaceAll("\\d(?=\\d{4})", "*"));
                        // The regex replaces every digit that has at least four digits after it,
                        // so 12345678901 is reported as *******8901.
                        MobclickAgent.reportError(LoginActivity.this, _bodyError);
                    }
                });
                post(_siginTask);
            }
        }
    }

    @OnClick(R.id.tv_clause)
    void onActionClause() {
        String test = "http://app.example/mobile/auth/terms";
        Intent _i = WebActivity.buildIntent(LoginActivity.this, test);
        startActivity(_i);
    }

    void openHomeIntent() {
        // Marks the application as logged in before leaving; finishing keeps Back from
        // HomeActivity from reopening this screen.
        RalbeRenApplicon.getInstance().setLogin(true);
        Intent _i = new Intent(this, HomeActivity.class);
        startActivity(_i);
        finish();
    }
}
