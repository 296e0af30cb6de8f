/*
 * Access to cache_manager rows keyed by server IP, host name and cache name; status updates go by
 * row id, so a row is loaded first to learn its id.
 */
package com.tordavan.platform.common.localcache.dal.dao;

import com.tordavan.platform.common.localcache.dal.dataobject.CacheManagerDO;

/**
 * cache_manager 表的访问接口。
 */
public interface CacheManagerDAO {

    /**
     * @return 该主机该缓存的状态行，没有则为 null
     */
    CacheManagerDO load(String serverIp, String serverHost, String cacheName);

    /**
     * @return 该主机该缓存处于给定状态的行，没有则为 null
     */
    CacheManagerDO loadByStatus(String serverIp, String serverHost, String cacheName, String status);

    void updateStatusById(long id, String status);

    void insert(CacheManagerDO cacheManagerDO);
}
