/*
 * Bean for one cache_manager row: BeanPropertyRowMapper fills it through the setters by column
 * name, and CacheManagerDAOImpl.insert reads the getters, so each property must keep both a getter
 * and a setter.
 */
package com.tordavan.platform.common.localcache.dal.dataobject;

/**
 * cache_manager 表的一行：某台主机上某个本地缓存的状态。
 */
public class CacheManagerDO {

    /**
     * A primitive, so it reads 0 until set.
     */
    private long   id;
    private String serverIp;
    private String serverHost;
    private String cacheName;
    /**
     * Holds a LocalCacheStatusEnum code as plain text.
     */
    private String status;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getServerIp() {
        return serverIp;
    }

    public void setServerIp(String serverIp) {
        this.serverIp = serverIp;
    }

    public String getServerHost() {
        return serverHost;
    }

    public void setServerHost(String serverHost) {
        this.serverHost = serverHost;
    }

    public String getCacheName() {
        return cacheName;
    }

    public void setCacheName(String cacheName) {
        this.cacheName = cacheName;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
