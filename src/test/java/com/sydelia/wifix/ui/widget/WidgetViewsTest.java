package com.sydelia.wifix.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.sydelia.wifix.R;
import com.sydelia.wifix.ui.home.HomeScreenTest;
import com.sydelia.wifix.ui.widget.airballoon.AirBalloonLayout;
import com.sydelia.wifix.ui.widget.floatview.FloatWindowView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WidgetViewsTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void balloonsReadTheirArtFromAttributesAndShowWhileAnimating() {
        AirBalloonLayout balloons = new AirBalloonLayout(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.balloon_one, "@drawable/air_balloon_one")
                .addAttribute(R.attr.balloon_two, "@drawable/air_balloon_two")
                .addAttribute(R.attr.balloon_scale, "2").build());
        View first = balloons.getChildAt(0);
        assertEquals(48, first.getMinimumWidth());
        // The balloons are visible only while animating and turn invisible once stopped.
        balloons.startAnim();
        assertEquals(View.VISIBLE, first.getVisibility());
        balloons.stopAnim();
        assertEquals(View.INVISIBLE, first.getVisibility());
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

    @Test
    public void scannersReportOneItemPerTurnAndScanAgainAfterFinishing() {
        final List<String> events = new ArrayList<>();
        RadarView.ScanningListener log = new RadarView.ScanningListener() {
            public void onScanItem(int itemIndex, float angle) {
                events.add("item " + itemIndex);
            }
            public void onScanFinished() {
                events.add("finished");
            }
        };
        RadarView radar = new RadarView(activity);
        CirlcleView circle = new CirlcleView(activity);
        // Added to the content view so both views are attached and their animations get frames.
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.addView(radar);
        content.addView(circle);
        // With two items per scan, each run reports "item 0", "item 1", then "finished".
        radar.setMaxScanItemCount(2);
        circle.setMaxScanItemCount(2);
        radar.setScanningListener(log);
        circle.setScanningListener(log);
        // Each view is started twice to show that a finished scan can start again; the event log
        // is cleared before each run.
        for (Runnable startScan : new Runnable[]{radar::startScan, radar::startScan, circle::startScan, circle::startScan}) {
            events.clear();
            startScan.run();
            HomeScreenTest.waitFor(() -> events.contains("finished"), 10);
            assertEquals(Arrays.asList("item 0", "item 1", "finished"), events);
        }
    }

    @Test
    public void arcProgressBarMadeInCodeMovesAndReportsReachingItsMaximum() {
        // -1 means no progress has been reported yet.
        final float[] shown = {-1};
        final boolean[] complete = {false};
        ColorArcProgressBar bar = new ColorArcProgressBar(activity);
        bar.setProgressListener(new ColorArcProgressBar.ProgressListener() {
            public void onProgressChanged(float progress) {
                shown[0] = progress;
            }
            public void onComplete() {
                complete[0] = true;
            }
        });
        bar.setCurrentValues(50);
        // The condition is false, so all six rounds run: 3 s of looper time for the animation.
        HomeScreenTest.waitFor(() -> false, 6);
        assertEquals(50, shown[0], 0.01);
        assertFalse(complete[0]);
        // The maximum is lowered to 60 so that a value of 60 reaches it and fires onComplete.
        bar.setMaxValues(60);
        bar.setCurrentValues(60);
        HomeScreenTest.waitFor(() -> complete[0], 6);
        assertEquals(60, shown[0], 0.01);
        assertTrue(complete[0]);
    }

    @Test
    public void floatWindowFollowsTheFingerAndDocksToTheEdgeItIsDraggedTo() {
        // Created as an empty anonymous subclass; nothing is overridden.
        FloatWindowView window = new FloatWindowView(activity) {};
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(100, 100,
                WindowManager.LayoutParams.TYPE_APPLICATION, 0, PixelFormat.TRANSLUCENT);
        // LEFT|TOP makes params.x and params.y offsets from the top-left corner, which the asserts
        // below compare against.
        params.gravity = Gravity.LEFT | Gravity.TOP;
        window.setParams(params);
        activity.getWindowManager().addView(window, params);
        // Waits for layout so the window has its size before it is dragged.
        HomeScreenTest.waitFor(() -> window.getWidth() > 0, 4);
        int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        window.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // The finger moves from (10,10) by screenWidth/2 and 20, and the window follows by the
        // same amounts from (0,0): on a screen 320 wide, x = 160 and y = 20.
        window.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10 + screenWidth / 2, 30, 0));
        assertEquals(screenWidth / 2, params.x);
        assertEquals(20, params.y);
        // Released past the middle of the screen, the window docks to the right edge, leaving x at
        // screen width minus its 100 px width: on a screen 320 wide, 220.
        window.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, screenWidth - 40, 30, 0));
        window.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, screenWidth - 40, 30, 0));
        assertEquals(screenWidth - 100, params.x);
    }
}
