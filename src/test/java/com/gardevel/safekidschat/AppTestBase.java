package com.gardevel.safekidschat;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.zaltetix.playchat.services.IMService;
import com.zaltetix.playchat.tools.FriendController;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import backend.BackendServer;
import backend.Store;
import host.AndroidHost;

/**
 * Runs each test as the app runs: the back end stand-in up, IMService created and bound as the
 * host does, and the app's own screens driven by clicks.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected BackendServer backend;
	protected IMService imService;

	@Before
	public void startHost() throws Exception {
		backend = BackendServer.start();
		imService = AndroidHost.startIMService();
	}

	@After
	public void stopHost() {
		// the app keeps its state in static fields, which outlive one test
		if (imService.isUserAuthenticated()) {
			imService.exit();
		}
		FriendController.setFriendsInfo(null);
		FriendController.setUnapprovedFriendsInfo(null);
		Childfeed.ITEMS.clear();
		Childfeed.ITEM_MAP.clear();
		backend.stop();
	}

	protected Store store() {
		return backend.store();
	}

	/** Runs the main looper until the condition holds, while background work goes on. */
	protected static void waitUntil(String what, Callable<Boolean> condition) {
		long deadline = System.currentTimeMillis() + 15000;
		try {
			while (System.currentTimeMillis() < deadline) {
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call()) {
					return;
				}
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new AssertionError(what, e);
		}
		fail("timed out waiting for: " + what);
	}

	/** The next activity that a screen started, once it has started one. */
	protected static Intent waitForStarted(final Activity from) {
		waitUntil("an activity started from " + from.getClass().getSimpleName(), new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(from).peekNextStartedActivity() != null;
			}
		});
		return shadowOf(from).getNextStartedActivity();
	}

	/** Starts the activity an intent names, as the host does. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T launch(Intent intent) throws ClassNotFoundException {
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Login -> login dialog -> user name and password -> submit. */
	protected Login logIn(String userName, String password) {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		login.findViewById(R.id.login).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.editText1_userName)).setText(userName);
		((EditText) dialog.findViewById(R.id.editText2_password)).setText(password);
		dialog.findViewById(R.id.kids_chat_submit).performClick();
		return login;
	}
}
