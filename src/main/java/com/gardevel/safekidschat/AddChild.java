package com.gardevel.safekidschat;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * An activity representing a list of Items. This activity has different
 * presentations for handset and tablet-size devices. On handsets, the activity
 * presents a list of items, which when touched, lead to a
 * {@link AddChildFormActivity} representing item details. On tablets, the
 * activity presents the list of items and item details side-by-side using two
 * vertical panes.
 * <p>
 * The activity makes heavy use of fragments. The list of items is a
 * {@link AddChildListFragment} and the item details (if present) is a
 * {@link AddChildFormFragment}.
 * <p>
 * This activity also implements the required
 * {@link AddChildListFragment.Callbacks} interface to listen for item
 * selections.
 */
public class AddChild extends FragmentActivity implements
		AddChildListFragment.Callbacks,AddChildFormFragment.OnChildAdded {

	/**
	 * PArent_email is passed on as the "email" argument of every form fragment this activity
	 * creates.
	 */
	String PArent_email,user_type;
	
	TextView addchild;

	/**
	 * Whether or not the activity is in two-pane mode, i.e. running on a tablet
	 * device.
	 */
	private boolean mTwoPane;
	AddChildListFragment mAddChildListFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.activity_addchild_twopane);
		
		// The starting intent must carry extras, since getExtras() returns null otherwise and the
		// next line would throw.
		Bundle b = getIntent().getExtras();
		PArent_email = b.getString("Email_Id");
		user_type=b.getString("user_type");
		
		
		if (findViewById(R.id.item_detail_container) != null) {
			// The detail container is present only in the two-pane layout.
			mTwoPane = true;
			
			// In two-pane mode, list items should be given the
			// 'activated' state when touched.
			mAddChildListFragment = ((AddChildListFragment) getSupportFragmentManager()
					.findFragmentById(R.id.item_list));
			mAddChildListFragment.setActivateOnItemClick(true);
		}

		addchild=(TextView) findViewById(R.id.btnAddChild);
		addchild.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Unchecks every list row so that no existing child stays highlighted while a
				// blank form is shown.
				int count=mAddChildListFragment.getListAdapter().getCount();
				for(int i=0;i<count;i++)
				{
					mAddChildListFragment.getListView().setItemChecked(i, false);
				}
				
				AddChildFormFragment fragment = new AddChildFormFragment();
				Bundle arguments = new Bundle();
				// An item id of "0" tells AddChildFormFragment not to look up an existing child,
				// so the form opens empty.
				arguments.putString(AddChildFormFragment.ARG_ITEM_ID,
						"0");
				arguments.putString("email",PArent_email);
				fragment.setArguments(arguments);
				getSupportFragmentManager().beginTransaction()
						.replace(R.id.item_detail_container, fragment).commit();
			}
		});
		
		
		// Fills the detail container with an empty form at start-up, before the user selects
		// anything in the list.
		Bundle arguments = new Bundle();
		arguments.putString(AddChildFormFragment.ARG_ITEM_ID,
				"0");
		arguments.putString("email",PArent_email);
		AddChildFormFragment fragment = new AddChildFormFragment();
		fragment.setArguments(arguments);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.item_detail_container, fragment).commit();

	}

	/**
	 * Callback method from {@link AddChildListFragment.Callbacks} indicating
	 * that the item with the given ID was selected.
	 */
	@Override
	public void onItemSelected(String id) {
		if (mTwoPane) {
			// In two-pane mode, show the detail view in this activity by
			// adding or replacing the detail fragment using a
			// fragment transaction.
			Bundle arguments = new Bundle();
			arguments.putString(AddChildFormFragment.ARG_ITEM_ID, id);
			arguments.putString("email",PArent_email);
			AddChildFormFragment fragment = new AddChildFormFragment();
			fragment.setArguments(arguments);
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.item_detail_container, fragment).commit();
		} else {
			// In single-pane mode, simply start the detail activity
			// for the selected item ID.
			Intent detailIntent = new Intent(this, AddChildFormActivity.class);
			// Only the item id is passed on this path; the parent email is not added to the
			// intent.
			detailIntent.putExtra(AddChildFormFragment.ARG_ITEM_ID, id);
			startActivity(detailIntent);
		}
	}

	@Override
	public void onBackPressed() {
		// Back navigation is disabled on this screen.
	}

	@Override
	public void setOnChildAdded() {
		// Reloads list after user added new child
		mAddChildListFragment.reloadList();
	}
}
