package com.sydelia.wifix.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

/**
 * Full-screen guide overlay on the activity's window: the background colour with a clear hole
 * (circle or rounded rectangle) over the target view, and a custom view above or below the target.
 * A tap anywhere on the overlay calls the listener.
 */
public class GuideView extends RelativeLayout {
    private View targetView;
    private View customView;
    private Direction direction;
    private MyShape shape;
    private int offsetX;
    private int offsetY;
    private int bgColor;
    private int radius;
    private Listener listener;
    private Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Path path = new Path();
    private RectF targetRect = new RectF();

    public GuideView(Context context) {
        super(context);
        // ViewGroups skip onDraw by default; without this the background and the hole are never
        // drawn.
        setWillNotDraw(false);
    }

    /**
     * The target must be set and already laid out; otherwise its size is 0 and the hole has no
     * area.
     */
    public void show() {
        int[] target = new int[2];
        // Window coordinates match the overlay's, because the overlay fills the decor view.
        targetView.getLocationInWindow(target);
        targetRect.set(target[0], target[1], target[0] + targetView.getWidth(), target[1] + targetView.getHeight());
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.leftMargin = target[0] + offsetX;
        if (direction == Direction.TOP) {
            params.addRule(ALIGN_PARENT_BOTTOM);
            // Places the custom view's bottom edge at the target's top plus offsetY. With root
            // height 1920, target top 600 and offsetY 20, bottomMargin is 1300.
            params.bottomMargin = getRootHeight() - target[1] - offsetY;
        } else {
            // BOTTOM, or no direction at all, puts the custom view's top at the target's bottom
            // plus offsetY.
            params.topMargin = target[1] + targetView.getHeight() + offsetY;
        }
        if (customView != null) {
            addView(customView, params);
        }
        // The full-screen overlay takes every tap, so the views beneath it get none until hide.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onGuideClick();
                }
            }
        });
        // getContext must be an Activity. The overlay is added last, so it sits above the window
        // content.
        rootView().addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void hide() {
        // Custom views are removed as well, so a later show can add them again.
        removeAllViews();
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    private ViewGroup rootView() {
        return (ViewGroup) ((Activity) getContext()).getWindow().getDecorView();
    }

    private int getRootHeight() {
        return rootView().getHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        path.reset();
        if (shape == MyShape.CIRCULAR) {
            // The circle covers the target's longer side, widened by radius. A 100x60 target with
            // radius 10 gives a circle of radius 60.
            path.addCircle(targetRect.centerX(), targetRect.centerY(),
                    Math.max(targetRect.width(), targetRect.height()) / 2 + radius, Path.Direction.CW);
        } else {
            // For the rectangle, radius is the corner radius.
            path.addRoundRect(targetRect, radius, radius, Path.Direction.CW);
        }
        // Fills everything outside the hole.
        path.setFillType(Path.FillType.INVERSE_WINDING);
        bgPaint.setColor(bgColor);
        canvas.drawPath(path, bgPaint);
    }

    public enum Direction {
        TOP, BOTTOM
    }

    public enum MyShape {
        CIRCULAR, RECTANGULAR
    }

    public interface Listener {
        void onGuideClick();
    }

    public static class Builder {
        private GuideView guideView;

        private Builder(Context context) {
            guideView = new GuideView(context);
        }

        public static Builder newInstance(Context context) {
            return new Builder(context);
        }

        public Builder setTargetView(View target) {
            guideView.targetView = target;
            return this;
        }

        public Builder setCustomView(View view) {
            guideView.customView = view;
            return this;
        }

        public Builder setDirection(Direction direction) {
            guideView.direction = direction;
            return this;
        }

        public Builder setShape(MyShape shape) {
            guideView.shape = shape;
            return this;
        }

        public Builder setOffset(int x, int y) {
            guideView.offsetX = x;
            guideView.offsetY = y;
            return this;
        }

        public Builder setBgColor(int color) {
            guideView.bgColor = color;
            return this;
        }

        public Builder setRadius(int radius) {
            guideView.radius = radius;
            return this;
        }

        public Builder setOnGuideClickListener(Listener listener) {
            guideView.listener = listener;
            return this;
        }

        public GuideView build() {
            return guideView;
        }
    }
}
