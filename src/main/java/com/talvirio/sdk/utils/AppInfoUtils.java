/*
 * Builds a new app entity on each call, with the platform fixed to "android" and the package name
 * and app name read through AppUtils.
 */
package com.talvirio.sdk.utils;

import android.content.Context;

import com.talvirio.sdk.entity.KSAppEntity;
import com.talvirio.sdk.net.util.AppUtils;

/**
 * The host app's identity as sent with action logs.
 */
public class AppInfoUtils {

    public static KSAppEntity getAppInfo(Context context) {
        KSAppEntity entity = new KSAppEntity();
        entity.setPlatform("android");
        entity.setPackageName(AppUtils.getPackageName(context));
        entity.setAppName(AppUtils.getAppName(context));
        return entity;
    }
}
