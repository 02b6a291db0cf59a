/*
 * Covers the kid side of login's schedule check. Each test creates a fresh parent and kid,
 * registers schedules with BackendServer, logs the kid in and reduces the outcome to admitted or
 * refused. Dates are counted from today and weekdays use English names, so the tests hold whatever
 * day they run. kidLogsInWith waits for a started activity or a toast, drains pending AsyncTasks,
 * and logs the service out so the next call in the same test starts clean.
 */
package com.gardevel.safekidschat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import backend.BackendServer;
import backend.Store;

/**
 * Login's schedule rule for a kid: refused only while today is inside an active schedule's dates
 * and today's weekday is not listed (or the days are "none"); let in otherwise.
 */
public class LoginScheduleTest extends AppTestBase {

	/**
	 * Any other outcome comes back as a descriptive string, so a failing assertEquals shows what
	 * really happened.
	 */
	static final String ADMITTED = "admitted", REFUSED = "refused";

	@Test
	public void insideTheDatesWithTodayListedTheKidGetsIn() {
		// Today is listed alongside the other six days, inside dates from ten days back to ten
		// days ahead.
		assertEquals(ADMITTED, kidLogsInWith(schedule("1", -10, 10, "t", otherDays() + "," + today())));
	}

	@Test
	public void insideTheDatesWithTodayNotListedTheKidIsRefused() {
		assertEquals(REFUSED, kidLogsInWith(schedule("1", -10, 10, "t", otherDays())));
	}

	@Test
	public void aLaterActiveScheduleListingTodayLetsTheKidIn() {
		// The first schedule alone would refuse; the second, also active, lists today and lets the
		// kid in.
		assertEquals(ADMITTED, kidLogsInWith(schedule("1", -10, 10, "t", otherDays()), schedule("2", -10, 10, "t", today())));
	}

	@Test
	public void beforeOrAfterTheDatesTheKidGetsIn() {
		// One schedule starts five days from now and one ended five days ago; neither covers
		// today, even with no days allowed.
		assertEquals(ADMITTED, kidLogsInWith(schedule("1", 5, 30, "t", otherDays())));
		assertEquals(ADMITTED, kidLogsInWith(schedule("1", -30, -5, "t", "none")));
	}

	@Test
	public void aScheduleWithStatusFDoesNotApply() {
		// A "none" schedule over today is ignored because its status is not t.
		assertEquals(ADMITTED, kidLogsInWith(schedule("1", -10, 10, "f", "none")));
	}

	// ------------------------------------------------------------------ helpers

	private int kids;

	/** The schedule fields after the user names: id|name|start|end|status|days, dates as days from today. */
	private static String schedule(String id, int startDays, int endDays, String status, String days) {
		LocalDate today = LocalDate.now();
		// For example schedule("1", -10, 10, "t", "Monday") gives "1|Rule|<today-10>
		// 08:00:00|<today+10> 18:00:00|t|Monday", with dates in yyyy-MM-dd form.
		return id + "|Rule|" + today.plusDays(startDays) + " 08:00:00|" + today.plusDays(endDays) + " 18:00:00|" + status + "|" + days;
	}

	private static String today() {
		// The full English name, such as "Monday", whatever the default locale.
		return LocalDate.now().getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.ENGLISH);
	}

	private static String otherDays() {
		List<String> days = new ArrayList<String>();
		for (DayOfWeek d : DayOfWeek.values()) {
			if (d != LocalDate.now().getDayOfWeek()) {
				days.add(d.getDisplayName(TextStyle.FULL, Locale.ENGLISH));
			}
		}
		// The six weekdays other than today, comma-joined with no spaces.
		return String.join(",", days);
	}

	/** A new kid with these schedules logs in; the outcome once the sign-in task is over. */
	private String kidLogsInWith(String... schedules) {
		// The counter makes the user names unique (pat1, kim1, then pat2, kim2), so several calls
		// in one test never reuse a user.
		kids++;
		Store.User parent = store().addUser("parent", "Pat", "pat" + kids, "secret123", "pat" + kids + "@mail.example", 0);
		store().addUser("kid", "Kim", "kim" + kids, "kidpass123", "", parent.id);
		for (String s : schedules) {
			String[] parts = s.split("\\|", 2);
			// The split keeps the schedule's id and the rest apart: on the second call
			// "1|Rule|..." becomes "2-1|kim2|pat2|Rule|...".
			BackendServer.addSchedule(kids + "-" + parts[0] + "|kim" + kids + "|pat" + kids + "|" + parts[1]);
		}
		// Toasts from earlier calls would otherwise end the wait at once.
		ShadowToast.reset();
		final Login login = logIn("kim" + kids, "kidpass123");
		waitUntil("the kid let in or refused", new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(login).peekNextStartedActivity() != null || ShadowToast.shownToastCount() > 0;
			}
		});
		// Later toasts or activity starts from the sign-in task land before the outcome is read.
		finishBackgroundWork();
		Intent next = shadowOf(login).getNextStartedActivity();
		boolean refusedToast = ShadowToast.showedToast(LoginTest.NOT_PERMITTED);
		if (imService.isUserAuthenticated()) {
			imService.exit(); // the next attempt starts logged out
		}
		// Admission needs FriendList started and no refusal toast; refusal needs no start, the
		// toast, and the login screen still open.
		if (next != null && next.getComponent().getClassName().equals(FriendList.class.getName()) && !refusedToast) {
			return ADMITTED;
		}
		if (next == null && refusedToast && !login.isFinishing()) {
			return REFUSED;
		}
		return "started " + next + ", toasts " + ShadowToast.shownToastCount() + ": " + ShadowToast.getTextOfLatestToast();
	}

	/** Waits until every AsyncTask started so far has run its onPostExecute. */
	private static void finishBackgroundWork() {
		final boolean[] done = {false};
		new AsyncTask<Void, Void, Void>() {
			protected Void doInBackground(Void... params) {
				// The background step does nothing; the task only marks its place in the queue.
				return null;
			}

			protected void onPostExecute(Void result) {
				done[0] = true;
			}
		}.execute();
		waitUntil("earlier background work done", new Callable<Boolean>() {
			public Boolean call() {
				// The flag is an array so the anonymous task can set it.
				return done[0];
			}
		});
	}
}
