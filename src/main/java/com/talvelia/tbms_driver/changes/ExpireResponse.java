/*
 * Gson model of the expire_driver reply. getdATA returns null when DATA is missing, and both
 * Expire fields are kept as the server's strings without parsing. Either field is null if its key
 * is absent.
 */
package com.talvelia.tbms_driver.changes;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the expire_driver reply: {"RESULT":..,"DATA":{"expired":"yes|no","expiry_date":..}}.
 */
public class ExpireResponse {

    @SerializedName("DATA")
    private Expire dATA;

    public Expire getdATA() {
        return dATA;
    }

    public static class Expire {

        @SerializedName("expired")
        private String expired;
        @SerializedName("expiry_date")
        private String expiryDate;

        public String getExpired() {
            return expired;
        }

        public String getExpiryDate() {
            return expiryDate;
        }
    }
}
