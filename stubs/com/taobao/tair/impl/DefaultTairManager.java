/*
 * Answers the TairManager calls from static maps. The Tair client sends each call to data servers
 * found through the config servers; here the data lasts only as long as this JVM and no other
 * process can see it.
 */
package com.taobao.tair.impl;

import com.taobao.tair.DataEntry;
import com.taobao.tair.Result;
import com.taobao.tair.ResultCode;
import com.taobao.tair.TairManager;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the Tair client (see README, "Stand-ins"); no Tair server is contacted. Data lives
 * in memory: one store per group name, shared by every manager of that group in this JVM, then
 * one map per namespace, keys compared by their bytes. Each write raises the entry's version.
 */
public class DefaultTairManager implements TairManager {

    private static final Map<String, Map<Integer, Map<ByteBuffer, Stored>>> GROUPS = new ConcurrentHashMap<String, Map<Integer, Map<ByteBuffer, Stored>>>();

    private String                                groupName;
    private Map<Integer, Map<ByteBuffer, Stored>> store;

    /** One stored entry. **/
    private static class Stored {
        Object value;
        int    version;
        long   expireAtMs;
        long   modifyTime;

        boolean expired() {
            return expireAtMs > 0 && System.currentTimeMillis() >= expireAtMs;
        }
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupName() {
        return groupName;
    }

    /**
     * No config server is contacted, so the list is not used.
     */
    public void setConfigServerList(List<String> configServerList) {
    }

    /**
     * Joins the in-memory store of the group.
     */
    public void init() {
        Map<Integer, Map<ByteBuffer, Stored>> created = new HashMap<Integer, Map<ByteBuffer, Stored>>();
        Map<Integer, Map<ByteBuffer, Stored>> existing = GROUPS.putIfAbsent(groupName, created);
        store = existing != null ? existing : created;
    }

    @Override
    public Result<DataEntry> get(int namespace, Object key) {
        return get(namespace, key, 0);
    }

    @Override
    public Result<DataEntry> get(int namespace, Object key, int expire) {
        synchronized (store) {
            Map<ByteBuffer, Stored> area = area(namespace);
            // Keys are cast to byte[], so this stub accepts only keys that the caller has already
            // serialized and throws ClassCastException for any other key, whereas the Tair client
            // serializes any Serializable key itself.
            Stored stored = area.get(ByteBuffer.wrap((byte[]) key));
            if (stored == null) {
                return new Result<DataEntry>(ResultCode.SUCCESS);
            }
            if (stored.expired()) {
                area.remove(ByteBuffer.wrap((byte[]) key));
                return new Result<DataEntry>(ResultCode.DATAEXPIRED);
            }
            if (expire > 0) {
                stored.expireAtMs = expireAt(expire);
            }
            return new Result<DataEntry>(ResultCode.SUCCESS, new DataEntry(key, stored.value, stored.version));
        }
    }

    @Override
    public Result<List<DataEntry>> mget(int namespace, List<Object> keys) {
        List<DataEntry> found = new ArrayList<DataEntry>();
        for (Object key : keys) {
            DataEntry entry = get(namespace, key).getValue();
            if (entry != null) {
                found.add(entry);
            }
        }
        boolean partial = !found.isEmpty() && found.size() < keys.size();
        return new Result<List<DataEntry>>(partial ? ResultCode.PARTSUCC : ResultCode.SUCCESS, found);
    }

    @Override
    public ResultCode put(int namespace, Object key, Object value, int version, int expireTime) {
        return putModifyDate(namespace, key, value, 0, version, expireTime);
    }

    @Override
    public ResultCode delete(int namespace, Object key) {
        synchronized (store) {
            area(namespace).remove(ByteBuffer.wrap((byte[]) key));
            return ResultCode.SUCCESS;
        }
    }

    @Override
    public Result<Integer> incr(int namespace, Object key, int value, int defaultValue, int expireTime) {
        synchronized (store) {
            Stored stored = live(namespace, key);
            if (stored != null && !(stored.value instanceof Integer)) {
                return new Result<Integer>(ResultCode.INVALIDARG);
            }
            int count = (stored == null ? defaultValue : (Integer) stored.value) + value;
            put(namespace, key, count, 0, expireTime);
            return new Result<Integer>(ResultCode.SUCCESS, count);
        }
    }

    @Override
    public Result<Integer> decr(int namespace, Object key, int value, int defaultValue, int expireTime) {
        return incr(namespace, key, -value, defaultValue, expireTime);
    }

    @Override
    public Result<DataEntry> getModifyDate(int namespace, Object key, int expire) {
        return get(namespace, key, expire);
    }

    @Override
    public Result<List<DataEntry>> mgetModifyDate(int namespace, List<Object> keys) {
        return mget(namespace, keys);
    }

    @Override
    public ResultCode putModifyDate(int namespace, Object key, Object value, long modifyTime, int version,
                                    int expireTime) {
        synchronized (store) {
            Stored stored = live(namespace, key);
            int storedVersion = stored == null ? 0 : stored.version;
            if (version != 0 && version != storedVersion) {
                return ResultCode.VERERROR;
            }
            Stored next = new Stored();
            next.value = value;
            next.version = storedVersion + 1;
            next.expireAtMs = expireTime > 0 ? expireAt(expireTime) : 0;
            next.modifyTime = modifyTime;
            area(namespace).put(ByteBuffer.wrap((byte[]) key), next);
            return ResultCode.SUCCESS;
        }
    }

    /** The entry under key, or null when it is absent or expired (an expired one is dropped). **/
    private Stored live(int namespace, Object key) {
        Stored stored = area(namespace).get(ByteBuffer.wrap((byte[]) key));
        if (stored != null && stored.expired()) {
            area(namespace).remove(ByteBuffer.wrap((byte[]) key));
            return null;
        }
        return stored;
    }

    private Map<ByteBuffer, Stored> area(int namespace) {
        Map<ByteBuffer, Stored> area = store.get(namespace);
        if (area == null) {
            area = new HashMap<ByteBuffer, Stored>();
            store.put(namespace, area);
        }
        return area;
    }

    private static long expireAt(int seconds) {
        return System.currentTimeMillis() + seconds * 1000L;
    }
}
