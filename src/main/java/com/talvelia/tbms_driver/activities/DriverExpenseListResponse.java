/*
 * Gson model of a driver expense list reply, with the RESULT string, the DATA list of entries and
 * the totalexpense string, read through getters and setters.
 */
package com.talvelia.tbms_driver.activities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DriverExpenseListResponse {

    @SerializedName("RESULT")
    @Expose
    private String result;
    @SerializedName("DATA")
    @Expose
    private List<DriverExpenseList> data = null;
    @SerializedName("totalexpense")
    @Expose
    private String totalexpense;

    public String getrESULT() {
        return result;
    }

    public void setrESULT(String result) {
        this.result = result;
    }

    public List<DriverExpenseList> getdATA() {
        return data;
    }

    public void setdATA(List<DriverExpenseList> data) {
        this.data = data;
    }

    public String getTotalexpense() {
        return totalexpense;
    }

    public void setTotalexpense(String totalexpense) {
        this.totalexpense = totalexpense;
    }

}
