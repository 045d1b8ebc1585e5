/*
 * Turns resolved DNS data into IP string arrays, either from a whole cache entry or directly from
 * a list of IP records.
 */
package com.alibaba.pdns.select;

import com.alibaba.pdns.model.DnsCacheEntry;
import com.alibaba.pdns.model.IpRecord;

import java.util.concurrent.CopyOnWriteArrayList;

public interface AddressExtractor {

  /**
   * 从DnsCacheEntry中提取出ip地址
   */
  public abstract String[] extractAddresses(DnsCacheEntry dnsCacheEntry);

  /**
   * 从IpRecord List提取出ip字符串数组
   */
  public abstract String[] extractAddresses(CopyOnWriteArrayList<IpRecord> recordList);

}
