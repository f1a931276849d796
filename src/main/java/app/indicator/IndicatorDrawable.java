/*
 * Draws each of its animator's segments as a horizontal line across the bounds and passes
 * visibility changes on to the animator. The constructor registers itself with the animator, so
 * the two refer to each other from the start.
 */
package app.indicator;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A linear indicator track whose segments an animator moves. Showing it starts the animator;
 * hiding it lets the current cycle finish.
 */
public final class IndicatorDrawable extends Drawable {
    public final IndicatorAnimator animator;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public IndicatorDrawable(IndicatorAnimator animator) {
        this.animator = animator;
        animator.registerDrawable(this);
    }

    @Override
    public boolean setVisible(boolean visible, boolean restart) {
        // the end pass starts only while the drawable is still visible
        if (!visible) {
            animator.m();
        }
        boolean changed = super.setVisible(visible, restart);
        if (visible) {
            animator.o();
        }
        return changed;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // A stroke as thick as the bounds are tall, drawn along the vertical centre, fills the
        // track from top to bottom.
        paint.setStrokeWidth(bounds.height());
        for (Segment segment : animator.b) {
            paint.setColor(segment.cycleValue);
            float y = bounds.exactCenterY();
            // Segment fractions run along the width from the left edge: with left 10, width 200
            // and startFraction 0.25 the line starts at x = 60.
            canvas.drawLine(bounds.left + segment.startFraction * bounds.width(), y,
                    bounds.left + segment.endFraction * bounds.width(), y, paint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Reported as translucent because the line colours, alpha and colour filter can let what
        // lies beneath show through.
        return PixelFormat.TRANSLUCENT;
    }
}
