/*
 * Decides whether the code runs in the app's main process by comparing the package name with the
 * current process name. On Android P and later that name comes from Application; on older versions
 * it is looked up by pid among the running app processes.
 */
package com.telnono.utils.process;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Process;

/**
 * Process checks.
 */
public class ProcessUtils {

    /**
     * True in the app's main process, whose name is the package name.
     */
    public static boolean isMainProcess(Context context) {
        // equals is called on the package name, so a null process name gives false instead of
        // throwing.
        return context.getPackageName().equals(getProcessName(context));
    }

    private static String getProcessName(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName();
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null && am.getRunningAppProcesses() != null) {
            int pid = Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        // Reached when there is no ActivityManager, no process list or no matching pid;
        // isMainProcess then answers false.
        return null;
    }
}
