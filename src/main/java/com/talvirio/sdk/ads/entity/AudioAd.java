package com.talvirio.sdk.ads.entity;

/**
 * An audio ad.
 */
public class AudioAd extends NoxAd {


}
