/*
 * Builds the selected child's row list and routes taps on it. onCreate creates the adapter over
 * Buddy_image_list; every onStart reads the id from ChatWithFriendsHistory and starts
 * DownloadBuddyList. That task fetches friends and requests by the child's name into buddyList and
 * requestedList on a worker thread. Its onPostExecute rebuilds the rows and, in the two-pane
 * layout, asks the Communicator to open the first friend's chat. setCommunicator must be called
 * before a row is tapped or a load finishes with fragmentB visible, since both paths call
 * comm.respond.
 */
package com.zaltetix.plachat.childChatHistoryWithFriends;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.gardevel.safekidschat.R;
import com.zaltetix.plachat.parentnavigation.FindBuddyPopUp;
import com.zaltetix.plachat.parentnavigation.SettingsPopUp;
import com.zaltetix.playchat.services.IMService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

////////////////////////////////////////////////////////////////////////////////
///                         Description
////////////////////////////////////////////////////////////////////////////////   
//It displays the friends and requested buddies of the selected child
//
////////////////////////////////////////////////////////////////////////////////
public class FragmentChildDetails extends Fragment implements	AdapterView.OnItemClickListener {

	/**
	 * Passed to the adapter and to SettingsPopUp.
	 */
	private String childID;
	/**
	 * Shared by DownloadBuddyList and onPause; each load replaces it with a new dialog.
	 */
	ProgressDialog pd;
	XMLParser xmlParser = new XMLParser();
	/**
	 * The rows shown, including the "Settings", "Buddy List", "Requested" and "Add Buddy" rows,
	 * whose only set field is the name.
	 */
	List<Buddy> Buddy_image_list = new ArrayList<Buddy>();
	/**
	 * If a fetch throws, this and requestedList keep the previous load's value, or stay null on
	 * the first load.
	 */
	List<Buddy> buddyList;
	List<Buddy> requestedList;
	ListView list;
	private LazySelectedChildDetailsAdapter lazySelectedChildDetailsAdapter;
	/**
	 * Set by ChatWithFriendsHistory in its onCreate through setCommunicator.
	 */
	Communicator comm;

	public FragmentChildDetails() {
		// Empty constructor required for fragment subclasses
		setArguments(new Bundle());
	}

	@Override
	public void onStart() {
		super.onStart();
		// onStart replaces the intent's value with the activity's id. The value from onCreate is
		// only used to build the adapter.
		childID = ((ChatWithFriendsHistory) getActivity()).getChildID();
		// Running on every onStart means that coming back from SettingsPopUp or FindBuddyPopUp
		// reloads the rows.
		loadAllFriendOfChildExceptParentList();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This runs inside the activity's setContentView, before it stores the id: take it from its intent.
		childID = getActivity().getIntent().getStringExtra("childID");
		System.out.println("ID= "+childID);
		lazySelectedChildDetailsAdapter = new LazySelectedChildDetailsAdapter(getActivity(), Buddy_image_list, childID);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_a, container, false);
		// Found in this fragment's own inflated view, not through the activity.
		list = (ListView) view.findViewById(R.id.listView1);
		list.setAdapter(lazySelectedChildDetailsAdapter);
		list.setOnItemClickListener(this);
		list.setDivider(null);
		return view;
	}

	public void onItemClick(final AdapterView<?> parent, final View view,
			final int position, final long id) {
		// Rows map one-to-one onto Buddy_image_list. "Settings" matches case-sensitively and "Add
		// Buddy" in any case. Every other row but the "Buddy List" and "Requested" headers is passed
		// to respond as a friend name.
		final String name = Buddy_image_list.get(position).getName();
		for (int i = 0; i < Buddy_image_list.size(); i++) {
			Log.e("namess", Buddy_image_list.get(i).getName());
		}
		// A friend whose username is "add buddy" in any case matches the check below, so tapping
		// it opens FindBuddyPopUp instead of a chat.
		if (name.contentEquals("Settings")) {
			Intent i = new Intent(getActivity(), SettingsPopUp.class);
			i.putExtra("childName", ((ChatWithFriendsHistory) getActivity())
					.getChildname());
			i.putExtra("isChild", true);
			i.putExtra("childID", childID);
			startActivity(i);
		}

		else if (Buddy_image_list.get(position).getName().equalsIgnoreCase(
				"Add Buddy")) {
			Intent i = new Intent(getActivity(), FindBuddyPopUp.class);
			startActivity(i);
		}

		else if (!name.contentEquals("Buddy List") && !name.contentEquals("Requested")) {
			// user1 is the child's name and user2 the tapped row's name; rows under "Requested"
			// take this path too.
			comm.respond(
					((ChatWithFriendsHistory) getActivity()).getChildname(),
					Buddy_image_list.get(position).getName());
		}
	}

	/**
	 * Implemented by ChatWithFriendsHistory, which either updates fragmentB or starts
	 * ChildChatHistoryWithFriendsOnly.
	 */
	interface Communicator {
		public void respond(String user1, String user2);
	}

	public void setCommunicator(Communicator comm) {
		this.comm = comm;
	}

	public void loadAllFriendOfChildExceptParentList() {
		// Until the task finishes, the list is empty; the notify below shows that, and the rows
		// come back only in onPostExecute.
		Buddy_image_list.clear();
		new DownloadBuddyList().execute();
		lazySelectedChildDetailsAdapter.notifyDataSetChanged();
	}

	private class DownloadBuddyList extends AsyncTask<String, Void, String> {
		// taken while the fragment is attached: the activity may be gone before the task ends
		String childName = ((ChatWithFriendsHistory) getActivity()).getChildname();

		@Override
		protected void onPreExecute() {
			// A new dialog on each run; onPause dismisses whichever one is current.
			pd = new ProgressDialog(getActivity());
			pd.setMessage("Loading FriendList ...");
			pd.getWindow().setGravity(Gravity.CENTER);
			pd.setCancelable(false);
			pd.show();
		}

		@Override
		protected String doInBackground(String... urls) {
			try {
				// Both lookups use the child's name, not childID.
				buddyList = xmlParser.generateListOfFriends(childName);
				requestedList = xmlParser.generateListOfBuddies(childName);
			} catch (final XmlPullParserException e) {
				e.printStackTrace();
			} catch (final IOException e) {
				e.printStackTrace();
			}
			// The returned string is not used by onPostExecute.
			return "Hello";
		}

		@Override
		protected void onPostExecute(final String result) {
			// Row order: "Settings", "Buddy List", friends, "Requested", requests, "Add Buddy". The
			// logged-in user (IMService.USERNAME) is left out of both groups.
			if (getActivity() == null) {
				return; // the screen was left or rotated while loading: its window and dialog are gone
			}
			pd.dismiss();
			Buddy settingsRow = new Buddy();
			settingsRow.setName("Settings");
			Buddy_image_list.add(settingsRow);

			Buddy buddyListHeader = new Buddy();
			buddyListHeader.setName("Buddy List");
			Buddy_image_list.add(buddyListHeader);

			// Example: friends Ann and Bob and request Cy give seven rows; if IMService.USERNAME
			// is "bob", Bob is left out and six remain.
			if (buddyList != null && buddyList.size() > 0) {
				try {
					for (final Buddy buddy : buddyList) {
						if (!buddy.getUsername().equalsIgnoreCase(IMService.USERNAME)) {
							Buddy friend = new Buddy();

							// A null image or username throws here; the catch below ends this
							// group at that entry, while the headers and "Add Buddy" are still
							// added.
							friend.setImage(buddy.getImage().toString());
							friend.setName(buddy.getUsername());
							friend.setId(buddy.getId());
							friend.setApproved(buddy.getApproved());
							Buddy_image_list.add(friend);
						}
					}
				} catch (final Exception e) {

				}
			}

			Buddy requestedHeader = new Buddy();
			requestedHeader.setName("Requested");
			Buddy_image_list.add(requestedHeader);

			try {
				// A null requestedList throws here and is caught, so no request rows appear but
				// "Add Buddy" is still added.
				if (requestedList.size() > 0) {
					for (final Buddy buddy : requestedList) {
						if (!buddy.getUsername().equalsIgnoreCase(IMService.USERNAME)) {
							Buddy request = new Buddy();
							Log.e("image name", buddy.getImage().toString());
							request.setImage(buddy.getImage().toString());
							request.setName(buddy.getUsername());
							request.setId(buddy.getId());
							request.setApproved(buddy.getApproved());
							Buddy_image_list.add(request);
						}
					}
				}
			} catch (final Exception e) {

			}

			Buddy addBuddy = new Buddy();
			addBuddy.setName("Add Buddy");
			Buddy_image_list.add(addBuddy);

			lazySelectedChildDetailsAdapter.notifyDataSetChanged();

			final FragmentChildChatHistoryWithFriends fragB = (FragmentChildChatHistoryWithFriends) getActivity()
					.getSupportFragmentManager().findFragmentById(
							R.id.fragmentB);
			// Uses the unfiltered buddyList, so its first entry is chosen even when it matches
			// IMService.USERNAME.
			if (fragB != null && fragB.isVisible() && buddyList != null
					&& !buddyList.isEmpty()) {
				comm.respond(
						((ChatWithFriendsHistory) getActivity()).getChildname(),
						buddyList.get(0).getUsername());
			}
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Dismissing here keeps the dialog from outliving the paused screen; onPostExecute then
		// dismisses the same dialog again.
		if (pd != null) {
			pd.dismiss();
		}
	}

}
