/*
 * Shows a window with no title whose list is fed by the buddy search results that
 * ConstantForParentLogin holds in static storage.
 */
package com.zaltetix.plachat.parentnavigation;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.widget.ListView;

import com.gardevel.safekidschat.R;
import com.zaltetix.playchat.constants.ConstantForParentLogin;

/**
 * The buddies found by FindBuddyPopUp, each with a button that sends the friend request.
 */
public class AddBuddyPopUp extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.add_buddy_popup);

		// The adapter is given the shared static list itself, not a copy, so the search must have
		// filled it before this screen opens.
		ListView list = (ListView) findViewById(R.id.addSearched_buddyListView);
		list.setAdapter(new LazySearchedBuddiesListAdapter(this,
				new ConstantForParentLogin().getBuddiesReturnedInSearchList()));
	}
}
