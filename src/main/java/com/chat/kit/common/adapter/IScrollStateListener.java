package com.chat.kit.common.adapter;

/**
 * 滚动状态改变事件的监听器 <br>
 * 用于adapter实现需要根据ListView滚动状态做出响应的
 */
public interface IScrollStateListener {

  /**
   * 列表滚动时,调用此方法回收不需要的对象
   */
  void reclaim();

  /**
   * 当列表停止滚动时,调用此方法通知adapter<br>
   * 此时可以进行对象的初始化以及resume等操作
   */
  void onImmutable();
}
