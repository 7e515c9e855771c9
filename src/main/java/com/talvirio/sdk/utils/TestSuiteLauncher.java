/*
 * Starts an optional test suite only when the system property log.tag.NoxSDKTestSuite equals "ON"
 * and the suite class exists, calling its startTestSuite(Context) through reflection so the class
 * is looked up only at run time.
 */
package com.talvirio.sdk.utils;

import android.content.Context;
import android.text.TextUtils;

import com.talvirio.sdk.ads.configration.ConfigCheckHelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class TestSuiteLauncher {

    private static void launchTestSuite(Context context) {
        try {
            Class testSuiteCls = Class.forName("com.talvirio.sdk.ads.suite.TelnonoTestSuite");
            Method startTestSuiteMethod = testSuiteCls.getMethod("startTestSuite", Context.class);
            // Passes the Class object as the target; Method.invoke ignores the target when the
            // method is static.
            startTestSuiteMethod.invoke(testSuiteCls, context);

        } catch (ClassNotFoundException e) {
            // Each caught reflection failure is only printed, and the suite simply does not start.
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

    }

    /**
     * Launches the test suite when "log.tag.NoxSDKTestSuite" is "ON" and the test suite class is present.
     *
     * @param context
     */
    public static void checkAndLaunchTestSuite(Context context) {
        String enableTestSuiteCfg = SystemPropertyUtils.get("log.tag.NoxSDKTestSuite", "OFF");

        if (TextUtils.isEmpty(enableTestSuiteCfg)) {
            return;
        }

        if (!enableTestSuiteCfg.equals("ON")) {
            return;
        }
        // Checked before the reflective lookup so an absent class returns quietly.
        if (!ConfigCheckHelper.slienceCheckIfPackageClassExist("com.talvirio.sdk.ads.suite.TelnonoTestSuite")) {
            return;
        }

        launchTestSuite(context);


    }
}
