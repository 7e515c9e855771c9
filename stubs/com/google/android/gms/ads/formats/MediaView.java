// Stand-in for the Google Mobile Ads SDK (not available here): the older package's native media
// view, still used by the adapters' fillNoxMediaView.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {

    public MediaView(Context context) {
        super(context);
    }
}
