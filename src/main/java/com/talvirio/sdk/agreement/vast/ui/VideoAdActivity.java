package com.talvirio.sdk.agreement.vast.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.View;

import com.talvirio.sdk.R;

import java.util.HashSet;
import java.util.Set;

/**
 * The full-screen video screen of VastPlayerActivity and RewardedVideoActivity: VideoPlayView with
 * the countdown of the time left, which can be tapped once it reads "skip", and the close button,
 * which appears when the video ends. The VAST events (creativeView, start, the quartiles, complete,
 * skip, close) go to reportEvent once each; the playback events then go to the listener set.
 */
public abstract class VideoAdActivity extends Activity {

    protected VideoPlayView videoPlayView;
    protected VideoTimeCountdownView countdownView;
    protected View closeView;

    /**
     * Set by close() and never reset; once true, onVideoFinished is ignored and close() returns at
     * once.
     */
    protected boolean closed = false;
    private boolean countdownStarted = false;
    /**
     * Names of the VAST events already sent. report() adds the name before calling reportEvent, so
     * each event goes out at most once per activity.
     */
    private final Set<String> reportedEvents = new HashSet<>();
    private OnVideoPlayListener videoPlayListener;

    public void setVideoPlayListener(OnVideoPlayListener videoPlayListener) {
        this.videoPlayListener = videoPlayListener;
    }

    /**
     * Sends the tracking of a VAST event.
     */
    protected abstract void reportEvent(String event);

    /**
     * The countdown was tapped while it allowed skipping.
     */
    protected abstract void onSkip();

    /**
     * Called once when the player closes (the close button, a skip, or the screen going away),
     * before it finishes.
     */
    protected abstract void onClose();

    /**
     * Playback failed; the listener has heard it.
     */
    protected abstract void onPlaybackError();

    /**
     * Sets the layout and its player views up; the subclass then starts the video with
     * videoPlayView.setupVideoView.
     */
    protected void setUpPlayer() {
        setContentView(R.layout.activity_video_play);
        videoPlayView = findViewById(R.id.video_play_view);
        countdownView = findViewById(R.id.video_countdown_view);
        closeView = findViewById(R.id.video_close_img);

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
                    onSkip();
                }
            }
        });

        videoPlayView.setOnVideoPlayListener(new OnVideoPlayListener() {
            @Override
            public void onVideoStart() {
                // creativeView and start go out together only on the first onVideoStart. A
                // repeated onVideoStart reports nothing and does not reach the listener.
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
                // A duration of 0 or less gives no progress. Returning here avoids a division by
                // zero and keeps the countdown from starting with a bad value.
                if (duration <= 0) {
                    return;
                }
                // The countdown starts once, from the first progress that has a known duration.
                // Times here are in milliseconds: duration 30500 at position 0 gives ceil(30.5) =
                // 31 seconds.
                if (!countdownStarted) {
                    countdownStarted = true;
                    countdownView.startCountDownTime((long) Math.ceil((duration - position) / 1000f));
                }
                float progress = position / duration;
                // These checks are not exclusive. A jump from 0.2 to 0.8 reports all three
                // quartiles in order in one call, and report() drops the repeats.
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
                // After a close, a late finish neither reports complete nor shows the close
                // button.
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
                // The listener hears the error before the subclass handles it.
                onPlaybackError();
            }
        });
    }

    /**
     * Reports a VAST event once; false when it was already reported.
     */
    protected boolean report(String event) {
        if (!reportedEvents.add(event)) {
            return false;
        }
        reportEvent(event);
        return true;
    }

    /**
     * Closes the player once; event is the VAST event to report, or null.
     */
    protected void close(String event) {
        if (closed) {
            return;
        }
        // Set before onClose and finish, so the close() that onDestroy makes afterwards returns at
        // once.
        closed = true;
        if (event != null) {
            report(event);
        }
        onClose();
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
        // videoPlayView and countdownView are assigned together in setUpPlayer, so a non-null
        // player means the countdown is there too.
        if (videoPlayView != null) {
            videoPlayView.resumeVideo();
            countdownView.resumeCount();
        }
    }

    @Override
    protected void onDestroy() {
        // The close report runs after the player is released; if close() already ran, it does
        // nothing.
        super.onDestroy();
        if (videoPlayView != null) {
            videoPlayView.releaseVideoView();
        }
        // A player taken down by the system still reports its close once.
        close("close");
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
