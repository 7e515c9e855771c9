/*
 * Delivers one Result wrapping a KSAdEntity to the implementer.
 */
package com.talvirio.sdk.ads.listener;

import com.talvirio.sdk.entity.KSAdEntity;
import com.talvirio.sdk.net.model.Result;

public interface OnAdOpenListener {

    void finish(Result<KSAdEntity> result);
}
