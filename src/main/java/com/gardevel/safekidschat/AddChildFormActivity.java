/*
 * Hosts the child form full-screen for the item id passed in the starting intent, copying that id
 * into the fragment's arguments. It is also the form's OnChildAdded listener, and it ignores that
 * notice.
 */
package com.gardevel.safekidschat;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Single-pane host of AddChildFormFragment for one child (extra
 * {@link AddChildFormFragment#ARG_ITEM_ID}).
 */
public class AddChildFormActivity extends FragmentActivity implements
		AddChildFormFragment.OnChildAdded {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// On a re-creation the fragment manager restores the form by itself.
		if (savedInstanceState == null) {
			// The fragment reads ARG_ITEM_ID from these arguments. A missing intent extra is
			// passed on as null.
			Bundle arguments = new Bundle();
			arguments.putString(AddChildFormFragment.ARG_ITEM_ID, getIntent()
					.getStringExtra(AddChildFormFragment.ARG_ITEM_ID));
			AddChildFormFragment fragment = new AddChildFormFragment();
			fragment.setArguments(arguments);
			// android.R.id.content is the activity's root view, so the screen needs no layout of
			// its own.
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, fragment).commit();
		}
	}

	@Override
	public void setOnChildAdded() {
		// No list to reload on this screen.
	}
}
