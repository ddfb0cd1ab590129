package com.talvelia.tbms_driver;

/**
 * One inbox entry of Message_List: the server's "id" and "msg_text".
 */
public class Message {
	private String messageId;
	private String message;

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
