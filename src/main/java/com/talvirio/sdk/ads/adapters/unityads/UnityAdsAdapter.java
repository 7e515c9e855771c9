/*
 * Adapts the Unity Ads SDK to the mediation layer's interstitial and rewarded-video contracts.
 * Initialization goes through UnityAds.initialize, and initForResult reports the outcome to its
 * listener. Loads are keyed by sourceId, which is passed to UnityAds.load and UnityAds.show as the
 * Unity placement, while adId is the mediation-side key. Two maps carry state between calls: one
 * blocks duplicate loads per sourceId, and the other marks which adIds have a loaded ad. The
 * availability checks read only the second map. A load success records readiness, and a load
 * failure or a show failure or completion clears both maps through clearInvalidAd.
 */
package com.talvirio.sdk.ads.adapters.unityads;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.talvirio.sdk.ads.configration.ConfigCheckHelper;
import com.talvirio.sdk.ads.entity.InterstitialAd;
import com.talvirio.sdk.ads.entity.RewardedVideoAd;
import com.talvirio.sdk.ads.listener.OnInterstitialLoadListener;
import com.talvirio.sdk.ads.listener.OnInterstitialShowListener;
import com.talvirio.sdk.ads.listener.OnRewardedVideoLoadListener;
import com.talvirio.sdk.ads.mediation.AbstractAdapter;
import com.talvirio.sdk.ads.mediation.OnAdapterInitListener;
import com.talvirio.sdk.ads.mediation.OnAdapterVideoShowListener;
import com.talvirio.sdk.ads.mediation.base.MediationInterstitialAd;
import com.talvirio.sdk.ads.mediation.base.MediationRewardedVideoAd;
import com.talvirio.sdk.entity.AdUnitEntity;
import com.talvirio.sdk.export.listener.OnVideoPlacementAvailableListener;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;

import java.util.HashMap;
import java.util.Map;

public class UnityAdsAdapter extends AbstractAdapter implements MediationInterstitialAd, MediationRewardedVideoAd {

    /**
     * Keyed by sourceId. A key here blocks a second load for the same sourceId until
     * clearInvalidAd removes it on load failure, show failure or show completion.
     */
    private Map<String,UnityAdsAdapterTemp>  unityAdsAdapterTempMap = new HashMap<>();
    /**
     * Maps adId to the sourceId whose load succeeded. The availability checks read only this map,
     * so an adId counts as ready from onUnityAdsAdLoaded until the show completes or fails or a
     * later load fails.
     */
    private Map<String, String> readySourceMap = new HashMap<>();

    public UnityAdsAdapter(String networkName) {
        super(networkName);
    }

    /**
     * Factory used instead of the constructor, so the adapter is created only when
     * ConfigCheckHelper's check for the UnityAds class passes; otherwise it returns null, and
     * callers must handle that.
     */
    public static UnityAdsAdapter setupAdapter(String name){
        if(ConfigCheckHelper.checkIfPackageMainClass("com.unity3d.ads.UnityAds")){
            return new UnityAdsAdapter(name);
        }

        return null;

    }

    /**
     * Starts Unity Ads initialization with the network app id as the game id and the debug flag
     * from isDebug(); the outcome is only logged, and the availability listener argument is not
     * called here.
     */
    @Override
    protected void init(Context context, AdUnitEntity currentAdUnitEntity, final OnVideoPlacementAvailableListener onVideoPlacementAvailableListener) {
        String unityGameId = currentAdUnitEntity.getNetworkAppId();
        errorLog("init gameId : " + unityGameId);
        UnityAds.initialize(context, unityGameId, isDebug(), new IUnityAdsInitializationListener() {
            @Override
            public void onInitializationComplete() {
                errorLog("init success");
            }

            @Override
            public void onInitializationFailed(UnityAds.UnityAdsInitializationError unityAdsInitializationError, String s) {
                errorLog("init failed");
            }
        });
    }

    @Override
    protected void initForResult(Context context, AdUnitEntity adUnitEntity, final OnAdapterInitListener initListener) {
        String unityGameId = adUnitEntity.getNetworkAppId();
        errorLog("initForResult gameId : " + unityGameId);
        // When Unity Ads is already initialized, this reports success synchronously and returns
        // without calling initialize again.
        if(UnityAds.isInitialized()){
            if(initListener != null){
                initListener.onInitSuccess();
            }
            return;
        }
        // Otherwise the listener is called later from Unity's initialization callback with
        // onInitSuccess or onInitFailed; a null listener is allowed on both paths.
        UnityAds.initialize(context, unityGameId, isDebug(), new IUnityAdsInitializationListener() {
            @Override
            public void onInitializationComplete() {
                errorLog("initForResult success");
                if(initListener != null){
                    initListener.onInitSuccess();
                }
            }

            @Override
            public void onInitializationFailed(UnityAds.UnityAdsInitializationError unityAdsInitializationError, String s) {
                errorLog("initForResult failed:"+unityAdsInitializationError+",message:"+s);
                if(initListener != null){
                    initListener.onInitFailed();
                }
            }
        });
    }

    /**
     * Removes only the duplicate-load guard for sourceId; readiness in readySourceMap is cleared
     * separately by clearInvalidAd.
     */
    private void clearTempEntity(String sourceId){
        unityAdsAdapterTempMap.remove(sourceId);
    }

    @Override
    public void loadInterstitialAd(final Context context, final String placementId, final String sourceId, final String adId, AdUnitEntity adUnitEntity, final OnInterstitialLoadListener loadListener) {
        // Guards against a second load for the same sourceId. The entry stays after a successful
        // load and is removed only on load failure or when a show fails or completes, so reloading
        // a sourceId that is loaded but not yet shown is rejected with code -1 and the message "id
        // is dealing".
        if(!unityAdsAdapterTempMap.containsKey(sourceId)){
            UnityAdsAdapterTemp unityAdsAdapterTemp = new UnityAdsAdapterTemp();
            unityAdsAdapterTemp.setAdId(adId);
            unityAdsAdapterTemp.setPlacementId(placementId);
            unityAdsAdapterTemp.setAdUnitEntity(adUnitEntity);
            unityAdsAdapterTemp.setAdType(UnityAdsAdapterTemp.AD_TYPE_INTERSTITIAL);
            unityAdsAdapterTemp.setInterstitialLoadListener(loadListener);
            // The entry is stored before UnityAds.load is called, so any later call for this
            // sourceId sees the guard while the load is pending.
            unityAdsAdapterTempMap.put(sourceId,unityAdsAdapterTemp);
            errorLog(placementId,"loadInterstitialAd start");
            UnityAds.load(sourceId, new IUnityAdsLoadListener() {
                @Override
                public void onUnityAdsAdLoaded(String s) {
                    errorLog(placementId,"loadInterstitialAd onUnityAdsAdLoaded :" + s);
                    // Marks adId as ready, so isInterstitialAvailable now returns true for it. The
                    // listener gets null because no ad object is built from Unity's response.
                    readySourceMap.put(adId,sourceId);
                    if(loadListener != null){
                        loadListener.onInterstitialLoadSuccess(null);
                    }
                }

                @Override
                public void onUnityAdsFailedToLoad(String s, UnityAds.UnityAdsLoadError unityAdsLoadError, String s1) {
                    errorLog(placementId,"loadInterstitialAd onUnityAdsFailedToLoad:" + unityAdsLoadError.toString() + ",message:"+s1);
                    // Unity reports the loaded placement as the first argument, which is the
                    // sourceId passed to load. This removes the guard and any readiness for adId,
                    // so a retry is allowed.
                    clearInvalidAd(adId,s);
                    if(loadListener != null){
                        loadListener.onInterstitialLoadFailed(-1,s1);
                    }

                }
            });
        }else{
            if(loadListener != null){
                loadListener.onInterstitialLoadFailed(-1,"id is dealing");
            }
        }


    }

    @Override
    public void loadRewardedVideo(final Context context, final String placementId, final String sourceId, final String adId, AdUnitEntity adUnitEntity, final OnRewardedVideoLoadListener listener) {
        // Same guard and lifecycle as loadInterstitialAd, but the entry is typed AD_TYPE_REWARDED
        // and holds the rewarded-video load listener.
        if(!unityAdsAdapterTempMap.containsKey(sourceId)){
            UnityAdsAdapterTemp unityAdsAdapterTemp = new UnityAdsAdapterTemp();
            unityAdsAdapterTemp.setAdId(adId);
            unityAdsAdapterTemp.setAdType(UnityAdsAdapterTemp.AD_TYPE_REWARDED);
            unityAdsAdapterTemp.setPlacementId(placementId);
            unityAdsAdapterTemp.setAdUnitEntity(adUnitEntity);
            unityAdsAdapterTemp.setVideoLoadListener(listener);
            unityAdsAdapterTempMap.put(sourceId,unityAdsAdapterTemp);
            errorLog(placementId,"loadRewardedAd start");
            UnityAds.load(sourceId, new IUnityAdsLoadListener() {
                @Override
                public void onUnityAdsAdLoaded(String s) {
                    errorLog(placementId,"loadRewardedAd ---- onUnityAdsAdLoaded:" + s);
                    // Readiness is shared with interstitials: both availability checks read
                    // readySourceMap, so an adId loaded here also reports as an available
                    // interstitial.
                    readySourceMap.put(adId,sourceId);
                    if(listener != null){
                        listener.onLoadSuccess(null);
                    }
                }

                @Override
                public void onUnityAdsFailedToLoad(String s, UnityAds.UnityAdsLoadError unityAdsLoadError, String s1) {
                    errorLog(placementId,"loadRewardedAd ---- onUnityAdsFailedToLoad:" + unityAdsLoadError.toString() + ",message:"+s1);
                    // Clears the guard and readiness so the same sourceId can be loaded again; the
                    // listener then receives code -1 with Unity's message.
                    clearInvalidAd(adId,s);
                    if(listener != null){
                        listener.onLoadFailed(-1,s1);
                    }
                }
            });
        }else{
            if(listener != null){
                listener.onLoadFailed(-1,"id is dealing");
            }
        }
    }

    @Override
    public void showRewardedVideo(Context context, RewardedVideoAd rewardedVideoAd, final OnAdapterVideoShowListener showListener) {
        // The ids come from the ad object rather than the adapter's maps, so the show does not
        // itself check readySourceMap; UnityAds.show plays the sourceId.
        final String adId = rewardedVideoAd.getAdId();
        final String placementId = rewardedVideoAd.getPlacementId();
        String sourceId = rewardedVideoAd.getSourceId();
        errorLog(placementId,"showRewardedVideo ---- start");
        // The context is cast to Activity, so a non-Activity context throws ClassCastException
        // here. Show failure clears the maps, so the ad stops being marked available.
        UnityAds.show((Activity) context, sourceId, new IUnityAdsShowListener() {
            @Override
            public void onUnityAdsShowFailure(String s, UnityAds.UnityAdsShowError unityAdsShowError, String s1) {
                errorLog(placementId,"showRewardedVideo ---- onUnityAdsShowFailure:" + unityAdsShowError + ",message:" + s1);
                clearInvalidAd(adId,s);
                if(showListener != null){
                    showListener.onVideoError(-1,s1);
                }
            }

            @Override
            public void onUnityAdsShowStart(String s) {
                errorLog(placementId,"showRewardedVideo ---- onUnityAdsShowStart:" + s);
                // One Unity start event is mapped to two mediation events, start then playing, in
                // that order.
                if(showListener != null){
                    showListener.onVideoStart();
                    showListener.onVideoPlaying();
                }
            }

            @Override
            public void onUnityAdsShowClick(String s) {
                errorLog(placementId,"showRewardedVideo ---- onUnityAdsShowClick:" + s);
                if(showListener != null){
                    showListener.onVideoClick();
                }
            }

            @Override
            public void onUnityAdsShowComplete(String s, UnityAds.UnityAdsShowCompletionState unityAdsShowCompletionState) {
                errorLog(placementId,"showRewardedVideo ---- onUnityAdsShowComplete:" + s + ",state:"+unityAdsShowCompletionState.toString());
                // Completion, whether finished or skipped, frees the sourceId guard and the adId
                // readiness, so the ad must be loaded again before it counts as available.
                clearInvalidAd(adId,s);
                if(showListener != null){
                    showListener.onVideoFinish();
                    // The reward is granted only for COMPLETED. For example, a SKIPPED state still
                    // yields onVideoFinish then onVideoClose, but no onVideoRewarded. The reward
                    // is passed as the string "0" with the placement id.
                    if(UnityAds.UnityAdsShowCompletionState.COMPLETED.equals(unityAdsShowCompletionState)){
                        showListener.onVideoRewarded("0",placementId);
                    }
                    showListener.onVideoClose();
                }
            }
        });
    }

    /**
     * Shared cleanup for a finished or failed cycle: it drops the load guard keyed by sourceId and
     * the readiness entry keyed by adId. HashMap.remove on an absent key has no effect, so
     * repeated calls for the same ids change nothing further.
     */
    private void clearInvalidAd(String adId,String sourceId){
        clearTempEntity(sourceId);
        readySourceMap.remove(adId);
    }

    @Override
    public void showInterstitialAd(Context context, InterstitialAd interstitialAd, final OnInterstitialShowListener showListener) {
        final String placementId = interstitialAd.getPlacementId();
        String sourceId = interstitialAd.getSourceId();
        final String adId = interstitialAd.getAdId();
        errorLog(placementId,"showInterstitialAd ---- start");
        // Same cast and cleanup rules as showRewardedVideo; the interstitial listener gets an
        // impression on start, a click on click, and a close on completion regardless of the
        // completion state.
        UnityAds.show((Activity) context, sourceId, new IUnityAdsShowListener() {
            @Override
            public void onUnityAdsShowFailure(String s, UnityAds.UnityAdsShowError unityAdsShowError, String s1) {
                errorLog(placementId,"showRewardedVideo ---- onUnityAdsShowFailure:" + unityAdsShowError.toString() + ",message:" + s1);
                clearInvalidAd(adId,s);
                if(showListener != null){
                    showListener.onInterstitialError(-1,s1);
                }
            }

            @Override
            public void onUnityAdsShowStart(String s) {
                errorLog(placementId,"showRewardedVideo ---- onUnityAdsShowStart:" + s);
                if(showListener != null){
                    showListener.onInterstitialImpression();
                }
            }

            @Override
            public void onUnityAdsShowClick(String s) {
                errorLog(placementId,"showRewardedVideo ---- onUnityAdsShowClick:" + s);
                if(showListener != null){
                    showListener.onInterstitialClick();
                }
            }

            @Override
            public void onUnityAdsShowComplete(String s, UnityAds.UnityAdsShowCompletionState unityAdsShowCompletionState) {
                errorLog(placementId,"showRewardedVideo ---- onUnityAdsShowComplete:" + s + ",state:"+unityAdsShowCompletionState.toString());
                // Any completion state ends the cycle: the guard and readiness are cleared before
                // onInterstitialClose, so availability is already false when the listener runs.
                clearInvalidAd(adId,s);
                if(showListener != null){
                    showListener.onInterstitialClose();
                }
            }
        });
    }

    @Override
    public boolean isRewardedVideoAvailable(String adId) {
        // Needs a non-empty adId and a non-empty sourceId stored for it. For example, with
        // readySourceMap {"a1"="src1"}, "a1" gives true, while "a2" or "" gives false, and the
        // empty id gives false without any map lookup.
        return !TextUtils.isEmpty(adId) && !TextUtils.isEmpty(readySourceMap.get(adId));
    }

    @Override
    public boolean isInterstitialAvailable(String adId) {
        // Same test as the rewarded check, so readiness does not depend on which ad type was
        // loaded for the adId.
        return !TextUtils.isEmpty(adId)  && !TextUtils.isEmpty(readySourceMap.get(adId));
    }

    @Override
    public String getMediationSDKVersion() {
        // Reports the version of the Unity Ads SDK itself, as distinct from getAdapterVersion.
        return UnityAds.getVersion();
    }

    @Override
    public String getAdapterVersion() {
        // The adapter version comes from the generated BuildConfig of this package, not from the
        // Unity SDK.
        return BuildConfig.VERSION_NAME;
    }
}
