package com.evtavio.androidaudiomobplugin;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.animation.DecelerateInterpolator;

/**
 * The {@code CircularProgressBarDrawable} class is a custom Drawable that creates a circular progress indicator.
 * It dynamically updates the progress angle and provides a smooth animation when the progress value is changed.
 * This drawable is primarily used to display progress as a circle filled based on the progress value.
 */
public class CircularProgressBarDrawable extends Drawable {
    private final Paint paint;
    private float progress = 0f; // Progress as a fraction (0 to 1)
    private ValueAnimator progressAnimator;

    /**
     * Constructs a {@code CircularProgressBarDrawable} instance and initializes the {@code Paint} object
     * with anti-aliasing, stroke style, basic stroke width, and predefined opaque color code.
     */
    public CircularProgressBarDrawable() {
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.paint.setStyle(Paint.Style.STROKE);
        // The stroke is centred on the arc, so half of its 5 pixels, 2.5, fits inside the 3-pixel
        // inset used in draw.
        this.paint.setStrokeWidth(5f);
        String evtavioOrangeColorCode = "#FF5100";
        this.paint.setColor(Color.parseColor(evtavioOrangeColorCode));
    }

    /**
     * Draws the progress arc representing the progress indicator on the provided {@code Canvas}.
     *
     * @param canvas The {@code Canvas} on which the progress indicator will be drawn.
     */
    @Override
    public void draw(Canvas canvas) {
        final Rect bounds = getBounds();
        // Example: progress 0.25 gives a 90-degree arc. Progress is not clamped, and a sweep of
        // 360 or more draws the full circle.
        final float sweepAngle = 360 * progress;

        // A start of -90 puts the arc's start at twelve o'clock. The inset keeps the stroke from
        // being clipped at the bounds.
        canvas.drawArc(bounds.left + 3,
                bounds.top + 3,
                bounds.right - 3,
                bounds.bottom - 3,
                -90,
                -sweepAngle, // Counter-clockwise
                false,
                paint);
    }

    /**
     * Sets the alpha value of the drawable.
     *
     * @param alpha The alpha value to set (0-255).
     */
    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    /**
     * Sets the color filter for the drawable.
     *
     * @param colorFilter The color filter to apply.
     */
    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    /**
     * Retrieves the opacity of the drawable.
     *
     * @return The opacity value, which is TRANSLUCENT.
     */
    @Override
    public int getOpacity() {
        // Only the arc is painted and the rest of the bounds stays transparent.
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * Sets the progress of the circular progress bar.
     *
     * @param progress The desired progress value (0 to 1).
     */
    public void setProgress(float progress) {
        // The drawn value reaches the target only as the animation runs. The field lags until
        // then.
        animateProgress(progress);
        invalidateSelf();
    }

    /**
     * Animates the progress of the circular progress bar.
     *
     * @param targetProgress The desired progress value (0 to 1).
     */
    private void animateProgress(float targetProgress) {
        if (progressAnimator != null) {
            // Cancelling leaves progress at its last animated value, and the new animation starts
            // from there, so rapid updates do not jump back.
            progressAnimator.cancel();
        }

        // ValueAnimator needs a thread with a Looper, so setProgress must be called on one.
        // Updates arrive on that thread.
        progressAnimator = ValueAnimator.ofFloat(progress, targetProgress);
        progressAnimator.setDuration(300);
        progressAnimator.setInterpolator(new DecelerateInterpolator());
        progressAnimator.addUpdateListener(animation -> {
            progress = (float) animation.getAnimatedValue();
            invalidateSelf();
        });
        progressAnimator.start();
    }
}
