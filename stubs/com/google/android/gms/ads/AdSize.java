// Stand-in for the Google Mobile Ads SDK (not available here): the banner sizes the project picks
// (the stand-in banner views do not size themselves by them).
package com.google.android.gms.ads;

public final class AdSize {

    public static final AdSize BANNER = new AdSize();
    public static final AdSize LARGE_BANNER = new AdSize();
    public static final AdSize MEDIUM_RECTANGLE = new AdSize();
    public static final AdSize SMART_BANNER = new AdSize();

    /**
     * No width or height here, unlike the real AdSize.
     */
    private AdSize() {
    }
}
