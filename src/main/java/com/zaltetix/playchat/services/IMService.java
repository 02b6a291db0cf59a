/*
 * A bound service: screens get it through IMBinder and call authenticateUser. On an answer with
 * userKey, authenticateUser records the user and starts a timer that calls refresh every five
 * seconds. refresh pulls friends and pending requests through XMLParser and messages through
 * Xmlparser, stores the messages with LocalStorageHandler and publishes friends through
 * FriendController. It then broadcasts TAKE_FRIEND_LIST, plus TAKE_MESSAGE when messages arrived.
 * USERNAME, authenticatedUser and notifiedRequests are shared between the caller's thread and the
 * timer thread and are changed under the service's lock. exit cancels the timer and clears the
 * shared static lists.
 */
package com.zaltetix.playchat.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.gardevel.safekidschat.Childfeed;
import com.gardevel.safekidschat.ConnectionDetector;
import com.gardevel.safekidschat.R;
import com.gardevel.safekidschat.UnApprovedFriendList;
import com.gardevel.safekidschat.Xmlparser;
import com.zaltetix.plachat.childChatHistoryWithFriends.Buddy;
import com.zaltetix.plachat.childChatHistoryWithFriends.XMLParser;
import com.zaltetix.playchat.interfaces.IAppManager;
import com.zaltetix.playchat.tools.FriendController;
import com.zaltetix.playchat.tools.LocalStorageHandler;
import com.zaltetix.playchat.types.FriendInfo;
import com.zaltetix.playchat.types.STATUS;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Logs the user in with the back end, then every few seconds loads the user's friends, the
 * friend requests waiting for the user and the new messages, and tells the screens by broadcast.
 */
public class IMService extends Service implements IAppManager {

	/** Broadcast after each refresh; extra FriendInfo.FRIEND_LIST holds the friend names. */
	public static final String TAKE_FRIEND_LIST = "Take Friend List";
	/** Broadcast when new messages were stored in the local database. */
	public static final String TAKE_MESSAGE = "Take Message";

	/**
	 * Every request appends its action and URL-encoded parameters to this prefix.
	 */
	private static final String SERVER_URL = "http://www.chatservice.example/projects/playchat/index2.php?action=";
	/**
	 * Milliseconds between refreshes, that is 5 s.
	 */
	private static final long UPDATE_TIME_PERIOD = 5000;
	/**
	 * Channel id for request notifications on Android 8 and later.
	 */
	private static final String CHANNEL_ID = "friend_requests";

	// the logged-in user's name, null when nobody is logged in
	public static String USERNAME;
	/**
	 * Static so that screens can read the last result without the service; every
	 * isNetworkConnected call updates it.
	 */
	public static boolean haveConnectedNet = false;

	private final IBinder mBinder = new IMBinder();
	private boolean authenticatedUser = false;
	/**
	 * Null before a login and after exit; a new login cancels the old timer and replaces it.
	 */
	private Timer timer;
	// the requesters last notified, so the same requests are not notified again
	private String notifiedRequests = "";
	private NotificationManager mNM;
	private LocalStorageHandler localstoragehandler;
	/**
	 * Xmlparser makes the raw requests and parses messages, while XMLParser builds the friend and
	 * request lists.
	 */
	private Xmlparser xmlparser = new Xmlparser();
	private XMLParser buddyParser = new XMLParser();

	/**
	 * Hands out the service object itself, so a bound screen in this process calls it directly.
	 */
	public class IMBinder extends Binder {
		public IAppManager getService() {
			return IMService.this;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		localstoragehandler = new LocalStorageHandler(this);
		// Fills haveConnectedNet once at start, so it holds a value before any screen asks.
		isNetworkConnected();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onDestroy() {
		// Stops the timer thread so that no refresh runs after the service is gone.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

	public boolean isNetworkConnected() {
		haveConnectedNet = new ConnectionDetector(this).isConnectingToInternet();
		return haveConnectedNet;
	}

	public boolean isUserAuthenticated() {
		return authenticatedUser;
	}

	public String authenticateUser(String usernameText, String passwordText, String usertype) throws UnsupportedEncodingException {
		// Both values are URL-encoded, and a null name or password is sent as an empty value.
		String result = xmlparser.getXmlFromUrl(SERVER_URL + "authenticateUser&username=" + encode(usernameText)
				+ "&password=" + encode(passwordText)).trim();
		// Any answer without userKey, an empty one included, counts as refused and leaves the
		// earlier state untouched.
		if (!result.contains("userKey")) {
			return "0";
		}
		// Cancelling the old timer first keeps two timers from refreshing for different users.
		if (timer != null) {
			timer.cancel();
		}
		// These are changed together under the lock that refresh also takes, so a refresh sees
		// either the old user or the new one, never a mix. Clearing notifiedRequests lets the new
		// user's pending requests raise a notice again.
		synchronized (this) {
			USERNAME = usernameText;
			authenticatedUser = true;
			notifiedRequests = "";
		}
		// the screen opened next reads the friends at once
		refresh();
		// A daemon thread, so it does not keep the process alive. A delay of 0 also runs one timed
		// refresh at once, then one every UPDATE_TIME_PERIOD ms.
		timer = new Timer("IMService", true);
		timer.schedule(new TimerTask() {
			public void run() {
				refresh();
			}
		}, 0, UPDATE_TIME_PERIOD);
		return result;
	}

	public boolean sendMessage(String username, String tousername, String message) throws UnsupportedEncodingException {
		String result = xmlparser.getXmlFromUrl(SERVER_URL + "sendMessage&from=" + encode(username)
				+ "&to=" + encode(tousername) + "&message=" + encode(message));
		// Only an answer of exactly "1" after trimming counts as taken; anything else gives false.
		return result.trim().equals("1");
	}

	public void sendFriendsReqsResponse(String approvedFriendNames, String discardedFriendNames) {
		try {
			// USERNAME is read without the lock; after exit it is null and is sent as an empty
			// user.
			xmlparser.getXmlFromUrl(SERVER_URL + "responseOfFriendReqs&user=" + encode(USERNAME)
					+ "&approvedFriends=" + encode(approvedFriendNames) + "&discardedFriends=" + encode(discardedFriendNames));
		} catch (UnsupportedEncodingException e) {
			// An encoding failure is only logged, and the method returns normally.
			e.printStackTrace();
		}
	}

	public void exit() {
		if (timer != null) {
			// Stopping the timer before the clearing below keeps new refreshes from starting. A
			// refresh already running is stopped by its own check under the lock.
			timer.cancel();
			timer = null;
		}
		synchronized (this) {
			USERNAME = null;
			authenticatedUser = false;
			// setFriendsInfo(null) stores the empty array, so readers still never get null.
			FriendController.setFriendsInfo(null);
			Childfeed.ITEMS.clear();
			Childfeed.ITEM_MAP.clear();
		}
		stopSelf();
	}

	/**
	 * Loads friends, requests and new messages of the logged-in user and broadcasts them. A list
	 * that fails to load keeps its last value.
	 */
	private void refresh() {
		// Copied once, so every step and the check below use the same name even if a login or exit
		// changes USERNAME meanwhile.
		String user = USERNAME;
		if (user == null) {
			return;
		}
		FriendInfo[] friends = null;
		FriendInfo[] requests = null;
		// Both lists share one try. If the requests fail after the friends have loaded, friends
		// keeps its new array and is still published.
		try {
			friends = toFriendInfo(buddyParser.generateListOfFriends(user));
			requests = toFriendInfo(buddyParser.generateListOfBuddies(user));
		} catch (Exception e) {
			Log.e("IMService", "friends not loaded: " + e);
		}
		// Messages are fetched and stored even when the friend lists failed.
		boolean newMessages = fetchMessages(user);

		synchronized (this) {
			// the user logged out or another one logged in meanwhile
			if (!authenticatedUser || !user.equals(USERNAME)) {
				// Returning here also skips the broadcasts, so screens never get the old user's
				// lists; messages already stored stay in the database.
				return;
			}
			if (friends != null) {
				FriendController.setFriendsInfo(friends);
			}
			if (requests != null) {
				// Runs under the lock because notifiedRequests is also reset by a login.
				notifyFriendRequests(joinNames(requests));
			}
		}

		Intent i = new Intent(TAKE_FRIEND_LIST);
		// Limited to this app's package, so only its own receivers get the broadcast.
		i.setPackage(getPackageName());
		// Reads the controller again, so after a failed load the last loaded names are sent. For
		// example, friends ann and bo give "ann,bo".
		i.putExtra(FriendInfo.FRIEND_LIST, joinNames(FriendController.getFriendsInfo()));
		sendBroadcast(i);
		// TAKE_MESSAGE follows only a fetch that stored at least one chat.
		if (newMessages) {
			Intent m = new Intent(TAKE_MESSAGE);
			m.setPackage(getPackageName());
			sendBroadcast(m);
		}
	}

	// stores the messages waiting for user; true when there were any
	private boolean fetchMessages(String user) {
		try {
			// Parses the reply into a DOM, and a null document counts as no messages.
			Document doc = xmlparser.getDomElement(xmlparser.getXmlFromUrl(SERVER_URL + "fetchMessages&user=" + encode(user)));
			if (doc == null) {
				return false;
			}
			NodeList chats = doc.getElementsByTagName("chat");
			// Rows are inserted one at a time; if one insert throws, the earlier rows stay and the
			// method returns false.
			for (int i = 0; i < chats.getLength(); i++) {
				Element e = (Element) chats.item(i);
				localstoragehandler.insert(xmlparser.getValue(e, "sender"), xmlparser.getValue(e, "receiver"),
						xmlparser.getValue(e, "message"), xmlparser.getValue(e, "senttime"));
			}
			return chats.getLength() > 0;
		} catch (Exception e) {
			Log.e("IMService", "messages not loaded: " + e);
			return false;
		}
	}

	private void notifyFriendRequests(String requesters) {
		// An empty list, or the same list as last time, is only recorded. For example, "ann,bo"
		// raises a notice once; if the list then empties and "ann,bo" comes back, it raises a
		// notice again.
		if (requesters.length() == 0 || requesters.equals(notifiedRequests)) {
			notifiedRequests = requesters;
			return;
		}
		notifiedRequests = requesters;

		Intent intent = new Intent(this, UnApprovedFriendList.class);
		intent.putExtra(FriendInfo.FRIEND_LIST, requesters);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and gives it the newest
		// names as its extra.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent,
				PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

		Notification.Builder builder;
		// Android 8 and later need a channel. Creating a channel with an existing id again is
		// allowed, so this runs for every notice.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			mNM.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					getText(R.string.new_friend_request_exist), NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(this, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(this);
		}
		builder.setSmallIcon(R.drawable.placeholder)
				.setContentTitle(getText(R.string.new_friend_request_exist))
				.setContentText(requesters)
				.setContentIntent(contentIntent)
				.setAutoCancel(true);
		// The id is always the same, so a newer notice replaces the one shown instead of adding
		// another.
		mNM.notify(R.string.new_friend_request_exist, builder.build());
	}

	private static FriendInfo[] toFriendInfo(List<Buddy> buddies) {
		// An empty list gives an empty array, which still replaces the stored friends in refresh.
		FriendInfo[] friends = new FriendInfo[buddies.size()];
		for (int i = 0; i < friends.length; i++) {
			Buddy buddy = buddies.get(i);
			friends[i] = new FriendInfo();
			friends[i].userKey = buddy.getId();
			friends[i].userName = buddy.getUsername();
			friends[i].image = buddy.getImage();
			// ONLINE only for "online" in any letter case; any other value, null included, gives
			// OFFLINE.
			friends[i].status = "online".equalsIgnoreCase(buddy.getStatus()) ? STATUS.ONLINE : STATUS.OFFLINE;
		}
		return friends;
	}

	/**
	 * Names are joined with commas and no spaces: ann and bo give "ann,bo", no friends give "",
	 * and a null name becomes "null".
	 */
	private static String joinNames(FriendInfo[] friends) {
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < friends.length; i++) {
			if (i > 0) {
				names.append(",");
			}
			names.append(friends[i].userName);
		}
		return names.toString();
	}

	private static String encode(String value) throws UnsupportedEncodingException {
		// null becomes an empty value rather than an exception; UTF-8 is always supported by Java,
		// so the checked exception is not expected in practice.
		return URLEncoder.encode(value != null ? value : "", "UTF-8");
	}
}
