/*
 * Shows the app's about screen: a version line, three tappable policy entries and a logo. onCreate
 * sets the layout, picks the toolbar style from the caller's intent, and sends each policy text
 * view's clicks to this activity's onClick. The logo gets its own listener, which opens a
 * build-info dialog. onClick matches the tapped view's id and opens the matching page in
 * HybridWebActivity. The three policy fields are assigned in onCreate and read back in onClick.
 */
package com.cytetor.quavovo.activitys;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cytetor.quavovo.R;
import com.ralberen.CoreKit;
import com.ralberen.common.base.BaseFragmentActivity;
import com.ralberen.common.util.StatusBarCompat;
import com.ralberen.kernel.cache.Keys;
import com.quavovo.dialog.CancelDialog;
import com.quavovo.dialog.OnNegativeListener;

import drl.arch.hybrid.ui.HybridWebActivity;

import org.prisavex.framework.slideback.SwipeCompat;
import org.prisavex.framework.util.StringCompat;

public class AboutActivity extends BaseFragmentActivity implements View.OnClickListener {

    private TextView tv_privacy_clause;
    private TextView tv_service_agreement;
    private TextView tv_rules_of_competency;
    private ImageView iv_logo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.setSystemUiVisibility(this);
        Intent intent = getIntent();
        setContentView(R.layout.activity_about);
        // getIntExtra returns 0 when the extra is absent, so 0 selects the default toolbar. A
        // caller that passes 0 explicitly gets the default toolbar too.
        int color = intent.getIntExtra(Keys.KEY_TITLE_BAR_COLOR, 0);
        if (color == 0)
            buildToolbar();
        else
            buildToolbar(color);
        getToolbarHelper().showBack();
        TextView tv_verson = (TextView) findViewById(R.id.tv_verson);
        tv_privacy_clause = (TextView) findViewById(R.id.tv_privacy_clause);
        tv_service_agreement = (TextView) findViewById(R.id.tv_service_agreement);
        tv_rules_of_competency = (TextView) findViewById(R.id.tv_rules_of_competency);
        // Each of these views is null-checked, so a layout that lacks one of these ids simply
        // skips it.
        if (tv_verson != null)
            tv_verson.setText(StringCompat.string(getString(R.string.app_ver_name), CoreKit.getVersionName()));
        if (tv_privacy_clause != null)
            tv_privacy_clause.setOnClickListener(this);
        if (tv_service_agreement != null)
            tv_service_agreement.setOnClickListener(this);
        if (tv_rules_of_competency != null)
            tv_rules_of_competency.setOnClickListener(this);
        iv_logo = (ImageView) findViewById(R.id.iv_logo);
        iv_logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows the build time and version name with its title hidden.
                // Cancelling is turned off, so the OK button's listener is what dismisses it.
                CancelDialog dialog = new CancelDialog(AboutActivity.this);
                dialog.setNegativeRes(R.drawable.sel_def_gray_buy_center);
                dialog.setNegativeTextColor(R.color.sel_dialog_textcolor_white_black);
                dialog.setAnimationEnable(true);
                dialog.setTitleVisibility(View.INVISIBLE);
                dialog.setContentText(new StringBuffer().append("Build-Time: ").append(CoreKit.getBuildTime()).append("\n").append("Build-Version:").append(CoreKit.getVersionName()).toString());
                dialog.setCancelable(false);
                dialog.setColor(Color.WHITE);
                dialog.setNegativeListener(R.string.action_ok, new OnNegativeListener() {
                    @Override
                    public void onClick(Dialog dialog) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
        // Swipe-back is attached only after the content view is set, and isSwipeBack() decides
        // whether it is enabled.
        SwipeCompat.attachToActivity(this, isSwipeBack(), null);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.tv_privacy_clause) {
            // The tapped entry's own text becomes the web page title, so the page is titled with
            // what the user tapped.
            String webName = tv_privacy_clause.getText().toString();
            HybridWebActivity.start(this, getString(R.string.url_privacy_clause), webName, false);
        } else if (viewId == R.id.tv_service_agreement) {
            String webName = tv_service_agreement.getText().toString();
            HybridWebActivity.start(this, getString(R.string.url_service_agreement), webName, false);
        } else if (viewId == R.id.tv_rules_of_competency) {
            String webName = tv_rules_of_competency.getText().toString();
            // Unlike the other two entries, this address is fixed in code rather than read from
            // resources. The current time in milliseconds is appended as a time query, so every
            // open requests a distinct URL.
            HybridWebActivity.start(this, StringCompat.string("https://policy.app.example/authority/zh.html", "?time=", System.currentTimeMillis()), webName, false);
        }
    }
}
