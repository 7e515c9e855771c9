/*
 * Sends one postback as a GET through DownloadManager and passes the caller's callback straight
 * through.
 */
package com.talvirio.sdk.ads.web;

import com.talvirio.sdk.entity.SDKCallBackRequestEntity;
import com.talvirio.sdk.entity.SDKResponseEntity;
import com.talvirio.sdk.net.base.BaseContextRequest;
import com.talvirio.sdk.net.callback.ResponseCallback;
import com.talvirio.sdk.net.request.DownloadManager;

public class PostBackManager extends BaseContextRequest<PostBackContext> {

    public PostBackManager(PostBackContext fatherManager) {
        super(fatherManager);
    }

    public void sendPostBack(String url, ResponseCallback<SDKResponseEntity> callback) {
        // A new entity is built for each call, so separate postbacks share no request state.
        SDKCallBackRequestEntity requestEntity = new SDKCallBackRequestEntity();
        DownloadManager.getInstance().sendRequest("GET:" + url,requestEntity, SDKResponseEntity.class, callback);
    }
}
