/*
 * Full-screen dialog that plays one SVGA animation and then closes itself. The animation loads
 * from a URL when the path starts with "http" and from app assets otherwise, and the dialog also
 * closes when loading fails. Three known asset names each map to a sound effect id, which the
 * attached AiModule's audio plays when parsing completes and stops on dismiss. Like AiWebDialog,
 * it keeps a static reference to the last shown instance so a new one can close the previous;
 * onStop sets the remote volume to 100 and detaches the module.
 */
package com.quavovo.ailive.hybrid;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.ralberen.common.util.StatusBarCompat;
import com.ralberen.kernel.util.L;
import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;
import com.quavovo.ailive.R;
import com.quavovo.ailive.module.AiModule;

import java.net.URL;

/**
 * svaga 动画播放
 */
public class SvgaDialog extends Dialog implements SVGACallback , SVGAParser.ParseCompletion {
    private String TAG= "SvgaDialog";

    /**
     * Separate from AiWebDialog's static field, so each class closes only its own previous dialog.
     */
    private static Dialog AI_DIALOG;
    public static void clearDialog(){
        if(AI_DIALOG!=null&&AI_DIALOG.isShowing()){
            AI_DIALOG.dismiss();
        }
    }

    public static void updateDialog(SvgaDialog dialog){
        AI_DIALOG = dialog;
    }

    public static SvgaDialog buildDialog(Activity context, int themeId){
        return new SvgaDialog(context,themeId);
    }


    public SvgaDialog(Context context) {
        super(context);
    }

    public SvgaDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected SvgaDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }


    @Override
    public void onRepeat() {

    }

    @Override
    public void onStep(int frame, double percentage) {

    }


    /**
     * Default asset path; setUrl must be called before onCreate, which reads the path once.
     */
    private String url = "svga/excellent.svga";
    public void setUrl(String url){
        this.url = url;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        L.i(TAG,"onCreate");
        clearDialog();

        final Window window = getWindow();
        StatusBarCompat.setNavbarColor(window,Color.BLACK);
        View contentView = View.inflate(getContext(), R.layout.lib_ailvie_svga_player, null);
        setContentView(contentView);
        mSVGAImageView = (SVGAImageView) contentView.findViewById(R.id.svga_imageview);
        window.setLayout(-1,-1); //全屏
        if(mSVGAImageView!=null){
            mSVGAImageView.setCallback(this);
        }
        loadAnimation();

        // Runs only if setModule was called before show; without a module the volume is left as it
        // is.
        if(module!=null&&module.mediaEngine!=null)module.mediaEngine.setRemoteVolume(100);
    }

    /**
     * 加载动画
     */
    private void loadAnimation(){
        // url must not be null, because startsWith runs outside both try blocks.
        if(url.startsWith("http")){
            L.i(TAG,new String[]{"loadAnimation->decodeFromURL=",url});
            try {
                // The parser reports back through onComplete or onError on this dialog, so
                // playback and sound start there, not here.
                SVGAParser.Companion.shareParser().decodeFromURL(new URL(url),this);
            }catch (Exception e){
                e.printStackTrace();
            }
        }else{
            L.i(TAG,new String[]{"loadAnimation->decodeFromAssets=",url});
            try {
                // Example: "svga/excellent.svga" gives sound id 1; any other asset name leaves
                // playSoundId at -1, and remote URLs never set a sound id.
                if(url.endsWith("excellent.svga")){
                    playSoundId = 1;
                }else if(url.endsWith("missed.svga")){
                    playSoundId = 2;
                }else if(url.endsWith("nicetry.svga")){
                    playSoundId = 3;
                }
                SVGAParser.Companion.shareParser().decodeFromAssets(url,this);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onComplete(SVGAVideoEntity videoItem) {
        L.i(TAG,"load complete");
        SVGADrawable drawable = new SVGADrawable(videoItem);
        // Playback starts here, and onFinished later dismisses the dialog when it ends.
        mSVGAImageView.setImageDrawable(drawable);
        mSVGAImageView.startAnimation();
        // module is cleared in onStop, so loading may finish after it is gone
        if(playSoundId!=-1&&module!=null&&module.audio!=null) module.audio.playEffect( playSoundId);
    }


    @Override
    public void dismiss() {
        super.dismiss();
        // Stops an effect only when loadAnimation chose one and a module is still attached.
        if(module!=null&&module.audio!=null&&playSoundId!=-1){
            module.audio.stopEffect( playSoundId);
        }
    }

    @Override
    public void onError() {
        L.i(TAG,"load error");
        // A failed parse closes the dialog at once instead of leaving an empty view on screen.
        dismiss();
    }

    @Override
    public void onFinished() {
        // Called when playback ends, so the dialog closes after the animation has run.
        dismiss();
    }

    @Override
    public void onPause() {

    }

    @Override
    public void show() {
        super.show();
        // Registering after super.show() lets the clearDialog in onCreate see the earlier dialog,
        // not this one.
        updateDialog(this);
    }


    @Override
    protected void onStart() {
        super.onStart();
        L.i(TAG,"onStart");
    }

    @Override
    protected void onStop() {
        super.onStop();
        L.i(TAG,"onStop");
        if(module!=null&&module.mediaEngine!=null) {
            module.mediaEngine.setRemoteVolume(100);
        }
        // With the module detached, later callbacks such as onComplete skip sound playback and
        // volume changes.
        module = null;
    }

    SVGAImageView mSVGAImageView;
    private AiModule module;

    /**
     * -1 means no effect; 1 to 3 are assigned from the asset names in loadAnimation.
     */
    private int playSoundId = -1;

    /**
     * Must be called before show for the volume reset and the sound effects to take place.
     */
    public void setModule(AiModule module) {
        this.module = module;
    }
}
