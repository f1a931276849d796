/*
 * Exposes an indicator animator's fraction as an android.util.Property: get reads the owner's
 * startFraction and set goes through setAnimationFraction, so an owner of any class other than
 * CircularIndicatorAnimator throws ClassCastException.
 */
package anim;

import android.util.Property;

import app.indicator.CircularIndicatorAnimator;

/** The float properties animators drive; kind 11 is an indicator animator's animation fraction. */
public final class FloatProperty extends Property<Object, Float> {
    public final int kind;

    public FloatProperty(Class<Float> type, String name, int kind) {
        super(type, name);
        this.kind = kind;
    }

    @Override
    public Float get(Object owner) {
        return ((CircularIndicatorAnimator) owner).startFraction;
    }

    @Override
    public void set(Object owner, Float value) {
        ((CircularIndicatorAnimator) owner).setAnimationFraction(value);
    }
}
