// Stand-in for AppLovin MAX (not available here): the error kinds a mediated network reports, and
// an error of one kind carrying the network's own message.
package com.applovin.mediation.adapter;

import com.applovin.mediation.MaxError;

public class MaxAdapterError implements MaxError {

    public static final MaxAdapterError BAD_REQUEST = new MaxAdapterError(400, "Bad Request");
    public static final MaxAdapterError NO_FILL = new MaxAdapterError(204, "No Fill");
    public static final MaxAdapterError NO_CONNECTION = new MaxAdapterError(-1, "No Connection");
    public static final MaxAdapterError SERVER_ERROR = new MaxAdapterError(500, "Server Error");
    public static final MaxAdapterError TIMEOUT = new MaxAdapterError(-2, "Timeout");
    public static final MaxAdapterError AD_EXPIRED = new MaxAdapterError(-3, "Ad Expired");
    public static final MaxAdapterError AD_NOT_READY = new MaxAdapterError(-4, "Ad Not Ready");
    public static final MaxAdapterError INTERNAL_ERROR = new MaxAdapterError(-5, "Internal Error");

    private final int code;
    private final String message;

    private MaxAdapterError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * An error of the given kind with the mediated network's own message (the network's code is
     * kept only in the kind).
     */
    public MaxAdapterError(MaxAdapterError kind, int thirdPartyCode, String thirdPartyMessage) {
        this(kind.code, thirdPartyMessage);
    }

    @Override
    public int getCode() {
        return code;
    }

    @Override
    public String getMessage() {
        return message;
    }
}
