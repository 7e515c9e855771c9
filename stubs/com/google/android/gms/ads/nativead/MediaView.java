// Stand-in for the Google Mobile Ads SDK (not available here): the view a native ad's media goes in.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {

    public MediaView(Context context) {
        super(context);
    }
}
