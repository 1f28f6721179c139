/*
 * Bottom-anchored dialog built on TransitionDialog. The constructor stores the view to animate and
 * builds slide-in and slide-out translations. onStart pins the container and window to the bottom,
 * while attach and dismiss hand off to the inherited enter and exit animation starters. Its two
 * DialogAnimators are created lazily on first request and reused afterwards.
 */
package com.sydelia.wifix.ui.widget.dialog;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

public abstract class BottomDialog<T extends BottomDialog<T>> extends TransitionDialog<T> {
    private DialogAnimator enterAnimator;
    private DialogAnimator exitAnimator;
    public BottomDialog(Context context, View animateView) {
        super(context);
        this.animatedView = animateView;

        // Y moves from one full own height below to its resting place, so the view slides up; the
        // exit translation runs the other way, from 0 to one height down.
        enterAnimation = new TranslateAnimation(  // 动画 从下向上移动
                TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF,
                0, TranslateAnimation.RELATIVE_TO_SELF, 1,
                TranslateAnimation.RELATIVE_TO_SELF, 0);

        exitAnimation = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF,
                0, TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 1);
    }
    /**
     * Passes a null animated view.
     */
    public BottomDialog(Context context) {
        this(context, null);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Replaces the container's params on each start so it fills the parent; the padding values
        // are inherited fields.
        container.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // 底部显示
        container.setGravity(Gravity.BOTTOM);
        getWindow().setGravity(Gravity.BOTTOM);
        container.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        startEnterAnimation();
    }

    /**
     * Does not call the inherited dismiss; closing is left to startExitAnimation.
     */
    @Override
    public void dismiss() {
        startExitAnimation();
    }

    @Override
    protected DialogAnimator getEnterAnimator() {
        // Built once and cached, so repeated shows reuse one animator and its AnimatorSet.
        if (enterAnimator == null) {
            enterAnimator = new ScaleOutAnimator();
        }

        return enterAnimator;
    }

    @Override
    protected DialogAnimator getExitAnimator() {
        if (exitAnimator == null) {
            exitAnimator = new ScaleInAnimator();
        }

        return exitAnimator;
    }

    // 收缩动画
    private class ScaleOutAnimator extends DialogAnimator {
        @Override
        public void buildAnimation(View target) {
            // Scales from full size down to 90 percent on both axes; this is the enter animator.
            ObjectAnimator animatorX = ObjectAnimator.ofFloat(target, "scaleX", 1f, 0.90f);
            ObjectAnimator animatorY = ObjectAnimator.ofFloat(target, "scaleY", 1f, 0.90f);
            animatorSet.playTogether(animatorX, animatorY);
        }
    }
    // 放大动画
    private class ScaleInAnimator extends DialogAnimator {
        @Override
        public void buildAnimation(View target) {
            // Scales from 90 percent back to full size; this is the exit animator.
            ObjectAnimator animatorX = ObjectAnimator.ofFloat(target, "scaleX", 0.90f, 1f);
            ObjectAnimator animatorY = ObjectAnimator.ofFloat(target, "scaleY", 0.90f, 1f);
            animatorSet.playTogether(animatorX, animatorY);
        }
    }

}
