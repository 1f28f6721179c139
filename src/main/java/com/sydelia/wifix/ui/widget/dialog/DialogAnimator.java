/*
 * Base for dialog animations. A subclass adds animators to the shared animatorSet in
 * buildAnimation. start runs animate, which resets the target, builds the animation, applies the
 * duration and the optional interpolator and delay, wires the listener, and starts the set.
 */
package com.sydelia.wifix.ui.widget.dialog;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.view.View;
import android.view.animation.Interpolator;

public abstract class DialogAnimator {
    /**
     * Milliseconds, 500 by default; setDuration changes it, taking effect at the next start.
     */
    protected long duration = 500;
    /**
     * Subclasses fill this set in buildAnimation; animate then configures and starts it.
     */
    protected AnimatorSet animatorSet = new AnimatorSet();
    private AnimationListener listener;
    private Interpolator interpolator;
    private long startDelay;

    protected void animate(View target) {
        resetView(target);
        buildAnimation(target);
        animatorSet.setDuration(duration);

        if (interpolator != null) {
            animatorSet.setInterpolator(interpolator);
        }

        if (startDelay > 0) {
            animatorSet.setStartDelay(startDelay);
        }

        if (listener != null) {
            // The adapter reads the listener field when each callback fires, so it forwards to
            // whichever listener is set at that moment.
            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    listener.onAnimationStart(animation);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                    listener.onAnimationRepeat(animation);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    listener.onAnimationEnd(animation);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    listener.onAnimationCancel(animation);
                }
            });
        }

        animatorSet.start();
    }

    /**
     * Puts alpha, scale, translation and rotation back to identity so an animation starts from the
     * view's plain state. AnimatedDialog also calls it when no show animator is set.
     */
    public static void resetView(View view) {
        view.setAlpha(1);
        view.setScaleX(1);
        view.setScaleY(1);
        view.setTranslationX(0);
        view.setTranslationY(0);
        view.setRotation(0);
        view.setRotationY(0);
        view.setRotationX(0);
    }

    public abstract void buildAnimation(View target);

    /**
     * Returns this so calls can be chained, as AnimatedDialog does with
     * setListener(...).start(...).
     */
    public DialogAnimator setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public DialogAnimator setListener(AnimationListener listener) {
        this.listener = listener;
        return this;
    }

    public void start(View target) {
        animate(target);
    }

    public interface AnimationListener {

        void onAnimationStart(Animator animation);

        void onAnimationRepeat(Animator animation);

        void onAnimationEnd(Animator animation);

        void onAnimationCancel(Animator animation);
    }
}
