/*
 * Unchecked exception that the local cache code raises for failures, with an optional wrapped
 * cause.
 */
package com.tordavan.platform.common.localcache.exception;

public class LocalCacheException extends RuntimeException {

    private static final long serialVersionUID = -9040812111580824579L;

    public LocalCacheException(String msg) {
        super(msg);
    }

    public LocalCacheException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
