/*
 * A Disposable whose dispose call tears down the shared VoiceEngine singleton through
 * VoiceEngine.destroy.
 */
package drl.arch.voice;

import org.prisavex.framework.disposable.Disposable;

public class EngineRelease implements Disposable {
    @Override
    public void dispose() {
        VoiceEngine.destroy();
    }
}
