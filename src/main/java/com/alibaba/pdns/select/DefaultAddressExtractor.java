/*
 * Turns a cache entry into an IP string array. It first reorders the entry's records in place by
 * weighted score or by NetUtil.smartSort, as the static switch selects.
 */
package com.alibaba.pdns.select;

import android.text.TextUtils;

import com.alibaba.pdns.NetUtil;
import com.alibaba.pdns.model.DnsCacheEntry;
import com.alibaba.pdns.model.IpRecord;

import java.util.concurrent.CopyOnWriteArrayList;

public class DefaultAddressExtractor implements AddressExtractor {

  // 开关，默认是使用加权排序，false代表使用智能排序
  public static boolean useWeightSorting = true;

  private WeightCalculator weightCalculator = new WeightCalculator();

  @Override
  public String[] extractAddresses(DnsCacheEntry dnsCacheEntry) {

    // ipRecords must be non-null here. A single record needs no sorting. Sorting mutates the
    // entry's own list.
    if (dnsCacheEntry.ipRecords.size() > 1 ) {
      if (useWeightSorting) {
        weightCalculator.sortByWeight(dnsCacheEntry.ipRecords);
      } else {
        NetUtil.smartSort(dnsCacheEntry.ipRecords);
      }
    }

    return extractAddresses(dnsCacheEntry.ipRecords);
  }

  @Override
  public String[] extractAddresses(CopyOnWriteArrayList<IpRecord> recordList) {
    // Null or empty input returns null, while a list whose records are all null or have blank IPs
    // yields an empty array.
    if (recordList == null || recordList.size() == 0) {
      return null;
    }

    CopyOnWriteArrayList<String> ips = new CopyOnWriteArrayList<String>();

    for (int i = 0; i < recordList.size(); i++) {
      if (recordList.get(i) != null) {
        String ip = recordList.get(i).ip;
        if (!TextUtils.isEmpty(ip)) {
          ips.add(ip);
        }
      }
    }

    return ips.toArray(new String[0]);
  }

}
