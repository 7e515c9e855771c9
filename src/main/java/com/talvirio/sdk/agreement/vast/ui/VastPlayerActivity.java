/*
 * Takes the entity and listener that AgreementManager holds for the current show and builds on the
 * base player. setUpPlayer wires the views, this class adds its click handlers and its own play
 * listener, and only then does setupVideoView start the video. The base activity calls back
 * reportEvent, onSkip, onClose and onPlaybackError, which turn VAST events into tracking posts and
 * playback outcomes into listener calls. Every tracking url goes through the PostBackContext
 * registered in ContextProxy, so posts are skipped when that context is absent.
 */
package com.talvirio.sdk.agreement.vast.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.talvirio.sdk.R;
import com.talvirio.sdk.ads.web.PostBackContext;
import com.talvirio.sdk.agreement.AgreementManager;
import com.talvirio.sdk.agreement.AgreementShowListener;
import com.talvirio.sdk.agreement.vast.VastEntity;
import com.talvirio.sdk.agreement.vast.VideoAdCompanionAdEntity;
import com.talvirio.sdk.core.proxy.ContextProxy;
import com.talvirio.sdk.net.util.AppUtils;
import com.talvirio.sdk.net.util.ThreadPool;

import java.io.InputStream;
import java.net.URL;
import java.util.List;

/**
 * Full-screen player of the VAST ad handed to AgreementManager.show: plays the media file, fires
 * the VAST impression and tracking urls, shows the companion image as end card when the video
 * ends, and reports to the AgreementShowListener.
 */
public class VastPlayerActivity extends VideoAdActivity {

    /**
     * Read once in onCreate; every later handler uses this field without a null check, which holds
     * because onCreate returns before wiring anything when it is null.
     */
    private VastEntity entity;
    private AgreementShowListener listener;

    private ImageView endCardView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        entity = AgreementManager.getInstance().getShowingEntity();
        listener = AgreementManager.getInstance().getShowListener();
        if (entity == null || entity.getCurrentMediaFile() == null) {
            if (listener != null) {
                listener.onShowError(-1, "no vast ad");
            }
            // Setting closed first makes the close run from the base onDestroy return at once, so
            // onClose and reportEvent never touch the null entity.
            closed = true;
            finish();
            return;
        }
        // Must run before the end card lookup, because setUpPlayer sets the content view that
        // findViewById searches.
        setUpPlayer();
        endCardView = findViewById(R.id.video_end_card_img);

        videoPlayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // click ignores an empty url, so a tap does nothing when the ad has no
                // click-through.
                click(entity.getClickThrough());
            }
        });
        endCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoAdCompanionAdEntity companion = entity.getCurrentCompanionAd();
                // The companion's own link wins; for example, a companion with an empty
                // clickThrough falls back to the ad's clickThrough.
                String url = companion != null && !TextUtils.isEmpty(companion.getClickThrough())
                        ? companion.getClickThrough() : entity.getClickThrough();
                click(url);
            }
        });

        // The base filters events before they reach this listener: onVideoStart arrives only the
        // first time creativeView is reported, and onVideoFinished never arrives after the player
        // has closed.
        setVideoPlayListener(new OnVideoPlayListener() {
            @Override
            public void onVideoStart() {
                // Impression trackers are posted together with the first start, so they go out
                // once per show.
                postback(entity.getImptrackers());
                if (listener != null) {
                    listener.onImpression();
                }
            }

            @Override
            public void onVideoPlaying() {
            }

            @Override
            public void onVideoProgressChanged(float position, float duration) {
            }

            @Override
            public void onVideoPaused(String url, float position) {
            }

            @Override
            public void onVideoFinished(String url, float duration, Bitmap lastFrame) {
                if (listener != null) {
                    listener.onMediaFinish();
                }
                // By now the base has already hidden the countdown and shown the close button.
                showEndCard();
            }

            @Override
            public void onVideoError(int code, String msg) {
                if (listener != null) {
                    // After this returns, the base calls onPlaybackError, which finishes the
                    // screen.
                    listener.onShowError(code, msg);
                }
            }
        });
        // Started last, so every listener is attached before the first playback event can arrive.
        videoPlayView.setupVideoView(entity.getCurrentMediaFile().getMediaFile());
    }

    /**
     * Posts the tracking urls of a VAST event.
     */
    @Override
    protected void reportEvent(String event) {
        // The base calls this once per event name, because report keeps a set of names already
        // sent.
        if (entity.getTrackingEvents() != null) {
            postback(entity.getTrackingEvents().get(event));
        }
    }

    @Override
    protected void onSkip() {
        // Skip is reported before close, so the tracking order is "skip" then "close", and close
        // also calls onClose and finishes.
        report("skip");
        close("close");
    }

    @Override
    protected void onClose() {
        // The base close calls this at most once per screen, because it sets closed before calling
        // it.
        if (listener != null) {
            listener.onClose();
        }
    }

    @Override
    protected void onPlaybackError() {
        // closed set here makes the close in onDestroy return early, so a failed playback ends
        // with onShowError alone, with no close tracking and no onClose.
        closed = true;
        finish();
    }

    /**
     * The companion image is a local path (offline cache) or a url, loaded off the main thread.
     */
    private void showEndCard() {
        VideoAdCompanionAdEntity companion = entity.getCurrentCompanionAd();
        if (companion == null || TextUtils.isEmpty(companion.getImgUrl())) {
            return;
        }
        final String image = companion.getImgUrl();
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    // A "://" marks a url; a plain path such as a cached file on disk is decoded
                    // from the file instead.
                    if (image.contains("://")) {
                        try (InputStream in = new URL(image).openStream()) {
                            bitmap = BitmapFactory.decodeStream(in);
                        }
                    } else {
                        bitmap = BitmapFactory.decodeFile(image);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final Bitmap endCard = bitmap;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The load runs on a pool thread and may finish after the screen has
                        // closed, so a finishing activity gets no end card.
                        if (endCard == null || isFinishing()) {
                            return;
                        }
                        endCardView.setImageBitmap(endCard);
                        endCardView.setVisibility(View.VISIBLE);
                        if (listener != null) {
                            listener.onEndCardShow();
                        }
                    }
                });
            }
        });
    }

    private void click(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // The click trackers are posted before the link opens, and again on every click.
        postback(entity.getClickTrackings());
        AppUtils.openLink(this, null, 10, url);
        if (listener != null) {
            listener.onClick(url);
        }
    }

    private void postback(List<String> urls) {
        // Returns null when nothing is registered under this key; a null context or a null url
        // list posts nothing.
        PostBackContext postBackContext = (PostBackContext) ContextProxy.getNoxContext("aiad_postback_context");
        if (postBackContext != null && urls != null) {
            postBackContext.postbackTracking(urls);
        }
    }
}
