/*
 * Carries one chat message as plain strings with getters and setters. Values are stored unchanged,
 * so the date stays text in the format noted on Sentdate.
 */
package com.zaltetix.plachat.childChatHistoryWithFriends;

/**
 * One message of a chat history, as read from loadChatHistory.
 */
public class Chat {

	private String Sender;
	private String Receiver;
	private String Message;
	private String Read;
	// "yyyy-MM-dd HH:mm:ss"
	private String Sentdate;

	public String getSender() {
		return Sender;
	}

	public void setSender(String sender) {
		Sender = sender;
	}

	public String getReceiver() {
		return Receiver;
	}

	public void setReceiver(String receiver) {
		Receiver = receiver;
	}

	public String getMessage() {
		return Message;
	}

	public void setMessage(String message) {
		Message = message;
	}

	public void setRead(String read) {
		Read = read;
	}

	public String getSentdate() {
		return Sentdate;
	}

	public void setSentdate(String sentdate) {
		Sentdate = sentdate;
	}
}
