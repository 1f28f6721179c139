package com.sydelia.wifix;

import static org.junit.Assert.*;

import com.sydelia.wifix.analytics.AnalyticsHub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WifixApplicationTest {

    @Test
    public void theManifestApplicationSetsUpAnalyticsForEveryCaller() {
        assertSame(RuntimeEnvironment.getApplication(), WifixApplication.getInstance());
        // throws NullPointerException while the trackers are not initialised
        AnalyticsHub.getInstance().trackHotspotClick("OPEN", 80);
        AnalyticsHub.getInstance().trackFirstQueryTime(1200);
    }
}
