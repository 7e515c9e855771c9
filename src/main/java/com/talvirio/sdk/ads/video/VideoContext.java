/*
 * BaseContext for the video feature; it adds nothing to the parent and Android context it is built
 * from.
 */
package com.talvirio.sdk.ads.video;

import android.content.Context;

import com.talvirio.sdk.common.context.BaseContext;

public class VideoContext extends BaseContext {

    public VideoContext(BaseContext parentContext, Context context) {
        super(parentContext, context);
    }
}
