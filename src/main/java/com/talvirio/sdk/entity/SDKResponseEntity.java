package com.talvirio.sdk.entity;

/**
 * Reply of the action log and postback endpoints: {"code":0,"msg":"ok"}.
 */
public class SDKResponseEntity {

    /**
     * Filled only by deserialization; code 0 with msg "ok" is the success reply.
     */
    private int code;
    private String msg;
}
