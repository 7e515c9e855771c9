/*
 * Loads a rewarded video by asking the BidContext stored under "aiad_bid_context" for a bid
 * response on the source id. It parses the first ad data of that response as VAST through
 * AgreementManager and copies the result into a VideoAdEntity. readyAdIds holds the availability
 * state: an ad id is added when parsing succeeds and removed when the ad is shown. Showing hands
 * the listener and the ad to the shared RewardedVideoController. The init method does nothing.
 */
package com.talvirio.sdk.ads.adapters.telnono;

import android.content.Context;

import com.talvirio.sdk.Telnono;
import com.talvirio.sdk.ads.bid.BidContext;
import com.talvirio.sdk.ads.entity.RewardedVideoAd;
import com.talvirio.sdk.ads.entity.VideoAdEntity;
import com.talvirio.sdk.ads.listener.OnBidResponseListener;
import com.talvirio.sdk.ads.listener.OnRewardedVideoLoadListener;
import com.talvirio.sdk.ads.mediation.AbstractAdapter;
import com.talvirio.sdk.ads.mediation.OnAdapterVideoShowListener;
import com.talvirio.sdk.ads.mediation.base.MediationRewardedVideoAd;
import com.talvirio.sdk.ads.rewarded.ui.RewardedVideoController;
import com.talvirio.sdk.agreement.AgreementManager;
import com.talvirio.sdk.agreement.AgreementParseListener;
import com.talvirio.sdk.agreement.vast.VastEntity;
import com.talvirio.sdk.core.proxy.ContextProxy;
import com.talvirio.sdk.entity.AdUnitEntity;
import com.talvirio.sdk.entity.SDKBidResponseEntity;
import com.talvirio.sdk.export.listener.OnVideoPlacementAvailableListener;
import com.talvirio.sdk.log.VideoTrackingPoints;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The SDK's own network ("Telnono"). Its rewarded video is the SSP's answer to a bid request for
 * the ad unit: a VAST ad whose media file, tracking events and impression and click trackers fill the
 * video entity. The video plays in RewardedVideoActivity through RewardedVideoController.
 */
public class TelnonoAdapter extends AbstractAdapter implements MediationRewardedVideoAd {

    /**
     * Ad ids whose load succeeded and that are not shown yet.
     */
    private final Set<String> readyAdIds = new HashSet<>();

    public TelnonoAdapter(String networkName) {
        super(networkName);
    }

    /**
     * Static factory; it does the same as the constructor.
     */
    public static TelnonoAdapter setupAdapter(String name) {
        return new TelnonoAdapter(name);
    }

    /**
     * Nothing is set up here, and the availability listener is not used.
     */
    @Override
    protected void init(Context context, AdUnitEntity adUnitPrototype, OnVideoPlacementAvailableListener availableListener) {
    }

    @Override
    public void loadRewardedVideo(Context context, final String placementId, String sourceId, final String adId, AdUnitEntity adUnitEntity, final OnRewardedVideoLoadListener listener) {
        // The bid context is looked up by name; when none is there, the load fails at once with -1
        // "params error" and no request is sent.
        BidContext bidContext = (BidContext) ContextProxy.getNoxContext("aiad_bid_context");
        if (bidContext == null) {
            listener.onLoadFailed(-1, "params error");
            return;
        }
        errorLog(placementId, "loadRewardedVideo start");
        // The load's outcome reaches the listener only through the callbacks below.
        bidContext.getBidResponse(false, sourceId, null, 1, null, new OnBidResponseListener() {
            @Override
            public void onSuccess(SDKBidResponseEntity bidResponse) {
                // A response with a null or empty ad list counts as no fill, code -1.
                if (bidResponse.getAdDatas() == null || bidResponse.getAdDatas().isEmpty()) {
                    listener.onLoadFailed(-1, "no fill");
                    return;
                }
                // Only the first ad data entry is parsed, and any others are ignored.
                AgreementManager.getInstance().parseAgreementData(null, bidResponse.getAdDatas().get(0).getAdData(), new AgreementParseListener() {
                    @Override
                    public void onParseSuccess(VastEntity vastEntity) {
                        errorLog(placementId, "loadRewardedVideo success");
                        RewardedVideoAd rewardedVideoAd = new RewardedVideoAd();
                        rewardedVideoAd.setEntity(toVideoEntity(vastEntity));
                        // The id is marked ready before onLoadSuccess, so an availability check
                        // made inside that callback already returns true.
                        readyAdIds.add(adId);
                        listener.onLoadSuccess(rewardedVideoAd);
                    }

                    // A VAST parse failure reports -1 "vast parse failed" and leaves the id out of
                    // readyAdIds.
                    @Override
                    public void onParseFailed() {
                        listener.onLoadFailed(-1, "vast parse failed");
                    }

                    // A canceled parse sends no callback to the load listener, and neither does
                    // the start of a parse.
                    @Override
                    public void onParseCanceled() {
                    }

                    @Override
                    public void onStartParse() {
                    }
                });
            }

            // The bid failure's code and message are logged and then passed on unchanged.
            @Override
            public void onFailed(SDKBidResponseEntity bidResponse, int code, String msg) {
                errorLog(placementId, "loadRewardedVideo failed:" + code + "," + msg);
                listener.onLoadFailed(code, msg);
            }
        });
    }

    /**
     * Each list is copied into a new ArrayList, so later changes to the VAST entity's lists do not
     * reach the video entity.
     */
    private static VideoAdEntity toVideoEntity(VastEntity vastEntity) {
        VideoAdEntity entity = new VideoAdEntity();
        entity.setMediaFile(vastEntity.getCurrentMediaFile().getMediaFile());
        entity.setClickThrough(vastEntity.getClickThrough());
        ArrayList<String> impressions = new ArrayList<>(vastEntity.getImptrackers());
        entity.setImpressionPoint(impressions);
        // The same list object backs both the impression point and the impression trackers, so a
        // change made through one is seen through the other.
        entity.setImptrackers(impressions);
        entity.setClickTrackings(new ArrayList<>(vastEntity.getClickTrackings()));
        Map<String, ArrayList<String>> trackingPoints = new HashMap<>();
        // Each tracking event's URL list is copied into an ArrayList under the same event name,
        // because assignTrackingPoints takes ArrayList values.
        for (Map.Entry<String, List<String>> event : vastEntity.getTrackingEvents().entrySet()) {
            trackingPoints.put(event.getKey(), new ArrayList<>(event.getValue()));
        }
        VideoTrackingPoints.assignTrackingPoints(entity, trackingPoints);
        return entity;
    }

    @Override
    public void showRewardedVideo(Context context, RewardedVideoAd rewardedVideoAd, OnAdapterVideoShowListener listener) {
        // The id is removed before playback begins, so isRewardedVideoAvailable returns false for
        // it from this point on, whether or not the show succeeds.
        readyAdIds.remove(rewardedVideoAd.getAdId());
        // The listener is set on the shared controller before show is called, so the callbacks of
        // this show go to it.
        RewardedVideoController.getInstance().setVideoShowListener(listener);
        RewardedVideoController.getInstance().show(context, rewardedVideoAd);
    }

    @Override
    public boolean isRewardedVideoAvailable(String adId) {
        return readyAdIds.contains(adId);
    }

    @Override
    public String getAdapterVersion() {
        // The adapter reports the SDK's own version name, since this network is the SDK itself.
        return Telnono.getInstance().getSDKVersionName();
    }
}
