/*
 * Lists buddy search results, one row per BuddyReturnedInSearch, each showing the user name and a
 * button that sends a buddy request. A tap reads the current child's ID from shared preferences
 * and requests an addBuddy URL through Xmlparser on a background AsyncTask. Once that call
 * returns, it shows a toast naming the user.
 */
package com.zaltetix.plachat.parentnavigation;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.gardevel.safekidschat.R;
import com.gardevel.safekidschat.Xmlparser;

import java.util.List;

public class LazySearchedBuddiesListAdapter extends BaseAdapter {
	
	private Activity  activity;
	private List<BuddyReturnedInSearch> data;
	private static LayoutInflater inflater=null;
	int position;
	
	public LazySearchedBuddiesListAdapter(Activity a,List<BuddyReturnedInSearch> searchedBuddies ) {
		activity = a;
		data=searchedBuddies;
		inflater = (LayoutInflater)activity.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(final int pos, View convertView, ViewGroup parent) {
		this.position = pos;
		View vi = inflater.inflate(R.layout.searched_buddies_list_row, null);
		TextView searchedBuddiesName=(TextView)vi.findViewById(R.id.searchedChildnameTextView);
		Button SendFriendRequestButton=(Button)vi.findViewById(R.id.sendFrndRequestButton);
		
		final String friendName =data.get(pos).getUserName().toString();
		searchedBuddiesName.setText(friendName);
		SendFriendRequestButton.setOnClickListener(new View.OnClickListener(){
			
		   @Override
			public void onClick(View v) {
			// The request is made for the child whose buddy list is open.
			String childID = activity.getSharedPreferences("myfile", Context.MODE_PRIVATE)
					.getString("childID", "");
			// pos and friendName are captured per row; data must still hold index pos when the
			// button is tapped, since the ID is read at that moment.
			final String url = "http://www.chat-backend.example/projects/playchat/index2.php?action=addBuddy&provider="
					+ childID + "&buddyid=" + data.get(pos).getId() + "&status=1";
			new AsyncTask<Void, Void, Void>() {
				protected Void doInBackground(Void... params) {
					new Xmlparser().getXmlFromUrl(url);
					return null;
				}

				// The reply from getXmlFromUrl is discarded, so this toast appears once the call
				// returns, not after a confirmed success.
				protected void onPostExecute(Void result) {
					Toast.makeText(activity, "Request has been sent to " + friendName + ".",
							Toast.LENGTH_SHORT).show();
				}
			}.execute();
		   }
		});
		
		  
		return vi;
	}
	
		
}
