/*
 * Builds one SDKUserFeatureEntity on first request from the first-start time and install channel
 * saved through SpUtils, plus the current user id, and caches it for later calls. setUserId
 * updates the stored id and, once the entity exists, the cached entity too, under the same class
 * lock.
 */
package com.talvirio.sdk.utils;

import android.content.Context;

import com.talvirio.sdk.entity.SDKUserFeatureEntity;
import com.talvirio.sdk.SdkConstants;

public class UserFeatureHolder {

    private static volatile SDKUserFeatureEntity cachedFeature = null;
    private static String userId = null;

    public static SDKUserFeatureEntity getUserFeature(Context context) {
        if (null == cachedFeature) {
            synchronized (UserFeatureHolder.class) {
                cachedFeature = new SDKUserFeatureEntity();
                // Unset keys give empty strings, not null.
                String firstStartTime = SpUtils.getString(context,SdkConstants.KEY_FIRST_START_TIME,"");
                String installChannel = SpUtils.getString(context,SdkConstants.KEY_INSTALL_CHANNEL,"");
                cachedFeature.setFirstStartTime(firstStartTime);
                cachedFeature.setInstallChannel(installChannel);
                // The userId at creation is captured here; later setUserId calls also update the
                // cached entity.
                cachedFeature.setUserId(userId);

            }
        }

        return cachedFeature;
    }

    /**
     * May run before getUserFeature; the id is then kept and copied in when the entity is built.
     */
    public static void setUserId(String id){
        synchronized (UserFeatureHolder.class) {
            userId = id;
            if (null != cachedFeature) {
                cachedFeature.setUserId(id);
            }
        }
    }
}
