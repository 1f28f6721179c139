package com.sydelia.wifix.ui.widget.dialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import com.sydelia.wifix.R;
import com.sydelia.wifix.data.entity.WifiHotspots;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The connected hotspot's menu, opened and wired the way WifiHomePresenter.onMoreClick does. */
@RunWith(RobolectricTestRunner.class)
public class HotspotMenuDialogTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> clicked = new ArrayList<>();

    private View.OnClickListener log(final String name) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicked.add(name);
            }
        };
    }

    private static WifiHotspots hotspot(String ssid) {
        WifiHotspots h = new WifiHotspots();
        h.setSsid(ssid);
        return h;
    }

    /** The sheet binds its buttons once it is attached to the window. */
    private static void show(Dialog d) {
        d.show();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(Dialog d, int... ids) {
        for (int id : ids) {
            d.findViewById(id).performClick();
        }
    }

    @Test
    public void connectedHotspotMenuRunsDetailShareDisconnectForget() {
        HotspotMenuDialog d = new HotspotMenuDialog(activity);
        d.setHotspot(hotspot("Office"));
        d.setDetailClickListener(log("detail"));
        d.setShareClickListener(log("share"));
        d.setDisconnectClickListener(log("disconnect"));
        d.setForgetClickListener(log("forget"));
        show(d);
        click(d, R.id.ll_bottom_detect, R.id.ll_bottom_share, R.id.ll_bottom_disconncet, R.id.ll_bottom_forget);
        assertEquals(Arrays.asList("detail", "share", "disconnect", "forget"), clicked);
    }
}
