// Stand-in for AppLovin MAX (not available here): the reward of a rewarded ad.
package com.applovin.mediation;

public interface MaxReward {

    int getAmount();

    String getLabel();
}
