/*
 * Plays one SVGA effect in a panel and pairs it with a sound effect. On show it loads the
 * animation from bundled assets or from the network. When loading completes, it starts the
 * animation and plays the matching sound through the module's audio. A finished animation or a
 * load error dismisses the panel. That stops the animation and the sound, calls the dismiss
 * listener, and clears the module and url. Call order is setUrl and setModule, then onCreate to
 * obtain the image view, then show. Both panel animations are disabled, so the panel appears and
 * disappears instantly.
 */
package com.quavovo.ailive.dialog;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.ralberen.CoreKit;
import com.ralberen.kernel.util.L;
import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;
import com.quavovo.ailive.R;
import com.quavovo.ailive.module.AiModule;

import java.net.URL;

public class SvgaPanel extends DialogPanel implements SVGACallback, SVGAParser.ParseCompletion {

    String TAG = "SvgaPanel";

    /**
     * Default effect, loaded from assets if setUrl is never called.
     */
    private String url = "svga/excellent.svga";
    private AiModule module;
    private SVGAImageView mSVGAImageView;
    /**
     * -1 means no sound is tied to the effect; it is set only when the url matches a known effect
     * name.
     */
    private int playSoundId = -1;
    private PopupWindow.OnDismissListener onDismissListener;

    public SvgaPanel(Activity parent, int id) {
        super(parent, id);
    }

    @Override
    public void onCreate() {
        // Needed before show: the completion callback draws into the image view found here.
        View contentView = LayoutInflater.from(CoreKit.getContext()).inflate(R.layout.lib_ailvie_svga_player_panel, null);
        setContentView(contentView);
        mSVGAImageView = (SVGAImageView) contentView.findViewById(R.id.svga_imageview);
        if (mSVGAImageView != null)
            mSVGAImageView.setCallback(this);
    }

    @Override
    public void show() {
        // Decoding starts first and the panel is made visible right after; the animation only
        // begins later, in onComplete.
        loadAnimation();
        super.show();
    }

    private void loadAnimation() {
        // Strings that do not start with "http" are asset paths. An http URL whose name ends with
        // a known effect name is also served from the bundled copy. For example, a URL ending in
        // missed.svga loads "svga/missed.svga" and sound 2.
        if (!url.startsWith("http") || isAssetsSvga(url)) {
            try {
                String path = url;
                L.i(TAG, new String[]{"loadAnimation->decodeFromAssets=", url});
                // known effect names map to bundled assets and a sound effect id
                if (url.endsWith("excellent.svga")) {
                    playSoundId = 1;
                    path = "svga/excellent.svga";
                } else if (url.endsWith("missed.svga")) {
                    playSoundId = 2;
                    path = "svga/missed.svga";
                } else if (url.endsWith("nicetry.svga")) {
                    playSoundId = 3;
                    path = "svga/nicetry.svga";
                } else if (url.endsWith("excellent2app.svga")) {
                    playSoundId = 5;
                    path = "svga/excellent2app.svga";
                } else if (url.endsWith("excellent3app.svga")) {
                    playSoundId = 6;
                    path = "svga/excellent3app.svga";
                } else if (url.endsWith("nicetry2app.svga")) {
                    playSoundId = 7;
                    // An unknown asset name is decoded as given, and playSoundId keeps its current
                    // value (-1 on a fresh panel).
                    path = "svga/nicetry2app.svga";
                }

                SVGAParser.Companion.shareParser().decodeFromAssets(path, this);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                SVGAParser parser = SVGAParser.Companion.shareParser();
                L.i(TAG, new String[]{"loadAnimation->decodeFromURL=", url});
                // Any other http URL is fetched and decoded remotely, with no sound effect unless
                // one was already set.
                parser.decodeFromURL(new URL(url), this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The suffix list must match the one in loadAnimation, or a matched remote URL would fall back
     * to its default path.
     */
    private boolean isAssetsSvga(String url) {
        if (TextUtils.isEmpty(url)) return false;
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
    public void onPause() {

    }

    @Override
    public void onFinished() {
        // When playback ends, the panel closes itself, which also stops the sound.
        dismiss();
    }

    @Override
    public void onRepeat() {

    }

    @Override
    public void onStep(int i, double v) {

    }


    @Override
    public void onComplete(SVGAVideoEntity videoItem) {
        L.i(TAG, "load complete");
        SVGADrawable drawable = new SVGADrawable(videoItem);
        mSVGAImageView.setImageDrawable(drawable);
        mSVGAImageView.startAnimation();
        if (module != null && module.audio != null && playSoundId != -1) {
            module.audio.playEffect(playSoundId);
        }
    }

    @Override
    public void onError() {
        // On a failed decode the panel is closed, so it does not stay visible and empty.
        L.i(TAG, "load error");
        dismiss();
    }

    @Override
    protected int getInAnimation() {
        return 0;
    }

    @Override
    protected int getOutAnimation() {
        return 0;
    }

    @Override
    public void dismiss() {
        // The base class hides and empties the container first; then the animation and the sound
        // tied to playSoundId are stopped.
        super.dismiss();
        if (mSVGAImageView != null) {
            mSVGAImageView.stopAnimation();
        }
        if (module != null && module.audio != null && playSoundId != -1) {
            module.audio.stopEffect(playSoundId);
        }
        if (onDismissListener != null)
            onDismissListener.onDismiss();

        // With the module cleared, a repeated dismiss does not stop the sound again; the listener
        // is still called each time.
        module = null;
        url = null;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setModule(AiModule module) {
        this.module = module;
    }

    /**
     * PopupWindow's dismiss interface serves only as a callback type here, since this class shows
     * no popup window.
     */
    public void setOnDismissListener(PopupWindow.OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }
}
