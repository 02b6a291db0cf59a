package com.gardevel.safekidschat;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.zaltetix.plachat.parentnavigation.AllChildListOfParentUserFragment;
import com.zaltetix.plachat.parentnavigation.ChildListActivity;
import com.zaltetix.plachat.parentnavigation.SettingsPopUp;
import com.zaltetix.playchat.services.IMService;
import com.zaltetix.playchat.tools.FriendController;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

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
	public void stopHost() throws Exception {
		// the app's tasks that a test left running end in that test, not in the next one
		FutureTask<Void> drained = new FutureTask<Void>(new Runnable() {
			public void run() {
			}
		}, null);
		AsyncTask.SERIAL_EXECUTOR.execute(drained);
		drained.get(15, TimeUnit.SECONDS);
		// Then the results those tasks posted to the main thread are run.
		shadowOf(Looper.getMainLooper()).idle();
		// the app keeps its state in static fields, which outlive one test
		if (imService.isUserAuthenticated()) {
			// exit stops the timer and clears USERNAME, the friends and the feed lists.
			imService.exit();
		}
		// Cleared here too because exit runs only when a user is logged in.
		FriendController.setFriendsInfo(null);
		Childfeed.ITEMS.clear();
		Childfeed.ITEM_MAP.clear();
		// Stopped last, after the app's work has drained.
		backend.stop();
	}

	protected Store store() {
		return backend.store();
	}

	/** The schemes that the requests of this action went over, in order. */
	protected List<String> schemes(String action) {
		List<String> schemes = new ArrayList<String>();
		for (String request : backend.requests) {
			// Each entry holds the scheme, then the action, separated by spaces. For example "http
			// sendMessage ..." adds "http" when the action is sendMessage.
			if (request.split(" ")[1].equals(action)) {
				schemes.add(request.split(" ")[0]);
			}
		}
		return schemes;
	}

	/** Waits until the settings' four switches (recording, gallery, filter, word block) read as flags, e.g. "tftf": they are fetched in the background. */
	protected static void waitForSwitches(final SettingsPopUp settings, final String flags) {
		// Switch order is recording, gallery, filter, word block, so "tftf" means recording and
		// filter are on.
		waitUntil("the switches " + flags, new Callable<Boolean>() {
			public Boolean call() {
				String shown = "";
				for (int id : new int[] {R.id.allow_recording, R.id.allow_gallery, R.id.allow_filter, R.id.allow_word_block}) {
					shown += ((Switch) settings.findViewById(id)).isChecked() ? "t" : "f";
				}
				return shown.equals(flags);
			}
		});
	}

	/** A picture file of this size, for the stand-in's uploads. */
	protected static byte[] png(int width, int height) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// An all-black RGB image; only its width and height matter.
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
		return out.toByteArray();
	}

	/** The size of the picture a view shows, as "7x5". */
	protected static String pictureSize(ImageView view) {
		Drawable d = view.getDrawable();
		// A drawable that is not a bitmap, or no drawable at all, gives "".
		return d instanceof BitmapDrawable
				? ((BitmapDrawable) d).getBitmap().getWidth() + "x" + ((BitmapDrawable) d).getBitmap().getHeight() : "";
	}

	/** Runs the main looper until the condition holds, while background work goes on. */
	protected static void waitUntil(String what, Callable<Boolean> condition) {
		// Each round until 15 s from now idles the looper, checks the condition, then sleeps 20 ms
		// so background threads can progress.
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
			// An exception from the condition or the sleep ends the wait as a failed assertion
			// naming what was awaited.
			throw new AssertionError(what, e);
		}
		// Reached only when the deadline passed without the condition holding.
		fail("timed out waiting for: " + what);
	}

	/** The next activity that a screen started, once it has started one. */
	protected static Intent waitForStarted(final Activity from) {
		waitUntil("an activity started from " + from.getClass().getSimpleName(), new Callable<Boolean>() {
			public Boolean call() {
				// peek leaves the intent queued, so getNextStartedActivity below still returns it.
				return shadowOf(from).peekNextStartedActivity() != null;
			}
		});
		return shadowOf(from).getNextStartedActivity();
	}

	/** Starts the activity an intent names, as the host does. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T launch(Intent intent) throws ClassNotFoundException {
		// The class comes from the intent's component, so the caller's expected type must match,
		// or the assignment fails with a ClassCastException.
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		// setup drives the activity through create, start, resume and visible.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Waits for a toast showing this text. */
	protected static void waitForToast(final String text) {
		waitUntil("toast " + text, new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.showedToast(text);
			}
		});
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** A parent logs in: Login -> FriendList -> the parent's home. */
	protected ChildListActivity parentHome(String userName, String password) throws ClassNotFoundException {
		// Login starts FriendList after the login answer, and FriendList starts the home; each
		// launch first waits for the started intent.
		FriendList friendList = launch(waitForStarted(logIn(userName, password)));
		return launch(waitForStarted(friendList));
	}

	/** The texts of the home list's rows: the children, then the menu. */
	protected static List<String> homeRows(ChildListActivity home) {
		ListView list = homeList(home);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Child rows and menu rows both use this text view.
			names.add(text(list.getAdapter().getView(i, null, list), R.id.leftListChildNameTxtView));
		}
		return names;
	}

	/** The home list's row that reads label (a child's name or a menu label). */
	protected static View homeRow(ChildListActivity home, String label) {
		// Takes the first row with that text; a missing label fails the test.
		int position = homeRows(home).indexOf(label);
		assertTrue("no row " + label, position >= 0);
		ListView list = homeList(home);
		// getView with a null convertView builds a fresh row view, not the one on screen.
		return list.getAdapter().getView(position, null, list);
	}

	protected static ListView homeList(ChildListActivity home) {
		// Idles first so that a pending list reload has run.
		shadowOf(Looper.getMainLooper()).idle();
		return ((AllChildListOfParentUserFragment) home.getSupportFragmentManager()
				.findFragmentById(R.id.headlines)).getListView();
	}

	/** Login -> login dialog -> user name and password -> submit. */
	protected Login logIn(String userName, String password) {
		// setup takes the activity through resume before the login button is clicked.
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		login.findViewById(R.id.login).performClick();
		// The dialog that the login click opened; the fields are filled in it.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.editText1_userName)).setText(userName);
		((EditText) dialog.findViewById(R.id.editText2_password)).setText(password);
		dialog.findViewById(R.id.kids_chat_submit).performClick();
		// Returns right after submit; the answer comes later, so callers wait with waitForStarted.
		return login;
	}
}
