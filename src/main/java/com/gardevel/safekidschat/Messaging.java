/*
 * Shows and sends the chat with one friend. The history is always rebuilt from
 * LocalStorageHandler: on resume, on every TAKE_MESSAGE broadcast from IMService, and after a
 * successful send. Sending goes through the bound IMService on a background thread. Only a message
 * the service reports as sent is stored locally, and the UI is updated back on the main thread.
 * The binding and the receiver exist from onResume to onPause, so sending is refused while no
 * service is connected.
 */
package com.gardevel.safekidschat;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.zaltetix.plachat.parentnavigation.LazyChildChatHistoryAdapter;
import com.zaltetix.playchat.interfaces.IAppManager;
import com.zaltetix.playchat.services.IMService;
import com.zaltetix.playchat.tools.LocalStorageHandler;
import com.zaltetix.playchat.types.FriendInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * The chat between the logged-in user and one friend (extras FriendInfo.USERNAME and
 * FriendInfo.IMAGE), read from the local database, which IMService fills with new messages.
 */
public class Messaging extends Activity {

	private IAppManager imService;
	private LocalStorageHandler localstoragehandler;
	private EditText messageText;
	private ListView messageHistory;
	/**
	 * Shared with the adapter, so loadMessages refills it in place and then notifies the adapter.
	 */
	private ArrayList<Message> messages = new ArrayList<Message>();
	private MessageAdapter adapter;
	private String friendName;
	private MessageReceiver messageReceiver = new MessageReceiver();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.messaging_screen);
		friendName = getIntent().getStringExtra(FriendInfo.USERNAME);
		String friendImage = getIntent().getStringExtra(FriendInfo.IMAGE);
		setTitle(friendName);

		localstoragehandler = new LocalStorageHandler(this);
		messageText = (EditText) findViewById(R.id.message);
		messageHistory = (ListView) findViewById(R.id.messageHistory);
		Button sendMessageButton = (Button) findViewById(R.id.sendMessageButton);

		LazyChildChatHistoryAdapter.initilizeSmilies();
		adapter = new MessageAdapter(Messaging.this, messages, LazyChildChatHistoryAdapter.emoticons_symbols,
				friendImage, "", "3", "", friendName);
		messageHistory.setAdapter(adapter);

		sendMessageButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				final String text = messageText.getText().toString();
				// Whitespace-only text is not sent, but text that is sent keeps its spaces as
				// typed.
				if (text.trim().length() == 0) {
					return;
				}
				// Read once, so the thread keeps using this service even if imService is cleared
				// in the meantime.
				final IAppManager service = imService;
				if (service == null) {
					Toast.makeText(Messaging.this, R.string.message_cannot_be_sent, Toast.LENGTH_LONG).show();
					return;
				}
				// Cleared at once, and a failed send puts the text back.
				messageText.setText("");
				// Read on the UI thread at send time and used for both the send and the local
				// record.
				final String user = IMService.USERNAME;
				new Thread() {
					public void run() {
						boolean sent = false;
						try {
							// An exception counts as not sent.
							sent = service.sendMessage(user, friendName, text);
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (sent) {
							// Same format as Chat's Sentdate. The date is the device's local time
							// at the moment the send succeeded.
							String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
							// Only sent messages are stored, so a failed send leaves no row in the
							// history.
							localstoragehandler.insert(user, friendName, text, date);
						}
						final boolean messageSent = sent;
						// Views may only be changed on the UI thread.
						runOnUiThread(new Runnable() {
							public void run() {
								if (messageSent) {
									loadMessages();
								} else {
									messageText.setText(text);
									Toast.makeText(Messaging.this, R.string.message_cannot_be_sent, Toast.LENGTH_LONG).show();
								}
							}
						});
					}
				}.start();
			}
		});
	}

	private void loadMessages() {
		messages.clear();
		Cursor cursor = localstoragehandler.get(friendName, IMService.USERNAME);
		while (cursor.moveToNext()) {
			Message message = new Message();
			String sender = cursor.getString(cursor.getColumnIndex("sender"));
			message.setSender(sender);
			message.setUserName(sender);
			message.setReceiver(cursor.getString(cursor.getColumnIndex("receiver")));
			message.setText(cursor.getString(cursor.getColumnIndex("message")));
			message.setSent_Date(cursor.getString(cursor.getColumnIndex("date")));
			// Messages whose sender is the friend go on the left, and all others, the user's own,
			// go on the right.
			message.setAlignment(sender.equals(friendName) ? "left" : "right");
			messages.add(message);
		}
		// Closes the cursor once all rows have been copied into messages.
		cursor.close();
		adapter.notifyDataSetChanged();
		messageHistory.setSelection(messages.size() - 1);
	}

	private ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			imService = ((IMService.IMBinder) service).getService();
		}

		public void onServiceDisconnected(ComponentName className) {
			imService = null;
			Toast.makeText(Messaging.this, R.string.local_service_stopped, Toast.LENGTH_SHORT).show();
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// The connection arrives asynchronously, so imService stays null briefly after resume, and
		// a send in that gap shows the toast.
		bindService(new Intent(Messaging.this, IMService.class), mConnection, Context.BIND_AUTO_CREATE);
		IntentFilter filter = new IntentFilter(IMService.TAKE_MESSAGE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(messageReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(messageReceiver, filter);
		}
		// Reloaded on every resume, because broadcasts sent while paused were missed.
		loadMessages();
	}

	@Override
	protected void onPause() {
		// Undoes onResume, so the receiver and the binding exist only while the screen is in
		// front.
		unregisterReceiver(messageReceiver);
		unbindService(mConnection);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// The storage handler lives from onCreate to onDestroy, longer than the service binding.
		localstoragehandler.close();
		super.onDestroy();
	}

	public class MessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Every TAKE_MESSAGE broadcast reloads the whole history, whichever chat it concerns,
			// since the filter matches only the action.
			loadMessages();
		}
	}
}
