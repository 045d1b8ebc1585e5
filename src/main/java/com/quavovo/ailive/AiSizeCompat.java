/*
 * Fits the live-class panels to the screen by deriving a panel size from display metrics and
 * writing widths and heights into the layout params of views looked up by id. The panel's long
 * side is capped so that it is no more than about 1.8 times its short side. Each method reads the
 * metrics itself and shares no state with the others, so they can run in any order once the views
 * exist. Where the panel is split, the web or video view gets about 1/1.33 of its width and the
 * right-hand column gets the rest, both at full panel height.
 */
package com.quavovo.ailive;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralberen.kernel.util.L;

public class AiSizeCompat {

    private static final String TAG = "AiSizeCompat";

    public static void setupLayout(Activity activity, boolean needAnimation) {

        StringBuffer sb = new StringBuffer();
        ViewGroup group_session_layout = activity.findViewById(R.id.session_layout);
        ViewGroup group_right_layout = activity.findViewById(R.id.alivie_right_layout);
        ViewGroup group_webview_layout = activity.findViewById(R.id.ailive_webview_layout);
        TextView tv_debug_size = activity.findViewById(R.id.tv_debug_size);
        // 获取屏幕宽高;
        DisplayMetrics dm;
        dm = activity.getResources().getDisplayMetrics();
        int sWidth = dm.widthPixels;
        int sHeight = dm.heightPixels;
        sb.append("sWidth=").append(sHeight).append(",sHeight=").append(sWidth);

        // Ratio of height to width, so height is treated as the long side. Example, 1080x2340
        // metrics: 2340/1080 = 2.17, which is at or above 1.8, so the panel height becomes 1080
        // and the width becomes 1080/0.55 = 1963.
        float var = (float) sHeight / (float) sWidth;
        System.out.println("var->" + var);
        int finnalW = 0;
        int finnalH = 0;
        if (var >= 1.8f) {
            finnalH = sWidth;
            finnalW = (int) ((float) sWidth / (float) 0.55);
        } else {
            // Below 1.8 the long side sets the width, and the height is the width divided by 1.8,
            // e.g. 1200x1920 gives a 1920 x 1066 panel.
            finnalH = (int) ((float) sHeight / (float) 1.8);
            finnalW = sHeight;
        }
        // For a panel 1963 wide, the web view gets 1963/1.33 = 1475 and the right column gets the
        // remaining 488, so the two always add up to the panel width.
        int webWidth = (int) ((float) finnalW / 1.33f);
        int lvieLiveWidth = finnalW - webWidth;
        // Each view is optional; an id that is not found leaves that view's size untouched.
        if (group_session_layout != null) {
            group_session_layout.getLayoutParams().height = finnalH;
            group_session_layout.getLayoutParams().width = finnalW;
        }
        if (group_right_layout != null) {
            group_right_layout.getLayoutParams().height = finnalH;
            group_right_layout.getLayoutParams().width = lvieLiveWidth;
        }
        if (group_webview_layout != null) {
            group_webview_layout.getLayoutParams().width = webWidth;
            group_webview_layout.getLayoutParams().height = finnalH;
        }
        sb.append(",\npanelSize=").append(finnalW).append("x").append(finnalH);
        sb.append(",\nwebPanel=").append(webWidth).append("x").append(finnalH);
        sb.append(",mediaPanel=").append(lvieLiveWidth).append("x").append(finnalH);
        // The debug text view, if present, shows the same size summary that is logged.
        if (tv_debug_size != null) {
            tv_debug_size.setText(sb.toString());
        }
        L.i(TAG, new String[]{"info->", sb.toString()});
    }

    /**
     * Ratio is width over height here. A landscape 2340x1080 screen gives 2.17 and a 1963x1080
     * panel, while 1920x1200 (ratio 1.6) gives 1920x1066; the result is returned as {width,
     * height}.
     */
    public static int[] setupVideoDialog(Activity activity) {
        int wh[] = new int[2];
        int finnalW = 0;
        int finnalH = 0;
        // 获取屏幕宽高;
        DisplayMetrics dm;
        dm = activity.getResources().getDisplayMetrics();
        int sWidth = dm.widthPixels;
        int sHeight = dm.heightPixels;
        float var = (float) sWidth / (float) sHeight;
        System.out.println("var->" + var);
        if (var >= 1.8f) {
            finnalH = sHeight;
            finnalW = (int) ((float) sHeight / (float) 0.55);
        } else {
            finnalH = (int) ((float) sWidth / (float) 1.8);
            finnalW = sWidth;
        }
        wh[0] = finnalW;
        wh[1] = finnalH;
        return wh;
    }

    /**
     * Uses the same sizing as setupVideoDialog on the dialog container inside the given view, then
     * splits it between the video view and the right column as in setupLayout; the summary is only
     * logged.
     */
    public static void setupVideoLayout(Activity activity, View view) {
        StringBuffer sb = new StringBuffer();
        ViewGroup group_video_layout = view.findViewById(R.id.ailive_dialog_video);
        ViewGroup group_right_layout = view.findViewById(R.id.video_right_layout);
        ViewGroup group_videoview_layout = view.findViewById(R.id.texture_video_layout);
        // 获取屏幕宽高;
        DisplayMetrics dm;
        dm = activity.getResources().getDisplayMetrics();
        int sWidth = dm.widthPixels;
        int sHeight = dm.heightPixels;
        sb.append("sWidth=").append(sWidth).append(",sHeight=").append(sHeight);

        float var = (float) sWidth / (float) sHeight;
        System.out.println("var->" + var);
        int finnalW = 0;
        int finnalH = 0;
        if (var >= 1.8f) {
            finnalH = sHeight;
            finnalW = (int) ((float) sHeight / (float) 0.55);
        } else {
            finnalH = (int) ((float) sWidth / (float) 1.8);
            finnalW = sWidth;
        }
        int webWidth = (int) ((float) finnalW / 1.33f);
        int lvieLiveWidth = finnalW - webWidth;
        if (group_video_layout != null) {
            group_video_layout.getLayoutParams().height = finnalH;
            group_video_layout.getLayoutParams().width = finnalW;
        }
        if (group_right_layout != null) {
            group_right_layout.getLayoutParams().height = finnalH;
            group_right_layout.getLayoutParams().width = lvieLiveWidth;
        }
        if (group_videoview_layout != null) {
            group_videoview_layout.getLayoutParams().width = webWidth;
            group_videoview_layout.getLayoutParams().height = finnalH;
        }
        sb.append(",\npanelSize=").append(finnalW).append("x").append(finnalH);
        sb.append(",\nwebPanel=").append(webWidth).append("x").append(finnalH);
        sb.append(",mediaPanel=").append(lvieLiveWidth).append("x").append(finnalH);

        L.i(TAG, new String[]{"info->", sb.toString()});
    }


}
