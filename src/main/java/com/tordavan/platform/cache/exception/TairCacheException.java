package com.tordavan.platform.cache.exception;

/**
 * Checked failure of a cache call, such as a key or value the convertor cannot handle.
 */
public class TairCacheException extends Exception {

    private static final long serialVersionUID = 4270593136158307436L;

    public TairCacheException(String msg) {
        super(msg);
    }
}
