package com.talvirio.sdk.entity;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * A placement's Remote Config values, kept as the raw strings read from the RC keys
 * (source_, app_id_, adunit_id_, pb_mopub_, pb_criteo_, nox_pb_, offline_enable_, app_open_enable_,
 * app_open_times_, app_open_interval_, nox_rta_enable_ + placement id). The Criteo pre-bid value is
 * JSON {"adUnitId","appId","params"}; the Telnono pre-bid value is "true" or JSON {"enable","appId","sourceId"}.
 */
public class RCConfigEntity {

    private String placementId;
    private String source;
    private String appId;
    private String sourceId;
    private String moPubPreBid;
    private String criteoPreBid;
    private String noxPreBid;
    private String offlineEnable;
    private String appOpenEnable;
    private String appOpenTimes;
    private String appOpenInterval;
    private String rtaEnable;

    /**
     * Values are stored raw and parsed only by their getters, so a malformed value affects only
     * its own getter.
     */
    public RCConfigEntity(String placementId, String source, String appId, String sourceId,
                          String moPubPreBid, String criteoPreBid, String noxPreBid,
                          String offlineEnable, String appOpenEnable, String appOpenTimes,
                          String appOpenInterval, String rtaEnable) {
        this.placementId = placementId;
        this.source = source;
        this.appId = appId;
        this.sourceId = sourceId;
        this.moPubPreBid = moPubPreBid;
        this.criteoPreBid = criteoPreBid;
        this.noxPreBid = noxPreBid;
        this.offlineEnable = offlineEnable;
        this.appOpenEnable = appOpenEnable;
        this.appOpenTimes = appOpenTimes;
        this.appOpenInterval = appOpenInterval;
        this.rtaEnable = rtaEnable;
    }

    public String getAdSource() {
        return source;
    }

    public String getAppId() {
        return appId;
    }

    public String getSourceId() {
        return sourceId;
    }

    /**
     * The MoPub pre-bid ad unit id; non-empty means supported.
     */
    public String getMopubPreBid() {
        return moPubPreBid;
    }

    /**
     * Each Criteo getter parses the JSON again and gives null for an empty value, text that is not
     * JSON, or a missing key.
     */
    public String getCriteoPreBidAdUnitId() {
        return jsonValue(criteoPreBid, "adUnitId");
    }

    public String getCriteoPreBidAppId() {
        return jsonValue(criteoPreBid, "appId");
    }

    public String getCriteoPreBidParmas() {
        return jsonValue(criteoPreBid, "params");
    }

    /**
     * Two forms are accepted. A plain "true" in any case is one. JSON whose "enable" reads "true"
     * in any case is the other. Anything else, including null, is false.
     */
    public boolean isNoxPreBidEnable() {
        if ("true".equalsIgnoreCase(noxPreBid)) {
            return true;
        }
        return "true".equalsIgnoreCase(jsonValue(noxPreBid, "enable"));
    }

    public String getNoxPreBidMoPubAppId() {
        return jsonValue(noxPreBid, "appId");
    }

    public String getNoxPreBidMoPubSourceId() {
        return jsonValue(noxPreBid, "sourceId");
    }

    /**
     * Case-sensitive, unlike isNoxPreBidEnable: "TRUE" or null reads as false here.
     */
    public boolean isOfflineEnable() {
        return "true".equals(offlineEnable);
    }

    public boolean isRtaEnable() {
        return "true".equals(rtaEnable);
    }

    public boolean isAppOpenEnable() {
        return "true".equals(appOpenEnable);
    }

    /**
     * 0 when the value is null, blank or not an int. For example, " 3 " gives 3 and "abc" gives 0.
     */
    public int getAppOpenTimes() {
        return toInt(appOpenTimes);
    }

    public int getAppOpenInterval() {
        return toInt(appOpenInterval);
    }

    /**
     * The value of key in the JSON object text, or null when the text is empty, not JSON or lacks the key.
     */
    private static String jsonValue(String json, String key) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(json);
            return object.has(key) ? object.getString(key) : null;
        } catch (Exception e) {
            return null;
        }
    }

    private static int toInt(String value) {
        try {
            // The catch covers a null value, text that is not a number, and overflow. For example,
            // "2147483648" is past the int range and gives 0.
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
