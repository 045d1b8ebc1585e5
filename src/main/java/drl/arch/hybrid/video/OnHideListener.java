package drl.arch.hybrid.video;

/**
 * 隐藏监听
 */
public interface OnHideListener {
    /**
     * 重置隐藏的时间
     */
    void resetHideTimer();

    /**
     * 取消隐藏的时间重计
     */
    void cancelHideTimer();
}
