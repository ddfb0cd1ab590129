/*
 * Gson model of a stored voice message: its file, sender, receiver, date and text, all kept as the
 * server's strings without parsing. Any key missing from the reply leaves its field null, so any
 * getter can return null.
 */
package com.talvelia.tbms_driver.changes;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The voice note just sent, as the server stored it.
 */
public class SendVoice {

    @SerializedName("msg_file")
    @Expose
    private String msgFile;
    @SerializedName("from_msg")
    @Expose
    private String fromMsg;
    @SerializedName("msg_date")
    @Expose
    private String msgDate;
    @SerializedName("to_msg")
    @Expose
    private String toMsg;
    @SerializedName("msg_text")
    @Expose
    private String msgText;

    public String getMsgFile() {
        return msgFile;
    }

    public String getFromMsg() {
        return fromMsg;
    }

    public String getMsgDate() {
        return msgDate;
    }

    public String getToMsg() {
        return toMsg;
    }

    public String getMsgText() {
        return msgText;
    }

}
