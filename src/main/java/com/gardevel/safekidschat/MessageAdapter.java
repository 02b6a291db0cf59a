/*
 * Binds chat messages to list rows. Each row uses a left layout for messages from the friend or a
 * right layout for the user's own, and its text becomes either emoticon-decorated text or a media
 * tile for images, audio or video. Media names are recognised by their IMG_, AUD and VID prefixes
 * and looked up under fixed external-storage folders. A missing file shows a download button,
 * whose click starts an AsyncTask that streams the file into those folders behind a modal progress
 * dialog; a full download then asks the server on a background thread to delete its copy. Row
 * widgets, the progress bar and the success flag live in adapter fields that every bind or click
 * overwrites, and the tasks read them when they finish.
 */
package com.gardevel.safekidschat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltetix.playchat.services.IMService;
import com.zaltetix.playchat.types.FriendInfo;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * List adapter over the caller's message list; rows are refreshed through notifyDataSetChanged,
 * which the download tasks call when a file has been written.
 */
public class MessageAdapter extends BaseAdapter {

	private Activity activity;
	private ArrayList<Message> messageData;
	/**
	 * Static, so it is shared by every adapter instance and replaced by each constructor call.
	 */
	private static LayoutInflater inflater = null;
	/**
	 * Static because getSmiledText is static; every constructor call replaces the map, so the last
	 * adapter built decides which symbols all adapters render.
	 */
	static HashMap<String, Integer> emoticons = new HashMap<String, Integer>();
	String friend_imageUrl;
	/**
	 * Only the value "3" has an effect: it turns on avatar loading and saving the image URLs to
	 * preferences in getView.
	 */
	String Passingflag;
	String LoginUserImage;
	/**
	 * Holds the thumbnail of whichever row was bound last; click listeners and tasks that use this
	 * field act on that row, not necessarily on the row that started them.
	 */
	ImageView Thumbnails;
	ProgressBar pb;
	/**
	 * The progress dialog most recently shown by a download click; the full-media tasks dismiss
	 * whatever this holds when they finish.
	 */
	public static Dialog dialog_circular;
	/**
	 * Set true by the full-media tasks once any chunk is written and read back in their
	 * onPostExecute, where it is reset. DeleteMediaData can also clear it from a background
	 * thread.
	 */
	public boolean status = false;
	LinearLayout message_layout,chat_layout;
	ImageButton downlaod;
	/**
	 * Overwritten on every getView call; the listeners use the final position parameter instead.
	 */
	int position;
	String new_name;
	String mSelectedImagePath;
	SharedPreferences pref;
	SharedPreferences.Editor editor;
	String txtValue,userNameforparam;
	String friendName = "";
	PopupWindow popup;
	
	private FriendInfo friend = new FriendInfo();

	public static String values;

	/**
	 * Keeps the activity for inflating, dialogs and intents, and builds the popup window once here
	 * so it exists before any row is bound.
	 */
	public MessageAdapter(Activity activity, ArrayList<Message> listOfMessages, HashMap<String, Integer> emoticons_symbols, String frriend_imageUrl,
			String loginUserImagee, String passingflag, String mSelectedImagePath, String friendName) {
		this.activity = activity;
		this.messageData = listOfMessages;
		MessageAdapter.emoticons = emoticons_symbols;
		this.friend_imageUrl = frriend_imageUrl;
		LoginUserImage = loginUserImagee;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.Passingflag = passingflag;
		this.mSelectedImagePath = mSelectedImagePath;
		this.friendName = friendName;
		setPopup();
		
	}
	
	/**
	 * Creates a focusable popup that is dismissed by touches outside it and sizes itself to its
	 * content.
	 */
	public void setPopup() {
		popup = new PopupWindow(activity);
		popup.setFocusable(true);
		popup.setTouchable(true);
		popup.setOutsideTouchable(true);
		popup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		popup.setBackgroundDrawable(new BitmapDrawable());
    }

	@Override
	public int getCount() {
		return messageData.size();
	}

	/**
	 * Returns the position itself rather than the Message, so callers must read messageData to get
	 * the message.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Row state comes from the message alone: alignment picks the layout, and the text decides
	 * between plain text, image, audio or video, partly by whether the media file already exists
	 * on disk.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		this.position = position;
		View vi = convertView;
		// A new loader is created for every bind; it is only used when the passing flag is "3".
		ImageLoader loader = new ImageLoader(activity);
		final String alignment = messageData.get(position).getAlignment();

		// A fresh layout is inflated on every call instead of reusing convertView, because left
		// and right rows use different layouts. Any other alignment keeps the passed view
		// unchanged.
		if ( alignment.equalsIgnoreCase("left") ) {
			vi = inflater.inflate(R.layout.single_message_tile, null);
		} else if ( alignment.equalsIgnoreCase("right") ) {
			vi = inflater.inflate(R.layout.single_msg_2, null);
		}

		final CircularImageView mImageView = (CircularImageView) vi.findViewById(R.id.thumbnailImage);
		Thumbnails = (ImageView) vi.findViewById(R.id.imageView_thumbnails);

		message_layout = (LinearLayout) vi.findViewById(R.id.message_layout);
		chat_layout = (LinearLayout) vi.findViewById(R.id.layout_chat_layout);
		ImageButton Button_play = (ImageButton) vi.findViewById(R.id.imageButton1_play);
		ImageButton Button_play_Aud = (ImageButton) vi.findViewById(R.id.imageButton1_play_Aud);
		
		TextView txt_dateTime = (TextView) vi.findViewById(R.id.txt_dateTime);
		downlaod = (ImageButton) vi.findViewById(R.id.imageButton1_downlaod);
		final TextView msgTXT = (TextView) vi.findViewById(R.id.msgTxt);
		txt_dateTime.setText(messageData.get(position).getSent_Date());
		// Starts as the raw text; the media branches may replace it (a received image becomes a
		// sentence) before it is put into msgTXT further down.
		txtValue = (messageData.get(position).getText());
		
		// The avatar click only shows a toast naming sender and receiver; which is which follows
		// from the alignment.
		mImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(alignment.equals("left")){
					Toast.makeText(activity,"Sender "+friendName + " receiver "+IMService.USERNAME,Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(activity," receiver "+IMService.USERNAME+" Sender "+friendName,Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		// Opens a full-screen image viewer, but only for texts starting with IMG_.
		Thumbnails.setOnClickListener(new View.OnClickListener() {
			
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				if(messageData.get(position).getText().startsWith("IMG_")){
					String data = "";
					// Received images open from the files folder, where DownloadAndSaveImage
					// writes the full-size copy; sent images open from the images folder.
					if(alignment.equals("left")){
						data=Environment.getExternalStorageDirectory().getPath()+"/Android/data/com.zaltetix.playchat/files"+"/"+(messageData.get(position).getText().toString());
					}else{
						data=Environment.getExternalStorageDirectory().getPath()+"/Android/data/com.zaltetix.playchat/files/images"+"/"+(messageData.get(position).getText().toString());
					}
					Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
					LayoutInflater inflater = LayoutInflater.from(activity);
					dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
					View view = inflater.inflate(R.layout.bitmap_layout, null);
					dialog.setContentView(view);
					WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
					lp.dimAmount = 0.1f;
					dialog.getWindow().setAttributes(lp);
					dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
					final ImageView image_thumb = (ImageView) dialog.findViewById(R.id.imageView_thumbnails);
					try {
						// decodeFile returns null when the file is missing or cannot be decoded,
						// which leaves the viewer empty; the dialog is still shown.
						Bitmap btmp = BitmapFactory.decodeFile(data);
						image_thumb.setImageBitmap(btmp);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					dialog.show();
				}
			}
		});
		
		
			// The text bubble is visible by default; the video and image branches hide it when
			// they show a thumbnail instead.
			message_layout.setVisibility(View.VISIBLE);
		if(alignment.equals("left")){
			
			String value = messageData.get(position).getText();
			
			// Received messages are matched with contains, so the media name may sit anywhere in
			// the text. AUD is tested first, so text containing both AUD and VID is treated as
			// audio.
			if(value.contains("AUD") || value.contains("VID")){
				
				if(value.contains("AUD")){
					/**
					 * The file name starts at the last "AUD" in the message.
					 * If the file already exists locally it does not need to be downloaded again.
					 */
					try {
						int index = value.lastIndexOf("AUD");
						// Example: for "hi AUD_7.mp3", lastIndexOf gives 3 and the file name
						// becomes "AUD_7.mp3".
						String AudoFile = value.substring(index, value.length());
						String mp_path = Environment.getExternalStorageDirectory().getPath()
								+ "/Android/data/com.zaltetix.playchat/files/images"
								+"/"+AudoFile;
						
						File sourceFile = new File(mp_path);

						if (sourceFile.isFile()) {
							downlaod.setVisibility(View.GONE);
							Button_play.setVisibility(View.VISIBLE);
						} else {
							downlaod.setVisibility(View.VISIBLE);
							Button_play.setVisibility(View.GONE);
						}
					} catch(Exception e) {
						
					}
				}else if(value.contains("VID")){
					
					/**
					 * The file name starts at the last "VID" in the message.
					 * If the file already exists locally it does not need to be downloaded again.
					 */
					
					try{
						// This is only a default; the existence check below may hide the play
						// button again.
						Button_play.setVisibility(View.VISIBLE);
						txtValue = value;
						int index = value.lastIndexOf("VID");
						String videoFile = value.substring(index, value.length());
						
						String mp_path = Environment.getExternalStorageDirectory().getPath() 
								+ "/Android/data/com.zaltetix.playchat/files/images"
								+ "/"+videoFile;
						
						File sourceFile = new File(mp_path);

						// A video that is already on disk replaces the text bubble with a
						// mini-kind thumbnail built by ThumbnailUtils from the local file.
						if (sourceFile.isFile()) {
							downlaod.setVisibility(View.GONE);
							Button_play.setVisibility(View.VISIBLE);
							
							message_layout.setVisibility(View.GONE);
							
							Thumbnails.setVisibility(View.VISIBLE);
							Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(mp_path, MediaStore.Video.Thumbnails.MINI_KIND);
							Thumbnails.setImageBitmap(thumbnail);
							
							
							
						} else {
							Log.e("uploadFile", "Source File Does not exist");
							downlaod.setVisibility(View.VISIBLE);
							Button_play.setVisibility(View.GONE);
							// Without the file, the thumbnail slot shows a fixed background and
							// only the download button is offered.
							Thumbnails.setVisibility(View.VISIBLE);
							Thumbnails.setBackgroundResource(R.drawable.bg);
						}
					} catch(Exception e){
						
					}
				}
			} else if (value.contains("IMG_")) {
				// The bubble text is replaced, but the bubble itself is hidden at the next steps,
				// so the thumbnail is what shows.
				txtValue = "User " + friendName + " want to share an Image with you. Received file name is " + value;
				
				String Compress_path = Environment.getExternalStorageDirectory().getPath()
						+ "/Android/data/com.zaltetix.playchat/files/images"
						+"/"+value;
				
				String Original_path = Environment.getExternalStorageDirectory().getPath()
						+ "/Android/data/com.zaltetix.playchat/files"
						+"/"+value;
				
				// Three states are possible. If both the compressed and full copies exist, the
				// full copy is shown and download is hidden. If only the compressed copy exists,
				// it is shown and download stays offered. If neither exists, the compressed copy
				// is fetched first.
				File sourceFile = new File(Compress_path);
				message_layout.setVisibility(View.GONE);
				if (sourceFile.isFile ()) {
					File sourceFile_orginal = new File(Original_path);
					if(sourceFile_orginal.isFile ()){
						
						downlaod.setVisibility(View.GONE);
						Button_play.setVisibility(View.GONE);
						Thumbnails.setVisibility(View.VISIBLE);
						Thumbnails.setImageBitmap(decodeFile(Original_path));
						
					}else{
						
						downlaod.setVisibility(View.VISIBLE);
						Button_play.setVisibility(View.GONE);
						Thumbnails.setVisibility(View.VISIBLE);
						Thumbnails.setImageBitmap(decodeFile(Compress_path));
					}
					
				} else {
					downlaod.setVisibility(View.VISIBLE);
					Button_play.setVisibility(View.GONE);
					Thumbnails.setVisibility(View.VISIBLE);
					
					/**
					 server folder holding the compressed images:
					 uploads/thumb/
					 */
					String UrlDownlaod = "http://media.example/app/uploads/thumb/";
					
					// The compressed copy goes into the images folder; when any bytes arrive, the
					// task refreshes the list so the next bind finds it.
					new DownloadCompressedFile(value, UrlDownlaod).execute();
				
				}
			}
			
		}else if(alignment.equals("right")){
			
			// Sent rows never use the general play button for images, and audio uses its own
			// button.
			Button_play.setVisibility(View.GONE);
			// Sent messages are matched with startsWith on the raw text, unlike the contains
			// checks used for received ones.
			if(txtValue.startsWith("IMG_")){
				
				Thumbnails.setVisibility(View.VISIBLE);
				msgTXT.setVisibility(View.GONE);
				
				
				String value = messageData.get(position).getText();
				String data = Environment.getExternalStorageDirectory().getPath()
						+ "/Android/data/com.zaltetix.playchat/files/images"
						+"/"+value;
				
				File sourceFile = new File(data);
				
				// A sent image is shown from the images folder; the download button made visible
				// here is hidden again for every right row further down.
				if (sourceFile.isFile()) {
					downlaod.setVisibility(View.VISIBLE);
					Button_play.setVisibility(View.GONE);
					Thumbnails.setVisibility(View.VISIBLE);
					Thumbnails.setImageBitmap(decodeFile(data));
				} else {
					Log.e("Adapter", "Source File Does not exist");
					Button_play.setVisibility(View.GONE);
					Thumbnails.setVisibility(View.VISIBLE);
					Thumbnails.setBackgroundResource(R.drawable.no_media);
				}
			} else if (txtValue.startsWith("AUD") || txtValue.startsWith("VID")) {
				
				// Sent audio uses the separate audio button; both play buttons run the same logic.
				if(txtValue.startsWith("AUD")){
					
					Button_play.setVisibility(View.GONE);
					Button_play_Aud.setVisibility(View.VISIBLE);
					Thumbnails.setVisibility(View.VISIBLE);
					
				}else{
					
					// Sent video follows the received-video logic but looks up the whole text as
					// the file name, with no search for VID.
					msgTXT.setVisibility(View.GONE);
					
					String value = messageData.get(position).getText();
					String data = Environment.getExternalStorageDirectory().getPath()
							+ "/Android/data/com.zaltetix.playchat/files/images"
							+"/"+value;
					
					File sourceFile = new File(data);
					
					if (sourceFile.isFile()) {
						downlaod.setVisibility(View.GONE);
						Button_play.setVisibility(View.VISIBLE);
						Thumbnails.setVisibility(View.VISIBLE);
						
						msgTXT.setVisibility(View.GONE);
						
						Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(data, MediaStore.Video.Thumbnails.MINI_KIND);
						Thumbnails.setImageBitmap(thumbnail);
						
					} else {
						Log.e("uploadFile", "Source File Does not exist");
						downlaod.setVisibility(View.VISIBLE);
						Button_play.setVisibility(View.GONE);
						Thumbnails.setVisibility(View.VISIBLE);
						Thumbnails.setBackgroundResource(R.drawable.no_media);
					}
				}
			} else {
				
				txtValue.toString().length();
			}
		}

		// Right rows never offer download, whatever the branches above set; the download click
		// also only acts on left rows.
		if(alignment.equals("right")){	
			downlaod.setVisibility(View.GONE);	
		}
		// Emoticon images are applied to the final txtValue, so replaced media texts are decorated
		// too.
		msgTXT.setText(getSmiledText(activity, txtValue));

		/**
		 * passing flag 3: first time user or friend picture display.
		 */
		if (Passingflag.equals("3")) {
			// Default shared preferences, where the current user's and the friend's image URLs are
			// saved for other screens to read.
			SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.commit();
			if ( alignment.equalsIgnoreCase("right") ) {
				msgTXT.setGravity(Gravity.RIGHT);

				try {
					/*image loader loads image from url*/
					loader.DisplayImage(LoginUserImage, mImageView);
					/*border width setting*/
					mImageView.setBorderWidth(1);
					/*set Shadow for circular design*/
					mImageView.addShadow();
					// Failures while loading or saving are swallowed so the row still renders
					// without an avatar.
					editor.putString("LoginUserImage", LoginUserImage);
					editor.commit();
				} catch (Exception e) {
				}
			} else if ( alignment.equalsIgnoreCase("left") ) {
				msgTXT.setGravity(Gravity.LEFT);
				
				// The friend image is a server path, so the uploads folder is prefixed; the user
				// image is passed as a complete URL.
				String attchUrl = "http://media.example/app/uploads/";
				String combine = attchUrl + friend_imageUrl;
				try {

					loader.DisplayImage(combine, mImageView);
					mImageView.setBorderWidth(1);
					mImageView.addShadow();

					editor.putString("FriendImage", combine);
					editor.commit();
				} catch (Exception e) {
				}
			}
		}

		// Acts only when the text starts with AUD or VID and looks the file up in the images
		// folder by the whole text.
		Button_play.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				String value = messageData.get(position).getText();
				
				if(value.startsWith("AUD")){
					try{
						String AUDIO_PATH = Environment.getExternalStorageDirectory().getPath()
								+ "/Android/data/com.zaltetix.playchat/files/images"
								+"/"+value;
						Intent intent = new Intent();
						intent.setAction(android.content.Intent.ACTION_VIEW);
						File file = new File(AUDIO_PATH);
						intent.setDataAndType(Uri.fromFile(file),"audio/*");
						activity.startActivity(intent);
					}catch(Exception e){
						e.printStackTrace();
					}
				}else if(value.startsWith("VID")){
					Intent intent = new Intent(activity,Media_Video_Player.class);
					intent.putExtra("video_name", value);
					activity.startActivity(intent);
				}
			}
		});
		
		// Same behaviour as Button_play, bound to the audio-only button shown for sent audio.
		Button_play_Aud.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				String value = messageData.get(position).getText();
				
				if(value.startsWith("AUD")){
					try{
						String AUDIO_PATH = Environment.getExternalStorageDirectory().getPath()
								+ "/Android/data/com.zaltetix.playchat/files/images"
								+"/"+value;
						Intent intent = new Intent();
						intent.setAction(android.content.Intent.ACTION_VIEW);
						File file = new File(AUDIO_PATH);
						intent.setDataAndType(Uri.fromFile(file),"audio/*");
						activity.startActivity(intent);
					}catch(Exception e){
						e.printStackTrace();
					}
				}else if(value.startsWith("VID")){
					Intent intent = new Intent(activity,Media_Video_Player.class);
					intent.putExtra("video_name", value);
					activity.startActivity(intent);
				}
			}
		});
		// Download on a received row: audio is handled first, then IMG_. Any other text is treated
		// as video; if it has no VID, lastIndexOf returns -1, substring throws, and the outer
		// catch prints the error.
		downlaod.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String UrlDownlaod = "http://media.example/app/uploads/";
				try {
					String value = messageData.get(position).getText();
					if(alignment.equals("left")){
						if (value.contains("AUD")) {
							try {
								int index = value.lastIndexOf("AUD");
								String media_file = value.substring(index, value.length());
								String mediaType = "Audio";
								ShowCircularProgressVideoAudio(media_file, UrlDownlaod, mediaType);
							} catch (Exception e) {
								
							}
						} else if (value.contains("IMG_")) {
							ShowCircularProgress(value, UrlDownlaod);
						} else {
							int index = value.lastIndexOf("VID");
							String media_file = value.substring(index, value.length());
							String mediaType = "Video";
							ShowCircularProgressVideoAudio(media_file, UrlDownlaod, mediaType);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
			
			
			
			// Shows a non-cancelable, dimmed and blurred progress dialog and stores it and its bar
			// in the shared fields so DownloadAndSaveFile can update and dismiss them. Then it
			// starts that task.
			private void ShowCircularProgressVideoAudio(String Value_pass,String url_pass,String Media_type){
				
				dialog_circular = new Dialog(activity);
				dialog_circular.setCancelable(false);
				LayoutInflater inflater = activity.getLayoutInflater();
				View myView = inflater.inflate(R.layout.circular_progress, null);
				dialog_circular.setContentView(myView);
				WindowManager.LayoutParams lp = dialog_circular.getWindow().getAttributes();
				lp.dimAmount = 0.3f;
				dialog_circular.getWindow().setAttributes(lp);
				dialog_circular.getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
				dialog_circular.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				pb = (ProgressBar) dialog_circular.findViewById(R.id.progressBarToday);
				// Rotates from 0 to 90 degrees around the absolute pivot 250,273 and keeps the end
				// state because of setFillAfter.
				RotateAnimation an = new RotateAnimation(0.0f, 90.0f, 250f, 273f);
				an.setFillAfter(true);
				pb.startAnimation(an);
				dialog_circular.show();
				new DownloadAndSaveFile(Value_pass,url_pass,Media_type,friendName).execute();
				
				
			}
			
			// Same dialog setup as for audio and video, but it starts the full-size image download
			// into the files folder.
			private void ShowCircularProgress(String Value_pass,String url_pass){
				dialog_circular = new Dialog(activity);
				dialog_circular.setCancelable(false);
				LayoutInflater inflater = activity.getLayoutInflater();
				View myView = inflater.inflate(R.layout.circular_progress, null);
				dialog_circular.setContentView(myView);
				WindowManager.LayoutParams lp = dialog_circular.getWindow().getAttributes();
				lp.dimAmount = 0.3f;
				dialog_circular.getWindow().setAttributes(lp);
				dialog_circular.getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
				dialog_circular.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				pb = (ProgressBar) dialog_circular.findViewById(R.id.progressBarToday);
				RotateAnimation an = new RotateAnimation(0.0f, 90.0f, 250f, 273f);
				an.setFillAfter(true);
				pb.startAnimation(an);
				dialog_circular.show();
				new DownloadAndSaveImage(Value_pass,url_pass,friendName).execute();
				// This refresh runs right after the task starts, before any bytes arrive; the task
				// refreshes again when it succeeds.
				notifyDataSetChanged();
			}
		});

		return vi;
	}

	/**
	 * Fetches the compressed copy of a received image without a dialog or progress, so a missing
	 * thumbnail can be filled in silently during binding.
	 */
	private class DownloadCompressedFile extends AsyncTask<String, Integer, String> {

		// its own flag: a thumbnail written meanwhile must not mark a failed media download done
		boolean status = false;
		String media_file;
		String urlOfMediaFileTOBeDownloaded;
		String urlForDownalod = "";

		/**
		 * The file name is appended to the base URL without encoding.
		 */
		public DownloadCompressedFile(String file_media_name, String Donloadurl) {
			this.media_file = file_media_name;
			this.urlForDownalod = Donloadurl;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) {
			
			// Refreshes only when at least one chunk was written; on failure nothing changes, and
			// the row keeps showing download.
			if(status){
				status=false;
				notifyDataSetChanged();
				downlaod.setVisibility(View.GONE);
			}
		}

		@Override
		protected String doInBackground(String... url) {
			int count;
			try {

				/*this folder we take for keeping compress images*/
				String folder_path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/com.zaltetix.playchat/files/images";
				
				urlOfMediaFileTOBeDownloaded = urlForDownalod + media_file;

				URL mediaUrl = new URL(urlOfMediaFileTOBeDownloaded);

				// The bytes are read through a second stream from openStream, not through this
				// connection.
				URLConnection connection = mediaUrl.openConnection();
				connection.connect();

				connection.getContentLength();

				// Rejects names that would resolve outside the folder before any file is created.
				File target = resolveInFolder(folder_path, media_file);
				InputStream input = new BufferedInputStream(mediaUrl.openStream());
				OutputStream output = new FileOutputStream(target);
				try {

				byte data[] = new byte[1024];
				long total = 0;

				// Copies in 1 KB chunks until read returns -1; the finally block closes both
				// streams even if a read or write fails.
				while ( ( count = input.read(data) ) != -1) {
					total += count;
					output.write(data, 0, count);

					status = true;
				}
				output.flush();
				} finally {
				output.close();
				input.close();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

	}

	/**
	 * Downloads received audio or video into the images folder, where getView and the play buttons
	 * look for it, updating the shared progress bar as it goes.
	 */
	private class DownloadAndSaveFile extends AsyncTask<String, Integer, String> {

		String media_file;
		String urlOfMediaFileTOBeDownloaded;
		String urlForDownalod = "";
		String Media_type;
		String friendName_buddy;
		
		public DownloadAndSaveFile(String file_media_name, String Donloadurl, String Media_type,String friendName) {
			this.media_file = file_media_name;
			this.urlForDownalod = Donloadurl;
			this.Media_type = Media_type;
			this.friendName_buddy=friendName;
		}

		@Override
		protected void onPreExecute() {
			// A max of 100 makes each progress value a percentage.
			pb.setMax(100);
		}

		@Override
		protected void onPostExecute(String result) {
			// Dismisses whichever dialog the static field holds.
			if (dialog_circular.isShowing()) {
				dialog_circular.dismiss();
			}

			// This uses the adapter's shared status flag. On success the list is refreshed and the
			// server copy is deleted on a new thread, because network calls may not run on the
			// main thread.
			if (status) {
				status=false;
				notifyDataSetChanged();
				downlaod.setVisibility(View.GONE);
				Thread thread = new Thread() {
					@Override
					public void run() {
						try {
							DeleteMediaData(friendName_buddy, IMService.USERNAME, media_file);
						} catch (UnsupportedEncodingException e) {
							
							e.printStackTrace();
						}
					}
				};
				thread.start();
			} else {
				Toast.makeText(activity, "Media Deleted from Device." , Toast.LENGTH_LONG).show();
			}
		}

		@Override
		protected String doInBackground(String... url) {
			int count;
			try {
				String folder_path = Environment.getExternalStorageDirectory()
						.getAbsolutePath() + "/Android/data/com.zaltetix.playchat/files/images";
				
				urlOfMediaFileTOBeDownloaded = urlForDownalod + media_file;

				URL mediaUrl = new URL(urlOfMediaFileTOBeDownloaded);

				URLConnection connection = mediaUrl.openConnection();
				connection.connect();

				int lenghtOfFile = connection.getContentLength();

				File target = resolveInFolder(folder_path, media_file);
				InputStream input = new BufferedInputStream(mediaUrl.openStream());
				OutputStream output = new FileOutputStream(target);
				byte data[] = new byte[1024];
				long total = 0;
				// Progress is total times 100 divided by the reported length; for example, 2048 of
				// 4096 bytes gives 50.
				while ( ( count = input.read(data) ) != -1) {
					total += count;
					// publishing the progress....
					publishProgress((int) ( ( total * 100 ) / lenghtOfFile ));
					output.write(data, 0, count);
					status = true;
				}
				output.flush();
				output.close();
				input.close();
			} catch (Exception e) {
				// A failure clears the flag, so onPostExecute skips the refresh and the server
				// delete.
				status = false;
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
			pb.setProgress(progress[0]);
		}
	}

	/**
	 * Downloads the full-size received image into the files folder, which is the original path
	 * getView checks before it stops offering download.
	 */
	private class DownloadAndSaveImage extends AsyncTask<String, Integer, String> {

		String media_file;
		String urlOfMediaFileTOBeDownloaded;
		String urlForDownalod = "";
		String friendName_buddy;

		public DownloadAndSaveImage(String file_media_name, String Donloadurl, String friendName) {
			this.media_file = file_media_name;
			this.urlForDownalod = Donloadurl;
			this.friendName_buddy=friendName;
		}

		@Override
		protected void onPreExecute() {
			pb.setMax(100);
		}

		@Override
		protected void onPostExecute(String result) {
			if (dialog_circular.isShowing()) {
				dialog_circular.dismiss();
			}

			if(status){
				status = false;
				notifyDataSetChanged();
				downlaod.setVisibility(View.GONE);
				Thread thread = new Thread() {
					@Override
					public void run() {
						try {
							DeleteMediaData(friendName_buddy, IMService.USERNAME, media_file);
						} catch (UnsupportedEncodingException e) {
							
							e.printStackTrace();
						}
					}
				};
				thread.start();
			} else {
				Toast.makeText(activity, "Media Deleted from Device.", Toast.LENGTH_LONG).show();
			}
		}

		@Override
		protected String doInBackground(String... url) {
			int count;
			try {

				// The files folder, not images, so the full image sits beside the compressed copy
				// under the same name.
				String folder_path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/com.zaltetix.playchat/files";
				
				urlOfMediaFileTOBeDownloaded = urlForDownalod + media_file;

				URL mediaUrl = new URL(urlOfMediaFileTOBeDownloaded);

				URLConnection conexion = mediaUrl.openConnection();
				conexion.connect();

				int lenghtOfFile = conexion.getContentLength();

				File target = resolveInFolder(folder_path, media_file);
				InputStream input = new BufferedInputStream(mediaUrl.openStream());
				OutputStream output = new FileOutputStream(target);
				try {
				byte data[] = new byte[1024];
				long total = 0;
				while ( ( count = input.read(data) ) != -1) {
					total += count;
					// publishing the progress....
					publishProgress((int) ( ( total * 100 ) / lenghtOfFile ));
					output.write(data, 0, count);

					status = true;
				}
				output.flush();
				} finally {
				output.close();
				input.close();
				}
			} catch (Exception e) {
				status = false;
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
			pb.setProgress(progress[0]);
		}
	}

	/**
	 * Returns the canonical file for name inside folder and creates the folder first. It throws
	 * IOException unless the target lies strictly below it: "../x" resolves outside and fails, and
	 * an empty name resolves to the folder itself and also fails.
	 */
	private static File resolveInFolder(String folder, String name) throws IOException {
		File base = new File(folder).getCanonicalFile();
		base.mkdirs();
		File target = new File(base, name).getCanonicalFile();
		// The separator is appended so that a sibling folder whose name only starts with the base
		// name does not pass the check.
		if (!target.getPath().startsWith(base.getPath() + File.separator)) {
			throw new IOException("Invalid media file name: " + name);
		}
		return target;
	}

	/**
	 * Scans left to right, and at each index tries every emoticon key, covering a match with an
	 * ImageSpan of the mapped drawable. The text is unchanged; spans are laid over it.
	 */
	public static Spannable getSmiledText(Context context, String text) {

		SpannableStringBuilder builder = new SpannableStringBuilder();
		builder.append(text);

		for (int i = 0; i < builder.length();) {
			for (Map.Entry<String, Integer> entry : emoticons.entrySet()) {
				int length = entry.getKey().length();
				// A key matches only if it fits in the remaining text, equals the characters
				// there, and the key plus the next character is not itself a key. For example,
				// with ":A" and ":AA" defined, ":AA" yields one span over all three characters.
				if (i + length <= builder.length()
						&& builder.subSequence(i, i + length).toString().equals(entry.getKey())
						// a longer symbol here, ":AA" over ":A", wins
						&& !(i + length < builder.length() && emoticons.containsKey(entry.getKey() + builder.charAt(i + length)))) {

					// HashMap iteration order is unspecified, so when two keys match at one index
					// and neither is a one-character extension of the other, which one wins is not
					// fixed.
					builder.setSpan(new ImageSpan(context, entry.getValue()), i, i + length,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					// skip the rest of the matched symbol; the increment below moves past it
					i += length - 1;
					break;
				}
			}

			i++;
		}

		return builder;
	}

	/**
	 * Builds a fixed 50x50 bitmap: a filled circle is drawn first, then SRC_IN paints the top-left
	 * 50x50 of the source only where the circle is. On OutOfMemoryError the result is null; on a
	 * null source the plain circle is returned.
	 */
	public Bitmap getRoundedRectBitmap(Bitmap bitmap, int pixels, final View imgView) {

		Bitmap result = null;
		try {
			result = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(result);
			int color = 0xff423332;
			Paint paint = new Paint();
			Rect rect = new Rect(0, 0, 50, 50);

			paint.setAntiAlias(true);
			canvas.drawARGB(0, 0, 0, 0);
			paint.setColor(color);
			canvas.drawCircle(25, 25, 25, paint);
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			canvas.drawBitmap(bitmap, rect, rect, paint);

		} catch (NullPointerException e) {

		} catch (OutOfMemoryError o) {

		}
		return result;
	}

	/**
	 * Paints the row background with a fixed colour per alignment; other alignments leave it
	 * unchanged.
	 */
	private void setRowColor(View view, String alignment) {
		if ( "left".equalsIgnoreCase(alignment) ) {
			view.setBackgroundColor(Color.rgb(243, 140, 0));
		} else if ( "right".equalsIgnoreCase(alignment) ) {
			view.setBackgroundColor(Color.rgb(220, 25, 129));
		}
	}

	/**
	 * Posts a form-encoded body with User_Name set to the receiver, medianame, Sender_Name and the
	 * delete action. The tasks pass the friend as sender and the logged-in user as receiver. It
	 * blocks on the network, so it must run off the main thread.
	 */
	protected void DeleteMediaData(String Sender_Name, String Receiver_Name, String medianame) throws UnsupportedEncodingException {

		/*asks the server to delete the media file after it has been downloaded to the device.
		 * */
		
		String data = "&" + URLEncoder.encode("User_Name", "UTF-8") + "=" + URLEncoder.encode(Receiver_Name, "UTF-8");

		data += "&" + URLEncoder.encode("medianame", "UTF-8") + "=" + URLEncoder.encode(medianame, "UTF-8");
		
		data += "&" + URLEncoder.encode("Sender_Name", "UTF-8") + "=" + URLEncoder.encode(Sender_Name, "UTF-8");
		
		data += "&" + URLEncoder.encode("action", "UTF-8") + "=" + URLEncoder.encode("DeleMediaFromServer", "UTF-8");

		BufferedReader reader = null;

		try {
			// Defined URL where to send data
			URL url = new URL("http://media.example/app/index2.php?");

			// Send POST data request
			URLConnection conn = url.openConnection();
			// setDoOutput makes the connection send the body as a POST.
			conn.setDoOutput(true);
			OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
			wr.write(data);
			wr.flush();
			wr.close();

			// The response body is only logged; the code alone decides the result.
			int respCode = ( (HttpURLConnection) conn ).getResponseCode();
			// Get the server response

			reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			StringBuilder sb = new StringBuilder();
			String line = null;

			while ( ( line = reader.readLine() ) != null) {
				// Append server response in string
				sb.append(line);
			}

			// Append Server Response To Content String
			String Content = sb.toString();
			Log.e("Server response message", Content);

			/*response 200 means the request succeeded*/

			if (respCode != HttpURLConnection.HTTP_OK) {
				// This writes the shared adapter flag from the delete thread, not the downloading
				// task's state.
				status = false;
			}

		} catch (Exception ex) {

		}

		finally {
			// Close failures, including when no reader was opened, are ignored.
			try {
				reader.close();
			} catch (Exception ex) {

			}
		}

	}

	/**
	 * Decodes an image file into a small fixed-size thumbnail using two passes, so the
	 * full-resolution bitmap is never loaded.
	 */
	@SuppressLint("NewApi")
	private Bitmap decodeFile(String filePath) {
		Bitmap bitmap = null;
		try {
			// Decode image size
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			// The first pass reads only the dimensions into o, with no pixel memory allocated.
			BitmapFactory.decodeFile(filePath, o);

			// Find the correct scale value. It should be the power of 2.
			final int REQUIRED_SIZE = 70;
			int width_tmp = o.outWidth, height_tmp = o.outHeight;
			int scale = 1;
			// Doubles the scale until the next halving would take either side below 70. For
			// example, 1000x800 stops at scale 8, because 1000/8/2 = 62 is below 70, and decodes
			// at about 125x100.
			while (true) {
				if (width_tmp / scale / 2 < REQUIRED_SIZE || height_tmp / scale / 2 < REQUIRED_SIZE) {
					break;
				}
				scale *= 2;
			}

			// Decode with inSampleSize
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			bitmap = BitmapFactory.decodeFile(filePath, o2);
			// The result is always 80x57 without filtering, whatever the source aspect ratio.
			return Bitmap.createScaledBitmap(bitmap, 80, 57, false);

		} catch (Throwable e) {
			// Any failure, including a null decode for a missing file or out-of-memory, yields
			// null, which clears the target ImageView.
			e.printStackTrace();
			bitmap = null;
		}

		return bitmap;
	}

}
