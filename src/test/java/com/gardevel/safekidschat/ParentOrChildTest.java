/*
 * Drives the role-choice screen under Robolectric. It builds the screen once, checks the child
 * radio button and submits, then checks the parent button on the same screen and submits again.
 * After each submit it reads the activity the screen asked to start.
 */
package com.gardevel.safekidschat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.RadioButton;

import com.zaltetix.plachat.parentnavigation.ChildListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** ParentOrChild: the checked role opens the child's or the parent's first screen. */
public class ParentOrChildTest extends AppTestBase {

	@Test
	public void childOpensFriendListAndParentOpensChildList() {
		ParentOrChild screen = Robolectric.buildActivity(ParentOrChild.class).setup().get();
		((RadioButton) screen.findViewById(R.id.radioButtonChild)).performClick();
		screen.findViewById(R.id.buttonSubmit).performClick();
		// Robolectric's getNextStartedActivity removes the intent it returns, so the second check
		// below sees only the intent started by the parent submit.
		assertEquals(FriendList.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

		((RadioButton) screen.findViewById(R.id.radioButtonParent)).performClick();
		screen.findViewById(R.id.buttonSubmit).performClick();
		assertEquals(ChildListActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}
}
