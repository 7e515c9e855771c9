// Stand-in for the Smaato SDK (not available here): banner auto-reload setting (the stand-in
// never reloads on its own).
package com.smaato.sdk.banner.ad;

public enum AutoReloadInterval {
    DISABLED
}
