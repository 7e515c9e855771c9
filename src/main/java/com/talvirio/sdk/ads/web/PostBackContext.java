/*
 * Fires postback tracking URLs through a PostBackManager that it creates with itself as parent; a
 * caller can send a single URL or a list of URLs.
 */
package com.talvirio.sdk.ads.web;

import android.content.Context;

import com.talvirio.sdk.common.context.BaseContext;
import com.talvirio.sdk.entity.SDKResponseEntity;
import com.talvirio.sdk.net.callback.ResponseCallback;
import com.talvirio.sdk.net.response.NetResponse;

import java.util.List;

public class PostBackContext extends BaseContext {

    /**
     * Assigned in the constructor, so it is ready before any postbackTracking call.
     */
    PostBackManager postBackManager = null;
    public PostBackContext(BaseContext fatherManager,Context context) {
        super(fatherManager,context);

        postBackManager = new PostBackManager(this);
    }

    /**
     * postback 追踪链接并通知后台
     */
    public void postbackTracking(String postbackUrl) {
        postBackManager.sendPostBack(postbackUrl, new ResponseCallback<SDKResponseEntity>() {
            @Override
            public void onSuccess(NetResponse<SDKResponseEntity> response) {

            }

            @Override
            public void onFailure(NetResponse<SDKResponseEntity> response) {

            }
        });
    }

    /**
     * A null or empty list sends nothing; otherwise each entry goes out as its own request in list
     * order, so a duplicate URL is sent more than once.
     */
    public void postbackTracking(List<String> callbacks) {
        if (callbacks != null && callbacks.size() != 0) {
            for (String url : callbacks) {
                postbackTracking(url);
            }
        }
    }
}
