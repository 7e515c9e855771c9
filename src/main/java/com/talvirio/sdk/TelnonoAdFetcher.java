/*
 * Starts a cached ad fetch for one placement in one of five formats, and is set up in builder
 * style. build() makes a fresh fetcher; its size and native-type setters return the same object,
 * and each start*Fetch method takes a placement id and an optional listener. Each start method
 * first calls checkCanFetch, which rejects the call if the main context is not initialised, the id
 * is empty or the id is already marked as fetching; otherwise it marks the id. The method then
 * stores a ConfigRequestTempEntity, sends prebid and offline requests for most formats, and asks
 * CacheConfigManager for the placement config. When that config arrives, the ad loads through
 * MediationManager; if it fails, the fetching mark is removed and the listener gets
 * startFailed(-1, ...), so the id can be fetched again.
 */
package com.talvirio.sdk;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.talvirio.sdk.ads.MainContext;
import com.talvirio.sdk.ads.bidding.BiddingManager;
import com.talvirio.sdk.ads.configration.AdPlacementManager;
import com.talvirio.sdk.ads.configration.PlacementStore;
import com.talvirio.sdk.ads.offline.OfflineAdManager;
import com.talvirio.sdk.ads.offline.SpecialOfflineManager;
import com.talvirio.sdk.ads.rta.RTAManager;
import com.talvirio.sdk.adcache.AdCacheManager;
import com.talvirio.sdk.adcache.LocalConfigLoader;
import com.talvirio.sdk.adcache.MediationManager;
import com.talvirio.sdk.core.proxy.ContextProxy;
import com.talvirio.sdk.crazycache.config.CacheConfigManager;
import com.talvirio.sdk.crazycache.config.ConfigUpdateListener;
import com.talvirio.sdk.crazycache.entity.ConfigRequestTempEntity;
import com.talvirio.sdk.entity.PlacementEntity;
import com.talvirio.sdk.export.entity.AdSize;
import com.talvirio.sdk.export.listener.OnAdCacheStartListener;
import com.talvirio.sdk.log.AdLogger;
import com.talvirio.sdk.net.util.JsonUtils;
import com.talvirio.sdk.rcconfig.RCConfigManager;
import com.talvirio.sdk.rcconfig.ThirdSpecialMediationManager;
import com.talvirio.sdk.utils.MmkvStore;

import java.util.ArrayList;
import java.util.List;

public class TelnonoAdFetcher {

    /**
     * Native type handed to the next banner fetch, with -1 meaning unset. startBannerFetch reads
     * it and then resets it to -1, so one nativeType(int) call affects only one banner fetch.
     * startNativeAdFetch uses its own parameter instead of this field.
     */
    private int nativeType = -1;
    private List<String> nativePlacementIds;
    
    /**
     * Replaced on every build() call. The sizes and native type live on the instance, so setters
     * must be chained on the object that build() returned.
     */
    static private TelnonoAdFetcher instance;
    
    /**
     * Each size stays null until its setter runs, and null is then passed on unchanged to the
     * config entity and the load calls.
     */
    private AdSize bannerSize;

    private AdSize videoSize;

    private AdSize nativeSize;

    private AdSize audioSize;

    /**
     * The main context is looked up from ContextProxy under the key "aiad_main_context". It counts
     * as ready only when it exists and reports isInit, so fetches started before SDK init are
     * refused.
     */
    private boolean isMainContextReady(){
        MainContext mainContext = (MainContext) ContextProxy.getNoxContext("aiad_main_context");
        if(mainContext != null && mainContext.isInit()){
            return true;
        }
        return false;
    }

    /**
     * Returns true when the caller must stop and false when the fetch may go on. The checks run in
     * order: init, empty id, duplicate. Only a call that passes all three marks the id, so a
     * rejected call leaves no mark. For example, with two startBannerFetch("p1") calls, the first
     * marks "p1" and proceeds; the second logs a warning and returns true.
     */
    private boolean checkCanFetch(String placementId, OnAdCacheStartListener onAdCacheStartListener) {
        // check if main context
        if (!isMainContextReady()) {
            // The listener may be null; a rejected fetch is then silent to the caller.
            if (onAdCacheStartListener != null) {
                onAdCacheStartListener.startFailed(-1, "not init");
            }
            return true;
        }
        if (TextUtils.isEmpty(placementId)) {
            if (onAdCacheStartListener != null) {
                onAdCacheStartListener.startFailed(-1, "Params error!PlacementId can not be null!");
            }

            return true;
        }

        // A duplicate gets only a log warning and no startFailed callback, and the first fetch for
        // this id carries on unaffected.
        if(AdCacheManager.getInstance().isFetching(placementId)){
            Log.w(SdkConstants.TAG,"Unrecommended Usage! \n Cache Mode should fetch ads only once for the same placementId,call the fetch method for the same placementId repeatedly is invalid!");
            return true;
        }

        // set flag to fetching
        AdCacheManager.getInstance().markFetching(placementId);
        return false;
    }

    /**
     * Returns a new fetcher each time, so sizes or a native type set on an earlier fetcher are not
     * carried over.
     */
    public static TelnonoAdFetcher build(){
        instance = new TelnonoAdFetcher();
        return instance;
    }

    /**
     * Both bannerSize overloads replace the whole AdSize, so a fixed standard size and an explicit
     * width and height never combine; the last call wins.
     */
    public TelnonoAdFetcher bannerSize(int standardSize){
        bannerSize = new AdSize();
        bannerSize.setFixedSize(standardSize);
        return this;
    }

    public TelnonoAdFetcher bannerSize(int width, int height){
        bannerSize = new AdSize();
        bannerSize.setWidth(width);
        bannerSize.setHeight(height);
        return this;
    }

    public TelnonoAdFetcher bannerPlacement(String placementId){
        return this;
    }

    public TelnonoAdFetcher videoSize(int width, int height){
        videoSize = new AdSize();
        videoSize.setWidth(width);
        videoSize.setHeight(height);
        return this;
    }

    public TelnonoAdFetcher videoPlacement(String placementId){

        return this;
    }

    public TelnonoAdFetcher nativeSize(int width, int height){
        nativeSize = new AdSize();
        nativeSize.setWidth(width);
        nativeSize.setHeight(height);
        return this;
    }

    public TelnonoAdFetcher nativeType(int nativeType){
        this.nativeType = nativeType;
        return this;
    }

    /**
     * Copies the given ids into a fresh list and drops any earlier list.
     */
    public TelnonoAdFetcher nativePlacement(String... placementIds){
        nativePlacementIds = new ArrayList<>();
        for(int i = 0;i < placementIds.length;i++){
            nativePlacementIds.add(placementIds[i]);

        }
        return this;
    }

    public TelnonoAdFetcher audioAdSize(int width,int height){
        audioSize = new AdSize();
        audioSize.setWidth(width);
        audioSize.setHeight(height);
        return this;
    }


    /**
     * Audio fetch has no A/B branching, prebid or offline requests. It only stores the temp config
     * under placementId and loads through MediationManager once config for that id arrives. The
     * adType value is passed on as it stands.
     */
    public TelnonoAdFetcher startAudioAdFetch(final String placementId, OnAdCacheStartListener listener){
        try{
            AdLogger.debug("call method startNativeAdFetch");
            final OnAdCacheStartListener onAdCacheStartListener = listener;
            if (checkCanFetch(placementId, onAdCacheStartListener)) {
                return this;
            }
            ConfigRequestTempEntity configRequestTemp = new ConfigRequestTempEntity();
            configRequestTemp.setPlacementId(placementId);
            configRequestTemp.setAdSize(audioSize);
            configRequestTemp.setAdType(2);
            configRequestTemp.setStartListener(listener);
            configRequestTemp.setPlacementId(placementId);
            CacheConfigManager.getInstance().setTempConfig(placementId, configRequestTemp);
            // The listener reads the audioSize field when the callback runs, not when the request
            // is made. An audioAdSize call on this fetcher before the config arrives therefore
            // changes the size that loadAudio receives.
            CacheConfigManager.getInstance().requestConfig(placementId, new ConfigUpdateListener() {
                @Override
                public void onUpdateSuccess() {
                    MediationManager.getInstance().loadAudio(audioSize,placementId, onAdCacheStartListener);
                }

                // Removing the AdCacheManager entry clears the mark set in checkCanFetch, so a
                // later start call for this id is not rejected as a duplicate.
                @Override
                public void onUpdateFailed() {
                    // clear status
                    AdCacheManager.getInstance().remove(placementId);
                    if (onAdCacheStartListener != null) {
                        onAdCacheStartListener.startFailed(-1, "get config file error");
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
        return this;
    }

    /**
     * Banner fetch: it passes the banner size and the one-shot native type through the A/B
     * decision, prebid, offline requests and config, then loads through
     * MediationManager.loadBannerAd.
     */
    public TelnonoAdFetcher startBannerFetch(String placementId, OnAdCacheStartListener listener){
        try{
            final OnAdCacheStartListener onAdCacheStartListener = listener;
            if (checkCanFetch(placementId, onAdCacheStartListener)) {
                return this;
            }
            // Reads the field into a local and resets it. For example,
            // nativeType(3).startBannerFetch("p", l) sends 3 into the config and the load. A
            // second startBannerFetch on the same fetcher sends -1.
            int nativeTypeDarkMode = nativeType;
            nativeType = -1;
            ConfigRequestTempEntity configRequestTemp = new ConfigRequestTempEntity();
            configRequestTemp.setPlacementId(placementId);
            configRequestTemp.setAdSize(bannerSize);
            configRequestTemp.setNativeType(nativeTypeDarkMode);
            configRequestTemp.setAdType(4);
            configRequestTemp.setStartListener(listener);

            // Stays equal to placementId unless the A/B test picks the telnono branch, which maps
            // it to the real SSP placement id.
            String realPlacementId = placementId;
            //AB实验结果为三方
            if(RCConfigManager.getInstance().isABTestThirdMediationBranch(placementId)){
                // In the third-mediation A/B case, the telnono sub-branch swaps realPlacementId
                // for the mapped SSP id and continues on the normal path. Any other sub-branch
                // starts a third-party mediation fetch for the original id.
                if(RCConfigManager.getInstance().isABTestTelnonoBranch(placementId)){
                    realPlacementId = RCConfigManager.getInstance().getRealSSPPlacementId(placementId);
                }else {
                    //AB实验结果为三方竞价实验组
                    CacheConfigManager.getInstance().setTempConfig(placementId, configRequestTemp);
                    ThirdSpecialMediationManager.getInstance().fetchBannerByMediationBranch(bannerSize,placementId,nativeTypeDarkMode,onAdCacheStartListener);
                    // Without isFetchAll, the third-party branch only adds prebid and offline
                    // requests for the original id and returns. With isFetchAll, it falls through
                    // and also runs the normal path, with realPlacementId still equal to
                    // placementId.
                    if(!RCConfigManager.getInstance().isFetchAll(placementId)){
                        BiddingManager.getInstance().requestPrebidAsync(placementId,bannerSize);
                        SpecialOfflineManager.getInstance().loadAd(OfflineAdManager.AdFormat.BANNER,bannerSize,placementId);
                        OfflineAdManager.getInstance().requestOfflineAd(OfflineAdManager.AdFormat.BANNER,bannerSize,placementId);
                        return this;
                    }
                }
            }
            // Get prebid data
            BiddingManager.getInstance().requestPrebidAsync(realPlacementId,bannerSize);
            // SpecialOfflineManager always receives the original placementId, while the prebid and
            // OfflineAdManager calls around it use realPlacementId.
            SpecialOfflineManager.getInstance().loadAd(OfflineAdManager.AdFormat.BANNER,bannerSize,placementId);
            //Get offline biddingData
            OfflineAdManager.getInstance().requestOfflineAd(OfflineAdManager.AdFormat.BANNER,bannerSize,realPlacementId);

            // The temp entity is re-keyed to realPlacementId before it is stored. If the mapping
            // turns "p" into "s", the entity is stored under "s", while the fetching mark stays on
            // "p".
            configRequestTemp.setPlacementId(realPlacementId);
            CacheConfigManager.getInstance().setTempConfig(realPlacementId, configRequestTemp);
            // A separate local is needed because realPlacementId is reassigned above, and an
            // anonymous class may only capture effectively final locals.
            String serverPlacementId = realPlacementId;
            CacheConfigManager.getInstance().requestConfig(realPlacementId, new ConfigUpdateListener() {
                @Override
                public void onUpdateSuccess() {
                    // The banner load uses the mapped id and the bannerSize field as it stands
                    // when the config update succeeds.
                    MediationManager.getInstance().loadBannerAd(bannerSize, serverPlacementId,nativeTypeDarkMode, onAdCacheStartListener);
                }

                // Failure clears the mark under the original placementId, the key checkCanFetch
                // used, even when the config was requested for a mapped id.
                @Override
                public void onUpdateFailed() {
                    // clear status
                    AdCacheManager.getInstance().remove(placementId);
                    if (onAdCacheStartListener != null) {
                        onAdCacheStartListener.startFailed(-1, "get config file error");
                    }
                }
            });

        }catch (Exception e){
            e.printStackTrace();
        }
        return this;
    }

    /**
     * Interstitial fetch: it follows the banner's A/B and offline pattern with no size. It can
     * also register RTA and start loading at once from config stored on the device.
     */
    public TelnonoAdFetcher startInterstitialAdFetch(final String placementId, OnAdCacheStartListener listener){

        try {
            final OnAdCacheStartListener onAdCacheStartListener = listener;
            if (checkCanFetch(placementId, onAdCacheStartListener)) {
                return this;
            }

            ConfigRequestTempEntity configRequestTemp = new ConfigRequestTempEntity();
            configRequestTemp.setPlacementId(placementId);
            configRequestTemp.setAdType(5);
            configRequestTemp.setStartListener(listener);

            String realPlacementId = placementId;
            if(RCConfigManager.getInstance().isABTestThirdMediationBranch(placementId)){
                if(RCConfigManager.getInstance().isABTestTelnonoBranch(placementId)){
                    realPlacementId = RCConfigManager.getInstance().getRealSSPPlacementId(placementId);
                }else {
                    CacheConfigManager.getInstance().setTempConfig(placementId, configRequestTemp);
                    ThirdSpecialMediationManager.getInstance().fetchInterstitialByMediationBranch(placementId,onAdCacheStartListener);
                    if(!RCConfigManager.getInstance().isFetchAll(placementId)){
                        // Interstitials carry no size, so null goes to the prebid and both offline
                        // calls.
                        BiddingManager.getInstance().requestPrebidAsync(placementId,(AdSize) null);
                        // offline
                        SpecialOfflineManager.getInstance().loadAd(OfflineAdManager.AdFormat.INTERSTITIAL,null,placementId);
                        //Get offline biddingData
                        OfflineAdManager.getInstance().requestOfflineAd(OfflineAdManager.AdFormat.INTERSTITIAL,null,placementId);
                        return this;
                    }
                }
            }
            // Get prebid data
            BiddingManager.getInstance().requestPrebidAsync(realPlacementId,(AdSize) null);
            // RTA: the AdMob interstitial loaded for this placement may trigger one more prebid
            if (RCConfigManager.getInstance().isRTAEnable(realPlacementId)) {
                // RTA registration happens only when the remote config enables RTA for the
                // resolved id, and it passes no listener.
                RTAManager.getInstance().registerAdMobAdLoadListener(realPlacementId, null);
            }
            SpecialOfflineManager.getInstance().loadAd(OfflineAdManager.AdFormat.INTERSTITIAL,null,placementId);
            //Get offline biddingData
            OfflineAdManager.getInstance().requestOfflineAd(OfflineAdManager.AdFormat.INTERSTITIAL,null,realPlacementId);


            configRequestTemp.setPlacementId(realPlacementId);
            CacheConfigManager.getInstance().setTempConfig(realPlacementId, configRequestTemp);

            String updatePlacementId = realPlacementId;
            // Default listener: it loads the interstitial once the config update succeeds. It is
            // used on the first-load path and when no stored config is found.
            ConfigUpdateListener configUpdateListener = new ConfigUpdateListener() {
                @Override
                public void onUpdateSuccess() {
                    MediationManager.getInstance().loadInterstitial(updatePlacementId, onAdCacheStartListener);
                }

                @Override
                public void onUpdateFailed() {
                    // clear status
                    AdCacheManager.getInstance().remove(placementId);
                    if (onAdCacheStartListener != null) {
                        onAdCacheStartListener.startFailed(-1, "get config file error");
                    }
                }
            };

            // On a first load, or when the cached-config policy is off, the empty branch falls
            // through to the final requestConfig, and loading waits for the config. Otherwise the
            // code tries a stored config so loading can start now.
            if (AdPlacementManager.getInstance().isPlacementFirstLoad(placementId) || !RCConfigManager.getInstance().isSPConfgiCachePolicy(placementId)) {
                // first load or no cached-config policy: load after the config update

            } else {
                // The main context is fetched again here only to get an Android Context for MMKV
                // and asset access.
                MainContext mainContext = (MainContext) ContextProxy.getNoxContext("aiad_main_context");
                Context context = null;
                if (mainContext != null) {
                    context = mainContext.getContext();
                }
                // Without a Context, the method returns before any config request or load is made.
                if (context == null) {
                    return this;
                }
                PlacementEntity cachePlacementEntity = null;
                try {
                    MmkvStore mmkv = MmkvStore.getInstance(context);
                    // Stored config is read from the "mmkv_waterfall_config" store under
                    // "rc_config_" plus the original placementId. The default string "null" marks
                    // a missing entry, and no JSON parse is attempted for it.
                    String assetString = mmkv.getString("mmkv_waterfall_config","rc_config_" + placementId,"null");
                    if (!assetString.equals("null")) {
                        PlacementEntity placementEntity = JsonUtils.fromJson(assetString, PlacementEntity.class);
                        cachePlacementEntity = placementEntity;
                    }
                    // Asset config is the fallback when MMKV has none. An exception in either
                    // lookup is printed and leaves the entity null.
                    if (cachePlacementEntity == null) {
                        cachePlacementEntity = new LocalConfigLoader().loadPlacementFromAssets(context, placementId);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (cachePlacementEntity == null) {
                    // With no stored or asset config the fetch goes on as on a first load, so a
                    // config failure still clears the fetching flag.
                    CacheConfigManager.getInstance().requestConfig(realPlacementId, configUpdateListener);
                    return this;
                }
                // The stored entity is registered under the original placementId with
                // CacheConfigManager, PlacementStore and the capping data before the load starts.
                CacheConfigManager.getInstance().savePlacement(placementId, cachePlacementEntity,true);
                PlacementStore.getInstance().putPlacement(placementId, cachePlacementEntity);
                AdPlacementManager.getInstance().saveCappingData(context, placementId);
                // Loading starts at once from the stored config, using the resolved id, instead of
                // waiting for the network config.
                MediationManager.getInstance().loadInterstitial(realPlacementId, onAdCacheStartListener);
                // Replacement listener: it does nothing on success because loading has already
                // begun. A failure still clears the fetching mark and reports startFailed.
                configUpdateListener = new ConfigUpdateListener() {
                    @Override
                    public void onUpdateSuccess() {
                    }

                    @Override
                    public void onUpdateFailed() {
                        // clear status
                        AdCacheManager.getInstance().remove(placementId);
                        if (onAdCacheStartListener != null) {
                            onAdCacheStartListener.startFailed(-1, "get config file error");
                        }
                    }
                };

            }
            // The shared final request: on the first-load path its listener does the load, and on
            // the stored-config path it only refreshes config and handles failure.
            CacheConfigManager.getInstance().requestConfig(realPlacementId, configUpdateListener);
        }catch (Exception e){
            e.printStackTrace();
        }
        return this;
    }

    /**
     * Here the nativeType parameter hides the field, so the value passed by the caller goes into
     * the config and the load, and the field is neither read nor reset.
     */
    public TelnonoAdFetcher startNativeAdFetch(String placementId,int nativeType,OnAdCacheStartListener listener){

        try{
            AdLogger.debug("call method startNativeAdFetch");
            final OnAdCacheStartListener onAdCacheStartListener = listener;
            if (checkCanFetch(placementId, onAdCacheStartListener)) {
                return this;
            }
            ConfigRequestTempEntity configRequestTemp = new ConfigRequestTempEntity();
            configRequestTemp.setPlacementId(placementId);
            configRequestTemp.setNativeType(nativeType);
            configRequestTemp.setAdSize(nativeSize);
            configRequestTemp.setAdType(2);
            configRequestTemp.setStartListener(listener);
            String realPlacementId = placementId;
            if(RCConfigManager.getInstance().isABTestThirdMediationBranch(placementId)){
                if(RCConfigManager.getInstance().isABTestTelnonoBranch(placementId)){
                    realPlacementId = RCConfigManager.getInstance().getRealSSPPlacementId(placementId);
                }else {
                    CacheConfigManager.getInstance().setTempConfig(placementId, configRequestTemp);
                    ThirdSpecialMediationManager.getInstance().fetchNativeByMediationBranch(nativeType,nativeSize,placementId,onAdCacheStartListener);
                    if(!RCConfigManager.getInstance().isFetchAll(placementId)){
                        BiddingManager.getInstance().requestPrebidAsync(placementId,nativeSize);
                        SpecialOfflineManager.getInstance().loadAd(OfflineAdManager.AdFormat.NATIVE,nativeSize,placementId);
                        // OfflineAdManager gets a null size for native, while
                        // SpecialOfflineManager on the line above gets nativeSize.
                        OfflineAdManager.getInstance().requestOfflineAd(OfflineAdManager.AdFormat.NATIVE,null,placementId);
                        return this;
                    }
                }
            }
            // Get prebid data
            BiddingManager.getInstance().requestPrebidAsync(realPlacementId,nativeSize);

            SpecialOfflineManager.getInstance().loadAd(OfflineAdManager.AdFormat.NATIVE,nativeSize,placementId);

            //Get offline biddingData
            OfflineAdManager.getInstance().requestOfflineAd(OfflineAdManager.AdFormat.NATIVE,null,realPlacementId);

            configRequestTemp.setPlacementId(realPlacementId);
            CacheConfigManager.getInstance().setTempConfig(realPlacementId, configRequestTemp);
            String updatePlacementId = realPlacementId;
            // The anonymous listener captures the nativeType parameter, which is effectively
            // final, and reads the nativeSize field when the update succeeds.
            CacheConfigManager.getInstance().requestConfig(realPlacementId, new ConfigUpdateListener() {
                @Override
                public void onUpdateSuccess() {
                    MediationManager.getInstance().loadNativeAd(nativeType,nativeSize, updatePlacementId,onAdCacheStartListener);
                }

                @Override
                public void onUpdateFailed() {
                    // clear status
                    AdCacheManager.getInstance().remove(placementId);
                    if (onAdCacheStartListener != null) {
                        onAdCacheStartListener.startFailed(-1, "get config file error");
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
        return this;
    }

    /**
     * Rewarded fetch sends no prebid or RTA requests. On the normal path only
     * SpecialOfflineManager starts before the config request, and OfflineAdManager is called only
     * in the third-party branch.
     */
    public TelnonoAdFetcher startRewardedVideoAdFetch(String placementId, OnAdCacheStartListener listener){
        try{
            final OnAdCacheStartListener onAdCacheStartListener = listener;
            if (checkCanFetch(placementId, onAdCacheStartListener)) {
                return this;
            }
            ConfigRequestTempEntity configRequestTemp = new ConfigRequestTempEntity();
            configRequestTemp.setPlacementId(placementId);
            configRequestTemp.setAdType(3);
            configRequestTemp.setStartListener(listener);

            String realPlacementId = placementId;
            if(RCConfigManager.getInstance().isABTestThirdMediationBranch(placementId)){
                if(RCConfigManager.getInstance().isABTestTelnonoBranch(placementId)){
                    realPlacementId = RCConfigManager.getInstance().getRealSSPPlacementId(placementId);
                }else {
                    CacheConfigManager.getInstance().setTempConfig(placementId, configRequestTemp);
                    ThirdSpecialMediationManager.getInstance().fetchRewardedVideoByMediationBranch(placementId,onAdCacheStartListener);
                    if(!RCConfigManager.getInstance().isFetchAll(placementId)){
                        SpecialOfflineManager.getInstance().loadAd(OfflineAdManager.AdFormat.REWARD,null,placementId);
                        //Get offline biddingData
                        OfflineAdManager.getInstance().requestOfflineAd(OfflineAdManager.AdFormat.REWARD,null,placementId);
                        return this;
                    }
                }
            }
            SpecialOfflineManager.getInstance().loadAd(OfflineAdManager.AdFormat.REWARD,null,placementId);

            // Re-keys the temp entity to the resolved id, as in the other formats, before the
            // config request.
            configRequestTemp.setPlacementId(realPlacementId);
            CacheConfigManager.getInstance().setTempConfig(realPlacementId, configRequestTemp);
            String updatePlacementId = realPlacementId;
            CacheConfigManager.getInstance().requestConfig(realPlacementId, new ConfigUpdateListener() {
                @Override
                public void onUpdateSuccess() {
                    MediationManager.getInstance().loadRewardedVideo(updatePlacementId, onAdCacheStartListener);
                }

                // A config failure clears the original id's fetching mark and reports -1 to the
                // listener when one is given.
                @Override
                public void onUpdateFailed() {
                    // clear status
                    AdCacheManager.getInstance().remove(placementId);
                    if (onAdCacheStartListener != null) {
                        onAdCacheStartListener.startFailed(-1, "get config file error");
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
        return this;

    }
}
