/*
 * Gson model that holds a payment_status string as the server sent it, and it is null when the key
 * is missing.
 */
package com.talvelia.tbms_driver.changes;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class StripeMessage {

    @SerializedName("payment_status")
    @Expose
    private String paymentStatus;

    public String getPaymentStatus() {
        return paymentStatus;
    }

}
