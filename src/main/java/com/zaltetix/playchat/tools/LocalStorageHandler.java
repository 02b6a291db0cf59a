/*
 * SQLiteOpenHelper that creates two tables on first use. messages is written by IMService as chats
 * arrive and read one conversation at a time. blocked_words tags each word with the user logged in
 * when it was added. Each call opens the database through getReadableDatabase or
 * getWritableDatabase, which the helper caches. Queries return live Cursors that the caller
 * closes.
 */
package com.zaltetix.playchat.tools;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zaltetix.playchat.services.IMService;

/**
 * The app's local database: the messages sent and received on this device, and the blocked
 * words. Every value goes to SQLite as a parameter.
 */
public class LocalStorageHandler extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "playchat_local.db";
	/**
	 * Raising this runs onUpgrade, which drops both tables along with every stored message and
	 * word.
	 */
	private static final int DATABASE_VERSION = 1;

	private static final String TABLE_MESSAGES = "messages";
	private static final String MESSAGE_ID = "_id";
	private static final String MESSAGE_RECEIVER = "receiver";
	private static final String MESSAGE_SENDER = "sender";
	private static final String MESSAGE_TEXT = "message";
	private static final String MESSAGE_DATE = "date";

	private static final String TABLE_WORDS = "blocked_words";
	private static final String WORD_ID = "_id";
	private static final String WORD_USER = "user";
	/**
	 * The column name differs from the constant's name, so readers of getBlockWords must ask the
	 * cursor for androidim_words.
	 */
	private static final String WORD = "androidim_words";

	/**
	 * _id is the column name Android's CursorAdapter expects. AUTOINCREMENT keeps ids rising,
	 * which the ASC order in get relies on to return the oldest first.
	 */
	private static final String CREATE_MESSAGES = "CREATE TABLE " + TABLE_MESSAGES + " ("
			+ MESSAGE_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ MESSAGE_RECEIVER + " TEXT, "
			+ MESSAGE_SENDER + " TEXT, "
			+ MESSAGE_TEXT + " TEXT, "
			+ MESSAGE_DATE + " TEXT)";

	/**
	 * Both columns are NOT NULL, which is why insertWordBlock stores "" rather than null when
	 * nobody is logged in.
	 */
	private static final String CREATE_WORDS = "CREATE TABLE " + TABLE_WORDS + " ("
			+ WORD_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ WORD_USER + " TEXT NOT NULL, "
			+ WORD + " TEXT NOT NULL)";

	public LocalStorageHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_MESSAGES);
		db.execSQL(CREATE_WORDS);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Nothing is migrated; any version change starts with empty tables.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_MESSAGES);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_WORDS);
		onCreate(db);
	}

	/**
	 * The messages between friend and user, in either direction, oldest first. Columns:
	 * _id, receiver, sender, message, date.
	 */
	public Cursor get(String friend, String user) {
		// null names become "", so the query binds real strings; rows with a null sender or
		// receiver never match.
		String f = friend != null ? friend : "";
		String u = user != null ? user : "";
		SQLiteDatabase db = getReadableDatabase();
		// The arguments pair up in order: sender=friend with receiver=user, or sender=user with
		// receiver=friend. For example, friend kim and user pat match kim to pat and pat to kim.
		return db.query(TABLE_MESSAGES,
				new String[] { MESSAGE_ID, MESSAGE_RECEIVER, MESSAGE_SENDER, MESSAGE_TEXT,
						MESSAGE_DATE },
				"(" + MESSAGE_SENDER + " = ? AND " + MESSAGE_RECEIVER + " = ?) OR ("
						+ MESSAGE_SENDER + " = ? AND " + MESSAGE_RECEIVER + " = ?)",
				new String[] { f, u, u, f }, null, null, MESSAGE_ID + " ASC");
	}

	public void insert(String sender, String receiver, String message, String date) {
		ContentValues values = new ContentValues();
		values.put(MESSAGE_RECEIVER, receiver);
		values.put(MESSAGE_SENDER, sender);
		values.put(MESSAGE_TEXT, message);
		values.put(MESSAGE_DATE, date);
		// Columns given null are stored as NULL, and such rows never match get.
		getWritableDatabase().insert(TABLE_MESSAGES, null, values);
	}

	/**
	 * Every blocked word on this device, in the order they were added (column androidim_words).
	 */
	public Cursor getBlockWords() {
		SQLiteDatabase db = getReadableDatabase();
		// Words of every user come back; no user filter is applied.
		return db.query(TABLE_WORDS, new String[] { WORD_ID, WORD }, null, null, null, null,
				WORD_ID + " ASC");
	}

	// stored under the logged-in user (IMService.USERNAME, "" when nobody is logged in)
	public void insertWordBlock(String word) {
		// A null word is ignored, since the NOT NULL column would refuse it.
		if (word == null) {
			return;
		}
		ContentValues values = new ContentValues();
		// USERNAME is read at call time; after exit it is null, and the word is stored under "".
		values.put(WORD_USER, userKey(IMService.USERNAME));
		values.put(WORD, word);
		getWritableDatabase().insert(TABLE_WORDS, null, values);
	}

	/**
	 * Removes word as stored under user. A word that user never stored (one added by someone
	 * else on this device) is removed for everyone, since the list shows every word.
	 */
	public void delete_wordBlock_record(String user, String word) {
		if (word == null) {
			return;
		}
		SQLiteDatabase db = getWritableDatabase();
		// Tries the given user's rows first; every duplicate of the word under that user is
		// removed.
		int deleted = db.delete(TABLE_WORDS, WORD_USER + " = ? AND " + WORD + " = ?",
				new String[] { userKey(user), word });
		// Zero means no row of that user matched, for example pat deleting a word kim added. Then
		// every row with that word is removed, for all users.
		if (deleted == 0) {
			db.delete(TABLE_WORDS, WORD + " = ?", new String[] { word });
		}
	}

	/**
	 * Maps null to "" so that stored and compared user values agree.
	 */
	private static String userKey(String user) {
		return user != null ? user : "";
	}
}
