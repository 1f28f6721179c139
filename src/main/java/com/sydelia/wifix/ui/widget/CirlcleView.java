/*
 * Draws a square radar-style scanner. It draws a ring of fading lines ending in a dot, plus a half
 * ring of short strokes, both through a shared rotation matrix. startScan posts scanRunnable,
 * which every 15 ms rotates that matrix by rotateStep degrees about the view centre, redraws, and
 * reports one item per full turn to the RadarView.ScanningListener. After maxScanItemCount turns
 * it resets and calls onScanFinished. If the count is still 0, the first run ends the scan at
 * once, because the limit (0 - 6) / 6 = -1 is below tick 0.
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
import com.sydelia.wifix.network.DeviceUtils;

public class CirlcleView extends View {
	private Paint paint;
	private Paint dotPaint;
	private int animTick;
	private int lineColor;
	private int dotColor;
	private int lineWidth = 12;
	private int dotSize = 7;
	private float rotateStep = 6;
	private int measuredWidth;
	private int measuredHeight;
	private float currentAngle;
	private boolean scanning = false;
	private Matrix rotationMatrix = new Matrix();
	private int dotStrokeWidth = 7;
	private int lineLength = 25;
	private int startAngle = 91;
	private int arcOffset = 30;
	private RadarView.ScanningListener scanningListener;
	private int maxScanItemCount;
	private Context context;

	public CirlcleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init(attrs, defStyle);
	}

	public CirlcleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init(attrs, 0);
	}

	public CirlcleView(Context context) {
		super(context);
		this.context = context;
		init(null, 0);
	}

	private void init(AttributeSet attrs, int defStyle) {
		final TypedArray a = getContext().obtainStyledAttributes(attrs,
				R.styleable.MarkView, defStyle, 0);
		lineColor = a.getColor(R.styleable.MarkView_mark_line_color,
				Color.WHITE);

		a.recycle();

		paint = new Paint();
		paint.setAntiAlias(true);

		dotColor = Color.WHITE;
		dotPaint = new Paint();
		dotPaint.setStrokeCap(Paint.Cap.ROUND);
		dotPaint.setAntiAlias(true);

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The measured size is re-read on every frame, and scanRunnable also uses it as the
		// rotation pivot.
		measuredWidth = getMeasuredWidth();
		measuredHeight = getMeasuredHeight();
		int centerX = measuredWidth / 2;
		int centerY = measuredHeight / 2;


		paint.setColor(lineColor);
		int density = getContext().getApplicationContext().getResources()
				.getDisplayMetrics().densityDpi;
		// The stroke scales with densityDpi using integer math; at 480 dpi, 12 * 480 / 540 = 10
		// pixels.
		paint.setStrokeWidth(lineWidth *density/540);

		canvas.save();
		canvas.concat(rotationMatrix);

		canvas.translate(10, centerY);
		canvas.rotate(96, centerX, 0);
		// Each of the 360 steps turns the canvas by 1 degree. Alpha grows as i / 800 * 255, so
		// step 359 would get only 114, but that step draws a fully opaque dot instead.
		for (int i = 0; i < 360; i++) {
			paint.setAlpha((int) (i % 360 / 800.0f * 255));
			if (i == 359) {
				paint.setAlpha(255);
				canvas.drawCircle(
						15*density/480/2+dotSize*density/480/2+DeviceUtils.dp2px(context, 15) ,
						15*density/480/2+dotSize *density/480/2+DeviceUtils.dp2px(context, 15), 10*density/480, paint);
			} else {
				canvas.drawLine(10+DeviceUtils.dp2px(context, 15), 
						10+DeviceUtils.dp2px(context, 15), DeviceUtils.dp2px(context, 15) +dotSize *density/480, 10+DeviceUtils.dp2px(context, 15), paint);
			}

			canvas.rotate(1, centerX, 10);
		}
		canvas.restore();

		dotPaint.setColor(dotColor);
		dotPaint.setStrokeWidth(dotStrokeWidth*density/480);
		 canvas.save();
		 canvas.concat(rotationMatrix);
		canvas.translate(0, centerY);
		canvas.rotate(startAngle, centerX, 0);
		for (int i = 0; i < 180; i++) {
			// During a scan, alpha ramps from 0 to 253 across the 180 strokes spaced 2 degrees
			// apart. Outside a scan, the paint keeps whatever alpha it last had.
			if (scanning) {
				dotPaint.setAlpha((int) (i % 180 / 180.0f * 255));
			}
			canvas.drawLine(4, 4, lineLength*density/480, 4, dotPaint);
			canvas.rotate(2, centerX, 0);
		}
		canvas.restore();


	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
		int widthSize = measuredWidth;
		measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
		int heightSize = measuredHeight;
		// Uses the smaller spec size for both sides, so a 600x400 spec measures 400x400.
		if (widthSize >= heightSize) {
			widthSize = heightSize;
		} else {
			heightSize = widthSize;
		}
		setMeasuredDimension(widthSize, heightSize);
	}

	public void setAllLineColor(int lineColor) {
		this.lineColor = lineColor;
		invalidate();
	}

	public void setScanningListener(RadarView.ScanningListener scanningListener) {
		this.scanningListener = scanningListener;
	}

	public void setMaxScanItemCount(int count) {
		this.maxScanItemCount = count;

	}

	/**
	 * Repeated calls while scanning are ignored, so only one runnable chain runs; once a scan has
	 * finished, a new call starts a new scan.
	 */
	public void startScan() {
		if (!scanning) {
			scanning = true;
			post(scanRunnable);
		}
	}

	private int scanIndex;

	private Runnable scanRunnable = new Runnable() {
		@Override
		public void run() {
			// With 3 items and a step of 6, the limit is (1080 - 6) / 6 = 179, so ticks 0 to 179
			// run: 180 frames, or three turns.
			if (scanning && animTick <= (360 * maxScanItemCount - rotateStep)
					/ rotateStep) {
				currentAngle = (currentAngle + rotateStep) % 360;
				rotationMatrix.postRotate(rotateStep, measuredWidth / 2,
						measuredHeight / 2);
				invalidate();
				// Reposting itself is what drives the animation; the else branch ends the chain
				// simply by not reposting.
				postDelayed(this, 15);
				// One turn is 360 / 6 = 60 frames, so an item is reported once per turn.
				if (scanningListener != null && animTick % (360 / rotateStep) == 0) {
					scanningListener.onScanItem(scanIndex, currentAngle);
					scanIndex++;
				} else if (scanningListener != null
						&& scanIndex == maxScanItemCount) {
				}

				animTick++;
			} else {
				// Resetting the tick and index lets a later startScan begin from zero.
				scanning = false;
				animTick = 0;
				scanIndex = 0;
				if (scanningListener != null) {
					scanningListener.onScanFinished();
				}
			}
		}
	};

}
