/*
 * Hosts the parent's home. onCreate hands the child list fragment this activity as its listener. A
 * selected child row then either fills the inbox pane in place or opens ChildChatHistory as a
 * screen of its own. The heading TextView is kept in a static field, so setChildInboxName works
 * without an instance.
 */
package com.zaltetix.plachat.parentnavigation;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.widget.TextView;

import com.gardevel.safekidschat.R;
import com.zaltetix.playchat.tools.FriendController;

/**
 * The parent's home: the list of children and menu rows, and on a large screen the selected
 * child's messages beside it.
 */
public class ChildListActivity extends FragmentActivity implements
		AllChildListOfParentUserFragment.OnHeadlineSelectedListener {

	/**
	 * Title of the inbox pane; null until onCreate has run.
	 */
	static TextView childInboxName;

	AllChildListOfParentUserFragment mHeadlinesFragment;
	ChildChatHistoryFragment mChildChatHistoryFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_layout);

		childInboxName = (TextView) findViewById(R.id.heading);

		mHeadlinesFragment = (AllChildListOfParentUserFragment) getSupportFragmentManager()
				.findFragmentById(R.id.headlines);
		// The fragment is given this activity so that child-row clicks come back to
		// onHeadlineSelected.
		mHeadlinesFragment.setOnHeadlineSelectedListener(this);

		// The second pane exists only in the large layout.
		mChildChatHistoryFragment = (ChildChatHistoryFragment) getSupportFragmentManager()
				.findFragmentById(R.id.article);
	}

	/**
	 * Only child rows come here; the menu rows handle their own clicks.
	 */
	@Override
	public void onHeadlineSelected(int position) {
		// Positions at or past the friend count are menu rows. For example, with 3 children,
		// position 3 is the first menu row and is ignored here.
		if (position >= FriendController.getFriendsInfo().length) {
			return;
		}
		// Both checks are needed: if the fragment exists but has_two_panes is false, the separate
		// screen is used.
		if (mChildChatHistoryFragment != null
				&& getResources().getBoolean(R.bool.has_two_panes)) {
			mChildChatHistoryFragment.displayChildChatHistory(position, this);
		} else {
			Intent i = new Intent(this, ChildChatHistory.class);
			// catIndex is always 0, and artIndex carries the child's position in the friend list.
			i.putExtra("catIndex", 0);
			i.putExtra("artIndex", position);
			startActivity(i);
		}
	}

	public static void setChildInboxName(String text) {
		// Guards against a call before onCreate has run, while the field is still null.
		if (childInboxName != null) {
			childInboxName.setText(text);
		}
	}
}
