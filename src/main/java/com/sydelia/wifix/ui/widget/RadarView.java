/*
 * Draws a square radar: a circle filled with a sweep gradient and a ring of 180 white ticks, both
 * turned by one shared rotation matrix. startScan posts a runnable that advances that matrix by
 * rotateStep degrees about every 10 ms and invalidates the view each time. It reports to an
 * optional ScanningListener once per full turn, and again when the number of turns set by
 * setMaxScanItemCount is done. With zero turns the scan finishes on its first frame.
 */
package com.sydelia.wifix.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

import com.sydelia.wifix.network.DeviceUtils;

public class RadarView extends View {
    private Paint circlePaint;
    private Shader sweepShader;
    private int width;
    private int height;
    /**
     * Every scan step is added to this matrix and it is never reset, so a new scan starts from
     * wherever the last one left the sweep.
     */
    private Matrix rotationMatrix = new Matrix();
    private int rotateStep = 6;
    private boolean scanning = false;
    private Paint tickPaint;
    private int tickColor;

    private int startAngle = 181;
    private int measuredWidth;
    private int measuredHeight;

    private int tickStrokeWidth = 7;
    private int tickLength = 25;

    private int margin = 30;

    private ScanningListener scanningListener;

    private int sweepAngle;
    private int maxScanItems;
    private int scanIndex;
    private int frameCount;
    private Context context;

    public void setScanningListener(ScanningListener scanningListener) {
        this.scanningListener = scanningListener;
    }

    public interface ScanningListener {
        void onScanItem(int itemIndex, float angle);

        void onScanFinished();
    }

    public RadarView(Context context) {
        this(context, null);
    }

    public RadarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RadarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initPaints();
    }

    private void initPaints() {
        circlePaint = new Paint();
        circlePaint.setStyle(Paint.Style.FILL_AND_STROKE);


        tickColor = Color.WHITE;

        tickPaint = new Paint();
        tickPaint.setStrokeCap(Paint.Cap.ROUND);
        tickPaint.setAntiAlias(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measureSize(widthMeasureSpec), measureSize(widthMeasureSpec));
        width = getMeasuredWidth();
        height = getMeasuredHeight();

        // Both sides become the smaller measured side, and all drawing is centred on width / 2,
        // height / 2 of that square.
        width = height = Math.min(width, height);

    /* create a sweep gradient shader around the center,
       going from transparent to a translucent white. */
        sweepShader = new SweepGradient(width / 2, height / 2, new int[]{Color.TRANSPARENT, Color.parseColor("#d5ffffff")}, null);
    }

    /**
     * EXACTLY takes the given size and AT_MOST caps it at 300 px, so a 250 limit gives 250 and a
     * 500 limit gives 300; any other mode gives 300.
     */
    private int measureSize(int measureSpec) {
        int result;
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);

        if (mode == MeasureSpec.EXACTLY) {
            result = size;
        } else if (mode == MeasureSpec.AT_MOST) {
            result = Math.min(300, size);
        } else {
            result = 300;
        }

        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A sweep gradient starts on the positive x axis, so turning the canvas by -90 degrees
        // moves the gradient's start to the top.
        canvas.rotate(-90, width / 2, height / 2);
        drawBackground(canvas);
        drawScale(canvas);
    }


    private void drawBackground(Canvas canvas) {
        canvas.save();
        circlePaint.setShader(sweepShader);
        // concat pre rotated matrix
        canvas.concat(rotationMatrix);
        // The radius leaves a margin of dp2px(30) across the diameter; for example, a 300 px view
        // with dp2px returning 90 gives (300 - 90) * 0.5 = 105.
        canvas.drawCircle(width / 2, height / 2, (width - DeviceUtils.dp2px(context, 30f)) * 0.5f, circlePaint);
        canvas.restore();
    }

    private void drawScale(Canvas canvas) {
        measuredWidth = getMeasuredWidth();
        measuredHeight = getMeasuredHeight();

        int cx = width / 2;
        int cy = height / 2;

        tickPaint.setColor(tickColor);
        int dpi = this.getContext().getApplicationContext().getResources().getDisplayMetrics().densityDpi;
        // The stroke is scaled against 480 dpi with integer math: 7 px at 480 dpi and 7 * 240 /
        // 480 = 3 px at 240 dpi. The tick length below scales the same way, so 25 becomes 12 at
        // 240 dpi.
        tickPaint.setStrokeWidth(tickStrokeWidth * dpi / 480);

        final int angle = 2;
        canvas.save();
        canvas.concat(rotationMatrix);
        // After translating to the left edge at mid-height, rotating about (cx, 0) turns around
        // the view's centre. Each line drawn near x = 4 is therefore a tick on the rim, and 180
        // ticks 2 degrees apart close the circle.
        canvas.translate(0, cy);
        canvas.rotate(startAngle, cx, 0);
        for (int i = 0; i < 180; i++) {
            // While scanning, alpha ramps from 0 at the first tick to 253 at the last (i = 90
            // gives 127). Otherwise setColor with opaque white has already reset alpha to 255.
            if (scanning) tickPaint.setAlpha((int) (i % 180 / 180.0f * 255));
            canvas.drawLine(4, 4, tickLength * dpi / 480, 4, tickPaint);
            canvas.rotate(angle, cx, 0);
        }
        canvas.restore();
    }

    public void setMaxScanItemCount(int maxScanItem) {
        this.maxScanItems = maxScanItem;
    }


    /**
     * A second call while scanning does nothing, so only one runnable chain is ever posted. There
     * is no stop method; the flag is cleared when the scan finishes, so a later call scans again.
     */
    public void startScan() {
        if (scanning) {
            return;
        }
        scanning = true;
        post(scanRunnable);
    }

    private Runnable scanRunnable = new Runnable() {

        @Override
        public void run() {
            // rotate by one step every 10 ms until the configured number of turns is reached
            if (scanning && frameCount <= (maxScanItems * 360 - rotateStep) / rotateStep) {
                sweepAngle = (sweepAngle + rotateStep) % 360;
                rotationMatrix.postRotate(rotateStep, width / 2, height / 2);
                invalidate();
                postDelayed(scanRunnable, 10);
                // One turn is 360 / 6 = 60 frames, so this fires once per turn.
                if (scanningListener != null && (frameCount % (360 / rotateStep) == 0)) {
                    scanningListener.onScanItem(scanIndex, sweepAngle);
                    scanIndex++;
                } else if (scanningListener != null && scanIndex == maxScanItems) {
                }
                frameCount++;

            } else {
                // Clearing the counters lets startScan run again, and since nothing is posted here
                // the runnable chain ends.
                scanning = false;
                frameCount = 0;
                scanIndex = 0;
                if (scanningListener != null) {
                    scanningListener.onScanFinished();
                }
            }
        }
    };


}
