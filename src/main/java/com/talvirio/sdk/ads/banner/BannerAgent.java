/*
 * Loads one banner ad into a NoxBannerView for a single placement. load turns the optional AdSize
 * into a requested size in dp. On a later load with the screen off, it hands the work to the
 * BannerAgentManager refresh timer. Otherwise it checks that the view is big enough, measuring at
 * once if the view is shown or after its next global layout if not. sendRequest builds an
 * SDKRequestEntity from the base context's app key, token and geo, sends it through BannerRequest,
 * converts the reply with toBannerAd, stores the ad with AdPlacementManager and reports the result
 * to the listener. setBannerView must be called before load, because load reads the view's context
 * and size.
 */
package com.talvirio.sdk.ads.banner;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;

import com.talvirio.sdk.ads.banner.ui.NoxBannerView;
import com.talvirio.sdk.ads.configration.AdPlacementManager;
import com.talvirio.sdk.ads.entity.BannerAd;
import com.talvirio.sdk.ads.listener.OnBannerAdListener;
import com.talvirio.sdk.common.context.BaseContext;
import com.talvirio.sdk.net.callback.ResponseCallback;
import com.talvirio.sdk.net.response.NetResponse;
import com.talvirio.sdk.entity.SDKBannerAdResponseEntity;
import com.talvirio.sdk.entity.SDKRequestEntity;
import com.talvirio.sdk.export.entity.AdSize;
import com.talvirio.sdk.net.util.DensityUtils;
import com.talvirio.sdk.net.util.Logger;
import com.talvirio.sdk.salog.SALogManager;
import com.talvirio.sdk.SdkConstants;

public class BannerAgent {

    private static String logTag = "BannerAgent";

    /**
     * Supplies the app key, token and geo copied into every request.
     */
    private BaseContext baseContext;

    private BannerRequest requester;

    private OnBannerAdListener listener;

    private NoxBannerView bannerView;

    private String placementId;

    private AdSize adSize;

    /**
     * Requested banner size in dp. Both stay 0 when no non-empty AdSize is set, so the space check
     * then passes for any measured size of zero or more.
     */
    private int requestWidth = 0;
    private int requestHeight = 0;

    /**
     * Cleared only by sendRequest. While it is true, load never postpones for a screen that is
     * off, so the first load always reaches the size check.
     */
    boolean isFirstLoad = true;

    public BannerAgent(BaseContext baseContext, BannerContext bannerContext) {
        this.baseContext = baseContext;
        requester = new BannerRequest(bannerContext);
    }

    /**
     * Copies bid identifiers from the response and creative fields from its nested banner. Returns
     * null when either the response or that nested banner is missing, and the caller reports that
     * as no fill.
     */
    private BannerAd toBannerAd(SDKBannerAdResponseEntity responseEntity) {
        if (responseEntity == null) {
            return null;
        }

        if (responseEntity.getBannerAd() == null) {
            return null;
        }

        BannerAd bannerAd = new BannerAd();
        bannerAd.setAdType(responseEntity.getAdType());
        bannerAd.setBidid(responseEntity.getBidid());
        bannerAd.setBidRequestId(responseEntity.getBidRequestId());
        bannerAd.setImpId(responseEntity.getImpid());
        bannerAd.setImgUrl(responseEntity.getBannerAd().getImgUrl());
        bannerAd.setImptrackers(responseEntity.getBannerAd().getImptrackers());
        bannerAd.setClickTrackings(responseEntity.getBannerAd().getClickTrackings());
        bannerAd.setClickThrough(responseEntity.getBannerAd().getClickThrough());

        return bannerAd;
    }

    /**
     * Marks the first load done, builds the request with the requested dp size and the view's
     * context, logs a start event and sends it. A transport failure reaches the listener as error
     * -1 "request error", and a null response or a missing banner as error -1 "no fill".
     */
    private void sendRequest() {
        isFirstLoad = false;

        Context context = bannerView.getContext();
        SDKRequestEntity requestEntity = new SDKRequestEntity();
        requestEntity.setW(requestWidth);
        requestEntity.setH(requestHeight);
        requestEntity.initRequestEntity(context, baseContext.getAppInfo().getAppkey(), placementId, baseContext.getAppInfo().getToken());
        requestEntity.setGeo(baseContext.getGeo());
        SALogManager.getInstance().logEvent(placementId, "start");
        requester.sendRequest(requestEntity, new ResponseCallback<SDKBannerAdResponseEntity>() {
            @Override
            public void onFailure(NetResponse<SDKBannerAdResponseEntity> netResponse) {
                if (listener != null) {
                    listener.onAdError(-1, "request error");
                }
            }

            @Override
            public void onSuccess(NetResponse<SDKBannerAdResponseEntity> netResponse) {
                Logger.debug(logTag, "bannerView getdata show???" + bannerView.isShown() + bannerView.getGlobalVisibleRect(new Rect()));
                if (netResponse != null) {
                    SDKBannerAdResponseEntity entity = netResponse.getData();
                    BannerAd bannerAd = toBannerAd(entity);
                    if (bannerAd == null) {
                        if (listener != null) {
                            listener.onAdError(-1, "no fill");
                        }
                        return;
                    }

                    if (bannerAd != null) {
                        // Tags the ad with its source and placement, stores it under the placement
                        // ID in AdPlacementManager and logs success, all before onAdLoaded is
                        // called.
                        bannerAd.setNetworkSourceName("Telnono");
                        bannerAd.setSourceType("Telnono");
                        bannerAd.setPlacementId(placementId);
                        AdPlacementManager.getInstance().saveBannerAd(placementId, bannerAd);
                        SALogManager.getInstance().logEvent(placementId, "success");
                        if (listener != null) {
                            listener.onAdLoaded(bannerAd);
                        }

                    }
                } else {
                    if (listener != null) {
                        listener.onAdError(-1, "no fill");
                    }
                }
            }
        });
    }

    public void setBannerView(NoxBannerView bannerView) {
        this.bannerView = bannerView;
    }

    public void setListener(OnBannerAdListener listener) {
        this.listener = listener;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    /**
     * Runs for the first load and for each refresh task BannerAgentManager fires. The size check
     * runs at once when the view is shown, otherwise it waits for one global layout pass.
     */
    public void load() {
        if (adSize != null && !adSize.isEmpty()) {
            requestWidth = adSize.getWidth();
            requestHeight = adSize.getHeight();
        }

        Logger.debug(logTag, "loadBannerAd");
        Logger.debug(logTag, "bannerView show???" + bannerView.isShown() + bannerView.getGlobalVisibleRect(new Rect()));
        Logger.debug(logTag, "bannerView parent show???" + ((View) bannerView.getParent()).isShown() + ((View) bannerView.getParent()).getGlobalVisibleRect(new Rect()));

        Context context = bannerView.getContext();
        // Only Activity and Service contexts get the screen check; any other context goes straight
        // to the size check.
        if (context instanceof Activity) {
            Activity activity = (Activity) bannerView.getContext();
            PowerManager pm = (PowerManager) bannerView.getContext().getSystemService(Context.POWER_SERVICE);
            boolean isScreenOn = pm.isScreenOn();
            Logger.debug(logTag, "activity state:" + activity.isFinishing() + "---isScreenOn:" + isScreenOn);
            // screen is off on a refresh: postpone the load to the next refresh cycle
            if (!isFirstLoad && !activity.isFinishing() && !isScreenOn) {
                // Returning here leaves the view without a new ad until the scheduled task calls
                // load again. A finishing activity does not take this path and goes on to load.
                BannerAgentManager.getInstance().scheduleRefresh(placementId);
                return;
            }
        } else if (context instanceof Service) {
            PowerManager pm = (PowerManager) bannerView.getContext().getSystemService(Context.POWER_SERVICE);
            boolean isScreenOn = pm.isScreenOn();
            Logger.debug(logTag, "activity state:" + "---isScreenOn:" + isScreenOn);
            // Same postponement for a Service context, but with no finishing check.
            if (!isFirstLoad && !isScreenOn) {
                BannerAgentManager.getInstance().scheduleRefresh(placementId);
                return;
            }
        }

        // Removes any task still pending for this placement, so a timer set while the screen was
        // off does not fire another load on top of this one.
        BannerAgentManager.getInstance().cancelRefresh(placementId);

        if (bannerView.isShown()) {
            int viewWidth = bannerView.getWidth();
            int viewHeight = bannerView.getHeight();

            // Pixel sizes are converted to dp and truncated to int to match the dp request. Both
            // dimensions must be at least as large: for example, a 320x50 request fits a view of
            // 360x56 dp but fails on one of 300x56.
            int widthDp = (int)DensityUtils.px2dp(bannerView.getContext(), viewWidth);
            int heightDp = (int)DensityUtils.px2dp(bannerView.getContext(), viewHeight);

            Logger.debug(logTag, "checkViewSize--child123--widthDp:" + widthDp + "--heightDp:" + heightDp);

            if (requestWidth <= widthDp && requestHeight <= heightDp) {
                sendRequest();
            } else {
                // A view that is too small gets no network request, only this log line and error
                // -1 on the listener.
                Log.e(SdkConstants.LOG_TAG, "The Banner Which PlacementId Is \"" + placementId + "\" Don't Have Enough Space To Show!"
                        + "The Desired Width Is " + requestWidth + "dp And The Desired Height Is " + requestHeight + "dp.But The Actual Width Is "
                        + widthDp + "dp And The Actual Height Is " + heightDp + "dp.");
                if (listener != null) {
                    listener.onAdError(-1, "have not enough space to show");
                }
            }
        } else {
            //child not show
            bannerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                // Runs on the next layout pass, once a view that was not shown has been measured.
                // The same size check then decides between sending the request and reporting lack
                // of space.
                @Override
                public void onGlobalLayout() {
                    Logger.debug(logTag, "checkParentView---globalLayout--child--width:" + bannerView.getWidth() + "--height:" + bannerView.getHeight());

                    // The listener removes itself on its first call, so the check and any request
                    // happen once per load.
                    if (Build.VERSION.SDK_INT >= 16) {
                        // Android 4.1版本和之后的版本
                        bannerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        // Android 4.1版本之前
                        bannerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }

                    int viewWidth = bannerView.getWidth();
                    int viewHeight = bannerView.getHeight();

                    int widthDp = (int)DensityUtils.px2dp(bannerView.getContext(), viewWidth);
                    int heightDp = (int)DensityUtils.px2dp(bannerView.getContext(), viewHeight);

                    Logger.debug(logTag, "checkViewSize--child456--widthDp:" + widthDp + "--heightDp:" + heightDp);
                    if (requestWidth <= widthDp && requestHeight <= heightDp) {
                        sendRequest();
                    } else {
                        Log.e(SdkConstants.LOG_TAG, "The Banner Which PlacementId Is \"" + placementId + "\" Don't Have Enough Space To Show!"
                                + "The Desired Width Is " + requestWidth + "dp And The Desired Height Is " + requestHeight + "dp.But The Actual Width Is "
                                + widthDp + "dp And The Actual Height Is " + heightDp + "dp.");
                        if (listener != null) {
                            listener.onAdError(-1, "have not enough space to show");
                        }
                    }
                }
            });
        }
    }
}
