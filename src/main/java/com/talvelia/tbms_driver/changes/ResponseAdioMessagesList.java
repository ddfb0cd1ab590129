/*
 * Gson model of a reply whose DATA array becomes a list of AdioRecordingItem, and the list is null
 * when DATA is missing.
 */
package com.talvelia.tbms_driver.changes;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ResponseAdioMessagesList {

    @SerializedName("DATA")
    @Expose
    private List<AdioRecordingItem> dATA = null;

    public List<AdioRecordingItem> getdATA() {
        return dATA;
    }

}
