package com.talvirio.sdk.utils;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Translucent screen with a spinner, shown while a click opens its target
 * (LoadingDialogUtils shows and dismisses it).
 */
public class LoadingDialog extends Activity {

    /** The showing dialog, so LoadingDialogUtils can finish it; null when none is showing. */
    public static Activity currentActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        root.addView(new ProgressBar(this), new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setContentView(root);
        // Always the most recently created dialog.
        currentActivity = this;
    }

    @Override
    protected void onDestroy() {
        // A newer dialog may already have replaced the reference; clearing it only when it is this
        // one keeps the newer one reachable.
        if (currentActivity == this) {
            currentActivity = null;
        }
        super.onDestroy();
    }
}
