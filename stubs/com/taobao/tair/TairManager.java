package com.taobao.tair;

import java.util.List;

/**
 * Stand-in for the Tair client interface (see README, "Stand-ins"): the data calls of a Tair
 * group. Keys and values are the caller's serialized bytes; expire times are in seconds, 0 never.
 */
public interface TairManager {

    Result<DataEntry> get(int namespace, Object key);

    Result<DataEntry> get(int namespace, Object key, int expire);

    Result<List<DataEntry>> mget(int namespace, List<Object> keys);

    ResultCode put(int namespace, Object key, Object value, int version, int expireTime);

    ResultCode delete(int namespace, Object key);

    Result<Integer> incr(int namespace, Object key, int value, int defaultValue, int expireTime);

    Result<Integer> decr(int namespace, Object key, int value, int defaultValue, int expireTime);

    Result<DataEntry> getModifyDate(int namespace, Object key, int expire);

    Result<List<DataEntry>> mgetModifyDate(int namespace, List<Object> keys);

    ResultCode putModifyDate(int namespace, Object key, Object value, long modifyTime, int version,
                             int expireTime);
}
