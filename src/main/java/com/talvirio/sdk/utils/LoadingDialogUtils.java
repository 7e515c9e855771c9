/*
 * Shows and hides a loading indicator that runs as the LoadingDialog activity: showing starts it
 * only when the SDK options enable it, and dismissing finishes whatever activity
 * LoadingDialog.currentActivity holds and then clears that static field.
 */
package com.talvirio.sdk.utils;

import android.content.Context;
import android.content.Intent;

import com.talvirio.sdk.Telnono;
import com.talvirio.sdk.net.util.Logger;

import java.lang.ref.WeakReference;

public class LoadingDialogUtils
{

    public static void dismissLoadingDialog()
    {

        if (LoadingDialog.currentActivity != null)
        {
            LoadingDialog.currentActivity.finish();
            // Clearing the field makes a repeated dismiss do nothing.
            LoadingDialog.currentActivity = null;
        }

    }

    public static void showLoadingDialog(Context context)
    {
        WeakReference wContext = new WeakReference(context);
        if(!Telnono.getInstance().getTelnonoOptions().isLoadingDialogSupport())
        {
            return;
        }
        Logger.debug("NoxDialogUtils", "showDialog");
        Context mContext = (Context) wContext.get();
        if(mContext==null)
        {
            return;
        }

        Intent it = new Intent(mContext, LoadingDialog.class);
        // Needed when starting an activity from a non-activity context, such as the application
        // context.
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(it);
    }

}
