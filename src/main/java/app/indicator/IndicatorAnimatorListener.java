/*
 * Animator listener used by both CircularIndicatorAnimator animators, with its behaviour chosen by
 * kind: 0, for the looping animator, reacts to repeats, and 1, for the end animator, reacts to the
 * end. All other events get only the adapter's default handling.
 */
package app.indicator;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import androidx.vectordrawable.graphics.drawable.Animatable2Compat.AnimationCallback;

public final class IndicatorAnimatorListener extends AnimatorListenerAdapter {
    public final int kind;
    public final CircularIndicatorAnimator owner;

    public IndicatorAnimatorListener(CircularIndicatorAnimator owner, int kind) {
        super();
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        switch (this.kind) {
            case 1:
                super.onAnimationEnd(animation);
                CircularIndicatorAnimator progressDrawable = this.owner;
                // Cancels the looping animator, then passes the owner's drawable to the callback
                // registered through l(), if there is one.
                progressDrawable.c();
                AnimationCallback callback = progressDrawable.callback;
                if (callback != null) {
                    callback.onAnimationEnd((IndicatorDrawable) progressDrawable.a);
                    return;
                }
                return;
            default:
                super.onAnimationEnd(animation);
                return;
        }
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
        switch (this.kind) {
            case 0:
                super.onAnimationRepeat(animation);
                CircularIndicatorAnimator progressDrawable = this.owner;
                // Advance to the next entry, wrapping around at the end of the cycle.
                progressDrawable.segmentIndex = (progressDrawable.segmentIndex + 1) % progressDrawable.spec.cycleValues.length;
                progressDrawable.restartPending = true;
                return;
            default:
                super.onAnimationRepeat(animation);
                return;
        }
    }
}
