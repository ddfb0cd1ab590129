/*
 * Gson model of a payment reply whose DATA object holds only payment_status. getdATA returns null
 * when DATA is absent, and the status text is kept as sent, with no check on its value.
 */
package com.talvelia.tbms_driver.changes;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ResponseWorldPayNonce {

    @SerializedName("DATA")
    @Expose
    private WorldPayNonce dATA;

    public WorldPayNonce getdATA() {
        return dATA;
    }

    public static class WorldPayNonce {

        /**
         * Null when the payment was not processed.
         */
        @SerializedName("payment_status")
        @Expose
        private String paymentStatus;

        public String getPaymentStatus() {
            return paymentStatus;
        }

    }

}
