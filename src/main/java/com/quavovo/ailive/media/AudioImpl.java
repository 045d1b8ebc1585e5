/*
 * Plays short sound effects through a lazily built ZegoAudioPlayer, keyed by integer sound ids. An
 * effect is either preloaded into the player, within a running cap of 15, or kept as an id-to-path
 * entry that playEffect passes on later. init copies bundled mp3 assets on a background task and
 * registers ids 1 to 7; preloadEffect swaps in a new set, and there ids below 20 always go to the
 * path map. Player callbacks maintain the list behind isPlaying, and ViewState drives pause and
 * resume until destroy unregisters this object.
 */
package com.quavovo.ailive.media;

import android.util.ArrayMap;

import com.ralberen.common.util.storage.StorageType;
import com.ralberen.common.util.storage.StorageUtil;
import com.ralberen.kernel.clean.StatePresenter;
import com.ralberen.kernel.util.AssetsCompat;
import com.ralberen.kernel.util.L;
import com.quavovo.ailive.download.result.SoundItem;
import com.quavovo.ailive.module.AiModule;
import com.quavovo.ailive.state.ViewState;
import com.zego.zegoavkit2.audioplayer.IZegoAudioPlayerCallback;
import com.zego.zegoavkit2.audioplayer.ZegoAudioPlayer;

import java.util.ArrayList;
import java.util.List;

import org.prisavex.framework.Lite;
import org.prisavex.framework.util.StringCompat;

public class AudioImpl extends Audio implements IZegoAudioPlayerCallback, StatePresenter {
    private ZegoAudioPlayer player;
    /**
     * Counts every preload handed to the player and is never lowered, so the cap applies over the
     * whole life of this object.
     */
    private int  preloadCount=0;
    private final int PRELOAD_MAX_COUNT=15;
    /**
     * When preloadEffect replaces the set, ids up to this value stay loaded; ids below it that
     * arrive through preloadEffect are never preloaded.
     */
    private final int IN_APP_SID=20;
    /**
     * Paths for ids that were not preloaded, keyed by the "sid-" prefix with the id, and read back
     * by readUnPreload.
     */
    private ArrayMap<String, String> unPreloadMap=new ArrayMap<String, String>();
    /**
     * Ids passed to player.preloadEffect since the last preloadEffect call; unloadEffect does not
     * clear it.
     */
    private List<Integer> perloadList=new ArrayList<Integer>();
    /**
     * Ids as strings, added on a successful play callback and removed on play end; an id played
     * twice appears twice until both plays end.
     */
    List<String> playingList=new ArrayList<>();

    public AudioImpl(AiModule module){
        super(module);
        ViewState.getInstance().addStatePresenter(this);
    }


    @Override
    public void init() {
        // The asset copy runs on Lite.task, not on the caller's thread, and a null result preloads
        // nothing. Names are matched by suffix, and excellent2.mp3 does not end with
        // excellent.mp3, so each file matches at most one branch.
        Lite.task.post(new Runnable() {
            @Override
            public void run() {
                List<String> files = AssetsCompat.copyFilesFromAssets("svga", StorageUtil.getDirectoryByDirType(StorageType.TYPE_HCACHE));
                if(files!=null) {
                    for (String file : files) {
                        if (file.endsWith("excellent.mp3")) {
                            preloadEffectInside(1, file);
                        } else if (file.endsWith("missed.mp3")) {
                            preloadEffectInside(2, file);
                        } else if (file.endsWith("nicetry.mp3")) {
                            preloadEffectInside(3, file);
                        } else if (file.endsWith("click.mp3")) {
                            preloadEffectInside(4, file);
                        }else if (file.endsWith("excellent2.mp3")) {
                            preloadEffectInside(5, file);
                        }else if (file.endsWith("excellent3.mp3")) {
                            preloadEffectInside(6, file);
                        }else if (file.endsWith("nicetry2.mp3")) {
                            preloadEffectInside(7, file);
                        }
                    }
                }
            }
        });
    }

    /**
     * Synchronized so that concurrent first calls create a single player; after dispose, the next
     * call builds a fresh one.
     */
    private synchronized void buildPlayer(){
        if(player==null) {
            player = new ZegoAudioPlayer();
            player.setCallback(this);
        }
    }

    @Override
    public void playEffect(int soundId) {
        L.i(TAG,"playEffect");
        buildPlayer();
        // Usually null for preloaded ids, because only non-preloaded ids get a path entry, so the
        // player then receives just the id.
        String inPath = readUnPreload(soundId);
        player.playEffect(inPath, soundId, 0, false);
    }
    @Override
    public void stopEffect(int soundId) {
        L.i(TAG,"stopEffect");
        // There is no null check here, unlike pause and stopAllEffect, so the player must already
        // exist from an earlier play or preload call.
        player.stopEffect(soundId);
    }

    @Override
    public boolean isPlaying(int soundId) {
        // Reflects callbacks only: an id counts as playing between onPlayEffect with error 0 and
        // onPlayEnd.
        return playingList.contains(String.valueOf(soundId));
    }

    @Override
    public void pause() {
        L.i(TAG,"pause");
        if(player!=null) {
            player.pauseAll();
        }
    }
    public void destroy() {
        ViewState.getInstance().removeStatePresenter(this);
    }
    @Override
    public void resume() {
        L.i(TAG,"resume");
        if(player!=null) {
            player.resumeAll();
        }
    }
    @Override
    public void stopAllEffect() {
        L.i(TAG,"stopAllEffect");
        if(player!=null) {
            player.stopAll();
        }
    }

    public synchronized void preloadEffectInside(int soundId, String path) {
        L.i(TAG,"preloadEffectInside");
        buildPlayer();
        // With > the branch preloads while the count is 0 to 15, which allows 16 preloads, whereas
        // preloadEffect's >= allows 15.
        if (preloadCount> PRELOAD_MAX_COUNT) {
            String key = StringCompat.string("sid-", soundId);
            unPreloadMap.put(key, path);
        }else {
            player.preloadEffect(path, soundId);
            Integer sid=new Integer(soundId);
            perloadList.add(sid);
            preloadCount++;
        }
    }

    public synchronized List<Integer> preloadEffect(List<SoundItem> path) {
        buildPlayer();
        L.i(TAG,"preloadEffect");
        List<Integer> unloadList=new ArrayList<Integer>();
        // A null list unloads nothing and returns an empty list.
        if (path != null) {
            // Ids above 20 from the previous set are unloaded. Ids up to 20, such as the init
            // sounds 1 to 7, stay loaded in the player but are dropped from perloadList as well.
            for(Integer sid:perloadList){
                if(sid.intValue()>IN_APP_SID){
                    player.unloadEffect(sid);
                }
            }
            perloadList.clear();
            for (SoundItem id : path) {
                // Example: with preloadCount 3, sid 25 is preloaded and the count becomes 4, while
                // sid 10 is stored in the map under its key with its path. Once the count reaches
                // 15, every later item goes to the map.
                if (preloadCount >= PRELOAD_MAX_COUNT||id.getSid()<IN_APP_SID) {
                    String key = StringCompat.string("sid-", id.getSid());
                    unPreloadMap.put(key, id.getPath());
                } else {
                    player.preloadEffect(id.getPath(), id.getSid());
                    Integer sid=new Integer(id.getSid());
                    perloadList.add(sid);
                    unloadList.add(id.getSid());
                    preloadCount++;
                }
            }
        }
        return unloadList;
    }

    String readUnPreload(int soundId) {
        String key = StringCompat.string("sid-", soundId);
        return unPreloadMap.get(key);
    }

    @Override
    public void unloadEffect() {
        L.i(TAG,"unloadEffect");
        // Iterates over a copy of perloadList and removes each id's path entry, leaving
        // perloadList and preloadCount unchanged.
        List<Integer> unloadList=new ArrayList<Integer>(perloadList);
        for(Integer sid:unloadList){
            player.unloadEffect(sid);
            String key = StringCompat.string("sid-", sid.intValue());
            unPreloadMap.remove(key);
        }
    }

    public void dispose()
    {
        L.i(TAG,"dispose");
        if(player!=null) {
            // The callback is detached before the player is destroyed; the ViewState registration
            // is removed only by destroy.
            player.setCallback(null);
            player.destroyAudioPlayer();
        }
        unPreloadMap.clear();
        player=null;
    }

    @Override
    public void onPlayEffect(int soundId, int errorCode) {
        L.i(TAG,"onPlayEffect->id=",soundId,",error=",errorCode);
        // Only a zero error code marks the id as playing.
        if(errorCode==0){
            playingList.add(String.valueOf(soundId));
        }
    }

    @Override
    public void onPlayEnd(int soundId) {
        L.i(TAG,"onPlayEnd->id=",soundId);
        playingList.remove(String.valueOf(soundId));
    }

    @Override
    public void onPreloadEffect(int soundId, int errorCode) {
        L.i(TAG,"onPreloadEffect->id=",soundId,",error=",errorCode);
    }

    @Override
    public void onPreloadComplete(int soundId) {
        L.i(TAG,"onPreloadComplete->id=",soundId);
    }

    @Override
    public void stop() {

    }
}
