package com.sydelia.wifix.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.sydelia.wifix.R;
import com.sydelia.wifix.ui.widget.airballoon.AirBalloonLayout;
import com.sydelia.wifix.ui.widget.rippleLayout.RippleLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WidgetViewsTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void rippleRunsOneWaveAndReportsStartAndEnd() {
        RippleLayout ripple = new RippleLayout(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.ripple_duration, "300").build());
        final List<String> events = new ArrayList<>();
        ripple.setQueryProgressInterface(new RippleLayout.RippleCallback() {
            @Override
            public void onRippleStart() {
                events.add("start");
            }

            @Override
            public void onRippleEnd() {
                events.add("end");
            }
        });
        ripple.startRipple();
        assertEquals("start", events.get(0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals("end", events.get(1));
    }

    @Test
    public void balloonsReadTheirArtFromAttributesAndShowWhileAnimating() {
        AirBalloonLayout balloons = new AirBalloonLayout(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.balloon_one, "@drawable/air_balloon_one")
                .addAttribute(R.attr.balloon_two, "@drawable/air_balloon_two")
                .addAttribute(R.attr.balloon_scale, "2").build());
        View first = balloons.getChildAt(0);
        assertEquals(48, first.getMinimumWidth());
        balloons.startAnim();
        assertEquals(View.VISIBLE, first.getVisibility());
        balloons.stopAnim();
        assertEquals(View.INVISIBLE, first.getVisibility());
    }

    @Test
    public void guideCoversTheWindowUntilTappedAway() {
        Button target = new Button(activity);
        activity.setContentView(target);
        final GuideView[] guide = new GuideView[1];
        guide[0] = GuideView.Builder.newInstance(activity)
                .setTargetView(target)
                .setCustomView(new Button(activity))
                .setDirection(GuideView.Direction.BOTTOM)
                .setShape(GuideView.MyShape.RECTANGULAR)
                .setBgColor(0x99000000)
                .setRadius(10)
                .setOnGuideClickListener(new GuideView.Listener() {
                    @Override
                    public void onGuideClick() {
                        guide[0].hide();
                    }
                })
                .build();
        guide[0].show();
        FrameLayout decor = (FrameLayout) activity.getWindow().getDecorView();
        assertSame(decor, guide[0].getParent());
        guide[0].performClick();
        assertNull(guide[0].getParent());
    }

    @Test
    public void loadingDialogSpinsWhileShown() {
        LoadingDialog loading = new LoadingDialog(activity, R.style.LoadingDialogStyle);
        loading.init();
        loading.setLoading(true);
        assertTrue(loading.dialog.isShowing());
        assertTrue(((ProgressWheel) loading.dialog.findViewById(R.id.dialog_loading)).isSpinning());
        loading.setLoading(false);
        assertFalse(loading.dialog.isShowing());
    }
}
