/*
 * A RatingBar whose three constructors all run init after the superclass setup. The preset
 * therefore holds whether the view is built in code or inflated from XML.
 */
package com.talvirio.sdk.ads.nativead.custom.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RatingBar;

/**
 * Read-only five-star rating of a native ad.
 */
public class NoxAdRatingView extends RatingBar {

    public NoxAdRatingView(Context context) {
        super(context);
        init();
    }

    public NoxAdRatingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NoxAdRatingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setIsIndicator(true);
        setNumStars(5);
        // A step of 0.1 lets a rating such as 4.3 be drawn as given rather than rounded to a half
        // star.
        setStepSize(0.1f);
    }
}
