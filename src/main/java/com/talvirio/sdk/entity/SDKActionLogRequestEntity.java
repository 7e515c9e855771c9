/*
 * Request body that can only be written: all fourteen fields have setters and none has a getter.
 * Fields that are never set stay null, or 0 for adSource.
 */
package com.talvirio.sdk.entity;

/**
 * Body of an action log POST (impression/click, and the mediation request/fill/impression/click log,
 * which also fills adSource, adUnitId, appId and configSessionId).
 */
public class SDKActionLogRequestEntity {

    /**
     * token and appkey sit at top level and also inside appInfo when that is set, so the two
     * copies can differ if they are filled from different objects.
     */
    private String token;
    private String appkey;
    private String platform;
    private String ver;
    /**
     * The nested objects are held by reference. Changing the device, user or app object after
     * setting it changes what this body carries.
     */
    private SDKDeviceEntity device;
    private SDKUserFeatureEntity userInfo;
    private KSAppEntity appInfo;
    private String placementId;
    private String impid;
    private String bidRequestId;
    /**
     * adSource is an int here, while AdUnitEntity keeps adSource as a String, so filling this from
     * a unit needs a conversion.
     */
    private int adSource;
    private String adUnitId;
    private String appId;
    private String configSessionId;

    public void setToken(String token) {
        this.token = token;
    }

    public void setAppkey(String appkey) {
        this.appkey = appkey;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    public void setDevice(SDKDeviceEntity device) {
        this.device = device;
    }

    public void setUserInfo(SDKUserFeatureEntity userInfo) {
        this.userInfo = userInfo;
    }

    public void setAppInfo(KSAppEntity appInfo) {
        this.appInfo = appInfo;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public void setImpid(String impid) {
        this.impid = impid;
    }

    public void setBidRequestId(String bidRequestId) {
        this.bidRequestId = bidRequestId;
    }

    public void setAdSource(int adSource) {
        this.adSource = adSource;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setConfigSessionId(String configSessionId) {
        this.configSessionId = configSessionId;
    }
}
