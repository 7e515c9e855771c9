/*
 * Turns an ad action on a placement into two kinds of report: the tracker urls of the ad's current
 * source, passed one by one to the action log context, and one action log request that carries
 * app, device and user data plus the placement, impression and bid request ids. reportAction reads
 * the placement's ad type and picks the matching per-type helper. That helper chooses impression
 * (2001) or click (2002) trackers, as its debug labels show. Both kinds of report go to the action
 * log context found through ContextProxy. The request builders read the shared context, so
 * setContext must run before any request is built.
 */
package com.talvirio.sdk.log;

import android.text.TextUtils;

import com.talvirio.sdk.ads.configration.AdPlacementManager;
import com.talvirio.sdk.ads.entity.BannerAd;
import com.talvirio.sdk.ads.entity.InterstitialAd;
import com.talvirio.sdk.ads.entity.NativeAd;
import com.talvirio.sdk.ads.entity.NoxAd;
import com.talvirio.sdk.ads.entity.RewardedVideoAd;
import com.talvirio.sdk.ads.entity.VideoAd;
import com.talvirio.sdk.ads.entity.VideoAdEntity;
import com.talvirio.sdk.common.context.BaseContext;
import com.talvirio.sdk.core.proxy.ContextProxy;
import com.talvirio.sdk.entity.PlacementEntity;
import com.talvirio.sdk.entity.SDKActionLogRequestEntity;
import com.talvirio.sdk.net.util.Logger;
import com.talvirio.sdk.utils.AppInfoUtils;
import com.talvirio.sdk.utils.DeviceUtils;
import com.talvirio.sdk.utils.UserFeatureHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Reports action logs and the impression and click tracking urls of ads.
 */
public class ActionLogReporter {
    /**
     * Created lazily: getInstance builds it on the first call and returns the same object on every
     * later call.
     */
    private static ActionLogReporter instance;
    /**
     * Supplies the token, app key and Android context for every request; it stays null until
     * setContext is called.
     */
    private BaseContext context;

    public static ActionLogReporter getInstance() {
        if (instance == null) {
            instance = new ActionLogReporter();
        }
        return instance;
    }

    /**
     * Action 2001 sends the banner's impression trackers and 2002 its click trackers; any other
     * action returns without reporting anything.
     */
    private void reportBannerTrackings(int action, BannerAd bannerAd) {

        ArrayList<String> trackingList = null;
        switch (action) {
            case 2001:
                trackingList = bannerAd.getImptrackers();
                break;
            case 2002:
            	trackingList = bannerAd.getClickTrackings();
            	break;
            default:
                return;
        }

        reportTrackingUrls(trackingList);
    }

    /**
     * A video source takes precedence over a native source: when both are set, only the video
     * source's trackers are reported, and when neither is set nothing is.
     */
    private void reportInterstitialTrackings(int action, InterstitialAd interstitialAd){

        ArrayList<String> trackingList = null;
        switch (action) {
            case 2001:
                if(interstitialAd.getVideoSource()!=null) {
                    trackingList = interstitialAd.getVideoSource().getImptrackers();
                }else if(interstitialAd.getNativeSource()!=null){
                    trackingList = interstitialAd.getNativeSource().getImptrackers();
                }else{
                    return;
                }
                break;
            case 2002:
                if(interstitialAd.getVideoSource()!=null) {
                    trackingList = interstitialAd.getVideoSource().getClickTrackings();
                }else if(interstitialAd.getNativeSource()!=null){
                    trackingList = interstitialAd.getNativeSource().getClicktrackers();
                }else{
                    return;
                }
                break;
            default:
                return;
        }

        reportTrackingUrls(trackingList);
    }
    /**
     * Uses the same action mapping as the banner helper, and logs the chosen list before reporting
     * it.
     */
    private void reportNativeTrackings(int action, NativeAd nativeAd) {
        ArrayList<String> trackingList = null;
        switch (action) {
            case 2001:
                Logger.debug("ActionLog","native impression:"+nativeAd.getImptrackers());
                trackingList = nativeAd.getImptrackers();
                break;
            case 2002:
                Logger.debug("ActionLog","native click:"+nativeAd.getClicktrackers());
                trackingList = nativeAd.getClicktrackers();
                break;
            default:
                return;
        }
        reportTrackingUrls(trackingList);
    }

    /**
     * Reports the impression or click trackers of a video ad entity.
     */
    private void reportVideoTrackings(int action, VideoAdEntity entity) {
        ArrayList<String> trackingList = null;
        switch (action) {
            case 2001:
                Logger.debug("ActionLog","RTB impression:"+entity.getImpressionPoint());
                // A null impression point ends the method, so the impression trackers are sent
                // only when the entity has an impression point.
                if(entity.getImpressionPoint()==null){
                    return;
                }
                trackingList = entity.getImptrackers();
                break;
            case 2002:
                Logger.debug("ActionLog","RTB click:"+entity.getClickTracking());
                // A null or empty click list returns early; reportTrackingUrls would also skip an
                // empty list.
                if(entity.getClickTrackings()==null || entity.getClickTrackings().size()==0){
                    return;
                }
                trackingList = entity.getClickTrackings();
                break;
            default:
                return;
        }
        reportTrackingUrls(trackingList);
    }

    /**
     * Fills the fields every action log request shares: token and app key from the context's app
     * info, fixed platform and version strings, and device, user and app details gathered from the
     * Android context. It throws if setContext has not been called, because context is
     * dereferenced without a check.
     */
    public SDKActionLogRequestEntity buildBaseRequest() {
        SDKActionLogRequestEntity requestEntity = new SDKActionLogRequestEntity();
        requestEntity.setToken(context.getAppInfo().getToken());
        requestEntity.setAppkey(context.getAppInfo().getAppkey());
        requestEntity.setPlatform("android");
        requestEntity.setVer("4.2.3.4");
        requestEntity.setDevice(DeviceUtils.getDeviceEntity(context.getContext()));
        requestEntity.setUserInfo(UserFeatureHolder.getUserFeature(context.getContext()));
        requestEntity.setAppInfo(AppInfoUtils.getAppInfo(context.getContext()));
        return requestEntity;
    }

    /**
     * Returns null for a null ad; otherwise it returns the base request plus the ad's placement,
     * impression and bid request ids.
     */
    public SDKActionLogRequestEntity buildRewardedVideoRequest(RewardedVideoAd ad) {
        if (ad == null) {
            return null;
        }
        SDKActionLogRequestEntity requestEntity = buildBaseRequest();
        requestEntity.setPlacementId(ad.getPlacementId());
        requestEntity.setImpid(ad.getImpId());
        requestEntity.setBidRequestId(ad.getBidRequestId());
        return requestEntity;
    }

    /**
     * Works the same way as buildRewardedVideoRequest, but for a VideoAd.
     */
    public SDKActionLogRequestEntity buildVideoRequest(VideoAd ad){
        if (ad == null) {
            return null;
        }
        SDKActionLogRequestEntity requestEntity = buildBaseRequest();
        requestEntity.setPlacementId(ad.getPlacementId());
        requestEntity.setImpid(ad.getImpId());
        requestEntity.setBidRequestId(ad.getBidRequestId());

        return requestEntity;
    }

    /**
     * Reports the trackers of the current ad source of the placement and sends the action log.
     */
    public void reportAction(int trackAction, NoxAd noxAd) {

        // The base request is built before the noxAd checks, so the shared context is read even
        // when the call then returns early.
        SDKActionLogRequestEntity actionLogRequestEntity = buildBaseRequest();
        // A missing ad, an empty placement id or an unknown placement ends the call with nothing
        // reported: no trackers and no action log.
        if (actionLogRequestEntity == null || noxAd == null || TextUtils.isEmpty(noxAd.getPlacementId())) {
            return;
        }
        String placementId = noxAd.getPlacementId();
        actionLogRequestEntity.setPlacementId(placementId);
        PlacementEntity placementEntity = AdPlacementManager.getInstance().getPlacement(placementId);
        if (placementEntity == null) {
            return;
        }
        // A type outside 1 to 5 skips tracker reporting and leaves impid and bid request id unset,
        // but the action log request is still sent.
        int adType = placementEntity.getAdType();
        NoxAd noxAdSource = null;

        // Type 1 looks up the source by placement id, while types 2, 3, 4 and 5 look it up by the
        // ad id of noxAd.
        if (adType == 3) {
            //rewarded video
            noxAdSource = AdPlacementManager.getInstance()
                    .getCurrentRewardVideoPlacementSource(noxAd.getAdId());
            // The entity must also be non-null, because the trackers come from the entity and not
            // from the ad itself.
            if (noxAdSource == null || ((RewardedVideoAd) noxAdSource).getEntity() == null) {
                return;
            }

            VideoAdEntity videoEntity = ((RewardedVideoAd) noxAdSource).getEntity();
            reportVideoTrackings(trackAction, videoEntity);
            actionLogRequestEntity.setImpid(noxAdSource.getImpId());
            actionLogRequestEntity.setBidRequestId(noxAdSource.getBidRequestId());
        } else if (adType == 2) {
            //NATIVE
            noxAdSource = AdPlacementManager.getInstance().getCurrentNativePlacementSource(noxAd.getAdId());
            if (noxAdSource == null) {
                return;
            }

            // The cast expects the source stored for a native placement to be a NativeAd; any
            // other type would throw ClassCastException.
            NativeAd nativeAd = (NativeAd) noxAdSource;
            reportNativeTrackings(trackAction, nativeAd);
            actionLogRequestEntity.setImpid(noxAdSource.getImpId());
            actionLogRequestEntity.setBidRequestId(noxAdSource.getBidRequestId());
        } else if (adType == 1){
            noxAdSource = AdPlacementManager.getInstance()
                    .getCurrentVideoPlacementSource(placementId);
            // As in the rewarded branch, a source without an entity stops the whole report.
            if (noxAdSource == null || ((VideoAd) noxAdSource).getEntity() == null) {
                return;
            }
            VideoAdEntity videoAdEntity = ((VideoAd) noxAdSource).getEntity();
            reportVideoTrackings(trackAction, videoAdEntity);
            actionLogRequestEntity.setImpid(noxAdSource.getImpId());
            actionLogRequestEntity.setBidRequestId(noxAdSource.getBidRequestId());
    	}else if(adType == 4){
        	// The banner is fetched directly as a BannerAd, so noxAdSource stays null in this
        	// branch.
        	BannerAd bannerAdSource = AdPlacementManager.getInstance().getCurrentImpressionBannerAd(noxAd.getAdId());

    		if(bannerAdSource == null){
                return;
            }

    		reportBannerTrackings(trackAction,bannerAdSource);
            actionLogRequestEntity.setImpid(bannerAdSource.getImpId());
            actionLogRequestEntity.setBidRequestId(bannerAdSource.getBidRequestId());

    	}

        else if (adType == 5) {

            noxAdSource = AdPlacementManager.getInstance().getCurrentInterstitialPlacementSource(noxAd.getAdId());

            if(noxAdSource == null){
                return;
            }

            InterstitialAd interstitialAd = (InterstitialAd) noxAdSource;

            reportInterstitialTrackings(trackAction,interstitialAd);

            actionLogRequestEntity.setImpid(noxAdSource.getImpId());
            actionLogRequestEntity.setBidRequestId(noxAdSource.getBidRequestId());

        }
        Logger.debug("ActionLog", "reportExternalAction  call");
        // The context is looked up by name on each call; when none is registered under this name,
        // this log and the tracker urls above are dropped without error.
        ActionLogContext actionLogContext = (ActionLogContext) ContextProxy.getNoxContext("aiad_action_log_context");
        if (actionLogContext != null) {
            actionLogContext.actionLog(trackAction, actionLogRequestEntity);
        }
    }

    public void setContext(BaseContext context) {
        this.context = context;
    }


    /**
     * Passes each url, in list order, to the action log context; a duplicate url is passed once
     * per occurrence. A null or empty list, or a missing context, sends nothing.
     */
    public void reportTrackingUrls(List<String> urls) {
        ActionLogContext actionLogContext = (ActionLogContext) ContextProxy.getNoxContext("aiad_action_log_context");
        if (urls != null && !urls.isEmpty()) {
            for (String url : urls) {
                if (actionLogContext != null) {
                    actionLogContext.actionLog(url);
                }
            }
        }
    }

}
