/*
 * Lists the children held in Childfeed.ITEMS and reports a tapped row's id to the hosting
 * activity. The adapter wraps that shared list directly, so after adding to Childfeed the host
 * calls reloadList for the new rows to appear. Between onAttach and onDetach the host receives the
 * calls. Outside that window a no-op listener takes them, so a late click never reaches a detached
 * activity.
 */
package com.gardevel.safekidschat;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * AddChild's list of the children added so far (Childfeed.ITEMS). A picked row is passed to the
 * host through {@link Callbacks}.
 */
public class AddChildListFragment extends ListFragment {

	/**
	 * Implemented by every activity that holds this fragment.
	 */
	public interface Callbacks {
		/**
		 * Receives the tapped child's id, as given by Child.getId().
		 */
		public void onItemSelected(String id);
	}

	/**
	 * Used while the fragment is not attached to an activity.
	 */
	private static Callbacks sDummyCallbacks = new Callbacks() {
		@Override
		public void onItemSelected(String id) {
		}
	};

	/**
	 * Starts as the no-op listener, is set to the host in onAttach and goes back to the no-op in
	 * onDetach.
	 */
	private Callbacks mCallbacks = sDummyCallbacks;
	private ArrayAdapter<Childfeed.Child> mAdapter;

	/**
	 * Mandatory empty constructor for the fragment manager.
	 */
	public AddChildListFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The adapter shows Childfeed.ITEMS itself (Child.toString() is the name), so new
		// children appear after reloadList.
		mAdapter = new ArrayAdapter<Childfeed.Child>(getActivity(),
				android.R.layout.simple_list_item_activated_1,
				android.R.id.text1, Childfeed.ITEMS);
		setListAdapter(mAdapter);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Fails at attach time rather than with a ClassCastException on the first click.
		if (!(activity instanceof Callbacks)) {
			throw new IllegalStateException(
					"Activity must implement fragment's callbacks.");
		}
		mCallbacks = (Callbacks) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mCallbacks = sDummyCallbacks;
	}

	@Override
	public void onListItemClick(ListView listView, View view, int position, long id) {
		super.onListItemClick(listView, view, position, id);
		// The position indexes Childfeed.ITEMS directly, which matches because the adapter shows
		// that same list in the same order. For example, a tap on row 2 sends
		// ITEMS.get(2).getId().
		mCallbacks.onItemSelected(Childfeed.ITEMS.get(position).getId());
	}

	/**
	 * Turns on activate-on-click mode: the touched row stays highlighted.
	 */
	public void setActivateOnItemClick(boolean activateOnItemClick) {
		// Works only once the fragment's view exists, since getListView needs the list that the
		// fragment creates with its view.
		getListView().setChoiceMode(
				activateOnItemClick ? ListView.CHOICE_MODE_SINGLE
						: ListView.CHOICE_MODE_NONE);
	}

	/**
	 * Shows the children added since the list was last drawn.
	 */
	public void reloadList() {
		// Only redraws. The data is Childfeed.ITEMS itself, so the children must already be added
		// there.
		mAdapter.notifyDataSetChanged();
	}
}
