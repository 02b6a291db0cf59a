/*
 * Plain data holder for one chat message: alignment, user name, text, sender, receiver and sent
 * date, all strings behind getters and setters that do no checking, so any field left unset reads
 * back as null.
 */
package com.gardevel.safekidschat;

public class Message {

	private String alignment;
	private String userName;
	private String text;
	private String receiver; 
	private String sender; 
	private String date;


	public String getAlignment() {
		return alignment;
	}
	public void setAlignment(String align) {
		this.alignment = align;
	}

	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}

	public void setReceiver(String receiver){
		this.receiver = receiver;
	}

	public String getReceiver(){
		return receiver;
	}

	public void setSender(String sender){
		this.sender = sender;
	}

	public String getSender(){
		return sender;
	}
	/**
	 * The date is stored as whatever string is passed; no format is parsed or enforced.
	 */
	public void setSent_Date(String date){
		this.date = date;
	}
	public String getSent_Date(){
		return date;
	}
	
}
