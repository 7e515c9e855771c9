/*
 * Turns a Play Store link into both a market form and a web form. It tries the Play Store app with
 * the market form, falls back to a browser with the web form, and reports the outcome to the
 * listener. The singleton keeps no state between calls.
 */
package com.talvirio.sdk.click.market;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.talvirio.sdk.ads.listener.OnAdOpenListener;
import com.talvirio.sdk.entity.KSAdEntity;
import com.talvirio.sdk.net.model.Result;

/**
 * Opens a store link: in the Play Store app when it is there, else in a browser.
 */
public class ClickManager {

    private static final String MARKET_PREFIX = "market://";
    private static final String PLAY_WEB_PREFIX = "https://play.google.com/store/apps/";

    private static ClickManager instance;

    public static synchronized ClickManager getInstance() {
        if (instance == null) {
            instance = new ClickManager();
        }
        return instance;
    }

    /**
     * Reports code 2031 once the store (or the browser) was started, 2022 when nothing could open
     * the link.
     */
    public void openMarket(Context context, String url, OnAdOpenListener listener) {
        // Both start as the given url and at most one is rewritten; a url with neither prefix is
        // used unchanged for both attempts.
        String marketUrl = url;
        String webUrl = url;
        if (url.startsWith(PLAY_WEB_PREFIX)) {
            marketUrl = MARKET_PREFIX + url.substring(PLAY_WEB_PREFIX.length());
        } else if (url.startsWith(MARKET_PREFIX)) {
            webUrl = PLAY_WEB_PREFIX + url.substring(MARKET_PREFIX.length());
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl));
        // Limits the intent to the Play Store package; when it is not installed,
        // ActivityNotFoundException sends the flow to the browser.
        intent.setPackage("com.android.vending");
        // Needed because the caller's context may not be an Activity, and starting an activity
        // from such a context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException noStore) {
            try {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl));
                browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(browserIntent);
            } catch (Exception e) {
                finish(listener, new Result<KSAdEntity>(2022, "open market failed: " + e.getMessage(), null));
                // The return keeps the success code 2031 from also being reported after a failure.
                return;
            }
        }
        // Reached when either the store or the browser started.
        finish(listener, new Result<KSAdEntity>(2031, "market opened", null));
    }

    private static void finish(OnAdOpenListener listener, Result<KSAdEntity> result) {
        if (listener != null) {
            listener.finish(result);
        }
    }
}
