/*
 * Walks sign-up from the login screen. accountTypeChosen taps sign up, then taps the parent or
 * child picture on the account-type screen, and returns the intent that picture started. Each test
 * launches that intent, fills the form and submits. It then checks the intent of the next screen
 * and the user record written to store(). Every click that leads on is followed by waitForStarted,
 * which yields the intent the clicked screen started.
 */
package com.gardevel.safekidschat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;

import backend.Store;

/** Sign-up from Login: a parent (Create_Account) and a child (Child_Form). */
public class SignUpTest extends AppTestBase {

	@Test
	public void parentSignsUpAndGoesOnToAddChildren() throws Exception {
		final Create_Account form = launch(accountTypeChosen(R.id.imageView_parent));
		fillParentForm(form, "Pat", "patparent", "secret123", "pat@mail.example");
		form.findViewById(R.id.btn).performClick();
		Intent next = waitForStarted(form);

		assertEquals(AddChild.class.getName(), next.getComponent().getClassName());
		assertEquals("pat@mail.example", next.getStringExtra("Email_Id"));
		assertEquals("parent", next.getStringExtra("user_type"));
		Store.User parent = store().user("patparent");
		assertEquals("parent", parent.type);
		assertEquals("Pat", parent.firstName);
		assertEquals("secret123", parent.password);
		assertEquals("pat@mail.example", parent.email);
	}

	@Test
	public void parentSignUpWithATakenUserNameIsRefused() throws Exception {
		// The name is already taken by a child, not a parent, so the clash check has to cover both
		// account types. The last two assertions show that no second user was added and that the
		// stored record kept its kid type.
		store().addUser("kid", "Kim", "patparent", "kidpass123", "", 0);
		final Create_Account form = launch(accountTypeChosen(R.id.imageView_parent));
		fillParentForm(form, "Pat", "patparent", "secret123", "pat@mail.example");
		form.findViewById(R.id.btn).performClick();
		// The refusal text is read from the app's resources, so the test still passes if the
		// wording of signup_username_crashed changes.
		waitForToast(form.getString(R.string.signup_username_crashed));
		// Nothing was started, so the form stays open for another user name.
		assertNull(shadowOf(form).getNextStartedActivity());
		assertEquals(1, store().users.size());
		assertEquals("kid", store().user("patparent").type);
	}

	@Test
	public void childSignsUpUnderItsParentsEmailAndGoesBackToLogin() throws Exception {
		// Child sign-up first asks for the parent's e-mail, so the parent must already exist; its
		// id is later compared with the new child's parentId.
		Store.User parent = store().addUser("parent", "Pat", "patparent", "secret123", "pat@mail.example", 0);
		final Child_Form childForm = launch(accountTypeChosen(R.id.imageView_child));
		((EditText) childForm.findViewById(R.id.editText_parent_email)).setText("pat@mail.example");
		childForm.findViewById(R.id.btn_done).performClick();
		// Idling the main looper runs the posted work, so the add-child fragment is in
		// item_detail_container before its view is read.
		shadowOf(Looper.getMainLooper()).idle();

		// The child fields belong to this fragment's view, not to Child_Form's own layout.
		View form = childForm.getSupportFragmentManager().findFragmentById(R.id.item_detail_container).getView();
		((EditText) form.findViewById(R.id.add_child_childname)).setText("Kim");
		((EditText) form.findViewById(R.id.add_child_username)).setText("kimkid");
		((EditText) form.findViewById(R.id.add_child_password)).setText("kidpass123");
		((EditText) form.findViewById(R.id.add_child_email)).setText("kim@mail.example");
		// the birth date left as the form offers it
		((Spinner) form.findViewById(R.id.spinner_gender)).setSelection(1);
		// Spinner selection callbacks are posted, so the looper is idled again to let the gender
		// choice register before submitting.
		shadowOf(Looper.getMainLooper()).idle();
		form.findViewById(R.id.btnAddChild).performClick();
		Intent next = waitForStarted(childForm);

		// A child sign-up ends back at Login, unlike a parent sign-up, which goes on to AddChild.
		assertEquals(Login.class.getName(), next.getComponent().getClassName());
		Store.User kid = store().user("kimkid");
		assertNotNull(kid);
		assertEquals("kid", kid.type);
		assertEquals(parent.id, kid.parentId);
		assertEquals("Kim", kid.firstName);
		assertEquals("kidpass123", kid.password);
		// The birth date was never set, so this is the form's default value as it is stored.
		assertEquals("1-January-1950", kid.dob);
		// Position 1 of the gender spinner was selected above; the record stores that entry's
		// label.
		assertEquals("Female", kid.gender);
	}

	/** Login -> sign up -> Acccount_Type -> the parent or child picture: the intent it started. */
	private static Intent accountTypeChosen(int picture) throws Exception {
		// setup() takes the login screen through create, start and resume, so its views and click
		// listeners exist before the click.
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		login.findViewById(R.id.signUp).performClick();
		// The account-type screen is launched from the exact intent Login started, so any extras
		// on that intent reach it.
		Activity accountType = launch(waitForStarted(login));
		accountType.findViewById(picture).performClick();
		return waitForStarted(accountType);
	}

	/**
	 * The same password goes into both password fields, so they always agree and only the other
	 * fields decide the outcome.
	 */
	private static void fillParentForm(Activity form, String firstName, String userName, String password, String email) {
		((EditText) form.findViewById(R.id.edit_first_name)).setText(firstName);
		((EditText) form.findViewById(R.id.edit_username)).setText(userName);
		((EditText) form.findViewById(R.id.edit_password)).setText(password);
		((EditText) form.findViewById(R.id.editText_password_again)).setText(password);
		((EditText) form.findViewById(R.id.edit_email)).setText(email);
	}
}
