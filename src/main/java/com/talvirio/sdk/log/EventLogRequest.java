/*
 * Binds the request base class to the event log context and adds no request methods of its own.
 */
package com.talvirio.sdk.log;

import com.talvirio.sdk.net.base.BaseContextRequest;

public class EventLogRequest extends BaseContextRequest<EventLogContext> {
    public EventLogRequest(EventLogContext eventLogContext) {
        super(eventLogContext);
    }

}
