/*
 * Runs the parent's sign-up. The form is checked on the UI thread, then SignUp sends the fields as
 * a form-encoded signUpUser request off the UI thread and reads the reply, with a progress dialog
 * blocking the screen meanwhile. On success the parent's e-mail and the user type "parent" go on
 * to AddChild and this screen closes.
 */
package com.gardevel.safekidschat;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

/**
 * The parent's sign-up. A registered parent goes on to AddChild to add the children.
 */
public class Create_Account extends Activity {

	EditText firstName, username, password, passwordAgain, email;
	Button signUp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.create_account);

		firstName = (EditText) findViewById(R.id.edit_first_name);
		username = (EditText) findViewById(R.id.edit_username);
		password = (EditText) findViewById(R.id.edit_password);
		passwordAgain = (EditText) findViewById(R.id.editText_password_again);
		email = (EditText) findViewById(R.id.edit_email);
		signUp = (Button) findViewById(R.id.btn);

		signUp.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				String pwd = password.getText().toString().trim();
				// The checks run in this order and only the first failing one is shown.
				if (firstName.getText().toString().trim().length() == 0
						|| username.getText().toString().trim().length() == 0
						|| pwd.length() == 0
						|| passwordAgain.getText().toString().trim().length() == 0
						|| email.getText().toString().trim().length() == 0) {
					Toast.makeText(Create_Account.this, R.string.signup_fill_all_fields,
							Toast.LENGTH_LONG).show();
				} else if (!pwd.equals(passwordAgain.getText().toString().trim())) {
					Toast.makeText(Create_Account.this,
							R.string.signup_type_same_password_in_password_fields,
							Toast.LENGTH_LONG).show();
				} else if (pwd.length() < 8 || pwd.length() > 20) {
					Toast.makeText(Create_Account.this,
							R.string.username_and_password_length_short,
							Toast.LENGTH_LONG).show();
				} else {
					// Every value is trimmed before sending, so leading and trailing spaces never
					// reach the server.
					new SignUp().execute(firstName.getText().toString().trim(),
							username.getText().toString().trim(), pwd,
							email.getText().toString().trim());
				}
			}
		});
	}

	/**
	 * Sends signUpUser as a parent; the body is the new id, or -1 when the user name is taken.
	 * params: first name, user name, password, e-mail.
	 */
	class SignUp extends AsyncTask<String, Integer, String> {
		/**
		 * Created in onPreExecute and dismissed in onPostExecute, both of which run on the UI
		 * thread.
		 */
		ProgressDialog progressDialog;
		/**
		 * Kept from params so that onPostExecute can pass the e-mail on to AddChild.
		 */
		String Email_Id;

		protected void onPreExecute() {
			progressDialog = new ProgressDialog(Create_Account.this);
			progressDialog.setMessage("Please wait...");
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		protected String doInBackground(String... params) {
			Email_Id = params[3];
			BufferedReader reader = null;
			try {
				// Every user value goes through URLEncoder, so characters such as & or = in a
				// field cannot split the body into extra fields.
				String data = URLEncoder.encode("First_Name", "UTF-8") + "="
						+ URLEncoder.encode(params[0], "UTF-8");
				// Fields that a parent doesn't have are sent empty.
				data += "&Dob=&Gender=&parent_email=";
				data += "&usertype=" + URLEncoder.encode("parent", "UTF-8");
				data += "&User_Name=" + URLEncoder.encode(params[1], "UTF-8");
				data += "&Password=" + URLEncoder.encode(params[2], "UTF-8");
				data += "&Email=" + URLEncoder.encode(params[3], "UTF-8");
				data += "&action=signUpUser&totalchild=1";

				URL url = new URL(
						"https://www.chatserver.example/projects/playchat/index2.php?");
				URLConnection conn = url.openConnection();
				// setDoOutput makes the connection send the body as a POST.
				conn.setDoOutput(true);
				OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
				wr.write(data);
				wr.flush();

				// Opening the input stream waits for the server's reply.
				reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
				StringBuilder sb = new StringBuilder();
				String line;
				// readLine drops line breaks, so a reply spread over several lines is joined end
				// to end. For example, "4\n2" becomes "42".
				while ((line = reader.readLine()) != null) {
					sb.append(line);
				}
				return sb.toString().trim();
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			} finally {
				try {
					reader.close();
				} catch (Exception e) {
				}
			}
		}

		protected void onPostExecute(String result) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

			// An empty reply is treated the same as a failed request.
			if (result == null || result.length() == 0) {
				Toast.makeText(Create_Account.this, R.string.signup_failed,
						Toast.LENGTH_LONG).show();
			} else if (result.equals("-1")) {
				Toast.makeText(Create_Account.this, R.string.signup_username_crashed,
						Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(Create_Account.this, R.string.signup_successfull,
						Toast.LENGTH_LONG).show();
				Intent in = new Intent(Create_Account.this, AddChild.class);
				in.putExtra("Email_Id", Email_Id);
				in.putExtra("user_type", "parent");
				startActivity(in);
				// finish removes the sign-up form from the back stack.
				finish();
			}
		}
	}
}
