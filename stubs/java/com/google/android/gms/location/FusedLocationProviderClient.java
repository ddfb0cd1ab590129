// Stand-in for Google Play services' fused location client (com.google.android.gms.location):
// the last location is the platform LocationManager's last known fix (GPS, then network, then the
// fused and passive providers), or null when there is none, as with the real client.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.tasks.Task;

public class FusedLocationProviderClient {

    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER,
            LocationManager.NETWORK_PROVIDER, "fused", LocationManager.PASSIVE_PROVIDER};

    private final LocationManager locationManager;

    FusedLocationProviderClient(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public Task<Location> getLastLocation() {
        Location location = null;
        for (String provider : PROVIDERS) {
            location = locationManager.getLastKnownLocation(provider);
            if (location != null) {
                break;
            }
        }
        return new Task<>(location);
    }
}
