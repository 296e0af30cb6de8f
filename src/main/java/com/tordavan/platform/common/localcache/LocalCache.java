package com.tordavan.platform.common.localcache;

/**
 * 本地缓存：由使用方实现，通过 LocalCacheManagerImpl.setLocalCacheList 交给缓存管理器。
 */
public interface LocalCache {

    /**
     * @return 缓存名称，状态表中以此区分缓存
     */
    String getName();

    /**
     * 初始化缓存；抛出 LocalCacheException 将终止初始化
     */
    void init() throws Exception;

    /**
     * 刷新缓存
     */
    void refresh() throws Exception;
}
