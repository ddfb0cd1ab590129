package com.talvelia.tbms_driver;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/** The device's geocoder for the navigation buttons: it finds no match (Robolectric's own waits for a lookup service). */
@Implements(Geocoder.class)
public class NoMatchGeocoder {
    @Implementation
    protected List<Address> getFromLocationName(String locationName, int maxResults) {
        return new ArrayList<>();
    }
}
