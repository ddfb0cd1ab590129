package com.talvelia.tbms_driver.changes;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the driver_job_complete reply to the signed form: {"RESULT":..,"DATA":{"msg":..}}.
 */
public class ResonseDriverJobComplete {

    @SerializedName("DATA")
    private ResponseSingImag.SignImage dATA;

    public ResponseSingImag.SignImage getdATA() {
        return dATA;
    }
}
