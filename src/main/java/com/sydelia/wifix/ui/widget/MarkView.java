/*
 * Draws a ring of 180 short ticks around the centre of a square view and spins it once startAnim
 * posts a Runnable that reposts itself. Each frame the Runnable adds angleStep degrees to a shared
 * Matrix, which onDraw applies before drawing the ticks. A step counter decides when to report a
 * hit item and when the sweep ends, and a RadarView.ScanningListener receives both callbacks.
 */
package com.sydelia.wifix.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.sydelia.wifix.R;

public class MarkView extends View {

    private int maxScanItemCount;
    private int scannedItemCount;

    private int strokeWidth = 7;
    private int lineLength = 25;

    private int lineColor;

    private Paint paint;

    private int viewWidth;
    private int viewHeight;

    private float angleStep = 360f / 20;
    private int startAngle = 91;

    private int frameDelay = 30;

    private float currentAngle;

    private int scanStep;

    private boolean running = false;

    private Runnable scanRunnable = new Runnable() {

        @Override
        public void run() {
            // Bound example: with maxScanItemCount 2 and angleStep 18, (720 - 18) / 18 = 39, so
            // steps 0 to 39 run, which is 40 frames or two full turns.
            if (running && scanStep <= (maxScanItemCount * 360 - angleStep) / angleStep) {
                currentAngle = (currentAngle + angleStep) % 360;
                rotationMatrix.postRotate(angleStep, viewWidth / 2, viewHeight / 2);
                invalidate();
                postDelayed(this, frameDelay);

                // 某一个item被触及
                if (scanningListener != null && scanStep % angleStep == 0) {
                    // Fires when scanStep is a multiple of 18, such as steps 0, 18 and 36. It
                    // passes the count so far and the angle after this frame's turn.
                    scanningListener.onScanItem(scannedItemCount, currentAngle);
                    scannedItemCount++;
                } else if (scanningListener != null && scannedItemCount == maxScanItemCount) {
                }

                scanStep++;
            } else if (scanningListener != null) {
                // Nothing is reposted here, so the loop stops after this single finish callback.
                scanningListener.onScanFinished();
            }

        }
    };

    /**
     * Accumulates every rotation since the view was created, because startAnim does not reset it.
     */
    private Matrix rotationMatrix = new Matrix();
    private boolean fastFade = false;

    private RadarView.ScanningListener scanningListener;

    public MarkView(Context context) {
        super(context);
        init(null, 0);
    }

    public MarkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public MarkView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.MarkView, defStyle, 0);
        lineColor = a.getColor(R.styleable.MarkView_mark_line_color, Color.WHITE);
        a.recycle();
        paint = new Paint();
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Refreshed on every draw because the Runnable uses half of these sizes as its rotation
        // pivot.
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();

        int xpad = viewWidth / 2;
        int ypad = viewHeight / 2;

        paint.setColor(lineColor);

        int densityDpi = getContext().getApplicationContext().getResources().getDisplayMetrics().densityDpi;

        // Sizes scale against 480 dpi using integer division, so at 240 dpi the stroke is 7 * 240
        // / 480 = 3 and a tick is 12 long.
        paint.setStrokeWidth(strokeWidth * densityDpi / 480);

        canvas.save();

        canvas.concat(rotationMatrix);

        // Moves the origin to the vertical centre, then turns the first tick 91 degrees about the
        // horizontal centre.
        canvas.translate(4, ypad);

        canvas.rotate(startAngle, xpad, 0);

        // 180 ticks spaced 2 degrees apart cover the full 360.
        for (int i = 0; i < 180; i++) {
            // Alpha ramps with the index, for example i = 90 gives 127, so the ring fades into a
            // tail.
            if (running)
                paint.setAlpha((int) (i % 180 / 180f * 255));

            // When set, this overrides the ramp with three 60-tick ramps.
            if (fastFade)
                paint.setAlpha((int) (i % 60 / 60f * 255));

            canvas.drawLine(4, 4, lineLength * densityDpi / 480, 4, paint);
            canvas.rotate(2, xpad, 4);
        }

        canvas.restore(); // 状态会话回退
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);

        // Uses the smaller side, so a 300 by 500 spec becomes 300 by 300.
        int length = viewWidth >= viewHeight ? viewHeight : viewWidth;

        setMeasuredDimension(length, length);
    }

    /**
     * Fades the ticks along the ring and starts turning it.
     */
    public void startAnim() {
        running = true;
        // Removing the pending callback first keeps repeated calls from running two loops at
        // double speed.
        removeCallbacks(scanRunnable);
        post(scanRunnable);
    }

    public void setAllLineColor(int color) {
        lineColor = color;
        invalidate();
    }

    public void setScanningListener(RadarView.ScanningListener scanningListener) {
        this.scanningListener = scanningListener;
    }

    public void setMaxScanItemCount(int maxScanItemCount) {
        this.maxScanItemCount = maxScanItemCount;
    }

    public void stopScanning() {
        // Only slows the frames to 60 ms and requests a redraw. The running flag stays true, so
        // the loop continues to its step bound.
        frameDelay = 60;
        post(new Runnable() {

            @Override
            public void run() {
                postInvalidate();
            }
        });
    }
}
