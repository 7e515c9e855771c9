/*
 * Holds the body of one SSP request. initRequestEntity fills the keys, the platform, the SDK
 * version and the app, device and user parts, and the setters then add the size, geo, cache flag,
 * check list, ad count and request id for that request.
 */
package com.talvirio.sdk.entity;

import android.content.Context;

import com.talvirio.sdk.net.util.AppUtils;
import com.talvirio.sdk.utils.DeviceUtils;
import com.talvirio.sdk.utils.UserFeatureHolder;

import java.util.List;

/**
 * Body of the SSP config, bid and banner requests (and of the Facebook bidding request).
 */
public class SDKRequestEntity {

    private String appkey;
    private String token;
    private String placementId;
    private String platform;
    private String sdkVer;
    private String packageName;
    private String appName;
    private String appVersion;
    private SDKDeviceEntity device;
    private SDKUserFeatureEntity userInfo;
    /**
     * Boxed, so a width or height whose setter is never called stays null rather than 0.
     */
    private Integer w;
    private Integer h;
    private String geo;
    /**
     * Primitives, so cache is false and adCount is 0 until their setters are called.
     */
    private boolean cache;
    private List<SDKCheckListEntity> appCheckList;
    private int adCount;
    private String requestId;

    /**
     * Fills the app, device and user part of the request.
     */
    public void initRequestEntity(Context context, String appkey, String placementId, String token) {
        this.appkey = appkey;
        this.placementId = placementId;
        this.token = token;
        this.platform = "android";
        this.sdkVer = "4.2.3.4";
        // With a null context only the keys, platform and SDK version are set, and package, app
        // name, version, device and user info stay null.
        if (context == null) {
            return;
        }
        this.packageName = context.getPackageName();
        this.appName = AppUtils.getAppName(context);
        this.appVersion = AppUtils.getVersionName(context);
        this.device = DeviceUtils.getDeviceEntity(context);
        this.userInfo = UserFeatureHolder.getUserFeature(context);
    }

    public void setW(Integer w) {
        this.w = w;
    }

    public void setH(Integer h) {
        this.h = h;
    }

    public void setGeo(String geo) {
        this.geo = geo;
    }

    public void setCache(boolean cache) {
        this.cache = cache;
    }

    public void setAppCheckList(List<SDKCheckListEntity> appCheckList) {
        this.appCheckList = appCheckList;
    }

    public void setAdCount(int adCount) {
        this.adCount = adCount;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }
}
