// Stand-in for android.support.design.widget.CoordinatorLayout (design): a framework FrameLayout that runs the Behavior a
// child class names with @DefaultBehavior. The behavior lays its child out (onLayoutChild), and hears of every sibling it
// depends on (layoutDependsOn) when that sibling moves or changes size (onDependentViewChanged, checked before each draw)
// and when it is removed (onDependentViewRemoved).
package android.support.design.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.ArrayList;
import java.util.List;

public class CoordinatorLayout extends FrameLayout {
    private final Rect firstRect = new Rect();
    private final Rect secondRect = new Rect();
    private final ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
            dispatchDependentViewsChanged();
            return true;
        }
    };

    public CoordinatorLayout(Context context) {
        super(context);
    }

    public CoordinatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CoordinatorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.TYPE)
    public @interface DefaultBehavior {
        Class<? extends Behavior> value();
    }

    public static abstract class Behavior<V extends View> {

        public Behavior() {
        }

        public boolean layoutDependsOn(CoordinatorLayout parent, V child, View dependency) {
            return false;
        }

        public boolean onDependentViewChanged(CoordinatorLayout parent, V child, View dependency) {
            return false;
        }

        public void onDependentViewRemoved(CoordinatorLayout parent, V child, View dependency) {
        }

        public boolean onLayoutChild(CoordinatorLayout parent, V child, int layoutDirection) {
            return false;
        }
    }

    public static class LayoutParams extends FrameLayout.LayoutParams {
        Behavior behavior;
        boolean behaviorResolved;
        final Rect lastRect = new Rect();

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(FrameLayout.LayoutParams source) {
            super(source);
        }

        public LayoutParams(MarginLayoutParams source) {
            super(source);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        /**
         * This stub always returns NO_ID. The design library returns the id set by layout_anchor.
         */
        public int getAnchorId() {
            return View.NO_ID;
        }
    }

    /** The behavior named by @DefaultBehavior on the child's class or a superclass, made once per child. */
    private Behavior getBehavior(View child) {
        LayoutParams lp = (LayoutParams) child.getLayoutParams();
        if (!lp.behaviorResolved) {
            lp.behaviorResolved = true;
            for (Class<?> c = child.getClass(); c != null && lp.behavior == null; c = c.getSuperclass()) {
                DefaultBehavior named = c.getAnnotation(DefaultBehavior.class);
                if (named != null) {
                    try {
                        lp.behavior = named.value().getDeclaredConstructor().newInstance();
                    } catch (Exception e) {
                        throw new RuntimeException("Default behavior class " + named.value().getName()
                                + " could not be instantiated", e);
                    }
                }
            }
        }
        return lp.behavior;
    }

    @SuppressWarnings("unchecked")
    public List<View> getDependencies(View child) {
        List<View> dependencies = new ArrayList<View>();
        Behavior behavior = getBehavior(child);
        if (behavior == null) {
            return dependencies;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View other = getChildAt(i);
            if (other != child && behavior.layoutDependsOn(this, child, other)) {
                dependencies.add(other);
            }
        }
        return dependencies;
    }

    public boolean doViewsOverlap(View first, View second) {
        if (first.getVisibility() != VISIBLE || second.getVisibility() != VISIBLE) {
            return false;
        }
        firstRect.set(first.getLeft(), first.getTop(), first.getRight(), first.getBottom());
        secondRect.set(second.getLeft(), second.getTop(), second.getRight(), second.getBottom());
        return Rect.intersects(firstRect, secondRect);
    }

    /** Places the child as a FrameLayout does, by its gravity and margins. */
    public void onLayoutChild(View child, int layoutDirection) {
        LayoutParams lp = (LayoutParams) child.getLayoutParams();
        firstRect.set(getPaddingLeft() + lp.leftMargin, getPaddingTop() + lp.topMargin,
                getWidth() - getPaddingRight() - lp.rightMargin, getHeight() - getPaddingBottom() - lp.bottomMargin);
        int gravity = lp.gravity == LayoutParams.UNSPECIFIED_GRAVITY ? Gravity.TOP | Gravity.START : lp.gravity;
        Gravity.apply(gravity, child.getMeasuredWidth(), child.getMeasuredHeight(), firstRect, secondRect, layoutDirection);
        child.layout(secondRect.left, secondRect.top, secondRect.right, secondRect.bottom);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // FrameLayout places every child before any behavior runs.
        super.onLayout(changed, left, top, right, bottom);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            Behavior behavior = getBehavior(child);
            if (child.getVisibility() != GONE && behavior != null) {
                // This stub ignores the return value. In the design library, false makes the
                // parent lay the child out itself.
                behavior.onLayoutChild(this, child, getLayoutDirection());
            }
        }
    }

    /** Tells the behaviors of the children that depend on a child whose bounds or translation changed since the last draw. */
    @SuppressWarnings("unchecked")
    private void dispatchDependentViewsChanged() {
        for (int i = 0; i < getChildCount(); i++) {
            View dependency = getChildAt(i);
            LayoutParams lp = (LayoutParams) dependency.getLayoutParams();
            int x = Math.round(dependency.getTranslationX());
            int y = Math.round(dependency.getTranslationY());
            firstRect.set(dependency.getLeft() + x, dependency.getTop() + y, dependency.getRight() + x, dependency.getBottom() + y);
            if (firstRect.equals(lp.lastRect)) {
                continue;
            }
            lp.lastRect.set(firstRect);
            for (int j = 0; j < getChildCount(); j++) {
                View child = getChildAt(j);
                Behavior behavior = getBehavior(child);
                if (child != dependency && behavior != null && behavior.layoutDependsOn(this, child, dependency)) {
                    behavior.onDependentViewChanged(this, child, dependency);
                }
            }
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onViewRemoved(View removed) {
        super.onViewRemoved(removed);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            Behavior behavior = getBehavior(child);
            if (behavior != null && behavior.layoutDependsOn(this, child, removed)) {
                behavior.onDependentViewRemoved(this, child, removed);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnPreDrawListener(preDrawListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
        super.onDetachedFromWindow();
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        if (p instanceof FrameLayout.LayoutParams) {
            return new LayoutParams((FrameLayout.LayoutParams) p);
        }
        if (p instanceof MarginLayoutParams) {
            return new LayoutParams((MarginLayoutParams) p);
        }
        return new LayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }
}
