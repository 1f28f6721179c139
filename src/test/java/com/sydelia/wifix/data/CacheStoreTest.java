package com.sydelia.wifix.data;

import static org.junit.Assert.*;

import com.sydelia.wifix.data.entity.WifiHotspots;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class CacheStoreTest {

    @Test
    public void anEntryReadsAsAbsentOnceItsMillisecondsHavePassed() throws Exception {
        CacheStore store = CacheStore.getInstance(RuntimeEnvironment.getApplication());
        store.putStringExpiring("token", "abc", 86400 * 1000);
        store.putJson("1", new JSONObject("{\"ssid\":\"A\"}"), 50);
        assertEquals("abc", store.getString("token"));
        assertEquals("A", store.getJson("1").getString("ssid"));
        Thread.sleep(100);
        assertEquals("abc", store.getString("token"));
        assertNull(store.getJson("1"));
    }

    @Test
    public void aQueuedShareSurvivesAsAList() {
        CacheStore store = CacheStore.getInstance(RuntimeEnvironment.getApplication());
        WifiHotspots spot = new WifiHotspots();
        spot.setSsid("A");
        ArrayList<WifiHotspots> queue = new ArrayList<>();
        queue.add(spot);
        store.putList("SHARE_CACHE", queue);
        assertEquals("A", ((WifiHotspots) store.getList("SHARE_CACHE").get(0)).getSsid());
        store.remove("SHARE_CACHE");
        assertNull(store.getList("SHARE_CACHE"));
    }
}
