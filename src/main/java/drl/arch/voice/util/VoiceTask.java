package drl.arch.voice.util;

import com.ralberen.CoreKit;

/**
 * Runs the provision check with the context from CoreKit.getContext.
 */
public final class VoiceTask implements Runnable {

    @Override
    public void run() {
        ProvisionCompat.checkProvision(CoreKit.getContext());
    }

}
