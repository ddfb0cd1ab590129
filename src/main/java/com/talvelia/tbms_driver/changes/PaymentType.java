package com.talvelia.tbms_driver.changes;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The office's payment provider: "stripe", "Worldpay", or anything else for Braintree.
 */
public class PaymentType {

    @SerializedName("payment_type")
    @Expose
    private String paymentType;
    @SerializedName("private_key")
    @Expose
    private String privateKey;

    public String getPaymentType() {
        return paymentType;
    }

    public String getPrivateKey() {
        return privateKey;
    }

}
