/*
 * One-method contract that maps a host and IP pair to a float score.
 */
package com.alibaba.pdns.score;

public interface ScoreProvider {
  public float getScore(String host, String ip);
}
