/*
 * Shows the settings screen for the signed-in parent or, when opened for a child, for that child.
 * onCreate reads the account from preferences and the intent, starts a background fetch of four
 * chat switches and wires every control. The fetch's result sets the switches on the UI thread and
 * only then raises the fetched flag, so the listeners send nothing for the state the fetch
 * applies. Each later switch change is sent to the server on its own thread and kept in
 * preferences as "t" or "f". The password and email dialogs send account changes, and the about
 * dialog is sized from the screen pixels read at start.
 */
package com.zaltetix.plachat.parentnavigation;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout.LayoutParams;
import android.widget.Switch;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gardevel.safekidschat.R;
import com.gardevel.safekidschat.Xmlparser;
import com.zaltetix.playchat.services.IMService;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/*
 * ***************************************************
 *  
 *  SettingsPopUp is the settings screen for a parent or a child account.
 *  User Can Change Settings here Like (Allow And Block Word.Allow and Block Gallery,Email,password etc.)
 *  When User Change Settings . This response Save on web server And Show Popup Message.
 * ***************************************************
 * 
 */

public class SettingsPopUp extends FragmentActivity {

	/**
	 * Preferences file "myfile": the user id and user type are read from it, and each switch
	 * change is written back to it.
	 */
	SharedPreferences pref;
	/**
	 * Made fresh by each switch listener just before its write.
	 */
	SharedPreferences.Editor editor;
	/**
	 * The account the switches act on; when the screen is opened for a child these become the
	 * child's id and "kid", so every switch request below addresses the child.
	 */
	String userID,userType;
	Switch allow_recording, allow_gallery, allow_filter,allow_word_block;
	/**
	 * Settings values as returned by the server and compared with "t"; all four stay null when the
	 * fetch fails, and onPostExecute treats that as failure.
	 */
	String RecordingTag, GalleryTag, Language_filter_tag, World_block_tag;
	TextView change_password, update_email,aboutPlayChat;
	
	// for child settings
	String childID,childName;
	/**
	 * Taken from the intent extra, false when absent; true hides the account table and both
	 * headings.
	 */
	boolean isChild;
	/**
	 * Raised only at the end of onPostExecute, after the fetched values are applied; until then
	 * every switch listener returns at once, so the setChecked calls made while loading are never
	 * sent back to the server.
	 */
	boolean fetched;
	
	TableLayout chatSettings,accountSettings;
	TextView headingChatSettings,headingACSettings;
	
	
/**
 * Screen size in raw pixels, read once in onCreate and used only to size the about dialog.
 */
int ScreenWidth=0,ScreenHeight=0;
		View acount_chat_divider;

	
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.settings_popup);
		
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		ScreenWidth = metrics.widthPixels;
		ScreenHeight = metrics.heightPixels;
		
		pref = getSharedPreferences("myfile", MODE_PRIVATE);
		userID = pref.getString("user_Id", null);
		// Falls back to "parent" when no type was stored; sent as usertype with every switch
		// change.
		userType=pref.getString("user_type", "parent");
		
		// for child settings
		Intent i=getIntent();
		childID=i.getStringExtra("childID");
		isChild=i.getBooleanExtra("isChild", false);
		childName=i.getStringExtra("childName");
		
		
		chatSettings = (TableLayout) findViewById(R.id.chat_settings_layout);
		accountSettings = (TableLayout) findViewById(R.id.account_settings_layout);
		
		acount_chat_divider = findViewById(R.id.acount_chat_divider);
		
		headingChatSettings =(TextView) findViewById(R.id.headingChatSettings);
		headingACSettings =(TextView) findViewById(R.id.headingACSettings);
		
		// A child sees only the chat table; with both headings hidden there is no way to reach the
		// account table.
		if(isChild)
		{
			accountSettings.setVisibility(View.GONE);
			headingChatSettings.setVisibility(View.GONE);
			headingACSettings.setVisibility(View.GONE);
			
			userID=childID;
			userType="kid";			
		}
		
		
		// Tapping a heading shows its table and hides the other; together with the listener on
		// headingACSettings the two headings act as tabs.
		headingChatSettings.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				accountSettings.setVisibility(View.GONE);
				chatSettings.setVisibility(View.VISIBLE);
			}
		});
		

				
		// The network read runs off the UI thread. onPostExecute comes back on the UI thread,
		// which cannot happen before onCreate returns, so the switches it touches are already
		// looked up even though that happens below this call.
		new AsyncTask<Void, Void, Void>() {
			protected Void doInBackground(Void... v) {
				// UnsupportedEncodingException can only come from the URLEncoder calls before any
				// request; other failures are swallowed inside fetchAccessData, so every failure
				// leaves the tags null.
				try {
					fetchAccessData();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				return null;
			}

			// the switches' listeners save only what the user changes, after this has set them
			protected void onPostExecute(Void v) {
				// RecordingTag stands for the whole fetch because all four tags are assigned in
				// the same block.
				if (RecordingTag == null) {
					// no false "off" to save: the switches stay unusable, the account settings usable
					Toast.makeText(SettingsPopUp.this, "Settings could not be loaded.", Toast.LENGTH_SHORT).show();
					allow_recording.setEnabled(false);
					allow_gallery.setEnabled(false);
					allow_filter.setEnabled(false);
					allow_word_block.setEnabled(false);
					return;
				}
				// Any value other than "t", null included, leaves a switch off; fetched is still
				// false here, so these calls are not sent.
				allow_recording.setChecked("t".equals(RecordingTag));
				allow_gallery.setChecked("t".equals(GalleryTag));
				allow_filter.setChecked("t".equals(Language_filter_tag));
				allow_word_block.setChecked("t".equals(World_block_tag));
				fetched = true;
			}
		}.execute();
		
		
		
		allow_recording = (Switch) findViewById(R.id.allow_recording);
		// Whatever this shows is overwritten by onPostExecute once the fetch succeeds.
		if ("t".equals(RecordingTag)) {

			allow_recording.setChecked(true);
		} else {
			allow_recording.setChecked(false);
		}
		allow_recording
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Ignores changes made before the fetch finished, including the setChecked
						// calls in onPostExecute itself.
						if(!fetched) return;
						if(IMService.haveConnectedNet)
						{
					// Example: userID 42 as a parent turning this switch on gives the query
					// userId=42&usertype=parent&allow_recording=true.
					String url = "http://chat-service.example/projects/app/index2.php?action=ParentSetting&userId="
							+ userID + "&usertype="+userType;
						String XML_URL = url + "&allow_recording=" + isChecked;
						Xmlparser parser = new Xmlparser();
						// The request runs on its own thread and its reply is never read, so the
						// toast below appears whether or not the server accepted the change.
						new Thread() { public void run() { parser.getXmlFromUrl(XML_URL); } }.start();
						Toast.makeText(getApplicationContext(),
								"Allow recording " + isChecked,
								Toast.LENGTH_SHORT).show();
						// Stored in the same "t"/"f" form the server returns and onPostExecute
						// compares against.
						String tag ;
						if(isChecked)
						{
							tag="t";
						}else{
							tag="f";
						}
						editor = pref.edit();
						editor.putString("allow_recording", tag);
						editor.commit(); 
						}
						else{
							// Offline, nothing is sent and nothing is stored.
							Toast.makeText(SettingsPopUp.this, "You are not connected to internet",Toast.LENGTH_SHORT).show();
						}
					}
				});

		allow_gallery = (Switch) findViewById(R.id.allow_gallery);
		if ("t".equals(GalleryTag)) {

			allow_gallery.setChecked(true);
		} else {
			allow_gallery.setChecked(false);
		}
		
		allow_gallery.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Same flow as the recording switch: gated on fetched and connectivity, sent as
				// allow_gallery, stored under "allow_gallery".
				if(!fetched) return;
				if(IMService.haveConnectedNet)
				{
				String url = "http://chat-service.example/projects/app/index2.php?action=ParentSetting&userId="
						+ userID + "&usertype="+userType;
				String XML_URL = url + "&allow_gallery=" + isChecked;
				Xmlparser parser = new Xmlparser();
				new Thread() { public void run() { parser.getXmlFromUrl(XML_URL); } }.start();
				Toast.makeText(getApplicationContext(),
						"Allow gallery " + isChecked, Toast.LENGTH_SHORT)
						.show();
				String tag ;
				if(isChecked)
				{
					tag="t";
				}else{
					tag="f";
				}
				editor = pref.edit();
				editor.putString("allow_gallery", tag);
				editor.commit();
				}
				else{
					Toast.makeText(SettingsPopUp.this, "You are not connected to internet",Toast.LENGTH_SHORT).show();
				}
			}
		});

		allow_filter = (Switch) findViewById(R.id.allow_filter);
		if ("t".equals(Language_filter_tag)) {

			allow_filter.setChecked(true);
		} else {
			allow_filter.setChecked(false);
		}
		allow_filter.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(!fetched) return;
				if(IMService.haveConnectedNet)
				{
				String url = "http://chat-service.example/projects/app/index2.php?action=ParentSetting&userId="
						+ userID + "&usertype="+userType;
				// The URL parameter is allow_filter, but the preference key below is
				// "allow_language_filter", the same name the fetched reply uses.
				String XML_URL = url + "&allow_filter=" + isChecked;
				Xmlparser parser = new Xmlparser();
				new Thread() { public void run() { parser.getXmlFromUrl(XML_URL); } }.start();
				Toast.makeText(getApplicationContext(),
						"Language filter " + isChecked, Toast.LENGTH_SHORT)
						.show();
				String tag ;
				if(isChecked)
				{
					tag="t";
				}else{
					tag="f";
				}
				editor = pref.edit();
				editor.putString("allow_language_filter", tag);
				editor.commit();
				} else {
					Toast.makeText(SettingsPopUp.this, "You are not connected to internet",
							Toast.LENGTH_SHORT).show();
				}

			}
		});


		allow_word_block = (Switch) findViewById(R.id.allow_word_block);
		if ("t".equals(World_block_tag)) {

			allow_word_block.setChecked(true);
		} else {
			allow_word_block.setChecked(false);
		}
		allow_word_block.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(!fetched) return;
				if(IMService.haveConnectedNet)
				{
				String url = "http://chat-service.example/projects/app/index2.php?action=ParentSetting&userId="
						+ userID + "&usertype="+userType;
				// Same flow again: sent as allow_word_block and stored under the same key.
				String XML_URL = url + "&allow_word_block=" + isChecked;
				Xmlparser parser = new Xmlparser();
				new Thread() { public void run() { parser.getXmlFromUrl(XML_URL); } }.start();
				Toast.makeText(getApplicationContext(),
						"Word block list " + isChecked, Toast.LENGTH_SHORT)
						.show();
				String tag ;
				if(isChecked)
				{
					tag="t";
				}else{
					tag="f";
				}
				editor = pref.edit();
				editor.putString("allow_word_block", tag);
				editor.commit();
				} else {
					Toast.makeText(SettingsPopUp.this, "You are not connected to internet",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		// headingACSettings
		headingACSettings.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only this heading shows the divider; the chat heading's listener leaves it as it
				// is.
				acount_chat_divider.setVisibility(View.VISIBLE);
				chatSettings.setVisibility(View.GONE);			
				accountSettings.setVisibility(View.VISIBLE);
			}
		});

		change_password = (TextView) findViewById(R.id.change_password);
		change_password.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// One layout serves both account dialogs; this one hides the email field and uses
				// only etPassword.
				final Dialog dialog = new Dialog(SettingsPopUp.this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
				View view = getLayoutInflater().inflate(
						R.layout.change_pass_email_layout, null);
				LayoutParams params = new LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

				TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
				tvTitle.setText("Enter new password.");

				final EditText etPass = (EditText) view
						.findViewById(R.id.etPassword);

				EditText etEmail = (EditText) view.findViewById(R.id.etEmail);
				etEmail.setVisibility(View.GONE);

				dialog.setContentView(view, params);
				etPass.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {

					}

					@Override
					public void beforeTextChanged(CharSequence s,
							int start, int count, int after) {

					}

					@Override
					public void afterTextChanged(Editable s) {
						// Empty text shows no error, but a trimmed length of 1–7 or over 20 does,
						// e.g. "abc" (3). This check only warns; the button repeats it before
						// sending.
						if (etPass.getText().toString().trim().length() > 0) {
							if (etPass.getText().toString().trim().length() < 8
									|| etPass.getText().toString().trim()
											.length() > 20) {
								etPass.setFocusable(true);
								etPass.requestFocus();
								etPass.setError(Html
										.fromHtml("<font color='black'>Password should be 8-20 length.</font>"));
							}
						}

					}
				});

				Button btnOK = (Button) view.findViewById(R.id.btnUpdate);
				btnOK.setText("Change Password");
				btnOK.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Same 8–20 rule on the trimmed text, and here empty input (length 0)
						// fails too; e.g. 20 characters pass, 21 fail.
						if (etPass.getText().toString().trim().length() < 8
								|| etPass.getText().toString().trim().length() > 20) {
							Toast.makeText(SettingsPopUp.this, "Password should be 8-20 length.",
									Toast.LENGTH_SHORT).show();
						}
						else if(IMService.haveConnectedNet)
						{
						// the password goes in the POST body over https, never in the address
						String body = "action=AccountSetting&Field=password&Password="
								+ Uri.encode(etPass.getText().toString().trim())
								+ "&userId=" + userID;
						// Uri.encode on the password keeps characters such as & and = from
						// splitting the form body. The body is handed to execute and read back as
						// body[0].
						new AsyncTask<String, Void, Boolean>() {
							protected Boolean doInBackground(String... body) {
								try {
									URLConnection conn = new URL("https://chat-service.example/projects/app/index2.php").openConnection();
									conn.setDoOutput(true);
									OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
									wr.write(body[0]);
									wr.close();
									// Opening and closing the reply makes the request complete; a
									// failing status makes getInputStream throw, which ends in
									// false and the failure toast.
									conn.getInputStream().close();
									return true;
								} catch (Exception e) {
									e.printStackTrace();
									return false;
								}
							}

							protected void onPostExecute(Boolean changed) {
								Toast.makeText(getApplicationContext(),
										changed ? "Password has been changed." : "Password could not be changed.",
										Toast.LENGTH_SHORT).show();
							}
						}.execute(body);
						// Closes at once; the result toast comes later from onPostExecute, after
						// the dialog is gone.
						dialog.dismiss();
						}
						else
						{
							Toast.makeText(SettingsPopUp.this, "You are not connected to internet",Toast.LENGTH_SHORT).show();
						}
					}
				});

				Button btnCancle = (Button) view
						.findViewById(R.id.btnCancel);
				btnCancle.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						dialog.dismiss();
					}
				});

				dialog.show();
			}
		});

		update_email = (TextView) findViewById(R.id.update_email);
		update_email.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				final Dialog dialog = new Dialog(SettingsPopUp.this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

				dialog.getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

				View view = getLayoutInflater().inflate(
						R.layout.change_pass_email_layout, null);
				LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT);

				TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
				tvTitle.setText("Enter new email.");
				EditText etPass = (EditText) view
						.findViewById(R.id.etPassword);
				etPass.setVisibility(View.GONE);

				final EditText etEmail = (EditText) view.findViewById(R.id.etEmail);
				etEmail.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {

					}

					@Override
					public void beforeTextChanged(CharSequence s,
							int start, int count, int after) {

					}

					@Override
					public void afterTextChanged(Editable s) {
						String email = etEmail.getText().toString();
						// An empty field also fails the pattern, so the error shows as soon as the
						// text is cleared.
						if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
							etEmail.setFocusable(true);
							etEmail.requestFocus();
							etEmail.setError(Html
									.fromHtml("<font color='black'>Invalid Email Address.</font>"));
						}

					}
				});

				dialog.setContentView(view, params);

				Button btnOK = (Button) view.findViewById(R.id.btnUpdate);
				btnOK.setText("Change Email");
				btnOK.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if(IMService.haveConnectedNet)
						{
						String email = etEmail.getText().toString();
						// The pattern is matched on the text as typed, while the trimmed text is
						// what gets encoded and sent.
						if (Patterns.EMAIL_ADDRESS.matcher(email).matches()) {

							String url = "http://chat-service.example/projects/app/index2.php?action=AccountSetting&Field=email&Email="
									+ Uri.encode(etEmail.getText().toString().trim())
									+ "&userId=" + userID;
							Xmlparser parser = new Xmlparser();
							// Sent like the switch changes: own thread, reply ignored, so the
							// success toast does not depend on the server.
							new Thread() { public void run() { parser.getXmlFromUrl(url); } }.start();
							Toast.makeText(getApplicationContext(),
									"Email has been changed.",
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(getApplicationContext(),
									"Invalid email", Toast.LENGTH_SHORT)
									.show();
							dialog.dismiss();
						}
						}
						else{
							Toast.makeText(SettingsPopUp.this, "You are not connected to internet",Toast.LENGTH_SHORT).show();
						}
						// Every path ends by closing the dialog, offline and invalid input
						// included.
						dialog.dismiss();
					}
				});

				Button btnCancle = (Button) view
						.findViewById(R.id.btnCancel);
				btnCancle.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						dialog.dismiss();
					}
				});

				dialog.show();
			}
		});

		aboutPlayChat =(TextView) findViewById(R.id.aboutPlayChat);
		aboutPlayChat.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final Dialog dialog = new Dialog(SettingsPopUp.this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
				View view = getLayoutInflater().inflate(
						R.layout.about_layout, null);
				

				// Goes by the raw pixels captured in onCreate. Screens up to 800x444 or 854x480,
				// and any screen not matched, get 500x470; only exactly 1280x720 gets 600x600.
				// E.g. 1080x1920 falls to the last branch.
				if (ScreenWidth <= 800 && ScreenHeight <= 444) {
					LayoutParams params = new LayoutParams(500,
							470);
					dialog.setContentView(view, params);
				} else if (ScreenWidth <= 854 && ScreenHeight <= 480) {
					LayoutParams params = new LayoutParams(500,
							470);
					dialog.setContentView(view, params);
				} else if (ScreenWidth == 1280 && ScreenHeight == 720) {
					LayoutParams params = new LayoutParams(600, 600);
					dialog.setContentView(view, params);
				} else {
					LayoutParams params = new LayoutParams(500, 470);
					dialog.setContentView(view, params);
				}
				dialog.show();
				
			}
		});
		

	}

	/**
	 * Builds a form body and POSTs it, e.g. childName "red fox" and userID 42 give
	 * User_Name=red+fox&user_id=42&action=FetchChildSettingThroughParentMode. The reply is read as
	 * XML, and only the first data element is used. Any exception, or a reply Xmlparser cannot
	 * turn into a Document, leaves the four tags as they were. Called only from the AsyncTask's
	 * background thread.
	 */
	private void fetchAccessData() throws UnsupportedEncodingException {
		String data = URLEncoder.encode("User_Name", "UTF-8") + "="
				+ URLEncoder.encode(childName, "UTF-8");

		data += "&" + URLEncoder.encode("user_id", "UTF-8") + "="
				+ URLEncoder.encode(userID, "UTF-8");

		data += "&"
				+ URLEncoder.encode("action", "UTF-8")
				+ "="
				+ URLEncoder.encode("FetchChildSettingThroughParentMode",
						"UTF-8");

		BufferedReader reader = null;

		try {

			// Defined URL where to send data
			URL url = new URL("http://chat-service.example/projects/app/index2.php?");

			// Send POST data request

			URLConnection conn = url.openConnection();
			conn.setDoOutput(true);
			OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
			wr.write(data);
			wr.close();

			// Get the server response

			reader = new BufferedReader(new InputStreamReader(
					conn.getInputStream()));
			// readLine drops line ends, so each line gets "\n" back before the whole text is
			// parsed.
			StringBuilder sb = new StringBuilder();
			String line = null;

			// Read Server Response
			while ((line = reader.readLine()) != null) {
				// Append server response in string
				sb.append(line + "\n");
			}

			String text = sb.toString();

			Xmlparser parser = new Xmlparser();

			Document doc = parser.getDomElement(text);

			if (doc != null) {
				NodeList nl = doc.getElementsByTagName("data");
				// Only the first data element counts; any others in the reply are ignored.
				Element e = (Element) nl.item(0);
				RecordingTag = parser.getValue(e, "allow_recording");
				GalleryTag = parser.getValue(e, "allow_gallery");
				Language_filter_tag = parser
						.getValue(e, "allow_language_filter");
				World_block_tag = parser.getValue(e, "allow_word_block");

			}
		} catch (Exception ex) {

		} finally {
			try {
				reader.close();
			} catch (Exception ex) {
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
