/*
 * Plays SVGA animations and updates a star-box image for three commands. Command 40 opens an
 * SvgaPanel for a URL and, when it closes, posts a type "41" message with the mediaId. Command 41
 * closes the dialogs. Command 11 stores the total score, plays a bundled score animation on the
 * page's SVGA view, and then redraws the star box. init must run before command 11 so the views
 * are found. dispose stops the animation and drops the view references.
 */
package com.quavovo.ailive.route.impl;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSONObject;
import com.ralberen.CoreKit;
import com.ralberen.core.util.JSONCompat;
import com.ralberen.kernel.compat.GlideCompat;
import com.ralberen.kernel.util.L;
import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;
import com.quavovo.ailive.R;
import com.quavovo.ailive.dialog.SvgaPanel;
import com.quavovo.ailive.dialog.SvgaWindow;
import com.quavovo.ailive.module.AiModule;
import com.quavovo.ailive.route.Route;
import com.quavovo.ailive.route.RouteManager;

import org.prisavex.framework.util.StringCompat;

/**
 * svga和帧动画
 */
public class AnimRoute extends Route {

    /**
     * Star-box image whose picture is picked by totalScore in updateTotalScore.
     */
    private ImageView iv_stars_box;//星级宝箱
    private SVGAImageView svga_imageview;
    private String TAG = "AnimPlugin";
    /**
     * Last positive score received by command 11. It starts at 0 and is never lowered to zero or
     * below.
     */
    private int totalScore = 0;
    /**
     * Most recent panel opened by command 40, kept so that command 41 can dismiss it.
     */
    private SvgaPanel mSvgaPanel;//svga播放

    public AnimRoute() {
        addCommands(new String[]{"40", "41","11"});// 播放svga，关闭svga，总的积分数
        // The shared SVGA parser gets the application context once, when the route is built.
        SVGAParser.Companion.shareParser().init(CoreKit.getContext());
    }

    @Override
    public void init(final AiModule aiModule) {
        super.init(aiModule);
        // Views are looked up only while unset, so a repeated init keeps the views found first.
        if (svga_imageview == null) {
        	svga_imageview = (SVGAImageView) aiModule.activity.findViewById(R.id.svga_imageview);
        }
    	if (iv_stars_box == null) {
			iv_stars_box = (ImageView) aiModule.activity.findViewById(R.id.iv_stars_box);
		}
    }

    @Override
    public void onReceiveBlock(final AiModule aiModule, final RouteManager route, final String name,JSONObject message, final String command) {
        L.i(TAG, new String[]{"onReceiveBlock->",command});
        if (TextUtils.equals(command,"40")) {
            JSONObject data = JSONCompat.readObject("data", message);
            String url = JSONCompat.readString("url", data);
            final String mediaId = JSONCompat.readString("mediaId", data);
            // With no URL, nothing is shown and no close message will ever be posted for this
            // mediaId.
            if(TextUtils.isEmpty(url)){
                return;
            }
            SvgaPanel info = new SvgaPanel(aiModule.activity, R.id.svga_panel_framelayout);
            info.setUrl(url);
            info.setModule(aiModule);
            info.onCreate();
            // Closing the panel for any reason reports a type "41" message with the same mediaId
            // through the route.
            info.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    JSONObject json = new JSONObject();
                    json.put("type", "41");
                    JSONObject data = new JSONObject();
                    data.put("mediaId", mediaId);
                    json.put("data", data);
                    route.postCallReceiveCommand(json);
                }
            });
            info.show();
            // Replaces any earlier reference without dismissing the earlier panel.
            mSvgaPanel = info;

        } else if(TextUtils.equals(command,"41")){
        	SvgaWindow.clearDialog();
        	// Command 40 shows an SvgaPanel, so that is what the page closes.
        	if (mSvgaPanel != null && mSvgaPanel.isShowing()) {
        	    mSvgaPanel.dismiss();
        	}
        }else if(TextUtils.equals(command,"11")){
            JSONObject data =  JSONCompat.readObject("data",message);
            if(data != null){
                int totalScore = JSONCompat.readInt("totalScore",data);
                // A zero or negative score is ignored, so the previous value stays, for example 5
                // stays 5 after a message with 0.
                if( totalScore > 0){
                    this.totalScore = totalScore;
                }
            }
			if (svga_imageview != null)
			{
                svga_imageview.setVisibility(View.VISIBLE);
                SVGAParser parser = new SVGAParser(CoreKit.getContext());
                // Decoding finishes later in the callback. Only then does the animation start and
                // the star box change. If decoding fails, onError does nothing and the star box is
                // left as it was.
                parser.decodeFromAssets("svga/minaddscore.svga", new SVGAParser.ParseCompletion() {
                    @Override
                    public void onComplete(SVGAVideoEntity svgaVideoEntity) {
                        // Checks again because dispose may have cleared the view before decoding
                        // finished.
                        if (svga_imageview == null) {
                            return;
                        }
                        svga_imageview.setVideoItem(svgaVideoEntity);
                        svga_imageview.startAnimation();
                        updateTotalScore();
                    }

                    @Override
                    public void onError() {

                    }
                });

                // When the animation finishes, the view is hidden again, so it is only visible
                // while the score animation runs.
                svga_imageview.setCallback(new SVGACallback() {
                    @Override
                    public void onFinished()
                    {
                        if(svga_imageview != null){
                            svga_imageview.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onPause() {

                    }

                    @Override
                    public void onRepeat() {
                    }

                    @Override
                    public void onStep(int i, double v) {

                    }
                });
			}else{
			    // Without the SVGA view the star box is still updated, only without the animation.
			    updateTotalScore();
            }
        }
    }

    /***
     * 根据总积分，更新总积分
     */
    public void updateTotalScore(){
        // Stays empty when there is no star-box view, and the log then shows an empty URL.
        String loadUrl = "";
        if (iv_stars_box != null) {
            // The asset name is built from the prefix, the current totalScore and ".png", so each
            // score maps to its own frame image. ai_stars_0 is passed along as the default
            // resource.
            loadUrl = GlideCompat.formatAssets(StringCompat.string("stars_anim/ai_stars_", totalScore, ".png"));
            GlideCompat.showImageAi(iv_stars_box, loadUrl, R.mipmap.ai_stars_0);
        }

        L.i(TAG, "totalScore=", totalScore, ",loadUrl=", loadUrl);
    }

    @Override
    public void dispose() {
        L.i(TAG, "dispose");

        if (svga_imageview != null) {
            if (svga_imageview.isAnimating()) {
                svga_imageview.stopAnimation();
            }
            // Clears the callback so a late onFinished cannot touch the released view.
            svga_imageview.setCallback(null);
            svga_imageview = null;
        }

        if (mSvgaPanel != null) {
            // The panel reference is only dropped here and is not dismissed.
            mSvgaPanel = null;
        }

        if (iv_stars_box != null) {
            iv_stars_box = null;
        }
    }
}
