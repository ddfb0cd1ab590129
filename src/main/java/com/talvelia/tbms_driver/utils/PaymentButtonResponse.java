/*
 * Reply model for APIService.paymentButtons. SerializedName maps the JSON keys RESULT and DATA
 * onto two string fields, which are read and written through plain accessors.
 */
package com.talvelia.tbms_driver.utils;

import com.google.gson.annotations.SerializedName;

public class PaymentButtonResponse {
    @SerializedName("RESULT")
    private String RESULT;
    @SerializedName("DATA")
    private String DATA;

    public String getrESULT() {
        return RESULT;
    }

    public void setrESULT(String rESULT) {
        this.RESULT = rESULT;
    }

    public String getdATA() {
        return DATA;
    }

    public void setdATA(String dATA) {
        this.DATA = dATA;
    }

}
