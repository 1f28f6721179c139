/*
 * Draws a 5 px tall bar from the left edge whose length is the progress percent of the view width,
 * in the app's main color.
 */
package com.sydelia.wifix.ui.widget.portal;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.sydelia.wifix.R;

public class ProgressBarView extends View {
	private static final int[] EMPTY_ARRAY = new int[0];
	private int     progress;
	private Paint   paint;

	public ProgressBarView(Context context) {
		super(context);
		// Starting at 1 shows a thin sliver before the first update.
		progress = 1;
		paint = new Paint(Paint.DITHER_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(5);
		paint.setAntiAlias(true);
		paint.setColor(context.getResources().getColor(R.color.color_main));

	}

	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Integer math multiplies before dividing: width 1080 at progress 37 gives 39960 / 100 =
		// 399 px.
		canvas.drawRect(0, 0, getWidth() * progress / 100, 5, paint);
	}
}
