package com.zaltetix.plachat.childChatHistoryWithFriends;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.gardevel.safekidschat.R;

////////////////////////////////////////////////////////////////////////////////
///                          Description
////////////////////////////////////////////////////////////////////////////////
//this Activity is used to display chat history of the selected child.
//this activity will be started when the chat history fragment is not
//visible in the layout of ChatWithFriendsHistory.
//
////////////////////////////////////////////////////////////////////////////////    
public class ChildChatHistoryWithFriendsOnly extends FragmentActivity{	 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout holds fragmentB, so it has to be inflated before the lookup below.
		setContentView(R.layout.child_chat_history_with_friends_only);		
		
		Intent intent= getIntent();
		String user1 = intent.getStringExtra("user1");
		String user2 = intent.getStringExtra("user2");
		FragmentChildChatHistoryWithFriends fragB = (FragmentChildChatHistoryWithFriends) getSupportFragmentManager().findFragmentById(R.id.fragmentB);
		// If the layout has no fragmentB, the extras are ignored and nothing is loaded.
		if (fragB != null) {
			fragB.changeData(user1, user2);
		}
	}
}
