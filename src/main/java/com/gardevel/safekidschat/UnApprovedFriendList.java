/*
 * Displays pending friend requests as a checkable list and sends the checked names back to the
 * chat service as approvals. The comma-separated "friendList" extra is split into names for the
 * list adapter, whose checkboxes add and remove names in the shared friendsList. Pressing the
 * button joins friendsList into a comma-separated string and hands it, on a background thread, to
 * the service bound in onResume and released in onPause. Opening the screen also clears the
 * new-friend-request notification.
 */
package com.gardevel.safekidschat;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltetix.playchat.interfaces.IAppManager;
import com.zaltetix.playchat.services.IMService;

import java.util.ArrayList;
import java.util.List;

public class UnApprovedFriendList extends Activity 
												{
													/**
													 * Names shown in the list, one per row, in the order
													 * they appear in the incoming extra.
													 */
													private String[] friendUsernames;
													Button accept;
													ListView list;
													String approvedFriendNames=new String();
													String discardedFriendNames=new String();
													/**
													 * Names currently checked, in the order they were
													 * checked. The adapter edits this list and the
													 * accept button reads it.
													 */
													List<String> friendsList=new ArrayList<String>();
													/**
													 * Set by the service connection when binding
													 * completes and cleared on disconnect, so it is null
													 * until the bind made in onResume has connected.
													 */
													private IAppManager imService;
													
													private static final int APPROVE_SELECTED_FRIENDS_ID = 0;
													
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.un_approved_frnd_list);
		list=(ListView) findViewById(R.id.listView1_unapproved);
		accept=(Button) findViewById(R.id.button1_requests);	
		Bundle params=getIntent().getExtras();
		String frndUnapprovedUsernames=params.getString("friendList");
		// Splitting on commas gives one row per name, so "ann,bob" yields two rows, ann and bob.
		friendUsernames=frndUnapprovedUsernames.split(",");
		list.setAdapter(new list_adpt(UnApprovedFriendList.this, friendUsernames));	
		
		accept.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View v) {
				if(friendsList.size() > 0)
				{
					// not bound yet (or stopped): the screen stays open for a later press
					final IAppManager service = imService;
					if(service == null)
					{
						Toast.makeText(getApplicationContext(), R.string.not_connected_to_service, Toast.LENGTH_SHORT).show();
						return;
					}
					// Appends a comma after every name except the last, so ["ann","bob"] becomes
					// "ann,bob".
					for(int i=0;i<friendsList.size();i++)
					{
						if(i==friendsList.size()-1) //the last element to be added to the list
						{
							approvedFriendNames=approvedFriendNames.concat(friendsList.get(i));
						}
						else
						{
							approvedFriendNames=approvedFriendNames.concat(friendsList.get(i)).concat(",");
						}
					}
                    Toast.makeText(getApplicationContext(), approvedFriendNames+" Added Successfully", Toast.LENGTH_SHORT)
                     .show();
                    // The service call runs on a new thread rather than on the click handler's
                    // thread. The toast above is shown before the call is made, not after it
                    // completes.
                    Thread thdFriendReply =new Thread()  
	   				{  
	   				    public void run() 
	   				    {  
	   				    	// Sends only when at least one of the two name strings is non-empty.
	   				    	if(approvedFriendNames.length()>0||discardedFriendNames.length()>0)
	   				    		service.sendFriendsReqsResponse(approvedFriendNames,discardedFriendNames);
						}       
	   				};
	   				thdFriendReply.start();
	   				
				}
				else
				{
					Toast.makeText(getApplicationContext(), " You have selected None.", Toast.LENGTH_SHORT)
                    .show();
				}
				// finish() follows both branches, so every press closes the screen once the service is bound.
				finish();
			}
		});
		
		// Cancels the notification posted under the new_friend_request_exist id, so the
		// pending-request notice is cleared once this screen is created.
		NotificationManager notificationManager =(NotificationManager)(UnApprovedFriendList.this.getSystemService(Context.NOTIFICATION_SERVICE));
        notificationManager.cancel(R.string.new_friend_request_exist);
	}

	@Override
    public boolean onCreateOptionsMenu(Menu aMenu) 
	{
        boolean result = super.onCreateOptionsMenu(aMenu);
        // Adds one menu entry with id APPROVE_SELECTED_FRIENDS_ID, whose selection is handled in
        // onMenuItemSelected.
        aMenu.add(Menu.NONE, APPROVE_SELECTED_FRIENDS_ID, Menu.NONE, R.string.approve_selected_friends);
        return result;
    }
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) 
	{
		boolean check = false;
	
		switch (item.getItemId()) {
        
        // Selecting this entry only returns true, marking the item as handled, and other items go
        // to the superclass.
        case APPROVE_SELECTED_FRIENDS_ID:
                            check = true;
                            break;
        default:
                            check = super.onMenuItemSelected(featureId, item);
		}
		return check;
	}
	
	private ServiceConnection mConnection = new ServiceConnection() 
	{
        public void onServiceConnected(ComponentName className,IBinder service) 
        {
            	// This is called when the connection with the service has been established, 
            	//getService returns the IMService object that is needed to call functions in the IMService.
            	imService = ((IMService.IMBinder)service).getService();
        }
		public void onServiceDisconnected(ComponentName className) 
        {	
        		//This is called when the connection with the service has been unexpectedly disconnected -- 
			//that is, its process crashed. 
			
			imService = null;
			Toast.makeText(UnApprovedFriendList.this, R.string.local_service_stopped,
					Toast.LENGTH_SHORT).show();
       }
    };
    @Override
	protected void onPause() {
			// Unbinding here pairs with the bind in onResume, so each resume makes one fresh
			// binding and each pause releases it.
			unbindService(mConnection);
			super.onPause();
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		//---bind to the service---
		this.bindService(new Intent(UnApprovedFriendList.this, 
		IMService.class), this.mConnection , Context.BIND_AUTO_CREATE );
	}
	/**
	 * Adapter over the name array. Both getItem and getItemId return the row position rather than
	 * the name.
	 */
	class list_adpt extends BaseAdapter
													{LayoutInflater inflater = null;
													  
													  /**
													   * Reassigned on every getView call, so these fields
													   * hold the views of the most recently built row.
													   */
													  TextView textview;
													  CheckBox checkBox ;
													  String[] usernames;
													  Context context;
														  public list_adpt(UnApprovedFriendList context, String[] friendUsernames) 
														  { this.context= context;
														  	usernames=friendUsernames;
															  inflater =(LayoutInflater) context.getSystemService
															  (Context.LAYOUT_INFLATER_SERVICE);

														  } public int getCount() 
														  {
															  return usernames.length;
														  }

														  public Object getItem(int position) 
														  {
															  return position;

														  }

														  public long getItemId(int position) 
														  {
															  return position;
														  }

														  public View getView(final int position, View convertView, ViewGroup parent) 
														  {
															  // a fresh row each time; its checkbox shows whether friendsList holds the name
															  View vi =
															  inflater.inflate(R.layout.un_approved_listadpt,null);
															  textview = (TextView)
															  vi.findViewById(R.id.checkedTextView1);
															  checkBox = (CheckBox) vi.findViewById(R.id.checkBox1); 
															 
															  textview.setText(usernames[position]);
															  // Setting the checked state before attaching the
															  // listener keeps this restore from firing
															  // onCheckedChanged and adding the name to
															  // friendsList a second time.
															  checkBox.setChecked(friendsList.contains(usernames[position]));
																	  checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {  
																		        @Override  
																		        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {  
																		        	// Checking adds the row's name and unchecking
																		        	// removes one occurrence of it, so friendsList
																		        	// follows what the user toggled.
																		        	if(isChecked)
																		            {
																		        		friendsList.add(usernames[position]);
																		            }else
																		            {
																		            	friendsList.remove(usernames[position]);
																		            }
																		        }  
																		    }); 
														  
														  
														  
															  return vi;

														  }

													}
}
