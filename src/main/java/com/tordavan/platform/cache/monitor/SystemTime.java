/*
 * Time backed by System.currentTimeMillis; StoreStats reads it through the shared INSTANCE.
 */
package com.tordavan.platform.cache.monitor;

/**
 * The wall clock.
 */
public class SystemTime implements Time {

    public static final SystemTime INSTANCE = new SystemTime();

    @Override
    public long getMilliseconds() {
        return System.currentTimeMillis();
    }
}
