package com.talvelia.tbms_driver;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * The device's position from the platform LocationManager: the newest last known fix of the
 * enabled providers, read on each call. Both coordinates are 0.0 without a fix or without the
 * location permission.
 */
public class GPSTracker {

    private final LocationManager locationManager;

    public GPSTracker(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    private Location getLocation() {
        Location best = null;
        try {
            for (String provider : locationManager.getProviders(true)) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return best;
    }

    public double getLatitude() {
        Location location = getLocation();
        return location != null ? location.getLatitude() : 0.0;
    }

    public double getLongitude() {
        Location location = getLocation();
        return location != null ? location.getLongitude() : 0.0;
    }
}
