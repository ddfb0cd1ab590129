/*
 * Gson model of one leg of a route, reduced to its distance. Distance keeps only the readable
 * text, not a number, and either level is null when its key is absent.
 */
package com.talvelia.tbms_driver.changes;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Leg {

    @SerializedName("distance")
    @Expose
    private Distance distance;

    public Distance getDistance() {
        return distance;
    }

    public static class Distance {

        @SerializedName("text")
        @Expose
        private String text;

        public String getText() {
            return text;
        }

    }

}
