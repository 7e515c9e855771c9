/*
 * Wraps a Glide image load in a builder that holds its context weakly, checks that the load can
 * still start, and otherwise logs the reason and skips the load. Callers chain with(), then
 * load(), optionally apply(), then into(). with() makes a fresh instance on each call and throws
 * if called off the main thread. into() checks the main thread again, then that the context is
 * still reachable, and for an Activity that it is not destroyed, before handing url and options to
 * Glide. Any exception inside into() is caught and logged, so into() never throws and always
 * returns the same instance.
 */
package com.ralrilor.android.utils.glide;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.util.Util;

import java.lang.ref.WeakReference;

/**
 * When you use this plugin to load image,
 * make sure context is not null or destroyed,
 * otherwise the load is skipped and an error is logged.
 */
public class GlideUtils {
    private static final String TAG = "GlideUtils";

    /**
     * Weak so that keeping a GlideUtils around does not keep an Activity alive; get() can return
     * null once the context is collected, which into() checks before loading.
     */
    WeakReference<Context> weakContext = null;
    /**
     * Null means the load runs without apply(); into() picks its Glide chain on this.
     */
    RequestOptions requestOptions = null;
    String url = null;

    private static GlideUtils glideUtils;

    public GlideUtils(Context context) {
        weakContext = new WeakReference<>(context);
    }

    public static GlideUtils with(Context context) {
        // Replaced by every with() call, before the thread check below runs.
        glideUtils = new GlideUtils(context);
        // Throws here instead of logging as into() does, so a background caller fails at the start
        // of the chain.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new RuntimeException("You can only call this method on main thread!");
        }
        return glideUtils;
    }

    public GlideUtils load(String url) {
        // Stored as given and passed to Glide unchanged; a null url is not rejected here.
        this.url = url;
        return this;
    }


    public GlideUtils apply(RequestOptions requestOptions) {
        this.requestOptions = requestOptions;
        return this;
    }


    public GlideUtils into(ImageView imageView) {
        try {
            if (!Util.isOnMainThread()) {
                Log.e(TAG, "You can not call Glide.with(Context) on background thread");
                return this;
            }
            if (null == weakContext || null == weakContext.get()) {
                Log.e(TAG, "For Glide, Context must not be null!");
                return this;
            }
            if (weakContext.get() instanceof Activity) {
                // isDestroyed() exists only from API 17 (JELLY_BEAN_MR1), so older devices fall
                // back to isFinishing(), which is already true while the activity is still
                // shutting down.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    if (((Activity) weakContext.get()).isDestroyed()) {
                        Log.e(TAG, "You cannot start a load for a destroyed activity.");
                        return this;
                    }
                } else {
                    if (((Activity) weakContext.get()).isFinishing()) {
                        Log.e(TAG, "You cannot start a load for a destroyed activity.");
                        return this;
                    }
                }
            }
            // The two branches differ only in whether apply(requestOptions) is added to the
            // request.
            if (null == requestOptions) {
                Glide.with(weakContext.get())
                        .load(url)
                        .into(imageView);
            } else {
                Glide.with(weakContext.get())
                        .load(url)
                        .apply(requestOptions)
                        .into(imageView);
            }
        } catch (Exception e) {
            // Catches failures from the checks or from Glide so the caller's chain goes on; the
            // logged text names one likely cause, not the actual exception.
            Log.e(TAG, "Glide Error maybe is \"You cannot start a load for a destroyed activity.\"");
        }
        return this;
    }

    /**
     * Runs the same checks and load as into(ImageView), aimed at a Glide Target instead of a view.
     */
    @Deprecated
    public GlideUtils into(Target target) {
        try {
            if (!Util.isOnMainThread()) {
                Log.e(TAG, "You can not call Glide.with(Context) on background thread");
                return this;
            }
            if (null == weakContext || null == weakContext.get()) {
                Log.e(TAG, "For Glide, Context must not be null!");
                return this;
            }
            if (weakContext.get() instanceof Activity) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    if (((Activity) weakContext.get()).isDestroyed()) {
                        Log.e(TAG, "You cannot start a load for a destroyed activity.");
                        return this;
                    }
                } else {
                    if (((Activity) weakContext.get()).isFinishing()) {
                        Log.e(TAG, "You cannot start a load for a destroyed activity.");
                        return this;
                    }
                }
            }
            // Checked only after the thread and context checks, so a null target with a dead
            // context logs the context message instead.
            if (target == null) {
                Log.e(TAG, "Your target params cannot be null");
                return this;
            }
            if (null == requestOptions) {
                Glide.with(weakContext.get())
                        .load(url)
                        .into(target);
            } else {
                Glide.with(weakContext.get())
                        .load(url)
                        .apply(requestOptions)
                        .into(target);
            }
        } catch (Exception e) {
            Log.e(TAG, "Glide Error maybe is \"You cannot start a load for a destroyed activity.\"");
        }
        return this;
    }
}
