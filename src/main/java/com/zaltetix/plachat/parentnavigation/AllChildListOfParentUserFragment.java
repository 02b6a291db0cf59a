/*
 * Shows a parent's children as a list, followed by fixed menu entries, and reports each tap to a
 * listener by row position. On resume, a stored "newChildAdded" value picks the path. When it is
 * "yes", the value is reset, the fragment binds to IMService and waits for a "Take Friend List"
 * broadcast before rebuilding the list. Otherwise the list is rebuilt at once from
 * FriendController's current data. The paused flag ties the binding and the receiver registration
 * together: onPause, onStop and loadChildList release both only while it is false, and then set
 * it.
 */
package com.zaltetix.plachat.parentnavigation;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.gardevel.safekidschat.R;
import com.zaltetix.playchat.constants.ConstantForParentLogin;
import com.zaltetix.playchat.interfaces.IAppManager;
import com.zaltetix.playchat.services.IMService;
import com.zaltetix.playchat.tools.FriendController;

import java.util.ArrayList;
import java.util.List;

public class AllChildListOfParentUserFragment extends ListFragment implements AdapterView.OnItemClickListener {

    public interface OnHeadlineSelectedListener {

        public void onHeadlineSelected(int position);
    }
    
    /**
     * Parallel lists over the friends from FriendController, holding name, key and image at the
     * same index; childList also gets seven menu entries appended after the children, so it is
     * seven longer than the other two.
     */
    List<String> childList = new ArrayList<String>();
    List<String> childIDList = new ArrayList<String>();
    List<String> childImageList = new ArrayList<String>();
    
    private String newChildAdded;
    ConstantForParentLogin cnst;
    
    /**
     * The Adapter which will be used to populate the ListView with
     * Views.
     */
    private LazyChildListAdapter mListAdapter;
    /**
     * Set only between service connect and disconnect; onDestroy and loadChildList check it for
     * null before using the service or releasing the binding.
     */
    private IAppManager imServiceChildAdd = null;
    /*
     * True while the service is not bound and the receiver is not registered
     */
    private boolean paused = true;

    /*
     * The callback that's invoked when an item is clicked in the list.
     */
    OnHeadlineSelectedListener mHeadlineSelectedListener = null;
    public MessageReceiver messageReceiver = new MessageReceiver();
    /**
     * Binding callbacks for IMService: on connect the binder is cast to IMService.IMBinder to
     * reach the service and FriendController.getFriendsInfo() is called; on disconnect the
     * reference is dropped and a short toast is shown.
     */
    private ServiceConnection mConnection = new ServiceConnection() {

		public void onServiceConnected(ComponentName className,
                IBinder service) {
			imServiceChildAdd = ((IMService.IMBinder)service).getService();
			FriendController.getFriendsInfo();
        }

        public void onServiceDisconnected(ComponentName className) {
        	imServiceChildAdd = null;
            Toast.makeText(AllChildListOfParentUserFragment.this.getActivity(), R.string.local_service_stopped,
                    Toast.LENGTH_SHORT).show();
        }
    };

    
    @Override
	public void onResume()
	{
		super.onResume();
		cnst = new ConstantForParentLogin();
		 
		 newChildAdded = cnst.getValueFromKey("newChildAdded");
		 // A missing value counts as "no", so only an explicit "yes" (in any case) takes the
		 // binding path.
		 if(newChildAdded==null) newChildAdded = "no";
		 
		 if(newChildAdded.equalsIgnoreCase("yes"))
		 {	
			 // The value is written back to "no" first, so the next resume takes the direct path
			 // unless something sets it again.
			 cnst.addInfoForLogin("newChildAdded","no");
			 // paused goes false before the service connects, so a pause before the broadcast
			 // arrives still unregisters and unbinds.
			 paused = false;
		     getActivity().bindService(new Intent(AllChildListOfParentUserFragment.this
		     		.getActivity(), IMService.class), mConnection, Context.BIND_AUTO_CREATE);
		     // The receiver's onReceive rebuilds the list through loadChildList, which then drops
		     // the binding.
		     IntentFilter i = new IntentFilter();
	         i.addAction("Take Friend List");
	         getActivity().registerReceiver(messageReceiver, i);
		 }
		 else
		 {
			 // No new child, so the list is rebuilt from FriendController's current data without
			 // binding.
			 loadChildList(0);
		 }
		 
	}
    
    

    @Override
    public void onPause() {
    	super.onPause();
    	// Also before the service has connected: the receiver and the binding go with the pause.
    	// Unregistering a receiver a second time throws, so onStop and loadChildList rely on paused
    	// being true after this runs.
    	if (!paused) {
    		getActivity().unregisterReceiver(messageReceiver);
            getActivity().unbindService(mConnection);
            paused = true;
    	}
    }
    
    @Override
    public void onStop() {
    	super.onStop();
    	if (!paused) {
    		getActivity().unregisterReceiver(messageReceiver);
            getActivity().unbindService(mConnection);
            paused = true;
    	}
    }
    
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	// exit() is called only while the service is connected and the binding is still held; once
    	// paused is true nothing here runs.
    	if (imServiceChildAdd != null && !paused) {
            imServiceChildAdd.exit();
            paused = true;
    	}
    }

    @Override
    public void onStart() {

        super.onStart();

        // Sets the adapter for the ListView
        setListAdapter(mListAdapter);
        // onCreate always builds mListAdapter before onStart runs, so the adapter set above
        // exists; taps go to onItemClick.
        getListView().setOnItemClickListener(this);
    	getListView().setDivider(null);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        for(int i=0;i<FriendController.getFriendsInfo().length;i++)
    	{
    	}
        // The adapter gets the three list objects; loadChildList clears and refills these same
        // objects without reassigning them, so notifyDataSetChanged is enough to refresh the rows.
        mListAdapter = new LazyChildListAdapter(getActivity(),childList,childImageList,childIDList);
    }

    public void setOnHeadlineSelectedListener(OnHeadlineSelectedListener listener) {
        mHeadlineSelectedListener = listener;
    }

    /**
     * Rebuilds the rows: for example, two children give childList entries 0–1 for them and 2–8 for
     * ADD CHILD through LOG OUT, while childIDList and childImageList hold two entries each.
     */
    public void loadChildList(int categoryIndex) {
    	childList.clear();
    	childIDList.clear();
    	childImageList.clear();
    	
    	for(int i=0;i<FriendController.getFriendsInfo().length;i++)
    	{
    		childList.add(FriendController.getFriendsInfo()[i].userName);
    		childIDList.add(FriendController.getFriendsInfo()[i].userKey);
    		childImageList.add(FriendController.getFriendsInfo()[i].image);
    	}
    	childList.add("ADD CHILD");
    	childList.add("MORE");
    	childList.add("FIND BUDDY");
    	childList.add("WORD BLOCK LIST");
    	childList.add("SETTINGS");
    	childList.add("HELP");
    	childList.add("LOG OUT");
    	
    	mListAdapter.notifyDataSetChanged();
    	
    	// After a broadcast-driven rebuild the binding is released here and paused is set, which
    	// keeps onPause and onStop from releasing it a second time.
    	if (imServiceChildAdd != null && !paused) {
    		getActivity().unregisterReceiver(messageReceiver);
            getActivity().unbindService(mConnection);
            paused = true;
    	}
    
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view,
            int position, long id) {

        // Send the event to the host activity

        if (mHeadlineSelectedListener != null) {
            // position is the raw row index, counting the children first and then the menu
            // entries.
            mHeadlineSelectedListener.onHeadlineSelected(position);
        }

    }

    /*
     * Enable activating of items, that is highlighting them when they are clicked
     */
    public void setSelectable(boolean selectable) {

        // Uses getListView, so it must be called after the fragment's view exists.
        if (selectable) {
            getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        } else {
            getListView().setChoiceMode(ListView.CHOICE_MODE_NONE);
        }
    }
    
    // Our Broadcast Receiver. We call this Receiver "MessageReceiver"
  	public class MessageReceiver extends BroadcastReceiver 
  	{
  		@Override
  		public void onReceive(Context context, Intent intent) 
  		{
  			Log.i("Broadcast receiver ", "received a message");
  			// A broadcast without extras is ignored even with the right action; only the presence
  			// of extras is checked, not their contents.
  			Bundle extra = intent.getExtras();

  			// check if the intent has the action you want
  			if (extra != null&& intent.getAction().equals("Take Friend List"))
  			{  				
  				loadChildList(0);
  			}		
  		}
  	}

}
