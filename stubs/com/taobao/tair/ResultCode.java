package com.taobao.tair;

/**
 * Stand-in for the Tair client's result codes (see README, "Stand-ins"). Only SUCCESS is a success.
 */
public enum ResultCode {
    SUCCESS(0, "success"),
    PARTSUCC(-1, "partly success"),
    VERERROR(-2, "version error"),
    DATAEXPIRED(-3, "data expired"),
    INVALIDARG(-4, "invalid argument"),
    SERIALIZEERROR(-5, "serialize error");

    private final int    code;
    private final String message;

    ResultCode(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return this == SUCCESS;
    }
}
