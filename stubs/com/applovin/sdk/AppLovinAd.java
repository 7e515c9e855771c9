// Stand-in for the AppLovin SDK (not available here): a loaded ad.
package com.applovin.sdk;

public interface AppLovinAd {

    long getAdIdNumber();
}
