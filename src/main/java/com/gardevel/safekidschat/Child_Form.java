/*
 * Lets a child sign up in two steps: the child types the parent's e-mail and presses done, which
 * swaps in the child form with that e-mail and the item id "0" in its arguments. The e-mail field
 * and the button are then hidden. When the form reports a registered child through OnChildAdded,
 * the activity starts Login and closes itself.
 */
package com.gardevel.safekidschat;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

/**
 * The child's own sign-up: first the parent's e-mail, then the child form, which registers the
 * child under that parent.
 */
public class Child_Form extends FragmentActivity implements AddChildFormFragment.OnChildAdded {

	EditText parentEmail;
	Button done;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.child_form_layout);

		parentEmail = (EditText) findViewById(R.id.editText_parent_email);
		done = (Button) findViewById(R.id.btn_done);

		done.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				String email = parentEmail.getText().toString().trim();
				// Only blank input is refused. For example, "  " trims to empty and shows the
				// toast, while the address format is not checked here.
				if (email.length() == 0) {
					Toast.makeText(Child_Form.this, R.string.signup_fill_all_fields,
							Toast.LENGTH_LONG).show();
					return;
				}

				// The form sends this e-mail as parent_email with the child's details.
				Bundle arguments = new Bundle();
				arguments.putString(AddChildFormFragment.ARG_ITEM_ID, "0");
				arguments.putString("email", email);
				AddChildFormFragment fragment = new AddChildFormFragment();
				fragment.setArguments(arguments);
				getSupportFragmentManager().beginTransaction()
						.replace(R.id.item_detail_container, fragment).commit();

				// Hiding both leaves only the form on screen and stops the e-mail step from being
				// submitted again.
				parentEmail.setVisibility(View.GONE);
				done.setVisibility(View.GONE);
			}
		});
	}

	@Override
	public void setOnChildAdded() {
		// The child is registered and can now log in.
		startActivity(new Intent(this, Login.class));
		// finish keeps the back button from returning to the sign-up once the child is registered.
		finish();
	}
}
