/*
 * A plain holder of three strings, each filled by its own setter and left null until set.
 */
package com.talvirio.sdk.entity;

/**
 * User info sent with SSP requests (JSON "userInfo").
 */
public class SDKUserFeatureEntity {

    private String firstStartTime;
    private String installChannel;
    private String userId;

    public void setFirstStartTime(String firstStartTime) {
        this.firstStartTime = firstStartTime;
    }

    public void setInstallChannel(String installChannel) {
        this.installChannel = installChannel;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
