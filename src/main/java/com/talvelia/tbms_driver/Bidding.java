/*
 * Gson model for one job open to bidding, as listed by BiddingActivity. Every value arrives as a
 * string, and BiddingActivity reads enableBidding as yes or no to choose between the place-bid and
 * no-bid dialogs.
 */
package com.talvelia.tbms_driver;

import com.google.gson.annotations.SerializedName;

public class Bidding {
    /**
     * The JSON key contains a space, so the annotation is required to map it onto this field.
     */
    @SerializedName("Enable Bidding")
    private String enableBidding;
    @SerializedName("job_id")
    private String jobId;
    @SerializedName("min_bid_price")
    private String minBidPrice;
    @SerializedName("banned_driver")
    private String bannedDriver;
    @SerializedName("job_date")
    private String jobDate;
    @SerializedName("job_time")
    private String jobTime;
    @SerializedName("pickup")
    private String pickup;
    @SerializedName("destination")
    private String destination;
    /**
     * With no annotation, Gson matches the key totalMileage by field name. Gson builds the object
     * through the implicit no-argument constructor, so this initializer runs first. A response
     * without the key therefore leaves an empty string rather than null.
     */
    private String totalMileage = "";
    @SerializedName("highest_bid_till_now")
    private String highestBidTillNow;

    public String getEnableBidding() {
        return enableBidding;
    }

    public void setEnableBidding(String enableBidding) {
        this.enableBidding = enableBidding;
    }

    public String getJobId() {
        return jobId;
    }

    public void setJobId(String jobId) {
        this.jobId = jobId;
    }

    public String getMinBidPrice() {
        return minBidPrice;
    }

    public void setMinBidPrice(String minBidPrice) {
        this.minBidPrice = minBidPrice;
    }

    public String getBannedDriver() {
        return bannedDriver;
    }

    public void setBannedDriver(String bannedDriver) {
        this.bannedDriver = bannedDriver;
    }

    public String getJobDate() {
        return jobDate;
    }

    public void setJobDate(String jobDate) {
        this.jobDate = jobDate;
    }

    public String getJobTime() {
        return jobTime;
    }

    public void setJobTime(String jobTime) {
        this.jobTime = jobTime;
    }

    public String getPickup() {
        return pickup;
    }

    public void setPickup(String pickup) {
        this.pickup = pickup;
    }

    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public String getHighestBidTillNow() {
        return highestBidTillNow;
    }

    public void setHighestBidTillNow(String highestBidTillNow) {
        this.highestBidTillNow = highestBidTillNow;
    }

    public String getTotalMileage() {
        return totalMileage;
    }

    public void setTotalMileage(String totalMileage) {
        this.totalMileage = totalMileage;
    }
}
