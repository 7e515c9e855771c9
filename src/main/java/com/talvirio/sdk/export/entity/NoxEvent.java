package com.talvirio.sdk.export.entity;

/**
 * Result of an SDK step: code 0 for success, otherwise an error code and message.
 */
public class NoxEvent {

    /**
     * code defaults to 0, so a new NoxEvent reads as success until setCode is called.
     */
    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
