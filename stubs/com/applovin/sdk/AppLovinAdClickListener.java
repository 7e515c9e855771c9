// Stand-in for the AppLovin SDK (not available here): ad click listener.
package com.applovin.sdk;

public interface AppLovinAdClickListener {

    void adClicked(AppLovinAd ad);
}
