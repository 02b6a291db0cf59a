/*
 * Lets the user pick a role from a radio group and, on submit, opens the next screen based on the
 * chosen button's label: FriendList for "Child", ChildListActivity for "Parent". The choice is
 * read only when the button is pressed and is not stored.
 */
package com.gardevel.safekidschat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.zaltetix.plachat.parentnavigation.ChildListActivity;

public class ParentOrChild extends Activity {
	private RadioGroup radioGroupUser;
	private RadioButton rdbtnParentorChild;
	private Button submitButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.parent_or_child);
		Log.d("Login","casdfad");
		radioGroupUser = (RadioGroup) findViewById(R.id.radioUser);
		submitButton = (Button) findViewById(R.id.buttonSubmit);
		submitButton
				.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Log.d("Login","view ");
						// Returns the id of the checked button in the group, and that id is then
						// looked up inside the group to get the button and its label.
						int selectedId = radioGroupUser.getCheckedRadioButtonId();

						// find the radiobutton by returned id
						rdbtnParentorChild = (RadioButton) radioGroupUser.findViewById(selectedId);
						String btnTxt=rdbtnParentorChild.getText().toString();
						Log.d("Login",""+btnTxt);
						Intent i=null;
						// we have selected the user
						if(btnTxt.equalsIgnoreCase("Child"))
						{Log.d("Login"," inside child "+btnTxt);
							i = new Intent(ParentOrChild.this,FriendList.class);
						}
						else if(btnTxt.equalsIgnoreCase("Parent"))
						{Log.d("Login"," inside parent "+btnTxt);
							
							i = new Intent(ParentOrChild.this,ChildListActivity.class);
							
						}
						startActivity(i);
					}
				});
	}
}
