// Stand-in for the PubMatic OpenWrap SDK (not available here): the app's details (the stand-in
// sends them nowhere).
package com.pubmatic.sdk.common.models;

import java.net.URL;

public class POBApplicationInfo {

    public POBApplicationInfo() {
    }

    public void setStoreURL(URL storeURL) {
    }
}
