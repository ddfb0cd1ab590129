/*
 * Gson model whose DATA array becomes Updatemeterfare items that have no fields, so only the
 * number of entries remains after parsing.
 */
package com.talvelia.tbms_driver.changes;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UpdatemeterfareResoponse {

    @SerializedName("DATA")
    @Expose
    private List<Updatemeterfare> dATA = null;

    public List<Updatemeterfare> getdATA() {
        return dATA;
    }

}
