/*
 * Gson model of a payment reply, reduced to DATA.success. A missing success key leaves the
 * primitive at false, so a missing key reads as failure, and getdATA is null without DATA.
 */
package com.talvelia.tbms_driver.changes;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ResponsePayment {

    @SerializedName("DATA")
    @Expose
    private Payment dATA;

    public Payment getdATA() {
        return dATA;
    }

    public static class Payment {

        @SerializedName("success")
        @Expose
        private boolean success;

        public boolean getSuccess() {
            return success;
        }

    }

}
