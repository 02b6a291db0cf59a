/*
 * Plays one video without a title bar: the file name comes from the launching intent's
 * "video_name" extra and is resolved under a fixed folder on external storage, then started in a
 * VideoView with a MediaController for pause and seek.
 */
package com.gardevel.safekidschat;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Window;
import android.widget.MediaController;
import android.widget.VideoView;

public class Media_Video_Player extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.video_view_alert);
		
		Bundle extras = getIntent().getExtras();
		String videoName = extras.getString("video_name");
		VideoView videoview = (VideoView) findViewById(R.id.myVideo);		
		// The path is plain concatenation, so video_name must be a bare file name in that folder;
		// an intent without extras makes getExtras() return null.
		Uri data = Uri.parse(Environment.getExternalStorageDirectory().getPath()+"/Android/data/com.zaltetix.playchat/files/images"+"/"+videoName);
		MediaController mediaController = new MediaController(Media_Video_Player.this);
		mediaController.setAnchorView(videoview);
		videoview.setVideoURI(data);
		videoview.setMediaController(mediaController);
		mediaController.setMediaPlayer(videoview);
		videoview.start();

	}
}
