/*
 * Adds to each record's score its latency divided by the largest latency in the list, times the
 * latency weight, so slower records gain more.
 */
package com.alibaba.pdns.select.weight;

import com.alibaba.pdns.model.IpRecord;
import com.alibaba.pdns.select.WeightCalculator;
import com.alibaba.pdns.select.WeightStrategy;

import java.util.concurrent.CopyOnWriteArrayList;

public class LatencyWeight implements WeightStrategy {

  @Override
  public float getWeight() {
    return WeightCalculator.latencyWeight;
  }

  @Override
  public boolean isDisabled() {
    return false;
  }

  @Override
  public void applyWeights(CopyOnWriteArrayList<IpRecord> recordList) {
    // Starting at 0 means that missing, zero or negative latencies cannot set the maximum. If no
    // latency is positive, the scores are left unchanged.
    float maxLatency = 0;
    for (IpRecord record : recordList) {

      if (record.latency == null || record.latency.equals("")) {
        continue;
      }

      // Non-numeric latency text throws NumberFormatException.
      float current = Float.parseFloat(record.latency);
      maxLatency = Math.max(maxLatency, current);
    }

    if (maxLatency == 0) {
      return; // 没有有效的记录值，就不计算权重分了
    }

    float v = this.getWeight() / (float) maxLatency;

    for (IpRecord record : recordList) {

      if (record.latency == null || record.latency.equals("")) {
        continue;
      }

      float current = Float.parseFloat(record.latency);
      // Adds latency / max * weight. For example, with weight 10 and max 200, a latency of 100
      // adds 5, and the slowest record adds the full weight.
      record.score = record.score + v * (float) current;
    }
  }
}
