/*
 * Gson model that pairs the RESULT string with a DistanceTravelled taken from DATA. Either getter
 * returns null when its key is absent.
 */
package com.talvelia.tbms_driver.changes;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ResponseDistanceTravelled {

    @SerializedName("RESULT")
    @Expose
    private String rESULT;
    @SerializedName("DATA")
    @Expose
    private DistanceTravelled dATA;

    public String getrESULT() {
        return rESULT;
    }

    public DistanceTravelled getdATA() {
        return dATA;
    }

}
