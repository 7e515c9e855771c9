/*
 * Draws a circular countdown badge: a solid background circle, a progress arc that shrinks from a
 * full ring to nothing, and the remaining seconds as centered white text. startCountDownTime
 * drives the arc with a linear ValueAnimator and the text with a one-second CountDownTimer over
 * the same number of seconds. pauseCount saves the seconds left and the arc fraction, and
 * resumeCount restarts both from those values. In MODE_TIME_TO_NEXT the text becomes "skip" at
 * zero and isCanSkip turns true; in MODE_FULL_TIME it shows 0.
 */
package com.talvirio.sdk.agreement.vast.ui;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.talvirio.sdk.net.util.DensityUtils;
import com.talvirio.sdk.agreement.vast.R;

public class VideoTimeCountdownView extends View {
    private static final String TAG = "VideoTimeCountdownView";

    private Paint bgPaint;
    private Paint progressPaint;
    private Paint textPaint;
    private Paint innerCirclePaint;

    /**
     * These sizes are raw pixels; only the text size is converted from sp.
     */
    private int bgCircleWidth = 2;
    private int bgCircleRadius = 20;
    private int progressCircleWidth = 4;
    /**
     * Pixel inset of the circle from the left and top edges.
     */
    private int centerOffset = 5;

    private float textSize = 10;

    private String timeText = "0";

    /**
     * Whole seconds still to show; startCountDown sets it one above the requested time.
     */
    private long leftTime = 0;
    /**
     * Fraction of the ring still drawn, from 1 down to 0.
     */
    private float angle = 0;
    /**
     * -90 degrees puts the arc's start at twelve o'clock.
     */
    private float startAngle = -90f;

    private int mode = MODE_FULL_TIME;

    public static final int MODE_FULL_TIME = 0;
    public static final int MODE_TIME_TO_NEXT = 1;

    private boolean isCanSkip = false;
    private boolean isFinish = false;

    public VideoTimeCountdownView(Context context) {
        this(context, null);
    }

    public VideoTimeCountdownView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoTimeCountdownView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // bgPaint keeps the default fill style, so its circle is solid.
        bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bgPaint.setDither(true);
        bgPaint.setStrokeWidth(bgCircleWidth);
        bgPaint.setColor(getResources().getColor(R.color.agreement_video_count_down_bg));

        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setDither(true);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(progressCircleWidth);
        progressPaint.setColor(getResources().getColor(R.color.agreement_video_count_down_circle));

        innerCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        innerCirclePaint.setDither(true);
        innerCirclePaint.setColor(getResources().getColor(R.color.agreement_video_count_down_bg));

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setDither(true);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(DensityUtils.sp2px(getContext(), textSize));
    }

    /**
     * No relayout is requested; the new radius applies at the next measure and draw.
     */
    public void setRadius(int radius) {
        this.bgCircleRadius = radius;
    }

    public void setCountdownMode(int mode) {
        this.mode = mode;
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The circle's center sits at radius plus offset on both axes.
        canvas.drawCircle(bgCircleRadius + centerOffset, bgCircleRadius + centerOffset, bgCircleRadius, bgPaint);

        RectF oval = new RectF(centerOffset, centerOffset, bgCircleRadius * 2 + centerOffset, bgCircleRadius * 2 + centerOffset);
        // A negative sweep runs counterclockwise from the top; an angle of 0.5 sweeps -180
        // degrees, half a ring.
        canvas.drawArc(oval, startAngle, -(angle * 360), false, progressPaint);

        // 文字的绘制
        float textWidth = textPaint.measureText(timeText);
        // ascent is negative, so this is minus half the text height. With ascent -28 and descent 8
        // it is -10, and subtracting it puts the baseline 10px below the center.
        float textHeight = (textPaint.descent() + textPaint.ascent()) / 2.0f;
        canvas.drawText(timeText, bgCircleRadius - textWidth / 2 + centerOffset, bgCircleRadius - textHeight + centerOffset, textPaint);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        // Size is padding plus diameter plus the thicker stroke plus the offset; radius 20, stroke
        // 4 and offset 5 with no padding give 49. It is wrapped as EXACTLY so super uses it as
        // given.
        int stockWidth = Math.max(bgCircleWidth, progressCircleWidth);
        int w;
        int h;
        if (widthMode != MeasureSpec.EXACTLY) {
            w = getPaddingLeft() + bgCircleRadius * 2 + stockWidth + getPaddingRight() + centerOffset;
            w = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY);
        } else {
            w = widthMeasureSpec;
        }
        if (heightMode != MeasureSpec.EXACTLY) {
            h = getPaddingTop() + bgCircleRadius * 2 + stockWidth + getPaddingBottom() + centerOffset;
            h = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
        } else {
            h = heightMeasureSpec;
        }
        super.onMeasure(w, h);
    }

    ValueAnimator animator;

    /**
     * time is in seconds. The arc animates from pauseAngle (1.0 until a pause) to 0 over time*1000
     * ms, and the view stays unclickable while it runs.
     */
    public void startCountDownTime(long time) {
        // 倒计时时，View不可点击
        setClickable(false);
        animator = ValueAnimator.ofFloat(pauseAngle, 0);
        animator.setDuration(time * 1000);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(0);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                angle = (float) animation.getAnimatedValue();
                invalidate();
            }
        });

        animator.start();
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // At the end the view becomes clickable unless leftTime has gone negative.
                if (leftTime >= 0) {
                    setClickable(true);
                } else {
                    setClickable(false);
                }

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        // The text timer runs for the same number of seconds as the arc.
        startCountDown(time);
    }


    CountDownTimer countDownTimer;

    public void startCountDown(long time) {
        leftTime = time + 1;
        Log.e(TAG, "startCountDown----time:" + time);
        // The (time+1)-second span matches the extra second added to leftTime. With time 5, the
        // first tick shows 5 and the later ticks count down from there.
        countDownTimer = new CountDownTimer((time + 1) * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                leftTime -= 1;
                Log.e(TAG, "onTick------time : " + leftTime);
                // At zero or below, the text switches to the mode's end text instead of a number.
                if (leftTime <= 0) {
                    Log.e(TAG, "onTick------zero");
                    if (mode == MODE_TIME_TO_NEXT) {
                        isCanSkip = true;
                        timeText = "skip";
                        Log.e(TAG, "onTick------skip");
                    } else {
                        Log.e(TAG, "onTick------set zero");
                        timeText = "0";
                    }
                } else {
                    timeText = String.valueOf(leftTime);
                }
                invalidate();
            }

            @Override
            public void onFinish() {
                // Sets the end text no matter how the last tick went. It also sets isFinish, which
                // stops resumeCount from restarting.
                if (mode == MODE_TIME_TO_NEXT) {
                    isCanSkip = true;
                    Log.e(TAG, "onFinish------skip");
                    timeText = "skip";
                } else {
                    Log.e(TAG, "onFinish------zero");
                    timeText = "0";
                }
                isFinish = true;
                invalidate();
            }
        }.start();
    }


    public boolean isCanSkip() {
        return this.isCanSkip;
    }

    /**
     * Arc fraction captured at pause and used as the next animator's start. It is not reset
     * afterwards, so later starts begin from it.
     */
    float pauseAngle = 1.0f;
    long pauseTime = 0;

    /**
     * The animated value is read before cancelling so the arc resumes where it stopped.
     */
    public void pauseCount() {
        pauseTime = leftTime;
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if (animator != null) {
            pauseAngle = (float) animator.getAnimatedValue();
            animator.cancel();
        }
    }

    public void resumeCount() {
        // startCountDown adds one second to make up for the decrement of the first immediate
        // tick, so the shown number carries on where it stopped.
        if (pauseTime > 0) {
            leftTime = pauseTime + 1;
            // A countdown that already finished is not restarted.
            if (!isFinish) {
                startCountDownTime(pauseTime);
            }
        }

    }
}
