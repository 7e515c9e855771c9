/*
 * A BaseContext subclass that only passes the parent context and the Android context to its
 * superclass.
 */
package com.talvirio.sdk.salog;

import android.content.Context;

import com.talvirio.sdk.common.context.BaseContext;

public class SAProxyContext extends BaseContext {

    public SAProxyContext(BaseContext parentContext, Context context) {
        super(parentContext, context);
    }
}
