package com.zaltetix.plachat.childChatHistoryWithFriends;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.Window;

import com.gardevel.safekidschat.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

////////////////////////////////////////////////////////////////////////////////
///                          Description
////////////////////////////////////////////////////////////////////////////////   
//This activity receives the selected child's name, image and id in the Intent.
//It decides whether to display the chat history of the selected child in its 
//own layout or to start another activity to display it.
//
////////////////////////////////////////////////////////////////////////////////
public class ChatWithFriendsHistory extends FragmentActivity implements
		FragmentChildDetails.Communicator {

	private static final String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000"; // Ad Unit Id
	private InterstitialAd interstitial;
	String childname;
	String childImage;
	String childID;
	FragmentManager manager;
	FragmentChildDetails fragChildDetails;
	FragmentChildChatHistoryWithFriends fragChildChatHistoryWithFriends;

	public String getChildID() {
		return childID;
	}

	public void setChildID(String childID) {
		this.childID = childID;
	}

	public String getChildname() {
		return childname;
	}

	public String getChildimage() {
		return childImage;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("msg4", "Activity onCreate");
		// Window features must be requested before setContentView adds content, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.activity_child_chat_with_friends);

		Bundle bundle = getIntent().getExtras();
		childname = bundle.getString("childName");
		childImage = bundle.getString("childImage");
		
		//getting and setting selected child id
		childID = bundle.getString("childID");
		setChildID(childID);

		// LazySelectedChildDetailsAdapter's accept and refuse read this "childID" key back from the
		// same "myfile" preferences.
		SharedPreferences pref = getSharedPreferences("myfile", MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("childID", childID);
		editor.commit();

		interstitial = new InterstitialAd(this);

		interstitial.setAdUnitId(AD_UNIT_ID);
		AdRequest adRequestInter = new AdRequest.Builder().build();

		interstitial.loadAd(adRequestInter);
		// The ad is shown as soon as loading finishes, so it can cover this screen at any point
		// after it opens.
		interstitial.setAdListener(new AdListener() {
			public void onAdLoaded() {
				displayInterstitial();
			}
		});

		// Row clicks in FragmentChildDetails reach respond below through this registration.
		manager = getSupportFragmentManager();
		fragChildDetails = (FragmentChildDetails) manager
				.findFragmentById(R.id.fragmentA);
		fragChildDetails.setCommunicator(this);
	}

	/**
	 * user1 is the child's name and user2 the friend's name. With fragmentB visible in this
	 * layout, the history shows beside the list. Otherwise it opens in its own activity.
	 */
	public void respond(String user1, String user2) {
		//if fragmentB is available in this layout
		fragChildChatHistoryWithFriends = (FragmentChildChatHistoryWithFriends) manager
				.findFragmentById(R.id.fragmentB);
		if (fragChildChatHistoryWithFriends != null
				&& fragChildChatHistoryWithFriends.isVisible()) {
			fragChildChatHistoryWithFriends.changeData(user1, user2);
		} else {
			//if only fragmentA is visible(only chat list), so it starts different 
			//Activity to display Chat History
			Intent i = new Intent(this, ChildChatHistoryWithFriendsOnly.class);
			i.putExtra("user1", user1);
			i.putExtra("user2", user2);
			startActivity(i);
		}
	}

	// Shows the interstitial once it has been loaded.
	public void displayInterstitial() {
		// show() is only reached once the ad has finished loading.
		if (interstitial != null && interstitial.isLoaded()) {
			interstitial.show();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The adapter's static progress dialog is dismissed so it is not left on screen after this
		// activity pauses.
		if (LazySelectedChildDetailsAdapter.pd != null) {
			LazySelectedChildDetailsAdapter.pd.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (interstitial != null)
			interstitial = null;
	}
}
