/*
 * Draws an arc gauge whose coloured progress arc animates toward a value. Attributes from the
 * ColorArcProgressBar styleable set the colours, total sweep, widths, flags, texts and maximum.
 * initPaints then sets the diameter to 230 dp and derives the arc rectangle, centre and paints.
 * setCurrentValues clamps the value and converts it to degrees using progressScale.
 * animateProgress then drives currentProgress with a ValueAnimator, and onDraw reads it on every
 * frame. A ProgressListener receives each intermediate value, and gets a completion call when an
 * animation aimed at the maximum ends.
 */
package com.sydelia.wifix.ui.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.sydelia.wifix.R;
import com.sydelia.wifix.network.DeviceUtils;

public class ColorArcProgressBar extends View {
    /**
     * In pixels. The 500 is replaced in initPaints, which is also the only place the arc rectangle
     * and centre are derived from it.
     */
    private int diameter = 500;
    private float centerX;
    private float centerY;
    /**
     * Canvas angles start at three o'clock and grow clockwise, so 270 starts the arc at twelve
     * o'clock.
     */
    private float startAngle = 270;
    private float sweepAngle = 270;
    /**
     * Progress in degrees of sweep, not in value units.
     */
    private float currentProgress = 0;
    private Paint arcPaint, progressPaint;
    private Paint highlightPaint;
    private Paint textPaint, hintPaint, dialPaint;
    private Paint titlePaint;
    private RectF arcRect;
    private SweepGradient sweepGradient;
    /**
     * initAttributes replaces this with start, middle, end and end again, so the last third of the
     * sweep gradient stays the end colour.
     */
    private int[] gradientColors = {Color.GREEN, Color.YELLOW, Color.RED,
            Color.RED};
    private PaintFlagsDrawFilter drawFilter;
    private Matrix gradientMatrix;
    /**
     * Degrees per value unit, sweepAngle / maxValue; 270 / 100 gives 2.7.
     */
    private float progressScale;
    private ValueAnimator animator;
    private float maxValue = 60;
    private float currentValue = 0;
    /**
     * These dpToPx calls run as field initializers, after the View constructor has set the context
     * that dpToPx reads.
     */
    private float bgArcWidth = dpToPx(2.0f);
    private float progressWidth = dpToPx(10.0f);
    private float textSize = dpToPx(60.0f);
    private float hintSize = dpToPx(15.0f);
    private float unitSize = dpToPx(13.0f);
    private int arcColor;
    private int animDuration = 2000;
    private float innerPadding = dpToPx(13.0f);
    private boolean isNeedTitle;
    private boolean isNeedUnit;
    private boolean isNeedDial;
    private float tickGap = dpToPx(5.0f);
    private String unit;
    private String title;
    private float previousProgress;
    private boolean isNeedContent;
    private boolean isShowValue = true;
    /**
     * Margin on each side; onMeasure adds it twice to the size, and initPaints adds it once to the
     * arc inset.
     */
    private final int padding = dpToPx(8.0f);
    private String textColor = "#676767";
    private String dialColor = "#111111";
    private String tickColor= "#111111";
    public ProgressListener listener;
    private Context context;

    public ColorArcProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        initAttributes(context, attrs);
        this.context = context;
        initPaints();
    }

    public ColorArcProgressBar(Context context) {
        super(context, null);
        initAttributes(context, null);
        this.context = context;
        initPaints();
    }

    public ColorArcProgressBar(Context context, AttributeSet attrs,
                               int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
        this.context = context;
        initPaints();
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.ColorArcProgressBar);
        int startColor = a.getColor(R.styleable.ColorArcProgressBar_front_color1,
                Color.GREEN);
        // Middle, end and background colours fall back to the start colour, so setting only
        // front_color1 gives a single-colour arc.
        int middleColor = a.getColor(R.styleable.ColorArcProgressBar_front_color2,
                startColor);
        int endColor = a.getColor(R.styleable.ColorArcProgressBar_front_color3,
                startColor);
        arcColor = a.getColor(R.styleable.ColorArcProgressBar_back_color,
                startColor);
        gradientColors = new int[]{startColor, middleColor, endColor, endColor};
        sweepAngle = a.getInteger(
                R.styleable.ColorArcProgressBar_total_engle, 270);
        bgArcWidth = a.getDimension(
                R.styleable.ColorArcProgressBar_back_width, dpToPx(2.0f));
        progressWidth = a.getDimension(
                R.styleable.ColorArcProgressBar_front_width, dpToPx(10.0f));
        isNeedTitle = a.getBoolean(R.styleable.ColorArcProgressBar_is_need_title, false);
        isNeedContent = a.getBoolean(R.styleable.ColorArcProgressBar_is_need_content, false);
        isNeedUnit = a.getBoolean(R.styleable.ColorArcProgressBar_is_need_unit, false);
        isNeedDial = a.getBoolean(R.styleable.ColorArcProgressBar_is_need_dial, false);
        unit = a.getString(R.styleable.ColorArcProgressBar_string_unit);
        title = a.getString(R.styleable.ColorArcProgressBar_string_title);
        maxValue = a.getFloat(R.styleable.ColorArcProgressBar_max_value, 100f);
        // progressScale is still its default 0 here because setMaxValues runs next, so this first
        // animation goes from 0 to 0 degrees.
        setCurrentValues(currentValue);
        setMaxValues(maxValue);
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size ignores the spec. At density 2.0 with default widths, it is 460 + 2*26 + 20 +
        // 2*16 = 564 pixels square.
        int width = (int) (diameter + innerPadding * 2 + progressWidth + 2 * padding);
        int height = (int) (diameter + innerPadding * 2 + progressWidth + 2 * padding);
        setMeasuredDimension(width, height);
    }

    private void initPaints() {
        diameter = DeviceUtils.dp2px(context,230f);
        arcRect = new RectF();
        // The rectangle is inset by padding, innerPadding and half the progress stroke, so the
        // stroke, centred on the rectangle edge, stays inside the view; at density 2.0 that is 16
        // + 26 + 10 = 52 pixels.
        arcRect.top = innerPadding + (progressWidth / 2) + padding;
        arcRect.left = innerPadding + (progressWidth / 2) + padding;
        arcRect.right = diameter + (innerPadding + (progressWidth / 2) + padding);
        arcRect.bottom = diameter + (innerPadding + (progressWidth / 2) + padding);
        centerX = (diameter + innerPadding * 2 + progressWidth + 2 * padding) / 2;
        centerY = (diameter + innerPadding * 2 + progressWidth + 2 * padding) / 2;

        dialPaint = new Paint();
        dialPaint.setColor(Color.parseColor(dialColor));

        arcPaint = new Paint();
        arcPaint.setAntiAlias(true);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(bgArcWidth);
        arcPaint.setColor(arcColor);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);

        highlightPaint = new Paint();
        highlightPaint.setAntiAlias(true);
        highlightPaint.setStyle(Paint.Style.STROKE);
        highlightPaint.setStrokeWidth(progressWidth);
        highlightPaint.setColor(Color.WHITE);

        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setStrokeWidth(progressWidth);
        progressPaint.setColor(Color.WHITE);

        textPaint = new Paint();
        textPaint.setTextSize(textSize);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);

        hintPaint = new Paint();
        hintPaint.setTextSize(hintSize);
        hintPaint.setColor(Color.parseColor(textColor));
        hintPaint.setTextAlign(Paint.Align.CENTER);

        titlePaint = new Paint();
        titlePaint.setTextSize(unitSize);
        titlePaint.setColor(Color.parseColor(textColor));
        titlePaint.setTextAlign(Paint.Align.CENTER);

        // Once set on the canvas in onDraw, this turns on anti-aliasing and bitmap filtering for
        // every paint drawn there.
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
                | Paint.FILTER_BITMAP_FLAG);
        sweepGradient = new SweepGradient(centerX, centerY, gradientColors,
                null);
        gradientMatrix = new Matrix();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.setDrawFilter(drawFilter);
        // The dial takes 40 steps of 9 degrees, a full 360, so the canvas ends unrotated for the
        // arcs. Steps 16 to 24 rotate without drawing, leaving a gap from 144 to 216 degrees
        // clockwise from the top. Every fifth drawn step is a major tick spanning innerPadding,
        // and the rest are tickGap-long ticks.
        if (isNeedDial) {
            float calibrationRotate = 9;
            for (int j = 0; j < 40; j++) {
                if (j > 15 && j < 25) {
                    canvas.rotate(calibrationRotate, centerX, centerY);
                    continue;
                }
                if(j%5 == 0) {
                    dialPaint.setStrokeWidth(dpToPx(2.0f));
                    dialPaint.setColor(Color.parseColor(dialColor));
                    canvas.drawLine(centerX, centerY - diameter / 2 - progressWidth / 2 - padding, centerX, centerY - diameter / 2 - progressWidth
                            / 2 - padding - innerPadding, dialPaint);
                } else {
                    dialPaint.setStrokeWidth(dpToPx(1.4f));
                    dialPaint.setColor(Color.parseColor(tickColor));
                    canvas.drawLine(centerX, centerY - diameter / 2 - progressWidth / 2 - padding -
                    (innerPadding-tickGap)/2, centerX, centerY - diameter / 2 - progressWidth / 2 - padding - (innerPadding-tickGap)/2-tickGap, dialPaint);
                }
                canvas.rotate(calibrationRotate, centerX, centerY);
            }
        }
        canvas.drawArc(arcRect, startAngle, sweepAngle, false, arcPaint);
        // The gradient's local matrix is rotated 130 degrees about the centre, shifting where its
        // colours fall along the arc.
        gradientMatrix.setRotate(130, centerX, centerY);
        sweepGradient.setLocalMatrix(gradientMatrix);
        progressPaint.setShader(sweepGradient);
        highlightPaint.setShader(sweepGradient);

        // A 3-degree segment marks the start once progress is positive; the progress arc begins 3
        // degrees later, so a full value ends at startAngle + 3 + sweepAngle.
        if(currentProgress > 0) {
            canvas.drawArc(arcRect, startAngle, 3, false, highlightPaint);
        }
        canvas.drawArc(arcRect, startAngle + 3, currentProgress, false, progressPaint);
        // Asking for another draw from inside onDraw keeps the view redrawing every frame; that is
        // how animated currentProgress values reach the screen.
        invalidate();
    }

    public void setMaxValues(float maxValues) {
        maxValue = maxValues;
        // A zero maximum makes the float scale infinite; a new maximum does not re-animate the
        // current progress.
        progressScale = sweepAngle / maxValue;
    }

    /**
     * For example, value 50 with maximum 100 and sweep 270 animates from the angle now shown to
     * 135 degrees over 2000 ms.
     */
    public void setCurrentValues(float currentValues) {
        if (currentValues > maxValue) {
            currentValues = maxValue;
        }

        if (currentValues < 0) {
            currentValues = 0;
        }

        this.currentValue = currentValues;
        previousProgress = currentProgress;
        animateProgress(previousProgress, currentValues * progressScale, animDuration);
    }

    /**
     * These setters only store the value; the paints and rectangle keep the values they were built
     * with in initPaints.
     */
    public void setBgArcWidth(int bgArcWidth) {
        this.bgArcWidth = bgArcWidth;
    }

    public void setProgressWidth(int progressWidth) {
        this.progressWidth = progressWidth;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public void setHintSize(int hintSize) {
        this.hintSize = hintSize;
    }

    public void setUnit(String unit) {
        this.unit = unit;
        invalidate();
    }

    public void setDiameter(int diameter) {
        this.diameter = dpToPx(diameter);
    }

    private void setTitle(String title) {
        this.title = title;
    }

    private void setIsNeedTitle(boolean isNeedTitle) {
        this.isNeedTitle = isNeedTitle;
    }

    private void setIsNeedUnit(boolean isNeedUnit) {
        this.isNeedUnit = isNeedUnit;
    }

    private void setIsNeedDial(boolean isNeedDial) {
        this.isNeedDial = isNeedDial;
    }

    /**
     * Listeners are removed before cancel, so the old animator's onAnimationEnd does not run and
     * cannot report completion.
     */
    private void animateProgress(float last, float current, int duration) {
        if (animator != null) {
            animator.removeAllListeners();
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(last, current);
        animator.setDuration(duration);
        animator.setTarget(currentProgress);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                currentProgress = (Float) animation.getAnimatedValue();
                // Converts the angle back to value units; 135 degrees / 2.7 gives 50.
                currentValue = currentProgress / progressScale;
                if (listener != null) {
                    listener.onProgressChanged(currentValue);
                }
            }

        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Completion fires when the animation's target is the maximum.
                if (null != listener && current == maxValue * progressScale){
                    // The clamp in setCurrentValues makes an over-range value produce exactly
                    // maxValue * progressScale, so it also counts as complete.
                    listener.onComplete();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

        });
        animator.start();
    }
    /**
     * Rounds half away from zero, then truncates; 13 dp at density 2.625 is 34.125 + 0.5, giving
     * 34.
     */
    private int dpToPx(float dp) {
        return (int) (dp * getContext().getResources().getDisplayMetrics().density + 0.5f * (dp >= 0 ? 1
                : -1));
    }
    private int getScreenWidth(){
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }
    public void setProgressListener(ProgressListener listener){
        this.listener = listener;
    }


    /**
     * onProgressChanged receives value units on each animation frame; onComplete runs when an
     * animation that ends at the maximum finishes.
     */
    public interface ProgressListener{
        void onProgressChanged(float progress);
        void onComplete();
    }
}
