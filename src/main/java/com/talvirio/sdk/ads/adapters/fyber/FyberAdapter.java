/*
 * Adapts one ad network SDK to the mediation layer for three formats: banner, interstitial and
 * rewarded video. Each load creates a fresh ad spot, attaches a unit controller with event
 * callbacks, requests an ad and, on success, files the spot in a per-format map keyed by the
 * caller's ad id. Show and availability calls look the spot up by that id and check that it is
 * ready. Interstitial and rewarded event callbacks find their show listener at event time in
 * inherited registries that the show methods fill, so a show must come before any impression,
 * click or close can be delivered. Entries are dropped on dismissal, on a failed show or on banner
 * destroy.
 */
package com.talvirio.sdk.ads.adapters.fyber;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.talvirio.sdk.ads.banner.ui.NoxBannerView;
import com.talvirio.sdk.ads.configration.ConfigCheckHelper;
import com.talvirio.sdk.ads.entity.BannerAd;
import com.talvirio.sdk.ads.entity.InterstitialAd;
import com.talvirio.sdk.ads.entity.RewardedVideoAd;
import com.talvirio.sdk.ads.listener.OnBannerAdListener;
import com.talvirio.sdk.ads.listener.OnInterstitialLoadListener;
import com.talvirio.sdk.ads.listener.OnInterstitialShowListener;
import com.talvirio.sdk.ads.listener.OnRewardedVideoLoadListener;
import com.talvirio.sdk.ads.mediation.AbstractAdapter;
import com.talvirio.sdk.ads.mediation.OnAdapterVideoShowListener;
import com.talvirio.sdk.ads.mediation.base.MediationBannerAd;
import com.talvirio.sdk.ads.mediation.base.MediationInterstitialAd;
import com.talvirio.sdk.ads.mediation.base.MediationRewardedVideoAd;
import com.talvirio.sdk.entity.AdUnitEntity;
import com.talvirio.sdk.export.entity.AdSize;
import com.talvirio.sdk.export.listener.OnBannerShowListener;
import com.talvirio.sdk.export.listener.OnVideoPlacementAvailableListener;
import com.fyber.inneractive.sdk.external.InneractiveAdManager;
import com.fyber.inneractive.sdk.external.InneractiveAdRequest;
import com.fyber.inneractive.sdk.external.InneractiveAdSpot;
import com.fyber.inneractive.sdk.external.InneractiveAdSpotManager;
import com.fyber.inneractive.sdk.external.InneractiveAdViewEventsListener;
import com.fyber.inneractive.sdk.external.InneractiveAdViewUnitController;
import com.fyber.inneractive.sdk.external.InneractiveErrorCode;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenAdEventsListener;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenUnitController;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenVideoContentController;
import com.fyber.inneractive.sdk.external.InneractiveUnitController;
import com.fyber.inneractive.sdk.external.VideoContentListener;

import java.util.HashMap;
import java.util.Map;

/**
 * One instance serves every placement of this network; its maps are plain HashMaps with no
 * locking, so all loads, shows and SDK callbacks are expected on one thread.
 */
public class FyberAdapter extends AbstractAdapter implements MediationBannerAd,
        MediationInterstitialAd, MediationRewardedVideoAd {

    /**
     * Result ids whose banner has already reported a load success. Entries are only ever added
     * here, so each result id gets at most one onAdLoaded for the life of the adapter.
     */
    private Map<String, Boolean> bannerLoad = new HashMap<>();
    /**
     * Loaded banner spots keyed by ad id; showBannerAd reads this map and destroyBannerAd empties
     * the entry.
     */
    private Map<String, InneractiveAdSpot> bannerViewSpots = new HashMap<>();
    /**
     * Loaded interstitial spots keyed by ad id; removed when the ad is dismissed or when a show
     * finds it not ready.
     */
    private Map<String, InneractiveAdSpot> interstitialAds = new HashMap<>();
    /**
     * Loaded rewarded spots keyed by ad id; removed on close or when a show finds the spot not
     * ready.
     */
    private Map<String, InneractiveAdSpot> rewardedVideoAds = new HashMap<>();

    public FyberAdapter(String platformName) {
        super(platformName);
    }

    /**
     * Returns null when the SDK entry class is not present, so callers must null-check before
     * registering the adapter.
     */
    public static FyberAdapter setupAdapter(String mediationName) {
        boolean checkResult = ConfigCheckHelper.checkIfPackageMainClass("com.fyber.inneractive.sdk.external.InneractiveAdManager");
        if (checkResult)
            return new FyberAdapter(mediationName);

        return null;
    }

    @Override
    protected void init(Context context, AdUnitEntity adUnitEntity, OnVideoPlacementAvailableListener listener) {
        // The SDK is initialized only once per process with the network app id from the ad unit;
        // later calls are no-ops, so a different app id on a later unit is ignored.
        if (!InneractiveAdManager.wasInitialized()) {
            InneractiveAdManager.initialize(context, adUnitEntity.getNetworkAppId());
        }
    }

    @Override
    public void loadBannerAd(Context context, final String placementId, final String adUnitId, final String mResultId, AdUnitEntity adUnitEntity, AdSize adSize, final OnBannerAdListener listener) {
        final String resultIdKey = mResultId;

        // Only a 320x50 size proceeds; for example a 300x250 request reports error -1 at once and
        // returns before any spot is created or request is sent.
        if (adSize.getWidth() == 320 && adSize.getHeight() == 50) {

        } else {
            if (listener != null) {
                listener.onAdError(-1, "banner size not support");
            }
            return;
        }

        // A new spot is created for every load; nothing from an earlier load of the same id is
        // reused or destroyed here.
        InneractiveAdSpot bannerView = InneractiveAdSpotManager.get().createSpot();

        InneractiveAdViewUnitController controller = new InneractiveAdViewUnitController();

        // Impression and click are forwarded straight to the load listener passed to this call,
        // not to a listener supplied at show time; the other events are ignored.
        controller.setEventsListener(new InneractiveAdViewEventsListener() {
            @Override
            public void onAdImpression(InneractiveAdSpot inneractiveAdSpot) {

                errorLog(placementId, "banner onLoggingImpression");
                deliveryBannerImpression(listener);
            }

            @Override
            public void onAdClicked(InneractiveAdSpot inneractiveAdSpot) {

                errorLog(placementId, "banner onAdClicked");
                deliveryBannerClick(listener);
            }

            @Override
            public void onAdWillOpenExternalApp(InneractiveAdSpot inneractiveAdSpot) {

            }

            @Override
            public void onAdWillCloseInternalBrowser(InneractiveAdSpot inneractiveAdSpot) {

            }

            @Override
            public void onAdEnteredErrorState(InneractiveAdSpot inneractiveAdSpot, InneractiveUnitController.AdDisplayError adDisplayError) {

            }

            @Override
            public void onAdExpanded(InneractiveAdSpot inneractiveAdSpot) {

            }

            @Override
            public void onAdResized(InneractiveAdSpot inneractiveAdSpot) {

            }

            @Override
            public void onAdCollapsed(InneractiveAdSpot inneractiveAdSpot) {

            }
        });
        // The controller must be attached before requestAd so the spot has a unit controller to
        // select once the ad is filled.
        bannerView.addUnitController(controller);

        // To trigger an ad request, simply call requestAd on the InneractiveAdSpot.
        // You can pass an InneractiveAdRequest which can contain additional optional parameters
        InneractiveAdRequest request = new InneractiveAdRequest(adUnitId);

        // Set a listener to the spot
        bannerView.setRequestListener(new InneractiveAdSpot.RequestListener() {
            // The success handler receives the filled spot and hands it off with the result id
            // captured when the load began.
            @Override
            public void onInneractiveSuccessfulAdRequest(final InneractiveAdSpot inneractiveAdSpot) {

                deliveryBannerRequestSuccess(inneractiveAdSpot, resultIdKey, placementId, listener);

            }

            // Failures are logged and reported as error code -1 with the SDK error name.
            @Override
            public void onInneractiveFailedAdRequest(InneractiveAdSpot inneractiveAdSpot, InneractiveErrorCode inneractiveErrorCode) {

                errorLog(placementId, "banner onError");
                deliveryBannerRequestFailed(inneractiveErrorCode, listener);
            }
        });

        bannerView.requestAd(request);

    }

    /**
     * Uses the SDK error code's string form, or a fixed message when the code is null; the numeric
     * code passed on is always -1.
     */
    private void deliveryBannerRequestFailed(InneractiveErrorCode inneractiveErrorCode, OnBannerAdListener listener) {

        if (listener != null) {
            listener.onAdError(-1, inneractiveErrorCode != null ? inneractiveErrorCode.toString() : "third load error");
        }
    }

    private void deliveryBannerClick(OnBannerAdListener listener) {

        if (listener != null) {
            listener.onAdClick();
        }
    }

    private void deliveryBannerImpression(OnBannerAdListener listener) {

        if (listener != null) {
            listener.onAdImpression();
        }
    }

    /**
     * The containsKey guard means a repeated success for the same result id neither re-stores the
     * spot nor notifies the listener again, so the first spot stays in bannerViewSpots.
     */
    private void deliveryBannerRequestSuccess(InneractiveAdSpot inneractiveAdSpot, String resultIdKey, String placementId, OnBannerAdListener listener) {

        if (!bannerLoad.containsKey(resultIdKey)) {
            errorLog(placementId, "banner onAdLoaded");
            bannerLoad.put(resultIdKey, true);

            saveFyberBannerViewByAdId(resultIdKey, inneractiveAdSpot);

            if (listener != null) {

                // No banner object is passed back; the caller must later call showBannerAd with
                // the same ad id to display the stored spot.
                listener.onAdLoaded(null);
            }
        }
    }

    /**
     * With an empty id the spot is not stored, so a later show for that id will fail with a source
     * error.
     */
    private void saveFyberBannerViewByAdId(String adId, InneractiveAdSpot inneractiveAdSpot) {
        if (TextUtils.isEmpty(adId)) return;

        bannerViewSpots.put(adId, inneractiveAdSpot);

    }

    /**
     * Returns null for an empty or unknown id; the containsKey check also makes a null stored
     * value look the same as a missing one.
     */
    private InneractiveAdSpot getFyberBannerView(String adId) {
        if (TextUtils.isEmpty(adId)) return null;

        if (bannerViewSpots.containsKey(adId)) {
            return bannerViewSpots.get(adId);
        }

        return null;
    }

    private void removeFyberBannerView(String adId) {
        if (TextUtils.isEmpty(adId)) return;

        bannerViewSpots.remove(adId);
    }

    /**
     * Displays a previously loaded banner by binding the stored spot's controller into the given
     * view; nothing is reported to the show listener on success.
     */
    @Override
    public void showBannerAd(NoxBannerView bannerView, BannerAd bannerAd, OnBannerShowListener listener) {
        String adId = bannerAd.getAdId();
        InneractiveAdSpot rewardedSpot = this.getFyberBannerView(adId);

        // A missing spot and a spot that is no longer ready are handled alike: the error is
        // reported and the entry is dropped, so the ad must be loaded again.
        if (rewardedSpot != null && rewardedSpot.isReady()) {
            InneractiveAdViewUnitController unitController = (InneractiveAdViewUnitController) rewardedSpot.getSelectedUnitController();
            // Clearing the container first keeps an earlier banner from staying stacked under the
            // new one.
            bannerView.removeAllViews();

            // The cast relies on the spot's selected controller being the view controller attached
            // during loadBannerAd.
            unitController.bindView(bannerView);

        } else {
            if (listener != null) {
                listener.onBannerError(-1, "third source error");
            }

            // The spot is only removed from the map, not destroyed, on this path.
            this.removeFyberBannerView(adId);

            return;
        }
    }

    /**
     * Destroys the SDK spot if one is stored and then always removes the map entry, so a second
     * call for the same id does nothing.
     */
    @Override
    public void destroyBannerAd(BannerAd bannerAd) {
        String adId = bannerAd.getAdId();
        InneractiveAdSpot rewardedSpot = this.getFyberBannerView(adId);
        if (rewardedSpot != null) {
            rewardedSpot.destroy();
        }
        this.removeFyberBannerView(adId);
    }

    /**
     * Loads a fullscreen interstitial; the load listener receives only success or failure, while
     * show-time events go to the listener registered by showInterstitialAd.
     */
    @Override
    public void loadInterstitialAd(final Context context, final String placementId, final String adUnitId, final String adId, AdUnitEntity adUnitEntity, final OnInterstitialLoadListener loadListener) {
        InneractiveAdSpot interstitialAer = InneractiveAdSpotManager.get().createSpot();
        InneractiveFullscreenUnitController controller = new InneractiveFullscreenUnitController();
        controller.setEventsListener(new InneractiveFullscreenAdEventsListener() {

            @Override
            public void onAdImpression(InneractiveAdSpot inneractiveAdSpot) {

                // The show listener is looked up by ad id when the event fires, so events before
                // showInterstitialAd has registered a listener are dropped.
                OnInterstitialShowListener showListener = interstitialShowListeners.get(adId);
                if (showListener != null) {
                    showListener.onInterstitialImpression();
                }
            }

            @Override
            public void onAdClicked(InneractiveAdSpot inneractiveAdSpot) {

                OnInterstitialShowListener showListener = interstitialShowListeners.get(adId);
                if (showListener != null) {
                    showListener.onInterstitialClick();
                }
            }
            @Override
            public void onAdWillOpenExternalApp(InneractiveAdSpot inneractiveAdSpot) {

            }

            @Override
            public void onAdWillCloseInternalBrowser(InneractiveAdSpot inneractiveAdSpot) {

            }

            @Override
            public void onAdEnteredErrorState(InneractiveAdSpot inneractiveAdSpot, InneractiveUnitController.AdDisplayError adDisplayError) {

            }

            // The spot is removed before the close is delivered, so isInterstitialAvailable
            // already returns false when the listener handles the close.
            @Override
            public void onAdDismissed(InneractiveAdSpot inneractiveAdSpot) {

                errorLog(placementId, "loadInterstitialAd onInterstitialDismissed");
                clearShowedInterstitial(adId);
                OnInterstitialShowListener showListener = interstitialShowListeners.get(adId);
                if (showListener != null) {
                    showListener.onInterstitialClose();
                }
            }
        });

        interstitialAer.setRequestListener(new InneractiveAdSpot.RequestListener() {
            @Override
            public void onInneractiveSuccessfulAdRequest(InneractiveAdSpot inneractiveAdSpot) {

                // Storing under the same ad id replaces any earlier spot for that id without
                // destroying it.
                interstitialAds.put(adId, inneractiveAdSpot);

                if (loadListener != null) {
                    loadListener.onInterstitialLoadSuccess(null);
                }
            }

            @Override
            public void onInneractiveFailedAdRequest(InneractiveAdSpot inneractiveAdSpot, InneractiveErrorCode inneractiveErrorCode) {
                // The fallback text is used only when the SDK gives no error code; the numeric
                // code reported is always -1.
                String errMsg = "third load failed";
                if (inneractiveErrorCode != null) {
                    errMsg = inneractiveErrorCode.toString();
                }

                if (loadListener != null) {
                    loadListener.onInterstitialLoadFailed(-1, errMsg);
                }

            }
        });
        // The fullscreen controller is attached before the request is sent, mirroring the banner
        // path, so the filled spot can hand it back as its selected controller.
        interstitialAer.addUnitController(controller);
        interstitialAer.requestAd(new InneractiveAdRequest(adUnitId));
    }

    private InneractiveAdSpot getFyberInterstitial(String adId) {
        if (TextUtils.isEmpty(adId)) return null;

        if (interstitialAds.containsKey(adId)) {
            return interstitialAds.get(adId);
        }

        return null;
    }

    private void clearShowedInterstitial(String adId) {
        if (TextUtils.isEmpty(adId)) return;

        interstitialAds.remove(adId);
    }


    /**
     * Loads a rewarded video; fullscreen events drive start, click and close, and a separate video
     * content controller drives the reward on completion.
     */
    @Override
    public void loadRewardedVideo(Context context, String placementId, String adUnitId, final String adId, AdUnitEntity offerEntity, final OnRewardedVideoLoadListener listener) {

        InneractiveAdSpot rewardedSpot = InneractiveAdSpotManager.get().createSpot();

        // Marked final only because the anonymous listener setup refers to it; the same controller
        // is later retrieved from the spot as its selected controller.
        final InneractiveFullscreenUnitController fullscreenUnitController = new InneractiveFullscreenUnitController();

        fullscreenUnitController.setEventsListener(new InneractiveFullscreenAdEventsListener() {

            @Override
            public void onAdImpression(InneractiveAdSpot inneractiveAdSpot) {

                deliveryRewardStart(adId);
            }

            @Override
            public void onAdClicked(InneractiveAdSpot inneractiveAdSpot) {

                deliveryRewardClick(adId);

            }

            @Override
            public void onAdWillOpenExternalApp(InneractiveAdSpot inneractiveAdSpot) {

            }

            @Override
            public void onAdWillCloseInternalBrowser(InneractiveAdSpot inneractiveAdSpot) {

            }

            @Override
            public void onAdEnteredErrorState(InneractiveAdSpot inneractiveAdSpot, InneractiveUnitController.AdDisplayError adDisplayError) {

            }

            @Override
            public void onAdDismissed(InneractiveAdSpot inneractiveAdSpot) {

                deliveryRewardClose(adId);
            }
        });


        // Reward delivery depends on this content controller: without it onCompleted never fires
        // and no reward is granted.
        InneractiveFullscreenVideoContentController videoContentController = new InneractiveFullscreenVideoContentController();

        videoContentController.setEventsListener(new VideoContentListener() {
            @Override
            public void onProgress(int i, int i1) {

            }

            @Override
            public void onPlayerError() {

            }

            // Only full playback triggers the reward; progress and player errors are ignored, so a
            // user who closes early gets onVideoClose with no finish or reward.
            @Override
            public void onCompleted() {

                deliveryRewardFinishAndRewarded(adId, placementId);
            }
        });


        // Add the video content controller to the ad unit controller
        fullscreenUnitController.addContentController(videoContentController);

        // Add a request listener to the spot
        rewardedSpot.setRequestListener(new InneractiveAdSpot.RequestListener() {
            @Override
            public void onInneractiveSuccessfulAdRequest(InneractiveAdSpot inneractiveAdSpot) {

                deliveryRewardRequestSuccess(inneractiveAdSpot, adId, listener);

            }

            @Override
            public void onInneractiveFailedAdRequest(InneractiveAdSpot inneractiveAdSpot, InneractiveErrorCode inneractiveErrorCode) {

                deliveryRewardRequestFailed(inneractiveErrorCode, listener);
            }
        });

        rewardedSpot.addUnitController(fullscreenUnitController);
        rewardedSpot.requestAd(new InneractiveAdRequest(adUnitId));

    }

    /**
     * Same pattern as the banner and interstitial failures: code -1 and the SDK error name, or the
     * fixed text when the error code is null.
     */
    private void deliveryRewardRequestFailed(InneractiveErrorCode inneractiveErrorCode, OnRewardedVideoLoadListener listener) {

        String errMsg = "third load error";
        if (inneractiveErrorCode != null) {
            errMsg = inneractiveErrorCode.toString();
        }

        if (listener != null) {
            listener.onLoadFailed(-1, errMsg);
        }
    }

    /**
     * Stores the spot before notifying, so a listener that checks isRewardedVideoAvailable inside
     * onLoadSuccess can already see it; no ad object is passed.
     */
    private void deliveryRewardRequestSuccess(InneractiveAdSpot inneractiveAdSpot, String adId, OnRewardedVideoLoadListener listener) {

        rewardedVideoAds.put(adId, inneractiveAdSpot);
        if (listener != null) {
            listener.onLoadSuccess(null);
        }

    }

    /**
     * Finish is always delivered before rewarded, and the reward is reported with the string "0"
     * as its first argument and the load's placement id.
     */
    private void deliveryRewardFinishAndRewarded(String adId, String placementId) {
        OnAdapterVideoShowListener showListener = videoShowListeners.get(adId);
        if (showListener != null) {
            showListener.onVideoFinish();
            showListener.onVideoRewarded(String.valueOf(0), placementId);
        }

    }

    /**
     * The close is delivered first and the spot is then dropped, so availability is still true
     * while the listener handles onVideoClose.
     */
    private void deliveryRewardClose(String adId) {
        OnAdapterVideoShowListener showListener = videoShowListeners.get(adId);
        if (showListener != null) {
            showListener.onVideoClose();
        }

        clearShowedRewardedVideo(adId);
    }

    private void deliveryRewardClick(String adId) {
        OnAdapterVideoShowListener showListener = videoShowListeners.get(adId);
        if (showListener != null) {
            showListener.onVideoClick();
        }
    }

    private void deliveryRewardStart(String adId) {
        OnAdapterVideoShowListener showListener = videoShowListeners.get(adId);
        if (showListener != null) {
            showListener.onVideoStart();
        }
    }

    /**
     * Returns null for an empty or unknown id, which showRewardedVideo turns into a params error.
     */
    private InneractiveAdSpot getRewardedVideo(String adId) {
        if (TextUtils.isEmpty(adId)) return null;

        if (rewardedVideoAds.containsKey(adId)) {
            return rewardedVideoAds.get(adId);
        }

        return null;
    }

    private void clearShowedRewardedVideo(String adId) {
        if (TextUtils.isEmpty(adId)) return;

        rewardedVideoAds.remove(adId);
    }


    /**
     * Shows a loaded rewarded video for the ad id on the activity returned by the inherited
     * getContext, not on the context passed in.
     */
    @Override
    public void showRewardedVideo(Context context, RewardedVideoAd rewardedVideoAd, OnAdapterVideoShowListener listener) {
        String adId = rewardedVideoAd.getAdId();
        InneractiveAdSpot rewardedSpot = this.getRewardedVideo(adId);

        // A missing spot is reported as a params error and, unlike the not-ready case, removes
        // nothing because there is nothing stored.
        if (rewardedSpot == null) {
            if (listener != null) {
                listener.onVideoError(-1, "third params error");
            }
            return;
        }

        // A spot that is stored but no longer ready is reported as a source error and dropped, so
        // the caller must load again.
        if (rewardedSpot.isReady()) {
            // The listener is registered before show so the impression callback, which looks it up
            // by ad id, can find it.
            videoShowListeners.put(adId, listener);
            InneractiveFullscreenUnitController controller = (InneractiveFullscreenUnitController) rewardedSpot.getSelectedUnitController();
            // The cast requires the inherited context to be an Activity; any other context makes
            // this line throw before the ad is shown.
            Activity activity = (Activity) getContext();

            controller.show(activity);
        } else {
            if (listener != null) {
                listener.onVideoError(-1, "third source error");
            }

            this.clearShowedRewardedVideo(adId);

            return;
        }

    }

    /**
     * Same flow as showRewardedVideo: null spot gives a params error, not ready gives a source
     * error and removal, ready registers the listener and shows on the inherited activity.
     */
    @Override
    public void showInterstitialAd(Context context, InterstitialAd interstitialAd, OnInterstitialShowListener listener) {
        String adId = interstitialAd.getAdId();
        InneractiveAdSpot interstitialAer = this.getFyberInterstitial(adId);

        if (interstitialAer == null) {
            if (listener != null) {
                listener.onInterstitialError(-1, "third params error");
            }
            return;
        }
        if (interstitialAer.isReady()) {
            interstitialShowListeners.put(adId, listener);
            // Get the controller through which you can show the ad
            InneractiveFullscreenUnitController controller = (InneractiveFullscreenUnitController) interstitialAer.getSelectedUnitController();
            Activity activity = (Activity) getContext();

            controller.show(activity);
        } else {
            if (listener != null) {
                listener.onInterstitialError(-1, "third source error");
            }

            this.clearShowedInterstitial(adId);

            return;
        }
    }

    /**
     * True only when a spot is stored for the id and the SDK still reports it ready; an empty or
     * unknown id gives false.
     */
    @Override
    public boolean isRewardedVideoAvailable(String adId) {
        boolean isReady = false;
        InneractiveAdSpot rewardedSpot = this.getRewardedVideo(adId);
        if (rewardedSpot != null) {
            isReady = rewardedSpot.isReady();
        }
        return isReady;
    }

    /**
     * Mirrors isRewardedVideoAvailable for interstitials; a spot removed on dismissal or failed
     * show gives false.
     */
    @Override
    public boolean isInterstitialAvailable(String adId) {
        boolean isReady = false;
        InneractiveAdSpot interstitialAer = this.getFyberInterstitial(adId);
        if (interstitialAer != null) {
            isReady = interstitialAer.isReady();
        }

        return isReady;
    }

    /**
     * Reports the version the network SDK gives about itself.
     */
    @Override
    public String getMediationSDKVersion() {
        return InneractiveAdManager.getVersion();
    }

    /**
     * Reports the adapter's own build version name from BuildConfig, separate from the SDK version
     * above.
     */
    @Override
    public String getAdapterVersion() {
        return BuildConfig.VERSION_NAME;
    }
}
