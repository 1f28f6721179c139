/*
 * Base class for dialogs that animate in and out in two ways. A view Animation can run on
 * contentLayout, and a subclass-supplied DialogAnimator can run on animatedView. Both use
 * animDuration. Only the contentLayout Animation updates the entering and exiting flags. While
 * either flag is set, touches and the back key are swallowed. On exit, the dialog is dismissed
 * when the exit Animation ends, or at once if no exit Animation is set.
 */
package com.sydelia.wifix.ui.widget.dialog;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;

public abstract class TransitionDialog<T extends TransitionDialog<T>> extends AnimatedDialog<T> {
    protected View animatedView;
    protected int paddingLeft = 0;
    protected int paddingTop = 0;
    protected int paddingRight = 0;
    protected int paddingBottom;
    /**
     * Applied in milliseconds to both the enter and exit Animations and to both DialogAnimators.
     */
    protected long animDuration = 180;
    /**
     * Set only by the contentLayout Animation listeners. The DialogAnimator on animatedView does
     * not change them, so they stay false when no Animation is set.
     */
    protected boolean entering = false;
    protected boolean exiting = false;

    protected Animation enterAnimation;
    protected Animation exitAnimation;
    private DialogAnimator enterAnimator;
    private DialogAnimator exitAnimator;

    public TransitionDialog(Context context) {
        super(context);
    }

    protected void startEnterAnimation() {
        if (enterAnimation != null) {
            enterAnimation.setDuration(animDuration);
            enterAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    entering = true;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    entering = false;
                }
            });
            contentLayout.startAnimation(enterAnimation);
        }
        if (animatedView != null) {
            // If getEnterAnimator returns null, the animator stored from an earlier call is reused.
            if (getEnterAnimator() != null) {
                // getEnterAnimator() is called twice here, and the stored animator is the result
                // of the second call.
                enterAnimator = getEnterAnimator();
            }
            enterAnimator.setDuration(animDuration).start(animatedView);
        }
    }

    protected void startExitAnimation() {
        if (exitAnimation != null) {
            exitAnimation.setDuration(animDuration);
            exitAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    exiting = true;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    exiting = false;
                    // The dialog is dismissed only after the exit Animation finishes, so the
                    // animation stays visible until the end.
                    dismissNow();
                }
            });
            contentLayout.startAnimation(exitAnimation);
        } else {
            // Without an exit Animation the dialog is dismissed at once, before the exit animator
            // below is started on animatedView.
            dismissNow();
        }
        if (animatedView != null) {
            if (getExitAnimator() != null) {
                exitAnimator = getExitAnimator();
            }
            exitAnimator.setDuration(animDuration).start(animatedView);
        }
    }


    protected abstract DialogAnimator getEnterAnimator();

    protected abstract DialogAnimator getExitAnimator();


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning true consumes the event, so no child view receives touches while a transition
        // runs.
        if (exiting || entering) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onBackPressed() {
        // The back key is ignored during a transition, so it cannot start a second dismiss.
        if (exiting || entering) {
            return;
        }
        super.onBackPressed();
    }
}
