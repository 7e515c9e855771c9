/*
 * Glide bitmap transformation that clips an image to a rounded rectangle. It paints an opaque
 * rounded rectangle onto a new bitmap of the source's size, then draws the source into a layer
 * composited with SRC_IN, so only pixels inside the rectangle survive. The corner radius comes
 * from a dimension resource, and any exception returns the source bitmap unchanged.
 */
package com.talvirio.sdk.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.talvirio.sdk.R;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.lang.ref.WeakReference;
import java.security.MessageDigest;

public class RoundedCornersTransform extends BitmapTransformation {

    /**
     * Weak so the transform does not keep the context alive; each use checks it for null.
     */
    private WeakReference<Context> contextRef = null;

    public RoundedCornersTransform(Context ctx) {
        contextRef = new WeakReference<>(ctx);
    }


    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {

        try {
            // Fallback radius of 12 pixels, used when the context has been collected.
            int radius = 12;
            if (null != contextRef.get()) {
                radius = (int) contextRef.get().getResources().getDimension(R.dimen.banner_icon_radius);
            }

            Drawable mask = null;
            if (null != contextRef.get()) {
                mask = new BitmapDrawable(contextRef.get().getResources(), toTransform);
            }

            Bitmap finalBitmap = Bitmap.createBitmap(toTransform.getWidth(), toTransform.getHeight(), Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(finalBitmap);
            RectF rectF = new RectF(0, 0, toTransform.getWidth(), toTransform.getHeight());
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.RED);
            canvas.drawRoundRect(rectF, radius, radius, paint);

            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

            if (null != mask) {
                mask.setBounds(0, 0, toTransform.getWidth(), toTransform.getHeight());
            }
            // The layer's paint carries SRC_IN, so when restore() merges the layer, the drawn
            // bitmap keeps only the pixels where the rounded rectangle is already opaque.
            canvas.saveLayer(rectF, paint, Canvas.ALL_SAVE_FLAG);
            if (null != mask) {
                mask.draw(canvas);
            }

            canvas.restore();
            return finalBitmap;
        } catch (Exception ex) {
            return toTransform;
        }


    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {

    }
}
