package com.gardevel.safekidschat;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltetix.playchat.types.FriendInfo;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

import backend.Store;

/** Job 7: a kid's buddies and the chat with one of them. */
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

		Login login = logIn("kidann", "secret123");
		FriendList friendList = launch(waitForStarted(login));
		ListView friends = (ListView) friendList.findViewById(R.id.ListView_friends);
		List<String> names = rows(friends.getAdapter());
		assertEquals(new HashSet<String>(Arrays.asList("bobby", "patparent")), new HashSet<String>(names));
		assertEquals(2, names.size());

		friends.performItemClick(null, names.indexOf("bobby"), 0);
		Intent chat = waitForStarted(friendList);
		assertEquals(Messaging.class.getName(), chat.getComponent().getClassName());
		assertEquals("bobby", chat.getStringExtra(FriendInfo.USERNAME));

		Messaging messaging = launch(chat);
		final ListView history = (ListView) messaging.findViewById(R.id.messageHistory);
		waitUntil("the conversation shown", new Callable<Boolean>() {
			public Boolean call() {
				return history.getAdapter().getCount() == 1;
			}
		});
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

	private static List<String> rows(ListAdapter adapter) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			rows.add(String.valueOf(adapter.getItem(i)));
		}
		return rows;
	}

	private static String messageText(ListView history, int position) {
		View row = history.getAdapter().getView(position, null, history);
		return ((TextView) row.findViewById(R.id.msgTxt)).getText().toString();
	}
}
