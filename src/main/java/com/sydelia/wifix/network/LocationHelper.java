package com.sydelia.wifix.network;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * Reports the device position, as latitude and longitude strings, to the callback: the last known
 * fix straight away, then every update of the network and GPS providers until stopLocation.
 */
public class LocationHelper {

    public interface LocationCallback {
        void onLocation(String lat, String lng);
    }

    private static LocationHelper instance;

    private final LocationManager locationManager;
    private LocationCallback callback;

    private final LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            report(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    private LocationHelper(Context context) {
        // The application context, so the singleton holds no activity.
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public static synchronized LocationHelper getInstance(Context context) {
        if (instance == null) {
            instance = new LocationHelper(context);
        }
        return instance;
    }

    /**
     * Starts the location updates that feed the callback. Throws SecurityException when the
     * location permission is not granted.
     */
    public void setLocationCallback(LocationCallback callback) {
        // Calling again replaces the callback. The same listener object is registered again, which
        // updates its request rather than adding a second one.
        this.callback = callback;
        // The network provider comes first, so its last fix is reported before the GPS one. Up to
        // two positions can arrive at once, and a disabled provider reports nothing.
        for (String provider : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}) {
            if (locationManager.isProviderEnabled(provider)) {
                // The last fix may be old, or null; report drops a null.
                report(locationManager.getLastKnownLocation(provider));
                // For each provider, updates come at least 60 s and 100 m apart and are delivered
                // on the main thread.
                locationManager.requestLocationUpdates(provider, 60 * 1000, 100, listener, Looper.getMainLooper());
            }
        }
    }

    public void stopLocation() {
        locationManager.removeUpdates(listener);
        // Cleared after removing updates, so a report still in flight is dropped.
        callback = null;
    }

    private void report(Location location) {
        if (location != null && callback != null) {
            callback.onLocation(String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()));
        }
    }
}
