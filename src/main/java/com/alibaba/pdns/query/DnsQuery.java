/*
 * Contract for cached DNS lookups by domain, account and group, with a flag variant allowing a
 * fresh fetch.
 */
package com.alibaba.pdns.query;

import com.alibaba.pdns.model.DnsCacheEntry;

public interface DnsQuery {

  public DnsCacheEntry query(String domain, String accountId, String groupId, boolean networkFirst);

  /**
   * 传入domain，从缓存中查询对应的记录
   */
  public DnsCacheEntry query(String domain, String accountId, String groupId);
}
