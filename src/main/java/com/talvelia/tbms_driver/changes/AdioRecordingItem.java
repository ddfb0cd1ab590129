/*
 * Holds one voice note's file location, sender, receiver, date and text as strings. Gson fills the
 * fields from the SerializedName keys when it parses a reply, and the setters let code build an
 * item by hand. A key missing from the JSON leaves its field null, which AdioAdapter's from-to
 * line shows as "null".
 */
package com.talvelia.tbms_driver.changes;

import com.google.gson.annotations.SerializedName;

/**
 * One voice note of the voice_msgs_list reply's DATA (also built from a send_voice_msg reply).
 */
public class AdioRecordingItem {
    @SerializedName("msg_file")
    private String msgFile;
    @SerializedName("from_msg")
    private String fromMsg;
    @SerializedName("to_msg")
    private String toMsg;
    @SerializedName("msg_date")
    private String msgDate;
    @SerializedName("msg_text")
    private String msgText;

    public String getMsgFile() {
        return msgFile;
    }

    public void setMsgFile(String msgFile) {
        this.msgFile = msgFile;
    }

    public String getFromMsg() {
        return fromMsg;
    }

    public void setFromMsg(String fromMsg) {
        this.fromMsg = fromMsg;
    }

    public String getToMsg() {
        return toMsg;
    }

    public void setToMsg(String toMsg) {
        this.toMsg = toMsg;
    }

    public String getMsgDate() {
        return msgDate;
    }

    public void setMsgDate(String msgDate) {
        this.msgDate = msgDate;
    }

    public String getMsgText() {
        return msgText;
    }

    public void setMsgText(String msgText) {
        this.msgText = msgText;
    }
}
