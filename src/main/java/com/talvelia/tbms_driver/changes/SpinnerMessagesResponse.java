/*
 * Gson model of a list of canned message texts that maps only each entry's message key, so id is
 * dropped. WebResponse reuses the same SpinnerMessage type for its DATA list, so a change here
 * affects both replies.
 */
package com.talvelia.tbms_driver.changes;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model of the canned-messages reply (type "messages"): {"RESULT":..,"DATA":[{"id":..,"message":..}]}.
 */
public class SpinnerMessagesResponse {

    @SerializedName("DATA")
    @Expose
    private List<SpinnerMessage> dATA;

    public List<SpinnerMessage> getdATA() {
        return dATA;
    }

    public static class SpinnerMessage {

        @SerializedName("message")
        @Expose
        private String message;

        public String getMessage() {
            return message;
        }
    }
}
