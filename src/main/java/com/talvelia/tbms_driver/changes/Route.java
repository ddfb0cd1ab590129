/*
 * Gson model of one route that keeps its legs list, which is null when the reply has no legs key.
 */
package com.talvelia.tbms_driver.changes;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Route {

    @SerializedName("legs")
    @Expose
    private List<Leg> legs = null;

    public List<Leg> getLegs() {
        return legs;
    }

}
