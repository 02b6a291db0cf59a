/*
 * Shows the logged-in kid's friends from FriendController and refreshes the list whenever
 * IMService broadcasts TAKE_FRIEND_LIST while the screen is visible. onResume binds the service
 * and registers the receiver, and onPause undoes both, so this activity's connection is live only
 * while the screen is in front. Tapping a friend opens Messaging with the friend's user name and
 * picture. A parent, identified by the stored user type, is instead bound through the application
 * context and sent on to ChildListActivity.
 */
package com.gardevel.safekidschat;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.zaltetix.plachat.parentnavigation.ChildListActivity;
import com.zaltetix.playchat.interfaces.IAppManager;
import com.zaltetix.playchat.services.IMService;
import com.zaltetix.playchat.tools.FriendController;
import com.zaltetix.playchat.types.FriendInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * A kid's friends; a tap opens the chat with that friend. A parent goes on to its children's list.
 */
public class FriendList extends Activity {

	// kept after unbinding: LOG OUT of the parent's screens calls exit() on it
	public static IAppManager imService;

	private ListView list;
	private ArrayAdapter<String> adapter;
	/**
	 * The adapter wraps this list, so loadFriends refills it in place and then notifies the
	 * adapter.
	 */
	private List<String> friendNames = new ArrayList<String>();
	private FriendListReceiver friendListReceiver = new FriendListReceiver();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friend_list_screen);
		setTitle(R.string.friend_list);

		list = (ListView) findViewById(R.id.ListView_friends);
		// This text view is shown while the list is empty.
		list.setEmptyView(findViewById(R.id.text));
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, friendNames);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parentView, View view, int position, long id) {
				// When no info is found for the name, the picture extra is sent as "".
				FriendInfo friend = FriendController.getFriendInfo(friendNames.get(position));
				Intent i = new Intent(FriendList.this, Messaging.class);
				i.putExtra(FriendInfo.USERNAME, friendNames.get(position));
				i.putExtra(FriendInfo.IMAGE, friend != null ? friend.image : "");
				startActivity(i);
			}
		});

		// The user type is read from the "myfile" preferences and is "" when unset, so only an
		// exact "parent" takes this branch.
		SharedPreferences settings = getSharedPreferences("myfile", MODE_PRIVATE);
		if ("parent".equals(settings.getString("user_type", ""))) {
			// bound for as long as the app runs, so that imService is there for the parent's LOG OUT
			getApplicationContext().bindService(new Intent(this, IMService.class), mConnection, Context.BIND_AUTO_CREATE);
			startActivity(new Intent(FriendList.this, ChildListActivity.class));
			// An activity finished in onCreate skips onResume, so a parent's visit never binds or
			// registers through onResume here.
			finish();
		}
	}

	private void loadFriends() {
		// Cleared first so that a refresh replaces the list instead of adding duplicates.
		friendNames.clear();
		FriendInfo[] friends = FriendController.getFriendsInfo();
		for (int i = 0; i < friends.length; i++) {
			friendNames.add(friends[i].userName);
		}
		adapter.notifyDataSetChanged();
	}

	private ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			// The cast holds because IMService's binder is an IMBinder.
			imService = ((IMService.IMBinder) service).getService();
		}

		public void onServiceDisconnected(ComponentName className) {
			// Called only when the service's process is lost, not on unbindService.
			imService = null;
			Toast.makeText(FriendList.this, R.string.local_service_stopped, Toast.LENGTH_SHORT).show();
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// BIND_AUTO_CREATE starts IMService if it is not already running.
		bindService(new Intent(FriendList.this, IMService.class), mConnection, Context.BIND_AUTO_CREATE);
		IntentFilter filter = new IntentFilter(IMService.TAKE_FRIEND_LIST);
		// The export flag exists from API 33. RECEIVER_NOT_EXPORTED limits delivery to broadcasts
		// from this app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(friendListReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(friendListReceiver, filter);
		}
		// Loads once on resume, because broadcasts sent while the screen was paused were not
		// received.
		loadFriends();
	}

	@Override
	protected void onPause() {
		// Undoes onResume. Unregistering a receiver that is not registered throws, so these calls
		// must stay paired with the ones in onResume.
		unregisterReceiver(friendListReceiver);
		unbindService(mConnection);
		super.onPause();
	}

	public class FriendListReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			loadFriends();
		}
	}
}
