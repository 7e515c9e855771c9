// Stand-in for the Facebook Audience Network SDK (not available here): the view a native ad's media
// or icon is drawn into.
package com.facebook.ads;

import android.content.Context;
import android.widget.RelativeLayout;

public class MediaView extends RelativeLayout {

    public MediaView(Context context) {
        super(context);
    }
}
