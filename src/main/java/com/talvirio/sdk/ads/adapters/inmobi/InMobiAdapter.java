/*
 * Connects the mediation layer to the InMobi SDK for four ad formats: native, banner, interstitial
 * and rewarded video. Each load call builds an InMobi object for a numeric network placement,
 * stores it in a per-format map under the caller's adId, and starts loading. The SDK listener
 * callbacks then pass results to the caller's load listener and, once the ad is shown, to show
 * listeners that the base class keeps. Show, validity, title and destroy calls look the object up
 * again by adId, so the load must come first and must use the same adId. Load failures,
 * dismissals, failed shows and destroys remove the map entry, after which the availability checks
 * return false.
 */
package com.talvirio.sdk.ads.adapters.inmobi;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.talvirio.sdk.ads.banner.ui.NoxBannerView;
import com.talvirio.sdk.ads.configration.ConfigCheckHelper;
import com.talvirio.sdk.ads.entity.BannerAd;
import com.talvirio.sdk.ads.entity.InterstitialAd;
import com.talvirio.sdk.ads.entity.NativeAd;
import com.talvirio.sdk.ads.entity.RewardedVideoAd;
import com.talvirio.sdk.ads.listener.NoxMediaListener;
import com.talvirio.sdk.ads.listener.OnBannerAdListener;
import com.talvirio.sdk.ads.listener.OnInterstitialLoadListener;
import com.talvirio.sdk.ads.listener.OnInterstitialShowListener;
import com.talvirio.sdk.ads.listener.OnNativeTemplateStateListener;
import com.talvirio.sdk.ads.listener.OnRewardedVideoLoadListener;
import com.talvirio.sdk.ads.mediation.AbstractAdapter;
import com.talvirio.sdk.ads.mediation.OnAdapterVideoShowListener;
import com.talvirio.sdk.ads.mediation.OnNativeLoadListener;
import com.talvirio.sdk.ads.mediation.base.MediationBannerAd;
import com.talvirio.sdk.ads.mediation.base.MediationInterstitialAd;
import com.talvirio.sdk.ads.mediation.base.MediationNativeAd;
import com.talvirio.sdk.ads.mediation.base.MediationRewardedVideoAd;
import com.talvirio.sdk.ads.nativead.custom.CustomNoxNativeView;
import com.talvirio.sdk.ads.nativead.custom.ui.NoxMediaView;
import com.talvirio.sdk.ads.nativead.ui.NoxNativeView;
import com.talvirio.sdk.entity.AdUnitEntity;
import com.talvirio.sdk.export.entity.AdSize;
import com.talvirio.sdk.export.listener.OnBannerShowListener;
import com.talvirio.sdk.export.listener.OnNativeShowListener;
import com.talvirio.sdk.export.listener.OnVideoPlacementAvailableListener;
import com.inmobi.ads.AdMetaInfo;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiBanner;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.ads.InMobiNative;
import com.inmobi.ads.listeners.BannerAdEventListener;
import com.inmobi.ads.listeners.InterstitialAdEventListener;
import com.inmobi.ads.listeners.NativeAdEventListener;
import com.inmobi.sdk.InMobiSdk;

import java.util.HashMap;
import java.util.Map;

/**
 * One instance serves all four formats, so the maps below hold entries for every placement this
 * adapter handles, and only the adId tells those entries apart.
 */
public class InMobiAdapter extends AbstractAdapter implements MediationBannerAd, MediationNativeAd,
        MediationInterstitialAd, MediationRewardedVideoAd {

    /**
     * Native objects by adId, from the start of a load until it fails, an unsupported show or
     * destroy. Show, title, media fill and validity checks read from it.
     */
    private Map<String,InMobiNative> inMobiNatives = new HashMap<>();
    /**
     * Marks each adId whose banner load success has already been reported, so only the first
     * success per adId reaches the banner listener.
     */
    private Map<String,Boolean> bannerLoad=new HashMap<>();
    /**
     * Banner listeners by adId, stored next to each banner and dropped on load failure, a failed
     * show or destroy.
     */
    private Map<String, BannerAdEventListener> bannerAdEventListeners=new HashMap<>();
    /**
     * Banner views by adId, kept from load until load failure, a failed show or destroy.
     */
    private Map<String,InMobiBanner> inMobiBanners=new HashMap<>();
    /**
     * Interstitials by adId, kept from load until load failure, dismissal or a failed show.
     */
    private Map<String, InMobiInterstitial> interstitialAds=new HashMap<>();
    /**
     * Rewarded videos are also InMobiInterstitial objects. They are kept in their own map so each
     * format's availability check only sees entries of that format.
     */
    private Map<String, InMobiInterstitial> rewardedVideoAds=new HashMap<>();

    /**
     * Returns null when the config check does not find the InMobi SDK main class, so callers must
     * check for null before using the adapter.
     */
    public static InMobiAdapter setupAdapter(String adapterName) {
        if (ConfigCheckHelper.checkIfPackageMainClass("com.inmobi.sdk.InMobiSdk")) {
            return new InMobiAdapter(adapterName);
        }
        return null;
    }

    public InMobiAdapter(String adapterName) {
        super(adapterName);
    }

    @Override
    public String getAdapterName() {
        return super.getAdapterName();
    }

    @Override
    protected void init(Context context, AdUnitEntity adUnitEntity, OnVideoPlacementAvailableListener initListener) {
        // The SDK is initialised with the ad unit's network app id. The base class's mute flag is
        // then applied at SDK level, so it covers every InMobi ad at once.
        InMobiSdk.init(context,adUnitEntity.getNetworkAppId());
        InMobiSdk.setApplicationMuted(isMuted());

        // Verbose SDK logging is turned on only when the base class reports logging as enabled.
        if(logable()){
            InMobiSdk.setLogLevel(InMobiSdk.LogLevel.DEBUG);
        }
    }

    @Override
    public void loadNativeAd(Context loadContext, final String placementId, final String networkPlacementId,final String adId, AdUnitEntity adUnitEntity, AdSize adSize, final OnNativeLoadListener nativeLoadListener) {
        // The network placement id must be a decimal long, or Long.parseLong throws
        // NumberFormatException before anything is stored. The adapter's own getContext() is used,
        // not loadContext.
        InMobiNative inMobiNative=new InMobiNative(getContext(), Long.parseLong(networkPlacementId), new NativeAdEventListener() {

            @Override
            public void onAdReceived(InMobiNative inMobiNative) {
                super.onAdReceived(inMobiNative);

                errorLog(placementId,"native onAdReceived");
            }

            @Override
            public void onAdLoadSucceeded(InMobiNative inMobiNative) {
                super.onAdLoadSucceeded(inMobiNative);

                errorLog(placementId,"native onAdLoadSucceeded");

                // A success callback with a null object is reported as a failure with code -1.
                if(inMobiNative==null){
                    if(nativeLoadListener!=null){
                        nativeLoadListener.onNativeLoadFailed(-1,"success but null");
                    }

                    return;
                }

                if(nativeLoadListener!=null){
                    // Success carries no payload. Callers later reach the ad through its adId in
                    // inMobiNatives.
                    nativeLoadListener.onNativeLoadSuccess(null);
                }
            }

            @Override
            public void onAdLoadFailed(InMobiNative inMobiNative, InMobiAdRequestStatus inMobiAdRequestStatus) {
                super.onAdLoadFailed(inMobiNative, inMobiAdRequestStatus);

                errorLog(placementId,"native onAdLoadFailed message:"+inMobiAdRequestStatus.getMessage());

                if(nativeLoadListener!=null){
                    // A null status falls back to a fixed message. After reporting, the stored
                    // source is removed, so isNativeAdValid returns false for this adId.
                    nativeLoadListener.onNativeLoadFailed(-1,inMobiAdRequestStatus!=null?inMobiAdRequestStatus.getMessage():"inmobi load failed");
                }

                //加载失败后要删除
                removeInMobiNativeSource(adId);
            }

            @Override
            public void onAdImpressed(InMobiNative inMobiNative) {
                super.onAdImpressed(inMobiNative);

                errorLog(placementId,"native onAdImpressed");

                // The base class keys template listeners by placementId, not adId, so every native
                // on one placement notifies the same listener.
                final OnNativeTemplateStateListener templateStateListener=templateListeners.get(placementId);

                if(templateStateListener!=null){
                    templateStateListener.onTemplateImpression();
                }
            }

            @Override
            public void onAdClicked(InMobiNative inMobiNative) {
                super.onAdClicked(inMobiNative);

                errorLog(placementId,"native onAdClicked");

                final OnNativeTemplateStateListener templateStateListener=templateListeners.get(placementId);

                if(templateStateListener!=null){
                    templateStateListener.onTemplateClick();
                }
            }
        });

        // The object is stored before load() so that callbacks find the entry. A second load with
        // the same adId replaces the earlier map entry.
        saveInMobiNativeSourceByAdId(adId,inMobiNative);

        errorLog(placementId,"native load start");

        inMobiNative.load();
    }

    private void saveInMobiNativeSourceByAdId(String key,InMobiNative nativeSource){
        inMobiNatives.put(key,nativeSource);
    }

    /**
     * Returns null for an unknown id instead of throwing.
     */
    public InMobiNative getInMobiNativeSource(String nativeId){
        if(inMobiNatives.containsKey(nativeId)){
            return inMobiNatives.get(nativeId);
        }

        return null;
    }

    private void removeInMobiNativeSource(String nativeId){
        // TextUtils.isEmpty is true for null and for "", so such ids leave the map unchanged.
        if(TextUtils.isEmpty(nativeId)){
            return;
        }

        inMobiNatives.remove(nativeId);
    }

    @Override
    public void showNativeAd(NoxNativeView nativeView, NativeAd nativeAd, OnNativeShowListener showListener) {
        //根据广告id获取nativeAd
        String adId=nativeAd.getAdId();

        errorLog(nativeAd.getPlacementId(),"native show start");

        // May be null if the load failed or the ad was destroyed. The filler below receives it as
        // it is.
        InMobiNative inMobiNative=getInMobiNativeSource(adId);

        // Only self-rendered natives are supported: templateType -1 inside a CustomNoxNativeView.
        // The entry stays in the map so that media fill and title lookups still work after show.
        if(nativeAd.getTemplateType()==-1&&nativeView instanceof CustomNoxNativeView){
            //自渲染
            InMobiCustomNativeViewFiller.fillInMobiNative((CustomNoxNativeView) nativeView,nativeAd,inMobiNative,showListener);

            return;
        }

        // Any other case, for example templateType 0 or a plain NoxNativeView, reports "not
        // support" with code -1 and drops the source, so a later validity check returns false.
        if(showListener!=null){
            showListener.onTemplateError(-1,"not support");
        }

        removeInMobiNativeSource(adId);
    }

    @Override
    public void destroyNativeAd( String adId) {
        // Frees the SDK object when one is stored, then removes the mapping. An unknown adId only
        // removes nothing.
        InMobiNative inMobiNative=getInMobiNativeSource(adId);
        if(inMobiNative!=null){
            inMobiNative.destroy();
        }

        removeInMobiNativeSource(adId);
    }

    @Override
    public boolean isNativeAdValid(String adId) {
        // Valid means an entry exists. That holds from the start of a load, so it is already true
        // while the load is still running.
        return getInMobiNativeSource(adId)!=null;
    }

    @Override
    public void loadBannerAd(Context context, final String placementId, final String networkPlacementId, final String adId, AdUnitEntity networkInfoConfig, AdSize adSize, final OnBannerAdListener bannerAdListener) {
        // Uses the adapter's getContext(), and the same rule as native applies: networkPlacementId
        // must parse as a long.
        final InMobiBanner bannerAdInstance=new InMobiBanner(getContext(),Long.parseLong(networkPlacementId));

        BannerAdEventListener listener=new BannerAdEventListener() {

            // The one-argument success callback only logs. The caller is told about success in the
            // AdMetaInfo variant below.
            @Override
            public void onAdLoadSucceeded(InMobiBanner inMobiBanner) {
                super.onAdLoadSucceeded(inMobiBanner);

                errorLog(placementId,"banner onAdLoadSucceeded");
            }

            @Override
            public void onAdFetchSuccessful(InMobiBanner inMobiBanner, AdMetaInfo info) {
                super.onAdFetchSuccessful(inMobiBanner, info);

                errorLog(placementId,"banner onAdFetchSuccessful");
            }

            @Override
            public void onAdLoadSucceeded(InMobiBanner inMobiBanner, AdMetaInfo info) {
                super.onAdLoadSucceeded(inMobiBanner, info);

                errorLog(placementId,"banner onAdLoadSucceeded meta");

                // The bannerLoad mark makes repeated success callbacks for this adId silent after
                // the first one.
                if(!bannerLoad.containsKey(adId)){
                    bannerLoad.put(adId,true);

                    if(bannerAdListener!=null){
                        bannerAdListener.onAdLoaded(null);
                    }
                }
            }

            @Override
            public void onAdFetchFailed(InMobiBanner inMobiBanner, InMobiAdRequestStatus inMobiAdRequestStatus) {
                super.onAdFetchFailed(inMobiBanner, inMobiAdRequestStatus);

                errorLog(placementId,"banner onAdFetchFailed msg:"+inMobiAdRequestStatus.getMessage());
            }

            @Override
            public void onAdLoadFailed(InMobiBanner inMobiBanner, InMobiAdRequestStatus inMobiAdRequestStatus) {
                super.onAdLoadFailed(inMobiBanner, inMobiAdRequestStatus);

                // Reports code -1 with the SDK message. It then removes both the listener and the
                // view entries, so a later showBannerAd for this adId takes its error path.
                errorLog(placementId,"banner onAdLoadFailed:"+inMobiAdRequestStatus.getMessage());

                if(bannerAdListener!=null){
                    bannerAdListener.onAdError(-1,inMobiAdRequestStatus.getMessage());
                }

                //加载失败后要删除
                removeInMobiBannerListener(adId);
                removeInMobiBannerView(adId);
            }

            @Override
            public void onAdClicked(InMobiBanner inMobiBanner, Map<Object, Object> map) {
                super.onAdClicked(inMobiBanner, map);

                errorLog(placementId,"banner onAdClicked");

                if(bannerAdListener!=null){
                    bannerAdListener.onAdClick();
                }
            }

            @Override
            public void onAdDisplayed(InMobiBanner inMobiBanner) {
                super.onAdDisplayed(inMobiBanner);

                errorLog(placementId,"banner onAdDisplayed");
            }

            @Override
            public void onAdDismissed(InMobiBanner inMobiBanner) {
                super.onAdDismissed(inMobiBanner);

                errorLog(placementId,"banner onAdDismissed");
            }
        };

        // The listener is stored before it is attached, and the lookup at attach time returns this
        // same object.
        bannerAdEventListeners.put(adId,listener);

        errorLog(placementId,"banner load start");
        //禁止动画
        bannerAdInstance.setAnimationType(InMobiBanner.AnimationType.ANIMATION_OFF);
        // Width and height come straight from the requested AdSize and are set before load().
        bannerAdInstance.setBannerSize(adSize.getWidth(),adSize.getHeight());

        //保存InMobiBanner
        saveInMobiBannerViewByAdId(adId,bannerAdInstance);

        // Attached after both maps hold this adId, so callbacks that clean up by adId find their
        // entries.
        bannerAdInstance.setListener(bannerAdEventListeners.get(adId));

        bannerAdInstance.load();
    }

    private void removeInMobiBannerListener(String adId){
        if(TextUtils.isEmpty(adId)){
            return;
        }

        bannerAdEventListeners.remove(adId);
    }

    private void saveInMobiBannerViewByAdId(String adId,InMobiBanner inMobiBanner){
        inMobiBanners.put(adId,inMobiBanner);
    }

    private InMobiBanner getInMobiBannerView(String adId){
        if(TextUtils.isEmpty(adId)){
            return null;
        }

        return inMobiBanners.get(adId);
    }

    private void removeInMobiBannerView(String adId){
        if(TextUtils.isEmpty(adId)){
            return;
        }

        inMobiBanners.remove(adId);
    }

    @Override
    public void showBannerAd(NoxBannerView bannerView, BannerAd bannerAd, OnBannerShowListener showListener) {
        String adId=bannerAd.getAdId();
        String placementId= bannerAd.getPlacementId();

        // The banner is found by adId, so showing works only after a load with the same adId and
        // before any cleanup.
        final InMobiBanner bannerView1=getInMobiBannerView(bannerAd.getAdId());
        if(bannerView1!=null){

            errorLog(placementId,"banner show start");
            // Clearing the container first means it holds only this banner, even if an earlier
            // banner was shown in it.
            bannerView.removeAllViews();
            bannerView.addView(bannerView1);

            // The impression is reported as soon as the view is added, not from an SDK display
            // callback.
            if(showListener!=null){
                showListener.onBannerImpression();
            }
        }else {

            // With no stored banner, the caller gets error -1 and both map entries for the adId
            // are cleared.
            errorLog(placementId,"banner show error,callback error");

            if(showListener!=null){
                showListener.onBannerError(-1,"third source error");
            }

            //删除监听
            removeInMobiBannerListener(adId);
            //删除自身
            removeInMobiBannerView(adId);
        }
    }

    @Override
    public void destroyBannerAd(BannerAd bannerAd) {

        errorLog("destroy banner");

        String adId=bannerAd.getAdId();

        InMobiBanner inMobiBanner=getInMobiBannerView(adId);
        if(inMobiBanner!=null){
            // The listener is detached before pausing, so no later SDK callback reaches the
            // caller's banner listener.
            inMobiBanner.setListener((BannerAdEventListener) null);
            inMobiBanner.pause();
        }

        removeInMobiBannerView(adId);
        removeInMobiBannerListener(adId);
    }

    @Override
    public void loadInterstitialAd(Context context, final String placementId, final String networkPlacementId, final String adId, AdUnitEntity adNetworkInfo, final OnInterstitialLoadListener loadListener) {
        // Unlike native and banner, this uses the context passed in by the caller.
        InMobiInterstitial interstitialAd=new InMobiInterstitial(context, Long.parseLong(networkPlacementId), new InterstitialAdEventListener() {

            @Override
            public void onAdLoadSucceeded(InMobiInterstitial inMobiInterstitial) {
                super.onAdLoadSucceeded(inMobiInterstitial);

                errorLog(placementId,"interstitial onAdLoadSucceeded");

                // Interstitial success is reported from the one-argument callback. The AdMetaInfo
                // variant below only logs. Rewarded video does the reverse.
                if(loadListener!=null){
                    loadListener.onInterstitialLoadSuccess(null);
                }
            }

            @Override
            public void onAdFetchSuccessful(InMobiInterstitial inMobiInterstitial, AdMetaInfo info) {
                super.onAdFetchSuccessful(inMobiInterstitial, info);

                errorLog(placementId,"interstitial onAdFetchSuccessful");
            }

            @Override
            public void onAdLoadSucceeded(InMobiInterstitial inMobiInterstitial, AdMetaInfo info) {
                super.onAdLoadSucceeded(inMobiInterstitial, info);

                errorLog(placementId,"interstitial onAdLoadSucceeded meta----");
            }

            @Override
            public void onAdLoadFailed(InMobiInterstitial inMobiInterstitial, InMobiAdRequestStatus inMobiAdRequestStatus) {
                super.onAdLoadFailed(inMobiInterstitial, inMobiAdRequestStatus);

                // A null status gets a fixed fallback message, so the listener always receives a
                // non-null string.
                String msg=inMobiAdRequestStatus==null?"third load failed":inMobiAdRequestStatus.getMessage();

                errorLog(placementId,"interstitial onAdLoadFailed msg:"+msg);

                if(loadListener!=null){
                    loadListener.onInterstitialLoadFailed(-1,msg);
                }

                //删除
                clearShowedInterstitial(adId);
            }

            @Override
            public void onAdClicked(InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {
                super.onAdClicked(inMobiInterstitial, map);

                errorLog(placementId,"interstitial onAdClicked");

                // Show listeners come from the inherited map, keyed by adId and filled in by
                // showInterstitialAd. Before show, click callbacks find no listener and do
                // nothing.
                final OnInterstitialShowListener showListener= interstitialShowListeners.get(adId);
                if(showListener!=null){
                    showListener.onInterstitialClick();
                }
            }

            @Override
            public void onAdWillDisplay(InMobiInterstitial inMobiInterstitial) {
                super.onAdWillDisplay(inMobiInterstitial);

                errorLog(placementId,"interstitial onAdWillDisplay");

                // The impression is reported at onAdWillDisplay, not at either onAdDisplayed
                // variant.
                final OnInterstitialShowListener showListener=interstitialShowListeners.get(adId);
                if(showListener!=null){
                    showListener.onInterstitialImpression();
                }
            }

            @Override
            public void onAdDisplayed(InMobiInterstitial inMobiInterstitial, AdMetaInfo info) {
                super.onAdDisplayed(inMobiInterstitial, info);

                errorLog(placementId,"interstitial onAdDisplayed  meta");
            }

            @Override
            public void onAdDisplayed(InMobiInterstitial inMobiInterstitial) {
                super.onAdDisplayed(inMobiInterstitial);

                errorLog(placementId,"interstitial onAdDisplayed");
            }

            @Override
            public void onAdDismissed(InMobiInterstitial inMobiInterstitial) {
                super.onAdDismissed(inMobiInterstitial);

                errorLog(placementId,"interstitial onAdDismissed");

                // The close is reported, then the interstitial entry is removed, so
                // isInterstitialAvailable returns false and the ad must be loaded again.
                final OnInterstitialShowListener showListener=interstitialShowListeners.get(adId);
                if(showListener!=null){
                    showListener.onInterstitialClose();
                }

                //删除
                clearShowedInterstitial(adId);
            }
        });

        errorLog(placementId,"interstitial load start");

        // Stored before load() so that a failure callback can remove it by adId.
        interstitialAds.put(adId,interstitialAd);

        interstitialAd.load();
    }

    /**
     * Used after load failure, after dismissal and after a failed show, not only after showing.
     * Empty ids are ignored.
     */
    private void clearShowedInterstitial(String adId){
        if(TextUtils.isEmpty(adId)){
            return;
        }

        interstitialAds.remove(adId);
    }

    @Override
    public void loadRewardedVideo(Context context, final String placementId, final String networkPlacementId, final String adId, AdUnitEntity adNetworkInfo, final OnRewardedVideoLoadListener loadListener) {
        // Rewarded video reuses the interstitial class and listener type, with its own callback
        // mapping and its own map.
        InMobiInterstitial rewardedVideoAd=new InMobiInterstitial(context, Long.parseLong(networkPlacementId), new InterstitialAdEventListener() {

            @Override
            public void onAdLoadSucceeded(InMobiInterstitial inMobiInterstitial) {
                super.onAdLoadSucceeded(inMobiInterstitial);

                errorLog(placementId,"reward onAdLoadSucceeded");
            }

            @Override
            public void onAdDisplayed(InMobiInterstitial inMobiInterstitial, AdMetaInfo info) {
                super.onAdDisplayed(inMobiInterstitial, info);

                errorLog(placementId,"reward onAdDisplayed meta");
            }

            @Override
            public void onAdFetchSuccessful(InMobiInterstitial inMobiInterstitial, AdMetaInfo info) {
                super.onAdFetchSuccessful(inMobiInterstitial, info);

                errorLog(placementId,"reward onAdFetchSuccessful");
            }

            @Override
            public void onAdLoadSucceeded(InMobiInterstitial inMobiInterstitial, AdMetaInfo info) {
                super.onAdLoadSucceeded(inMobiInterstitial, info);

                errorLog(placementId,"reward onAdLoadSucceeded meta");

                // Rewarded success is reported only from the AdMetaInfo variant. The one-argument
                // callback above only logs.
                if (loadListener != null) {
                    loadListener.onLoadSuccess(null);
                }
            }

            @Override
            public void onAdLoadFailed(InMobiInterstitial inMobiInterstitial, InMobiAdRequestStatus inMobiAdRequestStatus) {
                super.onAdLoadFailed(inMobiInterstitial, inMobiAdRequestStatus);

                // A null status is reported as "no reason", with code -1 as for the other formats.
                String msg=inMobiAdRequestStatus==null?"no reason":inMobiAdRequestStatus.getMessage();

                errorLog(placementId,"reward onAdLoadFailed msg:"+msg);

                if (loadListener != null) {
                    loadListener.onLoadFailed(-1, msg);
                }

                clearShowedRewardedVideo(adId);
            }

            @Override
            public void onAdClicked(InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {
                super.onAdClicked(inMobiInterstitial, map);

                errorLog(placementId,"reward onAdClicked");

                // Video show listeners come from the inherited map and are registered by
                // showRewardedVideo under the same adId.
                final OnAdapterVideoShowListener videoShowListener=videoShowListeners.get(adId);
                if(videoShowListener!=null){
                    videoShowListener.onVideoClick();
                }
            }

            @Override
            public void onAdWillDisplay(InMobiInterstitial inMobiInterstitial) {
                super.onAdWillDisplay(inMobiInterstitial);

                errorLog(placementId,"reward onAdWillDisplay");

                final OnAdapterVideoShowListener videoShowListener=videoShowListeners.get(adId);
                if(videoShowListener!=null){
                    // Video start is tied to onAdWillDisplay, matching the interstitial impression
                    // timing.
                    videoShowListener.onVideoStart();
                }
            }

            @Override
            public void onAdDisplayed(InMobiInterstitial inMobiInterstitial) {
                super.onAdDisplayed(inMobiInterstitial);

                errorLog(placementId,"reward onAdDisplayed");


            }

            @Override
            public void onAdDismissed(InMobiInterstitial inMobiInterstitial) {
                super.onAdDismissed(inMobiInterstitial);

                errorLog(placementId,"reward onAdDismissed");

                // The close is reported, then the entry is removed, so the rewarded video must be
                // loaded again before the next show.
                final OnAdapterVideoShowListener videoShowListener=videoShowListeners.get(adId);
                if(videoShowListener!=null){
                    videoShowListener.onVideoClose();
                }

                clearShowedRewardedVideo(adId);
            }

            @Override
            public void onRewardsUnlocked(InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {
                super.onRewardsUnlocked(inMobiInterstitial, map);

                errorLog(placementId,"reward onRewardsUnlocked");

                // Unlocking a reward reports finish and then the reward, in that order. The reward
                // map from the SDK is not read, and the amount is always the string "0" with this
                // placementId.
                final OnAdapterVideoShowListener videoShowListener=videoShowListeners.get(adId);
                if(videoShowListener!=null){
                    videoShowListener.onVideoFinish();
                }

                if(videoShowListener!=null){
                    videoShowListener.onVideoRewarded(String.valueOf(0),placementId);
                }
            }
        });

        errorLog(placementId,"reward load start");

        // Stored before load() so that the failure and dismissal callbacks can remove it by adId.
        rewardedVideoAds.put(adId,rewardedVideoAd);

        rewardedVideoAd.load();
    }

    private void clearShowedRewardedVideo(String adId){
        if(TextUtils.isEmpty(adId)){
            return;
        }

        rewardedVideoAds.remove(adId);
    }

    @Override
    public void showRewardedVideo(Context context, RewardedVideoAd rewardedVideoAd, OnAdapterVideoShowListener videoShowListener) {
        final String adId=rewardedVideoAd.getAdId();
        final String placementId= rewardedVideoAd.getPlacementId();

        // An empty or null adId fails with a params error before any map is read.
        if(TextUtils.isEmpty(adId)){
            if(videoShowListener!=null){
                videoShowListener.onVideoError(-1,"third params error");
            }
            return;
        }

        final InMobiInterstitial inMobiInterstitial=rewardedVideoAds.get(adId);
        // Shows only when the object is present and isReady() is true. The listener is registered
        // before show() so that display and reward callbacks find it.
        if(inMobiInterstitial!=null&&inMobiInterstitial.isReady()){
            errorLog(placementId,"reward show start");
            videoShowListeners.put(adId,videoShowListener);

            inMobiInterstitial.show();
        }else {
            // Otherwise the caller gets error -1 and the entry is dropped. For example, a show
            // while the load is still running finds isReady() false, so the ad must be loaded
            // again.
            errorLog(placementId,"reward show error,callback error");

            if(videoShowListener!=null){
                videoShowListener.onVideoError(-1,"third source error");
            }

            clearShowedRewardedVideo(adId);
        }
    }

    @Override
    public void showInterstitialAd(Context context, InterstitialAd interstitialAd, OnInterstitialShowListener showListener) {

        final String adId=interstitialAd.getAdId();
        final String placementId= interstitialAd.getPlacementId();

        // Same guard as rewarded video: an empty adId fails before any lookup.
        if(TextUtils.isEmpty(adId)){
            if(showListener!=null){
                showListener.onInterstitialError(-1,"third params error");
            }
            return;
        }

        final InMobiInterstitial inMobiInterstitial=interstitialAds.get(adId);
        // Same readiness rule: the show listener is stored by adId before show() so that
        // impression, click and close callbacks can reach it.
        if(inMobiInterstitial!=null&&inMobiInterstitial.isReady()){
            errorLog(placementId,"interstitial show start");
            interstitialShowListeners.put(adId,showListener);

            inMobiInterstitial.show();
        }else {
            errorLog(placementId,"interstitial show error,callback error");
            if(showListener!=null){
                showListener.onInterstitialError(-1,"third source error");
            }

            // A missing or not-ready interstitial is removed after the error is reported.
            clearShowedInterstitial(adId);
        }
    }

    @Override
    public boolean isRewardedVideoAvailable(String adId) {
        // True only when an entry exists and the SDK says it is ready. An adId whose load is still
        // running returns false.
        if(rewardedVideoAds.containsKey(adId)){
            InMobiInterstitial inMobiInterstitial=rewardedVideoAds.get(adId);
            if(inMobiInterstitial!=null){
                return inMobiInterstitial.isReady();
            }
        }

        return false;
    }

    @Override
    public boolean isInterstitialAvailable(String adId) {
        // Same rule as rewarded video, checked against the interstitial map only.
        if(interstitialAds.containsKey(adId)){
            InMobiInterstitial interstitialAd=interstitialAds.get(adId);
            if(interstitialAd!=null){
                return interstitialAd.isReady();
            }
        }

        return false;
    }

    @Override
    public String getNativeAdTitle(NativeAd nativeAd) {

        // Returns null for a null ad or an adId with no stored source, and otherwise the SDK
        // title.
        if(nativeAd==null){
            return null;
        }

        final InMobiNative inMobiNative=getInMobiNativeSource(nativeAd.getAdId());
        if(inMobiNative!=null){
            return inMobiNative.getAdTitle();
        }

        return null;
    }

    @Override
    public void fillNoxMediaView(NoxMediaView noxMediaView, NativeAd nativeAd, NoxMediaListener noxMediaListener) {

        // Missing input or no stored source returns without touching the media view.
        if(nativeAd==null||noxMediaView==null){
            return;
        }

        InMobiNative inMobiNativeAd=getInMobiNativeSource(nativeAd.getAdId());
        if(inMobiNativeAd==null){
            return;
        }

        // The media view is passed as both the convert view and the parent. The width is the
        // view's current measured width, which Android reports as 0 before layout.
        View view=inMobiNativeAd.getPrimaryViewOfWidth(noxMediaView.getContext(),noxMediaView,noxMediaView,noxMediaView.getWidth());

        // The returned view fills the media view and is centred. Earlier children are removed
        // first, so repeated fills do not stack views.
        FrameLayout.LayoutParams params=new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity= Gravity.CENTER;

        noxMediaView.removeAllViews();
        noxMediaView.addView(view,params);
    }

    @Override
    public String getMediationSDKVersion() {
        // Reports the linked InMobi SDK's own version.
        return InMobiSdk.getVersion();
    }

    @Override
    public String getAdapterVersion() {
        // The adapter version is a fixed string, separate from the SDK version above.
        return "10.0.7.0";
    }
}
