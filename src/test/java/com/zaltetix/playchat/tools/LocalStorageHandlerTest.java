/*
 * Checks two queries of LocalStorageHandler, run against a Robolectric application context: the
 * lookup of a two-person conversation and the list of blocked words. The first test fills the
 * table with messages between other pairs and a message to oneself, then reads get back in both
 * argument orders. The second logs a parent in through the test base first and passes
 * IMService.USERNAME to each delete. Every Cursor and the handler are closed before a test
 * returns.
 */
package com.zaltetix.playchat.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import com.gardevel.safekidschat.AppTestBase;
import com.zaltetix.playchat.services.IMService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The local database's queries that the chat screens and the word block list rest on. */
public class LocalStorageHandlerTest extends AppTestBase {

	@Test
	public void getReturnsOnlyTheTwoUsersMessagesBothWaysInOrder() {
		LocalStorageHandler db = new LocalStorageHandler(RuntimeEnvironment.getApplication());
		db.insert("ann", "bob", "one", "2024-05-01 10:00:00");
		db.insert("bob", "ann", "two", "2024-05-01 10:01:00");
		db.insert("ann", "cat", "not bob", "2024-05-01 10:02:00");
		db.insert("cat", "bob", "not ann", "2024-05-01 10:03:00");
		db.insert("bob", "bob", "to himself", "2024-05-01 10:04:00");
		// The apostrophe checks that text holding a quote is stored and read back unchanged.
		db.insert("ann", "bob", "it's three", "2024-05-01 10:05:00");

		// The expected rows show that get matches the pair in either direction and leaves out the
		// rows with cat and bob's message to himself. Rows come back in insert order, which here
		// is also date order.
		Cursor c = db.get("bob", "ann");
		assertArrayEquals(new String[] { "_id", "receiver", "sender", "message", "date" }, c.getColumnNames());
		List<String> rows = new ArrayList<String>();
		while (c.moveToNext()) {
			// Column 2 is the sender and column 1 the receiver, as the column names checked above
			// show, so each entry reads sender>receiver:text@date.
			rows.add(c.getString(2) + ">" + c.getString(1) + ":" + c.getString(3) + "@" + c.getString(4));
		}
		c.close();
		assertEquals(Arrays.asList("ann>bob:one@2024-05-01 10:00:00", "bob>ann:two@2024-05-01 10:01:00",
				"ann>bob:it's three@2024-05-01 10:05:00"), rows);

		Cursor other = db.get("ann", "bob");
		// Swapping the two names must give the same three rows.
		assertEquals(3, other.getCount());
		other.close();
		db.close();
	}

	@Test
	public void blockedWordsAreAddedAndDeleted() {
		store().addUser("parent", "Pat", "patparent", "secret123", "pat@mail.example", 0);
		waitForStarted(logIn("patparent", "secret123"));
		LocalStorageHandler db = new LocalStorageHandler(RuntimeEnvironment.getApplication());
		db.insertWordBlock("bad");
		db.insertWordBlock("don't");
		db.insertWordBlock("ugly");
		assertEquals(Arrays.asList("bad", "don't", "ugly"), words(db));

		// Deleting the middle word checks that the words left keep their order.
		db.delete_wordBlock_record(IMService.USERNAME, "don't");
		assertEquals(Arrays.asList("bad", "ugly"), words(db));
		db.delete_wordBlock_record(IMService.USERNAME, "bad");
		assertEquals(Arrays.asList("ugly"), words(db));
		db.close();
	}

	private static List<String> words(LocalStorageHandler db) {
		Cursor c = db.getBlockWords();
		List<String> words = new ArrayList<String>();
		while (c.moveToNext()) {
			// The column is looked up by name, so the check does not depend on where it sits in
			// the row.
			words.add(c.getString(c.getColumnIndexOrThrow("androidim_words")));
		}
		c.close();
		return words;
	}
}
