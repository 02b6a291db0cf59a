/*
 * Drives a kid's pending buddy requests through the screens against the test store. Each test
 * seeds users and links with store(), logs the kid in through the base-class helpers, then opens
 * UnApprovedFriendList either from the notification's content intent or from a hand-built intent
 * that carries comma-joined names. Rows are found through row, which idles the main looper first
 * so the list has laid out its children. Approval does not land by the time a click returns, so
 * the results are polled with waitUntil on the store's link flag and on FriendController.
 */
package com.gardevel.safekidschat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltetix.playchat.tools.FriendController;
import com.zaltetix.playchat.types.FriendInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import backend.Store;

/** New buddy requests -> notification -> UnApprovedFriendList -> approve. */
public class BuddyRequestTest extends AppTestBase {

	@Test
	public void requestIsNotifiedAndAcceptedBuddyBecomesAFriend() throws Exception {
		// Only the kid gets the parent's id as its last argument; the parent and the buddy both
		// get 0.
		Store.User parent = store().addUser("parent", "Pat", "patparent", "secret123", "pat@mail.example", 0);
		final Store.User kid = store().addUser("kid", "Ann", "kidann", "secret123", "", parent.id);
		final Store.User buddy = store().addUser("kid", "Bob", "bobby", "secret123", "", 0);
		// the request LazyChildListAdapter sends when a parent adds a buddy for its child
		new Xmlparser().getXmlFromUrl("http://www.chat-backend.example/projects/playchat/index2.php?action=addBuddy&provider="
				+ buddy.id + "&buddyid=" + kid.id + "&status=1");
		// The notification is checked only after the kid's first screen has been launched, so that
		// launch is what must raise it.
		launch(waitForStarted(logIn("kidann", "secret123")));

		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification's id is the string resource's id, and the later absence check looks it
		// up the same way.
		Notification notification = shadowOf(nm).getNotification(R.string.new_friend_request_exist);
		assertNotNull("no friend request notification", notification);
		// The shadow gives back the intent that the notification's PendingIntent would fire, so
		// its target and extras can be checked without tapping it.
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(UnApprovedFriendList.class.getName(), open.getComponent().getClassName());
		// With a single request the FRIEND_LIST extra is the bare name, with no comma.
		assertEquals("bobby", open.getStringExtra(FriendInfo.FRIEND_LIST));
		// Before approval the buddy must not be in the kid's friend cache, or the final wait would
		// prove nothing.
		assertNull(FriendController.getFriendInfo("bobby"));

		UnApprovedFriendList requests = launch(open);
		// Opening the request screen removes the notification.
		assertNull(shadowOf(nm).getNotification(R.string.new_friend_request_exist));
		row(requests, "bobby").performClick();
		requests.findViewById(R.id.button1_requests).performClick();
		// The screen finishes at once here because the activity was fully launched; the third test
		// covers a press before that.
		assertTrue(requests.isFinishing());

		// The store flag is polled first, then the friend cache, which fills only on a later
		// refresh.
		waitUntil("the request approved in the store", new Callable<Boolean>() {
			public Boolean call() {
				return store().link(buddy.id, kid.id).approved;
			}
		});
		waitUntil("bobby among the kid's friends after a refresh", new Callable<Boolean>() {
			public Boolean call() {
				return FriendController.getFriendInfo("bobby") != null;
			}
		});
	}

	/** The approved names are exactly the checked ones, in check order, comma-joined. */
	@Test
	public void onlyTheNamesStillCheckedAreApproved() throws Exception {
		Store.User parent = store().addUser("parent", "Pat", "patparent", "secret123", "pat@mail.example", 0);
		final Store.User kid = store().addUser("kid", "Ann", "kidann", "secret123", "", parent.id);
		final Store.User ann = store().addUser("kid", "Annie", "annie", "secret123", "", 0);
		final Store.User bob = store().addUser("kid", "Bob", "bobby", "secret123", "", 0);
		final Store.User cat = store().addUser("kid", "Cat", "cathy", "secret123", "", 0);
		final Store.User dan = store().addUser("kid", "Dan", "danny", "secret123", "", 0);
		for (Store.User u : new Store.User[] { ann, bob, cat, dan }) {
			// Four pending links, each from a different requester to the kid, so every name in the
			// intent below has a request to approve.
			store().addLink(u.id, kid.id, false);
		}
		launch(waitForStarted(logIn("kidann", "secret123")));

		Intent open = new Intent(RuntimeEnvironment.getApplication(), UnApprovedFriendList.class);
		// The hand-built intent carries the same comma-joined form that the notification would.
		open.putExtra(FriendInfo.FRIEND_LIST, "annie,bobby,cathy,danny");
		UnApprovedFriendList requests = launch(open);
		CheckBox annie = row(requests, "annie"), bobby = row(requests, "bobby"), cathy = row(requests, "cathy");
		// Trace of the clicks: annie on, bobby on, annie off, cathy on, which leaves bobby then
		// cathy checked in that order.
		annie.performClick();
		bobby.performClick();
		annie.performClick();
		cathy.performClick();
		// bobby's row scrolled off screen and back still shows bobby checked
		ListView list = (ListView) requests.findViewById(R.id.listView1_unapproved);
		// A fresh row for position 1 (bobby) is built with no convertView, so its checked state
		// has to come from the adapter's own record of the selection, not from a reused view.
		assertTrue(((CheckBox) list.getAdapter().getView(1, null, list).findViewById(R.id.checkBox1)).isChecked());
		requests.findViewById(R.id.button1_requests).performClick();

		// The toast joins the checked names in check order, so the result is "bobby,cathy" and not
		// the list order of the intent.
		assertEquals("bobby,cathy Added Successfully", ShadowToast.getTextOfLatestToast());
		waitUntil("the checked requests approved", new Callable<Boolean>() {
			public Boolean call() {
				return store().link(bob.id, kid.id).approved && store().link(cat.id, kid.id).approved;
			}
		});
		// These are read after the wait, once the approvals have landed: annie was unchecked and
		// danny never checked, so both stay pending.
		assertFalse(store().link(ann.id, kid.id).approved);
		assertFalse(store().link(dan.id, kid.id).approved);
	}

	@Test
	public void acceptBeforeTheServiceIsBoundKeepsTheScreenForALaterPress() throws Exception {
		Store.User parent = store().addUser("parent", "Pat", "patparent", "secret123", "pat@mail.example", 0);
		final Store.User kid = store().addUser("kid", "Ann", "kidann", "secret123", "", parent.id);
		final Store.User bob = store().addUser("kid", "Bob", "bobby", "secret123", "", 0);
		store().addLink(bob.id, kid.id, false);
		launch(waitForStarted(logIn("kidann", "secret123")));

		Intent open = new Intent(RuntimeEnvironment.getApplication(), UnApprovedFriendList.class);
		open.putExtra(FriendInfo.FRIEND_LIST, "bobby");
		// created, not yet resumed: the service is not bound
		ActivityController<UnApprovedFriendList> controller = Robolectric.buildActivity(UnApprovedFriendList.class, open).create();
		UnApprovedFriendList requests = controller.get();
		ListView list = (ListView) requests.findViewById(R.id.listView1_unapproved);
		// The row is built straight from the adapter because row searches only the list's current
		// children.
		list.getAdapter().getView(0, null, list).findViewById(R.id.checkBox1).performClick();
		requests.findViewById(R.id.button1_requests).performClick();
		// A press before the service is bound leaves the screen open with the selection kept.
		assertFalse(requests.isFinishing());

		controller.start().resume().visible();
		// Idling after resume lets the service binding complete before the second press.
		shadowOf(Looper.getMainLooper()).idle();
		requests.findViewById(R.id.button1_requests).performClick();
		// The same press now approves and closes the screen without the box being checked again.
		assertTrue(requests.isFinishing());
		waitUntil("the request approved", new Callable<Boolean>() {
			public Boolean call() {
				return store().link(bob.id, kid.id).approved;
			}
		});
	}

	// the check box of the row that shows this name
	private static CheckBox row(UnApprovedFriendList screen, String name) {
		ListView list = (ListView) screen.findViewById(R.id.listView1_unapproved);
		// Idling runs pending layout work so getChildCount reflects the adapter's rows.
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			// The name must match the row's text exactly, with no trimming or case folding.
			if (name.equals(((TextView) row.findViewById(R.id.checkedTextView1)).getText().toString())) {
				return (CheckBox) row.findViewById(R.id.checkBox1);
			}
		}
		// A missing row fails the test with the name instead of returning null.
		throw new AssertionError("no row for " + name);
	}
}
