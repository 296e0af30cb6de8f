/*
 * Drives every cache in the injected list and records each cache's status per host through a DAO,
 * keyed by this host's address, host name and the cache name. Initialization runs each cache's
 * init and then sets that cache's row to the initial status, updating an existing row or inserting
 * a new one. Refresh rebuilds only those caches whose row for this host is in the wait-for-refresh
 * status, then marks the row refresh-complete. This class never sets the waiting status itself.
 * Both setters must be called before either operation.
 */
package com.tordavan.platform.common.localcache.manager;

import com.tordavan.common.lang.SystemUtils;
import com.tordavan.platform.common.configration.DirectiveLogger;
import com.tordavan.platform.common.localcache.LocalCache;
import com.tordavan.platform.common.localcache.dal.dao.CacheManagerDAO;
import com.tordavan.platform.common.localcache.dal.dataobject.CacheManagerDO;
import com.tordavan.platform.common.localcache.enums.LocalCacheStatusEnum;
import com.tordavan.platform.common.localcache.exception.LocalCacheException;
import com.tordavan.platform.common.utils.LogUtil;

import java.util.List;

/**
 * <p>
 * 本地缓存管理器实现：负责初始化和刷新本地缓存，并登记本机缓存状态
 * </p>
 */
public class LocalCacheManagerImpl implements LocalCacheManager, DirectiveLogger {

    /** 缓存管理器DAO **/
    private CacheManagerDAO cacheManagerDAO;
    /** 本地缓存列表 **/
    private List<LocalCache> localCacheList;

    @Override
    public void refresh() {
        LogUtil.info(cachelog, "开始尝试刷新本地缓存对象====");
        // Each cache is handled on its own. A failure is logged and the loop moves on, so one
        // broken cache does not block the others.
        for (LocalCache eachCache : localCacheList) {
            try {
                // 判断本机该缓存是否处于待刷新状态
                CacheManagerDO cacheManagerDO = cacheManagerDAO.loadByStatus(SystemUtils.getHostInfo().getAddress(),
                    SystemUtils.getHostInfo().getName(), eachCache.getName(),
                    LocalCacheStatusEnum.WAIT_FOR_REFRESH.getCode());
                // With no waiting row for this host, no refresh was requested, so the cache is
                // skipped and its status is left unchanged.
                if (cacheManagerDO == null) {
                    LogUtil.info(cachelog, "本地缓存对象[" + eachCache.getName() + "，"
                                           + SystemUtils.getHostInfo().getName() + "]无需刷新。");
                    continue;
                }
                // 调用各自的本地缓存刷新方法
                eachCache.refresh();
                // The status changes only after refresh returns normally. If refresh throws, the
                // row stays waiting and the next refresh call retries that cache.
                cacheManagerDAO.updateStatusById(cacheManagerDO.getId(),
                    LocalCacheStatusEnum.REFRESH_COMPLETE.getCode());
            } catch (Throwable ex) {
                LogUtil.error(cachelog, "本地缓存对象刷新异常[" + eachCache.getName() + "，"
                                        + SystemUtils.getHostInfo().getName() + "]：", ex);
            }
        }
        LogUtil.info(cachelog, "结束尝试刷新本地缓存对象====");
    }

    @Override
    public void initAllCache() throws Exception {
        // Declared to throw Exception, but the work it delegates to throws only unchecked
        // exceptions.
        loadAllCache();
    }

    /**
     * 加载所有本地缓存
     */
    private void loadAllCache() {
        for (LocalCache localCache : localCacheList) {
            LogUtil.info(cachelog, "- 缓存管理器开始驱动缓存[" + localCache.getName() + "|"
                                   + Thread.currentThread().getId() + "]初始化。");
            // Locking on the manager serializes each cache's init and status registration among
            // threads that call initAllCache on the same instance.
            synchronized (this) {
                try {
                    localCache.init();  // 初始化
                } catch (Throwable e) {
                    LogUtil.error(cachelog,
                        "- 缓存管理器驱动缓存[" + localCache.getName() + "|"
                                + Thread.currentThread().getId() + "]初始化失败。", e);
                    // Only a LocalCacheException stops the loop, and this cache and all later ones
                    // then get no status row update. Any other failure is logged and the cache is
                    // still registered as initial.
                    if (e instanceof LocalCacheException) {
                        throw (LocalCacheException) e;  // 业务异常向上抛
                    }
                }
                // 登记本机缓存状态
                CacheManagerDO existingDO = cacheManagerDAO.load(
                    SystemUtils.getHostInfo().getAddress(), 
                    SystemUtils.getHostInfo().getName(),
                    localCache.getName());
                // A restart on the same host resets the existing row to initial rather than
                // inserting a second row for the same host and cache.
                if (existingDO != null) {
                    cacheManagerDAO.updateStatusById(existingDO.getId(),
                        LocalCacheStatusEnum.INITIAL.getCode());
                } else {
                    // This is the first registration of this cache on this host, so a new row is
                    // inserted with both the host name and the address.
                    CacheManagerDO initialDO = new CacheManagerDO();
                    initialDO.setCacheName(localCache.getName());
                    initialDO.setServerHost(SystemUtils.getHostInfo().getName());
                    initialDO.setServerIp(SystemUtils.getHostInfo().getAddress());
                    initialDO.setStatus(LocalCacheStatusEnum.INITIAL.getCode());
                    cacheManagerDAO.insert(initialDO);
                }
            }
            LogUtil.info(cachelog, "- 缓存管理器驱动缓存[" + localCache.getName() + "|"
                                   + Thread.currentThread().getId() + "]初始化完成。");
        }
    }

    /**
     * 设置缓存管理器DAO对象
     * 
     * @param cacheManagerDAO 缓存管理器DAO对象
     */
    public void setCacheManagerDAO(CacheManagerDAO cacheManagerDAO) {
        this.cacheManagerDAO = cacheManagerDAO;
    }

    /**
     * 设置本地缓存列表对象
     * 
     * @param localCacheList 本地缓存列表对象
     */
    public void setLocalCacheList(List<LocalCache> localCacheList) {
        this.localCacheList = localCacheList;
    }

}
