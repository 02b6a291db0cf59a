/*
 * Mutable holder for one search hit, filled by setters and read back through getters. ParentId can
 * be written but has no getter.
 */
package com.zaltetix.plachat.parentnavigation;

/**
 * One user found by buddyLookUp.
 */
public class BuddyReturnedInSearch {

	private String Id;
	private String ParentId;
	private String Name;
	private String UserName;
	/**
	 * Whatever text the search returned for the picture; nothing is loaded here.
	 */
	private String Image;

	public String getId() {
		return Id;
	}

	public void setId(String id) {
		Id = id;
	}

	public void setParentId(String parentId) {
		ParentId = parentId;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public String getUserName() {
		return UserName;
	}

	public void setUserName(String userName) {
		UserName = userName;
	}

	public String getImage() {
		return Image;
	}

	public void setImage(String image) {
		Image = image;
	}
}
