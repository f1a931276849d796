package app.indicator;

import java.util.ArrayList;
import java.util.List;

import androidx.vectordrawable.graphics.drawable.Animatable2Compat;

/**
 * The base of an indeterminate indicator's animator: the drawable it animates (a) and its active
 * segments (b).
 */
public abstract class IndicatorAnimator {
    public IndicatorDrawable a;
    public final List<Segment> b = new ArrayList<>();

    protected IndicatorAnimator(int segments) {
        for (int i = 0; i < segments; i++) {
            b.add(new Segment());
        }
    }

    public void registerDrawable(IndicatorDrawable drawable) {
        this.a = drawable;
    }

    /** How far playtime is into the range that starts at start and lasts duration, as a fraction. */
    protected float getFractionInRange(int playtime, int start, int duration) {
        return (playtime - start) / (float) duration;
    }

    /** Cancels the animation at once. */
    public abstract void c();

    /** Resets the segments after the spec changed. */
    public abstract void j();

    /** Registers the callback told when the animation has ended. */
    public abstract void l(Animatable2Compat.AnimationCallback callback);

    /** Lets the current cycle finish, then stops. */
    public abstract void m();

    /** Starts the animation. */
    public abstract void o();

    /** Drops the end callback. */
    public abstract void p();
}
