package com.tordavan.platform.cache.monitor;

/**
 * The kinds of cache operation that StoreStats counts.
 */
public enum Tracked {
    PUT, GET, DELETE, NOHIT, EXCEPTION
}
