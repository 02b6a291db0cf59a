/*
 * Shows the messages exchanged between two users as a list. changeData stores the pair, empties
 * the display lists and starts a LoadingChatHistory task. The task asks XMLParser for the pair's
 * chats off the main thread and leaves them in chatList. Back on the main thread it splits each
 * chat into text, sender, receiver and date entries, then notifies the adapter. The adapter is
 * built from the same four list objects, once in onStart and, if needed earlier, in
 * displayChildChatHistory.
 */
package com.zaltetix.plachat.childChatHistoryWithFriends;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.gardevel.safekidschat.Message;
import com.gardevel.safekidschat.R;
import com.zaltetix.playchat.tools.LocalStorageHandler;

import java.util.ArrayList;
import java.util.List;

////////////////////////////////////////////////////////////////////////////////
///                          Description
///////////////////////////////////////////////////////////////////////////////
//this fragment displays the chat history of the selected child with one of
//its friends.
//
////////////////////////////////////////////////////////////////////////////////
public class FragmentChildChatHistoryWithFriends extends Fragment {

	XMLParser xmlParser = new XMLParser();
	/**
	 * This list and the next three are parallel: index k in each describes the same message, and
	 * appendToMessageHistoryForParent adds to all four together or to none.
	 */
	List<String> childChatHistoryList = new ArrayList<String>();
	List<Chat> childChatWithAParticularFriendHistoryList = new ArrayList<Chat>(); 
	List<String> childReceiver = new ArrayList<String>();
	List<String> user_name_List = new ArrayList<String>();
	List<String> DateTime_List = new ArrayList<String>();
	/**
	 * Written by doInBackground on a worker thread and read by onPostExecute on the main thread;
	 * null when the fetch threw.
	 */
	List<Chat> chatList;

	LazyChatHistoryOfSelectedChildAndHisFriendsAdapter lazyChatHistoryOfSelectedChildAndHisFriendsAdapter;
	ListView list;
	LocalStorageHandler localstoragehandler;
	private String user1;
	private String user2;
	String ReceiverUser = "";
	String SenderUser = "";
	int flag = 0;
	LoadingChatHistory loadingChatHistory;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_b, container, false);
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Searches the activity's whole view tree, which includes this fragment's inflated
		// fragment_b layout once it is attached.
		list = (ListView) getActivity().findViewById(
				R.id.selectedChildChatHistoryWithFriendsListView);
		TextView emptyView = (TextView) getActivity().findViewById(
				android.R.id.empty);
		// While the adapter reports no rows, the list shows the android.R.id.empty view instead.
		list.setEmptyView(emptyView);

		try {
			// Each onStart builds a new adapter over the same list objects, so rows already loaded
			// are shown again after returning to the screen.
			lazyChatHistoryOfSelectedChildAndHisFriendsAdapter = new LazyChatHistoryOfSelectedChildAndHisFriendsAdapter(
					getActivity(), childChatHistoryList, childReceiver, 0,user_name_List,DateTime_List);
			list.setAdapter(lazyChatHistoryOfSelectedChildAndHisFriendsAdapter);
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Called by ChatWithFriendsHistory.respond in the two-pane layout and by
	 * ChildChatHistoryWithFriendsOnly when this fragment has its own screen.
	 */
	public void changeData(String user1, String user2) {
		//getting selected child name and friend name for receiving the
		//chat history
		this.user1 = user1;
		this.user2 = user2;
		displayChildChatHistory(getActivity());
	}

	public void displayChildChatHistory(Activity ctx) { 
		// ChildChatHistoryWithFriendsOnly calls changeData from its onCreate, before this
		// fragment's onStart, so the adapter may not exist yet; building one here gives
		// onPostExecute something to notify.
		if (lazyChatHistoryOfSelectedChildAndHisFriendsAdapter == null) {
			lazyChatHistoryOfSelectedChildAndHisFriendsAdapter = new LazyChatHistoryOfSelectedChildAndHisFriendsAdapter(
					ctx, childChatHistoryList, childReceiver, 0,user_name_List,DateTime_List);
		}
		// Emptied on the main thread before the task starts, so the previous friend's messages are
		// not mixed into the new result.
		childChatWithAParticularFriendHistoryList.clear();
		childChatHistoryList.clear();
		user_name_List.clear();
		childReceiver.clear();
		DateTime_List.clear();
		Log.d("msg", user1 + " " + user2);
		try {
			//receive selected child chat history with its friend
			loadingChatHistory = new LoadingChatHistory(user1, user2);
			loadingChatHistory.execute();
		} catch (final Exception e) {
			e.printStackTrace();
		}

	}

	private class LoadingChatHistory extends AsyncTask<String, Integer, String> {

		/**
		 * Built when the task object is constructed, using whatever activity the fragment is
		 * attached to at that moment.
		 */
		ProgressDialog pd = new ProgressDialog(getActivity());

		String user_name;
		String buddy_name;

		public LoadingChatHistory(String user, String buddy) {
			user_name = user;
			buddy_name = buddy;
		}

		@Override
		protected void onPreExecute() {
			pd.setMessage("Loading Chat History...");
			pd.getWindow().setGravity(Gravity.BOTTOM);
			// Not cancelable, so it stays up until onPostExecute or onDestroy dismisses it.
			pd.setCancelable(false);
			pd.show();
		}

		@Override
		protected void onPostExecute(final String result) {
			pd.dismiss();
			try {
				//getting the chat history
				if (chatList != null
						&& childChatWithAParticularFriendHistoryList != null) {
					if (chatList.size() != 0) {
						for (final Chat chat : chatList) {
							childChatWithAParticularFriendHistoryList.add(chat);
						}
					}
				}
				// Example: a chat with receiver "Ann", sender "Bob", message "hi" and a date
				// string adds "hi", "Bob", "Ann" and that date at the same index of the four
				// lists.
				if (childChatWithAParticularFriendHistoryList.size() > 0) {
					for (int k = 0; k < childChatWithAParticularFriendHistoryList
							.size(); k++) {
						//displaying chat history
						appendToMessageHistoryForParent(
								childChatWithAParticularFriendHistoryList.get(k)
								.getReceiver().toString(),
								childChatWithAParticularFriendHistoryList.get(k)
								.getSender().toString(),
								childChatWithAParticularFriendHistoryList.get(k)
								.getMessage().toString(),
								childChatWithAParticularFriendHistoryList.get(k)
								.getSentdate().toString());
					}
				}
				// If any chat field is null, its toString throws, the catch below ends the loop,
				// and this notify is skipped for that load.
				lazyChatHistoryOfSelectedChildAndHisFriendsAdapter.notifyDataSetChanged();
			} catch (final Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				chatList = xmlParser
						.generateListOfChatHistoryOfTheBuddy(user_name,
								buddy_name);
			} catch (final Exception e) {
				chatList = null; // not the previous friend's chats
			}
			// The result is not used; onPostExecute reads the data from chatList instead.
			return null;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// the loading dialog goes with the screen, not left on its window
		if (loadingChatHistory != null) {
			loadingChatHistory.pd.dismiss();
		}
	}

	private void appendToMessageHistoryForParent(final String receiver,
			final String sender, final String message,
			final String time) {
		// A chat with no sender or no message adds nothing to any of the four lists, keeping their
		// indexes aligned.
		if (sender != null && message != null) {
			final Message msg = new Message();
			msg.setUserName(sender);
			msg.setText(message);
			msg.setReceiver(receiver);
			msg.setSent_Date(time);

			childChatHistoryList.add(msg.getText().toString());
			user_name_List.add(msg.getUserName().toString());
			childReceiver.add(msg.getReceiver().toString());
			DateTime_List.add(msg.getSent_Date().toString());
		}
	}
}
