/*
 * Each code equals its constant's name, but the database stores the code, so a constant can be
 * renamed only if its code stays the same.
 */
package com.tordavan.platform.common.localcache.enums;

/**
 * 本地缓存状态，code 即 cache_manager.status 列中的值。
 */
public enum LocalCacheStatusEnum {

    /** 已初始化 **/
    INITIAL("INITIAL"),
    /** 等待刷新 **/
    WAIT_FOR_REFRESH("WAIT_FOR_REFRESH"),
    /** 刷新完成 **/
    REFRESH_COMPLETE("REFRESH_COMPLETE");

    private final String code;

    LocalCacheStatusEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
