/*
 * Mutable device description. w and h have getters and setters; the other seven fields have
 * setters only.
 */
package com.talvirio.sdk.entity;

/**
 * Device info sent with SSP requests; w and h are the screen size in px.
 */
public class SDKDeviceEntity {

    /**
     * Both default to 0, so an unfilled screen size reads as 0 by 0 pixels.
     */
    private int w;
    private int h;
    private String os;
    private String osVersion;
    private String model;
    private String brand;
    private String language;
    /**
     * Stored as given, with no format check.
     */
    private String gaid;
    /**
     * A free string; nothing in this class limits its values.
     */
    private String connectionType;

    public int getW() {
        return w;
    }

    public void setW(int w) {
        this.w = w;
    }

    public int getH() {
        return h;
    }

    public void setH(int h) {
        this.h = h;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setGaid(String gaid) {
        this.gaid = gaid;
    }

    public void setConnectionType(String connectionType) {
        this.connectionType = connectionType;
    }
}
