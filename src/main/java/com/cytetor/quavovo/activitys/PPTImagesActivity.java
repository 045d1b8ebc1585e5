/*
 * Loads a lesson's slide images from the courseware API and shows them in a zoomable, swipeable
 * pager. onCreate reads the lesson from the intent, wires the empty and error retry actions to
 * runApi, builds the pager and starts the first load. runApi hands the request to post, refills
 * the shared mImages list on success, and passes the outcome to updateUI. updateUI switches to the
 * UI thread and shows the error, empty or content state. The adapter was built over that same
 * mImages list.
 */
package com.cytetor.quavovo.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.andremion.louvre.adapter.ZommPagerAdapter;
import com.bumptech.glide.Glide;
import com.cytetor.quavovo.R;
import com.ralberen.CoreKit;
import com.ralberen.common.base.BaseActivity;
import com.ralberen.common.util.StatusBarCompat;
import com.ralberen.common.util.sys.ActivityUtil;
import com.ralberen.common.view.ViewPagerFixed;
import com.ralberen.kernel.apollo.ApolloCompat;
import com.ralberen.kernel.compat.GlideCompat;
import com.ralberen.kernel.util.L;
import com.ralberen.remote.entity.AttendClassEntity;
import com.lufficc.stateLayout.StateLayout;

import java.util.ArrayList;
import java.util.List;

import org.prisavex.framework.Lite;
import org.prisavex.framework.rtm.ImageResult;

public class PPTImagesActivity extends BaseActivity {
    StateLayout mStateLayout;
    List<String> mImages = new ArrayList<>();
    private ZommPagerAdapter mAdapter;
    ViewPagerFixed pager;
    AttendClassEntity data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.setSystemUiVisibility(this);
        setContentView(R.layout.activity_preview_image_zoomable);
        buildToolbar();
        mStateLayout = findViewById(R.id.stateLayout);
        Intent intent = getIntent();
        if (intent.hasExtra("AttendClassEntity")) {
            data = intent.getParcelableExtra("AttendClassEntity");
        }
        //从保存状态恢复时按开关直接结束
        if (savedInstanceState != null && ApolloCompat.enable("app_saved_finish", false)) {
            finish();
            return;
        }
        mStateLayout.setEmptyAction(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                runApi();
            }
        });
        mStateLayout.setErrorAction(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                runApi();
            }
        });
        setupView();
        runApi();
    }

    /**
     * Shows the progress view, then requests the images. This is also the retry action for the
     * empty and error views.
     */
    void runApi() {
        if (mStateLayout != null) mStateLayout.showProgressView();
        // The lesson's note file name is the request key. If no lesson was passed, a fixed
        // fallback name is used instead.
        String pptFileName = data != null ? data.getLesson_snotename()
                : "mj/mj4/03_15_2017_ MG1_11A (Feb) (Dana revision) edited Feb 3rd edit.pptx";
        post(new Runnable() {
            @Override
            public void run() {
                boolean error = false;
                String emsg = CoreKit.getContext().getString(R.string.error_ppt_load_not);
                try {
                    L.i("ppt->", pptFileName);
                    ImageResult result = Lite.api.studentCoursewaresList(pptFileName).body();
                    // A null body returns here, but the finally block still calls updateUI with
                    // error false and the default message. If mImages is still empty, that shows
                    // the empty view with the load-failed text.
                    if (result == null) return;
                    emsg = result.getErrmsg();
                    // Any one of three values marks success: errcode "0", errcode "200" or code
                    // "200". For example, errcode "500" with code "200" still counts as success.
                    boolean success_errcode = TextUtils.equals(result.getErrcode(), String.valueOf(0));
                    boolean success_errcode_2 = TextUtils.equals(result.getErrcode(), String.valueOf(200));
                    boolean success_code = TextUtils.equals(result.getCode(), String.valueOf(200));
                    boolean success = (success_errcode || success_errcode_2 || success_code);
                    if (success) {
                        List<String> images = result.getData();
                        mImages.clear();
                        // mImages is cleared and refilled in place. It is the list object handed
                        // to the adapter in setupView, and updateUI later notifies that adapter.
                        mImages.addAll(images);
                        // Clearing emsg means an empty successful result shows the plain empty
                        // view rather than a server message.
                        emsg = null;
                    } else {
                        error = true;
                        if (data != null) {
                            L.i("PPTImages", JSON.toJSON(data));
                        }
                    }
                } catch (Exception ex) {
                    error = true;
                    ex.printStackTrace();
                } finally {
                    if (!ActivityUtil.isDestroyed(PPTImagesActivity.this)) {
                        updateUI(error, emsg);
                    }
                }
            }
        });
    }

    /**
     * An error takes priority over content. A non-empty message replaces the state view's default
     * text.
     */
    void updateUI(boolean _error, String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (_error) {
                    if (mStateLayout != null) {
                        if (TextUtils.isEmpty(message))
                            mStateLayout.showErrorView();
                        else
                            mStateLayout.showErrorView(message);
                    }
                } else {
                    if (mImages.size() > 0) {
                        for (String img : mImages) {
                            // The destroyed check is repeated for each image before it is passed
                            // to GlideCompat.download.
                            if (!ActivityUtil.isDestroyed(PPTImagesActivity.this)) {
                                GlideCompat.download(PPTImagesActivity.this, img, null);
                            }
                        }
                        if (mStateLayout != null) mStateLayout.showContentView();
                        if (mAdapter != null) {
                            mAdapter.notifyDataSetChanged();
                            // The title is refreshed because the count changed. For example, item
                            // 0 of 12 images shows 1/12.
                            if (pager != null)
                                setActionBarTitle(pager.getCurrentItem(), mAdapter.getCount());
                        }
                    } else {
                        if (mStateLayout != null) {
                            if (TextUtils.isEmpty(message))
                                mStateLayout.showEmptyView();
                            else
                                mStateLayout.showEmptyView(message);
                        }
                    }
                }
            }
        });
    }

    /**
     * Binds the adapter to mImages, using the placeholder drawable both while loading and on
     * failure. It sets the first title, which reads 0/0 while the list is still empty.
     */
    protected void setupView() {
        pager = (ViewPagerFixed) findViewById(R.id.pager);
        mAdapter = new ZommPagerAdapter(this, mImages);
        mAdapter.setError(R.drawable.image_placeholder);
        mAdapter.setPlaceholder(R.drawable.image_placeholder);
        mAdapter.setShowProgress(Boolean.TRUE);
        pager.setAdapter(mAdapter);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {
                setActionBarTitle(i, mAdapter.getCount());
            }

            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        //设置默认title
        setActionBarTitle(pager.getCurrentItem(), mAdapter.getCount());
    }

    protected void setActionBarTitle(int currentItem, int count) {
        StringBuffer sb = new StringBuffer();
        // Pages are 0-based, so the title shows currentItem + 1 over the count; item 2 of 5 shows
        // 3/5. With no images the title is 0/0.
        if (count > 0) {
            sb.append(currentItem + 1);
        } else {
            sb.append(currentItem);
        }
        sb.append("/").append(count);
        getToolbarHelper().setTitle(sb.toString());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The memory cache is cleared right away. Glide's clearDiskCache must not run on the main
        // thread, so it is handed to post instead.
        Glide.get(this).clearMemory();
        post(new Runnable() {
            @Override
            public void run() {
                Glide.get(CoreKit.getContext()).clearDiskCache();
            }
        });
    }
}
