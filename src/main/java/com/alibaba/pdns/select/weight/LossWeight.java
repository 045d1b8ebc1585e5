/*
 * Adds to each record's score its loss as a share of the list's largest loss, times the loss
 * weight.
 */
package com.alibaba.pdns.select.weight;

import com.alibaba.pdns.model.IpRecord;
import com.alibaba.pdns.select.WeightCalculator;
import com.alibaba.pdns.select.WeightStrategy;

import java.util.concurrent.CopyOnWriteArrayList;

public class LossWeight implements WeightStrategy {

  @Override
  public float getWeight() {
    return WeightCalculator.lossWeight;
  }

  @Override
  public boolean isDisabled() {
    return false;
  }

  /**
   * 是对负载情况加权 权重分 = 实际值 / 最大值 * 权重
   *
   */
  @Override
  public void applyWeights(CopyOnWriteArrayList<IpRecord> recordList) {

    float maxLoss = 0;
    for (IpRecord record : recordList) {

      if (record.loss == null || record.loss.equals("")) {
        continue;
      }

      float current = Float.parseFloat(record.loss);
      maxLoss = Math.max(maxLoss, current);
    }

    // Also reached when every loss is blank, zero or negative.
    if (maxLoss == 0) {
      return; // 没有有效的记录值，就不计算权重分了
    }

    // For example, weight 20 with losses 0.1 and 0.4 gives v = 50, which adds 5 and 20. Records
    // with blank loss values get nothing.
    float v = this.getWeight() / (float) maxLoss;

    for (IpRecord record : recordList) {

      if (record.loss == null || record.loss.equals("")) {
        continue;
      }

      float current = Float.parseFloat(record.loss);
      record.score = record.score + v * current;
    }
  }

}
