/*
 * Gson model of a reply whose DATA object carries one token string, read as getdATA().getToken().
 * Either step gives null when its key is missing.
 */
package com.talvelia.tbms_driver.changes;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ResponseToken {

    @SerializedName("DATA")
    @Expose
    private Token dATA;

    public Token getdATA() {
        return dATA;
    }

    public static class Token {

        @SerializedName("token")
        @Expose
        private String token;

        public String getToken() {
            return token;
        }

    }

}
