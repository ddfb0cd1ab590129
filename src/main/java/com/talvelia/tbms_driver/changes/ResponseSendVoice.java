/*
 * Gson model that wraps the DATA object of a voice-send reply as a SendVoice, which is null when
 * DATA is absent.
 */
package com.talvelia.tbms_driver.changes;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ResponseSendVoice {

    @SerializedName("DATA")
    @Expose
    private SendVoice dATA;

    public SendVoice getdATA() {
        return dATA;
    }

}
