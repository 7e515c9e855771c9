package com.talvirio.sdk.export.entity;

import com.talvirio.sdk.ads.entity.NoxAd;

/**
 * A native ad the app asks NoxNativeView to show, named by its placement id.
 */
public class AiadNative extends NoxAd {
}
