package com.talvirio.sdk.net.response;

/**
 * Outcome of a DownloadManager request: the HTTP code and the parsed reply on success, the error
 * number (HTTP code, or -1 when no reply came) and message on failure.
 */
public class NetResponse<T> {
    /**
     * On success errNum stays 0 and message stays null. On failure code equals errNum and data
     * stays null.
     */
    private int code;
    private T data;
    private int errNum;
    private String message;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public int getErrNum() {
        return errNum;
    }

    public void setErrNum(int errNum) {
        this.errNum = errNum;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
