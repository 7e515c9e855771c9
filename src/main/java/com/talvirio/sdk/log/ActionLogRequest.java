/*
 * Sends action logs through the shared DownloadManager in two ways: a request entity sent to the
 * remote action log url tagged with the action type, or a bare url with no body.
 */
package com.talvirio.sdk.log;

import com.talvirio.sdk.entity.SDKActionLogRequestEntity;
import com.talvirio.sdk.entity.SDKResponseEntity;
import com.talvirio.sdk.net.callback.ResponseCallback;
import com.talvirio.sdk.net.request.DownloadManager;
import com.talvirio.sdk.net.base.BaseContextRequest;
import com.talvirio.sdk.setting.remote.RemoteSettings;

public class ActionLogRequest extends BaseContextRequest<ActionLogContext> {
    public ActionLogRequest(ActionLogContext actionLogContext) {
        super(actionLogContext);
    }

    /**
     * Sends an action log request for the given action type.
     */
    public void sendActionLog(int actionType, SDKActionLogRequestEntity requestEntity, ResponseCallback<SDKResponseEntity> responseCallback) {
        String actionUrl = RemoteSettings.actionLogUrl;
        // With action type 2001, for example, the url becomes the configured action log url
        // followed by ?actionType=2001.
        actionUrl = actionUrl + "?" + "actionType" + "=" + actionType;
        DownloadManager.getInstance().sendRequest(actionUrl, requestEntity, SDKResponseEntity.class, responseCallback);
    }

    public void sendGetRequest(String url,ResponseCallback<SDKResponseEntity> responseCallback){
        // Prefixes the url with GET: and passes a null body, unlike sendActionLog, which sends a
        // request entity.
        url = "GET:" + url;
        DownloadManager.getInstance().sendRequest(url, null, SDKResponseEntity.class, responseCallback);
    }
}
