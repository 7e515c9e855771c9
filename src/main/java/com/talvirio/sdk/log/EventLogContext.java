package com.talvirio.sdk.log;

import android.content.Context;

import com.talvirio.sdk.ads.bidding.event.BidEvent;
import com.talvirio.sdk.common.context.BaseContext;
import com.talvirio.sdk.entity.SDKResponseEntity;
import com.talvirio.sdk.net.callback.ResponseCallback;
import com.talvirio.sdk.net.request.DownloadManager;
import com.talvirio.sdk.net.response.NetResponse;
import com.talvirio.sdk.rcconfig.RCConfigManager;
import com.talvirio.sdk.setting.remote.RemoteSettings;

/**
 * Posts bid events to the SSP's event log while remote config turns the bid log on.
 */
public class EventLogContext extends BaseContext {

    public EventLogContext(BaseContext parentContext, Context context) {
        super(parentContext, context);
    }

    /**
     * The event goes as its JSON; its bid data is transient and stays out of it.
     */
    public void reportEvent(BidEvent event) {
        // Checked on each event, so turning the bid log off in remote config stops the next
        // report. A null event is dropped without any log.
        if (event == null || !RCConfigManager.getInstance().isBidLogEnable()) {
            return;
        }
        // Fire-and-forget: a failed post is only logged, and the event is not kept for another
        // try.
        DownloadManager.getInstance().request(RemoteSettings.EVENT_LOG_URL, event, SDKResponseEntity.class,
                new ResponseCallback<SDKResponseEntity>() {
                    @Override
                    public void onSuccess(NetResponse<SDKResponseEntity> netResponse) {
                        AdLogger.log("event log sent");
                    }

                    @Override
                    public void onFailure(NetResponse<SDKResponseEntity> netResponse) {
                        AdLogger.log("event log failed: " + netResponse.getErrNum());
                    }
                });
    }
}
