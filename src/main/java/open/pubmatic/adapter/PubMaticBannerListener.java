/*
 * Adapts banner view callbacks into MAX ad view events: constructing the listener registers it on
 * the given banner view, after which each SDK callback logs through the optional logger and calls
 * the matching MAX method. Load failures pass through PubMaticUtils.toMaxError, so MAX sees its
 * own error category while keeping the SDK code and message.
 */
package open.pubmatic.adapter;

import com.applovin.mediation.R;
import com.applovin.mediation.adapter.MaxAdapterError;
import com.applovin.mediation.adapter.listeners.MaxAdViewAdapterListener;
import com.applovin.mediation.openwrap.ALPubMaticOpenWrapLoggerListener;
import com.pubmatic.sdk.common.POBError;
import com.pubmatic.sdk.openwrap.banner.POBBannerView;

/**
 * PubMaticBannerListener handles banner ad lifecycle callbacks and forwards events to MAX's listener.
 */
public class PubMaticBannerListener
    extends POBBannerView.POBBannerViewListener
{
    
    public final MaxAdViewAdapterListener listener;
    public final POBBannerView adView;
    
    public PubMaticBannerListener(POBBannerView adView, MaxAdViewAdapterListener listener)
    {
        this.listener = listener;
        this.adView = adView;
        // Registration happens here, so callbacks reach this object as soon as construction
        // finishes; the view also receives a fixed resource id.
        adView.setListener(this);
        adView.setId(R.id.pubmatic_ad);
        log("Banner ad initialized");
    }
    
    // logger
    
    public final void log(String msg)
    {
        if (logger != null) logger.log(msg);
    }
    
    public ALPubMaticOpenWrapLoggerListener logger;
    
    // POBBannerViewListener
    
    @Override
    public void onAdClicked(POBBannerView poBBannerView)
    {
        if (logger != null) logger.log("Banner ad clicked");
        
        listener.onAdViewAdClicked();
    }
    
    @Override
    public void onAdClosed(POBBannerView poBBannerView)
    {
        if (logger != null) logger.log("Banner ad closed");
        
        // A closed banner is reported to MAX as a collapse, mirroring onAdOpened, which reports an
        // expand.
        listener.onAdViewAdCollapsed();
    }
    
    @Override
    public void onAdFailed(POBBannerView poBBannerView, POBError pobError)
    {
        log("Banner ad failed to load with error: " + pobError.toString());
        
        MaxAdapterError error = PubMaticUtils.toMaxError(pobError);
        listener.onAdViewAdLoadFailed(error);
    }
    
    @Override
    public void onAdOpened(POBBannerView poBBannerView)
    {
        if (logger != null) logger.log("Banner ad opened");
        
        listener.onAdViewAdExpanded();
    }
    
    @Override
    public void onAdReceived(POBBannerView bannerView)
    {
        if (logger != null) logger.log("Banner ad received");
        // Load and display are reported back to back, so MAX gets the view to attach and then a
        // displayed event for every received banner.
        listener.onAdViewAdLoaded(bannerView);
        listener.onAdViewAdDisplayed();
    }
    
}
