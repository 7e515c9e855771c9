package com.talvirio.sdk.ads.rewarded;

import android.content.Context;

import com.talvirio.sdk.ads.entity.RewardedVideoAd;
import com.talvirio.sdk.common.context.BaseContext;
import com.talvirio.sdk.net.util.AppUtils;

/**
 * Context of the rewarded video feature: the server-side reward callback setting, and the click
 * through of a rewarded ad.
 */
public class RewardedContext extends BaseContext {

    /**
     * Off until setCallbackSupport turns it on; callbackInfo is kept as given, including null.
     */
    private boolean callbackSupport = false;
    private String callbackInfo;

    public RewardedContext(BaseContext parentContext, Context context) {
        super(parentContext, context);
    }

    /**
     * @param enable       whether rewards are also confirmed through the server callback
     * @param callbackInfo the app's user info sent with that callback
     */
    public void setCallbackSupport(boolean enable, String callbackInfo) {
        this.callbackSupport = enable;
        this.callbackInfo = callbackInfo;
    }

    /**
     * Opens the ad's target asynchronously with this context, and no listener receives the result.
     */
    public void openUrl(RewardedVideoAd ad) {
        AppUtils.openAdAsync(getContext(), ad, null);
    }
}
