/*
 * Adds nothing to BaseContext; the constructor passes the parent context and the Android Context
 * straight up, unchanged.
 */
package com.talvirio.sdk.ads.interstitial;

import android.content.Context;

import com.talvirio.sdk.common.context.BaseContext;

public class InterstitialContext extends BaseContext {

    public InterstitialContext(BaseContext parentContext, Context context) {
        super(parentContext, context);
    }
}
