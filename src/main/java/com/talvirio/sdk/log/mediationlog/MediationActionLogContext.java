package com.talvirio.sdk.log.mediationlog;

import android.content.Context;

import com.talvirio.sdk.common.context.BaseContext;
import com.talvirio.sdk.log.ActionLogContext;

/**
 * Sends the mediation action logs (3000 request, 3001 fill, 3002 impression, 3003 click) the
 * same way as the other action logs.
 */
public class MediationActionLogContext extends ActionLogContext {

    /**
     * Adds nothing to ActionLogContext; both contexts pass straight through to it.
     */
    public MediationActionLogContext(BaseContext parentContext, Context context) {
        super(parentContext, context);
    }
}
