/*
 * Exercises the Login screen against the back end. Parent and kid sign-ins that succeed land on
 * FriendList and leave the username in IMService and the user's id and type in the "myfile"
 * preferences. A wrong password, a kid outside its schedule and a too-short password are refused
 * with toasts. The forgot-password dialog is checked against the store's outbox, once with the
 * back end up and once after it is stopped. NOT_PERMITTED is also read by LoginScheduleTest.
 */
package com.gardevel.safekidschat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.zaltetix.playchat.services.IMService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import backend.Store;

public class LoginTest extends AppTestBase {

	/**
	 * showedToast compares whole texts, so this must match the app's message character for
	 * character.
	 */
	static final String NOT_PERMITTED = "You are not permitted to Login. please contact to your parent for permission";

	@Test
	public void parentLogsInAndReachesFriendListWithUserDataSaved() {
		Store.User parent = store().addUser("parent", "Pat", "patparent", "secret123", "pat@mail.example", 0);
		Login login = logIn("patparent", "secret123");
		Intent next = waitForStarted(login);
		assertEquals(FriendList.class.getName(), next.getComponent().getClassName());
		assertEquals("patparent", IMService.USERNAME);
		// The id is kept as a string, so the numeric id is compared in its string form.
		assertEquals(String.valueOf(parent.id), login.getSharedPreferences("myfile", Context.MODE_PRIVATE).getString("user_Id", null));
		assertEquals("parent", login.getSharedPreferences("myfile", Context.MODE_PRIVATE).getString("user_type", null));
	}

	@Test
	public void wrongPasswordIsRefused() {
		store().addUser("parent", "Pat", "patparent", "secret123", "pat@mail.example", 0);
		logIn("patparent", "wrongpass1");
		// The password is long enough to be sent, so the refusal comes from the back end.
		waitForToast("Make sure your user name and password are correct");
	}

	@Test
	public void kidWithoutScheduleGetsTheNoneScheduleAndLogsIn() {
		Store.User parent = store().addUser("parent", "Pat", "patparent", "secret123", "pat@mail.example", 0);
		Store.User kid = store().addUser("kid", "Kim", "kimkid", "kidpass123", "", parent.id);
		Login login = logIn("kimkid", "kidpass123");
		Intent next = waitForStarted(login);
		assertEquals(FriendList.class.getName(), next.getComponent().getClassName());
		assertEquals("kimkid", IMService.USERNAME);
		assertEquals("kid", login.getSharedPreferences("myfile", Context.MODE_PRIVATE).getString("user_type", null));
		assertEquals(String.valueOf(kid.id), login.getSharedPreferences("myfile", Context.MODE_PRIVATE).getString("user_Id", null));
		// A kid with no schedule of its own must not see the refusal toast.
		assertFalse(ShadowToast.showedToast(NOT_PERMITTED));
	}

	@Test
	public void kidOutsideItsScheduleIsRefused() {
		Store.User parent = store().addUser("parent", "Pat", "parentnodays", "secret123", "pat@mail.example", 0);
		// the stand-in's schedules file gives kidnodays a schedule over all dates with no day allowed
		store().addUser("kid", "Kim", "kidnodays", "kidpass123", "", parent.id);
		final Login login = logIn("kidnodays", "kidpass123");
		waitForToast(NOT_PERMITTED);
		assertNull(shadowOf(login).getNextStartedActivity());
		// A refused kid stays on the login screen rather than having it closed.
		assertFalse(login.isFinishing());
		// the kid opens the app again: still not let in
		Login again = Robolectric.buildActivity(Login.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(again).getNextStartedActivity());
	}

	@Test
	public void shortPasswordIsRefusedWithoutARequest() throws Exception {
		Store.User parent = store().addUser("parent", "Pat", "patparent", "secret123", "pat@mail.example", 0);
		Login login = logIn("patparent", "secret1");
		// The toast is already there when logIn returns, so the refusal happens on the device
		// without waiting for any task.
		assertEquals("Incorrect Username or Password", ShadowToast.getTextOfLatestToast());
		// no sign-in task started: no progress dialog over the login dialog, nothing reached the back end
		Thread.sleep(300);
		// The pause and idle give any task that had started time to show its progress dialog.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		// the login dialog draws both its buttons
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.kids_chat_no).getWidth() > 0);
		assertEquals(0, parent.lastSeen);
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void forgotPasswordSendsThePasswordToTheEmail() {
		store().addUser("parent", "Pat", "patparent", "secret123", "pat@mail.example", 0);
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		login.findViewById(R.id.login).performClick();
		// The login button opens the login dialog, and its forgot link opens a second dialog,
		// which becomes the latest one.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_forgot_pasword).performClick();
		Dialog forgot = ShadowDialog.getLatestDialog();
		((EditText) forgot.findViewById(R.id.editText_email)).setText("pat@mail.example");
		forgot.findViewById(R.id.kids_chat_submit_button).performClick();
		waitForToast("Password Sent..");
		assertEquals(1, store().outbox.size());
		// Outbox entries are plain strings that begin with the recipient and carry the password in
		// the body.
		assertTrue(store().outbox.get(0).startsWith("To: pat@mail.example |"));
		assertTrue(store().outbox.get(0).contains("user name patparent is secret123"));

		// the back end out of reach: the request failed, so no "Password Sent.."
		backend.stop();
		forgot.findViewById(R.id.kids_chat_submit_button).performClick();
		waitUntil("a second answer", new Callable<Boolean>() {
			public Boolean call() {
				// The first toast is still counted, so the second answer is the one that brings
				// the count to 2.
				return ShadowToast.shownToastCount() == 2;
			}
		});
		assertEquals("Password not sent, please try again", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void exitMenuItemClosesTheLoginScreen() {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		// clickMenuItem returns true only when the activity handles the item.
		assertTrue(shadowOf(login).clickMenuItem(Login.EXIT_APP_ID));
		assertTrue(login.isFinishing());
	}
}
