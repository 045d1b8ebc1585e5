/*
 * Adds to each record's score its speed as a share of the list's largest speed, times the speed
 * weight, so faster records gain more.
 */
package com.alibaba.pdns.select.weight;

import com.alibaba.pdns.model.IpRecord;
import com.alibaba.pdns.select.WeightCalculator;
import com.alibaba.pdns.select.WeightStrategy;

import java.util.concurrent.CopyOnWriteArrayList;

public class SpeedWeight implements WeightStrategy {

  @Override
  public float getWeight() {
    return WeightCalculator.speedWeight;
  }

  @Override
  public boolean isDisabled() {
    return false;
  }

  /**
   * 是对speed加权 权重分 = 实际值 / 最大值 * 权重
   *
   */
  @Override
  public void applyWeights(CopyOnWriteArrayList<IpRecord> recordList) {

    float maxSpeed = 0;
    for (IpRecord record : recordList) {

      if (record.speed == null || record.speed.equals("")) {
        continue;
      }

      // Non-numeric speed text throws NumberFormatException.
      float current = Float.parseFloat(record.speed);
      maxSpeed = Math.max(maxSpeed, current);
    }

    if (maxSpeed == 0) {
      return; // 没有有效的记录值，就不计算权重分了
    }

    // With weight 10 and speeds of 2 and 8, v = 1.25, so the records add 2.5 and 10. If no speed
    // is positive, nothing is added.
    float v = this.getWeight() / (float) maxSpeed;

    for (IpRecord record : recordList) {

      if (record.speed == null || record.speed.equals("")) {
        continue;
      }

      float current = Float.parseFloat(record.speed);
      record.score = record.score + v * current;
    }
  }

}
