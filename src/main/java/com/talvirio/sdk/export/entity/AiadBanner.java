package com.talvirio.sdk.export.entity;

import com.talvirio.sdk.ads.entity.NoxAd;

/**
 * A banner the app asks NoxBannerView to show, named by its placement id.
 */
public class AiadBanner extends NoxAd {
}
