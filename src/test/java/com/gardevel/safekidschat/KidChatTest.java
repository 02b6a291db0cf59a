package com.gardevel.safekidschat;

import static org.junit.Assert.assertEquals;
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

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

import backend.Store;

/** Job 7: a kid's buddies and the chat with one of them, its media included. */
public class KidChatTest extends AppTestBase {

	@Test
	public void kidSeesItsFriendsOpensAChatReadsItAndSendsAMessage() throws Exception {
		Store.User parent = store().addUser("parent", "Pat", "patparent", "secret123", "pat@mail.example", 0);
		Store.User kid = store().addUser("kid", "Ann", "kidann", "secret123", "", parent.id);
		Store.User buddy = store().addUser("kid", "Bob", "bobby", "secret123", "", 0);
		Store.User stranger = store().addUser("kid", "Cat", "cathy", "secret123", "", 0);
		store().addLink(buddy.id, kid.id, true);
		store().addLink(stranger.id, kid.id, false);
		store().addMessage("bobby", "kidann", "hello ann");

		Messaging messaging = openChat("bobby", "patparent");
		final ListView history = (ListView) messaging.findViewById(R.id.messageHistory);
		assertEquals("hello ann", messageText(history, 0));

		((EditText) messaging.findViewById(R.id.message)).setText("hi bob");
		messaging.findViewById(R.id.sendMessageButton).performClick();
		waitUntil("the message sent and shown", new Callable<Boolean>() {
			public Boolean call() {
				return history.getAdapter().getCount() == 2;
			}
		});
		assertEquals("hi bob", messageText(history, 1));
		List<Store.Message> stored = store().messagesBetween("kidann", "bobby");
		assertEquals(2, stored.size());
		assertEquals("kidann", stored.get(1).sender);
		assertEquals("bobby", stored.get(1).receiver);
		assertEquals("hi bob", stored.get(1).text);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // pictures are decoded as on a device
	public void aBuddysImageAndVideoDownloadAndShow() throws Exception {
		Store.User kid = store().addUser("kid", "Ann", "kidann", "secret123", "", 0);
		Store.User buddy = store().addUser("kid", "Bob", "bobby", "secret123", "", 0);
		store().addLink(buddy.id, kid.id, true);
		store().addMessage("bobby", "kidann", "IMG_1.png");
		store().addMessage("bobby", "kidann", "VID_1.mp4");
		store().putFile("IMG_1.png", Files.readAllBytes(Paths.get("src/main/res/drawable/kids_chat_login_no.png")));
		store().putFile("VID_1.mp4", new byte[] {1, 2, 3, 4});
		final Messaging messaging = openChat("bobby");
		final ListView history = (ListView) messaging.findViewById(R.id.messageHistory);

		// the image's thumbnail comes on its own, the picture with the download button
		messageRow(history, 0).findViewById(R.id.imageButton1_downlaod).performClick();
		waitUntil("the picture downloaded", new Callable<Boolean>() {
			public Boolean call() {
				return messageRow(history, 0).findViewById(R.id.imageButton1_downlaod).getVisibility() == View.GONE;
			}
		});
		messageRow(history, 0).findViewById(R.id.imageView_thumbnails).performClick();
		ImageView picture = (ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.imageView_thumbnails);
		assertEquals(120, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());

		messageRow(history, 1).findViewById(R.id.imageButton1_downlaod).performClick();
		waitUntil("the video downloaded", new Callable<Boolean>() {
			public Boolean call() {
				return messageRow(history, 1).findViewById(R.id.imageButton1_play).getVisibility() == View.VISIBLE;
			}
		});
		messageRow(history, 1).findViewById(R.id.imageButton1_play).performClick();
		Intent player = shadowOf(messaging).getNextStartedActivity();
		assertEquals(Media_Video_Player.class.getName(), player.getComponent().getClassName());
		assertEquals("VID_1.mp4", player.getStringExtra("video_name"));
	}

	/** kidann logs in, sees its friends and opens the chat with bobby. */
	private Messaging openChat(String... friendNames) throws Exception {
		FriendList friendList = launch(waitForStarted(logIn("kidann", "secret123")));
		ListView friends = (ListView) friendList.findViewById(R.id.ListView_friends);
		List<String> names = rows(friends.getAdapter());
		assertEquals(new HashSet<String>(Arrays.asList(friendNames)), new HashSet<String>(names));
		assertEquals(friendNames.length, names.size());
		friends.performItemClick(null, names.indexOf("bobby"), 0);
		Intent chat = waitForStarted(friendList);
		assertEquals(Messaging.class.getName(), chat.getComponent().getClassName());
		assertEquals("bobby", chat.getStringExtra(FriendInfo.USERNAME));
		Messaging messaging = launch(chat);
		final ListView history = (ListView) messaging.findViewById(R.id.messageHistory);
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
			rows.add(String.valueOf(adapter.getItem(i)));
		}
		return rows;
	}

	private static View messageRow(ListView history, int position) {
		return history.getAdapter().getView(position, null, history);
	}

	private static String messageText(ListView history, int position) {
		return ((TextView) messageRow(history, position).findViewById(R.id.msgTxt)).getText().toString();
	}
}
