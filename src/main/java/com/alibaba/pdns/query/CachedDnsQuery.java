package com.alibaba.pdns.query;

import com.alibaba.pdns.DNSResolver;
import com.alibaba.pdns.cache.DnsCacheService;
import com.alibaba.pdns.model.DnsCacheEntry;

public class CachedDnsQuery implements DnsQuery {

  private DnsCacheService cache = null;

  public CachedDnsQuery(DnsCacheService cache) {
    this.cache = cache;
  }

  @Override
  public DnsCacheEntry query(String domain, String accountId, String groupId, boolean networkFirst) {
    DnsCacheEntry result = query(domain, accountId, groupId);

    // A null entry with networkFirst false is returned as null without counting a
    // hit. hitCount is counted only for entries served from the cache.
    if (isEmptyResult(result) && networkFirst) {
      // The network result is returned as-is and its hitCount is not incremented.
      result = DNSResolver.getInstance().getPDnsData(accountId, groupId);
    } else if (result != null) {
      result.hitCount++;
    }

    return result;
  }

  private boolean isEmptyResult(DnsCacheEntry result) {
    if (result == null || result.ipRecords == null) {
      return true;
    }

    return false;
  }

  @Override
  public DnsCacheEntry query(String domain, String accountId, String groupId) {
    DnsCacheEntry result = cache.lookup(domain, accountId, groupId);
    return result;
  }

}
