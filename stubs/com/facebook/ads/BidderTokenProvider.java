// Stand-in for the Facebook Audience Network SDK (not available here): the bidder token sent with
// a server-side bid request.
package com.facebook.ads;

import android.content.Context;

public final class BidderTokenProvider {

    private BidderTokenProvider() {
    }

    public static String getBidderToken(Context context) {
        // Built from the package name here, unlike the opaque token the real SDK returns.
        return "stand-in-token-" + context.getPackageName();
    }
}
