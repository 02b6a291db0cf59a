/*
 * Tests the parent's home list and where its rows lead. homeWithTwoChildren seeds store() with a
 * parent and two children, then logs in through parentHome. Each test clicks a row by its label
 * through homeRow or the list and follows the intent that click starts. It then checks the target
 * screen, the records in store(), or state held in static places such as IMService.USERNAME,
 * Childfeed.ITEMS and the newChildAdded key.
 */
package com.zaltetix.plachat.parentnavigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gardevel.safekidschat.AppTestBase;
import com.gardevel.safekidschat.Childfeed;
import com.gardevel.safekidschat.Login;
import com.gardevel.safekidschat.ParentOrChild;
import com.gardevel.safekidschat.R;
import com.zaltetix.playchat.constants.ConstantForParentLogin;
import com.zaltetix.playchat.services.IMService;
import com.zaltetix.playchat.tools.LocalStorageHandler;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import backend.Store;

/** The parent's home and what its rows open. */
public class ParentHomeTest extends AppTestBase {

	/**
	 * Set by homeWithTwoChildren.
	 */
	private Store.User parent;

	/** A parent with two children logs in and reaches its home. */
	private ChildListActivity homeWithTwoChildren() throws Exception {
		parent = store().addUser("parent", "Pat", "patparent", "secret123", "pat@mail.example", 0);
		store().addUser("kid", "Ann", "kidann", "secret123", "", parent.id);
		store().addUser("kid", "Ben", "kidben", "secret123", "", parent.id);
		return parentHome("patparent", "secret123");
	}

	@Test
	public void homeListsTheChildrenThenTheMenuRows() throws Exception {
		ChildListActivity home = homeWithTwoChildren();
		// Children come first, in the order they were added, then the fixed menu rows.
		assertEquals(Arrays.asList("kidann", "kidben", "ADD CHILD", "MORE", "FIND BUDDY", "WORD BLOCK LIST",
				"SETTINGS", "HELP", "LOG OUT"), homeRows(home));
	}

	@Test
	public void logOutForgetsTheUserAndReturnsToLogin() throws Exception {
		ChildListActivity home = homeWithTwoChildren();
		// a child entered in the add-child form, with its password
		Childfeed.addItem(new Childfeed.Child("1", "Cid", "", "", "kidcid", "secret123", "secret123"));
		homeRow(home, "LOG OUT").performClick();

		// Read from the application's shadow, which records activities started from any context,
		// not only from the home activity.
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Login.class.getName(), next.getComponent().getClassName());
		assertTrue(home.isFinishing());
		// Logging out clears both the static user name and the service's authentication.
		assertNull(IMService.USERNAME);
		assertFalse(imService.isUserAuthenticated());
		assertTrue(Childfeed.ITEMS.isEmpty());
	}

	@Test
	public void childRowShowsTheMessagesBetweenParentAndThatChild() throws Exception {
		// One message to the parent from each child. Only the first child's message may appear in
		// its history.
		store().addMessage("kidann", "patparent", "Hi mum");
		store().addMessage("kidben", "patparent", "Ben here");
		ChildListActivity home = homeWithTwoChildren();
		store().user("kidann").image = "ann.png";
		store().putFile("ann.png", png(7, 5));
		parent.image = "pat.png";
		store().putFile("pat.png", png(3, 2));
		// A message from the parent to the first child, stored in the local database. The history
		// must combine it with the messages from store().
		LocalStorageHandler db = new LocalStorageHandler(home);
		db.insert("patparent", "kidann", "Hello Ann", "2024-05-01 10:00:00");
		db.close();

		ListView list = homeList(home);
		// The click handler works with a null view and id 0, so only the row's index in homeRows
		// matters.
		list.performItemClick(null, homeRows(home).indexOf("kidann"), 0);
		Intent chat = waitForStarted(home);
		assertEquals(ChildChatHistory.class.getName(), chat.getComponent().getClassName());
		assertEquals(0, chat.getIntExtra("catIndex", -1));
		assertEquals(0, chat.getIntExtra("artIndex", -1));
		// Confirms the single-pane layout, which is why a separate history activity is started
		// instead of a detail pane.
		assertFalse(home.getResources().getBoolean(R.bool.has_two_panes));

		ChildChatHistory history = launch(chat);
		Fragment fragment = history.getSupportFragmentManager().findFragmentById(android.R.id.content);
		ListView messages = ((ChildChatHistoryFragment) fragment).getListView();
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < messages.getAdapter().getCount(); i++) {
			View row = messages.getAdapter().getView(i, null, messages);
			texts.add(((TextView) row.findViewById(R.id.chatHistryTxt)).getText().toString());
		}
		// The stored child-to-parent message comes first, then the locally stored parent-to-child
		// message. The other child's message is absent.
		assertEquals(Arrays.asList("Hi mum", "Hello Ann"), texts);

		// each row shows its sender's picture from its own fetch: Ann's, then Pat's, even when shown
		// again after the other row's fetch has finished
		Thread.sleep(1000);
		final ImageView ann = (ImageView) messages.getAdapter().getView(0, null, messages).findViewById(R.id.childImage);
		final ImageView pat = (ImageView) messages.getAdapter().getView(1, null, messages).findViewById(R.id.childImage);
		waitUntil("each sender's picture in its row", new Callable<Boolean>() {
			public Boolean call() {
				return pictureSize(ann).equals("7x5") && pictureSize(pat).equals("3x2");
			}
		});
	}

	@Test
	public void addChildRowAddsAChildForAParent() throws Exception {
		ChildListActivity home = homeWithTwoChildren();
		homeRow(home, "ADD CHILD").performClick();
		Intent add = waitForStarted(home);
		assertEquals(AddChildPopUp.class.getName(), add.getComponent().getClassName());

		AddChildPopUp addChild = launch(add);
		View form = addChild.getSupportFragmentManager().findFragmentById(R.id.item_detail_container).getView();
		((EditText) form.findViewById(R.id.add_child_childname)).setText("Cid");
		((EditText) form.findViewById(R.id.add_child_username)).setText("kidcid");
		((EditText) form.findViewById(R.id.add_child_password)).setText("secret123");
		((EditText) form.findViewById(R.id.add_child_email)).setText("cid@mail.example");
		form.findViewById(R.id.btnAddChild).performClick();
		// The toast signals completion. By then the new user is in store(), tied to this parent.
		waitForToast("Child Registartion has been completed Successfully.");
		Store.User cid = store().user("kidcid");
		assertEquals("kid", cid.type);
		assertEquals(parent.id, cid.parentId);
		// The flag says yes until a newly built home reloads its list.
		assertEquals("yes", new ConstantForParentLogin().getValueFromKey("newChildAdded"));

		// back on the home, the list is reloaded with the new child
		final ChildListActivity again = Robolectric.buildActivity(ChildListActivity.class).setup().get();
		waitUntil("the new child listed", new Callable<Boolean>() {
			public Boolean call() {
				return homeRows(again).contains("kidcid");
			}
		});
		// Building the home and reloading its list set the flag back to no.
		assertEquals("no", new ConstantForParentLogin().getValueFromKey("newChildAdded"));
	}

	@Test
	public void addChildRowTellsAKidToLogInAsAParent() throws Exception {
		// A child who logs in and then picks the parent role still reaches the parent home, but
		// ADD CHILD must refuse it.
		Store.User parent = store().addUser("parent", "Pat", "patparent", "secret123", "pat@mail.example", 0);
		store().addUser("kid", "Ann", "kidann", "secret123", "", parent.id);
		// logIn returns the login screen, and launching the intent it started completes the
		// child's login.
		launch(waitForStarted(logIn("kidann", "secret123")));

		ParentOrChild choose = Robolectric.buildActivity(ParentOrChild.class).setup().get();
		choose.findViewById(R.id.radioButtonParent).performClick();
		choose.findViewById(R.id.buttonSubmit).performClick();
		ChildListActivity home = launch(waitForStarted(choose));

		homeRow(home, "ADD CHILD").performClick();
		assertEquals("Please Login as a Parent.", ShadowToast.getTextOfLatestToast());
		// Only the toast appears; nothing is started.
		assertNull(shadowOf(home).getNextStartedActivity());
	}
}
