// Stand-in for AppLovin MAX (not available here): banner/MREC listener.
package com.applovin.mediation;

public interface MaxAdViewAdListener extends MaxAdListener {

    void onAdExpanded(MaxAd ad);

    void onAdCollapsed(MaxAd ad);
}
