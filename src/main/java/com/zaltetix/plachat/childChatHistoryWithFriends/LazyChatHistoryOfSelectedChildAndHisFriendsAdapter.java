/*
 * Shows one child's chat history as list rows, one per message, and each row gets its text, its
 * sent time, a profile picture and, for audio or video messages, a play button. The lists passed
 * to the constructor are parallel and indexed by the same row position. getView turns emoticon
 * codes into images through getSmiledText, which uses the static code-to-drawable map that
 * initilizeSmilies fills. A chat_user_PicLoading task looks up each row's picture over HTTP
 * through getProfilePicLoading and hands the result to ImageLoader. Media files are looked up only
 * under the app's external files folder, which isInsideMediaFolder enforces.
 */
package com.zaltetix.plachat.childChatHistoryWithFriends;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.gardevel.safekidschat.CircularImageView;
import com.gardevel.safekidschat.ImageLoader;
import com.gardevel.safekidschat.R;
import com.gardevel.safekidschat.Xmlparser;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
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
import org.w3c.dom.NodeList;

public class LazyChatHistoryOfSelectedChildAndHisFriendsAdapter extends BaseAdapter {

	private Activity activity;
	/**
	 * Parallel lists: data holds message texts, and for the same position userNames holds the
	 * row's user, Receiver_list its receiver and SendGetTime_list its display time; getView reads
	 * all four at each position, so each must be at least getCount() long.
	 */
	private List<String> data, Receiver_list, userNames, SendGetTime_list;
	/**
	 * Static, so every construction replaces the inflater that all instances of this adapter use.
	 */
	private static LayoutInflater inflater = null;
	String Receiver = "";
	int flag;static HashMap<String, Integer> emoticons_symbols = new HashMap<String, Integer>();
	

	public LazyChatHistoryOfSelectedChildAndHisFriendsAdapter(
			Activity activity, List<String> listOfChatHistory, List<String> childReceiver, int flagValue, List<String> user_name_List, List<String> sent_date_List) {
		this.activity = activity;
		data = listOfChatHistory;
		inflater = (LayoutInflater) this.activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		Receiver_list = childReceiver;
		flag = flagValue;
		userNames = user_name_List;
		SendGetTime_list = sent_date_List;
	}

	public int getCount() {
		return data.size();
	}

	/**
	 * Returns the position itself, not the message at that position.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}
 int position;
	public View getView(int position, View convertView, ViewGroup parent) {
		this.position = position;
		// A fresh row is inflated on every call and convertView is not reused, so the row's
		// listeners and loader task always belong to this position.
		View vi = inflater.inflate(R.layout.child_chathistory_list_row, null);

		TextView chatHistryTxt = (TextView) vi.findViewById(R.id.chatHistryTxt);
		TextView dttime = (TextView) vi.findViewById(R.id.chatHistryDT);
		dttime.setText(SendGetTime_list.get(position));
		// Refilling the static map is needed before getSmiledText reads it on the next line but
		// one.
		initilizeSmilies();
		ImageView playButton = (ImageView) vi.findViewById(R.id.playButton);

		// The first user name and first receiver act as the conversation's two sides when choosing
		// whose picture to look up.
		String AssignUser = new String(userNames.get(0));
		String secondUser = new String(Receiver_list.get(0));
		Log.e("rcvr sender adpt", AssignUser + "" + secondUser + data.size()
				+ " " + Receiver_list.size() + " " + userNames.size());

		CircularImageView childImage = (CircularImageView) vi
				.findViewById(R.id.childImage);
		String chatHistryTxtValue = data.get(position);
		chatHistryTxt.setText(getSmiledText(activity, chatHistryTxtValue));

		ImageLoader loader = new ImageLoader(activity);
		// If the row belongs to the first user, the first receiver is used as the other party;
		// otherwise the row's own receiver is. Either way the task shows the sender image, where
		// the sender is this row's user.
		if (AssignUser.equals(userNames.get(position))) {

			try {
				new chat_user_PicLoading(secondUser,
						userNames.get(position), loader, childImage).execute();
			} catch (Exception e) {

			}
		} else {

			try {
				new chat_user_PicLoading(
						Receiver_list.get(position), userNames.get(position), loader, childImage).execute();
			} catch (Exception e) {

			}
		}
		childImage.setBorderColor(activity.getResources().getColor(
				android.R.color.holo_red_dark));
		childImage.setBorderWidth(1);
		childImage.addShadow();

		// to display playbutton
		String txtValue = data.get(position).toString();
		// First guess from the message prefix; the block below can override it once the file has
		// been checked on disk.
		if (txtValue.startsWith("AUD") || txtValue.startsWith("VID")) {
			playButton.setVisibility(View.VISIBLE);
		} else {
			playButton.setVisibility(View.GONE);
		}
		
		String value = data.get(position).toString();
		// The file name runs from the last tag to the end of the text. For example, "hi AUD12.mp3"
		// gives "AUD12.mp3", so the button shows only if that file exists inside the media folder.
		// A text that contains a tag without starting with one can therefore still get a button.
		// If an exception is thrown, the earlier visibility stays.
		if (value.contains("AUD") || value.contains("VID")) {
			if (value.contains("AUD")) {

					try {
						int start = value.lastIndexOf("AUD");
						String AudoFile = value.substring(start, value.length());
						String mp_path = Environment.getExternalStorageDirectory().getPath() + "/Android/data/com.zaltetix.playchat/files" + "/" + AudoFile;
						File file = new File(mp_path);

						boolean exists = file.isFile() && isInsideMediaFolder(file);
						if (exists) {   
							playButton.setVisibility(View.VISIBLE);
						} else {
							
							playButton.setVisibility(View.GONE);
						}
					} catch (Exception e) {

					}
			} else {
				try {
					int start = value.lastIndexOf("VID");
					String videoFile = value.substring(start,
							value.length());
					String mp_path = Environment.getExternalStorageDirectory()
							.getPath()
							+ "/Android/data/com.zaltetix.playchat/files"
							+ "/" + videoFile;
					final File file = new File(mp_path);
					boolean exists = file.isFile() && isInsideMediaFolder(file);
					if (exists) {
						
						playButton.setVisibility(View.VISIBLE);
					} else {
						Log.e("uploadFile", "Source File Does not exist");
						playButton.setVisibility(View.GONE);
					}
				} catch (Exception e) {

				}
			}
		}
		playButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {

						// The anonymous class captures the method's position parameter, not the
						// shared field, so each row plays its own message.
						String value = data.get(position).toString();
						// the file named from its tag on, as getView found it
						value = value.substring(value.contains("AUD") ? value.lastIndexOf("AUD") : Math.max(0, value.lastIndexOf("VID")));
						// If the extracted part starts with neither tag, a click does nothing.
						if (value.startsWith("AUD")) {
							try {
								String AUDIO_PATH = Environment
										.getExternalStorageDirectory().getPath()
										+ "/Android/data/com.zaltetix.playchat/files"
										+ "/" + value;
								Intent intent = new Intent();
								intent.setAction(android.content.Intent.ACTION_VIEW);
								File file = new File(AUDIO_PATH);
								// Files that resolve outside the media folder end the click
								// silently, with no intent.
								if (!isInsideMediaFolder(file)) {
									return;
								}
								intent.setDataAndType(Uri.fromFile(file),
										"audio/*");
								activity.startActivity(intent);
							} catch (Exception e) {
								e.printStackTrace();
							}

						} else if (value.startsWith("VID")) {

							try {
								
								// Video plays inside a dialog built from its own layout. The
								// MediaController is anchored to the VideoView, so the controls
								// appear over it.
								AlertDialog.Builder dialog = new AlertDialog.Builder(
										activity);
								LayoutInflater inflater = activity
										.getLayoutInflater();
								final View myview = inflater.inflate(
										R.layout.video_view_alert, null);
								dialog.setView(myview);
								final VideoView video_view = (VideoView) myview
										.findViewById(R.id.myVideo);

								if (!isInsideMediaFolder(new File(Environment
										.getExternalStorageDirectory().getPath()
										+ "/Android/data/com.zaltetix.playchat/files"
										+ "/" + value))) {
									return;
								}
								final Uri videoUri = Uri
										.parse(Environment
												.getExternalStorageDirectory()
												.getPath()
												+ "/Android/data/com.zaltetix.playchat/files"
												+ "/" + value);
								final MediaController mediaController = new MediaController(
										activity);
								mediaController.setAnchorView(video_view);

								video_view.setVideoURI(videoUri);
								video_view.setMediaController(mediaController);
								video_view.start();

								final AlertDialog alert = dialog.create();
								alert.show();

							} catch (Exception e) {

							}

						}
			}
		});
		
		return vi;
	}
	/**
	 * Canonical paths resolve ".." and links before the prefix test. The added separator stops a
	 * sibling such as "files2/x" from matching "files". The base folder itself also fails, because
	 * its canonical path has no trailing separator.
	 */
	private static boolean isInsideMediaFolder(File file) throws IOException {
		File base = new File(Environment.getExternalStorageDirectory().getPath()
				+ "/Android/data/com.zaltetix.playchat/files");
		String basePath = base.getCanonicalPath() + File.separator;
		return file.getCanonicalPath().startsWith(basePath);
	}
	private void initilizeSmilies() {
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
	}
	/**
	 * Scans each index and tries every code there. On a match it covers the code with an ImageSpan
	 * and jumps past it, because the loop's own increment adds the last step. For example, "hi :A"
	 * matches at index 3, span 3–5, and i goes to 4 and then 5, which ends the loop. All codes are
	 * two characters and distinct, so at most one matches at a position and map order does not
	 * matter. The map is empty until initilizeSmilies has run.
	 */
	public static Spannable getSmiledText(Context context, String text) {
		SpannableStringBuilder builder = new SpannableStringBuilder();
		builder.append(text);
		for (int i = 0; i < builder.length(); i++) {
			for (Map.Entry<String, Integer> entry : emoticons_symbols.entrySet()) {
				int length = entry.getKey().length();
				if (i + length <= builder.length()) {
					if (builder.subSequence(i, i + length).toString()
							.equals(entry.getKey())) {
						builder.setSpan(new ImageSpan(context, entry.getValue()),
								i, i + length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						i += length - 1;
						break;
					}
				}
			}
		}
		return builder;
	}
	/**
	 * Cuts everything from the last colon onward, then swaps the first month number found between
	 * dashes for its name. For example, "2020-03-05 10:20:30" becomes "2020-Mar-05 10:20".
	 */
	private String getDate(Chat chat) {
		String date = chat.getSentdate();
		// drop the seconds part of the timestamp
		date = date.substring(0, date.lastIndexOf(":"));

		if (date.contains("-01-"))
			date = date.replace("-01-", "-Jan-");
		else if (date.contains("-02-"))
			date = date.replace("-02-", "-Feb-");
		else if (date.contains("-03-"))
			date = date.replace("-03-", "-Mar-");
		else if (date.contains("-04-"))
			date = date.replace("-04-", "-Apr-");
		else if (date.contains("-05-"))
			date = date.replace("-05-", "-May-");
		else if (date.contains("-06-"))
			date = date.replace("-06-", "-Jun-");
		else if (date.contains("-07-"))
			date = date.replace("-07-", "-Jul-");
		else if (date.contains("-08-"))
			date = date.replace("-08-", "-Aug-");
		else if (date.contains("-09-"))
			date = date.replace("-09-", "-Sep-");
		else if (date.contains("-10-"))
			date = date.replace("-10-", "-Oct-");
		else if (date.contains("-11-"))
			date = date.replace("-11-", "-Nov-");
		else if (date.contains("-12-"))
			date = date.replace("-12-", "-Dec-");
		return date;

	}
	/**
	 * Paints a filled circle of radius 50 on a transparent 100×100 canvas, then draws the bitmap's
	 * top-left 100×100 area with SRC_IN, so only pixels inside the circle survive. On
	 * NullPointerException or OutOfMemoryError, it returns whatever was built so far, or null if
	 * creation failed.
	 */
	public Bitmap getRoundedRectBitmap(Bitmap bitmap, int pixels, View imgView) {
		Bitmap result = null;
		try {
			result = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(result);

			int color = 0xff424242;
			Paint paint = new Paint();
			Rect rect = new Rect(0, 0, 100, 100);

			paint.setAntiAlias(true);
			canvas.drawARGB(0, 0, 0, 0);

			paint.setColor(color);
			canvas.drawCircle(50, 50, 50, paint);

			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			canvas.drawBitmap(bitmap, rect, rect, paint);
		} catch (NullPointerException e) {
		} catch (OutOfMemoryError o) {
		}

		return result;
	}
	class chat_user_PicLoading extends AsyncTask<String, Integer, String> {
		/**
		 * myresult is never changed, so doInBackground always returns "" and onPostExecute works
		 * from the fields instead.
		 */
		String resultHolder = "", myresult = "";
		String UserNameReciver = "", UserNameSender = "";
		// each row's look-up keeps its own answer and shows the sender's, the row's own user, in that row's picture
		String sender_result = "", receiver_result = "";
		ImageLoader loader;
		ImageView childImage;

		public chat_user_PicLoading(String UserNameReceiver,
				String UserNameSender, ImageLoader loader, ImageView childImage) {
			this.UserNameReciver = UserNameReceiver;
			this.UserNameSender = UserNameSender;
			this.loader = loader;
			this.childImage = childImage;
		}

		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Runs off the main thread. It reads the two image values from the first "data" element of
		 * the XML reply. If parsing yields no document or anything throws, the values stay "".
		 */
		protected String doInBackground(String... params) {

			try {
				resultHolder = getProfilePicLoading(UserNameReciver,
						UserNameSender);

				Xmlparser parser = new Xmlparser();
				Document doc = parser.getDomElement(resultHolder);
				if (doc != null) {
					NodeList nl = doc.getElementsByTagName("data");
					Element e = (Element) nl.item(0);
					sender_result = parser.getValue(e, "sender_image");
					receiver_result = parser.getValue(e, "reciever_image");
				}

			} catch (Exception e) {

			}
			return myresult;
		}

		/**
		 * Runs on the main thread, so it can update childImage; a failed look-up passes "" to the
		 * loader.
		 */
		protected void onPostExecute(String result) {
			
			Log.e("Sender Rcver", sender_result + " " + receiver_result);
			loader.DisplayImage(sender_result, childImage);
		}
	}
	/**
	 * Builds a form-encoded body of action, SenderName and RecieverName, each URL-encoded as
	 * UTF-8. If encoding fails, the body keeps whatever was built up to that point.
	 */
	public String getProfilePicLoading(String UserNameRcvr, String UserNameSend) {
		String data = "";
		try {
			data = URLEncoder.encode("action", "UTF-8")	+ "="	+ URLEncoder.encode("FetchChatHistoryFriendImage", "UTF-8");

			data += "&" + URLEncoder.encode("SenderName", "UTF-8") + "="	+ URLEncoder.encode(UserNameSend, "UTF-8");
			data += "&" + URLEncoder.encode("RecieverName", "UTF-8") + "="	+ URLEncoder.encode(UserNameRcvr, "UTF-8");
		}
		catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		// Send the HTTP POST request
		String text = "";
		try {
			String finalURL = "https://www.chat-backend.example/projects/playchat/index2.php?";
			URL url = new URL(finalURL);
			URLConnection conn = url.openConnection();
			// Enabling output makes the HTTP connection send the body as a POST instead of a GET.
			conn.setDoOutput(true);
			OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
			wr.write(data);
			wr.flush();
			wr.close();

			BufferedReader reader = new BufferedReader(new InputStreamReader(
					conn.getInputStream()));
			StringBuilder sb = new StringBuilder();
			String line = null;
			// Read Server Response
			while ((line = reader.readLine()) != null) {
				// Append server response in string
				sb.append(line + "\n");
			}
			// text is set only after a full read, so any failure returns "" instead of a partial
			// reply.
			text = sb.toString();
			reader.close();
		} catch (Exception ex) {
		}
		return text;
	}
}
