/*
 * Shows an SVGA animation in a transparent popup window and plays a matching sound effect through
 * the AiModule. show anchors the popup and then posts loadAnimation to the UI thread.
 * loadAnimation picks either a bundled asset, chosen by the url's file-name suffix (which also
 * picks a sound id), or a remote URL, and the shared parser calls back onComplete or onError.
 * onComplete starts the animation and the effect. The player's finish callback, or a load error,
 * dismisses the window, which stops both, resets the remote volume and unregisters from ViewState.
 * A static INSTANCE remembers the last shown window so clearDialog can close it from anywhere.
 */
package com.quavovo.ailive.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.PopupWindow;

import com.ralberen.kernel.clean.StatePresenter;
import com.ralberen.kernel.util.L;
import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;
import com.quavovo.ailive.AiSizeCompat;
import com.quavovo.ailive.R;
import com.quavovo.ailive.module.AiModule;
import com.quavovo.ailive.state.ViewState;

import java.lang.reflect.Method;
import java.net.URL;

import org.prisavex.framework.Lite;

public class SvgaWindow extends PopupWindow implements StatePresenter, SVGACallback, SVGAParser.ParseCompletion {

    String TAG = "SvgaWindow";
    private SVGAImageView mSVGAImageView;
    Context activity;
    LayoutInflater inflater;
    View mView;
    int mAnimationStyle;
    /**
     * Read only when the posted loadAnimation task runs, so setUrl must be called before that task
     * runs; dismiss sets it to null.
     */
    private String url = "svga/excellent.svga";
    /**
     * Set by show and not cleared by dismiss; clearDialog checks isShowing before acting.
     */
    private static SvgaWindow INSTANCE;
    private AiModule module;
    /**
     * -1 means no effect; only the six known asset names assign an id, and nothing resets it
     * between loads.
     */
    private int playSoundId = -1;

    public SvgaWindow(Activity activity) {
        super(activity);
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
        mView = inflater.inflate(R.layout.lib_ailvie_svga_player, null);
        setContentView(mView);
        AiSizeCompat.setupVideoLayout(activity, mView);
        mSVGAImageView = (SVGAImageView) mView.findViewById(R.id.svga_imageview);


        if (mSVGAImageView != null) {
            mSVGAImageView.setCallback(this);
        }

        // Index 0 is the width and index 1 is the height.
        int[] sizes = AiSizeCompat.setupVideoDialog(activity);
        setWidth(sizes[0]);

        setHeight(sizes[1]);

        setFocusable(true);
        // Lets the popup extend past the screen edges instead of being pushed inside them.
        setClippingEnabled(false);
        mAnimationStyle = R.style.AnimBottom;
        setAnimationStyle(R.style.AnimBottom);
        // A non-null background lets the focusable popup handle outside touches and the back key
        // on older platform versions; alpha 0 keeps it invisible.
        setBackgroundDrawable(new ColorDrawable(0x00000000));

        // Registered here; both destroy and dismiss remove it again.
        ViewState.getInstance().addStatePresenter(this);
    }

    private void loadAnimation() {

        // An http URL whose name ends in one of the known files is still decoded from the bundled
        // asset, e.g. an http URL ending in missed.svga loads svga/missed.svga with sound id 2.
        if (!url.startsWith("http") || isAssetsSvga(url)) {
            L.i(TAG, new String[]{
                    "loadAnimation->decodeFromAssets=",
                    url});
            try {
                String localUrl = url;
                // Suffixes differ in their last characters, so no branch shadows another. A
                // non-http url with an unknown name is used as an asset path unchanged, and
                // playSoundId keeps its previous value.
                if (url.endsWith("excellent.svga")) {
                    playSoundId = 1;
                    localUrl = "svga/excellent.svga";
                } else if (url.endsWith("missed.svga")) {
                    playSoundId = 2;
                    localUrl = "svga/missed.svga";
                } else if (url.endsWith("nicetry.svga")) {
                    playSoundId = 3;
                    localUrl = "svga/nicetry.svga";
                } else if (url.endsWith("excellent2app.svga")) {
                    playSoundId = 5;
                    localUrl = "svga/excellent2app.svga";
                } else if (url.endsWith("excellent3app.svga")) {
                    playSoundId = 6;
                    localUrl = "svga/excellent3app.svga";
                } else if (url.endsWith("nicetry2app.svga")) {
                    playSoundId = 7;
                    localUrl = "svga/nicetry2app.svga";
                }

                // Decoding is asynchronous; the result arrives through onComplete or onError on
                // this window.
                SVGAParser.Companion.shareParser().decodeFromAssets(localUrl, this);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            try {
                SVGAParser parser = SVGAParser.Companion.shareParser();
                L.i(TAG, new String[]{
                        "loadAnimation->decodeFromURL=",
                        url});
                // A malformed URL throws here and is only logged, so neither onComplete nor
                // onError is reached.
                parser.decodeFromURL(new URL(url), this);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Must list the same suffixes as loadAnimation, which maps each one to its asset path and
     * sound id.
     */
    private boolean isAssetsSvga(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        if (url.endsWith("excellent.svga")) {
            return true;
        } else if (url.endsWith("missed.svga")) {
            return true;
        } else if (url.endsWith("nicetry.svga")) {
            return true;
        } else if (url.endsWith("excellent2app.svga")) {
            return true;
        } else if (url.endsWith("excellent3app.svga")) {
            return true;
        } else if (url.endsWith("nicetry2app.svga")) {
            return true;
        }
        return false;
    }

    @Override
    public void onComplete(SVGAVideoEntity svgaVideoEntity) {
        L.i(TAG, "load complete");
        SVGADrawable drawable = new SVGADrawable(svgaVideoEntity);
        mSVGAImageView.setImageDrawable(drawable);

        if( module != null && module.mediaEngine != null ){
            // Remote volume is set to 100 before the animation and effect start; dismiss sets the
            // same value.
            module.mediaEngine.setRemoteVolume( 100 );
        }
        mSVGAImageView.startAnimation();
        // Like the volume call above, the effect is skipped when module is null, so a window
        // dismissed (or never given a module) before parsing completes plays no sound.
        if (playSoundId != -1 && module != null) {
            module.audio.playEffect(playSoundId);
        }
    }

    @Override
    public void onFinished() {
        // Called by the player when the animation ends, so a finished animation closes the window.
        dismiss();
    }

    @Override
    public void onError() {
        L.i(TAG, "load error");
        dismiss();
    }

    public void create() {

    }

    @Override
    public void destroy() {
        ViewState.getInstance().removeStatePresenter(this);
    }

    @Override
    public void dismiss() {
        // The popup is hidden first, then playback, sound and volume are cleaned up.
        super.dismiss();
        if (mSVGAImageView != null) {
            mSVGAImageView.stopAnimation();
        }

        if( module != null ){
            // An effect is stopped only if an id was chosen.
            if( module.audio != null && playSoundId != -1 ){
                module.audio.stopEffect(playSoundId);
            }
            if( module.mediaEngine != null ){
                module.mediaEngine.setRemoteVolume( 100 );
            }
        }

        // Dropping module and url means a parse that completes after dismissal plays no sound.
        module = null;
        url = null;
        ViewState.getInstance().removeStatePresenter(this);
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void stop() {

    }

    @Override
    public void onStep(int frame, double percentage) {

    }

    @Override
    public void onRepeat() {

    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setModule(AiModule module) {
        this.module = module;
    }

    public static boolean hasNavBar(Context context) {
        Resources res = context.getResources();
        // Looks up the platform's own boolean resource; an id of 0 means the resource is absent.
        int resourceId = res.getIdentifier("config_showNavigationBar", "bool", "android");
        if (resourceId != 0) {
            boolean hasNav = res.getBoolean(resourceId);
            // check override flag
            String sNavBarOverride = getNavBarOverride();
            // The emulator property overrides the resource: "1" forces no navigation bar and "0"
            // forces one. Any other value, or null, keeps the resource value.
            if ("1".equals(sNavBarOverride)) {
                hasNav = false;
            } else if ("0".equals(sNavBarOverride)) {
                hasNav = true;
            }
            return hasNav;
        } else { // fallback
            // Without the resource, a device with no permanent menu key is assumed to have a
            // navigation bar.
            return !ViewConfiguration.get(context).hasPermanentMenuKey();
        }
    }

    private static String getNavBarOverride() {
        String sNavBarOverride = null;
        // Reads the hidden SystemProperties.get by reflection. Any failure is swallowed and leaves
        // null, which means no override.
        if (Build.VERSION.SDK_INT >= 19) {
            try {
                Class c = Class.forName("android.os.SystemProperties");
                Method m = c.getDeclaredMethod("get", String.class);
                m.setAccessible(true);
                sNavBarOverride = (String) m.invoke(null, "qemu.hw.mainkeys");
            } catch (Throwable e) {
            }
        }
        return sNavBarOverride;
    }

    public static void clearDialog() {
        if (INSTANCE != null) {
            boolean isShowing = INSTANCE.isShowing();
            if (isShowing) {
                INSTANCE.dismiss();
            }
        }
    }

    public void show(final View v) {
        showAsDropDown(v, 0, 0, Gravity.BOTTOM);
        L.i(TAG, "show");
        // Posted so that decoding starts after the popup has been shown.
        Lite.task.ui(new Runnable() {
            @Override
            public void run() {
                loadAnimation();
            }
        });

        INSTANCE = this;
    }

}
