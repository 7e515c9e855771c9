/*
 * Holds a code, message and data that are set only in the constructor. The fields are final, but
 * the data object itself may still change.
 */
package com.talvirio.sdk.net.model;

/**
 * A result code with its message and data.
 */
public class Result<T> {
    private final int code;
    private final String msg;
    private final T data;

    public Result(int code, String msg, T data) {
        this.code = code;
        this.msg = msg;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
