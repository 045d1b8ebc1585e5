/*
 * Contract for the DNS cache: looking up and storing resolved entries by sp, domain and query
 * type, reading persisted records and IPs, recording report data, and clearing the cache.
 */
package com.alibaba.pdns.cache;

import com.alibaba.pdns.model.DnsCacheEntry;
import com.alibaba.pdns.model.DnsResponse;
import com.alibaba.pdns.model.IpRecord;

import java.util.concurrent.CopyOnWriteArrayList;

public interface DnsCacheService {

  DnsCacheEntry lookup(String sp, String domain, String qType);

  CopyOnWriteArrayList<DnsCacheEntry> getCacheSnapshot();

  CopyOnWriteArrayList<DnsCacheEntry> getRecords(boolean fromMemory);

  DnsCacheEntry createRecord(DnsResponse response);

  void saveReport(DnsCacheEntry entry);

  void saveIpsAsync(CopyOnWriteArrayList<IpRecord> ips);

  CopyOnWriteArrayList<IpRecord> getIpList();

  /**
   * Stores an entry under a cache key the caller has already built.
   */
  void putRecord(String cacheKey, DnsCacheEntry entry);

  void setCacheSize(int cacheSize);


  CopyOnWriteArrayList<DnsCacheEntry> getEnabledCache();

  CopyOnWriteArrayList<DnsCacheEntry> getAllCached();

  void cleanAsync();

  void clearCache();
}
