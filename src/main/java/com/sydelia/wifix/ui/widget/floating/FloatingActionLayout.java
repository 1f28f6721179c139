/*
 * Gives a RelativeLayout a default CoordinatorLayout behavior that lifts it above any Snackbar
 * shown in the same CoordinatorLayout. The behavior declares a dependency only on Snackbar
 * layouts, and only on API 11 or later. On each change or removal of one, it recomputes the upward
 * offset from the overlapping Snackbars and applies it as translationY, animated when the jump is
 * large. Layout is delegated to the parent, after which snapToEdges offsets the child when it sits
 * against a parent edge. The behavior keeps the last applied offset and one reusable animator as
 * state across callbacks.
 */
package com.sydelia.wifix.ui.widget.floating;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.List;

@CoordinatorLayout.DefaultBehavior(FloatingActionLayout.Behavior.class)
public class FloatingActionLayout extends RelativeLayout {
	public FloatingActionLayout(Context context) {
		super(context);
	}

	public FloatingActionLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FloatingActionLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public static class Behavior extends CoordinatorLayout.Behavior {
		/**
		 * ValueAnimator exists from API 11 on; when this is false, layoutDependsOn never returns
		 * true, so no Snackbar callbacks reach this behavior.
		 */
		private static final boolean animSupported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
		private ValueAnimator animator;
		/**
		 * Starts at 0, matching a child with no Snackbar overlap, so a first update that also
		 * yields 0 changes nothing.
		 */
		private float   lastTranslation;

		public Behavior() {
		}

		@Override
		public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
			return isSnackbarDependent(parent, (FloatingActionLayout) child, dependency);
		}

		@Override
		public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
			return updateForDependent(parent, (FloatingActionLayout) child, dependency);
		}

		@Override
		public void onDependentViewRemoved(CoordinatorLayout parent, View child, View dependency) {
			handleDependentRemoved(parent, (FloatingActionLayout) child, dependency);
		}

		@Override
		public boolean onLayoutChild(CoordinatorLayout parent, View child, int layoutDirection) {
			return layoutWithAnchor(parent, (FloatingActionLayout) child, layoutDirection);
		}

		public boolean isSnackbarDependent(CoordinatorLayout parent, FloatingActionLayout child,
		                                   View view) {
			return animSupported && view instanceof Snackbar.SnackbarLayout;
		}

		public boolean updateForDependent(CoordinatorLayout parent, FloatingActionLayout child,
		                                  View view) {
			if (view instanceof Snackbar.SnackbarLayout) {
				animateTranslationY(parent, child, view);
			} else if (view instanceof AppBarLayout) {
				isAnchoredTo(parent, (AppBarLayout) view, child);
			}
			// The child's layout position is not changed here, only its translation, so false is
			// reported.
			return false;
		}

		public void handleDependentRemoved(CoordinatorLayout parent, FloatingActionLayout child,
		                                   View view) {
			// Recomputing on removal lets the child settle back, for example to 0 once no
			// overlapping Snackbar is left.
			if (view instanceof Snackbar.SnackbarLayout) {
				animateTranslationY(parent, child, view);
			}
		}

		private boolean isAnchoredTo(CoordinatorLayout parent, AppBarLayout appBar, FloatingActionLayout child) {
			CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) child.getLayoutParams();
			return lp.getAnchorId() == appBar.getId();
		}

		private void animateTranslationY(CoordinatorLayout parent, final FloatingActionLayout child, View view) {
			final float targetTranslation = computeTargetTranslation(parent, child);
			// Repeated change callbacks that produce the same target do no work.
			if (lastTranslation != targetTranslation) {
				final float currentTranslation = ViewCompat.getTranslationY(child);
				// A running animation is stopped so it cannot keep writing values toward an
				// outdated target.
				if (animator != null && animator.isRunning()) {
					animator.cancel();
				}
				// Animates only for a visible child and a distance over two thirds of its height.
				// With a 90 px child the threshold is 60.03, so a jump from 0 to -120 animates,
				// while a step from -120 to -110 is set directly and tracks a Snackbar as it
				// moves.
				if (child.isShown() && Math.abs(currentTranslation - targetTranslation) > (child.getHeight() * 0.667f)) {
					// The animator is created once and reused; its listener captures this child,
					// so every later animation drives the same view.
					if (animator == null) {
						animator = new ValueAnimator();
						animator.setInterpolator(new FastOutSlowInInterpolator());
						animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
							@Override
							public void onAnimationUpdate(ValueAnimator animation) {
								ViewCompat.setTranslationY(child, (Float) animation.getAnimatedValue());
							}
						});
					}
					animator.setFloatValues(currentTranslation, targetTranslation);
					animator.start();
				} else {
					ViewCompat.setTranslationY(child, targetTranslation);
				}
				lastTranslation = targetTranslation;
			}
		}

		/**
		 * Starts at 0 and keeps the minimum of (Snackbar translationY minus its height) over
		 * overlapping Snackbars, so the largest lift wins. A 144 px Snackbar at translation 0
		 * gives -144; at translation 100 while sliding in it gives -44; with no overlap the result
		 * is 0.
		 */
		private float computeTargetTranslation(CoordinatorLayout parent, FloatingActionLayout child) {
			float targetTransY = 0.0f;
			final List dependencies = parent.getDependencies(child);
			for (int i = 0, count = dependencies.size(); i < count; i++) {
				View value = (View) dependencies.get(i);
				if ((value instanceof Snackbar.SnackbarLayout) && parent.doViewsOverlap(child, value)) {
					targetTransY = Math.min(targetTransY, ViewCompat.getTranslationY(value)
							- value.getHeight());
				}
			}
			return targetTransY;
		}

		public boolean layoutWithAnchor(CoordinatorLayout parent, FloatingActionLayout child,
			                                int layoutDirection) {
			final List dependencies = parent.getDependencies(child);
			for (int i = 0, size = dependencies.size(); i < size; i++) {
				View dependency = (View) dependencies.get(i);
				if (dependency instanceof AppBarLayout && isAnchoredTo(parent,
						(AppBarLayout) dependency, child)) {
					break;
				}
			}
			// CoordinatorLayout does the standard placement first, so snapping works on final
			// edges; returning true tells the parent this behavior laid the child out.
			parent.onLayoutChild(child, layoutDirection);
			snapToEdges(parent, child);
			return true;
		}

		/**
		 * An edge counts as touching when it reaches the parent edge minus the matching margin;
		 * right and bottom shift outward by rect.right and rect.bottom, left and top by -rect.left
		 * and -rect.top. With the 1,1,1,1 rect the center is (1,1), so the early return is skipped
		 * and a child at the bottom-right moves 1 px right and 1 px down.
		 */
		private void snapToEdges(CoordinatorLayout parent, FloatingActionLayout child) {
			Rect rect = new Rect(1,1,1,1);
			if (rect == null || rect.centerX() <= 0 || rect.centerY() <= 0) {
				return;
			}

			int snappedOffsetX = 0;
			int snappedOffsetY = 0;

			CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams)
					child.getLayoutParams();
			if (child.getRight() >= parent.getWidth() - lp.rightMargin) {
				snappedOffsetX = rect.right;
			} else if (child.getLeft() <= lp.leftMargin) {
				snappedOffsetX = -rect.left;
			}
			if (child.getBottom() >= parent.getBottom() - lp.bottomMargin) {
				snappedOffsetY = rect.bottom;
			} else if (child.getTop() <= lp.topMargin) {
				snappedOffsetY = -rect.top;
			}

			child.offsetTopAndBottom(snappedOffsetY);
			child.offsetLeftAndRight(snappedOffsetX);
		}


	}


}
