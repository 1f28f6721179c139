package com.sydelia.wifix.ui.widget.rippleLayout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.sydelia.wifix.R;

/**
 * Rings that spread out from behind the centred child and fade as they grow. One startRipple()
 * runs one wave of ripple_count rings over ripple_duration ms; callers restart it in a loop.
 */
public class RippleLayout extends RelativeLayout {
    private Paint paint;
    private int rippleCount;
    private ValueAnimator animator;
    private float fraction;
    private RippleCallback callback;

    public RippleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A ViewGroup skips onDraw by default, and without this call the rings are never drawn.
        setWillNotDraw(false);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RippleLayout);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(a.getColor(R.styleable.RippleLayout_ripple_color, 0xFFFFFFFF));
        rippleCount = a.getInt(R.styleable.RippleLayout_ripple_count, 3);
        int duration = a.getInt(R.styleable.RippleLayout_ripple_duration, 1200);
        a.recycle();
        animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                fraction = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (callback != null) {
                    callback.onRippleStart();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                fraction = 0;
                invalidate();
                if (callback != null) {
                    callback.onRippleEnd();
                }
            }
        });
    }

    public void setRippleCallback(RippleCallback callback) {
        this.callback = callback;
    }

    public void startRipple() {
        animator.start();
    }

    public void stopRipple() {
        // If the animator is running, cancel also ends it, so onRippleEnd fires on a stop as well.
        animator.cancel();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // onAnimationEnd resets fraction and invalidates, so this early return clears the last
        // frame.
        if (!animator.isRunning()) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float maxRadius = Math.min(cx, cy);
        // Rings start at half the first child's larger side, so they appear to come out from
        // behind it.
        float minRadius = getChildCount() > 0 ? Math.max(getChildAt(0).getWidth(), getChildAt(0).getHeight()) / 2f : 0;
        // Ring i starts i/rippleCount of the wave later than the first one.
        for (int i = 0; i < rippleCount; i++) {
            // f grows twice as fast as fraction. With rippleCount 3 and fraction 0.5, ring 0 has f
            // 1.0 and is not drawn, ring 1 has 0.67 and ring 2 has 0.33.
            float f = fraction * 2 - (float) i / rippleCount;
            if (f > 0 && f < 1) {
                // Alpha falls from 255 to 0 as the ring nears maxRadius. setAlpha replaces the
                // alpha of ripple_color and keeps its RGB.
                paint.setAlpha((int) ((1 - f) * 255));
                canvas.drawCircle(cx, cy, minRadius + (maxRadius - minRadius) * f, paint);
            }
        }
    }

    public interface RippleCallback {
        void onRippleStart();

        void onRippleEnd();
    }
}
