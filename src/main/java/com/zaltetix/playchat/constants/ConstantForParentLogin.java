/*
 * Keeps login values in a static synchronized map and search hits in a static synchronized list,
 * so instances made anywhere read and write the same data. A search runs as one clear, then one
 * populate call per hit, then readers take the list.
 */
package com.zaltetix.playchat.constants;

import com.zaltetix.plachat.parentnavigation.BuddyReturnedInSearch;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The logged-in user's data (ids, e-mail, type, permissions, flags) and the last buddy search.
 * Every caller makes its own instance, so the storage is static and shared by all of them.
 */
public class ConstantForParentLogin {

	/**
	 * Each single call is locked; iterating the list still needs a lock held on the list, as
	 * Collections.synchronizedList requires.
	 */
	private static final Map<String, String> loginInfo = Collections
			.synchronizedMap(new HashMap<String, String>());

	private static final List<BuddyReturnedInSearch> buddiesReturnedInSearch = Collections
			.synchronizedList(new ArrayList<BuddyReturnedInSearch>());

	public void addInfoForLogin(String key, String value) {
		// A second put with the same key replaces the earlier value.
		loginInfo.put(key, value);
	}

	// null when the key was never added
	public String getValueFromKey(String key) {
		return loginInfo.get(key);
	}

	public void clearBuddiesReturnedInSearchList() {
		buddiesReturnedInSearch.clear();
	}

	// the shared list itself, never null
	public List<BuddyReturnedInSearch> getBuddiesReturnedInSearchList() {
		return buddiesReturnedInSearch;
	}

	public void populateBuddiesReturnedInSearchList(BuddyReturnedInSearch buddy) {
		buddiesReturnedInSearch.add(buddy);
	}
}
