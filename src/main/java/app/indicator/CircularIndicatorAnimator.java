/*
 * Drives a looping circular indicator. o() builds a repeating 1800 ms fraction animator and a
 * one-shot end animator, both animating this object's "animationFraction" property, and
 * setAnimationFraction places each Segment's start and end using delay tables and per-index
 * interpolators. IndicatorAnimatorListener moves to the next cycle value on each repeat; when the
 * end animator finishes, it cancels the loop and reports to the registered callback. m() does
 * nothing until o() has created the end animator.
 */
package app.indicator;

import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.content.Context;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.Iterator;

import anim.FloatProperty;
import androidx.vectordrawable.graphics.drawable.Animatable2Compat.AnimationCallback;

public final class CircularIndicatorAnimator extends IndicatorAnimator {
    public static final int[] START_DELAYS = new int[]{533, 567, 850, 750};
    public static final int[] END_DELAYS = new int[]{1267, 1000, 333, 0};
    public static final FloatProperty ANIMATION_FRACTION = new FloatProperty(Float.class, "animationFraction", 11);

    public ObjectAnimator animator;
    public ObjectAnimator endAnimator;
    /**
     * Set by the repeat listener and cleared by the next setAnimationFraction call, which applies
     * the new cycle value once.
     */
    public boolean restartPending;
    public int segmentIndex;
    /**
     * The last fraction written; m() starts the end animation from it.
     */
    public float startFraction;
    public final Interpolator[] interpolators;

    public AnimationCallback callback;
    public final IndicatorSpec spec;

    public CircularIndicatorAnimator(Context context, IndicatorSpec spec) {
        super(2);
        this.segmentIndex = 0;
        this.callback = null;
        this.spec = spec;
        this.interpolators = new Interpolator[]{
                AnimationUtils.loadInterpolator(context, 2130771997),
                AnimationUtils.loadInterpolator(context, 2130771998),
                AnimationUtils.loadInterpolator(context, 2130771999),
                AnimationUtils.loadInterpolator(context, 2130772000)
        };
    }

    @Override
    public final void c() {
        ObjectAnimator animator = this.animator;
        if (animator != null) {
            animator.cancel();
        }
    }

    @Override
    public final void j() {
        this.resetSegments();
    }

    @Override
    public final void l(AnimationCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void m() {
        ObjectAnimator animator = this.endAnimator;
        // Does nothing before o() has built the end animator, or while that animator is already
        // running.
        if (animator == null || animator.isRunning()) {
            return;
        }
        // The looping animator is cancelled first, so that only the end animator writes the
        // fraction.
        this.c();
        if (((IndicatorDrawable)this.a).isVisible()) {
            this.endAnimator.setFloatValues(this.startFraction, 1.0F);
            // The duration scales with the remaining fraction so the speed matches the loop: from
            // 0.25 it runs (1 - 0.25) * 1800 = 1350 ms.
            this.endAnimator.setDuration((long)((1.0F - this.startFraction) * 1800.0F));
            this.endAnimator.start();
        }
    }

    @Override
    public final void o() {
        // Both animators are built once and reused across restarts. A null interpolator makes
        // ValueAnimator run linearly, and a repeat count of -1 loops forever.
        if (this.animator == null) {
            this.animator = ObjectAnimator.ofFloat(this, ANIMATION_FRACTION, new float[]{0.0F, 1.0F});
            this.animator.setDuration(1800L);
            this.animator.setInterpolator((TimeInterpolator)null);
            this.animator.setRepeatCount(-1);
            this.animator.addListener(new IndicatorAnimatorListener(this, 0));
        }

        if (this.endAnimator == null) {
            this.endAnimator = ObjectAnimator.ofFloat(this, ANIMATION_FRACTION, new float[]{1.0F});
            this.endAnimator.setDuration(1800L);
            this.endAnimator.setInterpolator((TimeInterpolator)null);
            this.endAnimator.addListener(new IndicatorAnimatorListener(this, 1));
        }

        // The cycle values are reset before starting, so each run begins at the first entry.
        this.resetSegments();
        this.animator.start();
    }

    @Override
    public final void p() {
        this.callback = null;
    }

    /**
     * Moves the segments to where they stand at this fraction of the 1800 ms cycle, takes the
     * next colour when a cycle restarted, and redraws.
     */
    public final void setAnimationFraction(float fraction) {
        this.startFraction = fraction;
        // A fraction of 0.5 gives a playtime of 900 ms into the cycle.
        int playtime = (int) (fraction * 1800.0F);
        for (int i = 0; i < this.b.size(); i++) {
            Segment segment = this.b.get(i);
            // Segment i reads entries 2i and 2i + 1 of the four-entry delay and interpolator
            // tables, so two segments use all of them.
            segment.startFraction = segmentPosition(playtime, 2 * i);
            segment.endFraction = segmentPosition(playtime, 2 * i + 1);
        }
        if (this.restartPending) {
            for (Segment segment : this.b) {
                segment.cycleValue = this.spec.cycleValues[this.segmentIndex];
            }
            this.restartPending = false;
        }
        if (this.a != null) {
            this.a.invalidateSelf();
        }
    }

    // Where end index (a head or a tail) of a segment stands: END_DELAYS holds when it starts to
    // move and START_DELAYS how long the move takes
    private float segmentPosition(int playtime, int index) {
        float progress = getFractionInRange(playtime, END_DELAYS[index], START_DELAYS[index]);
        float clamped = Math.max(0.0F, Math.min(1.0F, progress));
        // The value is clamped before and after interpolation, so an overshooting interpolator
        // still yields a fraction in [0, 1].
        return Math.max(0.0F, Math.min(1.0F, this.interpolators[index].getInterpolation(clamped)));
    }

    public final void resetSegments() {
        // Called on start and from j(); it puts the index and every Segment back on the first
        // cycle value.
        this.segmentIndex = 0;
        Iterator iterator = ((ArrayList)b).iterator();

        while(iterator.hasNext()) {
            Segment segment = (Segment)iterator.next();
            segment.cycleValue = this.spec.cycleValues[0];
        }

    }


}
