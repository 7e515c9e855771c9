/*
 * Forwards bid events to the event log context registered in ContextProxy, and drops them when no
 * context is registered.
 */
package com.talvirio.sdk.log;

import com.talvirio.sdk.ads.bidding.event.BidEvent;
import com.talvirio.sdk.common.context.BaseContext;
import com.talvirio.sdk.core.proxy.ContextProxy;

/**
 * Forwards bid events to the event log context.
 */
public class EventLogReporter {
    private static EventLogReporter instance;

    public static EventLogReporter getInstance() {
        if (instance == null) {
            instance = new EventLogReporter();
        }
        return instance;
    }

    /**
     * Ignores the context it is given, so no setup is needed before reportEvent.
     */
    public void init(BaseContext context) {
    }

    public void reportEvent(BidEvent event){
        EventLogContext eventLogContext = (EventLogContext) ContextProxy.getNoxContext("aiad_event_log_context");
        if(eventLogContext != null){
            eventLogContext.reportEvent(event);
        }
    }


}
