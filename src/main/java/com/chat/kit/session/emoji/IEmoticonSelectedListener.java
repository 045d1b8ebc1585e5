/*
 * Receives picks from the emoji panel: an emoji by key, a sticker by category and name.
 */
package com.chat.kit.session.emoji;

/**
 * Told when an emoji or a sticker is picked in the input panel.
 */
public interface IEmoticonSelectedListener {

    void onEmojiSelected(String key);

    void onStickerSelected(String categoryName, String stickerName);
}
