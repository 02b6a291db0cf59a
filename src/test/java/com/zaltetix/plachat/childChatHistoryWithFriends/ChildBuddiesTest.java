package com.zaltetix.plachat.childChatHistoryWithFriends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Switch;

import com.gardevel.safekidschat.AppTestBase;
import com.gardevel.safekidschat.R;
import com.zaltetix.plachat.parentnavigation.AddBuddyPopUp;
import com.zaltetix.plachat.parentnavigation.ChildListActivity;
import com.zaltetix.plachat.parentnavigation.FindBuddyPopUp;
import com.zaltetix.plachat.parentnavigation.SettingsPopUp;

import org.junit.Test;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import backend.Store;

/**
 * A child's buddies from the parent's home (job 17), Add Buddy from that list (job 18) and the
 * child's settings opened there (job 14).
 */
public class ChildBuddiesTest extends AppTestBase {

	private Store.User parent, kid, friend, asker, otherAsker;

	/** Parent's home -> the child's Buddies button -> ChatWithFriendsHistory, once its list is loaded. */
	private ChatWithFriendsHistory openChildBuddies() throws Exception {
		parent = store().addUser("parent", "Pat", "patparent", "secret123", "pat@mail.example", 0);
		kid = store().addUser("kid", "Kim", "kimkid", "secret123", "", parent.id);
		friend = store().addUser("kid", "Bob", "bobbuddy", "secret123", "", 0);
		asker = store().addUser("kid", "Ann", "annasks", "secret123", "", 0);
		otherAsker = store().addUser("kid", "Olly", "ollyasks", "secret123", "", 0);
		store().addLink(kid.id, friend.id, true);
		store().addLink(asker.id, kid.id, false);
		store().addLink(otherAsker.id, kid.id, false);
		kid.image = "kim.png";
		store().putFile("kim.png", png(7, 5));

		ChildListActivity home = parentHome("patparent", "secret123");
		View kidRow = homeRow(home, "kimkid");
		kidRow.findViewById(R.id.childChatWithFriendsHistory).performClick();
		Intent open = waitForStarted(home);
		assertEquals("kimkid", open.getStringExtra("childName"));
		assertEquals("kim.png", open.getStringExtra("childImage"));
		assertEquals(String.valueOf(kid.id), open.getStringExtra("childID"));
		final ChatWithFriendsHistory buddies = launch(open);
		waitUntil("the child's buddy list", new Callable<Boolean>() {
			public Boolean call() {
				return rows(buddies).contains("Add Buddy");
			}
		});
		return buddies;
	}

	private static byte[] png(int width, int height) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
		return out.toByteArray();
	}

	/** The size of the picture a view shows, as "7x5". */
	private static String pictureSize(ImageView view) {
		Drawable d = view.getDrawable();
		return d instanceof BitmapDrawable
				? ((BitmapDrawable) d).getBitmap().getWidth() + "x" + ((BitmapDrawable) d).getBitmap().getHeight() : "";
	}

	private static ListView list(ChatWithFriendsHistory buddies) {
		// the list is the root view of FragmentChildDetails
		return (ListView) buddies.getSupportFragmentManager().findFragmentById(R.id.fragmentA).getView();
	}

	private static List<String> rows(ChatWithFriendsHistory buddies) {
		ListAdapter adapter = list(buddies).getAdapter();
		List<String> r = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			r.add(text(row(buddies, i), R.id.leftListFriendNameTxtView));
		}
		return r;
	}

	private static View row(ChatWithFriendsHistory buddies, int position) {
		return list(buddies).getAdapter().getView(position, null, list(buddies));
	}

	private static View row(ChatWithFriendsHistory buddies, String name) {
		return row(buddies, rows(buddies).indexOf(name));
	}

	private static ImageView rowPicture(ListView chats, int position) {
		return (ImageView) chats.getAdapter().getView(position, null, chats).findViewById(R.id.childImage);
	}

	/** Taps the row as the list does. */
	private static void tap(ChatWithFriendsHistory buddies, String name) {
		int position = rows(buddies).indexOf(name);
		list(buddies).performItemClick(row(buddies, position), position, position);
	}

	// ------------------------------------------------------------------ job 17

	@Test
	public void childBuddiesShowThePictureNameAndTheListInOrder() throws Exception {
		ChatWithFriendsHistory buddies = openChildBuddies();

		assertEquals("kimkid", text(buddies.getWindow().getDecorView(), R.id.text_childname));
		final ImageView picture = (ImageView) buddies.findViewById(R.id.selectedChildImageView);
		waitUntil("the child's picture", new Callable<Boolean>() {
			public Boolean call() {
				return pictureSize(picture).equals("7x5");
			}
		});
		assertEquals(Arrays.asList("Settings", "Buddy List", "bobbuddy", "Requested", "annasks", "ollyasks",
				"Add Buddy"), rows(buddies));
		// a buddy can be removed, a request accepted or refused
		assertEquals(View.GONE, row(buddies, "bobbuddy").findViewById(R.id.imageView1_accept).getVisibility());
		assertEquals(View.VISIBLE, row(buddies, "bobbuddy").findViewById(R.id.imageView1_reject).getVisibility());
		assertEquals(View.VISIBLE, row(buddies, "annasks").findViewById(R.id.imageView1_accept).getVisibility());
		assertEquals(View.VISIBLE, row(buddies, "annasks").findViewById(R.id.imageView1_reject).getVisibility());
	}

	@Test
	public void aBuddyOpensItsChatHistoryWithTheChild() throws Exception {
		ChatWithFriendsHistory buddies = openChildBuddies();
		friend.image = "bob.png";
		store().putFile("bob.png", png(3, 2));
		Store.Message first = store().addMessage("kimkid", "bobbuddy", "hi bob");
		store().addMessage("annasks", "kimkid", "not with bob");
		Store.Message second = store().addMessage("bobbuddy", "kimkid", "hello kim");

		tap(buddies, "bobbuddy");
		Intent intent = waitForStarted(buddies);
		assertEquals("kimkid", intent.getStringExtra("user1"));
		assertEquals("bobbuddy", intent.getStringExtra("user2"));
		ChildChatHistoryWithFriendsOnly history = launch(intent);
		final ListView chats = (ListView) history.findViewById(R.id.selectedChildChatHistoryWithFriendsListView);
		waitUntil("the chat history", new Callable<Boolean>() {
			public Boolean call() {
				return chats.getAdapter() != null && chats.getAdapter().getCount() == 2;
			}
		});
		View one = chats.getAdapter().getView(0, null, chats), two = chats.getAdapter().getView(1, null, chats);
		assertEquals("hi bob", text(one, R.id.chatHistryTxt));
		assertEquals(first.time, text(one, R.id.chatHistryDT));
		assertEquals("hello kim", text(two, R.id.chatHistryTxt));
		assertEquals(second.time, text(two, R.id.chatHistryDT));
		// each row shows the users' pictures that an earlier look-up stored
		waitUntil("the two users' pictures", new Callable<Boolean>() {
			public Boolean call() {
				return new HashSet<String>(Arrays.asList(pictureSize(rowPicture(chats, 0)), pictureSize(rowPicture(chats, 1))))
						.equals(new HashSet<String>(Arrays.asList("7x5", "3x2")));
			}
		});
	}

	@Test
	public void requestsAreAcceptedOrRefusedAndBuddiesRemovedInTheStore() throws Exception {
		ChatWithFriendsHistory buddies = openChildBuddies();

		row(buddies, "annasks").findViewById(R.id.imageView1_accept).performClick();
		assertTrue(store().link(asker.id, kid.id).approved);
		row(buddies, "ollyasks").findViewById(R.id.imageView1_reject).performClick();
		assertNull(store().link(otherAsker.id, kid.id));
		row(buddies, "bobbuddy").findViewById(R.id.imageView1_reject).performClick();
		assertNull(store().link(kid.id, friend.id));
		assertFalse(rows(buddies).contains("bobbuddy"));
	}

	/** After an answer the list shows the accepted buddy among the buddies and the refused one no more. */
	@Test
	public void answeredRequestsLeaveTheRequestedPartOfTheList() throws Exception {
		final ChatWithFriendsHistory buddies = openChildBuddies();

		row(buddies, "annasks").findViewById(R.id.imageView1_accept).performClick();
		waitUntil("the list reloaded", new Callable<Boolean>() {
			public Boolean call() {
				return rows(buddies).indexOf("annasks") < rows(buddies).indexOf("Requested");
			}
		});
		assertEquals(View.GONE, row(buddies, "annasks").findViewById(R.id.imageView1_accept).getVisibility());
		row(buddies, "ollyasks").findViewById(R.id.imageView1_reject).performClick();
		waitUntil("the list reloaded", new Callable<Boolean>() {
			public Boolean call() {
				return !rows(buddies).contains("ollyasks");
			}
		});
		assertEquals(Arrays.asList("Settings", "Buddy List", "bobbuddy", "annasks", "Requested", "Add Buddy"),
				rows(buddies));
	}

	// ------------------------------------------------------------------ job 18

	@Test
	public void addBuddySearchesAndSendsARequestFromTheChild() throws Exception {
		ChatWithFriendsHistory buddies = openChildBuddies();
		final Store.User found = store().addUser("kid", "Zed", "zedfound", "secret123", "", 0);

		tap(buddies, "Add Buddy");
		FindBuddyPopUp find = launch(waitForStarted(buddies));
		((EditText) find.findViewById(R.id.addBuddyPopUpEditTextUserName)).setText("zed");
		find.findViewById(R.id.addBuddyPopUpSearchBtn).performClick();
		AddBuddyPopUp results = launch(waitForStarted(find));
		ListView list = (ListView) results.findViewById(R.id.addSearched_buddyListView);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("zedfound", text(row, R.id.searchedChildnameTextView));

		row.findViewById(R.id.sendFrndRequestButton).performClick();
		waitForToast("Request has been sent to zedfound.");
		Store.Link link = store().link(kid.id, found.id);
		assertEquals(kid.id, link.requesterId);
		assertFalse(link.approved);
	}

	@Test
	public void addBuddyWithNobodyFoundSaysSo() throws Exception {
		ChatWithFriendsHistory buddies = openChildBuddies();

		tap(buddies, "Add Buddy");
		FindBuddyPopUp find = launch(waitForStarted(buddies));
		((EditText) find.findViewById(R.id.addBuddyPopUpEditTextUserName)).setText("nobody");
		find.findViewById(R.id.addBuddyPopUpSearchBtn).performClick();
		waitForToast("No buddy found on network.");
		assertNull(shadowOf(find).getNextStartedActivity());
	}

	// ------------------------------------------------------------------ job 14, a child's settings

	@Test
	public void childSettingsShowAndChangeTheChildsFlags() throws Exception {
		ChatWithFriendsHistory buddies = openChildBuddies();
		kid.allowGallery = "f";
		kid.allowWordBlock = "f";

		tap(buddies, "Settings");
		SettingsPopUp settings = launch(waitForStarted(buddies));
		final Switch recording = (Switch) settings.findViewById(R.id.allow_recording);
		// the flags are fetched in the background
		waitUntil("the flags fetched", new Callable<Boolean>() {
			public Boolean call() {
				return recording.isChecked();
			}
		});
		assertFalse(((Switch) settings.findViewById(R.id.allow_gallery)).isChecked());
		assertTrue(((Switch) settings.findViewById(R.id.allow_filter)).isChecked());
		assertFalse(((Switch) settings.findViewById(R.id.allow_word_block)).isChecked());
		assertEquals(View.GONE, settings.findViewById(R.id.account_settings_layout).getVisibility());

		settings.findViewById(R.id.allow_recording).performClick();
		settings.findViewById(R.id.allow_gallery).performClick();
		waitUntil("both flags saved", new Callable<Boolean>() {
			public Boolean call() {
				return "f".equals(kid.allowRecording) && "t".equals(kid.allowGallery);
			}
		});
		assertEquals("t", parent.allowRecording);
	}
}
