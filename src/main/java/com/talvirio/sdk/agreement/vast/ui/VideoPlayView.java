/*
 * Plays one video URL onto this TextureView's surface with an Android MediaPlayer, and reports
 * start, progress, pause, completion and errors to an OnVideoPlayListener. setupVideoView must
 * come first: it stores the URL and registers the view as its own surface listener, and until then
 * pauseVideo and resumeVideo do nothing. When the surface texture becomes available, the player is
 * built and prepared asynchronously. Its onPrepared callback starts playback, seeks back to any
 * saved position and starts a once-a-second progress loop on a Handler. Hiding the view, turning
 * the screen off or destroying the surface all go through pauseVideo, which saves the position;
 * completion and errors stop the progress loop.
 */
package com.talvirio.sdk.agreement.vast.ui;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import com.talvirio.sdk.agreement.vast.media.MediaPlayerController;

import java.io.IOException;

/**
 * The view listens to its own surface texture and to every player event, so all playback callbacks
 * arrive in the methods below.
 */
public class VideoPlayView extends TextureView implements TextureView.SurfaceTextureListener,
        MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnInfoListener,
        MediaPlayer.OnErrorListener {
    private static final String TAG = "NoxVideoView";

    /**
     * In AUTO_COMPLETE, the default, the view calls resumeVideo when it becomes visible again.
     */
    public static final int PLAY_MODE_AUTO_COMPLETE = 1;
    /**
     * In AUTO_START, a paused view re-attaches its existing player to a new surface instead of
     * resetting it.
     */
    public static final int PLAY_MODE_AUTO_START = 2;
    /**
     * AUTO_NO takes neither of those paths.
     */
    public static final int PLAY_MODE_AUTO_NO = 3;

    /**
     * What code for progress ticks; each handled tick posts the next one a second later.
     */
    private static final int PROGRESS_FLAG = 1221;

    private MediaPlayer mediaPlayer;
    private String sourceUrl;

    private OnVideoPlayListener videoShowListener;

    private Surface surface;

    /**
     * Makes onVideoPlaying fire only for the first onInfo that arrives while a listener is set.
     */
    private boolean hasCallback = false;
    private boolean isFirstShow = true;

    /**
     * Set when pauseVideo pauses a playing player. The surface callback uses it to choose between
     * re-attaching and resetting, and onPrepared holds back onVideoStart while it is true.
     */
    private boolean paused = false;
    /**
     * Set by onCompletion; after that, resumeVideo and onSurfaceTextureAvailable return at once.
     */
    private boolean isFinish = false;

    /**
     * Native video size from the player, used by onMeasure and by the centering matrix; it is zero
     * until the first size callback.
     */
    private int mVideoWidth;
    private int mVideoHeight;

    /**
     * Playback position in milliseconds, saved on pause; onPrepared seeks to it when it is
     * positive.
     */
    private int currentPosition = 0;
    /**
     * True once prepared and false while a paused player waits on a new surface; ticks skip
     * reporting while it is false.
     */
    private boolean isAvailable = false;
    /**
     * Set by onMeasure when one side is EXACTLY and the other AT_MOST; size changes then trigger a
     * relayout instead of the matrix fit.
     */
    private boolean needMeasure = false;
    private MediaPlayerController controller;
    /**
     * Copied from sourceUrl when the data source is set, and passed to onVideoPaused and
     * onVideoFinished.
     */
    private String playingUrl = null;

    private int playMode = PLAY_MODE_AUTO_COMPLETE;

    /**
     * Gate for pauseVideo and resumeVideo, set only by setupVideoView.
     */
    private boolean isPlayerInited = false;

    /**
     * True between prepareAsync and onPrepared, so resumeVideo does not call start on a player
     * that is still preparing.
     */
    private boolean isPreparing = false;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the view, so ticks run
     * on that thread.
     */
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == PROGRESS_FLAG) {
                try {
                    if (mediaPlayer != null) {
                        if (!isAvailable) {
                            // Returning inside the try still runs the finally block, so the tick
                            // chain goes on even while nothing is reported.
                            return;
                        }
                        float currentPosition = mediaPlayer.getCurrentPosition();
                        float duration = mediaPlayer.getDuration();
                        if (videoShowListener != null) {
                            videoShowListener.onVideoProgressChanged(currentPosition, duration);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Rescheduling in finally keeps the loop alive through exceptions; only
                    // removeMessages ends it.
                    progressHandler.sendEmptyMessageDelayed(PROGRESS_FLAG, 1000);
                }
            }

        }
    };

    public VideoPlayView(Context context) {
        this(context, null);
    }

    public VideoPlayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoPlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Mutes both channels. Before a player exists this does nothing, and openVoice restores full
     * volume the same way.
     */
    public void closeVoice() {
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(0.0f, 0.0f);
        }
    }

    public void openVoice() {
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(1.0f, 1.0f);
        }
    }

    /**
     * Pauses only a player that is actually playing. It saves the position first so that a
     * prepared replacement player can seek back to it.
     */
    public void pauseVideo() {
        if (!isPlayerInited) {
            return;
        }
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            paused = true;
            currentPosition = mediaPlayer.getCurrentPosition();
            Log.e(TAG, "pauseVideo-----currentPostion:" + currentPosition);
            mediaPlayer.pause();
            if (videoShowListener != null) {
                videoShowListener.onVideoPaused(playingUrl, currentPosition);
            }
        }

        // The screen state is recorded on every pause, even when nothing was playing. resumeVideo
        // rebuilds a released player only if this was false.
        PowerManager powerManager = (PowerManager) getContext().getSystemService(Context.POWER_SERVICE);
        isScreenOn = powerManager.isScreenOn();
        Log.e(TAG, "screen----" + powerManager.isScreenOn());


    }

    private boolean isScreenOn = true;

    public void resumeVideo() {
        Log.e(TAG, "resumeVideo"+isScreenOn);
        if (isFinish) {
            return;
        }

        if (!isPlayerInited) {
            return;
        }
        if (progressHandler != null) {
            Log.e(TAG, "porgressHandler is not null");
            // Removing any pending tick before sending an immediate one keeps a single chain of
            // ticks running.
            if (progressHandler.hasMessages(PROGRESS_FLAG)) {
                progressHandler.removeMessages(PROGRESS_FLAG);
            }
            progressHandler.sendEmptyMessage(PROGRESS_FLAG);
        }
        if (mediaPlayer != null) {
            Log.e(TAG, "resumeVideo");
            // MediaPlayer rejects start during preparation, and start while playing is pointless,
            // so both cases return.
            if (mediaPlayer.isPlaying() || isPreparing) {
                return;
            }
            mediaPlayer.start();
        } else {
            // With no player, a rebuild happens only if the screen was off at the last pause;
            // otherwise resume only restarts the ticks.
            if(!isScreenOn) {
                try {
                    if (mediaPlayer == null) {
                        mediaPlayer = new MediaPlayer();
                    }
                    // reset brings the player to its idle state, where setDataSource is allowed.
                    mediaPlayer.reset();
                    mediaPlayer.setDataSource(sourceUrl);
                    Log.e(TAG, "sourceUrl----" + sourceUrl);
                    mediaPlayer.setSurface(surface);
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    isPreparing = true;
                    mediaPlayer.prepareAsync();
                    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            isFirstShow = false;
                            isPreparing = false;
                            mediaPlayer.start();
                            isAvailable = true;
                            Log.e(TAG, "currentPosition:" + currentPosition);
                            // Seeking right after start resumes from the saved position instead of
                            // from zero.
                            if(currentPosition > 0) {
                                mediaPlayer.seekTo(currentPosition);
                            }
                            if (!paused) {
                                if (progressHandler != null) {
                                    progressHandler.sendEmptyMessage(PROGRESS_FLAG);
                                }

                                if (videoShowListener != null) {
                                    videoShowListener.onVideoStart();
                                }
                            }

                        }
                    });

                    mediaPlayer.setOnVideoSizeChangedListener(VideoPlayView.this);
                    mediaPlayer.setOnCompletionListener(VideoPlayView.this);
                    mediaPlayer.setOnInfoListener(VideoPlayView.this);
                    mediaPlayer.setOnErrorListener(VideoPlayView.this);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void setOnVideoPlayListener(OnVideoPlayListener onVideoPlayListener) {
        this.videoShowListener = onVideoPlayListener;
    }

    /**
     * Playback does not begin here; it begins when the surface texture reports itself available.
     */
    public void setupVideoView(String url) {
        this.sourceUrl = url;
        setSurfaceTextureListener(this);
        isPlayerInited = true;
    }

    /**
     * Stores the mode, then delegates to the one-argument form.
     */
    public void setupVideoView(String url, int playMode) {
        this.playMode = playMode;
        setupVideoView(url);
        isPlayerInited = true;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        Log.e(TAG, "onVideoSizeChanged----width:" + width + "---height:" + height);
        // The size is read from the mediaPlayer field rather than from the callback arguments.
        mVideoWidth = mediaPlayer.getVideoWidth();
        mVideoHeight = mediaPlayer.getVideoHeight();
        if (needMeasure) {
            requestLayout();
        } else {
            updateTextureViewSizeCenter();
        }
    }

    /**
     * TextureView stretches each frame to the view bounds. preScale undoes that stretch to restore
     * the native video size, preTranslate centers it, and postScale about the view center fits it
     * by the smaller factor. For a 1080x1920 view and a 1280x720 video, sx=0.84375 and sy≈2.667,
     * so the video scales to 1080x607.5 with bars above and below.
     */
    private void updateTextureViewSizeCenter() {
        float sx = (float) (getWidth() / (float) mVideoWidth);
        float sy = (float) (getHeight() / (float) mVideoHeight);
        Matrix matrix = new Matrix();
        matrix.preTranslate((getWidth() - mVideoWidth) / 2, (getHeight() - mVideoHeight) / 2);
        matrix.preScale(mVideoWidth / (float) getWidth(), mVideoHeight / (float) getHeight());

        Log.e(TAG, "update center---sx:" + sx + "---sy:" + sy);
        // Picking the smaller factor keeps the whole frame inside the view.
        if (sx >= sy) {
            matrix.postScale(sy, sy, getWidth() / 2, getHeight() / 2);
        } else {
            matrix.postScale(sx, sx, getWidth() / 2, getHeight() / 2);
        }
        Log.e(TAG, "update ---------viewWidth:" + getWidth() + "----viewHeight:" + getHeight() + "---translate X:" + (getWidth() - mVideoWidth) / 2 + "-----translate Y:" + (getHeight() - mVideoHeight) / 2 + "------viewMeasuredWidth:" + getMeasuredWidth() + "---viewMeasuredHeight:" + getMeasuredHeight());
        setTransform(matrix);
        postInvalidate();
    }

    /**
     * Hands the listener the duration and the last frame from getBitmap, stops the ticks and marks
     * the view finished so later surface or resume calls do nothing.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        float duration = 0.0f;
        // If reading the duration throws, the duration stays 0.
        try {
            duration = mp.getDuration();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e(TAG, "onCompletion-------duration:" + duration);
        if (videoShowListener != null) {
            videoShowListener.onVideoFinished(playingUrl, duration,getBitmap());
        }

        if (progressHandler != null) {
            if (progressHandler.hasMessages(PROGRESS_FLAG)) {
                progressHandler.removeMessages(PROGRESS_FLAG);
            }
        }
        isFinish = true;
        setClickable(true);
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        Log.e(TAG, "onInfo-----what:" + what + "---extra:" + extra);
        // Later info events still return false but fire no callback.
        if (!hasCallback) {

            if (videoShowListener != null) {
                videoShowListener.onVideoPlaying();
                hasCallback = true;
            }
        }
        return false;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Every player error reaches the listener as code -1 with a fixed message.
        if (videoShowListener != null) {
            videoShowListener.onVideoError(-1, "player error");
        }
        // releaseVideoView can null progressHandler, which is why the lines below check it.
        releaseVideoView();

        if (progressHandler != null) {
            if (progressHandler.hasMessages(PROGRESS_FLAG)) {
                progressHandler.removeMessages(PROGRESS_FLAG);
            }
        }
        return false;
    }

    /**
     * Stops and frees the player and drops the field, so a later resume builds a new one.
     * progressHandler is nulled only if a tick was pending; after that no progress updates are
     * sent.
     */
    public void releaseVideoView() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }

        if (progressHandler != null) {
            if (progressHandler.hasMessages(PROGRESS_FLAG)) {
                progressHandler.removeMessages(PROGRESS_FLAG);
                progressHandler = null;
            }
        }
    }

    /**
     * Wraps the texture in a Surface kept for resumeVideo, then creates or reuses the player and
     * prepares it asynchronously.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        Log.e(TAG, "onSurfaceTextureAvailable----width:" + width + "---height:" + height);
        if (isFinish) {
            return;
        }
        this.surface = new Surface(surface);
        try {
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
            }
            // A paused player either keeps its state and just gets the new surface (AUTO_START) or
            // is reset for a fresh prepare.
            if (paused) {
                // In the AUTO_START branch this flag stays false, so ticks report nothing.
                isAvailable = false;
                Log.e(TAG, "reset------");
                if (playMode == PLAY_MODE_AUTO_START) {
                    mediaPlayer.setSurface(this.surface);
                    return;
                } else {
                    mediaPlayer.reset();
                }
            }

            // With an empty URL the player is left created but without a data source.
            if(TextUtils.isEmpty(sourceUrl)){
                return;
            }
            playingUrl = sourceUrl;
            Log.e(TAG, "sourceUrl----" + sourceUrl);
            mediaPlayer.setDataSource(sourceUrl);
            mediaPlayer.setSurface(this.surface);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            isPreparing = true;
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer mp) {
                    isFirstShow = false;
                    isPreparing = false;
                    mediaPlayer.start();
                    isAvailable = true;
                    Log.e(TAG, "currentPosition:" + currentPosition);
                    if (currentPosition > 0) {
                        mediaPlayer.seekTo(currentPosition);
                    }

                    if (!paused) {
                        if (videoShowListener != null) {
                            videoShowListener.onVideoStart();
                        }
                    }
                    if (progressHandler != null) {
                        progressHandler.sendEmptyMessage(PROGRESS_FLAG);
                    }
                }
            });

            mediaPlayer.setOnVideoSizeChangedListener(VideoPlayView.this);
            mediaPlayer.setOnCompletionListener(VideoPlayView.this);
            mediaPlayer.setOnInfoListener(VideoPlayView.this);
            mediaPlayer.setOnErrorListener(VideoPlayView.this);
        } catch (IOException e) {
            e.printStackTrace();
            if (videoShowListener != null) {
                videoShowListener.onVideoError(-1, "create player error");
            }
        }

    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        Log.e(TAG, "onSurfaceTextureSizeChanged---width:" + width + "--height:" + height);
    }

    /**
     * Stops the ticks and pauses. Returning true lets TextureView release the SurfaceTexture
     * itself.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        Log.e(TAG, "onSurfaceTextureDestroyed");
        if (progressHandler != null) {
            if (progressHandler.hasMessages(PROGRESS_FLAG)) {
                progressHandler.removeMessages(PROGRESS_FLAG);
            }
        }
        pauseVideo();
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        Log.e(TAG, "onSurfaceTextureUpdated");
    }

    /**
     * When one side is EXACTLY and the other AT_MOST, the height is derived from the width spec
     * size and the video's aspect ratio. A 1080 width with a 1280x720 video gives a scale of
     * 1.7778 and a height of 607.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        Log.e(TAG, "onMeasure----widthMode:" + widthMode + "---heightMode:" + heightMode);
        // && binds tighter than ||, so exactly these two mode pairings match.
        if (widthMode == MeasureSpec.EXACTLY && heightMode == MeasureSpec.AT_MOST || widthMode == MeasureSpec.AT_MOST && heightMode == MeasureSpec.EXACTLY) {
            needMeasure = true;
            // Until the video size is known, the measurement from super is kept.
            if (mVideoWidth == 0 || mVideoHeight == 0) {

                Log.e(TAG, "onMeasure widthMeasureSpec:" + widthMeasureSpec + "---heightMs:" + heightMeasureSpec + "----width:" + getWidth() + "----height:" + getHeight() + "---measuredWidth:" + getMeasuredWidth() + "---measuredHeight:" + getMeasuredHeight());
                return;
            }
            float scale = (float) mVideoWidth / mVideoHeight;
            int heightSize = (int) (widthSpecSize / scale);
            Log.e(TAG, "scale -------" + scale);

            Log.e(TAG, "onMeasure---exactly:::::width:" + getWidth() + "---height::" + getHeight() + "---measureWidth:" + getMeasuredWidth() + "----measureHeight:" + getMeasuredHeight() + "----sizeWidth:" + widthSpecSize + "---sizeHeight:" + heightSize);
            setMeasuredDimension(widthSpecSize, heightSize);

        } else {
            Log.e(TAG, "onMeasure widthMeasureSpec:" + widthMeasureSpec + "---heightMs:" + heightMeasureSpec + "----width:" + getWidth() + "----height:" + getHeight() + "---measuredWidth:" + getMeasuredWidth() + "---measuredHeight:" + getMeasuredHeight());
        }

    }

    /**
     * Any non-visible state pauses; becoming visible resumes only in AUTO_COMPLETE.
     */
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        Log.e(TAG, "onVisibilityChanged----" + visibility);
        if (visibility != View.VISIBLE) {
            pauseVideo();
        } else {
            if (playMode == PLAY_MODE_AUTO_COMPLETE) {
                resumeVideo();
            }
        }
    }

    @Override
    public void onScreenStateChanged(int screenState) {
        super.onScreenStateChanged(screenState);
        // Screen-off pauses; screen-on is left to visibility changes or the caller.
        if (screenState == View.SCREEN_STATE_OFF) {
            pauseVideo();
        }
    }
}
