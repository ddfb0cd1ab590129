/*
 * Gson model mapping a response's RESULT and DATA to strings; the bid dialog shows DATA as a toast
 * and passes it to its listener.
 */
package com.talvelia.tbms_driver;

import com.google.gson.annotations.SerializedName;

public class ResponseUpdateLocation
{

    @SerializedName("RESULT")
    private String rESULT;
    @SerializedName("DATA")
    private String dATA;

    public String getrESULT() {
        return rESULT;
    }

    public void setrESULT(String rESULT) {
        this.rESULT = rESULT;
    }

    public String getdATA() {
        return dATA;
    }

    public void setdATA(String dATA) {
        this.dATA = dATA;
    }

}
