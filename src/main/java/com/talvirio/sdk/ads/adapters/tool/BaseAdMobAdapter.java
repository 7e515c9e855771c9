/*
 * Wraps Google Mobile Ads interstitial, rewarded and app-open formats behind the SDK's mediation
 * interfaces, keeping each loaded ad object in a per-format map keyed by the SDK's adId. A load
 * call builds a default AdRequest and hands it to the AdMob static loader; on success it stores
 * the ad and reports to the SDK listener. A later show call with the same adId fetches that stored
 * ad, attaches full-screen callbacks (plus paid-event callbacks for adapters whose name contains
 * "Mediation") and shows it on the Activity passed as context. Close and show-failure callbacks
 * remove the entry, so each loaded ad is shown at most once and availability checks reflect that.
 * App-open ads also record a load time and count as available for four hours.
 */
package com.talvirio.sdk.ads.adapters.tool;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.talvirio.sdk.ads.entity.RewardedVideoAd;
import com.talvirio.sdk.ads.listener.OnInterstitialLoadListener;
import com.talvirio.sdk.ads.listener.OnInterstitialShowListener;
import com.talvirio.sdk.ads.listener.OnRewardedVideoLoadListener;
import com.talvirio.sdk.ads.mediation.AbstractAdapter;
import com.talvirio.sdk.ads.mediation.OnAdapterVideoShowListener;
import com.talvirio.sdk.ads.mediation.base.MediationAppOpenAd;
import com.talvirio.sdk.ads.mediation.base.MediationInterstitialAd;
import com.talvirio.sdk.ads.mediation.base.MediationRewardedVideoAd;
import com.talvirio.sdk.ads.openads.listener.OnAppOpenAdsInitListener;
import com.talvirio.sdk.ads.openads.listener.OnAppOpenAdsLoadListener;
import com.talvirio.sdk.ads.openads.listener.OnAppOpenAdsShowListener;
import com.talvirio.sdk.ads.rta.RTAManager;
import com.talvirio.sdk.ads.rta.listener.OnAdMobAdLoadListener;
import com.talvirio.sdk.entity.AdRevenueEntity;
import com.talvirio.sdk.entity.AdUnitEntity;
import com.talvirio.sdk.export.entity.AdSize;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * Subclasses supply the adapter name, which is passed to AbstractAdapter and is also tested with
 * contains("Mediation") to decide whether paid-event revenue is forwarded. The four maps are plain
 * HashMaps with no synchronization, shared by the public methods and the AdMob callbacks.
 */
public abstract class BaseAdMobAdapter extends AbstractAdapter implements MediationInterstitialAd,
        MediationRewardedVideoAd, MediationAppOpenAd {


        /**
         * Loaded rewarded ads by adId. Entries are added only in the load success callback. They
         * are removed on load failure, show failure, dismissal, or a show call that finds no ad.
         */
        private Map<String, RewardedAd> rewardedAds = new HashMap<>();

        /**
         * Loaded interstitials by adId. Entries are removed on dismissal and on any show error,
         * including a show call that finds no ad, but not on load failure.
         */
        private Map<String,InterstitialAd> interstitialAds = new HashMap<>();

        /**
         * Loaded app-open ads by adId, kept in step with adLoadedTimeMap because
         * clearShowedAppOpenAd removes from both.
         */
        private Map<String,AppOpenAd> appOpenAds = new HashMap<>();

        /**
         * Wall-clock time in milliseconds at which each app-open ad finished loading. isAdExpire
         * reads it, and an adId missing here counts as expired.
         */
        private Map<String,Long> adLoadedTimeMap = new HashMap<>();


    private static final String TEST_BANNER = "ca-app-pub-3940256099942544/6300978111";

    /**
     * Used instead of the caller's space as the interstitial ad unit whenever isDebug() is true.
     */
    private static final String TEST_INTERSTITIAL = "ca-app-pub-3940256099942544/1033173712";

    private static final String TEST_NATIVE = "ca-app-pub-3940256099942544/2247696110";

    /**
     * Used instead of the caller's space as the rewarded ad unit whenever isDebug() is true.
     */
    private static final String TEST_REWARDED = "ca-app-pub-3940256099942544/5224354917";

        public BaseAdMobAdapter(String adapterName) {
            super(adapterName);
        }


        /**
         * Builds a plain AdRequest with no extras. loadAdMobInterstitial is protected and takes
         * the request as a parameter, so a subclass can pass its own request through it instead.
         */
        @Override
        public void loadInterstitialAd(Context context, String placementId, String space, String adId, AdUnitEntity adUnitEntity, OnInterstitialLoadListener loadListener) {
            AdRequest adRequest = new AdRequest.Builder().build();
            loadAdMobInterstitial(context,placementId,space,adId,adUnitEntity,adRequest,loadListener);
        }

        /**
         * Same shape as loadInterstitialAd: a default AdRequest handed to the protected
         * loadAdMobReward.
         */
        @Override
        public void loadRewardedVideo(Context context, String placementId, String space, String adId, AdUnitEntity adUnitEntity, OnRewardedVideoLoadListener rewardedVideoAdListener) {
            AdRequest adRequest = new AdRequest.Builder().build();
            loadAdMobReward(context,placementId,space,adId,adUnitEntity,adRequest,rewardedVideoAdListener);
        }

        /**
         * Needs a prior successful loadRewardedVideo under the same adId that rewardedVideoAd
         * carries, or the listener gets an error.
         */
        @Override
        public void showRewardedVideo(Context context, RewardedVideoAd rewardedVideoAd, OnAdapterVideoShowListener listener) {
            showAdMobReward(context, rewardedVideoAd, listener);
        }

        /**
         * Needs a prior successful loadInterstitialAd under the same adId that interstitialAd
         * carries, or the listener gets an error.
         */
        @Override
        public void showInterstitialAd(Context context, com.talvirio.sdk.ads.entity.InterstitialAd interstitialAd, OnInterstitialShowListener listener) {
            showAdMobInterstitial(context,interstitialAd,listener);
        }


    /**
     * Loads one interstitial for space (or the test unit in debug) and files it under adId. A
     * later successful load with the same adId overwrites the earlier ad. A failed load only
     * reports to the listener and leaves any older ad under adId in place.
     */
    protected void loadAdMobInterstitial(Context context, String placementId, String space, String adId, AdUnitEntity adUnitEntity, AdRequest adRequest, OnInterstitialLoadListener loadListener) {
        String admob = isDebug() ? TEST_INTERSTITIAL : space;
        errorLog(placementId, "interstitial load start");
        InterstitialAd.load(context, admob, adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd iAd) {
                super.onAdLoaded(iAd);
                interstitialAds.put(adId,iAd);
                errorLog(placementId, "interstitial  onAdLoaded");
                // If RTAManager has a listener registered for this placementId, it receives the
                // raw AdMob InterstitialAd before the SDK listener hears of success.
                OnAdMobAdLoadListener rtaListener = RTAManager.getInstance().getAdMobAdLoadListener(placementId);
                if (rtaListener != null) {
                    rtaListener.onAdLoaded(iAd);
                }
                // Success is reported with a null argument; the ad stays inside this adapter and
                // is found again by adId at show time.
                if(loadListener!=null){
                    loadListener.onInterstitialLoadSuccess(null);
                }
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                errorLog(placementId, "interstitial  onAdFailedToLoad new---code:" + loadAdError.getCode()+",message:"+loadAdError.getMessage());
                if(loadListener!=null){
                    loadListener.onInterstitialLoadFailed(loadAdError.getCode(),loadAdError.getMessage());
                }
            }
        });
    }

        /**
         * Looks up the stored interstitial by the entity's adId. If none is stored (never loaded,
         * or already shown or failed and then cleared), the error path reports and clears instead
         * of showing.
         */
        protected void showAdMobInterstitial(Context context, com.talvirio.sdk.ads.entity.InterstitialAd interstitialAd, OnInterstitialShowListener listener) {
            String adId = interstitialAd.getAdId();
            String placementId = interstitialAd.getPlacementId();
            InterstitialAd mInterstitialAd = interstitialAds.get(adId);
            if(mInterstitialAd!=null){
                errorLog(placementId, "interstitial show");

                // Paid events are wired only for adapters whose name contains "Mediation", and the
                // listener is registered before show() is called.
                if(getAdapterName()!=null&&getAdapterName().contains("Mediation")){
                    mInterstitialAd.setOnPaidEventListener(new OnPaidEventListener() {
                        @Override
                        public void onPaidEvent(@NonNull AdValue adValue) {
                           errorLog(placementId,"interstitial onPaidEvent :"+adValue.getValueMicros()+",currency:"+
                                    adValue.getCurrencyCode()+",precision:"+adValue.getPrecisionType());
                            // AdValue reports micros, so dividing by 1,000,000 gives currency
                            // units. For example, 1,250,000 micros becomes 1.25 and is passed on
                            // as the string "1.25", together with the currency code and the
                            // precision type as a string.
                            double revenue = ((double) adValue.getValueMicros() / 1000000d);
                            AdRevenueEntity revenueEntity = createAdRevenueEntity(interstitialAd, String.valueOf(revenue),
                                    adValue.getCurrencyCode(), String.valueOf(adValue.getPrecisionType()), null, null);
                            // getAdPaidListener() is dereferenced without a null check, so
                            // entities shown through a Mediation adapter must carry a paid
                            // listener.
                            interstitialAd.getAdPaidListener().onPaid(revenueEntity);
                        }
                    });
                }

                // Routes show failure, open, dismissal and click into the delivery helpers below;
                // failure and close also remove the ad from interstitialAds.
                mInterstitialAd.setFullScreenContentCallback(new AdMobFullScreenContentCallback(placementId,adId,listener));

                // context must be an Activity; any other Context makes this cast throw
                // ClassCastException.
                mInterstitialAd.show((Activity) context);
            }else{
                // Reports the missing ad to the listener and removes adId, which is already absent
                // from the map at this point.
                deliveryAdMobInterstitialShowError(placementId, adId, -1, "third source error", listener);
            }
        }

        /**
         * Loads a rewarded ad for space (or the test unit in debug) under adId. On failure it also
         * tells availableListener, an inherited field checked for null, that the placement is
         * unavailable. It then drops any older ad under adId, so a failed reload leaves nothing to
         * show.
         */
        protected void loadAdMobReward(Context context, String placementId, String space, String adId, AdUnitEntity adUnitEntity, AdRequest adRequest, OnRewardedVideoLoadListener rewardedVideoAdListener) {
            errorLog(placementId, "reward load start");
            String admob = isDebug()? TEST_REWARDED : space;
            RewardedAd.load(context, admob, adRequest, new RewardedAdLoadCallback() {
                @Override
                public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
                    super.onAdLoaded(rewardedAd);
                    rewardedAds.put(adId,rewardedAd);
                    deliveryRewardedLoadSuccess(placementId,rewardedVideoAdListener);
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                    if(availableListener!=null){
                        availableListener.onVideoPlacementAvailableListener(placementId,false);
                    }

                    deliveryRewardedLoadFailed(placementId,loadAdError.getCode(),loadAdError.getMessage(),
                            rewardedVideoAdListener);
                    clearShowedReward(adId);
                }
            });

        }

        /**
         * Success is signalled with a null argument; the RewardedAd itself is only reachable
         * through rewardedAds.
         */
        private void deliveryRewardedLoadSuccess(String placementId, OnRewardedVideoLoadListener rewardedVideoAdListener) {
            errorLog(placementId, "reward onRewardedAdLoaded");
            if (rewardedVideoAdListener != null) {
                rewardedVideoAdListener.onLoadSuccess(null);
            }
        }

        /**
         * Passes AdMob's own code and message straight to the SDK listener after logging them.
         */
        private void deliveryRewardedLoadFailed(String placementId, int errorCode, String errorMsg, OnRewardedVideoLoadListener rewardedVideoAdListener) {
            errorLog(placementId, "reward onRewardedVideoAdFailedToLoad new---code:" + errorCode+",message:"+errorMsg);

            if (rewardedVideoAdListener != null) {
                rewardedVideoAdListener.onLoadFailed(errorCode, errorMsg);
            }
        }

        /**
         * Public, and requires a rewarded ad loaded under the entity's adId. AdMob events map onto
         * the SDK listener: showed gives onVideoStart, dismissed gives onVideoClose plus removal,
         * failure gives onVideoError plus removal, and an earned reward gives onVideoRewarded.
         */
        public void showAdMobReward(Context context, RewardedVideoAd rewardedVideoAd, OnAdapterVideoShowListener listener) {

            String adId = rewardedVideoAd.getAdId();
            String placementId = rewardedVideoAd.getPlacementId();
            RewardedAd mRewardedAd = rewardedAds.get(adId);
            errorLog(placementId, "showRewardedVideo ready to show adId:" + adId);

            if (mRewardedAd != null) {
                errorLog(placementId, "showRewardedVideo start");

                // Same Mediation-only revenue wiring and micros-to-units conversion as the
                // interstitial path, registered before show().
                if(getAdapterName()!=null&&getAdapterName().contains("Mediation")){
                    mRewardedAd.setOnPaidEventListener(new OnPaidEventListener() {
                        @Override
                        public void onPaidEvent(@NonNull AdValue adValue) {
                            errorLog(placementId,"reward onPaidEvent :"+adValue.getValueMicros()+",currency:"+
                                    adValue.getCurrencyCode()+",precision:"+adValue.getPrecisionType());
                            double revenue = ((double) adValue.getValueMicros() / 1000000d);
                            AdRevenueEntity revenueEntity = createAdRevenueEntity(rewardedVideoAd, String.valueOf(revenue),
                                    adValue.getCurrencyCode(), String.valueOf(adValue.getPrecisionType()), null, null);
                            rewardedVideoAd.getAdPaidListener().onPaid(revenueEntity);
                        }
                    });
                }

                // Registered before show() so every full-screen event of this show reaches the SDK
                // listener.
                mRewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                            super.onAdFailedToShowFullScreenContent(adError);
                            errorLog(placementId, "showRewardedVideo onRewardedAdFailedToShow code:" + adError.getCode()+",message:"+adError.getMessage());

                            // A failed show removes the ad from the map, as the interstitial
                            // and app-open paths do, so isRewardedVideoAvailable returns false
                            // for it.
                            clearShowedReward(adId);
                            if (listener != null)
                                listener.onVideoError(adError.getCode(), adError.getMessage());
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            super.onAdShowedFullScreenContent();
                            errorLog(placementId, "showRewardedVideo  onRewardedVideoAdOpened");
                            if (listener != null) {
                                listener.onVideoStart();
                            }
                        }

                        @Override
                        public void onAdDismissedFullScreenContent() {
                            super.onAdDismissedFullScreenContent();
                            errorLog(placementId, "showRewardedVideo close adId:" + adId);
                            // Removing before notifying means isRewardedVideoAvailable already
                            // returns false inside onVideoClose.
                            clearShowedReward(adId);
                            if (listener != null) {
                                listener.onVideoClose();
                            }
                        }

                        // Impressions are not forwarded for rewarded ads;
                        // onAdShowedFullScreenContent drives onVideoStart instead.
                        @Override
                        public void onAdImpression() {
                            super.onAdImpression();
                        }
                    });

                    // The reward callback is passed to show() itself, separately from the
                    // full-screen callback.
                    mRewardedAd.show((Activity) context, new OnUserEarnedRewardListener() {
                        @Override
                        public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                            errorLog(placementId, "showRewardedVideo  onRewarded");
                            if (listener != null) {
                                // Amount defaults to 0 when no RewardItem is given and is sent as
                                // a string; for example, a reward amount of 10 arrives as "10"
                                // together with the placementId.
                                int amount = 0;
                                if (rewardItem != null) {
                                    amount = rewardItem.getAmount();
                                }
                                listener.onVideoRewarded(String.valueOf(amount), placementId);
                            }
                        }
                    });
                } else {
                    // No stored ad: marks the placement unavailable through availableListener,
                    // reports code -1 to the listener, and removes the key.
                    errorLog(placementId, "showRewardedVideo show error,callback error");
                    if (availableListener != null) {
                        availableListener.onVideoPlacementAvailableListener(placementId, false);
                    }
                    if (listener != null) {
                        listener.onVideoError(-1, "third source not ready");
                    }
                    clearShowedReward(adId);
                }

        }

        /**
         * True only when the key exists and maps to a non-null ad. Because the load success
         * callback is the only writer, this means a loaded ad that has not yet been shown, failed,
         * dismissed, or replaced by a failed reload.
         */
        protected boolean isAdMobRewardAvailable(String adId) {
            boolean isAvailable = false;

            if (rewardedAds.containsKey(adId)) {
                RewardedAd mRewardedAd = rewardedAds.get(adId);
                errorLog("isRewardedVideoAvailable adId:" + adId);
                if (mRewardedAd != null) {
                    isAvailable = true;
                }
            }
            return isAvailable;
        }

        /**
         * Public, so outside code can also discard a stored rewarded ad; it does nothing for an
         * unknown adId.
         */
        public void clearShowedReward(String adId) {
            rewardedAds.remove(adId);
        }

    /**
     * Available to subclasses as an alternative to the inline success handling in
     * loadAdMobInterstitial; it logs and reports success with a null argument.
     */
    protected void deliveryAdMobInterstitialLoaded(String placementId,OnInterstitialLoadListener loadListener) {
        errorLog(placementId, "interstitial  onAdLoaded");
        if(loadListener!=null){
            loadListener.onInterstitialLoadSuccess(null);
        }
    }

    /**
     * Logs AdMob's code and message and forwards both unchanged to the load listener.
     */
    protected void deliveryAdMobInterstitialLoadFailed(String placementId, int errorCode, String errorMsg, OnInterstitialLoadListener loadListener) {
        errorLog(placementId, "interstitial  onAdFailedToLoad new---code:" + errorCode+",message:"+errorMsg);
        if(loadListener!=null){
            loadListener.onInterstitialLoadFailed(errorCode,errorMsg);
        }
    }

    /**
     * Reached from AdMobFullScreenContentCallback when the ad goes full screen, not from AdMob's
     * separate impression event.
     */
    protected void deliveryAdMobInterstitialImpression(String placementId, String adId, OnInterstitialShowListener listener) {
        errorLog(placementId, "showInterstitialAd onAdImpression");
        if(listener!=null){
            listener.onInterstitialImpression();
        }
    }

    /**
     * Notifies the listener first and then removes the ad, so isInterstitialAvailable still
     * returns true for this adId inside onInterstitialClose.
     */
    protected void deliveryAdMobInterstitialClose(String placementId, String adId, OnInterstitialShowListener listener) {
        errorLog(placementId, "showInterstitialAd onAdClosed");
        if(listener!=null){
            listener.onInterstitialClose();
        }

        clearShowedInterstitial(adId);
    }

    protected void deliveryAdMobInterstitialClick(String placementId, String adId, OnInterstitialShowListener listener) {
        errorLog(placementId, "showInterstitialAd onAdClosed");
        if(listener!=null){
            listener.onInterstitialClick();
        }
    }

    /**
     * Tells the listener and then removes adId from interstitialAds, so a failed show cannot be
     * retried without a new load.
     */
    protected void deliveryAdMobInterstitialShowError(String placementId, String adId, int errorCode, String errorMsg, OnInterstitialShowListener listener) {
        errorLog(placementId, "showInterstitialAd show error,callback error");
        if(listener!=null){
            listener.onInterstitialError(-1, "third source not ready");

        }
        clearShowedInterstitial(adId);
    }

        /**
         * The key must exist and map to a non-null ad; there is no expiry check for interstitials.
         */
        @Override
        public boolean isInterstitialAvailable(String adId) {
            boolean isAvailable = false;
            if (interstitialAds.containsKey(adId)) {
                InterstitialAd mInterstitialAd = interstitialAds.get(adId);
                errorLog("isInterstitialAvailable adId:" + adId + ",available:" + (mInterstitialAd != null));
                if (mInterstitialAd != null) {
                    isAvailable = true;
                }
            }
            return isAvailable;
        }

        @Override
        public boolean isRewardedVideoAvailable(String adId) {
           return isAdMobRewardAvailable(adId);
        }

        protected void clearShowedInterstitial(String adId) {
            interstitialAds.remove(adId);
        }

    /**
     * Unlike the other formats, this always uses space, even when isDebug() is true. On success it
     * records the ad and System.currentTimeMillis() under adId for the four-hour expiry check. A
     * failed load reports only and leaves any older entry under adId in place.
     */
    @Override
    public void loadAppOpenAds(Context context, String placementId, String space, String adId, AdUnitEntity adUnitEntity, AdSize adSize, OnAppOpenAdsLoadListener loadListener) {
        errorLog(placementId, "appopen load start");
        String admob = space;
        AdRequest request = new AdRequest.Builder().build();
        AppOpenAd.load(context, admob, request, 1, new AppOpenAd.AppOpenAdLoadCallback() {
                @Override
                public void onAdLoaded(@NonNull AppOpenAd appOpenAd) {
                    super.onAdLoaded(appOpenAd);
                    appOpenAds.put(adId,appOpenAd);
                    adLoadedTimeMap.put(adId,System.currentTimeMillis());
                    errorLog(placementId, "appopen  onAdLoaded");
                    if(loadListener!=null){
                        loadListener.onAppOpenAdsLoadSuccess(null);
                    }
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                    errorLog(placementId, "appopen  onAdFailedToLoad new---code:" + loadAdError.getCode()+",message:"+loadAdError.getMessage());
                    Log.w("AppOpenDemo", "Ad failed to load. Error Code " + loadAdError.getCode()+",Msg "+loadAdError.getMessage());
                    if(loadListener!=null){
                        loadListener.onAppOpenAdsLoadFailed(loadAdError.getCode(), loadAdError.getMessage());
                    }
                }
        });
    }

    /**
     * Expiry is checked only in isAppOpenAdAvailable; this method shows any stored ad under adId
     * regardless of its age.
     */
    @Override
    public void showAppOpenAds(Context context, com.talvirio.sdk.ads.entity.AppOpenAd appOpenAd, OnAppOpenAdsShowListener showListener) {

        String adId = appOpenAd.getAdId();
        String placementId = appOpenAd.getPlacementId();
        AppOpenAd mAppOpenAd = appOpenAds.get(adId);
        if(mAppOpenAd!=null){
            if(getAdapterName()!=null&&getAdapterName().contains("Mediation")){
                mAppOpenAd.setOnPaidEventListener(new OnPaidEventListener() {
                    @Override
                    public void onPaidEvent(@NonNull AdValue adValue) {
                        errorLog(placementId,"interstitial onPaidEvent :"+adValue.getValueMicros()+",currency:"+
                                adValue.getCurrencyCode()+",precision:"+adValue.getPrecisionType());
                        double revenue = ((double) adValue.getValueMicros() / 1000000d);
                        AdRevenueEntity revenueEntity = createAdRevenueEntity(appOpenAd, String.valueOf(revenue),
                                adValue.getCurrencyCode(), String.valueOf(adValue.getPrecisionType()), null, null);
                        appOpenAd.getAdPaidListener().onPaid(revenueEntity);
                    }
                });
            }

            // Showing maps to onAppOpenAdsImpression, dismissal to close plus removal, and failure
            // to an error with code -1 plus removal.
            mAppOpenAd.setFullScreenContentCallback(new FullScreenContentCallback() {

                @Override
                public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                    super.onAdFailedToShowFullScreenContent(adError);
                    errorLog(placementId, "showAppOpenAds onAdFailedToShowFullScreenContent");
                    if (showListener != null) {
                        showListener.onAppOpenAdsError(-1, "third source not ready");
                    }
                    clearShowedAppOpenAd(adId);
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    super.onAdShowedFullScreenContent();
                    errorLog(placementId, "showAppOpenAds onAdImpression");
                    if (showListener != null) {
                        showListener.onAppOpenAdsImpression();
                    }
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    super.onAdDismissedFullScreenContent();
                    errorLog(placementId, "showAppOpenAds onAdClosed");
                    if (showListener != null) {
                        showListener.onAppOpenAdsClose();
                    }
                    clearShowedAppOpenAd(adId);
                }

                @Override
                public void onAdImpression() {
                    super.onAdImpression();
                }

            });

            // context must be an Activity, as with the other show paths.
            mAppOpenAd.show((Activity)context);
        } else {
            // Nothing is removed here, since nothing is stored under adId.
            errorLog(placementId, "showAppOpenAds show error : no ads");
            if (showListener != null) {
                showListener.onAppOpenAdsError(-1, "ad source is null");
            }
        }
    }

    /**
     * Removes the ad and its load time together so the two maps keep matching keys.
     */
    public void clearShowedAppOpenAd(String adId) {
        appOpenAds.remove(adId);
        adLoadedTimeMap.remove(adId);
    }

    /**
     * Available means stored, non-null and not expired. An expired ad stays in both maps and is
     * only reported as unavailable.
     */
    @Override
    public boolean isAppOpenAdAvailable(String adId) {
        boolean isAvailable = false;
        if (appOpenAds.containsKey(adId)) {
            AppOpenAd mAppOpenAd = appOpenAds.get(adId);
            errorLog("isInterstitialAvailable adId:" + adId + ",available:" + (mAppOpenAd != null));
            if (mAppOpenAd != null&&!isAdExpire(adId)) {
                isAvailable = true;
            }
        }
        return isAvailable;
    }

    /**
     * Returns expired unless a load time exists and that time plus 14,400,000 ms (four hours) is
     * at or after now. For example, an ad loaded at 1,000,000 ms stays fresh through 15,400,000 ms
     * and counts as expired from 15,400,001 ms. The local named currentTimeMillis holds that
     * deadline, not the current time.
     */
    private boolean isAdExpire(String adId) {
        boolean isAdInvalide = true;
        if(adLoadedTimeMap.containsKey(adId)) {
            Object timeObj = adLoadedTimeMap.get(adId);
            if (timeObj != null) {
                Long timestamp = (long) timeObj;
                long currentTimeMillis = timestamp + 4 * 3600 * 1000;
                long currentTime = System.currentTimeMillis();
                if(currentTimeMillis>=currentTime){
                    isAdInvalide = false;
                }
            }
        }
        return isAdInvalide;
    }


    @Override
    public void initAppOpenAds(Application application, String appOpenKey, OnAppOpenAdsInitListener listener) {

    }

    /**
     * Being non-static, it calls the enclosing adapter's delivery helpers directly. One instance
     * is created per interstitial show and carries that show's placement, adId and listener.
     */
    public class AdMobFullScreenContentCallback extends FullScreenContentCallback {

    private OnInterstitialShowListener listener;
    private String placement;
    private String adId;
    public AdMobFullScreenContentCallback(String placement, String adId,
    OnInterstitialShowListener listener) {
        this.listener = listener;
        this.placement = placement;
        this.adId = adId;
    }

    /**
     * A failed show is reported and the interstitial is removed from interstitialAds.
     */
    @Override
    public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
        super.onAdFailedToShowFullScreenContent(adError);
        deliveryAdMobInterstitialShowError(placement, adId, adError.getCode(), adError.getMessage(), listener);

    }

    /**
     * Going full screen is what the SDK listener receives as an impression.
     */
    @Override
    public void onAdShowedFullScreenContent() {
        super.onAdShowedFullScreenContent();
        deliveryAdMobInterstitialImpression(placement,adId,listener);
    }

    /**
     * Dismissal reports close and removes the interstitial, ending this ad's single use.
     */
    @Override
    public void onAdDismissedFullScreenContent() {
        super.onAdDismissedFullScreenContent();
        deliveryAdMobInterstitialClose(placement,adId,listener);
    }

    /**
     * Only logged here; the SDK listener's impression comes from onAdShowedFullScreenContent
     * instead.
     */
    @Override
    public void onAdImpression() {
        super.onAdImpression();
        errorLog(placement, "interstitial  onAdOpened");
    }

        /**
         * Clicks are forwarded to the listener without removing the ad.
         */
        @Override
        public void onAdClicked() {
            super.onAdClicked();
            deliveryAdMobInterstitialClick(placement,adId,listener);
        }
    }

}
