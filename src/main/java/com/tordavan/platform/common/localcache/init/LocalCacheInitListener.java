/*
 * Listens for Spring context refresh events and asks the injected cache manager to initialize all
 * local caches, but only when the refreshed context is the root one. It logs before and after the
 * call. Any failure, checked or unchecked, is rethrown wrapped in a LocalCacheException.
 */
package com.tordavan.platform.common.localcache.init;

import com.tordavan.platform.common.configration.DirectiveLogger;
import com.tordavan.platform.common.localcache.exception.LocalCacheException;
import com.tordavan.platform.common.localcache.manager.LocalCacheManager;
import com.tordavan.platform.common.utils.LogUtil;

import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;

/*******************************************************************************
 * 本地缓存初始化监听器
 * 
 * <pre>
 * 根容器刷新完成后，通过缓存管理器初始化全部本地缓存。
 * </pre>
 *
 ******************************************************************************/
public class LocalCacheInitListener implements ApplicationListener<ContextRefreshedEvent>, DirectiveLogger {

    /**
     * Set through the setter, and it must be set before a root refresh event arrives, because the
     * handler calls it without a check.
     */
    private LocalCacheManager localCacheManager;

    /**
     * 处理容器刷新事件
     */
    @Override
    public void onApplicationEvent(ContextRefreshedEvent event) {
        // A context with no parent is the root. Refresh events from child contexts are ignored, so
        // initialization is not repeated for each of them.
        if (event.getApplicationContext().getParent() == null) {
            try {
                // 仅在根容器刷新时初始化，避免子容器重复触发
                LogUtil.info(cachelog, "缓存管理器开始初始化本地缓存====");
                localCacheManager.initAllCache();
                LogUtil.info(cachelog, "缓存管理器初始化本地缓存完毕====");
            } catch (Throwable e) {
                // 本地缓存初始化失败，直接抛出异常
                throw new LocalCacheException("本地缓存初始化系统异常", e);
            }
        }
    }

    /**
     * 设置缓存管理器对象
     * 
     * @param localCacheManager 缓存管理器对象
     */
    public void setLocalCacheManager(LocalCacheManager localCacheManager) {
        this.localCacheManager = localCacheManager;
    }
}
