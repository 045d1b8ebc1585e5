/*
 * Shows the splash screen and asks for privacy consent before the app starts its services. Consent
 * counts as given when the key-value cache holds a non-empty value under Keys.KEY_APP_AGREE. With
 * consent, the activity either hands off to the home screen at once or sets the presenter's layout
 * and runs create and then setup. Without consent, it shows the agreement dialog and runs only
 * create, leaving setup to onAgreeImpl after the user agrees. Lifecycle callbacks and activity
 * results are passed to the presenter while it is not null.
 */
package com.cytetor.quavovo.login.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;

import com.cytetor.quavovo.R;
import com.cytetor.quavovo.appbuilder.InitTask;
import com.cytetor.quavovo.login.presenter.SplashStagePresenter;
import com.ralberen.CoreKit;
import com.ralberen.common.base.BaseFragmentActivity;
import com.ralberen.common.util.StatusBarCompat;
import com.ralberen.common.util.string.MD5;
import com.ralberen.core.util.HomeCompat;
import com.ralberen.kernel.cache.Keys;
import com.ralberen.kernel.clean.PresenterCompat;
import com.ralberen.kernel.clean.SplashPresenter;
import com.umeng.commonsdk.UMConfigure;
import com.quavovo.dialog.AgreeDialog;
import com.quavovo.dialog.OnNegativeListener;
import com.quavovo.dialog.OnPositiveListener;
import com.quavovo.dialog.span.LineHttpSpan;

import org.prisavex.framework.Lite;
import org.prisavex.framework.push.Push;
import org.prisavex.framework.util.StringCompat;

public class SplashActivity extends BaseFragmentActivity {

    /**
     * Built in onCreate on every path and set to null in onDestroy, so the later lifecycle
     * forwards check it for null first.
     */
    SplashPresenter basePresenter;
    /**
     * Set only when consent is still missing, so onDestroy can dismiss a dialog that is still on
     * screen.
     */
    private Dialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.setupBangsFullScreen(this);
        // 2-1.先判断是否同意用户协议
        boolean agree = !TextUtils.isEmpty(Lite.kvCache.read(Keys.KEY_APP_AGREE));
        if (!agree) {
            // The dialog appears before basePresenter is assigned below; its button callbacks come
            // later on the UI thread, after onCreate has set the presenter.
            mDialog = showAgreeDialog();
        }
        // 2-2.首先判断是否首页存在
        basePresenter = new SplashStagePresenter(this);
        if (agree) {
            // 已经同意
            if (HomeCompat.isHome()) { // 直接启动到首页
                // The presenter starts HomeActivity and finishes this activity; the return also
                // skips the InitTask at the end, so that task runs only on the other two paths.
                basePresenter.startHome();
                finish();
                return;
            } else {
                try {
                    // The layout must be set before create, because create looks up the splash
                    // views by id in this activity.
                    setContentView(basePresenter.getLayoutId());
                    basePresenter.create(savedInstanceState);
                    basePresenter.setup();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            try { // dialog层
                setContentView(basePresenter.getLayoutId());
                // setup is left out on purpose, so no image fetch, login or render timer starts
                // until the user agrees in the dialog.
                basePresenter.create(savedInstanceState);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Posted with the consent flag for both the agreed and the pending paths.
        Lite.task.ui(new InitTask(agree));
    }

    /**
     * 隐私函数统一到启动
     */
    private void onAgreeImpl() {
        // 2-1.首先判断是否首页存在
        if (HomeCompat.isHome()) { // 直接启动到首页
            // Runs from the agree button after the flag is saved; if the home check passes, the
            // return also skips the SDK initialisation below.
            basePresenter.startHome();
            finish();
            return;
        } else {
            try {
                basePresenter.setup();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // UMConfigure is initialised only once, and push consent is passed on only when Push
        // reports it is already initialised.
        if (!UMConfigure.isInit) {
            UMConfigure.init(CoreKit.getContext(), 1, null);
            if (Push.checkInit()) {
                Push.getInstance().agreeToPrivacyPolicy(getApplicationContext());
            }
        }
    }

    /**
     * 弹出隐私声明
     */
    private Dialog showAgreeDialog() {
        final AgreeDialog agreeDialog = new AgreeDialog(this);
        agreeDialog.setPositiveRes(R.drawable.selector_line_left_white_round);
        agreeDialog.setPositiveTextColor(R.color.textcolor_black_white);
        agreeDialog.setNegativeRes(R.drawable.selector_line_right_white_round);
        agreeDialog.setNegativeTextColor(R.color.sel_dialog_privacy_clause_textcolor);

        agreeDialog.setAnimationEnable(false);
        agreeDialog.setTitleVisibility(View.VISIBLE);
        agreeDialog.setMessageGravity(Gravity.LEFT);

        agreeDialog.setTitleTextColor(0xFF000000);
        agreeDialog.setColor(Color.WHITE);
        agreeDialog.setTitle(R.string.title_privacy_clause);// 弹框标题
        agreeDialog.setTitleTypeface(Typeface.DEFAULT_BOLD);

        String content = getString(R.string.dialog_clause_body);
        SpannableStringBuilder builder = new SpannableStringBuilder(content);
        //服务协议
        int tabIndex;
        // 使用协议
        String service_key = getString(R.string.terms_of_service_link);
        // 隐私权
        String privacy_key = getString(R.string.privacy_protocol_link);
        String security_key = getString(R.string.authority_link);
        int color = Color.parseColor("#27B6F8");
        // Each link text is found in the body with indexOf and covered by a span. The body string
        // must contain all three texts, because a -1 index gives an invalid span range. For
        // example, a key of length 4 found at index 10 is spanned over [10, 14).
        builder.clearSpans();
        tabIndex = content.indexOf(service_key);
        builder.setSpan(new LineHttpSpan(getString(R.string.url_service_agreement), color),
                tabIndex, tabIndex + service_key.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        //隐私权
        tabIndex = content.indexOf(privacy_key);
        builder.setSpan(new LineHttpSpan(getString(R.string.url_privacy_clause), color),
                tabIndex, tabIndex + privacy_key.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tabIndex = content.indexOf(security_key);
        // This link's address is built from a fixed base, a "?time=" parameter and the current
        // millis, so it differs on each showing.
        builder.setSpan(new LineHttpSpan(StringCompat.string("https://policy.sample-app.example/authority/zh.html", "?time=", System.currentTimeMillis()), color),
                tabIndex, tabIndex + security_key.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        agreeDialog.setContentText(builder);
        // With cancel turned off, back and outside taps cannot close the dialog, so the user must
        // pick one of the two buttons.
        agreeDialog.setCancelable(false);
        agreeDialog.setColor(Color.WHITE);
        // The positive slot holds the refuse label; refusing closes the dialog and the activity
        // without saving the flag, so the next launch asks again.
        agreeDialog.setPositiveListener(R.string.action_dialog_refuse, new OnPositiveListener() {
            @Override
            public void onClick(Dialog dialog) {
                dialog.dismiss();
                finish();
            }
        });
        // The negative slot holds the agree label; the flag is saved before onAgreeImpl, so the
        // next launch skips the dialog.
        agreeDialog.setNegativeListener(R.string.action_dialog_agree, new OnNegativeListener() {
            @Override
            public void onClick(Dialog dialog) {
                dialog.dismiss();
                Lite.kvCache.save(Keys.KEY_APP_AGREE, MD5.getStringMD5(String.valueOf(System.currentTimeMillis())));
                onAgreeImpl();
            }
        });
        agreeDialog.show();
        return agreeDialog;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (basePresenter != null) {
            basePresenter.resume();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (basePresenter != null) {
            basePresenter.stop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog is closed if still showing so its window is not left attached to a finished
        // activity.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
            mDialog = null;
        }
        // After destroy the reference is dropped, so any later lifecycle forward finds null and
        // does nothing.
        PresenterCompat.destroy(basePresenter);
        basePresenter = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (basePresenter != null) {
            basePresenter.pause();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back finishes the splash directly and consumes the key, so it does not reach the
            // base class.
            case KeyEvent.KEYCODE_BACK: {
                finish();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (basePresenter != null) {
            // The presenter gets the result first; SplashStagePresenter goes home when the request
            // code is 500.
            basePresenter.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
