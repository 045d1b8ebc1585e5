/*
 * Gathers process diagnostics: a text dump of the resolver's DNS cache entries, CPU usage from two
 * reads of /proc/stat, and memory figures from ActivityManager, Debug and Runtime, all written
 * through Logger2. A lazily created singleton holds the memory methods, and they read the static
 * appContext. setContext must therefore run before those calls, because the constructor only
 * stores whatever appContext already holds. CPU rates come from how much the total and idle
 * counters grow between the two reads.
 */
package com.alibaba.pdns.log;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;

import com.alibaba.pdns.DNSResolver;
import com.alibaba.pdns.model.DnsCacheEntry;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SystemMonitor {
    /**
     * Built once inside the class lock; the outer null check lets later calls skip locking.
     */
    private static SystemMonitor instance = null;
    private static Context appContext;
    private final static String TAG = "d";

    /**
     * Writes into the static field, so when getInstance passes appContext back in, this reassigns
     * the same value.
     */
    private SystemMonitor(Context context) {
        appContext = context;
    }

    public static SystemMonitor getInstance() {
        if (instance == null) {
            synchronized (SystemMonitor.class) {
                if (instance == null) {
                    instance = new SystemMonitor(appContext);
                }
            }
        }
        return instance;
    }

    /**
     * Because the field is static, a later call also changes the Context used by an instance that
     * already exists.
     */
    public static void setContext(Context context) {
        appContext = context;
    }

    /**
     * Appends toLogString of each cached entry in iteration order, passes the text to
     * Logger2.printIfEnabled and returns it. A null cache list returns an empty string and prints
     * nothing.
     */
    public static String dumpDnsCache() {
        StringBuilder builder = new StringBuilder();
        CopyOnWriteArrayList<DnsCacheEntry> caches = DNSResolver.getInstance().getDnsCacheManager().getAllCaches();
        if (caches != null) {
            Iterator e = caches.iterator();
            while (e.hasNext()) {
                DnsCacheEntry cache = (DnsCacheEntry) e.next();
                builder.append(cache.toLogString());
            }
            Logger2.printIfEnabled(builder.toString());
        }
        return builder.toString();
    }

    /**
     * Matches one space followed by digits, and the space is trimmed before parsing. The digit in
     * a cpuN label has no space before it, so only the counters are matched.
     */
    private static final Pattern NUMBER_PATTERN = Pattern.compile(" [0-9]+");


    /**
     * cpu使用率,每隔50ms采样一次
     */
    private static double cpu0Rate = 0;
    private static double cpu1Rate = 0;
    private static double cpu2Rate = 0;
    private static double cpu3Rate = 0;
    /**
     * Per-core counters for the four cores that sampleCpuRates reads. Element 0 holds the first
     * pass over /proc/stat and element 1 the second. The total arrays sum every number on the
     * core's line, and the idle arrays hold the fourth number.
     */
    private static long[] cpu0_total = new long[2];
    public static long[] cpu1_total = new long[2];
    private static long[] cpu2_total = new long[2];
    private static long[] cpu3_total = new long[2];
    private static long[] cpu0_idle = new long[2];
    private static long[] cpu1_idle = new long[2];
    private static long[] cpu2_idle = new long[2];
    private static long[] cpu3_idle = new long[2];

    /**
     * Reads /proc/stat twice, adding the numbers on the cpu0 to cpu3 lines into the arrays above.
     * It then sets each core's rate to the busy share of the counters' growth between the two
     * passes. Both elements are zeroed at the start of each pass, so earlier calls leave no trace.
     * A core whose line is missing fails the guard below and keeps its previous rate.
     */
    public static void sampleCpuRates() {
        BufferedReader localBufferedReader = null;
        for (int i = 0; i < 2; i++) {
            cpu0_total[i] = 0;
            cpu1_total[i] = 0;
            cpu2_total[i] = 0;
            cpu3_total[i] = 0;
            cpu0_idle[i] = 0;
            cpu1_idle[i] = 0;
            cpu2_idle[i] = 0;
            cpu3_idle[i] = 0;
            try {
                FileReader localFileReader = new FileReader("/proc/stat");
                localBufferedReader = new BufferedReader(localFileReader, 8192);
                String line;
                while ((line = localBufferedReader.readLine()) != null) {
                    if (line.toLowerCase().startsWith("cpu0")) {
                        // k counts the numbers already read on this line. In the /proc/stat cpu
                        // layout (user, nice, system, idle, ...) the fourth number, k == 3, is
                        // idle time.
                        int k = 0;
                        Matcher m = NUMBER_PATTERN.matcher(line);
                        while (m.find()) {
                            try {
                                long temp = Long.parseLong(m.group(0).trim());
                                cpu0_total[i] += temp;
                                if (k == 3) {
                                    cpu0_idle[i] += temp;
                                }
                                k++;
                            } catch (NumberFormatException e) {
                            }
                        }
                    }

                    if (line.toLowerCase().startsWith("cpu1")) {
                        int k = 0;
                        Matcher m = NUMBER_PATTERN.matcher(line);
                        while (m.find()) {
                            try {
                                long temp = Long.parseLong(m.group(0).trim());
                                cpu1_total[i] += temp;
                                if (k == 3) {
                                    cpu1_idle[i] += temp;
                                }
                                k++;
                            } catch (NumberFormatException e) {
                            }
                        }
                    }

                    if (line.toLowerCase().startsWith("cpu2")) {
                        int k = 0;
                        Matcher m = NUMBER_PATTERN.matcher(line);
                        while (m.find()) {
                            try {
                                long temp = Long.parseLong(m.group(0).trim());
                                cpu2_total[i] += temp;
                                if (k == 3) {
                                    cpu2_idle[i] += temp;
                                }
                                k++;
                            } catch (NumberFormatException e) {
                            }
                        }
                    }

                    if (line.toLowerCase().startsWith("cpu3")) {
                        int k = 0;
                        Matcher m = NUMBER_PATTERN.matcher(line);
                        while (m.find()) {
                            try {
                                long temp = Long.parseLong(m.group(0).trim());
                                cpu3_total[i] += temp;
                                if (k == 3) {
                                    cpu3_idle[i] += temp;
                                }
                                k++;
                            } catch (NumberFormatException e) {
                            }
                        }
                    }

                    // The 50 ms sleep runs after every line read in the first pass, not once
                    // between passes. A 20-line /proc/stat therefore delays the second read by
                    // about one second.
                    if (i == 0) {
                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException e) {
                        }
                    }
                }

            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (localBufferedReader != null) {
                    try {
                        localBufferedReader.close();
                    } catch (IOException e) {
                    }
                }
            }
        }

        // Busy is total minus idle, and the rate is busy growth divided by total growth. For
        // example, totals of 1000 and 1200 with idle of 600 and 750 give
        // ((1200-750)-(1000-600))/200 = 50/200 = 0.25. The guard skips a zero reading and an
        // unchanged total, which would divide by zero.
        if (cpu0_total[0] > 0 && cpu0_total[1] > 0
                && cpu0_total[0] != cpu0_total[1])
            cpu0Rate = ((cpu0_total[1] - cpu0_idle[1]) - (cpu0_total[0] - cpu0_idle[0])) * 1.0 / (cpu0_total[1] - cpu0_total[0]);
        if (cpu1_total[0] > 0 && cpu1_total[1] > 0
                && cpu1_total[0] != cpu1_total[1])
            cpu1Rate = ((cpu1_total[1] - cpu1_idle[1]) - (cpu1_total[0] - cpu1_idle[0])) * 1.0 / (cpu1_total[1] - cpu1_total[0]);
        if (cpu2_total[0] > 0 && cpu2_total[1] > 0
                && cpu2_total[0] != cpu2_total[1])
            cpu2Rate = ((cpu2_total[1] - cpu2_idle[1]) - (cpu2_total[0] - cpu2_idle[0])) * 1.0 / (cpu2_total[1] - cpu2_total[0]);
        if (cpu3_total[0] > 0 && cpu3_total[1] > 0
                && cpu3_total[0] != cpu3_total[1])
            cpu3Rate = ((cpu3_total[1] - cpu3_idle[1]) - (cpu3_total[0] - cpu3_idle[0])) * 1.0 / (cpu3_total[1] - cpu3_total[0]);

        // Goes through Logger2.warn, so it can pass the level check only when currentLevel is 4 or
        // less.
        Logger2.warn("CpuUtils", "abc---- cpu0_rate:" + cpu0Rate + ", cpu1_rate:" + cpu1Rate + ", cpu2_rate:" + cpu2Rate + ", cpu3_rate:" + cpu3Rate);
    }

    /**
     * Runs a shell command through su and reads its standard output line by line, ending each line
     * with a newline. An IOException while starting the process or reading its output returns an
     * empty string.
     */
    private String readDumpsysMeminfo() {
        String res = "";
        try {
            Process process = Runtime.getRuntime().exec("su -c dumpsys meminfo com.demo.example");
            BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()), 4096);
            StringBuilder builder = new StringBuilder();
            String line;
            while ((line = in.readLine()) != null) {
                builder.append(line).append("\n");
            }
            res = builder.toString();
        } catch (IOException e) {
            res = "";
        }
        return res;
    }

    /**
     * Whole-machine variant of sampleCpuRates: every line starting with cpu, including the summary
     * line and each per-core line, is added into one total and one idle pair. It returns the rate
     * with two decimals, for example "cpu:0.25", or "cpu:-1.00" when the guard below fails.
     */
    public static String getCpuUsage() {
        BufferedReader localBufferedReader = null;
        int cpu = -1;
        long[] cpu_total = new long[2];
        long[] cpu_idle = new long[2];
        for (int i = 0; i < 2; i++) {
            cpu_total[i] = 0;
            cpu_idle[i] = 0;
            try {
                FileReader localFileReader = new FileReader("/proc/stat");
                localBufferedReader = new BufferedReader(localFileReader, 8192);
                String line;
                int current_cpu = 0;
                while ((line = localBufferedReader.readLine()) != null
                        && (i == 0 || (current_cpu < cpu))) {
                    if (line.toLowerCase().startsWith("cpu")) {
                        current_cpu++;
                        int k = 0;
                        Matcher m = NUMBER_PATTERN.matcher(line);
                        while (m.find()) {
                            try {
                                long temp = Long.parseLong(m.group(0).trim());
                                cpu_total[i] += temp;
                                if (k == 3) {
                                    cpu_idle[i] += temp;
                                }
                                k++;
                            } catch (NumberFormatException e) {
                            }
                        }
                    }
                    if (i == 0) {
                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException e) {
                        }
                        cpu = current_cpu;
                    }
                }

            } catch (IOException e) {
            } finally {
                if (localBufferedReader != null) {
                    try {
                        localBufferedReader.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
        double mCpuRate = -1;
        if (cpu_total[0] > 0 && cpu_total[1] > 0 && cpu_total[0] != cpu_total[1])
            mCpuRate = ((cpu_total[1] - cpu_idle[1]) - (cpu_total[0] - cpu_idle[0])) * 1.0 / (cpu_total[1] - cpu_total[0]);
        Logger2.warn("CpuUtils", "abc---- cpu_rate:" + mCpuRate);
        return String.format("cpu:%.2f", mCpuRate);
    }

    /**
     * 获取当前分配、空闲内存大小等数据
     */
    public void logSystemMemory() {
        // Needs appContext to be set first. It reads system-wide free memory and the low-memory
        // threshold from ActivityManager, this process's heap breakdown in kilobytes from
        // Debug.MemoryInfo, and the VM heap figures from Runtime.
        ActivityManager activityManager = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(mi);
        Debug.MemoryInfo info = new Debug.MemoryInfo();
        Debug.getMemoryInfo(info);
        // Bytes are divided by 1024*1024 to give megabytes. For example, a maxMemory of
        // 268,435,456 bytes logs as 256.0M.
        float maxMem = (float) (Runtime.getRuntime().maxMemory() * 1.0 / (1024 * 1024));
        float totalMem = (float) (Runtime.getRuntime().totalMemory() * 1.0 / (1024 * 1024));
        float freeMem = (float) (Runtime.getRuntime().freeMemory() * 1.0 / (1024 * 1024));
        Logger2.verbose(TAG, "-----------------------------------------------------");
        // Shifting right by 10 turns bytes into kilobytes. For example, 2,097,152 >> 10 logs as
        // 2048k.
        Logger2.info(TAG, "系统剩余内存:" + (mi.availMem >> 10) + "k");
        Logger2.info(TAG, "系统是否处于低内存运行：" + mi.lowMemory);
        Logger2.info(TAG, "系统剩余内存低于" + (mi.threshold >> 10) + "时就看成低内存运行");
        Logger2.info(TAG, "----------------------------------------------------");
        Logger2.info(TAG, "dalvikPrivateDirty:" + info.dalvikPrivateDirty
                + "k");
        Logger2.info(TAG, "dalvikPss:" + info.dalvikPss + "k");
        Logger2.info(TAG, "dalvikSharedDirty:" + info.dalvikSharedDirty + "k");
        Logger2.info(TAG, "nativePrivateDirty:" + info.nativePrivateDirty
                + "k");
        Logger2.info(TAG, "nativePss:" + info.nativePss + "k");
        Logger2.info(TAG, "nativeSharedDirty:" + info.nativeSharedDirty + "k");
        Logger2.info(TAG, "otherPrivateDirty:" + info.otherPrivateDirty + "k");
        Logger2.info(TAG, "otherPss:" + info.otherPss + "k");
        Logger2.info(TAG, "otherSharedDirty:" + info.otherSharedDirty + "k");
        Logger2.info(TAG, "-----------------------------------------------------");
        Logger2.info(TAG, "最大分配内存:"+maxMem+"M");
        Logger2.info(TAG, "剩余的内存:" + freeMem + "M");
        Logger2.info(TAG, "当前分配的总内存:"+totalMem+"M");
        Logger2.verbose(TAG, "-----------------------------------------------------");
    }

    /**
     * 查看当前应用进程可用内存
     */
    public void logProcessMemory() {
        // Needs appContext. A null process list returns before logging. For each listed process it
        // logs the Runtime max heap and the native heap size, allocated bytes and free bytes in
        // megabytes.
        ActivityManager activityManager = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        if (processes == null) {
            return;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : processes) {
            int pid = appProcess.pid; // pid
            int uid = appProcess.uid; // uid
            String processName = appProcess.processName; // 进程名
            android.os.Debug.MemoryInfo[] memoryInfo = activityManager.getProcessMemoryInfo(new int[]{pid});

            // Runtime and Debug describe the calling process, so these values do not depend on
            // which list entry is being visited.
            double maxMem = (double) (Runtime.getRuntime().maxMemory() * 1.0 / (1024 * 1024));
            double totalMem = (double) (Debug.getNativeHeapSize() * 1.0 / (1024 * 1024));//当前分配的总内存
            double freeMem = (double) (Debug.getNativeHeapAllocatedSize() * 1.0 / (1024 * 1024));//已经使用的内存

            double residualMem = (double) (Debug.getNativeHeapFreeSize() * 1.0 / (1024 * 1024));//剩余的内存
            Logger2.verbose(TAG, "-----------------------------------------------------");
            Logger2.info(TAG, "最大分配内存:"+maxMem+"M");
            Logger2.info(TAG, "当前分配的总内存:"+totalMem+"M");
            Logger2.info(TAG, "已经使用的内存:"+freeMem+"M");
            Logger2.info(TAG, "剩余的内存:" + residualMem + "M");
            Logger2.verbose(TAG, "-----------------------------------------------------");
        }
    }

    private void noOp() {
    }
}
