package com.sydelia.wifix.data.entity;

import static org.junit.Assert.*;

import com.sydelia.wifix.network.WifiHelper;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class HotspotGroupingTest {

    private static WifiHotspots spot(String ssid, String bssid, float signal) {
        WifiHotspots h = new WifiHotspots();
        h.setSsid(ssid);
        h.setBssid(bssid);
        h.setSignalQuality(signal);
        return h;
    }

    @Test
    public void sameSsidIsGroupedUnderItsStrongestAndGroupsOrderBySignal() {
        // Three "Cafe" hotspots at 40, 80 and 60, and one "Home" at 70.
        WifiHotspots weak = spot("Cafe", "aa:01", 40);
        WifiHotspots strong = spot("Cafe", "aa:02", 80);
        WifiHotspots middle = spot("Cafe", "aa:03", 60);
        WifiHotspots other = spot("Home", "bb:01", 70);
        // Only the middle one carries a password.
        middle.setPasswords(new ArrayList<>(Arrays.asList("enc")));

        // The input order is mixed, so the grouping must not depend on it.
        List<WifiHotspots> groups = WifiHelper.groupHotspots(new ArrayList<>(Arrays.asList(weak, other, strong, middle)));
        // WifiHotspots' own order: strong (80) comes before other (70).
        Collections.sort(groups);

        assertEquals(Arrays.asList(strong, other), groups);
        // Members run strongest first, and the head is included.
        assertEquals(Arrays.asList(strong, middle, weak), strong.getGroupedHotspots());
        assertEquals(Collections.singletonList(other), other.getGroupedHotspots());
        // the head takes the password a child got from the server
        assertTrue(strong.isShared());
        assertEquals("enc", strong.getPassword());
    }
}
