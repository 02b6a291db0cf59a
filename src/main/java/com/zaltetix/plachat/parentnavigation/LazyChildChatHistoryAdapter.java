/*
 * Feeds a ListView with chat history rows, one per message string in data, with the date, user
 * name and receiver read from the other lists at the same index. The "No Message Found Start
 * Chatting" entry gets a placeholder layout. Any other row gets its text with emoticon codes
 * turned into image spans, and a profile picture fetched by a chat_user_PicLoading task. It also
 * gets a play button or thumbnail, chosen from AUD_, VID_ or IMG_ markers and from whether the
 * named file exists on external storage. Tap handlers open a full-screen image dialog or start
 * playback. The emoticon table is a static map that initilizeSmilies fills and getSmiledText
 * reads, so all instances share it.
 */
package com.zaltetix.plachat.parentnavigation;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardevel.safekidschat.CircularImageView;
import com.gardevel.safekidschat.ImageLoader;
import com.gardevel.safekidschat.Media_Video_Player;
import com.gardevel.safekidschat.R;
import com.gardevel.safekidschat.Xmlparser;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class LazyChildChatHistoryAdapter extends BaseAdapter{
private Activity  activity;
/**
 * data must not be null. getView reads userNames, Receiver_list and dateTime_list at the same
 * index as data, so each needs an entry at every drawn non-placeholder position. getView also
 * reads index 0 of userNames and Receiver_list.
 */
private List<String> data;
/**
 * Static, so each constructor call replaces it and every instance inflates through the inflater of
 * the latest activity.
 */
private static LayoutInflater inflater=null;
CircularImageView childImage;
 private List<String> Receiver_list;
private List<String> userNames;
private List<String> dateTime_list;
int position;
int flag;
/******************************************************/
	  public LazyChildChatHistoryAdapter(Activity a,List<String> listOfChatHistory,
	    		 List<String> childReceiver,int flagValue
	    		 ,List<String> user_name_List,List<String> sent_date_List) {
		  activity = a;
		  data=listOfChatHistory;
		  Receiver_list=childReceiver;
		  flag = flagValue;
 		  userNames=user_name_List;
 		  dateTime_list=sent_date_List;
		  inflater =(LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    }

	    public int getCount() {
	    	
	        return data.size();
	    }

	    public Object getItem(int position) {
	        // Returns the index itself, boxed, not the message string at it.
	        return position;
	    }

	    public long getItemId(int position) {
	        return position;
	    }
	    
	    public View getView(final int position, View convertView, ViewGroup parent) {      
	    	 this.position = position;
			   View vi;
			   
			   // The placeholder entry, matched ignoring case, gets the empty-history layout and
			   // none of the images, text or click handlers set below.
			   if(this.data.get(position).toString().equalsIgnoreCase("No Message Found Start Chatting")){
				   vi = inflater.inflate(R.layout.child_empty_chathistory_list_row, null);
			   } else {
	    	
	           vi = inflater.inflate(R.layout.child_chathistory_list_row, null);
	           // Refills the static emoticon map before getSmiledText reads it, so the first row
	           // already converts codes; repeated puts just overwrite the same keys.
	           initilizeSmilies();
	           ImageView playButton = (ImageView) vi.findViewById(R.id.playButton);
	           String AssignUser = userNames.get(0);
	           String secondUser = Receiver_list.get(0);
	           Log.e("rcvr sender adpt",String.valueOf(AssignUser)+secondUser+data.size()+" "+Receiver_list.size()+" "+userNames.size());
	           TextView chatHistryTxt=(TextView)vi.findViewById(R.id.chatHistryTxt);
	           TextView dttime=(TextView)vi.findViewById(R.id.chatHistryDT);
	           dttime.setText(dateTime_list.get(position).toString());
	           childImage = (CircularImageView)vi.findViewById(R.id.childImage);
	           final ImageView thumbnails=(ImageView)vi.findViewById(R.id.imageView_thumbnails_child);    
	           final String chatHistryTxtValue = data.get(position).toString();
	           chatHistryTxt.setText(getSmiledText(activity, chatHistryTxtValue ));
	           ImageLoader loader = new ImageLoader(activity); 
	           // Each row shows the picture of its own user (userNames), from its own task once it has it.
	           if(AssignUser.equals(userNames.get(position))){
		           try{
		            // When this row's user matches the first row's user, the receiver passed is
		            // the first receiver; otherwise it is the row's own. Example: with userNames
		            // [x, y] and Receiver_list [y, x], row 0 asks for receiver y and sender x, and
		            // row 1 for receiver x and sender y.
		            new chat_user_PicLoading(secondUser,userNames.get(position),loader,childImage).execute();
		           } catch(Exception e){
		        	   
		        	   
		           }
	           }
	           else{
	        	   try{
		            new chat_user_PicLoading(Receiver_list.get(position),userNames.get(position),loader,childImage).execute();
	           } catch(Exception e){
	        	   
	        	   
	           }
	           }
	           // The border and shadow are applied at once, before the background task has set any
	           // picture.
	           childImage.setBorderColor(activity.getResources().getColor(android.R.color.holo_red_dark));
	           childImage.setBorderWidth(1);
	           childImage.addShadow();
	           String txtValue = data.get(position).toString();
	           // First guess at the play button: only entries that begin with AUD or VID show it.
	           // The block below overrides this whenever AUD_ or VID_ appears anywhere in the
	           // entry.
	           if(txtValue.startsWith("AUD") || txtValue.startsWith("VID")){
	        	   playButton.setVisibility(View.VISIBLE);	
	           } else {
	        	   playButton.setVisibility(View.INVISIBLE);	
	           }
	           String value = data.get(position).toString();
	           if(value.contains("AUD_")||value.contains("VID_")){
		    	   if(value.contains("AUD_"))
		    	   {
		    		   try {
			    			// The file name runs from the last AUD_ to the end, so "note AUD_7"
			    			// becomes "AUD_7", looked up under files/images on external storage.
			    			int index = value.lastIndexOf("AUD_");
			 		        String AudoFile = value.substring(index, value.length());
			 		       final String mp_path = Environment.getExternalStorageDirectory().getPath()+
			 		    		   "/Android/data/com.zaltetix.playchat/files/images" + "/" + AudoFile;
			 			    		final File sourceFile = new File(mp_path);
			 			    		// A missing audio file hides the button but keeps its space; a
			 			    		// missing video file uses GONE instead.
			 			    		if (!sourceFile.isFile()) {
			 			    			playButton.setVisibility(View.INVISIBLE);	
			 			    		  			   		
			 			    		}
			 			    		else
			 			    			playButton.setVisibility(View.VISIBLE);
			    			}   catch(Exception e){
			    				
			    			}
		    	   }
		    	   else 
		    		   
		    		   try {
		    			int index = value.lastIndexOf("VID_");
		 		        String videoFile = value.substring(index, value.length());
		 		       final String mp_path = Environment.getExternalStorageDirectory().getPath()+
		 		    		   "/Android/data/com.zaltetix.playchat/files/images" + "/" + videoFile;
			    		final File sourceFile = new File(mp_path);
			    		if (!sourceFile.isFile()) {
			    			
			   		        playButton.setVisibility(View.GONE);
			    		} else
			    		{
			    			// Only an existing video file gets a thumbnail: a frame taken from the
			    			// file and scaled to a fixed 80 by 57 pixels.
			    			thumbnails.setVisibility(View.VISIBLE);
			    			playButton.setVisibility(View.VISIBLE);
			    			// If no frame can be taken, the scaling step fails and the catch below
			    			// absorbs it, leaving the thumbnail view visible with no new image.
			    			Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(mp_path, MediaStore.Video.Thumbnails.MINI_KIND);
			                Bitmap scaledThumbnail = Bitmap.createScaledBitmap(thumbnail, 80, 57, false);
			                thumbnails.setImageBitmap(scaledThumbnail);
			    		}
		    		   }   catch(Exception e){
		    			
		    		}
		    	   }  else if(value.startsWith("IMG_")){
		    		   // Reached only when the entry has neither AUD_ nor VID_ and starts with
		    		   // IMG_. The whole entry is the file name, read from files/ rather than
		    		   // files/images/.
		    		   thumbnails.setVisibility(View.VISIBLE);
		    		   String Data_value = data.get(position).toString();  
		   			   final String imagePath = Environment.getExternalStorageDirectory().getPath()+
		    					"/Android/data/com.zaltetix.playchat/files"+"/"+Data_value;
		    			final File sourceFile = new File(imagePath);
		    			if (sourceFile.isFile()) {
		    				// decodeFile returns null on any failure, which leaves the thumbnail
		    				// empty while the message text stays hidden.
		    				playButton.setVisibility(View.INVISIBLE);
		    				chatHistryTxt.setVisibility(View.INVISIBLE);
		    				thumbnails.setVisibility(View.VISIBLE);
		    				thumbnails.setImageBitmap(decodeFile(imagePath));
		    			}
		    			else {
		    				Log.e("Adapter", "Source File Does not exist");
		    				playButton.setVisibility(View.INVISIBLE);
		    				chatHistryTxt.setVisibility(View.VISIBLE);
		    				thumbnails.setVisibility(View.INVISIBLE);
		    			}
		    		   }
			// Set on every non-placeholder row, but it acts only for IMG_ entries. The listeners
			// use the final position parameter, not the shared field, so each keeps its own row's
			// index.
			thumbnails.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					  if(data.get(position).toString().startsWith("IMG_")){
					  String dataVal = Environment.getExternalStorageDirectory().getPath()+
								"/Android/data/com.zaltetix.playchat/files"+"/"+data.get(position)
								.toString();
				   	   final Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);          
						  LayoutInflater inflater = LayoutInflater.from(activity);          
						  // The window is stretched to full screen before the content view is set,
						  // and lp dims what lies behind by a tenth over a black background.
						  dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);          
						  View view = inflater.inflate(R.layout.bitmap_layout, null);          
						  dialog.setContentView(view);          
						  WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();          
						  lp.dimAmount=0.1f;          
						  dialog.getWindow().setAttributes(lp);          
						  dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.BLACK));
						  ImageView image_thumb = (ImageView)dialog.findViewById(R.id.imageView_thumbnails);
						  try{
			 				   // Decodes the file at full resolution, without the sampling
			 				   // decodeFile applies to the row thumbnail.
			 				   Bitmap btmp = BitmapFactory.decodeFile(dataVal);	    			 				   
	 	                       image_thumb.setImageBitmap(btmp);  
			 				}  catch(Exception ex){
			  					ex.printStackTrace();
			 				}
						  dialog.show();
					  	} 
				}
			});
			playButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// the file name from the last "AUD_" or "VID_" on, as getView takes it
					String value = data.get(position).toString();
					value = value.substring(value.contains("AUD_") ? value.lastIndexOf("AUD_") : Math.max(0, value.lastIndexOf("VID_")));
					   // Example: "x VID_3" becomes "VID_3". With neither marker, Math.max keeps
					   // the whole entry, which takes a branch only if it already begins with AUD
					   // or VID.
					   if(value.startsWith("AUD") )
					   {
						   
						   try
						   {
							   String AUDIO_PATH = Environment.getExternalStorageDirectory().getPath()+
										"/Android/data/com.zaltetix.playchat/files/images"+ "/" + value;
								  Intent intent = new Intent();
								intent.setAction(android.content.Intent.ACTION_VIEW);
								File file = new File(AUDIO_PATH);
								intent.setDataAndType(Uri.fromFile(file), "audio/*");
							  activity.startActivity(intent);
						   }  catch(Exception e){
							   e.printStackTrace();
						   }
					   } else if(value.startsWith("VID"))
					   {
						   try {
							   
						    Intent intent = new Intent(activity,Media_Video_Player.class);		  	   
						   
				  	        // Only the file name is passed, not the full path built for the audio
				  	        // case.
				  	        intent.putExtra("video_name",value);
				  	     

				  	         activity.startActivity(intent);
						   } catch(Exception e){}
					   }
				}
			});
		  }
	           return vi;			 			
	      
	    }
	    
	    /**
	     * Scans left to right and, at each index, tries every key. A match gets an image span and
	     * the scan jumps past it, so spans never overlap. Of keys sharing a start, like ":A" and
	     * ":AA", the longer one wins where it matches. With an empty map the text comes back unchanged.
	     * Example: "hi :B!" puts a span over 3..5.
	     */
	    public static Spannable getSmiledText(Context context, String text) {
			SpannableStringBuilder builder = new SpannableStringBuilder();
			builder.append(text);

			for (int i = 0; i < builder.length(); i++) {
				for (Map.Entry<String, Integer> entry : emoticons_symbols
						.entrySet()) {
					int length = entry.getKey().length();

					// For "x:AA", at i=1 the key ":A" fails the third test because ":AA" exists,
					// so only ":AA" can match there.
					if (i + length <= builder.length()
							&& builder.subSequence(i, i + length).toString()
									.equals(entry.getKey())
							&& !(i + length < builder.length() && emoticons_symbols
									.containsKey(entry.getKey() + builder.charAt(i + length)))) {
						builder.setSpan(
								new ImageSpan(context, entry.getValue()), i, i
										+ length,
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						// Adding length-1 here plus the loop's i++ moves i to the first index
						// after the match; break stops trying other keys at the old index.
						i += length - 1;
						break;
					}
				}
			}
			return builder;
		}
	   
	    /**
	     * Returns an 80 by 57 bitmap, or null if decoding fails or memory runs out, since
	     * Throwable is caught.
	     */
	    private Bitmap decodeFile(String data){
		  	
		 	  Bitmap bitmap = null;
		 	  
		 	  try {
		 	  		// Decode image size
		 	  		BitmapFactory.Options options = new BitmapFactory.Options();
		 	  		options.inJustDecodeBounds = true;
		 	  		BitmapFactory.decodeFile(data, options);
		 	  		// The new size we want to scale to
		 	  		final int REQUIRED_SIZE = 70;
		 	  		int width_tmp = options.outWidth, height_tmp = options.outHeight;
		 	  		int scale = 1;
		 	  		// Halves both sides while each half stays at least 70. Example: a 600 by 400
		 	  		// image goes to 300 by 200, then 150 by 100, then stops because 50 is below
		 	  		// 70, giving scale 4.
		 	  		while (true) {
		 	  			if (width_tmp / 2 < REQUIRED_SIZE
		 	  					|| height_tmp / 2 < REQUIRED_SIZE) {
		 	  				break;
		 	  			}						
		 	  			width_tmp /= 2;
		 	  			height_tmp /= 2;
		 	  			scale *= 2;
		 	  		}
		 	  		// Decode with inSampleSize
		 	  		BitmapFactory.Options options2 = new BitmapFactory.Options();			
		 	  		options2.inSampleSize = scale;
		 	  		bitmap = BitmapFactory.decodeFile(data, options2);
		 	  	// The sampled image is then forced to 80 by 57, ignoring its aspect ratio; a null
		 	  	// decode makes this call throw and the method return null.
		 	  	bitmap = Bitmap.createScaledBitmap(bitmap, 80, 57, false);   	
		 	  }
		 	  catch  (Throwable e) {
		 	  		e.printStackTrace();
		 	  		bitmap = null;
		 	  }
	 	  			
		  	
		  	return bitmap;
		 }
	    /**
	     * Draws a 100 by 100 opaque circle, then with SRC_IN paints the source's top-left 100 by
	     * 100 pixels only where the circle is, giving a round crop. A NullPointerException or
	     * OutOfMemoryError returns whatever result holds by then, which is null only if the
	     * allocation failed.
	     */
	    public Bitmap getRoundedRectBitmap(Bitmap bitmap, int pixels, View imgView) {
	   	 Bitmap result = null;
	   	 try {
	   	  result = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
	   	  Canvas canvas = new Canvas(result);

	   	  int color = 0xff423332;
	   	  Paint paint = new Paint();
	   	  Rect rect = new Rect(0, 0, 100, 100);
	   	  paint.setAntiAlias(true);
	   	  canvas.drawARGB(0, 0, 0, 0);
	   	  paint.setColor(color);
	   	  canvas.drawCircle(50, 50, 50, paint);
	   	  paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
	   	  canvas.drawBitmap(bitmap, rect, rect, paint);
	   	 } catch (NullPointerException e) {
	   	 } catch (OutOfMemoryError o)
	   	 {
	   	 }


	   	 return result;
	   	}
	    /**
	     * Static and public, so its contents outlive any adapter and are shared by all; it is
	     * empty until initilizeSmilies first runs.
	     */
	    public static HashMap<String, Integer> emoticons_symbols = new HashMap<String, Integer>();

		/**
		 * Fills 54 keys, ":A" to ":Z", ":a" to ":z", ":AA" and ":BB", each mapped to a drawable;
		 * calling it again changes nothing, since the same keys get the same values.
		 */
		public static void initilizeSmilies() {
			emoticons_symbols.put(":A", R.drawable.one);
	        emoticons_symbols.put(":B", R.drawable.two);
	        emoticons_symbols.put(":C", R.drawable.three);
			emoticons_symbols.put(":D", R.drawable.four);
	        emoticons_symbols.put(":E", R.drawable.five);
	        emoticons_symbols.put(":F", R.drawable.six);
			emoticons_symbols.put(":G", R.drawable.seven);
	        emoticons_symbols.put(":H", R.drawable.eight);
	        emoticons_symbols.put(":I", R.drawable.nine);
			emoticons_symbols.put(":J", R.drawable.ten);
	        emoticons_symbols.put(":K", R.drawable.eleven);
	        emoticons_symbols.put(":L", R.drawable.twelve);
			emoticons_symbols.put(":M", R.drawable.thirteen);
	        emoticons_symbols.put(":N", R.drawable.fourteen);
	        emoticons_symbols.put(":O", R.drawable.fifteen);
			emoticons_symbols.put(":P", R.drawable.sixteen);
	        emoticons_symbols.put(":Q", R.drawable.seventeen);
	        emoticons_symbols.put(":R", R.drawable.eighteen);
			emoticons_symbols.put(":S", R.drawable.nineteen);
	        emoticons_symbols.put(":T", R.drawable.twenty_);
	        emoticons_symbols.put(":U", R.drawable.twenty_one);
			emoticons_symbols.put(":V", R.drawable.twenty_two);
	        emoticons_symbols.put(":W", R.drawable.twenty_three);
	        emoticons_symbols.put(":X", R.drawable.twenty_four);
			emoticons_symbols.put(":Y", R.drawable.twenty_five);
	        emoticons_symbols.put(":Z", R.drawable.twenty_six);
	        emoticons_symbols.put(":a", R.drawable.twenty_seven);
			emoticons_symbols.put(":b", R.drawable.twenty_eight);
	        emoticons_symbols.put(":c", R.drawable.twenty_nine);
	        emoticons_symbols.put(":d", R.drawable.thirty_);
			emoticons_symbols.put(":e", R.drawable.thirty_one);
	        emoticons_symbols.put(":f", R.drawable.thirty_two);
	        emoticons_symbols.put(":g", R.drawable.thirty_three);
			emoticons_symbols.put(":h", R.drawable.thirty_four);
	        emoticons_symbols.put(":i", R.drawable.thirty_five);
	        emoticons_symbols.put(":j", R.drawable.thirty_six);
			emoticons_symbols.put(":k", R.drawable.thirty_seven);
	        emoticons_symbols.put(":l", R.drawable.thirty_eight);
	        emoticons_symbols.put(":m", R.drawable.thirty_nine);
			emoticons_symbols.put(":n", R.drawable.fourty_);
	        emoticons_symbols.put(":o", R.drawable.fourty_one);
	        emoticons_symbols.put(":p", R.drawable.fourty_two);
			emoticons_symbols.put(":q", R.drawable.fourty_three);
	        emoticons_symbols.put(":r", R.drawable.fourty_four);
	        emoticons_symbols.put(":s", R.drawable.fourty_five);
			emoticons_symbols.put(":t", R.drawable.fourty_six);
	        emoticons_symbols.put(":u", R.drawable.fourty_seven);
	        emoticons_symbols.put(":v", R.drawable.fourty_eight);
			emoticons_symbols.put(":w", R.drawable.fourty_nine);
	        emoticons_symbols.put(":x", R.drawable.fifty);
	        emoticons_symbols.put(":y", R.drawable.fifty_one);
			emoticons_symbols.put(":z", R.drawable.fifty_two);
	        // These two extend ":A" and ":B", which is why getSmiledText looks one character
	        // ahead.
	        emoticons_symbols.put(":AA", R.drawable.fifty_three);
	        emoticons_symbols.put(":BB", R.drawable.fifty_four);
			}

			String Receiver = "";

			/**
			 * Fetches both profile image values for one sender and receiver pair and shows the
			 * sender's, the row's own user, in the row's view. Only the first <data> element is read. On any failure or
			 * unparsable response the values stay empty. The return value is always empty.
			 */
			class chat_user_PicLoading extends AsyncTask<String, Integer, String> {
			/**
			 * Filled by doInBackground on a worker thread and read by onPostExecute on the main
			 * thread, which AsyncTask runs after the background work.
			 */
			String UserNameReciver = "";
			String UserNameSender = "";
			String resultHolder="";
			String sender_result = "";String receiver_result = "";
			ImageLoader loader;
			/**
			 * The view for this one row, given at construction, so the picture lands in the row
			 * that started the task even after the shared childImage field moves on.
			 */
			CircularImageView rowImage;
				  public chat_user_PicLoading(String receiver,String sender,ImageLoader loader,CircularImageView image ) {
					  UserNameReciver = receiver;
					  UserNameSender = sender;
					  this.loader = loader;
					  rowImage = image;
				  }	    		    	  
			    protected void onPreExecute(){
			      super.onPreExecute();
			    }	    
			    protected String doInBackground(String... params) {
			    	String myresult="";
			    	try{
		    			// getProfilePicLoading does blocking network I/O, which is why it is
		    			// called only from here, off the main thread.
		    			resultHolder=getProfilePicLoading(UserNameReciver,UserNameSender);
		    			Xmlparser parser=new Xmlparser();
                        Document doc=parser.getDomElement(resultHolder);
                        if(doc!=null)
			    		{
                        Element e=(Element)doc.getElementsByTagName("data").item(0);                               
			    		sender_result=parser.getValue(e,"sender_image");
			    		receiver_result=parser.getValue(e, "reciever_image");
			    		}
		    			} catch(Exception e){}
			    	return myresult;
			    }
			    protected void onPostExecute(String result){			
			    	Log.e("Sender Rcver",String.valueOf(sender_result)+" "+receiver_result);
			    	// After a failed fetch, the empty string is what DisplayImage receives.
			    	loader.DisplayImage(sender_result, rowImage);
			    }
			}
			/******profie picture loading *******/			    		
			public String getProfilePicLoading(String userRecver,String usersender)
			{
		    	// Builds a form-encoded body such as
		    	// action=FetchChatHistoryFriendImage&SenderName=a+b&RecieverName=c for sender "a
		    	// b", with each name URL-encoded so spaces become +.
		    	String data = "";
		    	try {
		    		data = URLEncoder.encode("action", "UTF-8") + "="
		    				+ URLEncoder.encode("FetchChatHistoryFriendImage", "UTF-8");
		    		data += "&" + URLEncoder.encode("SenderName", "UTF-8")
		    				+ "=" + URLEncoder.encode(usersender, "UTF-8");
		    		data += "&" + URLEncoder.encode("RecieverName", "UTF-8")
		    				+ "=" + URLEncoder.encode(userRecver, "UTF-8");

		    	} catch (UnsupportedEncodingException e1) {
		    		e1.printStackTrace();
		    	}
		    	
		    	BufferedReader reader = null;
		    	String myresult = "";
		    	try {
		    		String myurl = "http://www.chatservice.example/projects/playchat/index2.php?"; 
		  
		    		// Defined URL where to send data
		    		URL url = new URL(myurl);
		    		// Send POST data request
		    		URLConnection conn = url.openConnection();
		    		// With output enabled, an HTTP URLConnection sends the written body as a POST.
		    		conn.setDoOutput(true);
		    		OutputStreamWriter wr = new OutputStreamWriter(conn
		    				.getOutputStream());
		    		// The body must be written and closed before getInputStream, which sends the
		    		// request and waits for the reply.
		    		wr.write(data);
		    		wr.close();

		    		// Get the server response

		    		reader = new BufferedReader(new InputStreamReader(conn
		    				.getInputStream()));
		    		StringBuilder sb = new StringBuilder();
		    		String line = null;

		    		// Read Server Response
		    		while ((line = reader.readLine()) != null) {
		    			// Append server response in string
		    			sb.append(line + "\n");
		    		}

		    		// Append Server Response To Content String
		    		myresult = sb.toString();
		    		reader.close();
		    	} catch (Exception ex) {
		    		;
		    	}
		    	// Empty unless the whole reply was read, since myresult is set only after the
		    	// loop; each line of the reply ends with "\n".
		    	return myresult;
			}
}
