/*
 * BaseContext for the native ad feature; it adds nothing to the parent and Android context it is
 * built from.
 */
package com.talvirio.sdk.ads.nativead;

import android.content.Context;

import com.talvirio.sdk.common.context.BaseContext;

public class NativeContext extends BaseContext {

    public NativeContext(BaseContext parentContext, Context context) {
        super(parentContext, context);
    }
}
