// Stand-in for the PubMatic OpenWrap SDK (not available here): the app's details.
package com.pubmatic.sdk.common.models;

import java.net.URL;

public class POBApplicationInfo {

    private URL storeURL;

    public POBApplicationInfo() {
    }

    public void setStoreURL(URL storeURL) {
        this.storeURL = storeURL;
    }
}
