/*
 * Mutable holder of app identity. token and appkey can be read back; platform, appName,
 * packageName, mac and gaid have setters only, so this class never exposes them once they are set.
 */
package com.talvirio.sdk.entity;

/**
 * App identity given to Telnono.init: token is the app id, appkey the secret; sent as appInfo in action logs.
 */
public class KSAppEntity {

    private String platform;
    private String token;
    private String appkey;
    private String appName;
    private String packageName;
    /**
     * mac and gaid are stored as given, with no format check.
     */
    private String mac;
    private String gaid;

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getAppkey() {
        return appkey;
    }

    public void setAppkey(String appkey) {
        this.appkey = appkey;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setGaid(String gaid) {
        this.gaid = gaid;
    }
}
