/*
 * Holds the five string values of a signature upload, each of which Gson maps to the JSON key
 * named in its annotation.
 */
package com.talvelia.tbms_driver.changes;

import com.google.gson.annotations.SerializedName;

public class PostSignImage {


    /**
     * Gson reads and writes this field under the key sign_img instead of the field name, and the
     * other four fields are mapped the same way.
     */
    @SerializedName("sign_img")
    private String signImg;

    @SerializedName("driver_id")
    private String driverId;

    @SerializedName("job_id")
    private String jobId;


    @SerializedName("dispatch")
    private String dispatch;

    @SerializedName("office_name")
    private String officeName;

    public String getJobId() {
        return jobId;
    }

    public void setJobId(String jobId) {
        this.jobId = jobId;
    }

    public String getDriverId() {
        return driverId;
    }

    public void setDriverId(String driverId) {
        this.driverId = driverId;
    }

    public String getSignImg() {
        return signImg;
    }

    public void setSignImg(String signImg) {
        this.signImg = signImg;
    }

    public String getDispatch() {
        return dispatch;
    }

    public void setDispatch(String dispatch) {
        this.dispatch = dispatch;
    }

    public String getOfficeName() {
        return officeName;
    }

    public void setOfficeName(String officeName) {
        this.officeName = officeName;
    }
}
