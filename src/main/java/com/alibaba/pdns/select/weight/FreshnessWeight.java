/*
 * Adds a freshness bonus to each record's score that falls linearly from the full weight at update
 * time to zero after 24 hours.
 */
package com.alibaba.pdns.select.weight;

import com.alibaba.pdns.model.IpRecord;
import com.alibaba.pdns.select.WeightCalculator;
import com.alibaba.pdns.select.WeightStrategy;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 规则从 getWeight() 分扣到0分，跨度为24小时
 *
 */
public class FreshnessWeight implements WeightStrategy {

  @Override
  public float getWeight() {
    return WeightCalculator.freshnessWeight;
  }

  @Override
  public boolean isDisabled() {
    return false;
  }

  @Override
  public void applyWeights(CopyOnWriteArrayList<IpRecord> recordList) {

    // 由getWeight()线性递减到0的地方时间为24小时，设为一个常量
    long duration = 60 * 24;

    // 折算1分钟扣掉多少分
    float reduce = (float) getWeight() / (float) duration;

    for (IpRecord item : recordList) {

      if (item.updateTime == null || item.updateTime.equals("")) {
        continue;
      }

      // updateTime is epoch milliseconds as text; a non-numeric value throws
      // NumberFormatException.
      long lastUpdateTime = Long.parseLong(item.updateTime);

      // Integer division truncates to whole minutes before conversion, so 90,000 ms counts as 1
      // minute.
      float spanInMinute = (System.currentTimeMillis() - lastUpdateTime) / 1000 / 60;

      if (spanInMinute > duration)
        continue;

      // A record updated 720 minutes ago adds weight - 720 * weight / 1440, which is half the
      // weight.
      item.score = item.score + this.getWeight() - (float) spanInMinute * reduce;
    }
  }

}
