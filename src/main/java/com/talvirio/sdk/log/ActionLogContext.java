/*
 * Sends action logs and tracker hits through one ActionLogRequest bound to this context, and only
 * writes a debug line for the outcome of each. Neither method reports success or failure back to
 * its caller, and nothing is retried.
 */
package com.talvirio.sdk.log;

import android.content.Context;

import com.talvirio.sdk.common.context.BaseContext;
import com.talvirio.sdk.entity.SDKActionLogRequestEntity;
import com.talvirio.sdk.entity.SDKResponseEntity;
import com.talvirio.sdk.net.callback.ResponseCallback;
import com.talvirio.sdk.net.response.NetResponse;

/**
 * Sends action logs (impression 2001, click 2002, ...) to the SSP and fires tracker urls.
 */
public class ActionLogContext extends BaseContext {
    /**
     * Created once in the constructor with this context, so every send goes out on behalf of this
     * context.
     */
    private final ActionLogRequest actionLogRequest;

    public ActionLogContext(BaseContext parentContext, Context context) {
        super(parentContext, context);
        actionLogRequest = new ActionLogRequest(this);
    }

    public void actionLog(final int actionType, SDKActionLogRequestEntity requestEntity) {
        // actionType goes both to the request and into the log lines, and requestEntity is handed
        // on as it is.
        actionLogRequest.sendActionLog(actionType, requestEntity, new ResponseCallback<SDKResponseEntity>() {
            @Override
            public void onSuccess(NetResponse<SDKResponseEntity> netResponse) {
                AdLogger.log("action log " + actionType + " sent");
            }

            @Override
            public void onFailure(NetResponse<SDKResponseEntity> netResponse) {
                // A failure is logged with the error number and message, for example -1 when no
                // reply came or the HTTP status otherwise.
                AdLogger.log("action log " + actionType + " failed: " + netResponse.getErrNum() + " " + netResponse.getMessage());
            }
        });
    }

    /**
     * Fires a tracker url with a GET.
     */
    public void actionLog(final String url) {
        // The url is sent as given, and the outcome only produces a debug line, which AdLogger
        // drops outside debug mode.
        actionLogRequest.sendGetRequest(url, new ResponseCallback<SDKResponseEntity>() {
            @Override
            public void onSuccess(NetResponse<SDKResponseEntity> netResponse) {
                AdLogger.log("tracker sent: " + url);
            }

            @Override
            public void onFailure(NetResponse<SDKResponseEntity> netResponse) {
                AdLogger.log("tracker failed: " + url + " " + netResponse.getErrNum());
            }
        });
    }
}
