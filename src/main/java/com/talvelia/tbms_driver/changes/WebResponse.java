package com.talvelia.tbms_driver.changes;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model of the messages reply: the office's canned messages, {"RESULT":..,"DATA":[{"id":..,"message":..}]}.
 */
public class WebResponse {

    @SerializedName("DATA")
    private List<SpinnerMessagesResponse.SpinnerMessage> dATA;

    public List<SpinnerMessagesResponse.SpinnerMessage> getdATA() {
        return dATA;
    }
}
