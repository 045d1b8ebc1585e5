/*
 * Base for sound-effect playback bound to an AiModule. Subclasses play, stop and query effects by
 * integer sound id, preload files under those ids and release them. As a Disposable, it is
 * disposed by AiModule.destroy.
 */
package com.quavovo.ailive.media;

import com.quavovo.ailive.download.result.SoundItem;
import com.quavovo.ailive.module.AiModule;

import java.util.List;

import org.prisavex.framework.disposable.Disposable;

public abstract class Audio implements Disposable {
    public final String TAG="AudioEffect";
    private final AiModule module;

    public Audio(AiModule module){
        this.module=module;
    }

    protected AiModule getModule(){
        return module;
    }

    public abstract void playEffect(int soundId);
    public abstract void stopEffect(int soundId);
    public abstract boolean isPlaying(int soundId);
    public abstract void stopAllEffect();
    public abstract void preloadEffectInside(int soundId, String path);
    /**
     * In AudioImpl the returned list holds only the ids actually preloaded into the player, not
     * those kept as paths.
     */
    public abstract List<Integer> preloadEffect(List<SoundItem> path);
    public abstract void init();
    public abstract void unloadEffect();
}
