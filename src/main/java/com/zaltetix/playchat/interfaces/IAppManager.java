/*
 * Lets bound screens call IMService to check the network, log in, send messages, answer friend
 * requests and exit. authenticateUser starts the background refresh, and exit stops it and clears
 * the user.
 */
package com.zaltetix.playchat.interfaces;

import java.io.UnsupportedEncodingException;

/**
 * What the screens ask of IMService through its binder.
 */
public interface IAppManager {

	/**
	 * Also stores the result in IMService's static haveConnectedNet.
	 */
	public boolean isNetworkConnected();

	/**
	 * The back end's answer (one line holding userKey='..' and the other fields), or "0" when
	 * the user is refused or the request fails.
	 */
	public String authenticateUser(String usernameText, String passwordText, String usertype) throws UnsupportedEncodingException;

	/**
	 * False until a login gets an answer containing userKey, and false again after exit.
	 */
	public boolean isUserAuthenticated();

	// true when the back end took the message
	public boolean sendMessage(String username, String tousername, String message) throws UnsupportedEncodingException;

	// both are comma-separated user names; makes a network call, so not on the UI thread
	public void sendFriendsReqsResponse(String approvedFriendNames, String discardedFriendNames);

	public void exit();
}
