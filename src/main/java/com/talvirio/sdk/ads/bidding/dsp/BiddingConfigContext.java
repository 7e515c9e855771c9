/*
 * A BaseContext for bidding configuration that adds nothing to its parent and Android context.
 */
package com.talvirio.sdk.ads.bidding.dsp;

import android.content.Context;

import com.talvirio.sdk.common.context.BaseContext;

public class BiddingConfigContext extends BaseContext {

    public BiddingConfigContext(BaseContext parentContext, Context context) {
        super(parentContext, context);
    }
}
