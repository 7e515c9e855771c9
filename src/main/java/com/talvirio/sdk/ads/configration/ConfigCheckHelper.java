/*
 * Checks by name whether a class can be loaded, logging both the class name and the outcome.
 */
package com.talvirio.sdk.ads.configration;

import com.talvirio.sdk.net.util.Logger;

public class ConfigCheckHelper {
    private static final String TAG = "ConfigCheckHelper";

    public static boolean checkIfPackageMainClass(String className) {
        Logger.log(TAG, "check for class : " + className);
        boolean classExisted = false;
        try {
            // Class.forName either returns a class or throws, so reaching the null check means the
            // class was found. Only ClassNotFoundException is caught; other loading errors
            // propagate to the caller.
            Class supportClazz = Class.forName(className);
            if (supportClazz != null) {
                classExisted = true;
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        Logger.log(TAG, "check result : " + classExisted);
        return classExisted;
    }


    /**
     * Behaves exactly like checkIfPackageMainClass, including the logging and the printed stack
     * trace.
     */
    public static boolean slienceCheckIfPackageClassExist(String className) {
        Logger.log(TAG, "check for class : " + className);
        boolean classExisted = false;
        try {
            Class supportClazz = Class.forName(className);
            if (supportClazz != null) {
                classExisted = true;
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        Logger.log(TAG, "check result : " + classExisted);
        return classExisted;
    }
}
