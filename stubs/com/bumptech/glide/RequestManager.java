// Stand-in for Glide (com.bumptech.glide.RequestManager): only what this project calls.
package com.bumptech.glide;

import android.graphics.drawable.Drawable;

public class RequestManager {

    RequestManager() {
    }

    public RequestBuilder<Drawable> load(String model) {
        return new RequestBuilder<>(model);
    }
}
