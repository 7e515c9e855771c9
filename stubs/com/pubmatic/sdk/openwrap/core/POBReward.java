// Stand-in for the PubMatic OpenWrap SDK (not available here): the reward of a rewarded ad.
package com.pubmatic.sdk.openwrap.core;

public class POBReward {

    private final String currencyType;
    private final int amount;

    public POBReward(String currencyType, int amount) {
        this.currencyType = currencyType;
        this.amount = amount;
    }

    public String getCurrencyType() {
        return currencyType;
    }

    public int getAmount() {
        return amount;
    }
}
