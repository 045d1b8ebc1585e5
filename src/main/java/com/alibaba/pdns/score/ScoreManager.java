/*
 * Scores a host/IP pair by asking score sources in a fixed order, CacheScore then ResponseScore,
 * and returning the first real score.
 */
package com.alibaba.pdns.score;

import com.alibaba.pdns.score.source.CacheScore;
import com.alibaba.pdns.score.source.ResponseScore;

import java.util.concurrent.CopyOnWriteArrayList;

public class ScoreManager implements ScoreProvider {

  public static final float NO_SCORE = -1.0f; // 表示没有分数

  public static final int MAX_RANK = 9999;

  private static final String TAG = "c";

  private CopyOnWriteArrayList<ScoreSource> providers = new CopyOnWriteArrayList<ScoreSource>();

  public ScoreManager() {

    providers.add(new CacheScore());
    providers.add(new ResponseScore());
  }

  @Override
  public float getScore(String host, String ip) {

    // List order, not getPriority(), decides precedence; unavailable sources are skipped.
    for (int i = 0; i < providers.size(); ++i) {

      ScoreSource provider = providers.get(i);

      if (provider.isAvailable()) {

        float score = provider.getScore(host, ip);

        // A score of -1.0f or lower means no score, so the next source is tried. If no source
        // scores, NO_SCORE is returned.
        if (score > ScoreManager.NO_SCORE) {
          return score;
        }
      }
    }
    return NO_SCORE;
  }
}
