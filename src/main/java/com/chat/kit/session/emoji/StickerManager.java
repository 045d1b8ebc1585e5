/*
 * Keeps a shared list of sticker category names, one per folder under the assets' sticker folder,
 * filled by init.
 */
package com.chat.kit.session.emoji;

import com.ralberen.CoreKit;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The sticker categories: one folder each under the assets' "sticker" folder, read by init().
 */
public class StickerManager {

    private static final String STICKER_PATH = "sticker";

    private static StickerManager instance;

    private final List<String> categories = new ArrayList<>();

    public static synchronized StickerManager getInstance() {
        if (instance == null) {
            instance = new StickerManager();
        }
        return instance;
    }

    /**
     * The next getInstance makes a new object with an empty list until init runs again.
     */
    public static synchronized void unInit() {
        instance = null;
    }

    public synchronized void init() {
        // Cleared first, so calling init twice does not repeat names; a failed asset read leaves
        // the list empty.
        categories.clear();
        try {
            String[] names = CoreKit.getContext().getAssets().list(STICKER_PATH);
            if (names != null) {
                categories.addAll(Arrays.asList(names));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
