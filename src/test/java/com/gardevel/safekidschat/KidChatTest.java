/*
 * Runs a logged-in kid through its friend list into a chat with one buddy, backed by a store
 * seeded with users, approved and pending links, messages and files. openChat logs in, checks that
 * the friend list holds exactly the expected names, clicks the buddy and waits for the
 * conversation. messageRow builds a row straight from the adapter so tests can read or click its
 * views. The media tests watch download buttons, the thumbnail directory, dialogs and started
 * activities, and one replaces the back end with a raw socket that cuts a response short.
 */
package com.gardevel.safekidschat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltetix.playchat.types.FriendInfo;

import android.content.SharedPreferences;
import android.database.DataSetObserver;
import android.os.Environment;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Callable;

import backend.Store;

/** A kid's buddies and the chat with one of them, its media included. */
public class KidChatTest extends AppTestBase {

	@Test
	public void kidSeesItsFriendsOpensAChatReadsItAndSendsAMessage() throws Exception {
		Store.User parent = store().addUser("parent", "Pat", "patparent", "secret123", "pat@mail.example", 0);
		Store.User kid = store().addUser("kid", "Ann", "kidann", "secret123", "", parent.id);
		Store.User buddy = store().addUser("kid", "Bob", "bobby", "secret123", "", 0);
		Store.User stranger = store().addUser("kid", "Cat", "cathy", "secret123", "", 0);
		store().addLink(buddy.id, kid.id, true);
		// This link stays unapproved, so openChat's exact name check also proves the pending
		// requester is left out of the list.
		store().addLink(stranger.id, kid.id, false);
		store().addMessage("bobby", "kidann", "hello ann");

		// The kid's list is expected to hold the approved buddy and the parent.
		Messaging messaging = openChat("bobby", "patparent");
		final ListView history = (ListView) messaging.findViewById(R.id.messageHistory);
		assertEquals("hello ann", messageText(history, 0));

		((EditText) messaging.findViewById(R.id.message)).setText("hi bob");
		// The history grows from 1 row to 2 only once the send completes, hence the wait on the
		// count.
		messaging.findViewById(R.id.sendMessageButton).performClick();
		waitUntil("the message sent and shown", new Callable<Boolean>() {
			public Boolean call() {
				return history.getAdapter().getCount() == 2;
			}
		});
		assertEquals("hi bob", messageText(history, 1));
		// The store keeps the order of arrival: the seeded message first, the sent one second.
		List<Store.Message> stored = store().messagesBetween("kidann", "bobby");
		assertEquals(2, stored.size());
		assertEquals("kidann", stored.get(1).sender);
		assertEquals("bobby", stored.get(1).receiver);
		assertEquals("hi bob", stored.get(1).text);

		// drawing the rows keeps both pictures' addresses in the default preferences
		messageRow(history, 1);
		// Both rows are drawn, the kid's own message and the buddy's, so each picture key has a
		// chance to be written.
		messageRow(history, 0);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(messaging);
		assertTrue(prefs.contains("LoginUserImage") && prefs.contains("FriendImage"));
	}

	@Test
	public void aPictureNotYetThereOrCutOffIsNeitherRedrawnEndlesslyNorDeletedOnTheServer() throws Exception {
		// This kid has no parent, so openChat expects the buddy alone.
		Store.User kid = store().addUser("kid", "Ann", "kidann", "secret123", "", 0);
		Store.User buddy = store().addUser("kid", "Bob", "bobby", "secret123", "", 0);
		store().addLink(buddy.id, kid.id, true);
		store().addMessage("bobby", "kidann", "IMG_2.png");
		store().addMessage("bobby", "kidann", "IMG_3.png");
		// Only IMG_2 has a file on the server; IMG_3 refers to nothing.
		store().putFile("IMG_2.png", new byte[] {1, 2, 3, 4});
		final ListView history = (ListView) openChat("bobby").findViewById(R.id.messageHistory);
		final File thumb = new File(Environment.getExternalStorageDirectory(), "Android/data/com.zaltetix.playchat/files/images/IMG_2.png");
		waitUntil("the thumbnail downloaded", new Callable<Boolean>() {
			public Boolean call() {
				// Four bytes, the size of the stored file, marks a complete thumbnail.
				return thumb.length() == 4;
			}
		});

		// IMG_3's thumbnail is not on the server: drawing its row does not redraw the list
		final int[] changes = {0};
		history.getAdapter().registerDataSetObserver(new DataSetObserver() {
			public void onChanged() {
				changes[0]++;
			}
		});
		messageRow(history, 1);
		assertEquals(0, changes[0]);

		// the connection drops in the middle of IMG_2: the server keeps its copy
		backend.stop();
		final List<String> requests = new CopyOnWriteArrayList<String>();
		final ServerSocket server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(System.getProperty("backend.host", "127.0.0.1"), 80));
		new Thread() {
			public void run() {
				try {
					while (true) {
						Socket s = server.accept();
						// Only the request line of each connection is kept, which is enough to
						// check the HTTP method.
						requests.add(new BufferedReader(new InputStreamReader(s.getInputStream())).readLine());
						// one chunk of a longer body, then the connection ends
						s.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n4\r\nabcd\r\n".getBytes());
						// The chunked body is left without its final zero-length chunk, so the
						// client sees the stream end early.
						s.close();
					}
				} catch (IOException e) {
				}
			}
		}.start();
		try {
			messageRow(history, 0).findViewById(R.id.imageButton1_downlaod).performClick();
			waitUntil("the download over", new Callable<Boolean>() {
				public Boolean call() {
					// The static progress dialog going away marks the end of the download attempt,
					// failed or not.
					return !MessageAdapter.dialog_circular.isShowing();
				}
			});
			// The pause gives any request sent after the failure time to arrive before the list is
			// checked.
			Thread.sleep(500);
			for (String request : requests) {
				// Every request must be a GET, so the broken download led to nothing but reads.
				assertTrue(request, request.startsWith("GET "));
			}
		} finally {
			// Closing in finally ends the accept thread and frees the port even when an assertion
			// fails.
			server.close();
		}
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // pictures are decoded as on a device
	public void aBuddysImageAndVideoDownloadAndShow() throws Exception {
		Store.User kid = store().addUser("kid", "Ann", "kidann", "secret123", "", 0);
		Store.User buddy = store().addUser("kid", "Bob", "bobby", "secret123", "", 0);
		store().addLink(buddy.id, kid.id, true);
		store().addMessage("bobby", "kidann", "IMG_1.png");
		store().addMessage("bobby", "kidann", "VID_1.mp4");
		// Real image bytes from the app's own resources, so native decoding produces a bitmap.
		store().putFile("IMG_1.png", Files.readAllBytes(Paths.get("src/main/res/drawable/kids_chat_login_no.png")));
		store().putFile("VID_1.mp4", new byte[] {1, 2, 3, 4});
		final Messaging messaging = openChat("bobby");
		final ListView history = (ListView) messaging.findViewById(R.id.messageHistory);

		// the image's thumbnail comes on its own, the picture with the download button
		messageRow(history, 0).findViewById(R.id.imageButton1_downlaod).performClick();
		waitUntil("the picture downloaded", new Callable<Boolean>() {
			public Boolean call() {
				// Each poll builds a fresh row, so the button's visibility reflects the current
				// download state.
				return messageRow(history, 0).findViewById(R.id.imageButton1_downlaod).getVisibility() == View.GONE;
			}
		});
		messageRow(history, 0).findViewById(R.id.imageView_thumbnails).performClick();
		ImageView picture = (ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.imageView_thumbnails);
		// The latest dialog must hold a really decoded bitmap of the expected width, not an empty
		// view.
		assertEquals(120, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());

		messageRow(history, 1).findViewById(R.id.imageButton1_downlaod).performClick();
		waitUntil("the video downloaded", new Callable<Boolean>() {
			public Boolean call() {
				// The play button becomes visible only after the video's file is downloaded.
				return messageRow(history, 1).findViewById(R.id.imageButton1_play).getVisibility() == View.VISIBLE;
			}
		});
		messageRow(history, 1).findViewById(R.id.imageButton1_play).performClick();
		Intent player = shadowOf(messaging).getNextStartedActivity();
		assertEquals(Media_Video_Player.class.getName(), player.getComponent().getClassName());
		// The player is handed the message text, which is the file name.
		assertEquals("VID_1.mp4", player.getStringExtra("video_name"));
	}

	/** kidann logs in, sees its friends and opens the chat with bobby. */
	private Messaging openChat(String... friendNames) throws Exception {
		FriendList friendList = launch(waitForStarted(logIn("kidann", "secret123")));
		ListView friends = (ListView) friendList.findViewById(R.id.ListView_friends);
		List<String> names = rows(friends.getAdapter());
		// The set comparison ignores order and the size check catches duplicate rows, so together
		// they require exactly these names once each.
		assertEquals(new HashSet<String>(Arrays.asList(friendNames)), new HashSet<String>(names));
		assertEquals(friendNames.length, names.size());
		// The item is clicked by its position among the rows; no row view is passed.
		friends.performItemClick(null, names.indexOf("bobby"), 0);
		// The chat intent is the one the friend list starts after the click.
		Intent chat = waitForStarted(friendList);
		assertEquals(Messaging.class.getName(), chat.getComponent().getClassName());
		assertEquals("bobby", chat.getStringExtra(FriendInfo.USERNAME));
		Messaging messaging = launch(chat);
		final ListView history = (ListView) messaging.findViewById(R.id.messageHistory);
		// Waiting for at least one row keeps later tests from reading an empty history.
		waitUntil("the conversation shown", new Callable<Boolean>() {
			public Boolean call() {
				return history.getAdapter().getCount() > 0;
			}
		});
		return messaging;
	}

	private static List<String> rows(ListAdapter adapter) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each item's string form is taken as the name shown for that row.
			rows.add(String.valueOf(adapter.getItem(i)));
		}
		return rows;
	}

	private static View messageRow(ListView history, int position) {
		// With no convertView every call builds a new row, so what it shows reflects the adapter's
		// state at that moment.
		return history.getAdapter().getView(position, null, history);
	}

	private static String messageText(ListView history, int position) {
		return ((TextView) messageRow(history, position).findViewById(R.id.msgTxt)).getText().toString();
	}
}
