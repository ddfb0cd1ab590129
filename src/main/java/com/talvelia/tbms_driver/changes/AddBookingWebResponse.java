/*
 * Maps only DATA.msg of the add_booking reply. RESULT and job_id have no fields here, so Gson
 * skips them, and a reply without DATA makes getdATA return null.
 */
package com.talvelia.tbms_driver.changes;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the add_booking reply: {"RESULT":..,"DATA":{"msg":..,"job_id":..}}.
 */
public class AddBookingWebResponse {

    @SerializedName("DATA")
    @Expose
    private BookingData dATA;

    public BookingData getdATA() {
        return dATA;
    }

    public static class BookingData {

        @SerializedName("msg")
        @Expose
        private String msg;

        public String getMsg() {
            return msg;
        }
    }
}
