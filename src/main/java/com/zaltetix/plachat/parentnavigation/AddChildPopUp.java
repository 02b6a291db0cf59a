/*
 * Reuses AddChild with only two changes. Before AddChild starts, it fills the caller's extras from
 * the saved login preferences. After a child is added, it also sets the shared flag that the home
 * list looks at.
 */
package com.zaltetix.plachat.parentnavigation;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.gardevel.safekidschat.AddChild;
import com.zaltetix.playchat.constants.ConstantForParentLogin;

/**
 * ADD CHILD from the parent's home: AddChild for the logged-in parent. A child added here makes
 * the home list reload (the "newChildAdded" flag).
 */
public class AddChildPopUp extends AddChild {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// AddChild reads these extras in its onCreate.
		SharedPreferences settings = getSharedPreferences("myfile", Context.MODE_PRIVATE);
		// An e-mail missing from the preferences becomes an empty string, and a missing user type
		// becomes "parent".
		getIntent().putExtra("Email_Id", settings.getString("user_email", ""));
		getIntent().putExtra("user_type", settings.getString("user_type", "parent"));
		// super.onCreate comes last so that AddChild finds the extras already in place.
		super.onCreate(savedInstanceState);
	}

	@Override
	public void setOnChildAdded() {
		// The base handling runs first, and the flag then goes into the static map, which every
		// instance reads.
		super.setOnChildAdded();
		new ConstantForParentLogin().addInfoForLogin("newChildAdded", "yes");
	}
}
