/*
 * Exercises a child's buddy screen reached from the parent's home. openChildBuddies seeds store()
 * with a parent, its child, one approved friend, two pending requesters and a picture. It then
 * logs the parent in, taps the child's Buddies button, launches the started intent and waits until
 * the list is complete. The row helpers read the list through the FragmentChildDetails adapter and
 * build each row with a fresh getView, so names and visibilities reflect the adapter's current
 * data. holdTheStore locks store() from another thread, so tests can check that clicks and screen
 * teardown do not block on it.
 */
package com.zaltetix.plachat.childChatHistoryWithFriends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.gardevel.safekidschat.AppTestBase;
import com.gardevel.safekidschat.R;
import com.zaltetix.plachat.parentnavigation.AddBuddyPopUp;
import com.zaltetix.plachat.parentnavigation.ChildListActivity;
import com.zaltetix.plachat.parentnavigation.FindBuddyPopUp;
import com.zaltetix.plachat.parentnavigation.SettingsPopUp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import backend.Store;

/**
 * A child's buddies from the parent's home, Add Buddy from that list and the child's
 * settings opened there.
 */
public class ChildBuddiesTest extends AppTestBase {

	/**
	 * All of these are set by openChildBuddies, which every test calls first.
	 */
	private Store.User parent, kid, friend, asker, otherAsker;

	/** Parent's home -> the child's Buddies button -> ChatWithFriendsHistory, once its list is loaded. */
	private ChatWithFriendsHistory openChildBuddies() throws Exception {
		parent = store().addUser("parent", "Pat", "patparent", "secret123", "pat@mail.example", 0);
		kid = store().addUser("kid", "Kim", "kimkid", "secret123", "", parent.id);
		friend = store().addUser("kid", "Bob", "bobbuddy", "secret123", "", 0);
		asker = store().addUser("kid", "Ann", "annasks", "secret123", "", 0);
		otherAsker = store().addUser("kid", "Olly", "ollyasks", "secret123", "", 0);
		// In the approved link the child is the first id. The two pending links name the
		// requesters first and the child second. This split fills the Buddy List and Requested
		// parts of the screen.
		store().addLink(kid.id, friend.id, true);
		store().addLink(asker.id, kid.id, false);
		store().addLink(otherAsker.id, kid.id, false);
		// The picture name goes on the record and its bytes go into store(). png(7, 5) is later
		// recognised by pictureSize as 7x5.
		kid.image = "kim.png";
		store().putFile("kim.png", png(7, 5));

		ChildListActivity home = parentHome("patparent", "secret123");
		View kidRow = homeRow(home, "kimkid");
		kidRow.findViewById(R.id.childChatWithFriendsHistory).performClick();
		Intent open = waitForStarted(home);
		assertEquals("kimkid", open.getStringExtra("childName"));
		assertEquals("kim.png", open.getStringExtra("childImage"));
		// The child's numeric id is passed as text, not as an int extra.
		assertEquals(String.valueOf(kid.id), open.getStringExtra("childID"));
		final ChatWithFriendsHistory buddies = launch(open);
		// The list loads asynchronously. Add Buddy is the last row, so once it appears the whole
		// list has been built.
		waitUntil("the child's buddy list", new Callable<Boolean>() {
			public Boolean call() {
				return rows(buddies).contains("Add Buddy");
			}
		});
		return buddies;
	}

	private static ListView list(ChatWithFriendsHistory buddies) {
		// the list is the root view of FragmentChildDetails
		return (ListView) buddies.getSupportFragmentManager().findFragmentById(R.id.fragmentA).getView();
	}

	/**
	 * Reads the name label of every row, including section headers and action rows such as
	 * Settings and Add Buddy, so tests can assert the full order.
	 */
	private static List<String> rows(ChatWithFriendsHistory buddies) {
		ListAdapter adapter = list(buddies).getAdapter();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			names.add(text(row(buddies, i), R.id.leftListFriendNameTxtView));
		}
		return names;
	}

	private static View row(ChatWithFriendsHistory buddies, int position) {
		// Passing a null convertView makes the adapter build a new row on every call, so the row
		// reflects current data.
		return list(buddies).getAdapter().getView(position, null, list(buddies));
	}

	private static View row(ChatWithFriendsHistory buddies, String name) {
		// A name that is not listed gives position -1, so callers must pass a name that is shown.
		return row(buddies, rows(buddies).indexOf(name));
	}

	private static ImageView rowPicture(ListView chats, int position) {
		return (ImageView) chats.getAdapter().getView(position, null, chats).findViewById(R.id.childImage);
	}

	/** Holds the stand-in's store, so that it answers nothing, until the latch is counted down (3 s at most). */
	private CountDownLatch holdTheStore() throws InterruptedException {
		// held tells the caller the lock is taken, and release lets it go. The timed wait frees
		// store() after 3 seconds even if release is never counted down.
		final CountDownLatch held = new CountDownLatch(1), release = new CountDownLatch(1);
		new Thread() {
			public void run() {
				// Locking store() itself blocks any code that synchronizes on that same object
				// until the thread leaves this block.
				synchronized (store()) {
					held.countDown();
					try {
						release.await(3, TimeUnit.SECONDS);
					} catch (InterruptedException e) {
					}
				}
			}
		}.start();
		// Returning only after held is counted down guarantees the lock is already held when the
		// caller acts.
		held.await();
		return release;
	}

	/** Clicks while the stand-in answers nothing: the click must not wait for it. */
	private void clickWithoutWaiting(View button) throws InterruptedException {
		CountDownLatch release = holdTheStore();
		long start = System.currentTimeMillis();
		// Only the click is timed. A click that blocked on store() would wait for the 3-second
		// timeout and fail the 2-second limit.
		button.performClick();
		// Counted down before the assertion, so the helper thread exits whether the check passes
		// or fails.
		release.countDown();
		assertTrue("the click waited for the back end", System.currentTimeMillis() - start < 2000);
	}

	/** Waits until the latest dialog (a loading dialog) is gone. */
	private static void waitForLoaded(String what) {
		waitUntil(what, new Callable<Boolean>() {
			public Boolean call() {
				// getLatestDialog returns the most recently created dialog, so this must be called
				// only after the loading dialog in question was shown.
				return !ShadowDialog.getLatestDialog().isShowing();
			}
		});
	}

	/** Taps the row as the list does. */
	private static void tap(ChatWithFriendsHistory buddies, String name) {
		int position = rows(buddies).indexOf(name);
		// The position is also passed as the item id, as the list's own click would pass it.
		list(buddies).performItemClick(row(buddies, position), position, position);
	}

	// ------------------------------------------------------------------ a child's buddies

	@Test
	public void childBuddiesShowThePictureNameAndTheListInOrder() throws Exception {
		ChatWithFriendsHistory buddies = openChildBuddies();

		assertEquals("kimkid", text(buddies.getWindow().getDecorView(), R.id.text_childname));
		final ImageView picture = (ImageView) buddies.findViewById(R.id.selectedChildImageView);
		// The picture arrives asynchronously. 7x5 matches the size of the seeded picture.
		waitUntil("the child's picture", new Callable<Boolean>() {
			public Boolean call() {
				return pictureSize(picture).equals("7x5");
			}
		});
		// Headers and action rows sit among the names. The approved friend appears under Buddy
		// List, the two requesters under Requested in the order they were seeded, and Add Buddy
		// comes last.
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
		// Seeded after the list has loaded. This data is read only when the history screen opens.
		friend.image = "bob.png";
		store().putFile("bob.png", png(3, 2));
		Store.Message first = store().addMessage("kimkid", "bobbuddy", "hi bob");
		// A message between the child and someone else. Because it must be left out, the count of
		// 2 below shows the history is filtered by both user names.
		store().addMessage("annasks", "kimkid", "not with bob");
		Store.Message second = store().addMessage("bobbuddy", "kimkid", "hello kim");

		tap(buddies, "bobbuddy");
		Intent intent = waitForStarted(buddies);
		// user1 is the child and user2 is the tapped buddy.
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
		// Each row shows the stored message time as text, unchanged.
		assertEquals(first.time, text(one, R.id.chatHistryDT));
		assertEquals("hello kim", text(two, R.id.chatHistryTxt));
		assertEquals(second.time, text(two, R.id.chatHistryDT));
		// each row shows its sender's picture, from its own look-up: kim's, then bob's
		final ImageView picture1 = rowPicture(chats, 0), picture2 = rowPicture(chats, 1);
		waitUntil("each row's own picture", new Callable<Boolean>() {
			public Boolean call() {
				return pictureSize(picture1).equals("7x5") && pictureSize(picture2).equals("3x2");
			}
		});
		// The picture fetch must have been requested, and neither that fetch nor the history load
		// may use plain http.
		assertFalse(schemes("FetchChatHistoryFriendImage").isEmpty());
		assertFalse(schemes("FetchChatHistoryFriendImage").contains("http"));
		assertFalse(schemes("loadChatHistory").contains("http"));
	}

	@Test
	public void requestsAreAcceptedOrRefusedAndBuddiesRemovedInTheStore() throws Exception {
		ChatWithFriendsHistory buddies = openChildBuddies();

		// each answer goes to the back end off the main thread
		clickWithoutWaiting(row(buddies, "annasks").findViewById(R.id.imageView1_accept));
		// The click returned at once, so the store change is awaited. Accepting sets approved on
		// the existing link.
		waitUntil("accepted in the store", new Callable<Boolean>() {
			public Boolean call() {
				return store().link(asker.id, kid.id).approved;
			}
		});
		clickWithoutWaiting(row(buddies, "ollyasks").findViewById(R.id.imageView1_reject));
		waitUntil("refused in the store", new Callable<Boolean>() {
			public Boolean call() {
				// Refusing deletes the pending link rather than flagging it.
				return store().link(otherAsker.id, kid.id) == null;
			}
		});
		clickWithoutWaiting(row(buddies, "bobbuddy").findViewById(R.id.imageView1_reject));
		// The row is already gone right after the click, before the store removal is awaited
		// below.
		assertFalse(rows(buddies).contains("bobbuddy"));
		waitUntil("removed in the store", new Callable<Boolean>() {
			public Boolean call() {
				return store().link(kid.id, friend.id) == null;
			}
		});
	}

	/** Leaving a chat history or the buddies while they load: no loading dialog left, no crash. */
	@Test
	public void leavingWhileLoadingLeavesNoDialogAndDoesNotCrash() throws Exception {
		ChatWithFriendsHistory buddies = openChildBuddies();
		tap(buddies, "bobbuddy");
		Intent intent = waitForStarted(buddies);

		// With store() held, the history load cannot finish, so its loading dialog is still
		// showing when the screen is torn down.
		CountDownLatch release = holdTheStore();
		ActivityController<ChildChatHistoryWithFriendsOnly> history = Robolectric
				.buildActivity(ChildChatHistoryWithFriendsOnly.class, intent).setup();
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		history.pause().stop().destroy();
		// Destroying the screen must dismiss the dialog it opened.
		assertFalse(loading.isShowing());
		// Releasing the lock afterwards lets the pending load complete after its screen is gone.
		release.countDown();

		release = holdTheStore();
		ActivityController<ChatWithFriendsHistory> again = Robolectric
				.buildActivity(ChatWithFriendsHistory.class, buddies.getIntent()).setup();
		// The fragment is kept so its result can still be checked after the activity is destroyed.
		final FragmentChildDetails details = (FragmentChildDetails) again.get().getSupportFragmentManager()
				.findFragmentById(R.id.fragmentA);
		again.pause().stop().destroy();
		release.countDown();
		waitUntil("the lists loaded after leaving", new Callable<Boolean>() {
			public Boolean call() {
				// Once requestedList is set, the background load has finished. The sleep and
				// looper idle below then run any result posted to the main thread, which is where
				// a crash would surface.
				return details.requestedList != null;
			}
		});
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Two panes: when the next friend's history fails to load, the previous friend's chats are not shown as its. */
	@Test
	public void aFailedHistoryLoadShowsNoOtherFriendsChats() throws Exception {
		ChatWithFriendsHistory small = openChildBuddies();
		store().addMessage("kimkid", "bobbuddy", "hi bob");
		// The large qualifier makes the relaunched screen use its two-pane layout, with the chat
		// history next to the list.
		RuntimeEnvironment.setQualifiers("+large");
		final ChatWithFriendsHistory buddies = launch(small.getIntent());
		waitUntil("the child's buddy list", new Callable<Boolean>() {
			public Boolean call() {
				return rows(buddies).contains("Add Buddy");
			}
		});
		// The launch already loads a history behind a loading dialog, which must be gone before
		// tapping.
		waitForLoaded("the first friend's history");
		final ListView chats = (ListView) buddies.findViewById(R.id.selectedChildChatHistoryWithFriendsListView);
		tap(buddies, "bobbuddy");
		waitForLoaded("bob's history");
		// One message was seeded between the child and this buddy.
		assertEquals(1, chats.getAdapter().getCount());

		// With the back end stopped, the next history load fails. The list must then be empty
		// instead of still showing the previous buddy's message.
		backend.stop();
		tap(buddies, "annasks");
		waitForLoaded("ann's history");
		assertEquals(0, chats.getAdapter().getCount());
	}

	/** After an answer the list shows the accepted buddy among the buddies and the refused one no more. */
	@Test
	public void answeredRequestsLeaveTheRequestedPartOfTheList() throws Exception {
		final ChatWithFriendsHistory buddies = openChildBuddies();

		row(buddies, "annasks").findViewById(R.id.imageView1_accept).performClick();
		waitUntil("the list reloaded", new Callable<Boolean>() {
			public Boolean call() {
				// An accepted requester moves above the Requested header, and comparing the two
				// indexes waits for that reload.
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
		// The final list shows both buddies, then the Requested header with nobody under it, then
		// Add Buddy.
		assertEquals(Arrays.asList("Settings", "Buddy List", "bobbuddy", "annasks", "Requested", "Add Buddy"),
				rows(buddies));
	}

	// ------------------------------------------------------------------ Add Buddy

	@Test
	public void addBuddySearchesAndSendsARequestFromTheChild() throws Exception {
		ChatWithFriendsHistory buddies = openChildBuddies();
		// Added after the list has loaded, so it can only be reached by searching.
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
		// The request is stored with the child as requester, not the parent using the screen, and
		// it stays unapproved.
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
		// When nothing matches, a toast is shown and no results screen is started.
		waitForToast("No buddy found on network.");
		assertNull(shadowOf(find).getNextStartedActivity());
	}

	// ------------------------------------------------------------------ a child's settings

	@Test
	public void childSettingsShowAndChangeTheChildsFlags() throws Exception {
		ChatWithFriendsHistory buddies = openChildBuddies();
		// Flags are the strings t or f. They are set before Settings opens, so the screen must
		// load them.
		kid.allowGallery = "f";
		kid.allowWordBlock = "f";

		tap(buddies, "Settings");
		SettingsPopUp settings = launch(waitForStarted(buddies));
		// One letter per switch in screen order. Gallery and word block were set to f, matching
		// the second and fourth letters.
		waitForSwitches(settings, "tftf");
		// The account part, with password and e-mail, stays hidden when the screen is opened for a
		// child.
		assertEquals(View.GONE, settings.findViewById(R.id.account_settings_layout).getVisibility());

		settings.findViewById(R.id.allow_recording).performClick();
		settings.findViewById(R.id.allow_gallery).performClick();
		waitUntil("both flags saved", new Callable<Boolean>() {
			public Boolean call() {
				return "f".equals(kid.allowRecording) && "t".equals(kid.allowGallery);
			}
		});
		// The parent's own recording flag is unchanged, which shows the save went only to the
		// child's record.
		assertEquals("t", parent.allowRecording);
	}
}
