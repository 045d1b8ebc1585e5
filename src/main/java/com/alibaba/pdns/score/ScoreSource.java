package com.alibaba.pdns.score;

public abstract class ScoreSource {

  /**
   * 数值越小, 优先级越大
   */
  public abstract int getPriority();

  /**
   * 是否可用
   */
  public abstract boolean isAvailable();

  /**
   * 获取得分, 得分从0-9999, 越小优先级最高 得分失败, 返回-1.0f
   */
  public abstract float getScore(String host, String ip);
}
