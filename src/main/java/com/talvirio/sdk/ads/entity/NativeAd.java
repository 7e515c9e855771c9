/*
 * Carries a native ad's template choice, landing link and impression and click tracker lists.
 * templateType defaults to 0 and the other fields start null; the getters return the stored
 * references.
 */
package com.talvirio.sdk.ads.entity;

import java.util.ArrayList;

/**
 * A native ad; templateType -1 means a custom view.
 */
public class NativeAd extends NoxAd {

    private int templateType;
    private String linkUrl;
    private ArrayList<String> imptrackers;
    private ArrayList<String> clicktrackers;

    public int getTemplateType() {
        return templateType;
    }

    public void setTemplateType(int templateType) {
        this.templateType = templateType;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public ArrayList<String> getImptrackers() {
        return imptrackers;
    }

    public ArrayList<String> getClicktrackers() {
        return clicktrackers;
    }
}
