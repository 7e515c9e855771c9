/*
 * Collects the ad SDK's analytics events and sends them to Firebase Analytics and, for revenue and
 * clicks, to Adjust. Callers take the one shared instance from getInstance and must call init
 * first. Until init has found the manifest switch and the library class, both enable flags stay
 * false and no event is sent. Each public track method packs its arguments into a Bundle under
 * fixed keys and passes it to the private track method, which stamps the SDK version and logs the
 * event. Several methods first check CacheConfigManager's log switch, and addCommonParams adds
 * placement type, bucket ids, policy codes and the raw placement id taken from RCConfigManager.
 */
package com.talvirio.sdk.other;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.talvirio.sdk.Telnono;
import com.talvirio.sdk.ads.bidding.event.BidEventInfo;
import com.talvirio.sdk.ads.configration.ConfigCheckHelper;
import com.talvirio.sdk.ads.entity.NoxAd;
import com.talvirio.sdk.crazycache.config.CacheConfigManager;
import com.talvirio.sdk.entity.PlacementEntity;
import com.talvirio.sdk.export.AdSource;
import com.talvirio.sdk.log.AdLogger;
import com.talvirio.sdk.rcconfig.RCConfigManager;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class FirebaseLog {

    /**
     * Event names for the step, init, fetch and refresh events, kept together with the literal
     * event names used by the track methods below.
     */
    private static final String EVENT_SDK_CONFIG_STEP = "nox_ad_config_step";

    private static final String EVENT_SDK_EXECUTE_STEP = "nox_ad_execute_step";

    private static final String EVENT_MEDIATION_AD_REQUEST = "nox_ad_sdk_mediation_step";

    private static final String EVENT_SDK_INIT = "nox_ad_sdk_init";

    private static final String EVENT_SDK_FETCH_CALL = "nox_ad_sdk_call_fetch";

    private static final String EVENT_AD_REFRESH_IMPRESSION = "ad_refresh_impression";

    private static final String EVENT_AD_REFRESH_EVENT = "ad_refresh_show";

    /**
     * Manifest meta-data key read by isFirebaseLogAvailable; if the key is absent,
     * Bundle.getBoolean returns false and Firebase logging stays off.
     */
    private static final String META_DATA_SWITCH = "com.talvirio.sdk.ads.FIREBASE_LOG_ENABLE";

    /**
     * Manifest meta-data key read by isAdjustLogAvailable; as with the Firebase switch, an absent
     * key means Adjust stays off.
     */
    private static final String ADJUST_META_DATA_SWITCH = "com.talvirio.sdk.ads.ADJUST_LOG_ENABLE";

    private static final int VALUE_NO_ERROR_DEFAULT = 0;

    /**
     * Request result flags: -1 start, 1 success, 0 failure. The mediation request methods write
     * the same numbers into req_pool_result: -1 for a start, 1 or 0 for a finished request.
     */
    public static final int REQUEST_RESULT_FLAG_START = -1;
    public static final int REQUEST_RESULT_FLAG_SUCCESS = 1;
    public static final int REQUEST_RESULT_FLAG_FAILED = 0;

    /**
     * Availability status codes where BOTH (3) equals HIGH (1) | LOW (2), so each bit stands for
     * one pool; 0 means neither is available.
     */
    public static final int AVAILABLE_STATUS_NOT_AVAILABLE_BOTH = 0;
    public static final int AVAILABLE_STATUS_AVAILABLE_HIGH = 1;
    public static final int AVAILABLE_STATUS_AVAILABLE_LOW = 2;
    public static final int AVAILABLE_STATUS_AVAILABLE_BOTH = 3;

    public static final int REQUEST_AVAILABLE = 1;
    public static final int REQUEST_NOT_AVAILABLE = 0;

    /**
     * Cache pool identifiers, low as 0 and high as 1.
     */
    public static final int CACHE_POOL_FLAG_LOW = 0;
    public static final int CACHE_POOL_FLAG_HIGH = 1;

    public static final int EXCEPTION_POINT_DSP_WEBVIEW = 1;

    /**
     * String values that describe the kind of URL being opened: a deep link, a plain web URL, or
     * neither.
     */
    public static final String URL_TYPE_DEEP_LINK = "deeplink";
    public static final String URL_TYPE_HTTP = "http";
    public static final String URL_TYPE_UNKNOWN = "unknown";


    public static final int RC_STATE_ENABLE = 0;
    public static final int RC_STATE_NOT_ENABLE = 1;
    public static final int RC_STATE_PARAMS_ERROR = 2;
    public static final int RC_STATE_EXCEPTION = 3;

    public static final int BIDDING_FLAG_UNKNOWN = 0;
    public static final int BIDDING_FLAG_DSP = 1;
    public static final int BIDDING_FLAG_MAX = 2;
    public static final int BIDDING_FLAG_TELNONO = 3;

    /**
     * Marker annotation with source retention and no members, so it has no effect at runtime; the
     * same holds for the other two key annotations.
     */
    @Retention(RetentionPolicy.SOURCE)
    private @interface SdkStepKey {
    }


    /**
     * String values that name each stage of an SDK ad request, from request start through show,
     * impression and click.
     */
    public static class SDKSTEP {
        public static final String TYPE_START = "sdk_step_request_start";
        public static final String TYPE_SUCCESS = "sdk_step_request_success";
        public static final String TYPE_FAIL = "sdk_step_request_fail";
        public static final String TYPE_REQUEST_ERROR = "sdk_step_request_error";
        public static final String TYPE_SHOW_START = "sdk_step_ad_show_start";
        public static final String TYPE_IMPRESSION = "sdk_step_ad_impression";
        public static final String TYPE_CLICK = "sdk_step_ad_click";
    }

    @Retention(RetentionPolicy.SOURCE)
    private @interface ConfigStepKey {
    }

    /**
     * String values for the three outcomes of a config fetch: start, success and failure.
     */
    public static class CONFIGSTEP {
        public static final String STEP_CONFIG_START = "sdk_step_config_start";
        public static final String STEP_CONFIG_SUCCESS = "sdk_step_config_success";
        public static final String STEP_CONFIG_FAIL = "sdk_step_config_fail";
    }

    @Retention(RetentionPolicy.SOURCE)
    private @interface MediationStepKey {
    }

    /**
     * String values for the stages of a mediation request, parallel to SDKSTEP but with a separate
     * event-error value.
     */
    public static class MEDIATIONSTEP {
        public static final String TYPE_START = "mediation_request_start";
        public static final String TYPE_SUCCESS = "mediation_request_success";
        public static final String TYPE_ERROR = "mediation_ad_event_error";
        public static final String TYPE_FAIL = "mediation_request_fail";
        public static final String TYPE_SHOW_START = "mediation_show_start";
        public static final String TYPE_IMPRESSION = "mediation_ad_event_impression";
        public static final String TYPE_CLICK = "mediation_ad_event_click";
    }

    /**
     * String values for the SDK init outcome, including a separate value for an SDK that was never
     * initialised.
     */
    public static class INIT {
        public static final String TYPE_SUCCESS = "init_status_success";
        public static final String TYPE_FAIL = "init_status_fail";
        public static final String TYPE_NOT_INIT = "init_status_no_init";
    }

    /**
     * Private parameter key names. MEDIATION_AD_SOURCE is the key under which the show, click and
     * request events store the numeric source flag from AdSource.
     */
    private static class PARAMSKEY {
        private static final String KEY_SDK_CONFIG_STATUS = "sdk_ad_config_status";
        private static final String KEY_SDK_EXECUTE_STATUS = "sdk_ad_execute_status";
        private static final String KEY_AD_MEDIATION_REQUEST_STATUS = "sdk_mediation_request_ad_status";

        private static final String KEY_INIT_STATUS = "sdk_init_status";
        private static final String MEDIATION_APP_ID = "ad_sdk_mediation_app_id";
        private static final String MEDIATION_AD_UNIT = "ad_sdk_mediation_ad_unit";
        private static final String MEDIATION_AD_SOURCE = "ad_sdk_mediation_source";


    }

    /**
     * Parameter keys shared across events. track stamps KEY_SDK_VERSION onto every bundle.
     * PLACEMENT_ID has the same text as the literal "ad_sdk_placement_id" used elsewhere, so both
     * spellings fill the same key.
     */
    private static class COMMONKEY {
        private static final String KEY_SDK_VERSION = "sdk_version_name";
        private static final String KEY_NETWORK_STATE = "sdk_network_state";
        private static final String KEY_ERROR_CODE = "sdk_error_code";
        private static final String KEY_ERROR_MSG = "sdk_error_msg";
        private static final String PLACEMENT_ID = "ad_sdk_placement_id";
        private static final String PLACEMENT_TYPE = "ad_sdk_placement_type";
    }

    /**
     * Set only by init when Firebase logging is enabled; track copies it to a local variable and
     * checks for null before logging.
     */
    private FirebaseAnalytics firebaseAnalytics;
    /**
     * Lazily created single instance returned by getInstance.
     */
    private static FirebaseLog instance;
    /**
     * Written only by init; track and setUserProperty return at once while it is false.
     */
    private boolean enable = false;
    /**
     * Written only by initAdJust; adjustTrack and adjustTrackImpressionRevenue return at once
     * while it is false.
     */
    private boolean adjustEnable = false;

    /**
     * Creates the instance on first use. A new instance has both flags false, so events are
     * dropped until init runs.
     */
    public static FirebaseLog getInstance() {
        if (instance == null) {
            instance = new FirebaseLog();
        }
        return instance;
    }

    /**
     * Truncates text to its first 100 characters; a 250-character message keeps characters 0 to
     * 99. Null or empty input is returned unchanged, so callers may pass null.
     */
    private String errorWrapper(String msg) {
        try {
            if (!TextUtils.isEmpty(msg)) {
                if (msg.length() > 100) {
                    return msg.substring(0, 100);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return msg;
    }

    /**
     * Reads the Adjust switch from the application's manifest meta-data. If the meta-data Bundle
     * is null, getBoolean throws a NullPointerException, which is caught, so the method returns
     * false instead of failing.
     */
    private boolean isAdjustLogAvailable(Context context) {
        boolean available = false;
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = appInfo.metaData;
            available = bundle.getBoolean(ADJUST_META_DATA_SWITCH);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return available;
    }

    /**
     * Same lookup as isAdjustLogAvailable, but for the Firebase switch. A missing meta-data
     * bundle, a missing key or a lookup failure all give false.
     */
    private boolean isFirebaseLogAvailable(Context context) {
        boolean available = false;
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = appInfo.metaData;
            available = bundle.getBoolean(META_DATA_SWITCH);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return available;
    }

    /**
     * Sets up Adjust first, and its result does not affect the Firebase step, so the two flags are
     * set separately. Error is caught as well as Exception, so a linkage error raised when the
     * analytics library is absent turns logging off instead of crashing. Calling init again
     * re-reads both switches and can turn logging back off.
     */
    public void init(Context context) {
        //init adjust
        initAdJust(context);

        //init firebase
        try {
            // The && makes the class-existence check run only when the manifest switch is on.
            // FirebaseAnalytics.getInstance is reached only when both pass.
            if (isFirebaseLogAvailable(context) && ConfigCheckHelper.slienceCheckIfPackageClassExist("com.google.firebase.analytics.FirebaseAnalytics")) {
                firebaseAnalytics = FirebaseAnalytics.getInstance(context);
                enable = true;
                return;
            }
        } catch (Error error) {
            error.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when the switch is off, the class check fails, or getInstance throws. The flag
        // ends up false either way.
        enable = false;
    }

    public boolean isFirebaseEnable() {
        return enable;
    }

    /**
     * Only decides whether Adjust events may be sent. This method makes no Adjust call; the later
     * tracking methods call Adjust directly.
     */
    private void initAdJust(Context context) {
        try {
            if (isAdjustLogAvailable(context) && ConfigCheckHelper.slienceCheckIfPackageClassExist("com.adjust.sdk.Adjust")) {
                adjustEnable = true;
                return;
            }
        } catch (Error error) {
            error.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        adjustEnable = false;
    }

    public boolean isAdjustEnable() {
        return adjustEnable;
    }

    /**
     * Reports per-impression revenue to Firebase through track, so it depends on the enable flag
     * but not on CacheConfigManager's log switch. A null ad is ignored.
     */
    public void trackImpressionRevenue(NoxAd ad) {
        if (ad == null) {
            return;
        }

        final String placementId = ad.getPlacementId();
        final String source = ad.getNetworkSourceName();
        final String realSource = ad.getRealSourceName();

        final String adFormat = ad.getAdFormat();
        double impressionRevenue = ad.getRevenue();
        final String locationId = ad.getSourceId();
        final String realLocationId = ad.getRealSourceId();

        String precisionType = ad.getPrecisionType();

        String currencyStr = ad.getCurrency();
        // A missing currency defaults to USD, so the currency parameter is never empty.
        if (TextUtils.isEmpty(currencyStr)) {
            currencyStr = "USD";
        }

        // Negative revenue is clamped: -0.5 becomes 0, while 0.002 is sent as is.
        if (impressionRevenue < 0) impressionRevenue = 0;

        // These two lines log at error level on every call, even when Firebase logging is off,
        // because they run before track's enable check.
        Log.e("FirebaseLog", "track impression cpm : " + ad.getCpm());
        Log.e("FirebaseLog", "track impression revenue :" + impressionRevenue);

        Bundle bundle = new Bundle();
        bundle.putString(COMMONKEY.PLACEMENT_ID, placementId);
        bundle.putString("source", source);
        bundle.putString("adNetwork", realSource);
        bundle.putString("mediation_app_unit", locationId);
        bundle.putString("mediation_app_real_unit", realLocationId);
        bundle.putString("adFormat", adFormat);

        bundle.putString("precisionType", precisionType);
        // Uses the analytics library's standard value and currency keys, so the revenue is sent as
        // a monetary amount.
        bundle.putDouble(FirebaseAnalytics.Param.VALUE, impressionRevenue);
        bundle.putString(FirebaseAnalytics.Param.CURRENCY, currencyStr);
        track("Ad_Impression_Revenue", bundle);
    }

    /**
     * Skipped when the cache config's log switch is off. The position is replaced by its raw
     * placement id before it is stored.
     */
    public void trackRCState(String position, int type) {
        if (!CacheConfigManager.getInstance().isFbLogEnabled()) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString("ad_sdk_placement_id", RCConfigManager.getInstance().getRawPlacementId(position));
        bundle.putInt("rc_state", type);
        track("nox_sdk_rc_state", bundle);
    }

    public void trackGPOpenStatus(boolean offline, String pid, String request, int state, String url, String realUrl, String information, String info, long spendTime) {
        // A request id of exactly "123" suppresses the event. The same check appears in the three
        // URL methods below.
        if ("123".equals(request)) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString(COMMONKEY.PLACEMENT_ID, pid);
        bundle.putInt("url_redirect_offline", offline ? 1 : 0);
        bundle.putInt("url_redirect_status", state);
        bundle.putString("url_redirect_type", information);
        bundle.putString("url_redirect_request_id", request);
        // The URL, the final URL and the error text pass through errorWrapper, so each is cut to
        // 100 characters.
        bundle.putString("url_redirect_url", errorWrapper(url));
        bundle.putString("url_redirect_final_url", errorWrapper(realUrl));
        bundle.putString("url_redirect_error", errorWrapper(info));
        bundle.putLong("url_redirect_spend_time", spendTime);
        track("nox_sdk_gp_open_status", bundle);
    }

    /**
     * Same event with an empty error message.
     */
    public void trackAppOpenAdsRequest(int state, String id) {
        trackAppOpenAdsRequest(state, id, "");
    }

    /**
     * The state goes in as an int; the info string is stored as given and may be empty.
     */
    public void trackAppOpenAdsRequest(int state, String id, String info) {
        Bundle bundle = new Bundle();
        bundle.putString("app_open_ads_ad_unit_id", id);
        bundle.putInt("app_open_ads_request_result", state);
        bundle.putString("app_open_ads_err_msg", info);
        track("nox_sdk_app_open_ads_request", bundle);
    }

    public void trackAppOpenAdsShow(String id) {
        Bundle bundle = new Bundle();
        bundle.putString("app_open_ads_ad_unit_id", id);
        track("nox_sdk_app_open_ads_show", bundle);
    }

    /**
     * The error text is stored without truncation, unlike the URL and mediation error methods.
     */
    public void trackAppOpenAdsShowError(String id, String information) {
        Bundle bundle = new Bundle();
        bundle.putString("app_open_ads_ad_unit_id", id);
        bundle.putString("app_open_ads_err_msg", information);
        track("nox_sdk_app_open_ads_show_error", bundle);
    }

    public void trackAppOpenAdsClick(String id) {
        Bundle bundle = new Bundle();
        bundle.putString("app_open_ads_ad_unit_id", id);
        track("nox_sdk_app_open_ads_click", bundle);
    }

    /**
     * Adds the common placement params, then the retry details. The boolean retry is stored as 1
     * or 0, and the error text is cut to 100 characters.
     */
    public void trackRCThirdMediationRequest(String pid, String mediationId, int state, boolean retry, int retryTimes, long retryInterval, long time, String info) {
        Bundle bundle = new Bundle();
        addCommonParams(pid, bundle);
        bundle.putInt("is_retry", retry ? 1 : 0);
        bundle.putInt("retry_times", retryTimes);
        bundle.putLong("retry_interval", retryInterval);
        bundle.putInt("req_pool_result", state);
        bundle.putLong("req_spend_time", time);
        bundle.putString("mediation_id", mediationId);
        bundle.putString("mediation_req_err_msg", errorWrapper(info));
        track("rc_third_mediation_request", bundle);
    }

    /**
     * Empty or null source, appId and info become "default". The remaining eight strings are
     * stored as given, so they may be null.
     */
    public void trackRCResult(String position, String source, String appId, String info, String prebid, String criteo, String bidding, String offline, String open, String times, String interval) {
        if (TextUtils.isEmpty(source)) {
            source = "default";
        }
        if (TextUtils.isEmpty(appId)) {
            appId = "default";
        }
        if (TextUtils.isEmpty(info)) {
            info = "default";
        }
        Bundle bundle = new Bundle();
        bundle.putString("ad_sdk_placement_id", position);
        bundle.putString("result_source", source);
        bundle.putString("result_app_id", appId);
        bundle.putString("result_adunit_id", info);
        bundle.putString("result_mopub_prebid", prebid);
        bundle.putString("result_criteo_prebid", criteo);
        bundle.putString("result_nox_bidding", bidding);
        bundle.putString("result_offline_enable", offline);
        bundle.putString("result_app_open_enable", open);
        bundle.putString("result_app_open_times", times);
        bundle.putString("result_app_open_interval", interval);
        track("nox_sdk_rc_result", bundle);
    }

    public void trackReportStatus(String requestId, int status, int code, String msg, String event) {
    }

    /**
     * Records a web view exception for a placement; the type is stored as an int and the time
     * string under the exec flag key.
     */
    public void trackWebViewException(String position, int type, String time) {
        Bundle bundle = new Bundle();
        bundle.putString("ad_sdk_placement_id", position);
        bundle.putInt("nox_web_exception_flag", type);
        bundle.putString("nox_web_exec_flag", time);
        track("nox_sdk_web_exception", bundle);
    }

    /**
     * Records which branch a show took for a placement; the flag is stored as an int.
     */
    public void trackShowBranch(String pid, int flag) {
        Bundle bundle = new Bundle();
        bundle.putString("ad_sdk_placement_id", pid);
        bundle.putInt("branch_flag", flag);
        track("nox_sdk_show_branch", bundle);
    }

    public void trackVastEndCardShow(String id, String adId) {
    }

    public void trackVastMediaFinish(String id, String adId) {
    }

    public void trackVastClick(String id, String adId, String information) {

    }

    public void trackBiddingVastImpression(String id, String adId) {
    }

    public void trackBiddingVastShowStart(String id, String adId) {
    }

    /**
     * Both booleans are stored as 1 or 0. imp_or_clk holds "clk" when impImg is true and an empty
     * string otherwise.
     */
    public void trackDspShowNetState(String position, String id, boolean table, boolean endCard, String cover, boolean impImg) {
        Bundle bundle = new Bundle();
        bundle.putString("ad_sdk_placement_id", position);
        bundle.putString("dsp_network_request_id", id);
        bundle.putInt("dsp_network_status", table ? 1 : 0);
        bundle.putInt("dsp_network_available", endCard ? 1 : 0);
        bundle.putString("connection_type", cover);
        bundle.putString("imp_or_clk", impImg ? "clk" : "");
        track("nox_sdk_dsp_network_status", bundle);
    }

    /**
     * Uses the same network keys as trackDspShowNetState, but here the phase string goes into
     * "when" and the preload outcome into pre_load_status.
     */
    public void trackDspResourcePreLoad(String position, String id, boolean table, boolean endCard, String cover, String impImg, String success) {
        Bundle bundle = new Bundle();
        bundle.putString("ad_sdk_placement_id", position);
        bundle.putString("when", impImg);
        bundle.putString("pre_load_status", success);
        bundle.putString("dsp_network_request_id", id);
        bundle.putInt("dsp_network_status", table ? 1 : 0);
        bundle.putInt("dsp_network_available", endCard ? 1 : 0);
        bundle.putString("connection_type", cover);
        track("resource_pre_load", bundle);
    }

    /**
     * Records that the network tip window was shown, with its status code as an int.
     */
    public void trackDspNetworkTip(String pid, String id, int info) {
        Bundle bundle = new Bundle();
        bundle.putString("ad_sdk_placement_id", pid);
        bundle.putString("dsp_network_request_id", id);
        bundle.putInt("dsp_net_tip_status", info);
        track("nox_sdk_dsp_net_window_show", bundle);
    }

    /**
     * Same shape as trackUrlRedirectStatus without the final URL, and under its own event name.
     */
    public void trackUrlOpenStatus(boolean offline, String pid, String request, int state, String url, String information, String info) {
        if ("123".equals(request)) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString(COMMONKEY.PLACEMENT_ID, pid);
        bundle.putInt("url_redirect_offline", offline ? 1 : 0);
        bundle.putInt("url_redirect_status", state);
        bundle.putString("url_redirect_type", information);
        bundle.putString("url_redirect_request_id", request);
        bundle.putString("url_redirect_url", errorWrapper(url));
        bundle.putString("url_redirect_error", errorWrapper(info));
        track("nox_sdk_url_open_status", bundle);
    }

    /**
     * The "123" request check and the 100-character truncation of the URL, final URL and error
     * match trackGPOpenStatus. The only difference is that no spend time is recorded.
     */
    public void trackUrlRedirectStatus(boolean offline, String pid, String request, int state, String url, String realUrl, String information, String info) {
        if ("123".equals(request)) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString(COMMONKEY.PLACEMENT_ID, pid);
        bundle.putInt("url_redirect_offline", offline ? 1 : 0);
        bundle.putInt("url_redirect_status", state);
        bundle.putString("url_redirect_type", information);
        bundle.putString("url_redirect_request_id", request);
        bundle.putString("url_redirect_url", errorWrapper(url));
        bundle.putString("url_redirect_final_url", errorWrapper(realUrl));
        bundle.putString("url_redirect_error", errorWrapper(info));
        track("nox_sdk_url_redirect_status", bundle);
    }

    /**
     * Same fields as trackUrlRedirectStatus plus the spend time in milliseconds as a long, under a
     * separate event name.
     */
    public void trackUrlRedirectRequestStatus(boolean offline, String pid, String request, int state, String url, String realUrl, String information, String info, long spendTime) {
        if ("123".equals(request)) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString(COMMONKEY.PLACEMENT_ID, pid);
        bundle.putInt("url_redirect_offline", offline ? 1 : 0);
        bundle.putInt("url_redirect_status", state);
        bundle.putString("url_redirect_type", information);
        bundle.putString("url_redirect_request_id", request);
        bundle.putString("url_redirect_url", errorWrapper(url));
        bundle.putString("url_redirect_final_url", errorWrapper(realUrl));
        bundle.putString("url_redirect_error", errorWrapper(info));
        bundle.putLong("url_redirect_spend_time", spendTime);
        track("nox_sdk_url_redirect_request_status", bundle);
    }


    public void trackIsTrying(String pid, String requestId) {
    }


    /**
     * Sends only the placement id, at the start of an RTA step.
     */
    public void trackRTAStart(String pid) {
        Bundle bundle = new Bundle();
        bundle.putString("ad_sdk_placement_id", pid);
        track("nox_sdk_rta_start", bundle);
    }


    /**
     * Unlike trackSDKRequest, this event does not check CacheConfigManager's log switch. The
     * placement type is added only when the placement is found in the cache config; otherwise that
     * key is absent.
     */
    public void trackSDKAvailable(String positionId, int available, int isAvailable, String network, String condition) {
        PlacementEntity entity = CacheConfigManager.getInstance().getPlacement(positionId);

        Bundle paramBundle = new Bundle();
        paramBundle.putString("ad_sdk_placement_id", RCConfigManager.getInstance().getRawPlacementId(positionId));
        if (entity != null) {
            paramBundle.putInt("ad_sdk_placement_type", entity.getAdType());
        }
        paramBundle.putInt("is_available", available);
        paramBundle.putInt("is_available_status", isAvailable);
        paramBundle.putString("mediation_name", network);
        paramBundle.putString("policy_version", condition);
        track("nox_sdk_is_available", paramBundle);
    }


    /**
     * Skipped when the cache config's log switch is off. Otherwise, like trackSDKAvailable, it
     * sends the raw placement id and the placement type when known.
     */
    public void trackSDKRequest(String positionId, int requestSuccess, int request, int cachePool) {
        if (!CacheConfigManager.getInstance().isFbLogEnabled()) {
            return;
        }
        PlacementEntity entity = CacheConfigManager.getInstance().getPlacement(positionId);

        Bundle paramBundle = new Bundle();
        paramBundle.putString("ad_sdk_placement_id", RCConfigManager.getInstance().getRawPlacementId(positionId));
        if (entity != null) {
            paramBundle.putInt("ad_sdk_placement_type", entity.getAdType());
        }

        paramBundle.putInt("is_req_ads", requestSuccess);
        paramBundle.putInt("req_pool_type", request);
        paramBundle.putInt("req_pool_cache_size", cachePool);
        track("nox_sdk_is_request_ads", paramBundle);
    }

    public void trackBannerShowStart(String pid) {
        Bundle bundle = new Bundle();
        bundle.putString("ad_sdk_placement_id", pid);
        track("nox_sdk_banner_show_start", bundle);
    }

    /**
     * Keys are cut to their first 15 characters. Values longer than 15 keep their last 16
     * characters, so a 20-character value keeps characters 4 to 19. Any exception from the library
     * is caught and printed.
     */
    public void setUserProperty(String tag, String key, String value) {
        if (!enable) {
            return;
        }
        try {
            if (null != firebaseAnalytics) {
                if (null != key && key.length() > 15) {
                    key = key.substring(0, 15);
                }
                if (null != value && value.length() > 15) {
                    int length = value.length();
                    value = value.substring(length - 16, length);
                }
                firebaseAnalytics.setUserProperty(key, value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adjust counterpart of trackImpressionRevenue, with the same USD default and negative clamp.
     * The revenue is attached to the event named by the host's token instead of being sent as a
     * parameter bundle.
     */
    public void adjustTrackImpressionRevenue(NoxAd ad) {
        if (!adjustEnable) {
            return;
        }

        if (ad == null) {
            return;
        }

        double impressionRevenue = ad.getRevenue();
        String currency = ad.getCurrency();
        if (TextUtils.isEmpty(currency)) {
            currency = "USD";
        }
        if (impressionRevenue < 0) impressionRevenue = 0;

        // The event token comes from the host's Telnono options. An empty token means revenue is
        // not sent to Adjust at all.
        String impressionEvent = Telnono.getInstance().getTelnonoOptions().getAdjustRevenueEvent();
        if (TextUtils.isEmpty(impressionEvent)) {
            return;
        }

        AdLogger.debug("FirebaseLog", "adjust impression event:" + impressionEvent + ",revenue:" + impressionRevenue);
        AdjustEvent adjustEvent = new AdjustEvent(impressionEvent);
        // setRevenue attaches the clamped amount and its currency to the event before it is sent.
        adjustEvent.setRevenue(impressionRevenue, currency);
        Adjust.trackEvent(adjustEvent);
    }

    /**
     * Reads the click token from the host's Telnono options and returns when it is empty. The
     * adjustEnable check happens inside adjustTrack, so the options are read even when Adjust is
     * off.
     */
    public void adjustTrackClick() {
        String adjustEventClick = Telnono.getInstance().getTelnonoOptions().getAdjustClickEvent();
        if (TextUtils.isEmpty(adjustEventClick)) {
            return;
        }

        AdLogger.debug("FirebaseLog", "adjust click event:" + adjustEventClick);
        adjustTrack(adjustEventClick);
    }

    /**
     * Sends a bare Adjust event named by the caller. Only adjustEnable is checked; the name itself
     * is not validated here.
     */
    public void adjustTrack(String eventName) {
        if (!adjustEnable) {
            return;
        }
        AdLogger.debug("FirebaseLog", "adjust event:" + eventName);
        Adjust.trackEvent(new AdjustEvent(eventName));
    }

    // track user total revenue
    public void trackTotalRevenue(double revenue, double totalRevenue) {
        Bundle params = new Bundle();
        params.putDouble(FirebaseAnalytics.Param.VALUE, totalRevenue);
        params.putDouble("current_revenue", revenue);
        track("Total_Ads_Revenue_001", params);
    }
    /**
     * The caller picks the event name. VALUE carries the percent, not money, with a fixed USD
     * currency, and the raw revenue goes in current_revenue.
     */
    public void trackUserRevenuePercent(String eventName, double revenue, double percent) {
        Bundle params = new Bundle();
        params.putDouble(FirebaseAnalytics.Param.VALUE, percent);
        params.putString(FirebaseAnalytics.Param.CURRENCY, "USD");
        params.putDouble("current_revenue", revenue);
        track(eventName, params);
    }

    /**
     * ready is stored as 1 or 0 under ad_ready, keyed by the placement id under pl_id.
     */
    public void trackAppOpenAdsChance(String pid, boolean ready) {
        Bundle bundle = new Bundle();
        bundle.putString("pl_id", pid);
        bundle.putInt("ad_ready", ready ? 1 : 0);
        track("int_opportunity", bundle);
    }

    public void trackAppOpenAdsChanceMaybe(String pid) {
        Bundle bundle = new Bundle();
        bundle.putString("pl_id", pid);
        track("int_opportunity_maybe", bundle);
    }

    /**
     * Uses "none activity" as the top-activity text when the caller has none.
     */
    public void trackAppOpenAdsChanceProblem(String pid, String problem) {
        trackAppOpenAdsChanceProblem(pid, problem, "none activity");
    }

    public void trackAppOpenAdsChanceProblem(String pid, String problem, String info) {
        Bundle bundle = new Bundle();
        bundle.putString("pl_id", pid);
        bundle.putString("problem_str", problem);
        bundle.putString("top_activity", info);
        track("int_opportunity_problem", bundle);
    }

    /**
     * Skipped when the cache config's log switch is off; the placement id is converted to its raw
     * form.
     */
    public void trackFAUserPropertiesState(String pid, int state) {
        if (!CacheConfigManager.getInstance().isFbLogEnabled()) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("ad_sdk_placement_id", RCConfigManager.getInstance().getRawPlacementId(pid));
        bundle.putInt("fa_state", state);
        track("nox_sdk_fa_state", bundle);
    }

    /**
     * Unlike trackFAUserPropertiesState, this is not gated by the cache config switch.
     */
    public void trackFAUserProperties(String pid, String key, String value) {
        Bundle bundle = new Bundle();
        bundle.putString("ad_sdk_placement_id", RCConfigManager.getInstance().getRawPlacementId(pid));
        bundle.putString("fa_property_key", key);
        bundle.putString("fa_property_value", value);
        track("nox_sdk_fa_property", bundle);
    }

    /**
     * Note the argument-to-key mapping: type goes under mediation_app_id and id under
     * mediation_app_unit. The source name is turned into AdSource's int flag before it is stored.
     */
    public void trackSDKShowErrorEvent(String placementId, String id, String type, String source, String name) {
        Bundle paramBundle = new Bundle();
        addCommonParams(placementId, paramBundle);

        paramBundle.putString("mediation_app_id", type);
        paramBundle.putString("mediation_app_unit", id);
        int adSourceFlag = AdSource.getAdSourceFlag(source);
        paramBundle.putInt(PARAMSKEY.MEDIATION_AD_SOURCE, adSourceFlag);
        paramBundle.putString("mediation_show_error_msg", name);
        track("nox_sdk_show_error", paramBundle);
    }

    /**
     * Same mapping as trackSDKShowErrorEvent, plus the cache pool size as an int, under the
     * nox_sdk_show event.
     */
    public void trackSDKShowEvent(String placementId, String id, String type, String source, int amount) {
        Bundle paramBundle = new Bundle();
        addCommonParams(placementId, paramBundle);

        paramBundle.putString("mediation_app_id", type);
        paramBundle.putString("mediation_app_unit", id);
        int adSourceFlag = AdSource.getAdSourceFlag(source);
        paramBundle.putInt(PARAMSKEY.MEDIATION_AD_SOURCE, adSourceFlag);
        paramBundle.putInt("cache_pool_size", amount);
        track("nox_sdk_show", paramBundle);
    }

    /**
     * Identical to trackSDKShowEvent except that it is gated by the cache config log switch and
     * sends nox_sdk_show_start.
     */
    public void trackSDKShowStartEvent(String placementId, String id, String type, String source, int amount) {
        if (!CacheConfigManager.getInstance().isFbLogEnabled()) {
            return;
        }
        Bundle paramBundle = new Bundle();
        addCommonParams(placementId, paramBundle);

        paramBundle.putString("mediation_app_id", type);
        paramBundle.putString("mediation_app_unit", id);
        int adSourceFlag = AdSource.getAdSourceFlag(source);
        paramBundle.putInt(PARAMSKEY.MEDIATION_AD_SOURCE, adSourceFlag);
        paramBundle.putInt("cache_pool_size", amount);
        track("nox_sdk_show_start", paramBundle);
    }

    /**
     * Same id, type and source mapping as the show events, with no extra fields.
     */
    public void trackSDKClickEvent(String placementId, String id, String type, String source) {
        Bundle paramBundle = new Bundle();
        addCommonParams(placementId, paramBundle);

        paramBundle.putString("mediation_app_id", type);
        paramBundle.putString("mediation_app_unit", id);
        int adSourceFlag = AdSource.getAdSourceFlag(source);
        paramBundle.putInt(PARAMSKEY.MEDIATION_AD_SOURCE, adSourceFlag);
        track("nox_sdk_click", paramBundle);
    }


    /**
     * The log switch applies only to placements found in the cache config whose ad type is neither
     * 6 nor 7. For unknown placements or those two types, the event is sent even when the switch
     * is off.
     */
    public void trackSDKWaterfallRequest(String placementId, String id, String type, int status, String source, int amount, int current, int requestPool, int requestLoader, long time) {
        PlacementEntity entity = CacheConfigManager.getInstance().getPlacement(placementId);
        if (entity != null) {
            if (entity.getAdType().intValue() != 6 && entity.getAdType().intValue() != 7) {
                if (!CacheConfigManager.getInstance().isFbLogEnabled()) {
                    return;
                }
            }
        }

        Bundle paramBundle = new Bundle();
        addCommonParams(placementId, paramBundle);

        paramBundle.putString("mediation_app_id", type);
        paramBundle.putString("mediation_app_unit", id);
        paramBundle.putInt("mediation_req_result", status);
        // The argument named source holds the request error message here.
        paramBundle.putString("mediation_req_err_msg", source);
        paramBundle.putInt("mediation_loop_cnt", amount);
        // The loop index is sent 1-based: a current of 0 is reported as 1.
        paramBundle.putInt("mediation_current_loop_times", current + 1);
        paramBundle.putInt("req_pool_type", requestPool);
        paramBundle.putInt("req_pool_concurrent_cnt", requestLoader);
        paramBundle.putLong("mediation_spend_time", time);
        track("nox_sdk_waterfall_request", paramBundle);
    }

    /**
     * Sends only when the source exactly equals the single fixed source name compared here; any
     * other source, or null, drops the event.
     */
    public void trackSDKClickNew(String placementId, String source, String id, String type) {
        if (!"HuaWei".equals(source)) {
            return;
        }
        Bundle params = new Bundle();
        params.putString(COMMONKEY.PLACEMENT_ID, placementId);
        params.putString("mediation_app_id", id);
        params.putString("mediation_app_unit", type);
        int adSourceFlag = AdSource.getAdSourceFlag(source);
        params.putInt(PARAMSKEY.MEDIATION_AD_SOURCE, adSourceFlag);
        track("nox_sdk_click_new", params);
    }

    /**
     * Same event with an empty impression flag.
     */
    public void trackSDKShowNew(String placementId, String sdk, String id, String type) {
        trackSDKShowNew(placementId, sdk, id, type, "");
    }

    public void trackSDKShowNew(String placementId, String sdk, String id, String type, String info) {
        if (!"HuaWei".equals(sdk)) {
            return;
        }
        Bundle params = new Bundle();
        params.putString(COMMONKEY.PLACEMENT_ID, placementId);
        params.putString("mediation_app_id", id);
        params.putString("mediation_app_unit", type);
        params.putString("mediation_imp_flag", info);
        int adSourceFlag = AdSource.getAdSourceFlag(sdk);
        params.putInt(PARAMSKEY.MEDIATION_AD_SOURCE, adSourceFlag);
        track("nox_sdk_show_new", params);
    }

    /**
     * Follows the same fixed-source filter as trackSDKClickNew. branch goes in as the request
     * result and type as the load error message.
     */
    public void trackSDKRequestNew(String pid, String source, String info, String id, int branch, String type) {
        if (!"HuaWei".equals(source)) {
            return;
        }
        Bundle params = new Bundle();
        params.putString(COMMONKEY.PLACEMENT_ID, pid);
        params.putString("mediation_app_id", info);
        params.putString("mediation_app_unit", id);
        int adSourceFlag = AdSource.getAdSourceFlag(source);
        params.putInt(PARAMSKEY.MEDIATION_AD_SOURCE, adSourceFlag);
        params.putInt("req_pool_result", branch);
        params.putString("mediation_load_err_msg", type);
        track("nox_sdk_request_new", params);
    }


    /**
     * Uses the same event name as trackThirdMediationAdapterRequest but a different set of keys,
     * so both shapes arrive under one event.
     */
    public void trackSDKMediationRequest(String pid, String mediation, String id, int branch, long time, String source) {
        Bundle params = new Bundle();
        params.putString(COMMONKEY.PLACEMENT_ID, pid);
        params.putString("mediation_app_id", mediation);
        params.putString("mediation_id", id);
        params.putInt("req_pool_result", branch);
        params.putLong("req_spend_time", time);
        params.putString("mediation_show_err_msg", source);
        track("third_mediation_adapter_request", params);
    }

    /**
     * Adds the common placement params, then the config request result and two timings as longs.
     */
    public void trackSDKConfigRequest(String pid, int branch, long time, long spendTime) {
        Bundle params = new Bundle();
        addCommonParams(pid, params);
        params.putInt("config_req_result", branch);
        params.putLong("config_req_interval", time);
        params.putLong("config_spend_time", spendTime);
        track("nox_sdk_request_config", params);
    }

    /**
     * Null events are ignored. Prices are sent as floats, and sdkVer repeats the same version
     * literal that track adds under sdk_version_name.
     */
    public void trackBidEvent(BidEventInfo event) {
        if (event == null) return;
        Bundle params = new Bundle();
        params.putInt("event", event.getEvent());

        params.putString("requestId", event.getRequestId());
        params.putString("packageName", event.getPackageName());

        params.putString("winPlatform", event.getWinPlatform());
        params.putString("winNetwork", event.getWinNetwork());
        params.putFloat("winPrice", event.getWinPrice());


        params.putString("dspSource", event.getDspSource());
        params.putFloat("dspPrice", event.getDspPrice());

        params.putString("waterfallSource", event.getWaterfallSource());
        params.putString("waterfallAdUnit", event.getWaterfallAdUnit());
        params.putFloat("waterfallPrice", event.getWaterfallPrice());

        params.putString("thirdSource", event.getThirdSource());
        params.putString("thirdAdUnit", event.getThirdAdUnit());
        params.putFloat("thirdPrice", event.getThirdPrice());

        params.putString("pid", event.getPid());
        params.putString("sdkVer", "4.2.3.4");

        track("nox_sdk_bidding_event", params);
    }

    public void trackBiddingClick(String pid, String sourceId) {
        Bundle params = new Bundle();
        params.putString(COMMONKEY.PLACEMENT_ID, pid);
        params.putString("nox_bidding_source_id", sourceId);
        track("nox_sdk_bidding_click", params);
    }

    public void trackBiddingRealRequest(String pid) {
        Bundle params = new Bundle();
        params.putString(COMMONKEY.PLACEMENT_ID, pid);
        track("nox_sdk_bidding_request_real_start", params);
    }

    /**
     * success is stored as the int request result alongside the request id and the error message.
     */
    public void trackBiddingRequest(int success, String pid, String requestId, String error) {
        Bundle params = new Bundle();
        params.putInt("nox_bidding_request_result", success);
        params.putString("nox_bidding_request_err_msg", error);
        params.putString("requestId", requestId);
        params.putString(COMMONKEY.PLACEMENT_ID, pid);
        track("nox_sdk_bidding_request", params);
    }

    /**
     * Shares every key with trackNewBiddingResult; only the event name differs.
     */
    public void trackBiddingResult(String pid, int branch, float price, float neck, String type) {
        Bundle params = new Bundle();
        params.putInt("nox_sdk_bidding_winner", branch);
        params.putFloat("nox_sdk_bidding_price_dsp", price);
        params.putFloat("nox_sdk_bidding_price_third", neck);
        params.putString("nox_sdk_bidding_tips", type);
        params.putString(COMMONKEY.PLACEMENT_ID, pid);
        track("nox_sdk_bidding_result", params);
    }

    public void trackBiddingShow(String pid, String sourceId) {
        Bundle params = new Bundle();
        params.putString(COMMONKEY.PLACEMENT_ID, pid);
        params.putString("nox_bidding_source_id", sourceId);
        track("nox_sdk_bidding_show", params);
    }

    public void trackBiddingShowActivityCreate(String pid) {
        Bundle params = new Bundle();
        params.putString(COMMONKEY.PLACEMENT_ID, pid);
        track("nox_sdk_bidding_show_create", params);
    }

    public void trackBiddingShowActivityDestroy(String pid, String source) {
        Bundle params = new Bundle();
        params.putString(COMMONKEY.PLACEMENT_ID, pid);
        params.putString("nox_sdk_bidding_show_source", source);
        track("nox_sdk_bidding_show_destroy", params);
    }

    public void trackBiddingShowError(String pid, String sourceId, String error) {
        Bundle params = new Bundle();
        params.putString(COMMONKEY.PLACEMENT_ID, pid);
        params.putString("nox_bidding_source_id", sourceId);
        params.putString("nox_bidding_show_err_msg", error);
        track("nox_sdk_bidding_show_error", params);
    }

    public void trackBiddingShowStart(String pid) {
        Bundle params = new Bundle();
        params.putString(COMMONKEY.PLACEMENT_ID, pid);
        track("nox_sdk_bidding_show_start", params);
    }

    public void trackBiddingWebViewError(String pid, String error, boolean callback) {
        Bundle params = new Bundle();
        params.putString(COMMONKEY.PLACEMENT_ID, pid);
        params.putString("web_error_msg", error);
        params.putInt("web_error_callback", callback ? 1 : 0);
        track("nox_sdk_bidding_web_error", params);
    }

    public void trackNewBiddingResult(String pid, int branch, float price, float neck, String type) {
        Bundle params = new Bundle();
        params.putInt("nox_sdk_bidding_winner", branch);
        params.putFloat("nox_sdk_bidding_price_dsp", price);
        params.putFloat("nox_sdk_bidding_price_third", neck);
        params.putString("nox_sdk_bidding_tips", type);
        params.putString(COMMONKEY.PLACEMENT_ID, pid);
        track("nox_sdk_bidding_new_result", params);
    }

    /**
     * offline is stored as an int saying whether the network was available during the request.
     */
    public void trackOfflineRequest(int success, String pid, String error, int offline) {
        Bundle params = new Bundle();
        params.putInt("nox_offline_request_result", success);
        params.putString("nox_offline_request_err_msg", error);

        params.putString(COMMONKEY.PLACEMENT_ID, pid);

        params.putInt("nox_offline_request_network_available", offline);
        track("nox_sdk_offline_request", params);
    }

    public void trackOfflinePreLoadResult(int success, String pid) {
        Bundle params = new Bundle();
        params.putInt("nox_offline_preload_result", success);
        params.putString(COMMONKEY.PLACEMENT_ID, pid);
        track("nox_sdk_offline_preload", params);
    }

    public void trackOfflineCacheError(String pid, String error) {
        Bundle params = new Bundle();
        params.putString(COMMONKEY.PLACEMENT_ID, pid);
        params.putString("nox_cache_error_tag", error);
        track("nox_sdk_offline_cache_error", params);
    }

    public void trackOfflineShowStart(String pid) {
        Bundle params = new Bundle();
        params.putString(COMMONKEY.PLACEMENT_ID, pid);
        track("nox_sdk_offline_show_start", params);
    }

    /**
     * The error text is cut to 100 characters by errorWrapper.
     */
    public void trackOfflineShowError(String pid, String error) {
        Bundle params = new Bundle();
        params.putString(COMMONKEY.PLACEMENT_ID, pid);
        params.putString("nox_offline_show_err_msg", errorWrapper(error));
        track("nox_sdk_offline_show_error", params);
    }

    public void trackOfflineShow(String pid, int error) {
        Bundle params = new Bundle();
        params.putString(COMMONKEY.PLACEMENT_ID, pid);
        params.putInt("nox_offline_show_network_available", error);
        track("nox_sdk_offline_show", params);
    }

    public void trackOfflineClick(String pid, int error) {
        Bundle params = new Bundle();
        params.putString(COMMONKEY.PLACEMENT_ID, pid);
        params.putInt("nox_offline_click_network_available", error);
        track("nox_sdk_offline_click", params);
    }

    public void trackOfflineInnerClick(String pid) {
        Bundle params = new Bundle();
        params.putString(COMMONKEY.PLACEMENT_ID, pid);
        track("nox_sdk_offline_inner_click", params);
    }

    public void trackOfflineInnerShow(String pid) {
        Bundle params = new Bundle();
        params.putString(COMMONKEY.PLACEMENT_ID, pid);
        track("nox_sdk_offline_inner_show", params);
    }

    public void trackOfflineWebShow(String pid) {
        Bundle params = new Bundle();
        params.putString(COMMONKEY.PLACEMENT_ID, pid);
        track("nox_sdk_offline_web_show", params);
    }

    public void trackOfflineAdAvailable(String pid, boolean ready) {
        Bundle params = new Bundle();
        params.putInt("nox_offline_is_ready", ready ? 1 : 0);
        params.putString(COMMONKEY.PLACEMENT_ID, pid);
        track("nox_sdk_offline_ready", params);
    }

    public void trackOfflineClose(String pid) {
        Bundle params = new Bundle();
        params.putString(COMMONKEY.PLACEMENT_ID, pid);
        track("nox_sdk_offline_close", params);
    }

    public void trackOfflineClickTracking(String pid, String error) {
        Bundle params = new Bundle();
        params.putString(COMMONKEY.PLACEMENT_ID, pid);
        params.putString("nox_offline_tracking_tag", error);
        track("nox_sdk_offline_click_tracking", params);
    }

    public void trackOfflineImpTracking(String pid, String error) {
        Bundle params = new Bundle();
        params.putString(COMMONKEY.PLACEMENT_ID, pid);
        params.putString("nox_offline_tracking_tag", error);
        track("nox_sdk_offline_imp_tracking", params);
    }

    public void trackOfflineShowActivityCreate(String pid) {
        Bundle params = new Bundle();
        params.putString(COMMONKEY.PLACEMENT_ID, pid);
        track("nox_sdk_offline_show_create", params);
    }

    public void trackOfflineShowActivityDestroy(String pid) {
        Bundle params = new Bundle();
        params.putString(COMMONKEY.PLACEMENT_ID, pid);
        track("nox_sdk_offline_show_destroy", params);
    }

    /**
     * The suspected click URL is cut to 100 characters.
     */
    public void trackOfflineClickMaybe(String pid, String error) {
        Bundle params = new Bundle();
        params.putString(COMMONKEY.PLACEMENT_ID, pid);
        params.putString("maybe_click_url", errorWrapper(error));
        track("nox_sdk_offline_click_maybe", params);
    }

    public void trackOfflineNoAvailableReason(String pid, String error) {
        Bundle params = new Bundle();
        params.putString(COMMONKEY.PLACEMENT_ID, pid);
        params.putString("nox_offline_not_available_reason", error);
        track("nox_sdk_offline_not_available_reason", params);
    }

    /**
     * Result and error message for an invisible request, keyed by placement id.
     */
    public void trackInvisibleRequest(int success, String pid, String error) {
        Bundle params = new Bundle();
        params.putInt("nox_invisible_request_result", success);
        params.putString("nox_invisible_request_err_msg", error);

        params.putString(COMMONKEY.PLACEMENT_ID, pid);

        track("nox_sdk_invisible_request", params);
    }

    public void trackInvisibleOpen(String pid, int success, String error) {
        Bundle params = new Bundle();
        params.putString(COMMONKEY.PLACEMENT_ID, pid);
        params.putInt("nox_invisible_open_result", success);
        params.putString("nox_invisible_open_error_msg", error);
        track("nox_sdk_invisible_open", params);
    }

    /**
     * Stored with putBoolean, unlike the 1 or 0 ints used for booleans elsewhere in this class.
     */
    public void trackTargetAppState(String pid, boolean ready) {
        Bundle params = new Bundle();
        params.putString(COMMONKEY.PLACEMENT_ID, pid);
        params.putBoolean("is_app_exist", ready);
        track("nox_sdk_target_app_state", params);
    }


    public void trackSpecialOfflineClick(String pid) {
        Bundle params = new Bundle();
        params.putString(COMMONKEY.PLACEMENT_ID, pid);
        track("nox_sdk_offline_special_click", params);
    }

    public void trackSpecialOfflineShow(String pid) {
        Bundle params = new Bundle();
        params.putString(COMMONKEY.PLACEMENT_ID, pid);
        track("nox_sdk_offline_special_show", params);
    }

    public void trackSpecialOfflineShowStart(String pid) {
        Bundle params = new Bundle();
        params.putString(COMMONKEY.PLACEMENT_ID, pid);
        track("nox_sdk_offline_special_show_start", params);
    }

    /**
     * Reuses the offline request result and error keys, but under the special-offline event name.
     */
    public void trackSpecialOfflineRequest(String pid, int success, String error) {
        Bundle params = new Bundle();
        params.putInt("nox_offline_request_result", success);
        params.putString("nox_offline_request_err_msg", error);
        params.putString(COMMONKEY.PLACEMENT_ID, pid);
        track("nox_sdk_offline_special_request", params);
    }


    /**
     * Unlike trackOfflineShowError, the error text is not truncated here.
     */
    public void trackSpecialOfflineShowError(String pid, String error) {
        Bundle params = new Bundle();
        params.putString(COMMONKEY.PLACEMENT_ID, pid);
        params.putString("nox_offline_show_err_msg", error);
        track("nox_sdk_offline_special_show_error", params);
    }


    /**
     * Fills the params shared by most mediation events. The placement type and bucket ids come
     * from the cached placement when one exists, so for unknown placements the type key is absent
     * and bucket_ids is empty. Then come the merged policy code, a fixed branch of 0, and the raw
     * placement id.
     */
    private void addCommonParams(String placementReqId, Bundle params) {
        PlacementEntity entity = CacheConfigManager.getInstance().getPlacement(placementReqId);
        String bidCode = "";
        if (entity != null) {
            params.putInt("ad_sdk_placement_type", entity.getAdType());
            bidCode = (entity.getBucketIds() != null) ? entity.getBucketIds() : "";
        }

        String ostrinCode1 = CacheConfigManager.getInstance().getPolicyCode(placementReqId);
        String ostrinCode2 = CacheConfigManager.getInstance().getSecondaryPolicyCode(placementReqId);

        // both policy codes are joined with "+" when present
        String ostrinCode = "";
        if (!TextUtils.isEmpty(ostrinCode1)) {
            ostrinCode = ostrinCode1;
        }
        // Worked cases: codes "A" and "B" give "A+B"; "A" and empty give "A"; empty and "B" give
        // "B"; two empty codes give "".
        if (!TextUtils.isEmpty(ostrinCode2)) {
            if (!TextUtils.isEmpty(ostrinCode)) {
                ostrinCode = ostrinCode + "+" + ostrinCode2;
            } else {
                ostrinCode = ostrinCode2;
            }
        }


        params.putString("bucket_ids", bidCode);
        // The mediation branch is always sent as 0 from this method.
        params.putInt("sdk_mediation_branch", 0);
        params.putString("policy_code", ostrinCode);

        String realPid = RCConfigManager.getInstance().getRawPlacementId(placementReqId);
        // source_pid is written only when the requested id differs from its raw form. A request id
        // "p1_x" that maps to "p1" sends source_pid "p1_x" and ad_sdk_placement_id "p1".
        if (!TextUtils.isEmpty(placementReqId) && !placementReqId.equals(realPid)) {
            params.putString("source_pid", placementReqId);
        }

        // The placement id key always holds the raw id, overwriting any value a caller set before
        // this call.
        params.putString("ad_sdk_placement_id", realPid);
    }

    /**
     * Skipped when the cache config's log switch is off. Going by the code, lastIndex becomes
     * req_pool_result and type becomes req_pool_type. The preLoad values fill the retry fields,
     * and technically is the spend time.
     */
    public void trackMediationRequest(String placementReqId, int lastIndex, int type, int preLoadType, int preLoadTimes, long preLoad, String preLoadTag, long technically) {
        if (!CacheConfigManager.getInstance().isFbLogEnabled()) {
            return;
        }
        Bundle params = new Bundle();

        addCommonParams(placementReqId, params);

        params.putInt("is_retry", preLoadType);
        params.putInt("retry_times", preLoadTimes);
        params.putLong("retry_interval", preLoad);
        params.putInt("req_pool_type", type);
        params.putString("policy_version", preLoadTag);
        params.putLong("req_spend_time", technically);
        params.putInt("req_pool_result", lastIndex);
        track("nox_sdk_request", params);

    }


    /**
     * Same event with "normal" as the special load flag.
     */
    public void trackThirdMediationAdapterRequest(String source, String id, String type, String loader, int cache, long amount, String loop) {
        trackThirdMediationAdapterRequest(source, id, type, loader, cache, amount, loop, "normal");
    }

    /**
     * By position, type is the SDK-side request id and loader the mediation request id. cache is
     * the int result, current the spend time, and amount the error message.
     */
    public void trackThirdMediationAdapterRequest(String source, String id, String type, String loader, int cache, long current, String amount, String info) {
        Bundle paramBundle = new Bundle();
        paramBundle.putString("mediation_adapter_source", source);
        paramBundle.putString("nox_adapter_request_id", type);
        paramBundle.putString("mediation_adapter_request_id", loader);
        paramBundle.putString("mediation_adapter_id", id);

        paramBundle.putInt("req_pool_result", cache);
        paramBundle.putLong("req_spend_time", current);
        paramBundle.putString("mediation_load_err_msg", amount);
        paramBundle.putString("mediation_load_special_flag", info);

        track("third_mediation_adapter_request", paramBundle);
    }

    /**
     * Same event with "normal" as the special load flag.
     */
    public void trackThirdMediationAdapterShow(String source, String id, String type, String execFlag) {
        trackThirdMediationAdapterShow(source, id, type, execFlag, "normal");
    }

    public void trackThirdMediationAdapterShow(String source, String id, String type, String execFlag, String loader) {
        Bundle paramBundle = new Bundle();
        paramBundle.putString("mediation_adapter_source", source);
        paramBundle.putString("nox_adapter_request_id", type);
        paramBundle.putString("mediation_adapter_request_id", execFlag);
        paramBundle.putString("mediation_adapter_id", id);
        paramBundle.putString("mediation_load_special_flag", loader);
        track("third_mediation_adapter_show", paramBundle);
    }

    /**
     * Records an adapter show error; the error text in ad is stored without truncation.
     */
    public void trackThirdMediationAdapterShowError(String source, String id, String type, String loader, String ad) {
        Bundle paramBundle = new Bundle();
        paramBundle.putString("mediation_adapter_source", source);
        paramBundle.putString("nox_adapter_request_id", type);
        paramBundle.putString("mediation_adapter_request_id", loader);
        paramBundle.putString("mediation_adapter_id", id);
        paramBundle.putString("mediation_adapter_id", id);
        paramBundle.putString("mediation_show_err_msg", ad);
        track("third_mediation_adapter_show_error", paramBundle);
    }

    /**
     * Argument roles shift here: type fills the adapter id, loader the SDK request id, and ad the
     * mediation request id.
     */
    public void trackThirdMediationAdapterImpression(String source, String type, String loader, String ad) {
        Bundle paramBundle = new Bundle();
        paramBundle.putString("mediation_adapter_source", source);
        paramBundle.putString("nox_adapter_request_id", loader);
        paramBundle.putString("mediation_adapter_request_id", ad);
        paramBundle.putString("mediation_adapter_id", type);
        track("third_mediation_adapter_impression", paramBundle);
    }


    /**
     * The finished-request form of third_mediation_request: requestStatus becomes 1 or 0, matching
     * REQUEST_RESULT_FLAG_SUCCESS and REQUEST_RESULT_FLAG_FAILED.
     */
    public void trackThirdMediationRequest(String placementId, String sdkTag,
                                           boolean retry, int currentRetry, long retryInterval, boolean requestStatus,
                                           long requestCost, String failMsg) {
        Bundle paramBundle = new Bundle();

        addCommonParams(placementId, paramBundle);

        paramBundle.putInt("is_retry", retry ? 1 : 0);
        paramBundle.putInt("retry_times", currentRetry);
        paramBundle.putLong("retry_interval", retryInterval);
        paramBundle.putInt("req_pool_result", requestStatus ? 1 : 0);
        paramBundle.putLong("req_spend_time", requestCost);
        paramBundle.putString("mediation_id", sdkTag);
        paramBundle.putString("mediation_req_err_msg", failMsg);

        track("third_mediation_request", paramBundle);
    }

    public void trackThirdMediationRequestStart(String placementId, String sdkTag,
                                                boolean retry, int currentRetry, long retryInterval, long requestCost) {
        Bundle paramBundle = new Bundle();

        addCommonParams(placementId, paramBundle);

        paramBundle.putInt("is_retry", retry ? 1 : 0);
        paramBundle.putInt("retry_times", currentRetry);
        paramBundle.putLong("retry_interval", retryInterval);
        paramBundle.putString("mediation_id", sdkTag);

        // -1 marks a start on the same event, matching REQUEST_RESULT_FLAG_START, so one event
        // name covers all stages.
        paramBundle.putInt("req_pool_result", -1);
        paramBundle.putLong("req_spend_time", requestCost);
        track("third_mediation_request", paramBundle);
    }

    /**
     * -2 marks an init failure. No mediation_id or error message is sent for this case.
     */
    public void trackThirdMediationRequestInitFail(String placementId,
                                                   boolean retry, int currentRetry, long retryInterval, long requestCost) {
        Bundle paramBundle = new Bundle();

        addCommonParams(placementId, paramBundle);

        paramBundle.putInt("is_retry", retry ? 1 : 0);
        paramBundle.putInt("retry_times", currentRetry);
        paramBundle.putLong("retry_interval", retryInterval);

        paramBundle.putInt("req_pool_result", -2);
        paramBundle.putLong("req_spend_time", requestCost);
        track("third_mediation_request", paramBundle);

    }

    /**
     * Adds the common placement params and the mediation id, then sends the show event.
     */
    public void trackThirdMediationShow(String placementId, String sdkTag) {
        Bundle paramBundle = new Bundle();

        addCommonParams(placementId, paramBundle);
        paramBundle.putString("mediation_id", sdkTag);
        track("third_mediation_show", paramBundle);

    }

    /**
     * Five-argument form of rc_third_mediation_show that also records the source SDK and the
     * network ids. The two-argument overload below sends the same event with only mediation_id.
     */
    public void trackRCThirdMediationShow(String placementId, String sourceSdk, String adSource, String thirdUnitAppId, String thirdUnitId) {
        Bundle paramBundle = new Bundle();
        addCommonParams(placementId, paramBundle);

        paramBundle.putString("mediation_source", sourceSdk);
        paramBundle.putString("mediation_id", adSource);
        paramBundle.putString("mediation_network", thirdUnitAppId);
        paramBundle.putString("mediation_network_id", thirdUnitId);

        track("rc_third_mediation_show", paramBundle);
    }

    /**
     * The error text is cut to 100 characters before it is stored.
     */
    public void trackRCThirdMediationShowError(String placementId, String sdkTag, String errMsg) {
        Bundle paramBundle = new Bundle();
        addCommonParams(placementId, paramBundle);
        paramBundle.putString("mediation_id", sdkTag);
        paramBundle.putString("mediation_show_err_msg", errorWrapper(errMsg));
        track("rc_third_mediation_show_error", paramBundle);
    }

    public void trackRCThirdMediationShow(String placementId, String sdkTag) {
        Bundle paramBundle = new Bundle();
        addCommonParams(placementId, paramBundle);
        paramBundle.putString("mediation_id", sdkTag);
        track("rc_third_mediation_show", paramBundle);
    }

    public void trackRCThirdMediationClick(String placementId, String sdkTag) {
        Bundle paramBundle = new Bundle();
        addCommonParams(placementId, paramBundle);
        paramBundle.putString("mediation_id", sdkTag);
        track("rc_third_mediation_click", paramBundle);
    }

    /**
     * Same shape as trackRCThirdMediationClick, but sent as third_mediation_click.
     */
    public void trackThirdMediationClick(String placementId, String sdkTag) {
        Bundle paramBundle = new Bundle();

        addCommonParams(placementId, paramBundle);

        paramBundle.putString("mediation_id", sdkTag);
        track("third_mediation_click", paramBundle);

    }


    /**
     * Same event with an empty error message.
     */
    public void trackPromoRequest(String placementId, int type) {
        trackPromoRequest(placementId, type, "");
    }

    public void trackPromoRequest(String placementId, int type, String info) {
        Bundle paramBundle = new Bundle();
        paramBundle.putString("ad_sdk_placement_id", placementId);
        paramBundle.putInt("req_pool_result", type);
        paramBundle.putString("mediation_req_err_msg", info);

        track("nox_sdk_promo_request", paramBundle);
    }

    /**
     * Same keys as trackPromoRequest, under the cache event name.
     */
    public void trackPromoRequestCache(String placementId, int type, String info) {
        Bundle paramBundle = new Bundle();

        paramBundle.putString("ad_sdk_placement_id", placementId);
        paramBundle.putInt("req_pool_result", type);
        paramBundle.putString("mediation_req_err_msg", info);

        track("nox_sdk_promo_request_cache", paramBundle);
    }

    /**
     * Same keys as trackPromoRequest, under the parse event name.
     */
    public void trackPromoRequestParse(String placementId, int type, String info) {
        Bundle paramBundle = new Bundle();

        paramBundle.putString("ad_sdk_placement_id", placementId);
        paramBundle.putInt("req_pool_result", type);
        paramBundle.putString("mediation_req_err_msg", info);

        track("nox_sdk_promo_request_parse", paramBundle);
    }

    public void trackPromoShow(String placementId, String id) {
        Bundle paramBundle = new Bundle();

        paramBundle.putString("ad_sdk_placement_id", placementId);
        paramBundle.putString("promo_ad_id", id);

        track("nox_sdk_promo_show", paramBundle);
    }

    public void trackPromoClick(String placementId, String id) {
        Bundle paramBundle = new Bundle();

        paramBundle.putString("ad_sdk_placement_id", placementId);
        paramBundle.putString("promo_ad_id", id);

        track("nox_sdk_promo_click", paramBundle);

    }

    /**
     * type is stored under is_offline_enable as an int, next to the ad source and message strings.
     */
    public void trackAvailable(String placementId, String source, int type, String err) {
        Bundle paramBundle = new Bundle();

        paramBundle.putString("ad_sdk_placement_id", placementId);
        paramBundle.putInt("is_offline_enable", type);
        paramBundle.putString("nox_sdk_available_ad_source", source);
        paramBundle.putString("nox_sdk_available_msg", err);

        track("nox_sdk_available", paramBundle);

    }


    /**
     * Int codes for the three bid event kinds: bid, impression and click.
     */
    public static class BidEvent {
        public static final int BID = 1;
        public static final int IMPRESSION = 2;
        public static final int CLICK = 3;
    }

    /**
     * The single exit to Firebase for every event in this class. It returns while enable is false,
     * replaces a null bundle with an empty one, and logs the params before adding the version. The
     * version is written last, so it overwrites any caller value under that key.
     */
    private void track(String event, Bundle params) {
        if (!enable) {
            return;
        }

        if (params == null) params = new Bundle();
        AdLogger.debug("FirebaseLog", "event:" + event + ",params:" + params.toString());
        params.putString(COMMONKEY.KEY_SDK_VERSION, "4.2.3.4");
        // Copies the field to a local variable so the null check and logEvent use the same
        // reference.
        FirebaseAnalytics firebaseAnalytics = this.firebaseAnalytics;
        if (firebaseAnalytics != null) {
            firebaseAnalytics.logEvent(event, params);
        }
    }

}
