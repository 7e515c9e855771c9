/*
 * Adds nothing to BaseContext; the constructor passes the parent and the Android Context straight
 * up.
 */
package com.talvirio.sdk.ads.init;

import android.content.Context;

import com.talvirio.sdk.common.context.BaseContext;

public class InitContext extends BaseContext {

    public InitContext(BaseContext parentContext, Context context) {
        super(parentContext, context);
    }
}
