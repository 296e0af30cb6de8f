/*
 * A source of milliseconds, which SystemTime takes from the wall clock.
 */
package com.tordavan.platform.cache.monitor;

/**
 * A clock.
 */
public interface Time {

    long getMilliseconds();
}
