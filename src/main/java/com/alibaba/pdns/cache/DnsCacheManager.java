/*
 * Keeps resolved DNS answers in an in-memory RecordCache keyed by sp, domain and query type,
 * backed by a persistent RecordStore, and gathers per-domain statistics into a JSON report.
 * createRecord turns a DnsResponse into a DnsCacheEntry, carries over IP scores from any cached
 * entry, then stores it through putRecord. lookup reads entries back and serves an expired one for
 * a grace window while a background refresh runs. Speed tests run on AsyncExecutor and change the
 * cached IpRecord objects in place. The report beans, the report strings and the record store are
 * static, so all instances share them.
 */
package com.alibaba.pdns.cache;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.pdns.AsyncExecutor;
import com.alibaba.pdns.DNSResolver;
import com.alibaba.pdns.IpStorage;
import com.alibaba.pdns.JsonUitl;
import com.alibaba.pdns.NetUtil;
import com.alibaba.pdns.log.Logger2;
import com.alibaba.pdns.model.DnsCacheEntry;
import com.alibaba.pdns.model.DnsResponse;
import com.alibaba.pdns.model.IpRecord;
import com.alibaba.pdns.model.ReportDomanInfo;
import com.alibaba.pdns.score.ScoreManager;
import com.alibaba.pdns.score.ScoreProvider;
import com.alibaba.pdns.select.AddressExtractor;
import com.alibaba.pdns.select.DefaultAddressExtractor;
import com.alibaba.pdns.sp.SPUtils;
import com.alibaba.pdns.task.TaskExecutor;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Unified DNS/HTTPDNS cache facade
 */
public class DnsCacheManager implements DnsCacheService {

  /**
   * With ttl 60 and this at 30, lookup still returns an entry aged 61 to 90 seconds while a
   * refresh runs.
   */
  public static int staleThreshold = 30; // extra TTL seconds to keep cache

  /**
   * Lower bound for an entry's TTL in createRecord, which takes the largest of this and every
   * answer's TTL, so answers with shorter TTLs still stay cached this long.
   */
  public static int defaultTtl = 60;
  /**
   * Every report bean added so far, in insertion order; report.setData points at this same list,
   * so its contents are what gets serialized.
   */
  private static final CopyOnWriteArrayList<ReportDomanInfo.DataJsonBean> reportBeans = new CopyOnWriteArrayList<>();

  /**
   * Holds only the latest serialized report, under the single key reportDomainKey; each saveReport
   * overwrites it.
   */
  private static final Map<String, String> reportStrings = new ConcurrentHashMap<>();

  public static CopyOnWriteArrayList<ReportDomanInfo.DataJsonBean> getReportBeans() {
    return reportBeans;
  }

  public static Map<String, String> getReportStrings() {
    return reportStrings;
  }

  /**
   * Score given to an IP with no earlier measurement; speedTestAsync uses the same 9999 for a
   * failed test.
   */
  public static int timeoutRtt = 9999;

  /**
   * Returns the bean stored under the entry's sp/host/qType report key, or null when the map is
   * null, empty or lacks that key.
   */
  private static ReportDomanInfo.DataJsonBean findReportBean(
      Map<String, ReportDomanInfo.DataJsonBean> reportBeanMap, DnsCacheEntry entry) {
    ReportDomanInfo.DataJsonBean dataJsonBean = null;
    if (reportBeanMap == null) {
      return null;
    }
    if (reportBeanMap.size() > 0) {
      final String key = SPUtils.getFindReportKey(entry.sp, entry.host, entry.qType);
      if (reportBeanMap.containsKey(key)) {
        dataJsonBean = reportBeanMap.get(key);
      }
    }
    return dataJsonBean;
  }


  private void updateReport(DnsCacheEntry entry, ReportDomanInfo.DataJsonBean dataJsonBean) {
    fillReportBean(entry, dataJsonBean);
  }


  /**
   * Maps each report key to the same bean object held in reportBeans, so an update found through
   * this map also reaches the serialized report.
   */
  private static final Map<String, ReportDomanInfo.DataJsonBean> reportBeanMap =
      new ConcurrentHashMap<>();

  /**
   * Static and reassigned by each constructor, so the last instance created decides the store that
   * every instance uses; null until the first construction.
   */
  private static volatile RecordStore recordStore = null;
  private AddressExtractor dnsStorage = null;

  private ScoreProvider speedTester = null;
  private CopyOnWriteArrayList<String> excludedDomains= null;

  private ReportDomanInfo report = new ReportDomanInfo();


  public DnsCacheManager(Context context) {
    if (context == null) {
      throw new RuntimeException("DnsCacheManager init; context can not be null!!!");
    }
    dnsStorage = new DefaultAddressExtractor();
    speedTester = new ScoreManager();
    // Keys derived from the resolver's configured domains and query type; putRecord checks them to
    // decide whether an existing cached entry is replaced.
    excludedDomains=RecordCache.getCacheKeys(DNSResolver.domains,DNSResolver.qType);
    recordStore = RecordStore.getInstance(context);
  }

  @Override
  public CopyOnWriteArrayList<DnsCacheEntry> getAllCached() {
    CopyOnWriteArrayList<DnsCacheEntry> list = new CopyOnWriteArrayList<DnsCacheEntry>();
    DnsCacheEntry entry = null;
    // Each key is read again through RecordCache.get; any exception stops the scan and returns the
    // entries collected so far, and a null map gives an empty list.
    try {
      if(RecordCache.getMap() != null){
        for (Map.Entry<String, CacheNode> map : RecordCache.getMap().entrySet()) {
          if (RecordCache.get(map.getKey()) != null
              && RecordCache.get(map.getKey()).getValue() != null) {
            entry= (DnsCacheEntry) RecordCache.get(map.getKey()).getValue();
          }
          if (entry != null) {
            list.add(entry);
          }
        }
      }
    } catch (Exception e) {
      return list;
    }

    return list;
  }

  @Override
  public void cleanAsync() {
    // The persistent store and the in-memory cache are both cleared on a TaskExecutor thread, so
    // this returns before either is empty; nothing is scheduled when no store is set.
    if (recordStore != null) {
      TaskExecutor.getInstance().execute(new Runnable() {
        @Override public void run() {
          recordStore.clear();
          RecordCache.clear();
        }
      });
    }
  }

  /**
   * Clears only the in-memory cache, synchronously, and leaves the persistent store untouched.
   */
  @Override public void clearCache() {
     RecordCache.clear();
  }


  /**
   * Used when no bean exists for the entry's report key: creates one, registers it in both
   * reportBeanMap and reportBeans, and refreshes the report's header fields.
   */
  private void addReport(DnsCacheEntry entry) {
    if (entry == null) {
      return;
    }
    ReportDomanInfo.DataJsonBean dataJsonBean =
        new ReportDomanInfo.DataJsonBean();
    dataJsonBean.setSp(entry.sp);
    dataJsonBean.setDomain(entry.host);
    dataJsonBean.setType(entry.qType);
    dataJsonBean.setCacheDnsNum(entry.cacheDnsNum);

    // Only these two sources count as a request and set the RTT figures; for other sources the RTT
    // fields keep their defaults.
    if (entry.source.equals("pdns") || entry.source.equals("aysnc_pdns")) {
      // The count starts at one more than the entry's own requestPDnsNum.
      dataJsonBean.setRequestPDnsNum(entry.requestPDnsNum + 1);
      dataJsonBean.setAvgRrt(entry.rtt);
      dataJsonBean.setMaxRrt(entry.rtt);
    }
    countResult(entry, dataJsonBean);
    String key = SPUtils.getFindReportKey(entry.sp, entry.host, entry.qType);
    reportBeanMap.put(key, dataJsonBean);
    reportBeans.add(dataJsonBean);
    report.setData(reportBeans);
    report.setTermIp(NetUtil.getLocalIp());
    report.setAcountId(DNSResolver.getAccountId());
    report.setPlatform("android");
    report.setSdkVersion("2.0.0");
    report.setTimestamp(System.currentTimeMillis());
    report.setPreloadMethodNum(SPUtils.getInt("preloadDomainKey", 0));
    report.setResolverMeothdNum(SPUtils.getInt("resolverMeothdNum", 0));
  }

  // -- cache APIs --


  @Override
  public DnsCacheEntry lookup(String sp, String domain, String qType) {
    // Returns the cached entry for the key, or null when caching is off, the key is missing, the
    // entry is past ttl plus staleThreshold, or an exception occurs. With ttl 60, staleThreshold
    // 30 and an entry stored at second 1000: at 1050 it is returned as is, at 1070 it is returned
    // and a refresh starts, and at 1095 null comes back.
    DnsCacheEntry entry = null;
    long start = 0;
    try {
      String cacheKey = SPUtils.getSPCacheKey(sp, domain, qType);
      start = System.nanoTime();
      if (DNSResolver.enableCache) {
        DnsCacheEntry cached;
        if(RecordCache.get(cacheKey)==null){
          cached=null;
        }else {
          cached= (DnsCacheEntry) RecordCache.get(cacheKey).getValue();
        }

        Logger2.printIfEnabled("data from pdnscache time:" + (System.nanoTime() - start) / 1000 + "\u03bcs");

        if(cached!=null&&cached.ips!=null){
          // Stores the found entry again under its key; putRecord's exclusion rule decides whether
          // the stored one is replaced.
          putRecord(cacheKey,cached);
        }
        if (cached != null && isExpired(cached, 0)) {
          // expired but still within the stale window: serve it and refresh in the background
          if (!isExpired(cached, staleThreshold)) {
            DNSResolver.getInstance().getPDnsDataAsync(domain, qType);
            return cached;
          }
        } else {
          entry = cached;
        }
      } else {
        // With caching disabled, each lookup clears the resolver's state and returns null.
        DNSResolver.getInstance().clear();
        return null;
      }
    } catch (Exception e) {
    }
    return entry;
  }

  @Override
  public CopyOnWriteArrayList<DnsCacheEntry> getEnabledCache() {
    // Collects entries within three seconds of their TTL or past it; with caching disabled it
    // clears the resolver and returns null instead of a list.
    if (DNSResolver.enableCache) {
      DnsCacheEntry entry = null;
      CopyOnWriteArrayList<DnsCacheEntry> list =new CopyOnWriteArrayList<DnsCacheEntry>();
      try {
        if(RecordCache.getMap() != null){
          for (Map.Entry<String, CacheNode> map : RecordCache.getMap().entrySet()) {
            if (RecordCache.get(map.getKey()) != null
                && RecordCache.get(map.getKey()).getValue() != null) {
              entry= (DnsCacheEntry) RecordCache.get(map.getKey()).getValue();
            }
            if (isExpiring(entry)) {
              list.add(entry);
            }
          }
        }
      } catch (Exception e) {
        return list;
      }

      return list;
    } else {
      DNSResolver.getInstance().clear();
      return null;
    }
  }

  /**
   * True once an entry's age exceeds ttl minus 3 seconds; with ttl 60 and the entry stored at
   * second 1000, this holds from 1058 on.
   */
  private boolean isExpiring(DnsCacheEntry entry) {
    return isExpired(entry, -3);
  }



  /**
   * Build the report for a single entry
   */
  private ReportDomanInfo buildReport(DnsCacheEntry entry) {
    if (entry == null) {
      return null;
    }
    try {
      // A bean already stored for the entry's key is updated in place, otherwise a new one is
      // added; exceptions are swallowed and the shared report comes back in whatever state it
      // reached.
      if (reportBeans != null && reportBeans.size() > 0) {
        ReportDomanInfo.DataJsonBean dataJsonBean =
            findReportBean(reportBeanMap,  entry);
        if (dataJsonBean != null) {
          updateReport(entry, dataJsonBean);
        } else {
          addReport(entry);
        }
      } else if (reportBeans != null && reportBeans.size() == 0) {
        addReport(entry);
      }
    } catch (Exception e) {

    }
    return report;
  }


  /**
   * Merges one more resolution into an existing bean: sp, domain and type keep their stored
   * values, and the cache count is overwritten with the entry's.
   */
  private void fillReportBean(DnsCacheEntry entry, ReportDomanInfo.DataJsonBean dataJsonBean) {
    if (entry == null) {
      return;
    }
    dataJsonBean.setSp(dataJsonBean.getSp());
    dataJsonBean.setDomain(dataJsonBean.getDomain());
    dataJsonBean.setType(dataJsonBean.getType());
    dataJsonBean.setCacheDnsNum(entry.cacheDnsNum);

    if (entry.source.equals("pdns") || entry.source.equals("aysnc_pdns")) {
      dataJsonBean.setRequestPDnsNum(dataJsonBean.getRequestPDnsNum() + 1);
      // The average moves halfway toward each new RTT: an average of 40 followed by an RTT of 80
      // becomes 60, and a following RTT of 20 makes it 40.
      dataJsonBean.setAvgRrt(
          (entry.rtt + dataJsonBean.getAvgRrt()) / 2.0F);
      // Keeps the largest RTT seen so far.
      dataJsonBean.setMaxRrt(Math.max(entry.rtt, dataJsonBean.getMaxRrt()));
    } else {
      dataJsonBean.setAvgRrt(dataJsonBean.getAvgRrt());
      dataJsonBean.setMaxRrt(dataJsonBean.getMaxRrt());
    }
    countResult(entry, dataJsonBean);

    // The header fields are refreshed on every merge, so the timestamp shows the latest update.
    report.setTermIp(NetUtil.getLocalIp());
    report.setAcountId(DNSResolver.getAccountId());
    report.setPlatform("android");
    report.setSdkVersion("2.0.0");
    report.setTimestamp(System.currentTimeMillis());
    report.setPreloadMethodNum(SPUtils.getInt("preloadDomainKey", 0));
    report.setResolverMeothdNum(SPUtils.getInt("resolverMeothdNum", 0));
  }

  @Override
  public CopyOnWriteArrayList<DnsCacheEntry> getCacheSnapshot() {
    // Null before any DnsCacheManager has been constructed, because recordStore is static.
    if (recordStore == null) {
      return null;
    } else {
      return recordStore.getAll();
    }
  }

  @Override
  public DnsCacheEntry createRecord(DnsResponse dnsResponse) {
    // Builds a new entry stamped with the current time in seconds, stores it under the
    // sp/host/qType cache key and returns it; null comes back only for a null response.
    DnsCacheEntry entry = null;
    if (dnsResponse == null) {
      return entry;
    }
    String qType = dnsResponse.qType;
    String host = dnsResponse.host;
    String sp = dnsResponse.sp;
    entry = new DnsCacheEntry();
    entry.qType = qType;
    entry.sp = sp;
    entry.host = host;
    entry.rtt = dnsResponse.rtt;
    entry.source = dnsResponse.source;
    entry.statusCode = dnsResponse.statusCode;
    entry.time = (int) (System.currentTimeMillis() / 1000L);
    entry.ips = new CopyOnWriteArrayList<IpRecord>();

    int ttl = defaultTtl;

    // The existing entry is read through lookup, so this can also start a background refresh; a
    // missing or fully expired entry means no scores are carried over.
    DnsCacheEntry cacheEntry = lookup(sp,host,qType);
    ConcurrentHashMap<String,Float> temKeyMap=new ConcurrentHashMap<>();
    if(cacheEntry!=null){
      CopyOnWriteArrayList<IpRecord> ipRecords= cacheEntry.ips;
      if(ipRecords!=null&&!ipRecords.isEmpty()&&ipRecords.size()>0) {
        for (IpRecord ipRecord : ipRecords) {
          //cache values
          float temScore=ipRecord.score;
          temKeyMap.put(ipRecord.ip,temScore);
        }
      }
    }
    String ips="";
    for (DnsResponse.ResponseIp ip : dnsResponse.ips) {
      if (ip == null) {
        continue;
      }
      // Every non-null answer raises the TTL, even one whose IP string is empty: with defaultTtl
      // 60 and answers of 30 and 120 seconds, the entry's TTL is 120.
      ttl = Math.max(ttl, ip.ttl);
      if (!TextUtils.isEmpty(ip.ip)) {
        IpRecord record = new IpRecord();
        record.ip = ip.ip;
        record.ttl = ip.ttl;
        record.recordType = ip.recordType;
        record.port = 80;
        record.sp = entry.sp;
        // keep the score previously measured for this ip
        ips+=record.ip+";";

        // An IP found in the previous entry keeps its score; a new IP starts at timeoutRtt.
        Float s= temKeyMap.get(ip.ip);
        if(s!=null){
          record.score=s;
        }else {
          record.score=timeoutRtt;
        }

        entry.ips.add(record);
      }
    }
    entry.ttl = ttl;

    // Drops the trailing semicolon, turning a;b; into a;b; with no usable IP, joinedIps stays
    // unset.
    if(ips.length()>1){
      entry.joinedIps = ips.substring(0, ips.length()-1);
    }

    if (entry.ips != null) {
      // The speed test works on these same IpRecord objects in the background, so the stored
      // entry's scores can change after this method returns; extraction and storing do not wait
      // for it.
      if (DNSResolver.isEnableSpeedTest()) {
        speedTestAsync(entry);
      }
      dnsStorage.extractAddresses(entry);
      putRecord(SPUtils.getSPCacheKey(sp, entry.host, dnsResponse.qType),entry);
    }
    return entry;
  }



  /**
   * For each IP, a score above -1 counts as a success and is stored with the test time and an
   * incremented successCount; any other score sets 9999 and increments failCount. The counters are
   * kept as strings and parsed for each increment. Afterwards the addresses are extracted again
   * from the updated entry and the IPs are saved through IpStorage.
   */
  public void speedTestAsync(final DnsCacheEntry entry) {
    AsyncExecutor.execute(new Runnable() {
      @Override public void run() {
        if (entry == null) {
          return;
        }
        CopyOnWriteArrayList<IpRecord> ips = entry.ips;
        if (ips == null || ips.size() < 1) {
          return;
        }
        boolean scored = true;
        for (IpRecord ip : ips) {
          if (ip != null) {
            Long now = System.currentTimeMillis();
            float score = speedTester.getScore(ip.ip, entry.host);
            scored = score > -1;
            if (scored) {
              ip.score = score;
              ip.testTime = now;
              String oldScore = String.valueOf(ip.successCount);
              int newScore = Integer.valueOf(oldScore) + 1;
              ip.successCount = String.valueOf(newScore);
              ip.successTime = String.valueOf(System.currentTimeMillis());
            } else {
              ip.score = 9999.0F;
              ip.testTime = now;
              String oldScore = String.valueOf(ip.failCount);
              int newScore = Integer.valueOf(oldScore) + 1;
              ip.failCount = String.valueOf(newScore);
              ip.failTime = String.valueOf(System.currentTimeMillis());
            }
          }
        }
        dnsStorage.extractAddresses(entry);
        IpStorage.save(ips);
      }
    });
  }


  @Override
  public void saveReport(DnsCacheEntry entry) {
    // Rebuilds the report with this entry, serializes it and stores the JSON under
    // reportDomainKey, replacing the previous string; a failure leaves the old string in place.
    if (entry != null) {
      try {
        ReportDomanInfo report =
            buildReport(entry);
        String reportString = JsonUitl.objectToString(report);
        reportStrings.put("reportDomainKey", reportString);
      } catch (Exception e) {

      }
    }
  }


  /**
   * Increments the bean counter named for the status code, for example successNum for 200 and
   * timeoutErro for 504; a code with no case changes nothing.
   */
  public void countResult(DnsCacheEntry entry, ReportDomanInfo.DataJsonBean dataJsonBean) {
    switch (entry.statusCode) {
      case 100:
        dataJsonBean.setLocalErro(dataJsonBean.getLocalErro() + 1);
        break;

      case 101:
        dataJsonBean.setGobackLocaldnsNum(dataJsonBean.getGobackLocaldnsNum() + 1);
        break;

      case 200:

        dataJsonBean.setSuccessNum(dataJsonBean.getSuccessNum() + 1);
        break;

      case 400:

        dataJsonBean.setUrlParameterErro(dataJsonBean.getUrlParameterErro() + 1);
        break;

      case 401:

        dataJsonBean.setNoPermissionErro(dataJsonBean.getNoPermissionErro() + 1);
        break;

      case 404:

        dataJsonBean.setUrlPathErro(dataJsonBean.getUrlPathErro() + 1);
        break;

      case 500:

        dataJsonBean.setNoResponseErro(dataJsonBean.getNoResponseErro() + 1);

        break;

      case 504:

        dataJsonBean.setTimeoutErro(dataJsonBean.getTimeoutErro() + 1);
        break;
    }
  }

  @Override
  public CopyOnWriteArrayList<DnsCacheEntry> getRecords(boolean b) {
    // Passes the flag to the store unchanged; null until a store exists.
    if(recordStore ==null){
      return null;
    }else {
      return recordStore.getRecords(b);
    }
  }

  @Override
  public CopyOnWriteArrayList<IpRecord> getIpList() {
   if(recordStore==null){
     return null;
   }else {
     return recordStore.getIps();
   }
  }

  @Override
  public void setCacheSize(int number) {
    // Sets the limit through RecordCache's static setter, not on this instance.
    RecordCache.setMaxSize(number);
  }

  /**
   * An existing key is replaced unless it is in excludedDomains and the entry is the one already
   * cached; an excluded key takes a new entry. A missing key is always inserted, excluded or not.
   */
  @Override
  public void putRecord(String cacheKey, DnsCacheEntry entry) {
    // Any exception is swallowed, so callers get no signal that the store failed.
    try {
    if(RecordCache.get(cacheKey)!=null){
      if(RecordCache.get(cacheKey).getValue()!=null&&(DnsCacheEntry) RecordCache.get(cacheKey).getValue()!=null){
        if(cacheKey!=null&&(!excludedDomains.contains(cacheKey)||RecordCache.get(cacheKey).getValue()!=entry)) {
          RecordCache.remove(cacheKey);
          RecordCache.put(cacheKey, entry);
        }
      }
    }else {
      RecordCache.put(cacheKey,entry);
    }}catch (Exception e){
    }
  }

  /**
   * Works in whole seconds: an entry has expired when now minus entry.time exceeds ttl plus
   * offset, so a positive offset extends its life and a negative one shortens it. A null entry
   * never counts as expired.
   */
  private boolean isExpired(DnsCacheEntry entry, int offset) {
    boolean timeOut = false;
    if (entry != null) {
      int time = entry.time;
      int ttl = entry.ttl;
      int timestamp = (int) (System.currentTimeMillis() / 1000);
      if (timestamp - time > ttl + offset) {
        timeOut = true;
      }
    }
    return timeOut;
  }

  @Override
  public void saveIpsAsync(final CopyOnWriteArrayList<IpRecord> ips) {
    // The write runs on a TaskExecutor thread, where a null list is skipped; with no store,
    // nothing is scheduled.
    if (recordStore != null) {
      TaskExecutor.getInstance().execute(new Runnable() {
        @Override public void run() {
          if (ips != null) {
            recordStore.saveIps(ips);
          }
        }
      });
    }
  }
}
