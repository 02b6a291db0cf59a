/*
 * Holds the friends array that IMService last published, read by screens from any thread. The
 * field is volatile and the array is replaced whole, never changed in place here, so a reader sees
 * either the old list or the new one.
 */
package com.zaltetix.playchat.tools;

import com.zaltetix.playchat.types.FriendInfo;

/**
 * The logged-in user's friends, as IMService last loaded them.
 */
public class FriendController {

	private static final FriendInfo[] NONE = new FriendInfo[0];

	private static volatile FriendInfo[] friendsInfo = NONE;

	// never null; empty before a login
	public static FriendInfo[] getFriendsInfo() {
		return friendsInfo;
	}

	public static void setFriendsInfo(FriendInfo[] friends) {
		// null is mapped to the shared empty array, so getFriendsInfo never returns null.
		friendsInfo = friends != null ? friends : NONE;
	}

	// the friend with this user name, or null
	public static FriendInfo getFriendInfo(String username) {
		if (username == null) {
			return null;
		}
		// Reads the field once, so the loop walks a single array even if a refresh replaces it
		// meanwhile.
		FriendInfo[] friends = friendsInfo;
		for (int i = 0; i < friends.length; i++) {
			// Null entries are skipped, and if a name repeats, the first match wins.
			if (friends[i] != null && username.equals(friends[i].userName)) {
				return friends[i];
			}
		}
		return null;
	}
}
