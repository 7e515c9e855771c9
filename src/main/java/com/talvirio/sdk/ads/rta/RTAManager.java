/*
 * Decides when to start an RTA bid request for a placement, driven by AdMob interstitial loads.
 * registerAdMobAdLoadListener() stores a per-placement listener and marks the placement
 * RTA-enabled. When an InterstitialAd arrives, AdMobAdParser extracts a package name or URL, and
 * if that text contains the remote-config match flag, startRequest() submits a prebid through
 * BiddingManager. Show counts and a first-show timestamp are kept per placement in memory and in
 * shared preferences, so isOverShowLimit() can compare them against a daily limit and reset the
 * count when a new day starts.
 */
package com.talvirio.sdk.ads.rta;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.talvirio.sdk.ads.MainContext;
import com.talvirio.sdk.ads.bidding.BiddingManager;
import com.talvirio.sdk.ads.bidding.request.BidRequest;
import com.talvirio.sdk.ads.rta.listener.OnAdMobAdLoadListener;
import com.talvirio.sdk.core.proxy.ContextProxy;
import com.talvirio.sdk.export.entity.AdSize;
import com.talvirio.sdk.log.AdLogger;
import com.talvirio.sdk.net.util.AppUtils;
import com.talvirio.sdk.net.util.DateUtils;
import com.talvirio.sdk.other.FirebaseLog;
import com.talvirio.sdk.rcconfig.RCConfigManager;
import com.talvirio.sdk.utils.SpUtils;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import java.util.HashMap;
import java.util.Map;

public class RTAManager {

    private final static String TAG = "[RTAManager] ";
    private static RTAManager instance;
    /**
     * Listeners keyed by placement id; getAdMobAdLoadListener() falls back to the most recently
     * created listener for ids not in this map.
     */
    private Map<String, OnAdMobAdLoadListener> adLoadListenerMap = new HashMap<>();
    private OnAdMobAdLoadListener currentAdMobAdLoadListener;
    /**
     * Set by the first startRequest() and never cleared here, so later registrations request
     * immediately and no further listeners are created.
     */
    private boolean hasRequested = false;
    private static final String DEFAULT_APP_PKG = "com.lazada.android";
    /**
     * Match flag used when remote config supplies an empty one.
     */
    private static final String DEFAULT_APP_KEYWORDS = "lazada";
    private Context context;
    /**
     * In-memory show counts per placement, mirroring the preference values written by
     * recordRTAShowTime().
     */
    private Map<String, Integer> currentShowTimesMap = new HashMap<>();
    /**
     * Holds true only for placements registered through a listener; isRtaEnable() treats absent
     * ids as false.
     */
    private Map<String, Boolean> rtaEnableMap = new HashMap<>();
    private static final String SP_KEY_RTA_SHOW_TIMES = "rta_show_times_";
    private static final String SP_KEY_RTA_FIRST_SHOW_TIME = "rta_day_first_show_time_";

    public static RTAManager getInstance() {
        if (instance == null) {
            instance = new RTAManager();
        }
        return instance;
    }

    /**
     * Takes the application context from the default proxy context once; it stays null while no
     * default context is registered.
     */
    private void initContext() {
        if (context == null) {
            MainContext mainContext = (MainContext) ContextProxy.getDefaultContext();
            if (mainContext != null) {
                context = mainContext.getContext();
            }
        }
    }

    /**
     * Plain substring test of the parsed text against the flag; a flag "shop" matches
     * "com.example.shop.app". Empty parsed text is never a match.
     */
    private boolean isContainKeywords(String parseKeywords) {
        AdLogger.log(TAG + ",admob parsed keywords:" + parseKeywords);
        if (!TextUtils.isEmpty(parseKeywords)) {
            String rtaMatchFlag = RCConfigManager.getInstance().getRTAMatchFlag();
            if (TextUtils.isEmpty(rtaMatchFlag)) {
                rtaMatchFlag = DEFAULT_APP_KEYWORDS;
            }
            AdLogger.log(TAG + ",admob parsed match flag:" + rtaMatchFlag);
            return parseKeywords.contains(rtaMatchFlag);
        }
        return false;
    }

    private boolean isNewDay(String placementId) {
        initContext();
        // A placement with no recorded first show reads 0L, and that value is handed to
        // DateUtils.isNewDay unchanged.
        long firstTime = SpUtils.getLong(context, SP_KEY_RTA_FIRST_SHOW_TIME + placementId, 0L);
        if (DateUtils.isNewDay(firstTime)) {
            return true;
        }
        return false;
    }

    public OnAdMobAdLoadListener getAdMobAdLoadListener(String placementId) {
        if (adLoadListenerMap.containsKey(placementId)) {
            return adLoadListenerMap.get(placementId);
        }
        return currentAdMobAdLoadListener;
    }

    /**
     * When remote config turns the app check off, every placement passes. Otherwise the install
     * state is logged for the placement and returned.
     */
    public boolean hasTargetApp(String placementId) {
        boolean isCheckApp = RCConfigManager.getInstance().isRTACheckApp();
        if (isCheckApp) {
            boolean installed = isTargetAppExist();
            FirebaseLog.getInstance().trackTargetAppState(placementId, installed);
            if (!installed) {
                AdLogger.log(TAG + "rta target app not exist");
                return false;
            }
        }
        return true;
    }

    /**
     * Zeroes both the memory and preference counts but leaves the first-show time alone; the next
     * recordRTAShowTime() reads 0 and stamps a new first-show time.
     */
    private void reset(String placementId) {
        initContext();
        currentShowTimesMap.put(placementId, 0);
        SpUtils.putInt2(context, SP_KEY_RTA_SHOW_TIMES + placementId, 0);
    }

    /**
     * On a new day the count is reset and the result is false. Otherwise the stored count is
     * compared with the limit: with a limit of 3, a count of 3 is over and 2 is not. Without a
     * context the result is false.
     */
    public boolean isOverShowLimit(String placementId) {
        int toShowLimitTimes = RCConfigManager.getInstance().getRTAShowLimitTimes();
        Log.e(TAG, "isOverShowLimit pid:" + placementId + ",limit:" + toShowLimitTimes);
        boolean reachLimit = false;
        initContext();
        boolean isNewDay = isNewDay(placementId);
        if (isNewDay) {
            reset(placementId);
            return reachLimit;
        }
        if (context != null) {
            int recordedTime = SpUtils.getInt(context, SP_KEY_RTA_SHOW_TIMES + placementId, 0);
            Log.e(TAG, "isOverShowLimit pid:" + placementId + ",cached:" + recordedTime);
            if (recordedTime >= toShowLimitTimes) {
                reachLimit = true;
            }
        }
        return reachLimit;
    }

    public boolean isRtaEnable(String placementId) {
        try {
            if (rtaEnableMap.containsKey(placementId)) {
                return rtaEnableMap.get(placementId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean isTargetAppExist() {
        initContext();
        return AppUtils.isPackageInstalled(context, DEFAULT_APP_PKG);
    }

    /**
     * Skips placements that are not RTA-enabled. The count comes from memory, or from preferences
     * when memory holds 0; a count of 0 means this is the day's first show, so the timestamp is
     * stamped. For example, preferences at 2 with an empty memory map stores 3.
     */
    public void recordRTAShowTime(String placementId) {
        if (!isRtaEnable(placementId)) return;
        int recordedTime = 0;
        try {
            if (currentShowTimesMap.containsKey(placementId)) {
                recordedTime = currentShowTimesMap.get(placementId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (recordedTime == 0) {
            recordedTime = SpUtils.getInt(context, SP_KEY_RTA_SHOW_TIMES + placementId, 0);
        }
        initContext();
        if (recordedTime == 0) {
            SpUtils.putLong2(context, SP_KEY_RTA_FIRST_SHOW_TIME + placementId, System.currentTimeMillis());
        }
        recordedTime++;
        Log.e(TAG, "recordRTAShowTime pid:" + placementId + ",record 111:" + recordedTime);
        currentShowTimesMap.put(placementId, recordedTime);
        Log.e(TAG, "recordRTAShowTime pid:" + placementId + ",record 222:" + recordedTime);
        if (context != null) {
            Log.e(TAG, "recordRTAShowTime pid:" + placementId + ",record sp:" + recordedTime);
            SpUtils.putInt2(context, SP_KEY_RTA_SHOW_TIMES + placementId, recordedTime);
        }
    }

    /**
     * Marks a request as made, stores the BidRequest with BiddingManager under the placement id,
     * then asks for a prebid for the same placement and size.
     */
    private void startRequest(String placementId, AdSize adSize) {
        hasRequested = true;
        BidRequest bidRequest = new BidRequest(placementId, adSize);
        BiddingManager.getInstance().putBannerRequest(placementId, bidRequest);
        BiddingManager.getInstance().requestPrebid(placementId, adSize);
    }

    public void registerAdMobAdLoadListener(final String placementId, final AdSize adSize) {
        if (hasRequested) {
            startRequest(placementId, adSize);
        } else {
            // The listener captures placementId and adSize, so a later load triggers a request
            // with the values from this registration.
            currentAdMobAdLoadListener = new OnAdMobAdLoadListener() {
                @Override
                public void onAdLoaded(Object obj) {
                    if (obj != null && obj instanceof InterstitialAd) {
                        InterstitialAd ad = (InterstitialAd) obj;
                        AdMobAdParser adMobAdParser = new AdMobAdParser();
                        String keywords = adMobAdParser.getAdMobAdKeywords(ad);
                        AdLogger.log(TAG + " listen admob ad loaded keywords:" + keywords);
                        if (!TextUtils.isEmpty(keywords) && isContainKeywords(keywords)) {
                            // Checked again inside the callback so only the first matching load
                            // starts a request, even if several listeners fire.
                            if (!hasRequested) {
                                AdLogger.log(TAG + "start rta load");
                                FirebaseLog.getInstance().trackRTAStart(
                                        placementId);
                                startRequest(placementId, adSize);
                            }
                        }
                    }
                }
            };
            adLoadListenerMap.put(placementId, currentAdMobAdLoadListener);
            rtaEnableMap.put(placementId, true);
        }
    }
}
