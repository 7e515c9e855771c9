/*
 * Starts banner loads. Each loadBannerAd call builds a new BannerAgent that takes app info from
 * the parent context, sets its size, placement, view and listener, and starts load. The agent is
 * then registered, replacing any earlier one for that placement, so BannerAgentManager refresh
 * tasks can find it.
 */
package com.talvirio.sdk.ads.banner;

import android.content.Context;

import com.talvirio.sdk.ads.banner.ui.NoxBannerView;
import com.talvirio.sdk.ads.listener.OnBannerAdListener;
import com.talvirio.sdk.common.context.BaseContext;
import com.talvirio.sdk.export.entity.AdSize;
import com.talvirio.sdk.net.util.Logger;

public class BannerContext extends BaseContext {

    public BannerContext(BaseContext baseContext, Context context) {
        super(baseContext, context);
    }

    public void loadBannerAd(AdSize adSize, String placementId, NoxBannerView bannerView, OnBannerAdListener listener) {
        Logger.debug("BannerContext", "loadBannerAd");
        BannerAgent agent = new BannerAgent(parentContext, this);
        agent.setAdSize(adSize);
        agent.setPlacementId(placementId);
        agent.setBannerView(bannerView);
        agent.setListener(listener);
        agent.load();
        BannerAgentManager.getInstance().register(placementId, agent);
    }

}
