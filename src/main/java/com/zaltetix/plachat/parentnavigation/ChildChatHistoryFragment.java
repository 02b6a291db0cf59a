/*
 * Loads the stored chat messages between one child and the signed-in user from local storage and
 * shows them as a list. displayChildChatHistory looks the child up in FriendController by index
 * and queries LocalStorageHandler with the child's name and IMService.USERNAME. It copies each row
 * into four index-aligned lists that the adapter reads, and onStart attaches that adapter to the
 * ListView. The same list objects are reused and cleared at the start of each load.
 */
package com.zaltetix.plachat.parentnavigation;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;

import com.gardevel.safekidschat.Message;
import com.zaltetix.plachat.childChatHistoryWithFriends.Chat;
import com.zaltetix.plachat.childChatHistoryWithFriends.XMLParser;
import com.zaltetix.playchat.services.IMService;
import com.zaltetix.playchat.tools.FriendController;
import com.zaltetix.playchat.tools.LocalStorageHandler;

import java.util.ArrayList;
import java.util.List;

public class ChildChatHistoryFragment extends ListFragment
{	
	/**
	 * childChatHistoryList, childReceiver, user_name_List and sent_date_List hold text, receiver,
	 * sender and date; they are appended together, so one index is one message.
	 */
	List<String> childChatHistoryList=new ArrayList<String>();
	List<String> childReceiver=new ArrayList<String>();
	List<String> childSender=new ArrayList<String>();
	List<String> user_name_List=new ArrayList<String>();
	List<String> sent_date_List=new ArrayList<String>();
	
	List<Chat> childChatHistoryListOfAParticularFriend=new ArrayList<Chat>();
	LazyChildChatHistoryAdapter lazyChildChatHistoryAdapter;

	List<Chat> chatList;
	XMLParser xmlParser = new XMLParser();
	LocalStorageHandler localstoragehandler;
	
	String ReceiverUser="";
	String SenderUser="";
	
	/**
	 * Set to 1 after the first row read and never reset, so ReceiverUser and SenderUser keep the
	 * first row of the first load that found messages.
	 */
	int flag=0;

	NewsArticle mNewsArticle = null;
			  	
  	@Override
  	public void onStart() {
  		super.onStart();
  		
  		Log.d("ListFragment", "ChildChatHistory onStart");
  		// Sets the adapter for the ListView
  		setListAdapter(lazyChildChatHistoryAdapter);
  		getListView().setDivider(null);
  	
  	}
  	
  	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Log.d("ListFragment", "ChildChatHistory OnCreate");
		// Built over the same list objects that displayChildChatHistory fills, so rows loaded
		// before this adapter replaced an earlier one still show once onStart attaches it.
		lazyChildChatHistoryAdapter=new LazyChildChatHistoryAdapter(getActivity(), childChatHistoryList,childReceiver,0,user_name_List,sent_date_List);
		
		
  	}
	
	/**
	 * Can run before onCreate, because ChildChatHistory calls it right after commit(), which is
	 * carried out later; the adapter may then be null and is built here with the passed activity
	 * as context.
	 */
	public void displayChildChatHistory(int ChildNo,Activity ctx) 
	{	
		Log.d("ListFragment", "ChildChatHistory onSdisplayArticletart");
		try {
			// Any exception while building the inbox title, such as a ChildNo past the end of the
			// friends array, is printed and not rethrown.
			ChildListActivity.setChildInboxName("Your Messages ("+FriendController.getFriendsInfo()[ChildNo].userName+")");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if(lazyChildChatHistoryAdapter==null)
		{
			 Log.d("ListFragment", "ChildChatHistory Null adapter");
			 lazyChildChatHistoryAdapter=new LazyChildChatHistoryAdapter(ctx, childChatHistoryList,childReceiver,0,user_name_List,sent_date_List);
		}
		
		childChatHistoryListOfAParticularFriend.clear();
		childChatHistoryList.clear();
		user_name_List.clear();
		childReceiver.clear();
		sent_date_List.clear();
		localstoragehandler=new LocalStorageHandler(ctx);
		
		Cursor mydbCursor;
		{
			
			Log.d("msg","IMSERVICE USERMNAME "+IMService.USERNAME);
			// With no friends nothing is queried, and the cleared lists leave the view empty.
			if(FriendController.getFriendsInfo().length>0)
			{
				Log.d("msg","FRiend USERMNAME "+FriendController.getFriendsInfo()[ChildNo].userName);
				// Cursor columns are read as 1 receiver, 2 sender, 3 text and 4 date, matching the
				// argument order of appendToMessageHistoryForParent.
				mydbCursor=localstoragehandler.get(FriendController.getFriendsInfo()[ChildNo].userName, IMService.USERNAME);
				Log.d("msg","DB COUNT "+mydbCursor.getCount());
				if(mydbCursor.getCount()>0)
				{
					int rowsRead=0;
					mydbCursor.moveToFirst();
					// Stops at the cursor's end or after getCount() rows, whichever comes first;
					// with three rows it reads rows 0, 1 and 2 and appends up to three messages.
					while (mydbCursor.isAfterLast() == false && rowsRead<mydbCursor.getCount())
				    {	
						rowsRead++;
				        if(flag==0){
				        	ReceiverUser=mydbCursor.getString(1);
				        	SenderUser=mydbCursor.getString(2);
				        	flag=1;
				        }				    
				        appendToMessageHistoryForParent(mydbCursor.getString(1),mydbCursor.getString(2),mydbCursor.getString(3),mydbCursor.getString(4));
				        mydbCursor.moveToNext();
				    }
				}
				mydbCursor.close();
				
					
				localstoragehandler.close();
					
			}
		
		}
		lazyChildChatHistoryAdapter.notifyDataSetChanged();
	}
   
    /**
     * A row with a null sender or text is skipped as a whole, so none of the four lists gains an
     * entry and they stay aligned.
     */
    private void appendToMessageHistoryForParent(String Recvr,String sender, String message,String date)
	{
		if(sender!=null&&message!=null){
			Message msg = new Message();
			msg.setUserName(sender);
			msg.setText(message);
			msg.setReceiver(Recvr);
			msg.setSent_Date(date);
			
			childChatHistoryList.add(msg.getText().toString());
			user_name_List.add(msg.getUserName().toString());
			childReceiver.add(msg.getReceiver().toString());
			sent_date_List.add(msg.getSent_Date().toString());
		}
		
	}
}
