/*
 * Gson model that wraps DATA as a StripeMessage, which carries only the payment_status text, and
 * is null when DATA is absent.
 */
package com.talvelia.tbms_driver.changes;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ResponseStipePaymentMethod {

    @SerializedName("DATA")
    @Expose
    private StripeMessage dATA;

    public StripeMessage getdATA() {
        return dATA;
    }

}
