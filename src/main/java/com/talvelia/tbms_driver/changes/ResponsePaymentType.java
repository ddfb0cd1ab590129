/*
 * Gson model that reads its DATA object into a PaymentType, returned by getPaymentType, which is
 * null when DATA is absent.
 */
package com.talvelia.tbms_driver.changes;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ResponsePaymentType {

    @SerializedName("DATA")
    @Expose
    private PaymentType paymentType;

    public PaymentType getPaymentType() {
        return paymentType;
    }

}
