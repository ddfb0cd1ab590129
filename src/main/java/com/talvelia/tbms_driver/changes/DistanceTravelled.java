package com.talvelia.tbms_driver.changes;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DistanceTravelled {

    @SerializedName("price")
    @Expose
    private double price;
    /**
     * The charge for 30 minutes of waiting, a whole number sent as a string.
     */
    @SerializedName("waiting_charges_30min")
    @Expose
    private String waitingCharges30min;

    public double getPrice() {
        return price;
    }

    public String getWaitingCharges30min() {
        return waitingCharges30min;
    }

}
