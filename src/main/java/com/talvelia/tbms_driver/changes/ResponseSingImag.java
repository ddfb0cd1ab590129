/*
 * Gson model of a reply whose DATA holds one msg string. SignImage is also the DATA type of
 * ResonseDriverJobComplete, so a change here affects both replies.
 */
package com.talvelia.tbms_driver.changes;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ResponseSingImag {

    @SerializedName("DATA")
    @Expose
    private SignImage dATA;

    public SignImage getdATA() {
        return dATA;
    }

    public static class SignImage {

        @SerializedName("msg")
        @Expose
        private String msg;

        public String getMsg() {
            return msg;
        }

    }

}
