package com.tordavan.platform.cache.monitor;

import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Per kind of operation: how many were recorded, their mean time and the rate since creation.
 * Safe for many threads.
 */
public class StoreStats {

    private final long                       startMs   = SystemTime.INSTANCE.getMilliseconds();
    private final Map<Tracked, AtomicLong[]> recorded = new EnumMap<Tracked, AtomicLong[]>(Tracked.class);

    public StoreStats() {
        for (Tracked tracked : Tracked.values()) {
            recorded.put(tracked, new AtomicLong[] { new AtomicLong(), new AtomicLong() });
        }
    }

    /**
     * @param nanos elapsed time of one operation, in nanoseconds
     */
    public void recordTime(Tracked tracked, long nanos) {
        AtomicLong[] countAndNanos = recorded.get(tracked);
        countAndNanos[0].incrementAndGet();
        countAndNanos[1].addAndGet(nanos);
    }

    public long getCount(Tracked tracked) {
        return recorded.get(tracked)[0].get();
    }

    public double getAvgTimeInMs(Tracked tracked) {
        long count = getCount(tracked);
        return count == 0 ? 0 : recorded.get(tracked)[1].get() / 1000000.0 / count;
    }

    /**
     * @return operations per second since this StoreStats was made
     */
    public double getThroughput(Tracked tracked) {
        long elapsedMs = Math.max(1, SystemTime.INSTANCE.getMilliseconds() - startMs);
        return getCount(tracked) * 1000.0 / elapsedMs;
    }
}
