/*
 * Gson model of the vehicle_type reply that keeps only each entry's vehicle_type text. Gson skips
 * vehicle_id because it is not mapped, and CommentsActivity turns the list into spinner entries in
 * reply order.
 */
package com.talvelia.tbms_driver.changes;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model of the vehicle_type reply: {"RESULT":..,"DATA":[{"vehicle_id":..,"vehicle_type":..}]}.
 */
public class ResponseVehicle {

    @SerializedName("DATA")
    @Expose
    private List<Vehicle> dATA;

    public List<Vehicle> getdATA() {
        return dATA;
    }

    public static class Vehicle {

        @SerializedName("vehicle_type")
        @Expose
        private String vehicleType;

        public String getVehicleType() {
            return vehicleType;
        }
    }
}
