package com.talvirio.sdk.agreement.vast.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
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
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Full-screen player of the VAST ad handed to AgreementManager.show: plays the media file, fires
 * the VAST impression and tracking urls, shows the companion image as end card when the video
 * ends, and reports to the AgreementShowListener. The close button appears when the video ends;
 * the countdown can be tapped to close once it reads "skip".
 */
public class VastPlayerActivity extends Activity {

    private VastEntity entity;
    private AgreementShowListener listener;

    private VideoPlayView videoPlayView;
    private VideoTimeCountdownView countdownView;
    private ImageView endCardView;
    private ImageView closeView;

    private boolean started = false;
    private boolean closed = false;
    private final Set<String> firedEvents = new HashSet<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        entity = AgreementManager.getInstance().getShowingEntity();
        listener = AgreementManager.getInstance().getShowListener();
        if (entity == null || entity.getCurrentMediaFile() == null) {
            if (listener != null) {
                listener.onShowError(-1, "no vast ad");
            }
            finish();
            return;
        }
        setContentView(R.layout.activity_video_play);
        videoPlayView = findViewById(R.id.video_play_view);
        countdownView = findViewById(R.id.video_countdown_view);
        endCardView = findViewById(R.id.video_end_card_img);
        closeView = findViewById(R.id.video_close_img);

        countdownView.setCountdownMode(VideoTimeCountdownView.MODE_TIME_TO_NEXT);
        countdownView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (countdownView.isCanSkip()) {
                    fireEvent("skip");
                    close();
                }
            }
        });
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        videoPlayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                click(entity.getClickThrough());
            }
        });
        endCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoAdCompanionAdEntity companion = entity.getCurrentCompanionAd();
                String url = companion != null && !TextUtils.isEmpty(companion.getClickThrough())
                        ? companion.getClickThrough() : entity.getClickThrough();
                click(url);
            }
        });

        videoPlayView.setOnVideoPlayListener(new OnVideoPlayListener() {
            @Override
            public void onVideoStart() {
                if (started) {
                    return;
                }
                started = true;
                postback(entity.getImptrackers());
                fireEvent("creativeView");
                fireEvent("start");
                if (listener != null) {
                    listener.onImpression();
                }
            }

            @Override
            public void onVideoPlaying() {
            }

            @Override
            public void onVideoProgressChanged(float position, float duration) {
                if (duration <= 0) {
                    return;
                }
                if (!firedEvents.contains("countdown")) {
                    firedEvents.add("countdown");
                    countdownView.startCountDownTime((long) Math.ceil((duration - position) / 1000f));
                }
                float progress = position / duration;
                if (progress >= 0.25f) {
                    fireEvent("firstQuartile");
                }
                if (progress >= 0.5f) {
                    fireEvent("midpoint");
                }
                if (progress >= 0.75f) {
                    fireEvent("thirdQuartile");
                }
            }

            @Override
            public void onVideoPaused(String url, float position) {
                countdownView.pauseCount();
            }

            @Override
            public void onVideoFinished(String url, float duration, Bitmap lastFrame) {
                if (closed) {
                    return;
                }
                fireEvent("complete");
                if (listener != null) {
                    listener.onMediaFinish();
                }
                countdownView.setVisibility(View.GONE);
                closeView.setVisibility(View.VISIBLE);
                showEndCard();
            }

            @Override
            public void onVideoError(int code, String msg) {
                if (listener != null) {
                    listener.onShowError(code, msg);
                }
                closed = true;
                finish();
            }
        });
        videoPlayView.setupVideoView(entity.getCurrentMediaFile().getMediaFile());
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
        postback(entity.getClickTrackings());
        AppUtils.openLink(this, null, 10, url);
        if (listener != null) {
            listener.onClick(url);
        }
    }

    private void close() {
        if (closed) {
            return;
        }
        closed = true;
        fireEvent("close");
        if (listener != null) {
            listener.onClose();
        }
        finish();
    }

    /**
     * Posts the tracking urls of a VAST event, once per event.
     */
    private void fireEvent(String event) {
        if (firedEvents.add(event) && entity.getTrackingEvents() != null) {
            postback(entity.getTrackingEvents().get(event));
        }
    }

    private void postback(List<String> urls) {
        PostBackContext postBackContext = (PostBackContext) ContextProxy.getNoxContext("aiad_postback_context");
        if (postBackContext != null && urls != null) {
            postBackContext.postbackTracking(urls);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoPlayView != null) {
            videoPlayView.pauseVideo();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (videoPlayView != null) {
            videoPlayView.resumeVideo();
            countdownView.resumeCount();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (videoPlayView != null) {
            videoPlayView.releaseVideoView();
        }
        // A player taken down by the system still reports its close once.
        if (!closed && entity != null && entity.getCurrentMediaFile() != null) {
            close();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is swallowed: the ad closes through its close button.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
