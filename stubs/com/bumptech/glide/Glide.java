// Stand-in for Glide (com.bumptech.glide.Glide): only what this project calls.
package com.bumptech.glide;

import android.content.Context;

public class Glide {

    public static RequestManager with(Context context) {
        return new RequestManager();
    }
}
