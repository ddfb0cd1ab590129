/*
 * Only routes is mapped, and it stays null, not empty, when the reply has no routes key.
 */
package com.talvelia.tbms_driver.changes;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Google's directions reply: routes[].legs[].distance.
 */
public class MileageResponse {

    @SerializedName("routes")
    @Expose
    private List<Route> routes = null;

    public List<Route> getRoutes() {
        return routes;
    }

}
