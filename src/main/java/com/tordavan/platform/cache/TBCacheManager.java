/*
 * Interface for the platform cache: plain and expiring reads and writes of object keys, counters,
 * writes checked against a version, and control of servers and areas. The implementation test
 * expects a miss or a refused call to give null or false, while getObjectException throws
 * TairCacheException when a key cannot be converted.
 */
package com.tordavan.platform.cache;

import com.tordavan.platform.cache.conf.TairServerConfig;
import com.tordavan.platform.cache.exception.TairCacheException;
import com.taobao.tair.DataEntry;
import com.taobao.tair.Result;
import com.taobao.tair.ResultCode;

import java.util.List;
import java.util.Map;

/**
 * A platform cache: object keys and values, counters, versioned writes and expiry.
 */
public interface TBCacheManager {

    boolean isCacheEnabled();

    void setCacheEnabled(boolean cacheEnabled);

    Result<Integer> decr(Object key, int value, int defaultValue, int expireTime);

    /**
     * An absent key starts from defaultValue, so incr by 5 with default 10 gives 15.
     */
    Result<Integer> incr(Object key, int value, int defaultValue, int expireTime);

    Object getObject(Object key);

    Result<DataEntry> getObjectWithVersionInfo(Object key);

    Object getObjectException(Object key) throws TairCacheException;

    Object getObjectException(Object key, int expire) throws TairCacheException;

    Object getObjectWithExpire(Object key, int expire);

    boolean putObject(Object key, Object data);

    boolean putObjectWithExpire(Object key, Object data, int expire);

    /**
     * A stale version is refused with VERERROR, and the stored value is kept.
     */
    ResultCode putObjectExpireResultCode(Object key, Object data, int version, int expire);

    boolean removeObject(Object key);

    List<TairServerConfig> getServerConfigList();

    boolean isStandalone();

    Map<Integer, Object> keyList(String host, int port);

    boolean remoevServer(int index, int area);

    boolean removeArea(String host, int port, int area);

    List<Boolean> removeGroupServer();

    List<Boolean> removeGroupServer(int area);

    boolean removeServer(int index);

    void setStandalone(boolean standalone);

    long getId();

    int getNamespace();
}
