/*
 * Builds a debug overlay for the live screen that stays hidden unless CoreKit.isDebug() is true
 * when acceptView runs. createView looks up the panel's views and four seek bars, sets their
 * ranges, and applies their values at once to a video layout found in the window's root view.
 * Later seek bar changes re-run that update through updateVideoSizeInfo, which also prints the
 * values as text. onClick toggles the panel body and turns each test button into a call on
 * LiveRtcApi or on the RTC video listener. The view fields stay null until createView runs, so
 * acceptView does nothing before it.
 */
package com.cytetor.live.panel;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.cytetor.live.R;
import com.cytetor.live.hybrid.api.LiveRtcApi;
import com.cytetor.live.module.Data;
import com.cytetor.live.module.Module;
import com.cytetor.rtc.listener.IRtcVideoListener;
import com.ralberen.CoreKit;
import com.ralberen.common.util.sys.ScreenUtil;
import com.ralberen.kernel.clean.DestroyException;
import com.ralberen.kernel.compat.ViewsCompat;
import com.ralberen.kernel.util.L;

import java.util.ArrayList;
import java.util.List;

import org.prisavex.framework.util.StringCompat;

/**
 * The super constructor adds this panel to Panel's shared list, so Panel.createViews, acceptViews
 * and callDestroy reach it.
 */
public class DebugPanel extends Panel implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private String TAG = "DebugPanel";
    private View mView;
    private View show_debug;
    private View debug_body_layout;
    private View debug_video_xy;
    private View debug_video_wh;
    private View debug_grid_layout;
    /**
     * Holds the test buttons returned by fsoLAsList so that onDestroy can hand them to
     * ViewsCompat.destroy.
     */
    private List<View> mViewList = new ArrayList<>();
    private TextView tv_debug_video_size;
    /**
     * Looked up from the window root rather than mView, so it can be a view outside the debug
     * layout; its parent must be a RelativeLayout because updateVideoSizeInfo casts its layout
     * params.
     */
    private View rts_phone_video_layout;
    private SeekBar seekBarX;
    private SeekBar seekBarY;
    private SeekBar seekBarWidth;
    private SeekBar seekBarHeight;
    private boolean mStartTracking = false;//按住seekbar则不刷新


    public DebugPanel(Data data, Module module, View rootView) {
        super(data, module, rootView);
    }

    @Override
    public void createView() {
        L.i(TAG, "createView");
        mView = findViewById(R.id.debug_layout);
        if (mView != null) {
            // Starts hidden; acceptView later decides whether it is shown.
            mView.setVisibility(View.GONE);
            debug_body_layout = mView.findViewById(R.id.debug_body_layout);
            debug_video_xy = ViewsCompat.fsol(mView, R.id.debug_video_xy, null);
            debug_video_wh = ViewsCompat.fsol(mView, R.id.debug_video_wh, null);
            show_debug = ViewsCompat.fsol(mView, R.id.btn_test_show_debug, this);

            // The eight test buttons that onClick handles; fsoLAsList receives them with this
            // panel as an argument.
            Integer[] ids = new Integer[]{
                    R.id.btn_test_video_to_audio, R.id.btn_test_audio_to_video, R.id.btn_test_show_all_head, R.id.btn_test_hide_all_head,
                    R.id.btn_test_show_student_head, R.id.btn_test_hide_student_head, R.id.btn_test_show_teacher_head, R.id.btn_test_hide_teacher_head};

            debug_grid_layout = ViewsCompat.find(mView, R.id.debug_grid_layout);
            List<View> viewList = ViewsCompat.fsoLAsList(mView, this, ids);
            if (!viewList.isEmpty()) {
                this.mViewList.addAll(viewList);
            }
            tv_debug_video_size = ViewsCompat.find(mView, R.id.tv_debug_video_size);
            rts_phone_video_layout = ViewsCompat.find(mView.getRootView(), R.id.include_rts_phone_video_layout);
            seekBarX = ViewsCompat.find(mView, R.id.seekbar_video_x);
            seekBarY = ViewsCompat.find(mView, R.id.seekbar_video_y);
            seekBarWidth = ViewsCompat.find(mView, R.id.seekbar_video_w);
            seekBarHeight = ViewsCompat.find(mView, R.id.seekbar_video_h);

            // X drives the left margin and runs up to screenHeight, while Y drives the top margin
            // and runs up to screenWidth; both start at progress 0.
            if (seekBarX != null) {
                seekBarX.setMax(ScreenUtil.screenHeight);
                seekBarX.setOnSeekBarChangeListener(this);
            }
            if (seekBarY != null) {
                seekBarY.setMax(ScreenUtil.screenWidth);
                seekBarY.setOnSeekBarChangeListener(this);
            }
            // Width tops out at 200 dp in pixels and height at the shorter screen side, and both
            // start at their maximum; these setProgress calls report fromUser false, so
            // onProgressChanged does not refresh for them.
            int dip_200 = ScreenUtil.dip2px(200);
            if (seekBarWidth != null) {
                seekBarWidth.setMax(dip_200);
                seekBarWidth.setProgress(dip_200);
                seekBarWidth.setOnSeekBarChangeListener(this);
            }
            if (seekBarHeight != null) {
                seekBarHeight.setMax(Math.min(ScreenUtil.screenHeight, ScreenUtil.screenWidth));
                seekBarHeight.setProgress(seekBarHeight.getMax());
                seekBarHeight.setOnSeekBarChangeListener(this);
            }


            if (debug_video_xy != null) {
                debug_video_xy.setVisibility(View.VISIBLE);
            }
            if (debug_video_wh != null) {
                debug_video_wh.setVisibility(View.VISIBLE);
            }
            // Applies the starting values once: x=0, y=0, width=dip2px(200),
            // height=min(screenHeight, screenWidth).
            updateVideoSizeInfo();
        }
    }


    /**
     * Reads all four bars, using 0 for any bar missing from the layout, shows them as text and
     * copies them into the video layout params: X=120, Y=40, width=600, height=340 gives
     * leftMargin 120, topMargin 40 and a 600 by 340 box.
     */
    private void updateVideoSizeInfo() {
        String tip = "";
        int xx = 0, yy = 0, width = 0, height = 0;
        if (seekBarX != null) {
            xx = seekBarX.getProgress();
        }
        if (seekBarY != null) {
            yy = seekBarY.getProgress();
        }
        if (seekBarWidth != null) {
            width = seekBarWidth.getProgress();
        }
        if (seekBarHeight != null) {
            height = seekBarHeight.getProgress();
        }
        tip = StringCompat.string("x=", xx, " y=", yy, " width=", width, " height=", height);
        showDebugVideoSize(tip);
        
        if (rts_phone_video_layout != null) {
            // The cast requires the video layout's parent to be a RelativeLayout; with any other
            // parent type this line throws ClassCastException.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rts_phone_video_layout.getLayoutParams();
            params.leftMargin = xx;
            params.topMargin = yy;
            params.width = width;
            params.height = height;
            // Setting the params again makes the view lay itself out with the new margins and
            // size.
            rts_phone_video_layout.setLayoutParams(params);
            L.i2(TAG, "updateVideo->x=", xx, ",y=", yy);
        }
    }

    /**
     * Writes the text and makes the label visible on first use, leaving it alone once it is
     * visible.
     */
    private void showDebugVideoSize(String size) {
        if (tv_debug_video_size != null) {
            tv_debug_video_size.setText(size);
            if (tv_debug_video_size.getVisibility() != View.VISIBLE) {
                tv_debug_video_size.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onDestroy() throws DestroyException {
        // super.onDestroy runs first, removing this panel from Panel's shared list before its
        // views go to ViewsCompat.destroy.
        super.onDestroy();
        ViewsCompat.destroy(show_debug, debug_body_layout, mView);
        ViewsCompat.destroy(mViewList);
    }

    @Override
    public void acceptLive() {
        L.i(TAG, "acceptLive");
    }

    @Override
    public void acceptView() {
        L.i(TAG, "acceptView");
        if (mView != null) {
            // Visibility is recomputed on each acceptView call; when CoreKit.isDebug() is false
            // the whole panel stays GONE.
            if (CoreKit.isDebug()) {
                mView.setVisibility(View.VISIBLE);
            } else {
                mView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View view) {
        int vid = view.getId();

        if (vid == R.id.btn_test_show_debug) {
            // Toggles the body; on opening, the test-button grid shows only when the X bar is at 5
            // or less, so X=3 shows it and X=6 hides it.
            if (debug_body_layout.getVisibility() == View.GONE) {
                debug_body_layout.setVisibility(View.VISIBLE);
                int xProgress = 0;
                if (seekBarX != null) {
                    xProgress = seekBarX.getProgress();
                }
                int visibility = xProgress > 5 ? View.GONE : View.VISIBLE;
                if (debug_grid_layout.getVisibility() != visibility) {
                    debug_grid_layout.setVisibility(visibility);
                }
            } else {
                debug_body_layout.setVisibility(View.GONE);
            }
        } else if (vid == R.id.btn_test_video_to_audio) {//视频切音频
            // app->web
            {
                // Notifies both sides: a videoToAudio event with videoRemote false goes out
                // through onRtcEventToWeb, and the block below calls onRemoteToAudioOnly with true
                // only when the module, its rtcEngine and the listener all exist.
                JSONObject data = new JSONObject();
                data.put("videoLocal", true);
                data.put("videoRemote", false);
                JSONObject webToAppJson = LiveRtcApi.buildSendJSONObject("videoToAudio", getData().isPad, data);
                LiveRtcApi.onRtcEventToWeb(webToAppJson);
            }

            // app->app
            if (getModule() != null && getModule().rtcEngine != null) {
                IRtcVideoListener rtcVideoListener = getModule().rtcEngine.getRtcVideoListener();
                if (rtcVideoListener != null) {
                    rtcVideoListener.onRemoteToAudioOnly(11, true);
                }
            }

        } else if (vid == R.id.btn_test_audio_to_video) {//音频切视频
            //app->web
            {
                // Mirror of the case above: videoRemote is true in the web event and the listener
                // call passes false.
                JSONObject data = new JSONObject();
                data.put("videoLocal", true);
                data.put("videoRemote", true);
                JSONObject webToAppJson = LiveRtcApi.buildSendJSONObject("audioToVideo", getData().isPad, data);
                LiveRtcApi.onRtcEventToWeb(webToAppJson);
            }

            // app->app
            if (getModule() != null && getModule().rtcEngine != null) {
                IRtcVideoListener rtcVideoListener = getModule().rtcEngine.getRtcVideoListener();
                if (rtcVideoListener != null) {
                    rtcVideoListener.onRemoteToAudioOnly(11, false);
                }
            }
        } else if (vid == R.id.btn_test_show_all_head) {//全员显示头像
            // Each head button builds a command JSON with no data, carrying only the command name
            // and getData().isPad, and feeds its string to onWebEventToApp with null for the other
            // two arguments.
            JSONObject webToAppJson = LiveRtcApi.buildSendJSONObject("showAllHead", getData().isPad, null);
            LiveRtcApi.onWebEventToApp(null, webToAppJson.toJSONString(), null);
        } else if (vid == R.id.btn_test_hide_all_head) {//全员隐藏头像
            JSONObject webToAppJson = LiveRtcApi.buildSendJSONObject("hideAllHead", getData().isPad, null);
            LiveRtcApi.onWebEventToApp(null, webToAppJson.toJSONString(), null);
        } else if (vid == R.id.btn_test_show_student_head) {//显示学生头像
            JSONObject webToAppJson = LiveRtcApi.buildSendJSONObject("showStudentHead", getData().isPad, null);
            LiveRtcApi.onWebEventToApp(null, webToAppJson.toJSONString(), null);
        } else if (vid == R.id.btn_test_hide_student_head) {//隐藏学生头像
            JSONObject webToAppJson = LiveRtcApi.buildSendJSONObject("hideStudentHead", getData().isPad, null);
            LiveRtcApi.onWebEventToApp(null, webToAppJson.toJSONString(), null);
        } else if (vid == R.id.btn_test_show_teacher_head) {//显示老师头像
            JSONObject webToAppJson = LiveRtcApi.buildSendJSONObject("showTeacherHead", getData().isPad, null);
            LiveRtcApi.onWebEventToApp(null, webToAppJson.toJSONString(), null);
        } else if (vid == R.id.btn_test_hide_teacher_head) {//隐藏老师头像
            JSONObject webToAppJson = LiveRtcApi.buildSendJSONObject("hideTeacherHead", getData().isPad, null);
            LiveRtcApi.onWebEventToApp(null, webToAppJson.toJSONString(), null);
        }
    }

    /**
     * 拖动 Seekbar
     *
     * @param fromUser 是否用户手动拖动 false-不是
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        L.i2(TAG, "onProgressChanged->fromUser=", fromUser);

        // A touch drag refreshes only once, in onStopTrackingTouch, because mStartTracking is true
        // from its start to its stop; programmatic changes report fromUser false and never refresh
        // here.
        if (fromUser && !mStartTracking) {
            updateVideoSizeInfo();
        }
    }

    /**
     * 用户开始触摸 Seekbar 的可拖动区域时，就会调用此方法
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        L.i2(TAG, "onStartTrackingTouch");
        mStartTracking = true;
    }

    /**
     * 用户触摸结束或取消拖动
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        L.i2(TAG, "onStopTrackingTouch");
        mStartTracking = false;
        // Applies the final value of the drag, which onProgressChanged skipped while the finger
        // was down.
        updateVideoSizeInfo();
    }

}
