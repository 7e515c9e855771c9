package com.telnono.noxmobiunityplugin;

import com.talvirio.sdk.export.listener.AdBannerListener;

/**
 * A banner the Unity game registers with BannerHandler (implemented in C# through an
 * AndroidJavaProxy, so it must stay an interface). It names the banner and its size and gets the
 * banner callbacks of AdBannerListener.
 */
public interface NoxAdBannerListener extends AdBannerListener {

    /** The banner id, which is also its placement id. */
    String getBannerID();

    /** Width in dp; -2 means the screen width. */
    int getSizeWidth();

    /** Height in dp; -1 means a height chosen from the screen height. */
    int getSizeHeight();
}
