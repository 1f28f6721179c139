package com.sydelia.wifix.permission;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionRequesterTest {

    private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION};
    private static final int[] GRANTED = {PackageManager.PERMISSION_GRANTED};
    private static final int[] DENIED = {PackageManager.PERMISSION_DENIED};

    private Activity activity;
    private PermissionRequester requester;
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        requester = new PermissionRequester(activity);
        requester.setCallback(new PermissionCallback() {
            public void onDenied(int code) { calls.add("denied " + code); }
            public void onDeniedAgain(int code) { calls.add("deniedAgain " + code); }
            public void onNeverAsk(int code) { calls.add("neverAsk " + code); }
            public void onExecute(int code) { calls.add("execute " + code); }
        });
    }

    private void rationale(boolean show) {
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(LOCATION[0], show);
    }

    @Test
    public void aHeldPermissionRunsAtOnceAndAMissingOneIsAskedFor() {
        requester.requestPermissions(LOCATION, 133);
        assertEquals(133, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertTrue(calls.isEmpty());
        requester.onPermissionsResult(133, LOCATION, GRANTED);
        shadowOf(activity).grantPermissions(LOCATION);
        requester.requestPermissions(LOCATION, 134);
        assertEquals(List.of("execute 133", "execute 134"), calls);
    }

    @Test
    public void aRefusalIsRoutedByWhatTheSystemWillStillAsk() {
        requester.requestPermissions(LOCATION, 133);
        rationale(true);
        requester.onPermissionsResult(133, LOCATION, DENIED);
        requester.requestPermissions(LOCATION, 133);
        requester.onPermissionsResult(133, LOCATION, DENIED);
        rationale(false);
        requester.onPermissionsResult(133, LOCATION, DENIED);
        assertEquals(List.of("denied 133", "deniedAgain 133", "neverAsk 133"), calls);
    }
}
