package com.talvirio.sdk.ads.rta.entity;

/**
 * What was read out of a loaded AdMob ad: its landing url and the package it promotes.
 */
public class AdMobInfo {

    /**
     * Only adUrl and pkgName can be read back; adId has a setter and no getter.
     */
    private String adId;
    private String adUrl;
    private String pkgName;

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public String getAdUrl() {
        return adUrl;
    }

    public void setAdUrl(String adUrl) {
        this.adUrl = adUrl;
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }
}
