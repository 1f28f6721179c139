/*
 * Hosts two overlapping balloon bitmaps whose sizes, timings and alpha range come from XML
 * attributes read during construction. Each balloon is a private BalloonView that decodes its
 * bitmap once and draws it centered at the configured scale. startAnim() builds one AnimatorSet:
 * the first balloon rises and fades in, and then the second balloon does the same. While the first
 * balloon rises, the second is kept hidden. stopAnim() hides both views. The fields filled by
 * readAttributes() are read later by startAnim(), so only the XML constructors leave the layout
 * ready to animate.
 */
package com.sydelia.wifix.ui.widget.airballoon;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;

import com.sydelia.wifix.R;

/**
 * Two stacked bitmap views configured from XML attributes. startAnim() raises and fades in the first,
 * then the second.
 */
public class AirBalloonLayout extends RelativeLayout {
    /**
     * Drawable resource ids for the two balloons, or -1 when the attribute is absent.
     */
    private int balloonOneRes;
    private int balloonTwoRes;
    /**
     * durationTwo times the second balloon's rise and duration times the first balloon's rise. The
     * two fades set no duration, so they use the animator default.
     */
    private int durationTwo;
    private int duration;
    /**
     * Multiplies both the drawn bitmap size and each balloon's rise distance.
     */
    private float scale;
    /**
     * Start and end alpha for both fades. With minAlpha 0.2 and maxAlpha 1, each balloon goes from
     * faint to opaque.
     */
    private float minAlpha;
    private float maxAlpha;
    private BalloonView balloonOne;
    private BalloonView balloonTwo;
    /**
     * A single params object serves both children. Each child fills the parent and is centered in
     * it, so the two balloons overlap exactly.
     */
    private LayoutParams layoutParams;

    /**
     * Reads no attributes and creates no balloons. startAnim() and stopAnim() need a constructor that calls
     * readAttributes.
     */
    public AirBalloonLayout(Context context) {
        super(context);
    }

    public AirBalloonLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public AirBalloonLayout(Context context, AttributeSet attrs,
                            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        // In the layout editor nothing is read and no child is added, so the preview shows an
        // empty layout.
        if (!isInEditMode()) {
            if (attrs == null) {
                throw new IllegalArgumentException("Attributes should be provided to this view,");
            }

            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.AirBalloonLayout);
            // Durations default to 300 ms. Both alphas default to 1, which means no visible fade.
            balloonOneRes = ta.getResourceId(R.styleable.AirBalloonLayout_balloon_one, -1);
            balloonTwoRes = ta.getResourceId(R.styleable.AirBalloonLayout_balloon_two, -1);
            durationTwo = ta.getInt(R.styleable.AirBalloonLayout_balloon_duration_two, 300);
            duration = ta.getInt(R.styleable.AirBalloonLayout_balloon_duration, 300);
            scale = ta.getFloat(R.styleable.AirBalloonLayout_balloon_scale, 1f);
            minAlpha = ta.getFloat(R.styleable.AirBalloonLayout_balloon_min_alpha, 1f);
            maxAlpha = ta.getFloat(R.styleable.AirBalloonLayout_balloon_max_alpha, 1f);
            ta.recycle();
            // Each BalloonView decodes its bitmap in its constructor, so the resource ids and
            // scale must be read before this point.
            balloonOne = new BalloonView(context, balloonOneRes, scale);
            balloonTwo = new BalloonView(context, balloonTwoRes, scale);

            layoutParams = new RelativeLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            addView(balloonOne, layoutParams);
            // balloonTwo is added second, so it draws on top of balloonOne.
            addView(balloonTwo, layoutParams);
        }
    }

    /**
     * Draws one bitmap scaled by scale and centered in whatever size the parent gives it. The
     * bitmap is decoded once in the constructor and reused on every draw.
     */
    private class BalloonView extends View {
        int resId;
        float scale;
        Bitmap bitmap;
        Rect drawBounds;
        Paint paint;

        public BalloonView(Context context, int resId, float scale) {
            super(context);
            this.resId = resId;
            this.scale = scale;
            // Stays hidden until startAnim() makes it visible.
            setVisibility(View.INVISIBLE);
            bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
            // Sets the minimum size to the scaled bitmap, so a 100x80 bitmap at scale 1.5 asks for
            // at least 150x120.
            setMinimumWidth((int) (bitmap.getWidth() * scale));
            setMinimumHeight((int) (bitmap.getHeight() * scale));
            paint = new Paint();
            paint.setAntiAlias(true);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Adds anti-aliasing and bitmap filtering to every draw, so the scaled bitmap is
            // smoothed.
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                    Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            // Centers the scaled bitmap in the view. For a 400x300 view, a 100x80 bitmap and scale
            // 2, the rectangle is left 100, top 70, right 300, bottom 230.
            drawBounds = new Rect(
                    (int) ((getWidth() - bitmap.getWidth() * scale) / 2.0f),
                    (int) ((getHeight() - bitmap.getHeight() * scale) / 2.0f),
                    (int) ((getWidth() - (getWidth() - bitmap.getWidth() * scale) / 2.0f)),
                    (int) ((getHeight() - (getHeight() - bitmap.getHeight() * scale) / 2.0f)));
            // A null source rectangle draws the whole bitmap, stretched into drawBounds.
            canvas.drawBitmap(bitmap, null, drawBounds, paint);
        }
    }

    public void startAnim() {
        // Both views are shown before the set starts. The listener below then hides balloonTwo
        // again until the first rise ends.
        balloonOne.setVisibility(VISIBLE);
        balloonTwo.setVisibility(VISIBLE);
        AnimatorSet animatorSet = new AnimatorSet();
        // The interpolator set on the AnimatorSet is applied to every child animator, so each rise
        // and fade eases in and out.
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());

        // The balloon starts 20*scale pixels below its place and moves up to it. At scale 1.5 that
        // is 30 px.
        ObjectAnimator balloonOneRise = ObjectAnimator
                .ofFloat(balloonOne, "translationY", 20 * scale, 0f);
        balloonOneRise.setDuration(duration);
        balloonOneRise.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Keeps the second balloon hidden while the first one rises.
                balloonTwo.setVisibility(INVISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Shows the second balloon once the first rise finishes, which is also when its
                // own rise and fade begin.
                balloonTwo.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        ObjectAnimator balloonOneFade = ObjectAnimator
                .ofFloat(balloonOne, "Alpha", minAlpha, maxAlpha);

        ObjectAnimator balloonTwoRise = ObjectAnimator
                .ofFloat(balloonTwo, "translationY", 10 * scale, 0f);
        balloonTwoRise.setDuration(durationTwo);
        ObjectAnimator balloonTwoFade = ObjectAnimator
                .ofFloat(balloonTwo, "Alpha", minAlpha, maxAlpha);
        // The first rise and fade start together, and the second rise waits for the first rise to
        // end. The next line ties the second fade to the second rise.
        animatorSet.play(balloonOneRise).with(balloonOneFade).before(balloonTwoRise);
        animatorSet.play(balloonTwoFade).with(balloonTwoRise);
        animatorSet.start();
    }

    /**
     * Only changes visibility. It does not cancel a running startAnim() animation, and translation and
     * alpha keep their last values.
     */
    public void stopAnim() {
        // Both views become invisible, but any running animator keeps updating their properties.
        balloonOne.setVisibility(INVISIBLE);
        balloonTwo.setVisibility(INVISIBLE);
    }
}
