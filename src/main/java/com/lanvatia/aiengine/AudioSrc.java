/*
 * Because the constructor is private, only the nested classes can extend AudioSrc, so a source is
 * either OuterFeed or InnerRecorder.
 */
package com.lanvatia.aiengine;

import com.lanvatia.media.RecordParam;

/**
 * 测评的音频来源
 */
public abstract class AudioSrc {

    private AudioSrc() {
    }

    /**
     * 由调用方通过 Engine.feed 送入音频
     */
    public static final class OuterFeed extends AudioSrc {
    }

    /**
     * 由 SDK 内置录音机录音
     */
    public static final class InnerRecorder extends AudioSrc {
        /**
         * The reference is final, but the parameters inside are public mutable fields that callers
         * can change on this instance.
         */
        public final RecordParam recordParam = new RecordParam();
    }
}
