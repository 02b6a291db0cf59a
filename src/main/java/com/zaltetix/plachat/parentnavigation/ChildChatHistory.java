package com.zaltetix.plachat.parentnavigation;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

import com.gardevel.safekidschat.R;

/**
 * Single-pane host that shows one child's chat history.
 */
public class ChildChatHistory extends FragmentActivity {
	int mCatIndex, mChildIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// getExtras() must be non-null here. Missing keys default to 0, and "artIndex" is read as
		// the child index.
		mCatIndex = this.getIntent().getExtras().getInt("catIndex", 0);
		mChildIndex = this.getIntent().getExtras().getInt("artIndex", 0);

		// In the two-pane layout this activity closes at once.
		if (getResources().getBoolean(R.bool.has_two_panes)) {
			// With two panes the history is shown in-line, so this
			// activity is not needed.
			finish();

		} else {
			// So create a new ChildChatHistoryFragment
			ChildChatHistoryFragment f = new ChildChatHistoryFragment();

			// Add the fragment to the content view
			getSupportFragmentManager().beginTransaction() .add( android.R.id.content, f).commit();

			// Tell the fragment to display the chat history of the
			// selected child
			f.displayChildChatHistory(mChildIndex,ChildChatHistory.this);
		}
	}
	
	@Override
    public void onBackPressed()
    {
        super.onBackPressed();
        // Called after super.onBackPressed so this transition replaces the default finish
        // animation.
        animateOut();
        finish();
    }
	
	 private void animateOut() 
	 {

	        overridePendingTransition(
	                R.anim.activity_end_push_up_in, R.anim.activity_end_push_up_out);

	    }

}
