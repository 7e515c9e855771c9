/*
 * Bridges rewarded ad callbacks from the SDK to a MAX rewarded listener and decides what reward
 * MAX is told about. The constructor registers itself on the ad and seeds currency and amount from
 * server parameters. onReceiveReward may then overwrite them with the SDK's reward before passing
 * on a MaxReward that reads those fields. Load failures and show failures are converted with
 * PubMaticUtils.toMaxError and reported on separate MAX callbacks.
 */
package open.pubmatic.adapter;

import android.os.Bundle;

import com.applovin.mediation.MaxReward;
import com.applovin.mediation.adapter.MaxAdapterError;
import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener;
import com.applovin.mediation.openwrap.ALPubMaticOpenWrapLoggerListener;
import com.pubmatic.sdk.common.POBError;
import com.pubmatic.sdk.openwrap.core.POBReward;
import com.pubmatic.sdk.rewardedad.POBRewardedAd;

/**
 * PubMaticRewardedAdListener handles rewarded ad lifecycle callbacks and forwards events to MAX's listener.
 */
public class PubMaticRewardedAdListener
    extends POBRewardedAd.POBRewardedAdListener
{
    
    public MaxRewardedAdapterListener listener;
    public final POBRewardedAd rewardedAd;
    /**
     * An empty currency and a zero amount stay in effect when the bundle is null or lacks the
     * keys.
     */
    public String currency = "";
    public int amount = 0;
    
    public PubMaticRewardedAdListener(POBRewardedAd rewardedAd, Bundle serverParameters,
        MaxRewardedAdapterListener listener)
    {
        this.listener = listener;
        this.rewardedAd = rewardedAd;
        rewardedAd.setListener(this);
        
        if (serverParameters != null) {
            currency = serverParameters.getString("currency", "");
            amount = serverParameters.getInt("amount", 0);
        }
        
        log("Rewarded ad initialized");
    }
    
    // logger
    
    public final void log(String msg)
    {
        if (logger != null) logger.log(msg);
    }
    
    public ALPubMaticOpenWrapLoggerListener logger;
    
    // POBRewardedAdListener
    
    @Override
    public void onAdClicked(POBRewardedAd rewardedAd)
    {
        if (logger != null) logger.log("Rewarded ad clicked");
        
        listener.onRewardedAdClicked();
    }
    
    @Override
    public void onAdClosed(POBRewardedAd rewardedAd)
    {
        if (logger != null) logger.log("Rewarded ad closed");
        
        listener.onRewardedAdHidden();
    }
    
    @Override
    public void onAdFailedToLoad(POBRewardedAd rewardedAd, POBError error)
    {
        log("Rewarded ad failed to load with error: " + error.toString());
        
        MaxAdapterError maxError = PubMaticUtils.toMaxError(error);
        listener.onRewardedAdLoadFailed(maxError);
    }
    
    @Override
    public void onAdFailedToShow(POBRewardedAd rewardedAd, POBError error)
    {
        log("Rewarded ad failed to show with error: " + error.toString());
        
        MaxAdapterError maxError = PubMaticUtils.toMaxError(error);
        listener.onRewardedAdDisplayFailed(maxError);
    }
    
    @Override
    public void onAdOpened(POBRewardedAd rewardedAd)
    {
        if (logger != null) logger.log("Rewarded ad opened");
        
        listener.onRewardedAdDisplayed();
        // MAX receives displayed and then video started from the single open callback.
        listener.onRewardedAdVideoStarted();
    }
    
    @Override
    public void onAdReceived(POBRewardedAd rewardedAd)
    {
        if (logger != null) logger.log("Rewarded ad received");
        
        listener.onRewardedAdLoaded();
    }
    
    @Override
    public void onReceiveReward(POBRewardedAd rewardedAd, POBReward reward)
    {
        log("Rewarded ad receive reward - " + reward.toString());
        
        // Video completion is reported before the reward, so MAX sees completed and then rewarded
        // for each reward callback.
        listener.onRewardedAdVideoCompleted();
        // Example: server parameters give "coins" and 5. An SDK reward of "" and 10 fails the
        // check, so MAX is rewarded 5 coins, while "gems" and 10 replaces both values. An empty
        // currency or a zero amount from the SDK leaves both fields unchanged.
        if (!reward.getCurrencyType().equals("") && reward.getAmount() != 0) {
            // override currency and amount only when valid values are received
            currency = reward.getCurrencyType();
            amount = reward.getAmount();
        }
        
        listener.onUserRewarded(new MaxReward() {
            @Override
            public int getAmount() {
                // Reads the field when called rather than copying it, so it reflects the current
                // value, including any later reward that overwrites it.
                return PubMaticRewardedAdListener.this.amount;
            }
            
            @Override
            public String getLabel() {
                return PubMaticRewardedAdListener.this.currency;
            }
        });
    }
    
}
