package com.taobao.tair;

/**
 * Stand-in for the Tair client's Result (see README, "Stand-ins"): a result code and, for a hit,
 * a value. A miss is a success that holds no value.
 */
public class Result<T> {

    private final ResultCode rc;
    private final T          value;

    public Result(ResultCode rc) {
        this(rc, null);
    }

    public Result(ResultCode rc, T value) {
        this.rc = rc;
        this.value = value;
    }

    public ResultCode getRc() {
        return rc;
    }

    public T getValue() {
        return value;
    }

    public boolean isSuccess() {
        return rc.isSuccess();
    }
}
