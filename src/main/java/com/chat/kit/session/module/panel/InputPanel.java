/*
 * Base for a chat session's input area that adds emoticon-selection and audio-recording callbacks
 * to the Panel lifecycle, so one object handles typed, emoji and voice input.
 */
package com.chat.kit.session.module.panel;

import com.chat.kit.media.record.IAudioRecordCallback;
import com.chat.kit.session.SessionCustomization;
import com.chat.kit.session.emoji.IEmoticonSelectedListener;
import com.chat.kit.session.module.Container;

/**
 * 输入区基类
 * 在抽象 Panel 之外添加了一些额外的抽象方法
 */

public abstract class InputPanel extends Panel implements IEmoticonSelectedListener, IAudioRecordCallback {

    public abstract void setCustomization(SessionCustomization customization);

    /**
     * Empty override, so subclasses need not implement Panel's registration hook; both true and
     * false do nothing unless a subclass overrides it.
     */
    @Override
    public void registerObservers(boolean register) {
    }

    /**
     * Container、Session 可用之后才开始工作
     */
    public abstract void reload(Container container, SessionCustomization customization);

    public abstract boolean isRecording();

    /**
     * @param immediately 是否立即收起，否将延迟播放收起动画
     * @return 是否处于可收起的状态.如果是，则立即收起，并立即返回 false，否则返回 true
     */
    public abstract boolean collapse(boolean immediately);

    public abstract void setInputText(final String text);

}
