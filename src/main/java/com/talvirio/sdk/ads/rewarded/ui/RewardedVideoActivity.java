package com.talvirio.sdk.ads.rewarded.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.talvirio.sdk.R;
import com.talvirio.sdk.ads.entity.RewardedVideoAd;
import com.talvirio.sdk.agreement.vast.ui.OnVideoPlayListener;
import com.talvirio.sdk.agreement.vast.ui.VideoPlayView;
import com.talvirio.sdk.agreement.vast.ui.VideoTimeCountdownView;

import java.util.HashSet;
import java.util.Set;

/**
 * Plays the SDK's own rewarded video held by RewardedVideoController, with the countdown of the
 * time left. Playback events go to the listener the controller sets and to the controller's VAST
 * event reports; the close button appears when the video ends.
 */
public class RewardedVideoActivity extends Activity {

    private OnVideoPlayListener videoPlayListener;

    private VideoPlayView videoPlayView;
    private VideoTimeCountdownView countdownView;
    private View closeView;

    private boolean closed = false;
    private final Set<String> reportedEvents = new HashSet<>();

    public void setVideoPlayListener(OnVideoPlayListener videoPlayListener) {
        this.videoPlayListener = videoPlayListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final RewardedVideoController controller = RewardedVideoController.getInstance();
        RewardedVideoAd ad = controller.getAd();
        if (ad == null || ad.getEntity() == null || TextUtils.isEmpty(ad.getEntity().getMediaFile())) {
            closed = true;
            finish();
            return;
        }
        setContentView(R.layout.activity_video_play);
        videoPlayView = findViewById(R.id.video_play_view);
        countdownView = findViewById(R.id.video_countdown_view);
        closeView = findViewById(R.id.video_close_img);
        controller.bindActivity(this);

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close("close");
            }
        });
        countdownView.setCountdownMode(VideoTimeCountdownView.MODE_TIME_TO_NEXT);
        countdownView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (countdownView.isCanSkip()) {
                    close("skip");
                }
            }
        });
        videoPlayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controller.onClick();
            }
        });

        videoPlayView.setOnVideoPlayListener(new OnVideoPlayListener() {
            @Override
            public void onVideoStart() {
                if (report("creativeView")) {
                    report("start");
                    if (videoPlayListener != null) {
                        videoPlayListener.onVideoStart();
                    }
                }
            }

            @Override
            public void onVideoPlaying() {
                if (videoPlayListener != null) {
                    videoPlayListener.onVideoPlaying();
                }
            }

            @Override
            public void onVideoProgressChanged(float position, float duration) {
                if (duration <= 0) {
                    return;
                }
                if (reportedEvents.add("countdown")) {
                    countdownView.startCountDownTime((long) Math.ceil((duration - position) / 1000f));
                }
                float progress = position / duration;
                if (progress >= 0.25f) {
                    report("firstQuartile");
                }
                if (progress >= 0.5f) {
                    report("midpoint");
                }
                if (progress >= 0.75f) {
                    report("thirdQuartile");
                }
                if (videoPlayListener != null) {
                    videoPlayListener.onVideoProgressChanged(position, duration);
                }
            }

            @Override
            public void onVideoPaused(String url, float position) {
                countdownView.pauseCount();
                if (videoPlayListener != null) {
                    videoPlayListener.onVideoPaused(url, position);
                }
            }

            @Override
            public void onVideoFinished(String url, float duration, Bitmap lastFrame) {
                if (closed) {
                    return;
                }
                report("complete");
                countdownView.setVisibility(View.GONE);
                closeView.setVisibility(View.VISIBLE);
                if (videoPlayListener != null) {
                    videoPlayListener.onVideoFinished(url, duration, lastFrame);
                }
            }

            @Override
            public void onVideoError(int code, String msg) {
                if (videoPlayListener != null) {
                    videoPlayListener.onVideoError(code, msg);
                }
                close(null);
            }
        });
        videoPlayView.setupVideoView(ad.getEntity().getMediaFile());
    }

    /**
     * Reports a VAST event to the controller once; false when it was already reported.
     */
    private boolean report(String event) {
        if (!reportedEvents.add(event)) {
            return false;
        }
        RewardedVideoController.getInstance().reportEvent(event);
        return true;
    }

    /**
     * Closes through the controller, which finishes this activity and grants a reward that was
     * earned; event is the VAST event to report, or null.
     */
    private void close(String event) {
        if (closed) {
            return;
        }
        closed = true;
        if (event != null) {
            report(event);
        }
        RewardedVideoController.getInstance().close();
        RewardedVideoController.getInstance().reset();
        finish();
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
        close("close");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is swallowed: the video closes through its close button.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
