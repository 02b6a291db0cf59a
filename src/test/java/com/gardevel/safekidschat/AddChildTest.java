package com.gardevel.safekidschat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.Store;

/** AddChild, as a newly signed-up parent reaches it: the list of children and the child form. */
public class AddChildTest extends AppTestBase {

	/**
	 * Toast texts that waitForToast matches character for character.
	 */
	static final String ADDED = "Child Registartion has been completed Successfully.";
	static final String TAKEN = "Sorry !! This user name is already registered with us. Please try with another user name.";

	@Test
	public void addAChildSeeItAgainStartABlankFormAndFinish() throws Exception {
		// The returned parent is kept so its id can be checked against the child's link below.
		Store.User parent = store().addUser("parent", "Pat", "patparent", "secret123", "pat@mail.example", 0);
		AddChild screen = openAddChild();
		View form = form(screen);
		// The spinner picks that follow are month index 5 = June, date index 4 = "5", year index
		// 2008 - 1950 = 58 = "2008" and gender index 1 = Female, as the checks after reopening
		// confirm.
		fill(form, "Kim", "kimkid", "kidpass123", "kim@mail.example");
		((Spinner) form.findViewById(R.id.spinner_month)).setSelection(5);
		((Spinner) form.findViewById(R.id.spinner_date)).setSelection(4);
		((Spinner) form.findViewById(R.id.spinner_year)).setSelection(2008 - 1950);
		((Spinner) form.findViewById(R.id.spinner_gender)).setSelection(1);
		add(form);
		// Adding runs in the background, so the test polls for the toast instead of checking right
		// after the click.
		waitForToast(ADDED);

		// The child is linked to the parent's id and stored with type kid.
		assertEquals(parent.id, store().user("kimkid").parentId);
		assertEquals("kid", store().user("kimkid").type);
		ListView list = (ListView) screen.findViewById(android.R.id.list);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Kim", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
		assertEquals("", text(form, R.id.add_child_childname)); // ready for the next child

		// the row shows the child again
		list.performItemClick(row, 0, list.getAdapter().getItemId(0));
		// Runs the work the click posted; the form is then looked up again because the container's
		// fragment can change.
		shadowOf(Looper.getMainLooper()).idle();
		form = form(screen);
		assertEquals("Kim", text(form, R.id.add_child_childname));
		assertEquals("kimkid", text(form, R.id.add_child_username));
		assertEquals("June", ((Spinner) form.findViewById(R.id.spinner_month)).getSelectedItem());
		assertEquals("5", ((Spinner) form.findViewById(R.id.spinner_date)).getSelectedItem());
		assertEquals("2008", ((Spinner) form.findViewById(R.id.spinner_year)).getSelectedItem());
		assertEquals("Female", ((Spinner) form.findViewById(R.id.spinner_gender)).getSelectedItem());

		// "+ ADD CHILD": a blank form
		screen.findViewById(R.id.btnAddChild).performClick();
		// Same as above: run the posted work, then look up the form again.
		shadowOf(Looper.getMainLooper()).idle();
		form = form(screen);
		assertEquals("", text(form, R.id.add_child_childname));
		assertEquals("", text(form, R.id.add_child_username));

		// Finish is expected to lead to Login.
		form.findViewById(R.id.btnFinishChild).performClick();
		// getNextStartedActivity returns the intent that the click started; only its target class
		// is checked.
		assertEquals(Login.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void eachEmptyFieldIsFlaggedAndNothingIsSent() throws Exception {
		store().addUser("parent", "Pat", "patparent", "secret123", "pat@mail.example", 0);
		// Each field is emptied in turn on a fresh screen, so errors from one round cannot carry
		// into the next.
		int[] fields = {R.id.add_child_childname, R.id.add_child_username, R.id.add_child_password, R.id.add_child_email};
		for (int empty : fields) {
			View form = form(openAddChild());
			fill(form, "Kim", "kimkid", "kidpass123", "kim@mail.example");
			((EditText) form.findViewById(empty)).setText("");
			add(form);
			// String.valueOf turns a missing error into "null", so a failure shows a mismatch
			// rather than a NullPointerException.
			assertEquals("Reqiured field.", String.valueOf(((EditText) form.findViewById(empty)).getError()));
			// The filled fields must show no error; only the emptied one is flagged.
			for (int other : fields) {
				if (other != empty) {
					assertNull(((EditText) form.findViewById(other)).getError());
				}
			}
		}
		// No dialog was shown and the store holds no kimkid after all rounds.
		assertNull(ShadowDialog.getLatestDialog());
		assertNull(store().user("kimkid"));
	}

	@Test
	public void aPasswordOutside8To20CharactersIsRefused() throws Exception {
		store().addUser("parent", "Pat", "patparent", "secret123", "pat@mail.example", 0);
		// 7 and 21 characters, one past each limit.
		for (String password : new String[] {"kidpas7", "kidpassword123456789x"}) {
			View form = form(openAddChild());
			fill(form, "Kim", "kimkid", password, "kim@mail.example");
			add(form);
			assertEquals("Passwords should be 8-20 characters.",
					String.valueOf(((EditText) form.findViewById(R.id.add_child_password)).getError()));
		}
		assertNull(ShadowDialog.getLatestDialog());
		assertNull(store().user("kimkid"));
	}

	@Test
	public void aTakenUserNameIsRefused() throws Exception {
		store().addUser("parent", "Pat", "patparent", "secret123", "pat@mail.example", 0);
		// A kid called Other already holds the user name kimkid.
		store().addUser("kid", "Other", "kimkid", "otherpass1", "", 0);
		AddChild screen = openAddChild();
		View form = form(screen);
		fill(form, "Kim", "kimkid", "kidpass123", "kim@mail.example");
		add(form);
		waitForToast(TAKEN);
		// The refused child is not added to the list.
		assertEquals(0, ((ListView) screen.findViewById(android.R.id.list)).getAdapter().getCount());
		// The existing kimkid is left as it was, and only the two seeded users exist.
		assertEquals("Other", store().user("kimkid").firstName);
		assertEquals(2, store().users.size());
	}

	// ------------------------------------------------------------------ helpers

	/** AddChild as Create_Account starts it for a new parent. */
	private static AddChild openAddChild() throws Exception {
		// The same extras that AddChildPopUp copies from the preferences.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddChild.class);
		intent.putExtra("Email_Id", "pat@mail.example");
		intent.putExtra("user_type", "parent");
		// launch builds the activity and sets it up; idling afterwards lets start-up work post its
		// results.
		AddChild screen = launch(intent);
		shadowOf(Looper.getMainLooper()).idle();
		return screen;
	}

	private static View form(AddChild screen) {
		// The form is the view of the fragment in item_detail_container, which is what the tests
		// read and click.
		return screen.getSupportFragmentManager().findFragmentById(R.id.item_detail_container).getView();
	}

	private static void fill(View form, String name, String userName, String password, String email) {
		((EditText) form.findViewById(R.id.add_child_childname)).setText(name);
		((EditText) form.findViewById(R.id.add_child_username)).setText(userName);
		((EditText) form.findViewById(R.id.add_child_password)).setText(password);
		((EditText) form.findViewById(R.id.add_child_email)).setText(email);
	}

	private static void add(View form) {
		// Idles first so that work posted by earlier steps has run before the click.
		shadowOf(Looper.getMainLooper()).idle();
		form.findViewById(R.id.btnAddChild).performClick();
	}

}
