/*
 * Plays a video URL into a TextureView inside a bottom panel, using a player supplied from
 * outside. The caller must call setUrl and setPlayer before onCreate, because onCreate reads the
 * player's play index and starts playback at once. Player callbacks hide the loading view on start
 * and dismiss the panel on end. Dismissing detaches the listener, stops playback, posts a type
 * "38" command through the module's route, and drops every reference.
 */
package com.quavovo.ailive.dialog;

import android.app.Activity;
import android.view.TextureView;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.ralberen.CoreKit;
import com.ralberen.kernel.util.L;
import com.quavovo.ailive.R;
import com.quavovo.ailive.module.AiModule;
import com.quavovo.ailive.player.OnPlayerListener;
import com.quavovo.ailive.player.ZMediaPlayer;

public class AiVideoPanel extends DialogPanel implements OnPlayerListener {


    private String TAG = "AiVideoDialog";

    private String url;
    private TextureView textureView;
    private ZMediaPlayer player;
    private View load_video;
    private AiModule module;

    public AiVideoPanel(Activity parent, int id) {
        super(parent, id);

    }

    @Override
    public void onCreate() {
        // Dereferences player before anything else, so setPlayer must already have been called.
        L.i(TAG, "onCreate->ID=", getCreateId(), " playIndex=", player.getPlayIndex());
        View contentView = View.inflate(CoreKit.getContext(), R.layout.lib_ailvie_video_panel, null);
        setContentView(contentView);

        this.load_video = contentView.findViewById(R.id.load_video);
        this.textureView = (TextureView) contentView.findViewById(R.id.texture_video);
        load_video.setVisibility(View.VISIBLE);
        // The listener is registered before playUri so that the start callback for this play is
        // not missed.
        player.setOnPlayerListener(this);
        player.playUri(url, url, textureView);
    }

    @Override
    public void show() {
        super.show();
        L.i(TAG, new String[]{"show ID=", getCreateId()});
    }

    @Override
    public void dismiss() {
        super.dismiss();
        L.i(TAG, new String[]{"dismiss ID=", getCreateId()});

        // Stop only while playing. The listener is detached first so no further callbacks reach a
        // dismissed panel.
        if (player != null) {
            player.setOnPlayerListener(null);
            if (player.isPlaying())
                player.stopPlayback();
        }
        if (module != null && module.route != null) {
            JSONObject params = new JSONObject();
            params.put("type", "38");
            module.route.postCallReceiveCommand(params);
        }
        // With these cleared, a second dismiss skips stopping the player and posting the command.
        module = null;
        url = null;
        player = null;
    }


    public void setUrl(String url) {
        this.url = url;
    }

    public void setPlayer(ZMediaPlayer player) {
        this.player = player;
    }

    public void setModule(AiModule module) {
        this.module = module;
    }


    @Override
    public void onPlayerStart(int playId) {
        L.i(TAG, "ID=", getCreateId(), " onPlayerStart->", playId);
        // Comparing against the current play index ignores callbacks left over from an earlier
        // play on the shared player.
        if (player != null && playId == player.getPlayIndex()) {
            if (load_video != null)
                load_video.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPlayerEnd(int playId) {
        L.i(TAG, "ID=", getCreateId(), " onPlayerEnd->", playId);
        // The end of playback closes the panel, which also reports back through the module route.
        dismiss();
    }
}
