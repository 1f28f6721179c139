/*
 * Provides a view, meant for a WindowManager window, that the user drags around the screen. Each
 * move shifts the window LayoutParams supplied through setParams and saves x and y in preferences
 * under FLOAT_X and FLOAT_Y. On release the view docks to the left or right screen edge. A release
 * close to the press point is passed to the listener from setOnClickListener, with the icon field
 * as argument. setParams must be called before any touch, because every touch path writes those
 * params.
 */
package com.sydelia.wifix.ui.widget.floatview;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sydelia.wifix.network.PrefsUtil;

public class FloatWindowView extends LinearLayout{

	public static String floatXKey = "FLOAT_X";
	public static String floatYKey = "FLOAT_Y";
	//记录开始、结束、移动时的手指位置
	private int downRawX;
	private int downRawY;
	private int upRawX;
	private int upRawY;
	//移动是记录手指位置
	private int lastX;
	private int lastY;
	private int screenWidth;
	private WindowManager.LayoutParams layoutParams;
	/**
	 * Static, so it is shared by all instances and holds the width from the latest press.
	 */
	public static int viewWidth;
	private WindowManager windowManager;
	private ImageView icon;
	private View.OnClickListener clickListener;
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()){
			case MotionEvent.ACTION_DOWN:
				downRawX = (int) event.getRawX();
				downRawY = (int) event.getRawY();
				// Read on every press, so a screen width change since the last drag is picked up.
				screenWidth = getResources().getDisplayMetrics().widthPixels;
				viewWidth = getWidth();
				lastX = downRawX;
				lastY = downRawY;

				break;
			case MotionEvent.ACTION_MOVE:
				int moveX = (int) event.getRawX();
				int moveY = (int) event.getRawY();
				// Deltas are taken from the previous event, not the press, so each move adds onto
				// the window's current x and y.
				int deltaX = moveX - lastX;
				int deltaY = moveY - lastY;

				layoutParams.x = layoutParams.x + deltaX;
				layoutParams.y = layoutParams.y + deltaY;
				PrefsUtil.putInt(getContext(), floatXKey, layoutParams.x);
				PrefsUtil.putInt(getContext(), floatYKey, layoutParams.y);

				lastX = moveX;
				lastY = moveY;
				windowManager.updateViewLayout(this, layoutParams);
				break;
			case MotionEvent.ACTION_UP:
				//位置修正
				if(Math.abs(lastX - downRawX) <= screenWidth / 2){
					if(downRawX < screenWidth / 2){
						layoutParams.x = 0;
					}else{
						layoutParams.x = screenWidth - viewWidth;
					}
				}else {
					if(downRawX < screenWidth / 2){
						layoutParams.x = screenWidth - viewWidth;
					}else {
						layoutParams.x = 0;
					}
				}

				windowManager.updateViewLayout(this, layoutParams);
				upRawX = (int) event.getRawX();
				upRawY = (int) event.getRawY();
				//判断是click
				if(Math.abs(downRawX - upRawX) < getMeasuredWidth()/3 && Math.abs(downRawY - upRawY) < getMeasuredHeight()/3){
					clickListener.onClick(icon);
				}

				break;
		}
		// Every event is consumed, so the move and up events of the gesture keep arriving here.
		return true;
	}

	@Override
	public void setOnClickListener(OnClickListener l) {
		// Stored for onTouchEvent to call instead of using View's own click dispatch.
		this.clickListener = l;
	}
	public void setParams(WindowManager.LayoutParams layoutParams){
		this.layoutParams = layoutParams;
	}
	public WindowManager.LayoutParams getParams(){
		return layoutParams;
	}

	protected FloatWindowView(Context context) {
		super(context);
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	}
}
