/*
 * Tests the parent home's menu rows. openHome builds the home with two children, a user to
 * befriend and the parent logged in. FIND BUDDY and the dialogs that follow are read through
 * ShadowDialog.getLatestDialog, so each step reads the dialog right after the click that opened
 * it. WORD BLOCK LIST, SETTINGS and HELP start activities, which are launched from their intents.
 * Searches and saves are awaited with waitUntil, and backend.stop() makes later requests fail.
 */
package com.zaltetix.plachat.parentnavigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.gardevel.safekidschat.AppTestBase;
import com.gardevel.safekidschat.R;
import com.zaltetix.playchat.tools.LocalStorageHandler;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import backend.Store;

/** The parent's home menu rows: FIND BUDDY, WORD BLOCK LIST, SETTINGS, HELP. */
public class ParentMenuTest extends AppTestBase {

	/**
	 * Set by openHome, which every test calls first.
	 */
	private Store.User parent, child, otherChild, buddy;

	/** Two children (kimkid second) and a user to befriend; the parent logged in, on its home screen. */
	private ChildListActivity openHome() throws Exception {
		parent = store().addUser("parent", "Pat", "patparent", "secret123", "pat@mail.example", 0);
		otherChild = store().addUser("kid", "Lee", "leekid", "secret123", "", parent.id);
		// Added second, so it is row 1 in the child chooser below.
		child = store().addUser("kid", "Kim", "kimkid", "secret123", "", parent.id);
		buddy = store().addUser("kid", "Bob", "bobbuddy", "secret123", "", 0);
		return parentHome("patparent", "secret123");
	}

	// ------------------------------------------------------------------ FIND BUDDY

	/** FIND BUDDY on the home, a search for "bob": the dialog, once it shows the results. */
	private Dialog findBob(ChildListActivity home) {
		homeRow(home, "FIND BUDDY").performClick();
		// The find dialog is the latest dialog once the row is clicked.
		Dialog find = ShadowDialog.getLatestDialog();
		((EditText) find.findViewById(R.id.findbuddy_field)).setText("bob");
		find.findViewById(R.id.findbuddy_Search).performClick();
		final ListView results = (ListView) find.findViewById(R.id.buddyList);
		// A non-null adapter marks the search as finished. A search with no match sets the adapter
		// back to null.
		waitUntil("the search results", new Callable<Boolean>() {
			public Boolean call() {
				return results.getAdapter() != null;
			}
		});
		return find;
	}

	@Test
	public void findBuddyAddsTheFoundBuddyForTheChosenChildAndSetsItsSettings() throws Exception {
		Dialog find = findBob(openHome());
		ListView results = (ListView) find.findViewById(R.id.buddyList);
		assertEquals(1, results.getAdapter().getCount());
		View found = results.getAdapter().getView(0, null, results);
		assertEquals("bobbuddy", text(found, R.id.buddy_name));

		found.findViewById(R.id.btnAdd_buddy).performClick();
		Dialog add = ShadowDialog.getLatestDialog();
		assertEquals("bobbuddy", text(add.getWindow().getDecorView(), R.id.buddyname));
		ListView children = (ListView) add.findViewById(R.id.childList);
		// The chooser lists both of the parent's children.
		assertEquals(2, children.getAdapter().getCount());
		View childRow = children.getAdapter().getView(1, null, children);
		assertEquals("kimkid", text(childRow, R.id.buddy_name));
		// Switching on the second child alone sends a request; the other child gets no link.
		childRow.findViewById(R.id.switch1).performClick();
		waitForToast("Request has been sent.");
		final Store.Link link = store().link(child.id, buddy.id);
		// The request is stored with the child as requester, not the parent, and it is pending.
		assertEquals(child.id, link.requesterId);
		assertFalse(link.approved);
		assertNull(store().link(otherChild.id, buddy.id));

		// Next turns the same dialog into the buddy-settings step instead of opening a new dialog.
		add.findViewById(R.id.btnNext).performClick();
		assertEquals("BUDDY SETTINGS", text(add.getWindow().getDecorView(), R.id.findbuddy_title));
		assertEquals(View.VISIBLE, add.findViewById(R.id.settings_layout).getVisibility());
		View allowMsg = add.findViewById(R.id.allow_all_msg);
		// After two clicks the saved message flag ends false, and the video flag, never touched,
		// stays true.
		allowMsg.performClick();
		allowMsg.performClick();
		waitUntil("messages refused", new Callable<Boolean>() {
			public Boolean call() {
				return !link.allowMsg;
			}
		});
		assertTrue(link.allowVideo);
		// Adding the buddy made one https request, and each of the two switch clicks made one
		// more.
		assertEquals(Arrays.asList("https"), schemes("addBuddy"));
		assertEquals(Arrays.asList("https", "https"), schemes("BuddySetting"));
	}

	@Test
	public void findBuddyWithNobodyFoundInvitesByEmail() throws Exception {
		// a search that finds someone first: its results must not stay
		final Dialog find = findBob(openHome());
		ListView results = (ListView) find.findViewById(R.id.buddyList);
		((EditText) find.findViewById(R.id.findbuddy_field)).setText("nobody");
		find.findViewById(R.id.findbuddy_Search).performClick();
		waitUntil("the invitation offered", new Callable<Boolean>() {
			public Boolean call() {
				return find.findViewById(R.id.invite_view).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals("nobody", text(find.getWindow().getDecorView(), R.id.invite_name));
		// The earlier search's results were removed, so the adapter is null again.
		assertNull(results.getAdapter());

		find.findViewById(R.id.btnInvite).performClick();
		Dialog invite = ShadowDialog.getLatestDialog();
		((EditText) invite.findViewById(R.id.invite_email_field)).setText("friend@mail.example");
		((EditText) invite.findViewById(R.id.invite_msg)).setText("Come and chat");
		invite.findViewById(R.id.btnInvite).performClick();
		waitForToast("Invitation email has been successfully sent to buddy email.");
		// The invitation is a single mail in store().outbox. It is addressed to the entered
		// address, sent from the parent's e-mail and carries the typed message.
		assertEquals(1, store().outbox.size());
		String mail = store().outbox.get(0);
		assertTrue(mail, mail.contains("To: friend@mail.example") && mail.contains("From: pat@mail.example")
				&& mail.contains("Come and chat"));
		assertEquals(Arrays.asList("https"), schemes("InviteBuddyByEmail"));

		// offline: the user is told, not that the invitation went
		ShadowToast.reset();
		backend.stop();
		invite.findViewById(R.id.btnInvite).performClick();
		waitForToast("Could not reach the server, please try again.");
		assertFalse(ShadowToast.showedToast("Invitation email has been successfully sent to buddy email."));
	}

	// ------------------------------------------------------------------ WORD BLOCK LIST

	@Test
	public void wordBlockListAddsAndDeletesWordsInTheLocalDatabase() throws Exception {
		ChildListActivity home = openHome();

		homeRow(home, "WORD BLOCK LIST").performClick();
		WordBlockListPopUp words = launch(waitForStarted(home));
		((EditText) words.findViewById(R.id.word_field)).setText("  stupid ");
		words.findViewById(R.id.word_add).performClick();
		assertEquals(Arrays.asList("stupid"), listed(words));
		assertEquals(Arrays.asList("stupid"), storedWords(words));
		// shown again when the screen opens next time
		WordBlockListPopUp again = Robolectric.buildActivity(WordBlockListPopUp.class).setup().get();
		assertEquals(Arrays.asList("stupid"), listed(again));

		ListView list = words.getListView();
		// The row's delete button removes the word from both the list and the database.
		list.getAdapter().getView(0, null, list).findViewById(R.id.btnDelete).performClick();
		assertEquals(Collections.emptyList(), listed(words));
		assertEquals(Collections.emptyList(), storedWords(words));
	}

	private static List<String> listed(WordBlockListPopUp screen) {
		ListView list = screen.getListView();
		List<String> words = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			words.add(text(list.getAdapter().getView(i, null, list), R.id.word));
		}
		return words;
	}

	private static List<String> storedWords(Context context) {
		// Reads straight from LocalStorageHandler, independent of any screen, and closes both the
		// cursor and the database afterwards.
		LocalStorageHandler db = new LocalStorageHandler(context);
		Cursor c = db.getBlockWords();
		List<String> words = new ArrayList<String>();
		while (c.moveToNext()) {
			words.add(c.getString(c.getColumnIndex("androidim_words")));
		}
		c.close();
		db.close();
		return words;
	}

	// ------------------------------------------------------------------ SETTINGS (parent)

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // text is measured, so a broken word shows
	public void settingsShowTheParentsFlagsAndChangeThemPasswordAndEmail() throws Exception {
		ChildListActivity home = openHome();
		// Set before the screen opens, so the switches must show these values.
		parent.allowRecording = "f";
		parent.allowLanguageFilter = "f";

		homeRow(home, "SETTINGS").performClick();
		SettingsPopUp settings = launch(waitForStarted(home));
		// One letter per switch in screen order. Recording and language filter were set to f,
		// matching the first and third letters.
		waitForSwitches(settings, "ftft");

		// Each click toggles one flag and saves it. The language filter becomes t and word block
		// becomes f, while recording is left as it was.
		settings.findViewById(R.id.allow_filter).performClick();
		settings.findViewById(R.id.allow_word_block).performClick();
		waitUntil("both flags saved", new Callable<Boolean>() {
			public Boolean call() {
				return "t".equals(parent.allowLanguageFilter) && "f".equals(parent.allowWordBlock);
			}
		});
		assertEquals("f", parent.allowRecording);

		settings.findViewById(R.id.change_password).performClick();
		Dialog password = ShadowDialog.getLatestDialog();
		final TextView change = (TextView) password.findViewById(R.id.btnUpdate);
		// Native graphics mode gives views real widths. Once the width is positive the button has
		// been laid out, so a line count of 1 means its label did not wrap.
		waitUntil("the password dialog laid out", new Callable<Boolean>() {
			public Boolean call() {
				return change.getWidth() > 0;
			}
		});
		assertEquals(1, change.getLineCount());
		((EditText) password.findViewById(R.id.etPassword)).setText("short");
		password.findViewById(R.id.btnUpdate).performClick();
		assertEquals("Password should be 8-20 length.", ShadowToast.getTextOfLatestToast());
		assertEquals("secret123", parent.password);
		assertTrue(password.isShowing());
		((EditText) password.findViewById(R.id.etPassword)).setText("newsecret9");
		// Ten characters is within range, so the password is saved and the dialog closes.
		password.findViewById(R.id.btnUpdate).performClick();
		waitForToast("Password has been changed.");
		assertEquals("newsecret9", parent.password);
		assertFalse(password.isShowing());
		// sent over https in the request's body, not in its address
		assertEquals(Arrays.asList("https"), schemes("AccountSetting"));
		// The text of every recorded request is also used as the failure message, so a leak would
		// show exactly where the password appeared.
		assertFalse(backend.requests.toString(), backend.requests.toString().contains("newsecret9"));

		settings.findViewById(R.id.update_email).performClick();
		Dialog email = ShadowDialog.getLatestDialog();
		((EditText) email.findViewById(R.id.etEmail)).setText("new@mail.example");
		email.findViewById(R.id.btnUpdate).performClick();
		waitUntil("the e-mail changed", new Callable<Boolean>() {
			public Boolean call() {
				return "new@mail.example".equals(parent.email);
			}
		});

		// About opens a dialog, and shows searches its whole view tree for the about_app text.
		settings.findViewById(R.id.aboutPlayChat).performClick();
		Dialog about = ShadowDialog.getLatestDialog();
		assertTrue(about.isShowing());
		assertTrue(shows(about.getWindow().getDecorView(), settings.getString(R.string.about_app)));
	}

	@Test
	public void settingsThatCannotBeFetchedAreNotShownAsOff() throws Exception {
		ChildListActivity home = openHome();
		homeRow(home, "SETTINGS").performClick();
		// The intent is taken before the back end stops, so only the settings load fails.
		Intent open = waitForStarted(home);
		backend.stop();
		SettingsPopUp settings = launch(open);
		waitForToast("Settings could not be loaded.");
		// Switches whose values could not be loaded are disabled rather than shown as off, and the
		// screen stays open.
		assertFalse(((Switch) settings.findViewById(R.id.allow_gallery)).isEnabled());
		assertFalse(settings.isFinishing());
	}

	/**
	 * Depth-first search for a TextView whose text equals the string exactly. Buttons and edit
	 * fields count too, since they are TextViews.
	 */
	private static boolean shows(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return true;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (shows(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	// ------------------------------------------------------------------ HELP

	@Test
	public void helpPagesMoveWithNextPreviousAndFlingAndStopAtFirstAndFifth() throws Exception {
		ChildListActivity home = openHome();

		homeRow(home, "HELP").performClick();
		HelpPopUp help = launch(waitForStarted(home));
		ViewFlipper pages = (ViewFlipper) help.findViewById(R.id.flipper);
		View next = help.findViewById(R.id.next), previous = help.findViewById(R.id.preview);
		// Help starts on the first page, and previous does nothing there.
		assertEquals(0, pages.getDisplayedChild());
		previous.performClick();
		assertEquals(0, pages.getDisplayedChild());
		next.performClick();
		assertEquals(1, pages.getDisplayedChild());
		previous.performClick();
		assertEquals(0, pages.getDisplayedChild());

		// A right-to-left fling moves forward and a left-to-right fling moves back; moving back
		// stops at the first page.
		fling(help, 300, 100);
		assertEquals(1, pages.getDisplayedChild());
		fling(help, 100, 300);
		assertEquals(0, pages.getDisplayedChild());
		fling(help, 100, 300);
		assertEquals(0, pages.getDisplayedChild());

		// Six clicks from the first page would go past the fifth page, but the flipper stops at
		// index 4. A forward fling there also does nothing.
		for (int i = 0; i < 6; i++) {
			next.performClick();
		}
		assertEquals(4, pages.getDisplayedChild());
		fling(help, 300, 100);
		assertEquals(4, pages.getDisplayedChild());
		previous.performClick();
		assertEquals(3, pages.getDisplayedChild());
	}

	/** A quick horizontal swipe across the screen from x = fromX to x = toX. */
	private static void fling(Activity screen, float fromX, float toX) {
		// All three events share one down time. The 10 ms steps make the swipe quick, and y stays
		// at 200, so the motion is purely horizontal.
		long t = SystemClock.uptimeMillis();
		screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 200, 0));
		// A middle sample at the midpoint, between the down and up events.
		screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 200, 0));
		screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 200, 0));
	}
}
