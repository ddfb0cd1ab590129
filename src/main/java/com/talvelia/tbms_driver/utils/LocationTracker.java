/*
 * Holds a fused location client bound to a context and builds a high-accuracy location request.
 */
package com.talvelia.tbms_driver.utils;

import android.content.Context;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

public class LocationTracker {

    Context context;
    private FusedLocationProviderClient mFusedLocationClient;


    LocationTracker(Context context) {
        this.context = context;
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(context);

    }

    protected void createLocationRequest() {
        LocationRequest mLocationRequest = new LocationRequest();
        // Intervals are in milliseconds: updates are wanted every 10 s, but they may arrive as
        // often as every 5 s when other requests produce fixes.
        mLocationRequest.setInterval(10000);
        mLocationRequest.setFastestInterval(5000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }
}
