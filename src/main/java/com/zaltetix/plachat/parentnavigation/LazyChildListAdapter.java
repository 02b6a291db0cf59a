/*
 * Fills a parent-side navigation list in which each string in the data list is either one of
 * several fixed action labels or a child's name, and binds each row to its behaviour when the row
 * is drawn. Action rows open other screens, log out, or open a find-buddy dialog. That dialog's
 * search runs in FindBuddyOnNetwork, and its results show through BuddiesListAdapter. Picking a
 * result opens a second dialog that lists the parent's children through ChildListAdapter and sends
 * buddy settings through InviteBuddy. The nested adapters and tasks share the outer dialog, list
 * view and search fields, and they share the "myfile" preferences, where ChildListAdapter stores
 * the "childid" that the buddy-setting switches read later.
 */
package com.zaltetix.plachat.parentnavigation;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.gardevel.safekidschat.CircularImageView;
import com.gardevel.safekidschat.FriendList;
import com.gardevel.safekidschat.ImageLoader;
import com.gardevel.safekidschat.Login;
import com.gardevel.safekidschat.R;
import com.gardevel.safekidschat.Xmlparser;
import com.zaltetix.plachat.childChatHistoryWithFriends.ChatWithFriendsHistory;
import com.zaltetix.plachat.childChatHistoryWithFriends.Schedule;
import com.zaltetix.plachat.childChatHistoryWithFriends.XMLParser;
import com.zaltetix.playchat.constants.ConstantForParentLogin;
import com.zaltetix.playchat.services.IMService;
import com.zaltetix.playchat.tools.FriendController;
import com.zaltetix.playchat.types.FriendInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Each label in data decides the kind of its row, and child rows read image_list and childIDList
 * at the same index, so for child rows the three lists must stay aligned by position.
 */
public class LazyChildListAdapter extends BaseAdapter 
{
	
    private Activity activity;
    /**
     * Row labels; getCount uses this list's size, so image_list may be shorter, and rows past its
     * end are drawn without a picture.
     */
    private List<String> data;
    
	List<FriendInfo[]> childArrayList=new ArrayList<FriendInfo[]>();
	
	private LayoutInflater inflater=null;
	TextView childNameTV;
	CircularImageView childImage;
	
	Button btnChildChatWithFriendsHistory;
	List<String> image_list=new ArrayList<String>();
	ImageLoader loader;
	 /**
	  * Server ids of the children, indexed like data; read by the history button of child rows.
	  */
	 List<String> childIDList=new ArrayList<String>();
	 
	 Calendar myCalendar = Calendar.getInstance();
	 
	List<String> schedule_name_list=new ArrayList<String>();
	List<String> schedule_id_list=new ArrayList<String>();
	List<String> schedule_status_list=new ArrayList<String>();
	List<String> child_name_list=new ArrayList<String>();
	
	int sun_flag=0;
	int mon_flag=0;
	int tue_flag=0;
	int wed_flag=0;
	int thr_flag=0;
	int fri_flag=0;
	int sat_flag=0;
	String GoingDays="";
	String str_sun="";
	String str_mon="";
	String str_tue="";
	String str_wed="";
	String str_thr="";
	String str_fri="";
	String str_sat="";

	/**
	 * Application context taken in the constructor; activities started through it need
	 * FLAG_ACTIVITY_NEW_TASK, which the log-out and child-mode rows add.
	 */
	Context mContext;
	/**
	 * Overwritten by every getView call, so it holds the last row bound, not the clicked one; the
	 * click listeners capture getView's own position parameter instead.
	 */
	int position;
	/**
	 * Kept in a field so the invite dialog and the buddy-details dialog can dismiss it when they
	 * replace it.
	 */
	Dialog findBuddyDialog;
	protected TextView invite_name;
	protected LinearLayout invite_view;
	protected View buddylist_divider;
	
	private XMLParser xmlParser = new XMLParser();
	
	/**
	 * Reset to null before each search and filled by the background step; if it is still null
	 * afterwards, the dialog switches to the invite view.
	 */
	private List<BuddyReturnedInSearch> buddyReturnedInSearchList;
	protected ListView buddylist;
	/**
	 * Set when Search is clicked, then read by the background thread for the query and by
	 * onPostExecute as the invite label.
	 */
	private String nameOfBuddyToSearch;
	/**
	 * Key of the child whose switch was turned on most recently in ChildListAdapter.
	 */
	private String chidID;
	 
	List<Schedule> schedule_list;
	Dialog buddiesListDialog;
	
	ListView childList;
	
	 /**
	  * Screen size in pixels, read each time the invite dialog opens, to choose its dimensions.
	  */
	 int width,height;
	
    /**
     * Stores the list references as given, so items the caller later adds to them appear on the
     * next redraw.
     */
    public LazyChildListAdapter(Activity a, List<String> listOfChatHistory,List<String> childImageList,List<String> childIDList) 
    {
        activity = a;
        data=listOfChatHistory;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		 image_list=childImageList;	
		 this.childIDList=childIDList;
		 mContext=activity.getApplicationContext();
    }

    public int getCount() 
    {
        return data.size();
    }

    /**
     * The position serves as both item and id, because rows are looked up by index in the parallel
     * lists.
     */
    public Object getItem(int position) 
    {
        return position;
    }

    public long getItemId(int position) 
    {
        return position;
    }

    /**
     * A new row is inflated on every call and convertView is not reused. The label is compared
     * case-insensitively against the fixed action labels in order: the first match decides the
     * row, and any other label is treated as a child name.
     */
    public View getView(int position, View convertView, ViewGroup parent) 
    {
    	this.position=position;
        View vi=null;
        
        if(vi==null)
                vi = inflater.inflate(R.layout.child_names_and_setting_menu_list_row, null);
        
        childNameTV = (TextView)vi.findViewById(R.id.leftListChildNameTxtView);
		childImage = (CircularImageView)vi.findViewById(R.id.leftListchildImage); // thumb image
		btnChildChatWithFriendsHistory=(Button)vi.findViewById(R.id.childChatWithFriendsHistory);
		List_bg_layout=(LinearLayout)vi.findViewById(R.id.List_bg_layout);
		// A fresh ImageLoader is made for every row bound.
		loader = new ImageLoader(activity);
		String childNameTvValue = data.get(position).toString();
		
		childNameTV.setText(childNameTvValue);
		 	
		
		// Stored image values are file names relative to this upload base; an empty name means the
		// child has no picture.
		String attchUrl="http://www.chat-backend.example/projects/playchat/uploads/";
		// Only rows with a matching entry in image_list get a picture and border; other rows keep
		// the layout's default image.
		if(position<image_list.size())
		{
			String imagename=image_list.get(position);		

			 // An empty name shows the bundled placeholder instead of fetching anything.
			 if(imagename.equals("") )
				 {
				 	Bitmap Btmp = BitmapFactory.decodeResource(activity.getResources(), R.drawable.placeholder);
				 	childImage.setImageBitmap(Btmp);
				 }
		 	else
			 {
		 		String combime = attchUrl.concat(imagename);	
				loader.DisplayImage(combime, childImage);
			 }
			
			childImage.setBorderColor(activity.getResources().getColor(R.color.blueCircle));
			childImage.setBorderWidth(3);
			childImage.addShadow();
		}

          
		// Action rows hide the picture, the history button and the name text, so the background
		// drawable alone shows what the row does.
		if(data.get(position).toString().equalsIgnoreCase("SWITCH TO CHILD MODE"))
		{
			childImage.setVisibility(View.GONE);
			btnChildChatWithFriendsHistory.setVisibility(View.GONE);
			List_bg_layout.setBackgroundResource(R.drawable.kids_chat_switch_child_mode);
			// Hide child name in case of "SWITCH TO CHILD MODE".
			childNameTV.setVisibility(View.GONE);
			
			vi.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The three saved account values are forwarded to FriendList; a missing key is
					// sent as an empty string.
					SharedPreferences settings = mContext.getSharedPreferences("myfile", Context.MODE_PRIVATE);
					 Intent i=new Intent(v.getContext(),FriendList.class);
					 i.putExtra("user_type", settings.getString("user_type", ""));
					 i.putExtra("userId", settings.getString("user_Id", ""));
						i.putExtra("user_email", settings.getString("user_email", ""));
					 // The flag is needed because the start goes through the application context;
					 // finish then removes this menu screen from the back stack.
					 i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					 mContext.startActivity(i);
					 activity.finish();
				}
			});
		}
		else if(data.get(position).toString().equalsIgnoreCase("HELP"))
		{
			childImage.setVisibility(View.GONE);
			btnChildChatWithFriendsHistory.setVisibility(View.GONE);
			List_bg_layout.setBackgroundResource(R.drawable.selector_help);
			childNameTV.setVisibility(View.GONE);

			vi.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					 // Opens the help popup, passing the row's label as the extra.
					 Intent i=new Intent(v.getContext(),HelpPopUp.class);
					 i.putExtra("childName", data.get(position).toString());
					 v.getContext().startActivity(i);
				}
			});
		}
		
		else if(data.get(position).toString().equalsIgnoreCase("SETTINGS"))
		{
			childImage.setVisibility(View.GONE);
			btnChildChatWithFriendsHistory.setVisibility(View.GONE);
			List_bg_layout.setBackgroundResource(R.drawable.selector_chat_setting);
			// Hide child name in case of "SETTINGS".
			childNameTV.setVisibility(View.GONE);
			
			vi.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Connectivity is checked at click time through IMService's static flag, so
					// the row stays visible while offline but only shows a toast.
					if(IMService.haveConnectedNet)
					{
						Intent i=new Intent(v.getContext(),SettingsPopUp.class);
						// The childID extra receives this row's label string.
						i.putExtra("childID", data.get(position).toString());
						i.putExtra("childName", IMService.USERNAME);
						v.getContext().startActivity(i);
					}
					else
					{
						Toast.makeText(v.getContext(), "You are not connected to internet", Toast.LENGTH_SHORT).show();
					}
					
				}
			});
		}
		// Checked if child name is "ADD CHILD"
		else if(data.get(position).toString().equalsIgnoreCase("ADD CHILD"))
		{
			childImage.setVisibility(View.GONE);
			btnChildChatWithFriendsHistory.setVisibility(View.GONE);
			List_bg_layout.setBackgroundResource(R.drawable.selector_add_child);
			// Hide child name in case of "Add Child".
			childNameTV.setVisibility(View.GONE);
			
			vi.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Only a stored parent id equal to "0" opens AddChildPopUp; any other value,
					// including an empty one, shows the login toast instead.
					ConstantForParentLogin enter = new ConstantForParentLogin();
					String parentId = enter.getValueFromKey("parentIdOfloggedinUser");
					if(!parentId.equalsIgnoreCase("0"))
					{
						Toast.makeText(activity, "Please Login as a Parent.", Toast.LENGTH_SHORT).show();
					}
					else
					{
						Intent i=new Intent(v.getContext(),AddChildPopUp.class);
						i.putExtra("childName", data.get(position).toString());
						v.getContext().startActivity(i);
					}
				}
			});
		}
		else if(data.get(position).toString().equalsIgnoreCase("WORD BLOCK LIST"))
		{
			childImage.setVisibility(View.GONE);
			btnChildChatWithFriendsHistory.setVisibility(View.GONE);
			List_bg_layout.setBackgroundResource(R.drawable.selector_word_block);
			// Hide child name in case of "WORD BLOCK LIST".
			childNameTV.setVisibility(View.GONE);
			
			// inScaled off decodes the button at its raw pixel size without density scaling;
			// bitMapSetter then crops it to a 100×100 circle on the image view that the lines
			// above hide.
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inScaled=false;
			
			Bitmap bm=BitmapFactory.decodeResource(activity.getResources(), R.drawable.word_block_button,options);
			bitMapSetter(bm, childImage);
			
			vi.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent i=new Intent(v.getContext(),WordBlockListPopUp.class);
					i.putExtra("childName", data.get(position).toString());
					v.getContext().startActivity(i);
					
				}
			});
			
		}
		else if(data.get(position).toString().equalsIgnoreCase("MORE"))
		{
			childImage.setVisibility(View.GONE);
			btnChildChatWithFriendsHistory.setVisibility(View.GONE);
			List_bg_layout.setBackgroundResource(R.drawable.selector_more);
			// Hide child name in case of "MORE".
			childNameTV.setVisibility(View.GONE);
			
			// The MORE row clears its click listener, so tapping it does nothing.
			vi.setOnClickListener(null);
		}
		else if(data.get(position).toString().equalsIgnoreCase("FIND BUDDY"))
		{
			childImage.setVisibility(View.GONE);
			btnChildChatWithFriendsHistory.setVisibility(View.GONE);
			List_bg_layout.setBackgroundResource(R.drawable.selector_find_buddy);
			// Hide child name in case of "FIND BUDDY".
			childNameTV.setVisibility(View.GONE);
			
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inScaled=false;
			
			vi.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
						// A new dialog is built on every click and replaces the field, so the
						// nested callbacks always dismiss the most recent one.
						findBuddyDialog = new Dialog(activity);
						findBuddyDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

						LayoutInflater inflater = activity.getLayoutInflater();
						View view = inflater
								.inflate(R.layout.kids_mode_find_buddy_alert, null);
						
						findBuddyDialog.setContentView(view);

						invite_view = (LinearLayout) view.findViewById(R.id.invite_view);

						invite_name = (TextView) view.findViewById(R.id.invite_name);
						TextView findbuddy_title = (TextView) view.findViewById(R.id.findbuddy_title);
						findbuddy_title.setText("FIND A BUDDY");
						
						buddylist = (ListView) view.findViewById(R.id.buddyList);
						// Shown by the list whenever its adapter has no rows.
						TextView empty = new TextView(mContext);
						empty.setText("NO BUDDY FOUND.");
						buddylist.setEmptyView(empty);
						
						buddylist_divider = view.findViewById(R.id.buddyList_divider);

						
						EditText findbuddy_field = (EditText) view.findViewById(R.id.findbuddy_field);
						findbuddy_field.addTextChangedListener(new TextWatcher() {

							@Override
							public void onTextChanged(CharSequence s, int start, int before, int count) {
							}
							
							@Override
							public void beforeTextChanged(CharSequence s, int start, int count,
									int after) {
							}
							
							// Deleting a character fires afterTextChanged again, so the check
							// repeats until the text matches. Example: a pasted "ab1cd" loses "d",
							// then "c", then "1", ending as "ab". Empty text matches the pattern,
							// so delete is never called with a negative start.
							@Override
							public void afterTextChanged(Editable s) {
								// Only letters are allowed; drop the last typed character otherwise.
								String typed = s.toString();
							    int length;
							    length = typed.length();
							    
							    String PATTERN = "^[a-zA-Z]*$";
							    
							    if (!Pattern.matches(PATTERN, typed)) { 
							       s.delete(length - 1, length);
							    }
								
							}
						});


						
						Button search = (Button) view.findViewById(R.id.findbuddy_Search);
						search.setOnClickListener(new OnClickListener() {
									public void onClick(View arg0) {
										
										// Text is trimmed, and a blank search starts no request.
										nameOfBuddyToSearch = findbuddy_field.getText().toString().trim();
										
										if(nameOfBuddyToSearch.length() > 0){
											SharedPreferences settings = mContext.getSharedPreferences("myfile", Context.MODE_PRIVATE);							
											String user_type = settings.getString("user_type", "");
											String user_id = settings.getString("user_Id", "");
											// The user type and id become params[0] and params[1]
											// of the search task; the name itself is read from
											// nameOfBuddyToSearch.
											new FindBuddyOnNetwork().execute(user_type, user_id);
										}
									}
						});

						TextView btnInvite = (TextView) view.findViewById(R.id.btnInvite);
						
						btnInvite.setOnClickListener(new OnClickListener() {
									public void onClick(View v) {
										
										 // The screen size is read on each click, because the
										 // dialog size depends on it.
										 DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
										 width = metrics.widthPixels;
										 height = metrics.heightPixels;
										 
										 final Dialog dialog = new Dialog(activity);
										 dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
										 // The keyboard starts hidden so it does not cover the
										 // fixed-size dialog.
										 dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
										 LayoutInflater inflater = activity.getLayoutInflater();
										 View view;
										 
										 // Only a screen of exactly 1280×720 gets the 550×600
										 // dialog; every other size, including the same screen
										 // turned the other way, gets 450×400 with the same
										 // layout.
										 if(width==1280 && height==720)
										 {
											 view = inflater.inflate(R.layout.invitation_email, null);
											 
											 LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(550, 600);
											 dialog.setContentView(view,params);
										 }
										 else
										 {
											 view = inflater.inflate(R.layout.invitation_email, null);
											 LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(450, 400);
											 dialog.setContentView(view,params);
										 }
																			
										 final EditText msg = (EditText) view.findViewById(R.id.invite_msg);
										 final EditText email = (EditText) view.findViewById(R.id.invite_email_field);
										 email.addTextChangedListener(new TextWatcher() {
										            public void onTextChanged(CharSequence s, int start, int before, int count) {
										            }

										            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
										            }

										            // Each edit rechecks the whole trimmed address
										            // against the platform email pattern and marks the
										            // field with an error when it fails; sending is left
										            // to the invite button.
										            public void afterTextChanged(Editable edit) {
										            	 String em = email.getText().toString().trim();
										            	 if (!Patterns.EMAIL_ADDRESS.matcher(em).matches())
										            	        email.setError(Html.fromHtml("<font color='black'>Invalid Email Address.</font>"));
										            }

										        });

										 Button cancel = (Button) view.findViewById(R.id.btnCancel);
										 cancel.setOnClickListener(new OnClickListener() {
													
													@Override
													public void onClick(View v) {
														dialog.dismiss();														
													}
												});


										 Button invite = (Button) view.findViewById(R.id.btnInvite);
										 invite.setOnClickListener(new OnClickListener() {
													
													@Override
													public void onClick(View v) {
														// The sender's address comes from preferences with a
														// null default and is placed into the query as
														// stored.
														SharedPreferences settings = activity.getSharedPreferences("myfile", Context.MODE_PRIVATE);
														String user_email = settings.getString("user_email", null);	
														
														String url="https://www.chat-backend.example/projects/playchat/index2.php?";
														// The recipient and the message go through
														// Uri.encode, so spaces or "&" inside them stay
														// within their own query parameters.
														String params = url + "action=InviteBuddyByEmail&FromEmail=" + user_email + "&ToEmail=" + Uri.encode(email.getText().toString().trim())+ "&Message=" + Uri.encode(msg.getText().toString().trim());
														
														// The "invite" tag makes InviteBuddy show the
														// invitation-sent toast on success.
														new InviteBuddy().execute(params, "invite");
													}
										 });
										 
										 // The invite dialog takes the place of the find dialog,
										 // which is dismissed only if it is still showing.
										 dialog.show();
										 if(findBuddyDialog.isShowing())
											findBuddyDialog.dismiss();
									}
							      });
						
						findBuddyDialog.show();
				}
			});
		}
		
		// Checked if child name is "LOG OUT"
		else if(data.get(position).toString().equalsIgnoreCase("LOG OUT"))
		{
			childImage.setVisibility(View.GONE);
			btnChildChatWithFriendsHistory.setVisibility(View.GONE);
			List_bg_layout.setBackgroundResource(R.drawable.selector_log_off);
			// Hide child name in case of "LOG OUT".
			childNameTV.setVisibility(View.GONE);
			
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inScaled=false;
			
			vi.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The service is stopped through FriendList's static imService before the
					// login screen starts; finish then removes this menu screen.
					FriendList.imService.exit();
        			Intent i = new Intent(mContext, Login.class);
                	i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                	mContext.startActivity(i);
                	activity.finish();
				}
			});
		}
		else
		{
			// Each time a child row is bound, its name is appended to child_name_list.
			child_name_list.add(childNameTvValue);
			
			// The history button reads the data, image and id lists at this row's index and is
			// active only while the connectivity flag is set.
			btnChildChatWithFriendsHistory.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(IMService.haveConnectedNet)
					{
						 Intent i=new Intent(v.getContext(), ChatWithFriendsHistory.class);
						 i.putExtra("childName",data.get(position).toString());
						 i.putExtra("childImage", image_list.get(position).toString());
						i.putExtra("childID", childIDList.get(position).toString());
						SharedPreferences pref = activity.getSharedPreferences("myfile",
								Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = pref.edit();
						// Saved under "childID", which is a different preference key from the
						// "childid" that ChildListAdapter writes, because keys are case-sensitive.
						editor.putString("childID", childIDList.get(position).toString());
						editor.commit();
						 v.getContext().startActivity(i);
					}
					else
					{
						Toast.makeText(v.getContext(), "You are not connected to Internet."
								, Toast.LENGTH_SHORT).show();
					}
					
				}
			});
			
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inScaled=false;
		}
        
        
        return vi;
    }
    
    /**
     * Row background container, reassigned on each getView so the matching drawable can be set per
     * label.
     */
    LinearLayout List_bg_layout;
    
    /**
     * Scales any bitmap to 100×100 with filtering, then crops it to a circle. Example: a 300×200
     * image is squeezed to 100×100 before cropping, so its aspect ratio is not kept.
     */
    public void bitMapSetter( Bitmap bm, ImageView childImage)
    {
        Bitmap resized = Bitmap.createScaledBitmap(bm, 100, 100, true);
        Bitmap conv_bm = getRoundedRectBitmap(resized, 100, childImage);
        childImage.setImageBitmap(conv_bm);
    }
  
    
	/**
	 * Draws a 100×100 opaque disc and paints the bitmap over it with SRC_IN, so only the pixels
	 * inside the disc survive and the corners stay transparent. The result is always 100×100,
	 * whatever the input size.
	 */
	public Bitmap getRoundedRectBitmap(Bitmap bitmap, int pixels, View imgView)
	{
		Bitmap result = null;
		try 
		{
			result = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(result);

			int color = 0xff423332;
			Paint paint = new Paint();
			Rect rect = new Rect(0, 0, 100, 100);

			paint.setAntiAlias(true);
			paint.setDither(false);
			// Clearing to fully transparent keeps the area outside the circle transparent in the
			// result.
			canvas.drawARGB(0, 0, 0, 0);
			paint.setColor(color);
			// A radius of 50 centred at (50,50) touches all four edges of the 100×100 bitmap.
			canvas.drawCircle(50, 50, 50, paint);

			// SRC_IN keeps source pixels only where the destination already has alpha, so the
			// disc's opaque alpha matters and its colour is replaced by the bitmap.
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			// Source and destination rectangles are both 0..100, so a 100×100 input is drawn one
			// to one; a larger input would contribute only its top-left 100×100 corner.
			canvas.drawBitmap(bitmap, rect, rect, paint);
			
		} 
		catch (NullPointerException e) 
		{
		} 
		catch (OutOfMemoryError o) 
		{
		}
		// Returns null when either caught error occurred, in which case bitMapSetter clears the
		// image view.
		return result;
	}
	
	   /**
	    * Runs one server request off the UI thread. params[0] is the full request URL, and
	    * params[1] is a tag ("invite", "add" or "setting") that selects the success toast. The
	    * result is 1 for a non-empty reply and null otherwise.
	    */
	   class InviteBuddy extends AsyncTask<String, Integer, Long> {
	         ProgressDialog progressDialog;
	         String type;

	         protected void onPreExecute() {
	               // An indeterminate progress dialog stays up during the request and is dismissed
	               // first thing in onPostExecute.
	               progressDialog = ProgressDialog.show(activity, "Please wait...", "sending invitation.", true);
	         }

	         protected Long doInBackground(String... params) {

	               try {
	                     String XML_URL = params[0];
	                     // The tag is stored in the background step and read in onPostExecute;
	                     // AsyncTask makes that write visible on the UI thread.
	                     type = params[1];
	                     Xmlparser parser = new Xmlparser();
	                     // the parser answers "" when the request fails
	                     if (parser.getXmlFromUrl(XML_URL).length() > 0)
	                           return 1L;
	               } catch (Exception e) {
	                     e.printStackTrace();
	               }
	               // Reached when the reply is empty or the request threw, and shown as the "could
	               // not reach" toast.
	               return null;
	         }

	         protected void onPostExecute(Long result) {
	               progressDialog.dismiss();

	               // A failure toasts for every tag, but a success with the "setting" tag shows
	               // nothing, because the switches already toasted their new state.
	               if (result == null) {
	                     Toast.makeText(mContext, "Could not reach the server, please try again.", Toast.LENGTH_SHORT).show();
	               }
	               else if (type != null) {
	                     if (type.contentEquals("invite")) {
	                           Toast.makeText(mContext, "Invitation email has been successfully sent to buddy email.", Toast.LENGTH_SHORT).show();
	                     }
	                     else if (type.contentEquals("add")) {
	                           Toast.makeText(mContext, "Request has been sent.", Toast.LENGTH_SHORT).show();
	                     }
	               }

	         }
	   }
	
	
	/******** FIND BUDDY ASYNC TASK. ********/
	public class FindBuddyOnNetwork extends AsyncTask<String, Void, String> {

		/**
		 * The progress dialog is created together with the task, so every search builds a new task
		 * instance.
		 */
		ProgressDialog pd = new ProgressDialog(activity);

		@Override
		protected void onPreExecute() {
			// Clearing the old results and adapter first means a failed search cannot leave the
			// previous list on screen.
			buddyReturnedInSearchList = null;
			buddylist.setAdapter(null);
			pd.setMessage("Finding Buddy ...");
			pd.getWindow().setGravity(Gravity.BOTTOM);

			// Not cancelable, so the user cannot dismiss the dialog while the search is running.
			pd.setCancelable(false);
			pd.show();
		}

		@Override
		protected String doInBackground(String... params) {

			try {
					// If the parser throws, the list stays null from onPreExecute and the invite
					// view is shown. The returned string is ignored, because the outcome travels
					// through the shared field.
					buddyReturnedInSearchList = xmlParser.generateListOfBuddiesForKidReturnedInSearch(params[0], params[1], nameOfBuddyToSearch);
				
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			pd.dismiss();	
			buddylist.setVisibility(View.VISIBLE);
			
			// A non-null list, even an empty one, replaces the invite view with the result list
			// and its divider; null shows the invite prompt labelled with the searched name.
			if (buddyReturnedInSearchList != null) {
				
					invite_view.setVisibility(View.GONE);
					buddylist.setVisibility(View.VISIBLE);
					buddylist_divider.setVisibility(View.VISIBLE);
				buddylist.setAdapter(new BuddiesListAdapter(activity, buddyReturnedInSearchList));
				
			} else {
				invite_name.setText(nameOfBuddyToSearch);
				invite_view.setVisibility(View.VISIBLE);
			}

		}
	}
	
	/**
	 * Row views cached in each row's tag by both nested adapters; btnSwith is filled only by
	 * ChildListAdapter.
	 */
	class ViewHolder
	{
		TextView name, btnADD;
		CircularImageView pic;
		Switch btnSwith;
	}
	
	/**
	 * Lists search results with an add button that opens a details dialog for linking the buddy to
	 * a child and setting permissions.
	 */
	public class BuddiesListAdapter extends BaseAdapter
	{
		private Activity activity;
	    private List<BuddyReturnedInSearch> Buddydata;
	    String buddy_img_code;
	    private LayoutInflater inflater = null;
	    /**
	     * One loader is shared by all rows of this adapter.
	     */
	    ImageLoader loader = new ImageLoader(mContext);
	    
	    int position;
	    
	    String user_Id;
	    SharedPreferences settings;
		
	    public BuddiesListAdapter(Activity a, List<BuddyReturnedInSearch> searchedBuddies) 
	    {
	        activity = a;
	        Buddydata=searchedBuddies;
	        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
	        // The user id is read once, when the adapter is built.
	        settings = activity.getSharedPreferences("myfile", Context.MODE_PRIVATE);
			user_Id = settings.getString("user_Id", null);
	    }
	    public int getCount() 
	    {
	        return Buddydata.size();
	    }
	    public Object getItem(int position) 
	    {
	        return position;
	    }
	    public long getItemId(int position) 
	    {
	        return position;
	    }
	    /**
	     * Recycled rows reuse the holder's views. Each bind resets the picture, the name and the
	     * click listener, so a recycled row acts for its current position.
	     */
	    public View getView(int position, View convertView, ViewGroup parent) 
	    {
	    	this.position= position;
	    	
	        View vi = convertView;
	        ViewHolder holder;
	        
	         if (vi == null)
	         {
	        	 vi = inflater.inflate(R.layout.kids_mode_find_buddy_alert_items, null);
	        	 holder = new ViewHolder();
	        	 
	        	 holder.name = (TextView) vi.findViewById(R.id.buddy_name);
	        	 holder.btnADD = (TextView) vi.findViewById(R.id.btnAdd_buddy);
	        	holder.pic = (CircularImageView) vi.findViewById(R.id.buddy_pic);
	        	 
	        	 vi.setTag(holder);
	         }
	         else
	        	 holder = (ViewHolder) vi.getTag();
	         
	         
	         // Any exception while setting the picture is swallowed, so the name and the add
	         // button are still bound.
	         try{  			       
		         buddy_img_code = Buddydata.get(position).getImage();
		       	     
		         	 if(buddy_img_code.equals("") )
					  {
		         		 Bitmap Btmp=BitmapFactory.decodeResource(mContext.getResources(), R.drawable.placeholder);
	            			holder.pic.setImageBitmap(Btmp);
	            			holder.pic.setBorderColor(mContext.getResources().getColor(android.R.color.holo_red_dark));
	            			holder.pic.setBorderWidth(3);
              			  	holder.pic.addShadow();
					  }
		         	 else												
					 {	  		       	     
						  String attchUrl="http://www.chat-backend.example/projects/playchat/uploads/";
						  String combime = attchUrl.concat(buddy_img_code);													
						  loader.DisplayImage(combime, holder.pic);
						  holder.pic.setBorderColor(mContext.getResources().getColor(android.R.color.holo_red_dark));
						  holder.pic.setBorderWidth(3);
						  holder.pic.addShadow();
					 }
		         	
	         }catch(Exception e){}
	             
	        String buddyName = Buddydata.get(position).getUserName().toString();
	        
	        holder.name.setText(buddyName);
	        holder.btnADD.setOnClickListener(new OnClickListener() {
				
	        	@SuppressLint("NewApi")
				public void onClick(View v) {
	        		
	        		// Each tap builds a new details dialog 250 pixels wide at full height, stored
	        		// in the outer field.
	        		buddiesListDialog = new Dialog(activity);
	        		buddiesListDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	        		buddiesListDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
					
					LayoutInflater inflater = activity.getLayoutInflater();
					View view = inflater.inflate(R.layout.add_buddy_layout, null);

					
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(250, LinearLayout.LayoutParams.FILL_PARENT);
					
					buddiesListDialog.setContentView(view,params);
					
					LinearLayout settings_layout = (LinearLayout) view.findViewById(R.id.settings_layout);
					LinearLayout childlist_layout = (LinearLayout) view.findViewById(R.id.childlist_layout);
					TextView connectbuddy_title = (TextView) view.findViewById(R.id.connectbuddy_title);
					final TextView findbuddy_title = (TextView) view.findViewById(R.id.findbuddy_title);
					
					CircularImageView pic = (CircularImageView) view.findViewById(R.id.buddy_pic);
					
					try{		
			        	 // Same picture rule as the row: an empty name shows the placeholder,
			        	 // otherwise the file is loaded from the upload base.
			        	 String buddy_img_code = Buddydata.get(position).getImage();
			      	    
			           	 if(buddy_img_code.equals("") )
						  {
							 Bitmap Btmp=BitmapFactory.decodeResource(mContext.getResources(), R.drawable.placeholder);
	              			pic.setImageBitmap(Btmp);
	              			pic.setBorderColor(mContext.getResources().getColor(android.R.color.holo_red_dark));
	              			pic.setBorderWidth(3);
                			pic.addShadow();
						  }
			           	 else												
						 {	  		       	     
							  String attchUrl="http://www.chat-backend.example/projects/playchat/uploads/";
							  String combime = attchUrl.concat(buddy_img_code);													
							  loader.DisplayImage(combime, pic);
							  pic.setBorderColor(mContext.getResources().getColor(android.R.color.holo_red_dark));
							  pic.setBorderWidth(3);
							  pic.addShadow();
						 }
			           	
			           }catch(Exception e){}

					
					// The three switches each send a BuddySetting request when toggled. The
					// provider is the "childid" preference written by ChildListAdapter's switch,
					// or "" if no child has been chosen yet. The switches' initial state is never
					// sent.
					Switch allMSG=(Switch)view.findViewById(R.id.allow_all_msg);
					allMSG.setOnCheckedChangeListener(new OnCheckedChangeListener() {
						
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							
							 SharedPreferences settings = activity.getSharedPreferences("myfile", Context.MODE_PRIVATE);
					         String childid = settings.getString("childid", "");
					       
							String url="https://www.chat-backend.example/projects/playchat/index2.php?action=BuddySetting&provider="+
									childid +
									"&buddyid="+Buddydata.get(position).getId();
							// isChecked is appended as the text "true" or "false".
							String XML_URL = url+"&allow_msg="+isChecked;
							// The "setting" tag gives no success toast, and the toast on the next
							// line shows the new state before the reply arrives.
							new InviteBuddy().execute(XML_URL, "setting");
							Toast.makeText(mContext, "Allow All messages "+isChecked, Toast.LENGTH_SHORT).show();
						}
					});
					
					Switch allow_video_chat=(Switch)view.findViewById(R.id.allow_video_chat);
					allow_video_chat.setOnCheckedChangeListener(new OnCheckedChangeListener() {
						
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							 SharedPreferences settings = activity.getSharedPreferences("myfile", Context.MODE_PRIVATE);
							 String childid = settings.getString("childid", "");
					       
							String url="https://www.chat-backend.example/projects/playchat/index2.php?action=BuddySetting&provider="+
									childid +
									"&buddyid="+Buddydata.get(position).getId();
							String XML_URL = url+"&allow_video="+isChecked;
							new InviteBuddy().execute(XML_URL, "setting");
							Toast.makeText(mContext, "Allow video chat "+isChecked, Toast.LENGTH_SHORT).show();
						}
					});
					
					Switch allow_audio_chat=(Switch)view.findViewById(R.id.allow_audio_chat);
					allow_audio_chat.setOnCheckedChangeListener(new OnCheckedChangeListener() {
						
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							 SharedPreferences settings = activity.getSharedPreferences("myfile", Context.MODE_PRIVATE);
							 String childid = settings.getString("childid", "");
					       
							String url="https://www.chat-backend.example/projects/playchat/index2.php?action=BuddySetting&provider="+
									childid +
									"&buddyid="+Buddydata.get(position).getId();
							String XML_URL = url+"&allow_audio="+isChecked;
							new InviteBuddy().execute(XML_URL, "setting");
							Toast.makeText(mContext, "Allow audio chat "+isChecked, Toast.LENGTH_SHORT).show();
						}
					});
					
					childList = (ListView)view.findViewById(R.id.childList);
					
					TextView name = (TextView)view.findViewById(R.id.buddyname);
					name.setText(Buddydata.get(position).getUserName().toString());
					 
					Button btnNext = (Button)view.findViewById(R.id.btnNext);
					// Next replaces the child-list panel with the settings panel and retitles the
					// dialog.
					btnNext.setOnClickListener(new OnClickListener(){

						@Override
						public void onClick(View arg0) {
							findbuddy_title.setText("BUDDY SETTINGS");
							connectbuddy_title.setVisibility(View.GONE);
							childlist_layout.setVisibility(View.GONE);
							settings_layout.setVisibility(View.VISIBLE);
						}});
					
					 // Children come from FriendController.getFriendsInfo(), and this buddy's id
					 // is passed so each child's switch can link them. With no friends the loop
					 // never runs and the child list gets no adapter.
					 for(int i=0;i<FriendController.getFriendsInfo().length;i++){
						 childList.setAdapter(new ChildListAdapter(activity, FriendController.getFriendsInfo(), 
								 Buddydata.get(position).getId()));
					 }
					 
				// The details dialog takes the place of the find dialog, which is dismissed only
				// if it is still showing.
				buddiesListDialog.show();	
				if(findBuddyDialog.isShowing())
					findBuddyDialog.dismiss();
				
	        		} 
			});

			return vi;
	    }
	}

	/**
	 * Shows one row per FriendInfo with a switch; turning a switch on links that child to the
	 * buddy given at construction.
	 */
	public class ChildListAdapter extends BaseAdapter
	{
		private Activity activity;
		private FriendInfo[] childdata;
	    

	    private LayoutInflater inflater = null;
	    
	    String buddyID;
	    
	    public ChildListAdapter(Activity a, FriendInfo[] childArrayList, String buddyID) 
	    {
	        activity = a;
	        this.childdata=childArrayList;
	        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.buddyID = buddyID;
	    }
	    public int getCount() 
	    {
	        return childdata.length;
	    }
	    public Object getItem(int position) 
	    {
	        return position;
	    }
	    public long getItemId(int position) 
	    {
	        return position;
	    }
	    int position;
	    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		public View getView(int position, View convertView, ViewGroup parent) 
	    {
	    	this.position= position;
	        View vi = convertView;
	        ImageLoader loader = new ImageLoader(mContext);
	        
	        ViewHolder holder;
	        
	         if (vi == null)
	         {
	        	vi = inflater.inflate(R.layout.kids_mode_find_buddy_alert_items, null);
	        	holder = new ViewHolder();
	        	holder.name = (TextView) vi.findViewById(R.id.buddy_name);
	        	holder.btnADD = (TextView) vi.findViewById(R.id.btnAdd_buddy);
	        	// Rows reuse the search-result layout, so its add button is hidden here.
	        	holder.btnADD.setVisibility(View.GONE);
	        	holder.btnSwith = (Switch)vi.findViewById(R.id.switch1);
	        	holder.pic = (CircularImageView) vi.findViewById(R.id.buddy_pic);
	        	
	        	vi.setTag(holder);
	         }
	         else
	        	 holder = (ViewHolder) vi.getTag();
	         
	         String childName;
	         childName = childdata[position].userName;
	         holder.name.setText(childName);
	         
	         try{
		         String img_code = childdata[position].image;
		         
		           	 if(img_code.equals("") )
					  {
		           		 Bitmap Btmp=BitmapFactory.decodeResource(mContext.getResources(), R.drawable.placeholder);
	          			holder.pic.setImageBitmap(Btmp);
	          			holder.pic.setBorderColor(mContext.getResources().getColor(android.R.color.holo_red_dark));
	          			holder.pic.setBorderWidth(3);
            			holder.pic.addShadow();
					  }
		           	 else												
					  {	  		       	     
						  String attchUrl="http://www.chat-backend.example/projects/playchat/uploads/";
						  String combime = attchUrl.concat(img_code);													
						  loader.DisplayImage(combime, holder.pic);
						  holder.pic.setBorderColor(mContext.getResources().getColor(android.R.color.holo_red_dark));
						  holder.pic.setBorderWidth(3);
						  holder.pic.addShadow();
					  }
		           	 
		           }catch(Exception e){}
	             

	        // The switch is hidden in the shared layout by default and is shown for every child
	        // row.
	        holder.btnSwith.setVisibility(View.VISIBLE);
	        holder.btnSwith.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Only turning a switch on does anything; turning it off sends no request and
					// keeps the stored child.
					if (isChecked) {
						chidID = childdata[position].userKey;
						SharedPreferences settings = activity.getSharedPreferences("myfile", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = settings.edit();
						// The child key is stored before the request, so the buddy-setting
						// switches in the same dialog target this child. Example: turning on the
						// child with key K saves "childid"=K, and a later video toggle then sends
						// provider=K.
						editor.putString("childid", chidID);
						editor.commit();
						
						String url="https://www.chat-backend.example/projects/playchat/index2.php?";
						String params = url + "action=addBuddy" +
								"&provider="+childdata[position].userKey +
								"&buddyid="+ buddyID +
								"&status=1";
						// On a non-empty reply, the "add" tag shows the request-sent toast.
						new InviteBuddy().execute(params, "add");
					}
				}
	        });
	           
	        return vi;
	    }
	}
	
}
