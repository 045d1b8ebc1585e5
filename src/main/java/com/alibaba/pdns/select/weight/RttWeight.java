/*
 * Adds an inverse round-trip bonus: the ratio of a record's rtt to the largest nonzero rtt decides
 * how much of the weight it loses.
 */
package com.alibaba.pdns.select.weight;

import com.alibaba.pdns.model.IpRecord;
import com.alibaba.pdns.select.WeightCalculator;
import com.alibaba.pdns.select.WeightStrategy;

import java.util.concurrent.CopyOnWriteArrayList;

public class RttWeight implements WeightStrategy {

  @Override
  public float getWeight() {
    return WeightCalculator.rttWeight;
  }

  @Override
  public boolean isDisabled() {
    return false;
  }

  /**
   * 是对实际值加权 权重分 = 权重 - 实际值 / 最大值 * 权重
   *
   */
  @Override
  public void applyWeights(CopyOnWriteArrayList<IpRecord> recordList) {

    float maxRtt = 0;
    for (IpRecord record : recordList) {

      if (record.rtt == 0) {
        continue; // 空缺记录不参与排名
      }
      float current = record.rtt;
      maxRtt = Math.max(maxRtt, current);
    }

    if (maxRtt == 0) {
      return; // 没有有效的记录值，就不计算权重分了
    }

    float v = this.getWeight() / (float) maxRtt;

    for (IpRecord record : recordList) {

      if (record.rtt == 0) {
        continue; // 空缺记录不参与排名
      }

      float current = record.rtt;
      // With weight 10 and rtts of 50 and 200, v = 0.05, so the records add 7.5 and 0. An rtt of 0
      // adds nothing.
      record.score = record.score + this.getWeight() - (float) current * v;
    }
  }
}
