package com.tordavan.platform.common.localcache.manager;

/********************************************************************************
 * 本地缓存管理器
 *******************************************************************************/
public interface LocalCacheManager {

    /**
     * 本地缓存刷新
     */
    public void refresh();

    /**
     * 本地缓存初始化
     * @throws Exception 初始化异常
     */
    public void initAllCache() throws Exception;
}
