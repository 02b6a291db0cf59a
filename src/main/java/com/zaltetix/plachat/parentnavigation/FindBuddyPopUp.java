/*
 * Lets the parent search the network for a buddy by name and opens AddBuddyPopUp when matches come
 * back. A tap on the search button reads the typed name and starts FindBuddyOnNetwork. That task
 * shows a non-cancelable progress dialog and runs the XMLParser search off the UI thread, then
 * copies any matches into the list kept by ConstantForParentLogin. The task's result string
 * carries the outcome: null for an IO failure, an empty string otherwise.
 */
package com.zaltetix.plachat.parentnavigation;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.gardevel.safekidschat.R;
import com.zaltetix.plachat.childChatHistoryWithFriends.XMLParser;
import com.zaltetix.playchat.constants.ConstantForParentLogin;

import java.io.IOException;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class FindBuddyPopUp extends FragmentActivity {

	private EditText buddyNameEditText;
	private Button findBuddyBtn;
	private String nameOfBuddyToSearch;
	private ConstantForParentLogin cnst;
	private XMLParser xmlParser = new XMLParser();
	private List<BuddyReturnedInSearch> buddyReturnedInSearchList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.find_buddy_popup);

		cnst = new ConstantForParentLogin();

		buddyNameEditText = (EditText) findViewById(R.id.addBuddyPopUpEditTextUserName);
		findBuddyBtn = (Button) findViewById(R.id.addBuddyPopUpSearchBtn);

		findBuddyBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Null until the first search finishes; clearing it means a search whose parse
				// fails finds an empty list instead of the previous matches.
				if (buddyReturnedInSearchList != null)
					buddyReturnedInSearchList.clear();

				nameOfBuddyToSearch = buddyNameEditText.getText().toString();
				Toast.makeText(getApplicationContext(),
						"Searching for " + nameOfBuddyToSearch + " ...",
						Toast.LENGTH_SHORT).show();
				// A new task is made on each tap, since an AsyncTask runs only once;
				// nameOfBuddyToSearch is set before execute, so the background thread reads the
				// current text.
				new FindBuddyOnNetwork().execute();

			}

		});

	}

	private class FindBuddyOnNetwork extends AsyncTask<String, Void, String> {

		/**
		 * Created with the task on the UI thread, when onClick builds it.
		 */
		ProgressDialog pd = new ProgressDialog(FindBuddyPopUp.this);

		@Override
		protected void onPreExecute() {

			pd.setMessage("Finding Buddy ...");
			pd.getWindow().setGravity(Gravity.BOTTOM);
			// Not cancelable, so it stays up until onPostExecute dismisses it, on failure as well.
			pd.setCancelable(false);
			pd.show();

		}

		@Override
		protected String doInBackground(String... urls) {

			// search buddy method call
			try {
				// Runs on a background thread. An empty body, the server's "nobody found", fails
				// to parse and leaves the list empty; an IO error returns null, a failed search.
				buddyReturnedInSearchList = xmlParser
						.generateListOfBuddiesReturnedInSearch(nameOfBuddyToSearch);
			} catch (XmlPullParserException e) {

				e.printStackTrace();
			} catch (IOException e) {

				e.printStackTrace();
				return null;
			}

			// An empty string marks completion even after an XML parse error, so onPostExecute
			// decides from the list contents.
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			pd.dismiss();
			if (result == null) {
				Toast.makeText(getApplicationContext(), "Buddy search failed, please try again.",
						Toast.LENGTH_SHORT).show();
				return;
			}
			// The shared list is emptied before copying, so matches from an earlier search are not
			// mixed in.
			cnst.clearBuddiesReturnedInSearchList();
			
			Log.e("msg4", "size onclear" + cnst.getBuddiesReturnedInSearchList().size());
			String msg = "";
			if (buddyReturnedInSearchList != null
					&& buddyReturnedInSearchList.size() != 0) {

				for (int i = 0; i < buddyReturnedInSearchList.size(); i++) {
					cnst.populateBuddiesReturnedInSearchList(buddyReturnedInSearchList
							.get(i));
				}
			}
			// The outcome is judged from the shared list after copying: three matches give size 3,
			// a success toast and AddBuddyPopUp, while zero matches or a null list give the "No
			// buddy found" toast.
			if (cnst.getBuddiesReturnedInSearchList() != null
					&& cnst.getBuddiesReturnedInSearchList().size() != 0) {
				msg = "Search Succesfull";
				Log.e("msg4", "size "
						+ cnst.getBuddiesReturnedInSearchList().size());
				Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT)
						.show();

				Intent i = new Intent(FindBuddyPopUp.this, AddBuddyPopUp.class);
				startActivity(i);
			} else {
				msg = "No buddy found on network.";
				Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT)
						.show();
			}

		}

	}

}
