/*
 * Gson model for a bidding list response: RESULT as a status string, and DATA as a list of Bidding
 * that stays null when absent.
 */
package com.talvelia.tbms_driver;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ResponseBiddingList {

    @SerializedName("DATA")
    private List<Bidding> dATA = null;
    @SerializedName("RESULT")
    private String rESULT;

    public String getrESULT() {
        return rESULT;
    }

    public void setrESULT(String rESULT) {
        this.rESULT = rESULT;
    }

    public List<Bidding> getdATA() {
        return dATA;
    }

    public void setdATA(List<Bidding> dATA) {
        this.dATA = dATA;
    }

}
