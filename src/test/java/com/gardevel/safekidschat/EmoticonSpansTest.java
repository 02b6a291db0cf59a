/*
 * Checks that the chat screen's MessageAdapter and the parent-side LazyChildChatHistoryAdapter
 * turn emoticon codes into identical ImageSpans. Each test first fills its renderer's table, then
 * hands a Smiler that wraps that renderer's static getSmiledText to checkSpans. checkSpans
 * compares each span's position and the drawable resource it came from, as flattened by spans.
 */
package com.gardevel.safekidschat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.style.ImageSpan;

import com.zaltetix.plachat.parentnavigation.LazyChildChatHistoryAdapter;
import com.zaltetix.playchat.types.FriendInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The emoticon codes of a message become image spans, with the app's own table: the chat screen's
 * MessageAdapter and the parent's LazyChildChatHistoryAdapter follow the same rule.
 */
public class EmoticonSpansTest extends AppTestBase {

	/**
	 * Lets the one body of checkSpans run against either static method.
	 */
	private interface Smiler {
		Spannable smile(Context context, String text);
	}

	@Test
	public void chatScreenSpans() {
		// the chat screen hands the app's table to its MessageAdapter
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Messaging.class);
		intent.putExtra(FriendInfo.USERNAME, "bobby");
		// Only create() runs; the activity is then dropped, and only what its creation leaves for
		// the static getSmiledText is used.
		Robolectric.buildActivity(Messaging.class, intent).create();
		checkSpans(new Smiler() {
			public Spannable smile(Context context, String text) {
				return MessageAdapter.getSmiledText(context, text);
			}
		});
	}

	@Test
	public void childChatHistorySpans() {
		// The table has to be filled before getSmiledText is called, since no screen does it in
		// this test.
		LazyChildChatHistoryAdapter.initilizeSmilies();
		checkSpans(new Smiler() {
			public Spannable smile(Context context, String text) {
				return LazyChildChatHistoryAdapter.getSmiledText(context, text);
			}
		});
	}

	private static void checkSpans(Smiler smiler) {
		Context context = RuntimeEnvironment.getApplication();
		// ":A" spans characters 0 to 2, and "hi :B!" puts ":B" at 3 to 5 because it follows "hi ".
		assertEquals(Arrays.asList("0-2:" + R.drawable.one), spans(smiler.smile(context, ":A")));
		assertEquals(Arrays.asList("3-5:" + R.drawable.two), spans(smiler.smile(context, "hi :B!")));
		// Codes with no gap between them both match, the second starting where the first ends.
		assertEquals(Arrays.asList("0-2:" + R.drawable.one, "2-4:" + R.drawable.two), spans(smiler.smile(context, ":A:B")));
		// In "::A" the first colon starts no code, so the only match begins at 1.
		assertEquals(Arrays.asList("1-3:" + R.drawable.one), spans(smiler.smile(context, "::A")));

		// ":A" and ":AA" share a start: the longer one wins, never two overlapping spans
		assertEquals(Arrays.asList("0-3:" + R.drawable.fifty_three), spans(smiler.smile(context, ":AA")));

		// Colons or code letters on their own, and empty text, give no spans.
		assertEquals(Collections.emptyList(), spans(smiler.smile(context, "no codes: A here, a:")));
		assertEquals(Collections.emptyList(), spans(smiler.smile(context, "")));
	}

	// "start-end:drawable" of each image span, by start
	private static List<String> spans(final Spannable text) {
		// getSpans gives no ordering the test can count on, hence the sort by start.
		ImageSpan[] found = text.getSpans(0, text.length(), ImageSpan.class);
		Arrays.sort(found, new Comparator<ImageSpan>() {
			public int compare(ImageSpan a, ImageSpan b) {
				return text.getSpanStart(a) - text.getSpanStart(b);
			}
		});
		List<String> spans = new ArrayList<String>();
		for (ImageSpan span : found) {
			// getCreatedFromResId names the drawable resource behind each span, so the table's
			// mapping is checked and not just that some image is there.
			spans.add(text.getSpanStart(span) + "-" + text.getSpanEnd(span) + ":"
					+ shadowOf(span.getDrawable()).getCreatedFromResId());
		}
		return spans;
	}
}
