package com.chat.kit.common.adapter;

/**
 * 定义数据与视图的对应关系.用于实现多视图显示和缓存机制.
 */
public interface TAdapterDelegate {

  /**
   * 获取视图类型个数
   */
  int getViewTypeCount();

  /**
   * 获取指定位置的ViewHolder类型
   */
  Class<? extends androidx.recyclerview.widget.RecyclerView.ViewHolder> viewHolderAtPosition(int position);

  /**
   * 当前类型是否支持缓存凭高,点击等事件
   */
  boolean enabled(int position);
}
