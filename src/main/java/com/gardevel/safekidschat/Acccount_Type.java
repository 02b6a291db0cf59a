/*
 * Shows two images for choosing an account type: the parent image opens Create_Account with the
 * extra "who" set to "parent", and the child image opens Child_Form with no extras.
 */
package com.gardevel.safekidschat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

public class Acccount_Type extends Activity {

	ImageView img_parent, img_child;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title feature has to be requested before setContentView; Android throws if it comes
		// afterwards.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.account_type);
		
		img_parent = (ImageView) findViewById(R.id.imageView_parent);
		img_child = (ImageView) findViewById(R.id.imageView_child);

		img_parent.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent in = new Intent(Acccount_Type.this, Create_Account.class);
				in.putExtra("who", "parent");
				startActivity(in);
			}
		});

		img_child.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent in = new Intent(Acccount_Type.this, Child_Form.class);
				startActivity(in);
			}
		});
	}
}
