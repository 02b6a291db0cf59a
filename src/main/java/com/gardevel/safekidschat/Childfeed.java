/*
 * Keeps an in-memory store of the children added while the process lives. It holds them twice: as
 * a list in insertion order for display and as a map keyed by id for lookup. addItem writes both
 * so they stay in step. Both collections are static and unsynchronized, so callers on other
 * threads need their own locking, and the data is gone when the process ends.
 */
package com.gardevel.safekidschat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The children added during this run of the app (AddChild's list and form share it).
 */
public class Childfeed {

	// in the order they were added
	public static List<Child> ITEMS = new ArrayList<Child>();

	// by id
	public static Map<String, Child> ITEM_MAP = new HashMap<String, Child>();

	/**
	 * A repeated id adds a second row to the list, but the map keeps only the newest child for
	 * that id.
	 */
	public static void addItem(Child item) {
		ITEMS.add(item);
		ITEM_MAP.put(item.getId(), item);
	}

	/**
	 * One child as entered in the form.
	 */
	public static class Child {

		private String id;
		private String name;
		private String birthdate;
		private String gender;
		private String username;
		private String password;
		private String email;

		/**
		 * No field is checked, so nulls are stored as given.
		 */
		public Child(String id, String name, String birthdate, String gender,
				String username, String password, String email) {
			this.id = id;
			this.name = name;
			this.birthdate = birthdate;
			this.gender = gender;
			this.username = username;
			this.password = password;
			this.email = email;
		}

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public String getBirthdate() {
			return birthdate;
		}

		public String getGender() {
			return gender;
		}

		public String getUsername() {
			return username;
		}

		public String getPassword() {
			return password;
		}

		public String getEmail() {
			return email;
		}

		// the list shows the name
		@Override
		public String toString() {
			return name;
		}
	}
}
