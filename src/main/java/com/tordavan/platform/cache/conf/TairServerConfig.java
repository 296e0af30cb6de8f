package com.tordavan.platform.cache.conf;

/**
 * One server of a cache group, as listed by TBCacheManager.getServerConfigList().
 */
public class TairServerConfig {
}
