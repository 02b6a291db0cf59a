/*
 * Holds one buddy's fields as strings, set one at a time and read back unchanged. Nothing is
 * checked or converted, and fields that were never set stay null, as in header rows where only the
 * name is set.
 */
package com.zaltetix.plachat.childChatHistoryWithFriends;

/**
 * One buddy of a child, as read from loadFriendList / loadRequestedFriendList. The child's
 * details list also uses it for its header rows, which only have a name.
 */
public class Buddy {

	/**
	 * The fields start with a capital letter, so they differ from the setter parameters and need
	 * no "this.".
	 */
	private String Id;
	private String Name;
	private String Username;
	private String Approved;
	private String Image;
	private String Status;

	public String getId() {
		return Id;
	}

	public void setId(String id) {
		Id = id;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public String getUsername() {
		return Username;
	}

	public void setUsername(String username) {
		Username = username;
	}

	// "1" when the buddy link is approved
	public String getApproved() {
		return Approved;
	}

	public void setApproved(String approved) {
		Approved = approved;
	}

	public String getImage() {
		return Image;
	}

	public void setImage(String image) {
		Image = image;
	}

	public String getStatus() {
		return Status;
	}

	public void setStatus(String status) {
		Status = status;
	}
}
