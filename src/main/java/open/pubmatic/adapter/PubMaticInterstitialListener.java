/*
 * Relays interstitial lifecycle callbacks from the SDK object to a MAX interstitial listener,
 * registering itself on the interstitial in its constructor. Opening maps to displayed and closing
 * to hidden. The two failure callbacks stay separate: load failures go to
 * onInterstitialAdLoadFailed and show failures to onInterstitialAdDisplayFailed, each after
 * converting the SDK error with PubMaticUtils.toMaxError. Logging goes through the public logger
 * field only when it has been set.
 */
package open.pubmatic.adapter;

import com.applovin.mediation.adapter.MaxAdapterError;
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener;
import com.applovin.mediation.openwrap.ALPubMaticOpenWrapLoggerListener;
import com.pubmatic.sdk.common.POBError;
import com.pubmatic.sdk.openwrap.interstitial.POBInterstitial;

/**
 * PubMaticInterstitialListener handles interstitial ad lifecycle callbacks and forwards events to MAX's listener.
 */
public class PubMaticInterstitialListener
    extends POBInterstitial.POBInterstitialListener
{
    
    /**
     * Unlike the interstitial reference, this field is not final, so it can be replaced after
     * construction; callbacks use whatever listener it holds when they fire.
     */
    public MaxInterstitialAdapterListener listener;
    public final POBInterstitial interstitial;
    
    public PubMaticInterstitialListener(POBInterstitial interstitial, MaxInterstitialAdapterListener listener)
    {
        this.listener = listener;
        this.interstitial = interstitial;
        interstitial.setListener(this);
    }
    
    // logger
    
    public final void log(String msg)
    {
        if (logger != null) logger.log(msg);
    }
    
    /**
     * Starts null and is not assigned in this class; the owner of this listener sets it, and every
     * log call checks it first.
     */
    public ALPubMaticOpenWrapLoggerListener logger;
    
    // POBInterstitialListener
    
    @Override
    public void onAdClicked(POBInterstitial interstitial)
    {
        if (logger != null) logger.log("Interstitial ad clicked");
        
        listener.onInterstitialAdClicked();
    }
    
    @Override
    public void onAdClosed(POBInterstitial interstitial)
    {
        if (logger != null) logger.log("Interstitial ad closed");
        
        listener.onInterstitialAdHidden();
    }
    
    @Override
    public void onAdFailedToLoad(POBInterstitial interstitial, POBError error)
    {
        log("Interstitial ad failed to load with error: " + error.toString());
        
        // Example: an SDK error with code 1005 becomes a TIMEOUT MaxAdapterError carrying 1005 and
        // the SDK message.
        MaxAdapterError maxError = PubMaticUtils.toMaxError(error);
        listener.onInterstitialAdLoadFailed(maxError);
    }
    
    @Override
    public void onAdFailedToShow(POBInterstitial interstitial, POBError error)
    {
        log("Interstitial ad failed to show with error: " + error.toString());
        
        MaxAdapterError maxError = PubMaticUtils.toMaxError(error);
        listener.onInterstitialAdDisplayFailed(maxError);
    }
    
    @Override
    public void onAdOpened(POBInterstitial interstitial)
    {
        if (logger != null) logger.log("Interstitial ad opened");
        
        listener.onInterstitialAdDisplayed();
    }
    
    @Override
    public void onAdReceived(POBInterstitial interstitial)
    {
        if (logger != null) logger.log("Interstitial ad received");
        
        listener.onInterstitialAdLoaded();
    }
    
}
