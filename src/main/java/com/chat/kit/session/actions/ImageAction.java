/*
 * Picks an image through PickImageAction, then builds an image message from the chosen file with
 * its decoded bounds and sends it. A landscape flag, true unless the constructor says otherwise,
 * is reported to the base class.
 */
package com.chat.kit.session.actions;

import com.chat.kit.R;
import com.chat.kit.msg.MessageBuilder;
import com.ralberen.common.util.media.BitmapDecoder;

import java.io.File;

/**
 * ClassName ImageAction:[图片]
 */
public class ImageAction extends PickImageAction {

    private boolean isLandscape = true;
    public ImageAction() {
        super(R.drawable.chatkit_message_plus_photo_selector, R.string.input_panel_photo, true);
    }

    public ImageAction(boolean landscape) {
        super(R.drawable.chatkit_message_plus_photo_selector, R.string.input_panel_photo, true);
        isLandscape = landscape;
    }

    @Override
    protected boolean isLandscape() {
        return isLandscape;
    }

    @Override
    protected void onPicked(File file) {
        // Starts at zero so a null file never reaches decodeBound. The null check below then
        // returns before any message is built.
        int[] wh = {0,0};
        if (file != null) {
            wh = BitmapDecoder.decodeBound(file);
        }
        if (file == null) {
            return;
        }
        // The file's string form and its name both go into the message, with the two decoded bound
        // values as the last arguments.
        sendMessage(MessageBuilder.createImageMessage(null,
                getAccount(),
                getSessionType(),
                0,
                System.currentTimeMillis(),
                file.toString(),
                1,
                file.getName(),
                wh[0],
                wh[1]));
    }

}
