package com.talvirio.sdk.ads.entity;

/**
 * An app-open ad.
 */
public class AppOpenAd extends NoxAd {


}
