package com.sydelia.wifix.ui.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.sydelia.wifix.R;

/**
 * Small indeterminate spinner: a quarter arc turning once a second while running.
 */
public class SmallProgressView extends View {
    private Paint paint;
    private RectF arcRect = new RectF();
    private ValueAnimator animator;
    private float angle;

    public SmallProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Defaults are a blue arc and a 2 dp stroke; at density 3 the stroke is 6 px wide.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SmallProgressView);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(a.getColor(R.styleable.SmallProgressView_progress_color, 0xFF0078FF));
        paint.setStrokeWidth(a.getDimension(R.styleable.SmallProgressView_progress_width, 2 * getResources().getDisplayMetrics().density));
        a.recycle();
        // Runs from 0 to 360 over 1000 ms, linear and repeated forever, so the arc turns at a
        // steady 360 degrees per second.
        animator = ValueAnimator.ofFloat(0, 360);
        animator.setDuration(1000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                angle = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
    }

    public boolean isRunning() {
        return animator.isRunning();
    }

    public void start() {
        animator.start();
    }

    public void stop() {
        // cancel keeps the last angle, so a stopped spinner still shows its arc at that position.
        animator.cancel();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float half = paint.getStrokeWidth() / 2;
        // Inset by half the stroke so the stroke, centred on the arc, stays inside the view. A 4
        // px stroke on a 48 px view gives a rect from 2 to 46.
        arcRect.set(half, half, getWidth() - half, getHeight() - half);
        // The arc is 90 degrees long. It starts at angle, measured clockwise from the 3 o'clock
        // position.
        canvas.drawArc(arcRect, angle, 90, false, paint);
    }
}
