package com.chat.kit.common.adapter;

import android.view.View;

/**
 * 视图回收接口
 */
public interface IViewReclaimer {

  /**
   * 请求视图回收,释放视图中的对象.
   */
  void reclaimView(View view);
}
