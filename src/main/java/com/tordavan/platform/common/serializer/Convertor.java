package com.tordavan.platform.common.serializer;

import com.tordavan.platform.cache.exception.TairCacheException;

/**
 * Turns cache keys and values into bytes and back.
 */
public interface Convertor {

    byte[] convertKey(Object key) throws TairCacheException;

    byte[] convertData(Object data) throws TairCacheException;

    Object bytes2Object(byte[] data) throws TairCacheException;

    Object keybytes2Object(byte[] key) throws TairCacheException;
}
