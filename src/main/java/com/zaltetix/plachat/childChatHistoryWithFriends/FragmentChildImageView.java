/*
 * Shows the selected child's name and round picture, reading both from the host
 * ChatWithFriendsHistory in onStart. An empty image name shows the bundled placeholder. Otherwise
 * the name is appended to a fixed upload address and fetched by ImageLoader. The picture then gets
 * a white border and a shadow.
 */
package com.zaltetix.plachat.childChatHistoryWithFriends;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gardevel.safekidschat.CircularImageView;
import com.gardevel.safekidschat.ImageLoader;
import com.gardevel.safekidschat.R;

////////////////////////////////////////////////////////////////////////////////
///                        Description
////////////////////////////////////////////////////////////////////////////////   
//it shows the selected child´s image and name
//
////////////////////////////////////////////////////////////////////////////////
public class FragmentChildImageView extends Fragment {

	CircularImageView imageview;
	ImageLoader loader;
	TextView textChildname;
	String selectedChildName;
	String selectedChildImage;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_child_image_view,
				container, false);
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		// The cast requires the host activity to be ChatWithFriendsHistory.
		selectedChildName = ((ChatWithFriendsHistory) getActivity())
				.getChildname();
		//getting image from the activity
		selectedChildImage = ((ChatWithFriendsHistory) getActivity())
				.getChildimage();

		// Searches the activity's view tree, which includes this fragment's inflated layout once
		// it is attached.
		imageview = (CircularImageView) getActivity().findViewById(
				R.id.selectedChildImageView);
		textChildname = (TextView) getActivity().findViewById(
				R.id.text_childname);

		// A new loader on each onStart, so the picture is set again whenever the screen restarts.
		loader = new ImageLoader(getActivity());
		// The image value is appended unchanged: "a.png" is loaded from this address followed by
		// "a.png".
		final String attchUrl = "http://www.images-host.example/projects/uploads/";
		//if there is no image so default image will be shown
		if (selectedChildImage.equals("")) {
			final Bitmap Btmp = BitmapFactory.decodeResource(getActivity()
					.getResources(), R.drawable.placeholder);
			imageview.setImageBitmap(Btmp);
		} else {
			final String combime = attchUrl + selectedChildImage;
			loader.DisplayImage(combime, imageview);
		}
		imageview.setBorderColor(getActivity().getResources().getColor(
				android.R.color.white));
		imageview.setBorderWidth(5);
		imageview.addShadow();
		textChildname.setText(selectedChildName);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
