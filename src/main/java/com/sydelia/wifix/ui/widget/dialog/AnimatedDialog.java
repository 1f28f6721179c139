/*
 * Base dialog that wraps a subclass's view in two nested LinearLayouts, sizes the inner one from
 * screen ratios, and runs optional enter and exit animators. onCreate calls createView and then
 * onViewCreated to build the layout. Later, onAttachedToWindow calls bindViews, sizes
 * contentLayout, and either starts the show animator or resets the view. dismiss plays the hide
 * animator first when one is set and finishes through dismissNow. The animatingIn, animatingOut
 * and autoDismiss flags are written by the animation listeners and read by touch dispatch and back
 * handling, which block input while any is true.
 */
package com.sydelia.wifix.ui.widget.dialog;

import android.animation.Animator;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

public abstract class AnimatedDialog<T extends AnimatedDialog<T>> extends Dialog {
    protected String tag;
    protected Context context;
    protected LinearLayout container;
    protected LinearLayout contentLayout;
    protected View contentView;
    protected DisplayMetrics metrics; // 屏幕分辨率
    protected float widthRatio = 1.0F; // 对话框宽度占屏幕的比例[0-1]
    protected float heightRatio; // 对话框高度占屏幕的比例[0-1]

    /**
     * Set in onCreate; also the base that heightRatio multiplies in onAttachedToWindow.
     */
    protected float maxHeight; //最大高度 = 屏幕高度 - 状态栏高度

    protected boolean canceledOnTouchOutside; // 点击外部dialog是否消失

    private boolean autoDismiss; // 是否延时消失
    private long autoDismissDelay = 1500; // 消失延时时间
    private boolean animatingIn;
    private boolean animatingOut;
    /**
     * Bound to the main looper so the delayed auto-dismiss runs on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private DialogAnimator showAnimator;
    private DialogAnimator hideAnimator;

    private boolean wrapContent; // 是否开启包裹模式

    public AnimatedDialog(Context context) {
        super(context);
        initWindow();

        this.context = context;
        tag = getClass().getSimpleName();
        setCanceledOnTouchOutside(true); // 默认点击dialog外部可以消失
        Log.d(tag, "constructor");
    }

    /**
     * Called from the constructor because requestWindowFeature must happen before content is set.
     * The transparent background leaves only the content visible, while FLAG_DIM_BEHIND darkens
     * the screen behind it.
     */
    private void initWindow() {
        // 不显示标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 背景透明
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    public abstract View createView();

    public void onViewCreated(View view) {
    }

    public abstract void bindViews();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(tag, "onCreate");

        metrics = context.getResources().getDisplayMetrics();
        // Example: a 1920 px screen with a 72 px status bar gives maxHeight 1848.
        maxHeight = metrics.heightPixels - SystemBars.getStatusBarHeight(context);

        container = new LinearLayout(context);
        container.setGravity(Gravity.CENTER);

        contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);

        contentView = createView();
        contentLayout.addView(contentView);

        container.addView(contentLayout);

        onViewCreated(contentView);

        // Without wrap mode the container fills the full screen width and maxHeight, so taps
        // around the content land on the container.
        if (wrapContent) {
            setContentView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        } else {
            setContentView(container, new ViewGroup.LayoutParams(metrics.widthPixels, (int) maxHeight));
        }

        // Outside-tap dismissal is handled by this listener on the full-size container, gated by
        // the canceledOnTouchOutside field.
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (canceledOnTouchOutside) {
                    dismiss();
                }
            }
        });

        // Makes the content consume its own clicks so taps inside it never reach the container and
        // dismiss the dialog.
        contentView.setClickable(true);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Log.d(tag, "onAttachedToWindow");

        // Runs after onCreate, so views built in createView already exist and metrics is already
        // set.
        bindViews();

        //设置控件的最大宽度和高度
        int maxWidth = widthRatio == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : (int) (metrics.widthPixels * widthRatio);

        int maxHeight;
        // heightRatio 0 wraps content, 1 uses all of maxHeight, and anything else scales it: 1848
        // × 0.5 = 924 px.
        if (heightRatio != 0) {
            if (heightRatio == 1) {
                maxHeight = (int) this.maxHeight;
            } else {
                maxHeight = (int) (this.maxHeight * heightRatio);
            }
        } else {
            maxHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        }

        contentLayout.setLayoutParams(new LinearLayout.LayoutParams(maxWidth, maxHeight));

        // Auto-dismiss is scheduled only once the enter animation ends, not if it is cancelled.
        // Without an animator it is scheduled straight after the view is reset.
        if (showAnimator != null) {
            showAnimator.setListener(new DialogAnimator.AnimationListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    animatingIn = true;
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    animatingIn = false;
                    scheduleAutoDismiss();
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                    animatingIn = false;
                }
            }).start(contentLayout);
        } else {
            DialogAnimator.resetView(contentLayout);
            scheduleAutoDismiss();
        }
    }

    @Override
    public void setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        // Kept in a field because the container click listener reads it; the super call keeps the
        // platform flag in step.
        this.canceledOnTouchOutside = canceledOnTouchOutside;
        super.setCanceledOnTouchOutside(canceledOnTouchOutside);
    }

    @Override
    public void show() {
        Log.d(tag, "show");
        super.show();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(tag, "onStart");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(tag, "onStop");
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Log.d(tag, "onDetachedFromWindow");
    }


    @Override
    public void dismiss() {
        Log.d(tag, "dismiss");
        // The dialog stays open until the hide animation ends or is cancelled, then dismissNow
        // closes it.
        if (hideAnimator != null) { //退出动画不为空
            hideAnimator.setListener(new DialogAnimator.AnimationListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    animatingOut = true;//动画执行标记
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    animatingOut = false;//动画执行标记
                    dismissNow();//调用下面方法 dismissNow;
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                    animatingOut = false;
                    dismissNow();
                }
            }).start(contentLayout);
        } else {
            dismissNow();
        }
    }

    /**
     * Closes immediately through Dialog.dismiss, skipping any hide animator; the hide listener
     * calls this so dismiss is not re-entered.
     */
    public void dismissNow() {
        super.dismiss();
    }

    /**
     * 延时消失
     */
    private void scheduleAutoDismiss() {
        // A delay of zero or less disables it. The posted task goes through dismiss, so any hide
        // animator still plays.
        if (autoDismiss && autoDismissDelay > 0) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            }, autoDismissDelay);
        }
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning true consumes the event, so while animating or in auto-dismiss mode all
        // touches are swallowed and neither the content nor the container sees them.
        return animatingOut || animatingIn || autoDismiss || super.dispatchTouchEvent(ev);
    }

    @Override
    public void onBackPressed() {
        // Back is ignored under the same conditions that block touches.
        if (!animatingOut && !animatingIn && !autoDismiss) {
            super.onBackPressed();
        }
    }
}
