package com.zaltetix.plachat.childChatHistoryWithFriends;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gardevel.safekidschat.CircularImageView;
import com.gardevel.safekidschat.ImageLoader;
import com.gardevel.safekidschat.R;
import com.gardevel.safekidschat.Xmlparser;
import com.zaltetix.playchat.services.IMService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class LazySelectedChildDetailsAdapter extends BaseAdapter {
	private Activity activity;
	private List<Buddy> data;
	private static LayoutInflater inflater = null;

	public LazySelectedChildDetailsAdapter(Activity a, List<Buddy> buddy_image_list,
			String childID) {
		activity = a;
		data = buddy_image_list;
		this.childID = childID;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	TextView friendNameTV;
	LinearLayout layoutimageone;
	CircularImageView friendImage;

	LinearLayout linearView_KidsLayout;

	public static ProgressDialog pd;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		this.position = position;
		// A fresh row is inflated every time since the row widgets are held in shared fields
		View vi = inflater.inflate(R.layout.child_friends_names_list, null);

		friendNameTV = (TextView) vi
				.findViewById(R.id.leftListFriendNameTxtView);
		friendImage = (CircularImageView) vi
				.findViewById(R.id.leftListfriendImage);
		layoutimageone = (LinearLayout) vi
				.findViewById(R.id.leftListfriendThumbnail);
		accept = (ImageView) vi.findViewById(R.id.imageView1_accept);
		reject = (ImageView) vi.findViewById(R.id.imageView1_reject);

		linearView_KidsLayout = (LinearLayout) vi
				.findViewById(R.id.linearView_KidsLayout);

		String friendNameTvValue = data.get(position).getName();
		friendNameTV.setText(friendNameTvValue);
		Log.e("hehehe", friendNameTvValue);

		ImageLoader loader = new ImageLoader(activity);
		String imagename = data.get(position).getImage();

		String attchUrl = "http://www.chatserver.example/projects/playchat/uploads/";
		String combime = attchUrl + imagename;

		loader.DisplayImage(combime, friendImage);

		friendImage.setBorderColor(activity.getResources().getColor(
				R.color.blueCircle));
		friendImage.setBorderWidth(1);
		friendImage.addShadow();

		// Section header rows carry no picture and no accept/reject buttons
		if (data.get(position).getName().equalsIgnoreCase("Buddy List")) {

			layoutimageone.setVisibility(View.GONE);
			friendImage.setVisibility(View.GONE);

			linearView_KidsLayout
					.setBackgroundResource(R.drawable.kids_chat_grey_bg);
			accept.setVisibility(View.GONE);
			reject.setVisibility(View.GONE);
			vi.setOnClickListener(null);
		} else if (data.get(position).getName().equalsIgnoreCase("Requested")) {
			layoutimageone.setVisibility(View.GONE);
			friendImage.setVisibility(View.GONE);
			linearView_KidsLayout
					.setBackgroundResource(R.drawable.kids_chat_grey_bg);
			accept.setVisibility(View.GONE);
			reject.setVisibility(View.GONE);
			vi.setOnClickListener(null);

		} else if (data.get(position).getName().equalsIgnoreCase("Settings")) {

			layoutimageone.setVisibility(View.GONE);
			friendImage.setVisibility(View.GONE);
			linearView_KidsLayout
					.setBackgroundResource(R.drawable.kids_chat_grey_bg);
			accept.setVisibility(View.GONE);
			reject.setVisibility(View.GONE);
		} else if (data.get(position).getName().equalsIgnoreCase("Schedule")) {
			layoutimageone.setVisibility(View.GONE);
			friendImage.setVisibility(View.GONE);
			linearView_KidsLayout
					.setBackgroundResource(R.drawable.kids_chat_grey_bg);
			accept.setVisibility(View.GONE);
			reject.setVisibility(View.GONE);
		}

		else if (data.get(position).getName().equalsIgnoreCase("Add Buddy")) {

			friendImage.setVisibility(View.GONE);
			vi.setBackgroundColor(Color.parseColor("#3d81ad"));

			accept.setVisibility(View.GONE);
			reject.setVisibility(View.GONE);

		} else {
			Buddy buddy = data.get(position);
			if (buddy.getApproved().contentEquals("1")) {
				accept.setVisibility(View.GONE);
				reject.setVisibility(View.VISIBLE);
			} else {
				accept.setVisibility(View.VISIBLE);
				reject.setVisibility(View.VISIBLE);
			}
			friendNameTV.setTextColor(Color.BLACK);
			friendNameTV.setGravity(Gravity.CENTER_VERTICAL);

		}

		accept.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				SharedPreferences pref = activity.getSharedPreferences(
						"myfile", Context.MODE_PRIVATE);
				childID = pref.getString("childID", "");

				String singleFriendRequestUrl = "";
				singleFriendRequestUrl = "http://www.chatserver.example/projects/playchat/index2.php?action=responseOfSingleFriendReqs&IsApproved=yes&requestId="
						+ data.get(position).getId()
						+ "&providerId="
						+ childID;

				requestInBackground(singleFriendRequestUrl);
				new DownloadBuddiesList().execute();

				Toast.makeText(
						activity.getApplicationContext(),
						data.get(position).getName() + " "
								+ " Accepted by child ", Toast.LENGTH_SHORT)
						.show();

			}
		});

		// Approved buddies are removed from the list; pending requests are declined
		reject.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String singleFriendRequestUrl = "";

				Buddy buddy = data.get(position);
				if (buddy.getApproved().contentEquals("1")) {

					singleFriendRequestUrl = "http://www.chatserver.example/projects/playchat/index2.php?action=deleteFromBuddyList&requestId="
							+ childID + "&providerId=" + data.get(position).getId();

					requestInBackground(singleFriendRequestUrl);
					try {
						data.remove(position);
						notifyDataSetChanged();
					} catch (Exception e) {
						e.printStackTrace();
					}

					Toast.makeText(
							activity.getApplicationContext(),
							buddy.getName()
									+ " Removed from Friend List Successfully",
							Toast.LENGTH_SHORT).show();

				} else {

					singleFriendRequestUrl = "http://www.chatserver.example/projects/playchat/index2.php?action=responseOfSingleFriendReqs&IsApproved=no&requestId="
							+ data.get(position).getId()
							+ "&providerId="
							+ childID;

					requestInBackground(singleFriendRequestUrl);

					SharedPreferences pref = activity.getSharedPreferences(
							"myfile", Context.MODE_PRIVATE);
					childID = pref.getString("childID", "");

					new DownloadBuddiesList().execute();

					Toast.makeText(
							activity.getApplicationContext(),
							data.get(position).getName() + " "
									+ data.get(position).getId()
									+ " Rejected by child " + childID,
							Toast.LENGTH_SHORT).show();
				}

			}
		});
		return vi;
	}

	/** Sends a request off the main thread; AsyncTask's serial executor runs it before a list reload started after it. */
	private static void requestInBackground(final String url) {
		AsyncTask.execute(new Runnable() {
			public void run() {
				new Xmlparser().getXmlFromUrl(url);
			}
		});
	}

	public void bitMapSetter(Bitmap bm, ImageView childImage) {
		int size = 100;
		Bitmap resized = Bitmap.createScaledBitmap(bm, size, size, true);
		Bitmap conv_bm = getRoundedRectBitmap(resized, 100, childImage);

		childImage.setImageBitmap(conv_bm);
	}

	public Bitmap getRoundedRectBitmap(Bitmap bitmap, int pixels,
			View imgView) {
		Bitmap result = null;
		try {
			result = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(result);

			int color = 0xff423332;
			Paint paint = new Paint();
			Rect rect = new Rect(0, 0, 100, 100);

			paint.setAntiAlias(true);
			paint.setDither(false);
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

	private class DownloadBuddiesList extends
			AsyncTask<String, Void, String> {
		List<Buddy>	Buddy_image_list	= new ArrayList<Buddy>();

		@Override
		protected void onPreExecute() {
			
			pd = new ProgressDialog(activity);
			pd.setMessage("Downloading FriendList ...");
			pd.getWindow().setGravity(Gravity.BOTTOM);
			pd.setCancelable(false);
			pd.show();

		}

		@Override
		protected String doInBackground(String... urls) {

			try {

				buddyList = xmlParser
						.generateListOfFriends(((ChatWithFriendsHistory)activity).getChildname());

				requestedList = xmlParser
						.generateListOfBuddies(((ChatWithFriendsHistory)activity).getChildname());

			} catch (XmlPullParserException e) {
				e.printStackTrace();
				return null;
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
			return "Hello";
		}

		@Override
		protected void onPostExecute(String result) {

			pd.dismiss();
			if (result == null) {
				// the rows shown stay as they were
				Toast.makeText(activity, "FriendList could not be downloaded, please try again.",
						Toast.LENGTH_SHORT).show();
				return;
			}

			Buddy settingsRow = new Buddy();
			settingsRow.setName("Settings");
			Buddy_image_list.add(settingsRow);

			Buddy buddyListHeader = new Buddy();
			buddyListHeader.setName("Buddy List");
			Buddy_image_list.add(buddyListHeader);

			try {

				for (Buddy buddy : buddyList) {
					if (!buddy.getUsername().equalsIgnoreCase(
							IMService.USERNAME)) {
						Buddy friend = new Buddy();
						Log.e("image name", buddy.getImage().toString());

						friend.setImage(buddy.getImage().toString());
						friend.setName(buddy.getUsername());
						friend.setId(buddy.getId());
						friend.setApproved(buddy.getApproved());
						Buddy_image_list.add(friend);
					}

				}
			} catch (Exception e) {

			}
			Buddy requestedHeader = new Buddy();
			requestedHeader.setName("Requested");
			Buddy_image_list.add(requestedHeader);

			try {
				for (Buddy buddy : requestedList) {
					if (!buddy.getUsername().equalsIgnoreCase(
							IMService.USERNAME)) {
						Buddy request = new Buddy();
						Log.e("image name", buddy.getImage().toString());

						request.setImage(buddy.getImage().toString());
						request.setName(buddy.getUsername());
						request.setId(buddy.getId());
						request.setApproved(buddy.getApproved());
						Buddy_image_list.add(request);
					}

				}
			} catch (Exception e) {
			}

			Buddy addBuddy = new Buddy();
			addBuddy.setName("Add Buddy");
			Buddy_image_list.add(addBuddy);

			// the rows shown (and tapped in FragmentChildDetails) are data, so the new list goes there
			data.clear();
			data.addAll(Buddy_image_list);
			notifyDataSetChanged();

		}

	}

	XMLParser								xmlParser = new XMLParser();
	List<Buddy>	requestedList;
	List<Buddy>	buddyList;
	ImageView 								accept, reject;
	String 								childID;
	int 								position;



}
