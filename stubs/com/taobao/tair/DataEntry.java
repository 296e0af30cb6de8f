package com.taobao.tair;

/**
 * Stand-in for the Tair client's DataEntry (see README, "Stand-ins"): a key, its value and the
 * version the store holds for it.
 */
public class DataEntry {

    private final Object key;
    private Object       value;
    private final int    version;

    public DataEntry(Object key, Object value) {
        this(key, value, 0);
    }

    public DataEntry(Object key, Object value, int version) {
        this.key = key;
        this.value = value;
        this.version = version;
    }

    public Object getKey() {
        return key;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public int getVersion() {
        return version;
    }
}
