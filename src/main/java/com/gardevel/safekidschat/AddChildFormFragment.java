/*
 * Shows a form for registering a child account, either blank or filled in from a Childfeed entry
 * named by the fragment arguments, and submits it to a chat server. Clicking the add button runs
 * checkValidation, and then EncodedExecution posts the fields through SendDataToServer off the UI
 * thread. The status and requestFailed fields carry the outcome back to onPostExecute. On success
 * it adds the child to Childfeed, notifies the host activity through OnChildAdded and clears the
 * form. The host activity must implement OnChildAdded, and the arguments must be set before
 * onCreate runs.
 */
package com.gardevel.safekidschat;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * A fragment representing a single Item detail screen.
 * This fragment is either contained in a {@link AddChild}
 * in two-pane mode (on tablets) or a {@link AddChildFormActivity}
 * on handsets.
 */
public class AddChildFormFragment extends Fragment {
	/**
	 * The fragment argument representing the item ID that this fragment
	 * represents.
	 */
	public static final String ARG_ITEM_ID = "item_id";

	/**
	 * The child content this fragment is presenting.
	 */
	private Childfeed.Child mItem;

	/**
	 * Created and shown in onPreExecute and dismissed in onPostExecute, so it covers exactly one
	 * request.
	 */
	ProgressDialog progressDialog;
	private EditText childname;
	Spinner spinnerday, spinnermonth, spinneryear, spinnergender;
	/**
	 * Each holds the text of the last item its spinner reported as selected. Each stays null until
	 * that spinner fires a selection, and doInBackground joins them as day-month-year for the Dob
	 * field.
	 */
	String Month, Date, Year;

	/**
	 * SendDataToServer writes this on the background thread and onPostExecute reads it and resets
	 * it to false; a true value means HTTP 200 with a body other than -1.
	 */
	public boolean status = false;
	// set when the request itself fails, so it is not shown as a taken user name
	boolean requestFailed = false;

	private EditText username, password, Email;
	/**
	 * Assigned in onAttach; onPostExecute calls it after a successful registration so the host can
	 * reload its list.
	 */
	OnChildAdded listner;
	/**
	 * The parent's email, taken from the "email" argument and sent as parent_email with each
	 * registration.
	 */
	String Previous_email;

	private ArrayList<Integer> monthList = new ArrayList<Integer>();
	private ArrayList<Integer> dateList = new ArrayList<Integer>();
	private ArrayList<Integer> yearList = new ArrayList<Integer>();

	/**
	 * The cast below is checked first, so a host that does not implement OnChildAdded fails at
	 * attach time rather than when a child is added.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Activities containing this fragment must implement its
		// callbacks.
		if (!(activity instanceof OnChildAdded)) {
			throw new IllegalStateException(
					"Activity must implement fragment's callbacks.");
		}

		listner = (OnChildAdded) activity;

	}

	/**
	 * Mandatory empty constructor for the fragment manager to instantiate the
	 * fragment (e.g. upon screen orientation changes).
	 */
	public AddChildFormFragment() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// getArguments() must not be null here. Both hosting paths that add this fragment supply
		// ARG_ITEM_ID.
		if (getArguments().containsKey(ARG_ITEM_ID)) {

			String id = getArguments().getString(ARG_ITEM_ID);
			Previous_email = getArguments().getString("email");

			// An id of "0" leaves mItem null, which makes onCreateView show a blank form; any
			// other id is looked up in Childfeed.ITEM_MAP.
			if (!id.contentEquals("0")) {
				// Load the child specified by the fragment arguments.
				mItem = Childfeed.ITEM_MAP.get(id);
			}
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.add_child, container, false);

		childname = (EditText) rootView.findViewById(R.id.add_child_childname);
		spinnermonth = (Spinner) rootView.findViewById(R.id.spinner_month);
		spinnerday = (Spinner) rootView.findViewById(R.id.spinner_date);
		spinneryear = (Spinner) rootView.findViewById(R.id.spinner_year);
		spinnergender = (Spinner) rootView.findViewById(R.id.spinner_gender);
		username = (EditText) rootView.findViewById(R.id.add_child_username);
		password = (EditText) rootView.findViewById(R.id.add_child_password);
		Email = (EditText) rootView.findViewById(R.id.add_child_email);

		password.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {

				// The error is shown only for non-empty input. For example, "abc" has a trimmed
				// length of 3 and gets the 8-20 message, while an empty field gets no message
				// until checkValidation runs.
				if (password.getText().toString().trim().length() > 0) {
					if (password.getText().toString().trim().length() < 8
							|| password.getText().toString().trim().length() > 20) {
						password.setFocusable(true);
						password.requestFocus();
						password.setError(Html
								.fromHtml("<font color='black'>Password should be 8-20 length.</font>"));
					}
				}

			}
		});

		childname.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
				// Only letters are allowed; drop the last typed character otherwise
				String text = s.toString();
				int length = text.length();
				String PATTERN = "^[a-zA-Z]*$";
				boolean result = Pattern.matches(PATTERN, text);

				if (!result) {
					// This removes only the last character. For example, typing "Ann3" gives
					// length 4 and deletes "3". The delete fires this watcher again, so pasted
					// text keeps losing its last character until what remains matches.
					s.delete((length - 1), length);
				}

			}
		});

		// These three listeners only record the selected text. Nothing is sent until the add
		// button is clicked.
		spinnermonth.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				Month = parent.getItemAtPosition(position).toString();
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		spinnerday.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				Date = parent.getItemAtPosition(position).toString();
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		spinneryear.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				Year = parent.getItemAtPosition(position).toString();
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		Button btnAddChild = (Button) rootView.findViewById(R.id.btnAddChild);
		btnAddChild.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// Validation has to pass before any request is made. An invalid form only shows an
				// error on the first failing field.
				boolean isValid = checkValidation(childname, username, password, Email);
				if (isValid) {
					try {
						// The task works on the fields directly rather than taking parameters, so
						// it reads whatever is on screen at the time it runs.
						new EncodedExecution().execute();
					} catch (Exception e) {
					}
				}
			}
		});

		Button btnFinish = (Button) rootView.findViewById(R.id.btnFinishChild);
		btnFinish.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Opens Login without finishing this activity.
				Intent in = new Intent(AddChildFormFragment.this.getActivity(),
						Login.class);
				startActivity(in);

			}
		});

		// The day list always runs from 1 to 31 whatever the month. The year list is ascending, so
		// index 0 is its earliest year, which is the default that clearFields and the blank form
		// select.
		ArrayList<String> dayList = new ArrayList<String>();
		for (int i = 1; i <= 31; i++)
			dayList.add(String.valueOf(i));
		ArrayList<String> yearList = new ArrayList<String>();
		for (int i = 1950; i <= 2014; i++)
			yearList.add(String.valueOf(i));

		// The order Male then Female fixes the positions 0 and 1 that the prefill code below
		// selects.
		ArrayList<String> childgender = new ArrayList<String>();
		childgender.add("Male");
		childgender.add("Female");

		ArrayAdapter<String> genderAdapter = new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_spinner_item, childgender);
		genderAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnergender.setAdapter(genderAdapter);

		ArrayAdapter<String> day_dataAdapter = new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_spinner_item, dayList);
		day_dataAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerday.setAdapter(day_dataAdapter);

		ArrayAdapter<String> yearAdapter = new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_spinner_item, yearList);
		yearAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinneryear.setAdapter(yearAdapter);

		// An entry named "ADD CHILD" is treated like a new child, so all fields keep their layout
		// defaults.
		if (mItem != null) {

			if (!mItem.getName().contentEquals("ADD CHILD")) {
				childname.setText(mItem.getName());

				// The birthdate is expected as month/day/year, the same form onPostExecute builds.
				// For example, "3/14/Y" selects month index 2 and day index 13.
				String dateofbirth[] = mItem.getBirthdate().split("/");

				int set_month = Integer.parseInt(dateofbirth[0].toString());
				int set_date = Integer.parseInt(dateofbirth[1].toString());
				int set_year = Integer.parseInt(dateofbirth[2].toString());

				spinnermonth.setSelection((set_month - 1));
				spinnerday.setSelection((set_date - 1));
				// The year is found by its string in the local yearList, which shadows the Integer
				// field of the same name.
				spinneryear.setSelection(yearList.indexOf(set_year + ""));

				// Any gender other than the two listed falls back to position 0.
				int pos = 0;
				if (mItem.getGender().contentEquals("Male")) {
					pos = 0;

				} else if (mItem.getGender().contentEquals("Female")) {
					pos = 1;

				}

				spinnergender.setSelection(pos);

				username.setText(mItem.getUsername());
				password.setText(mItem.getPassword());
				Email.setText(mItem.getEmail());

			}

		}

		else {

			spinnermonth.setSelection(0);
			spinnerday.setSelection(0);
			spinneryear.setSelection(0);

			spinnergender.setSelection(0);
		}

		return rootView;
	}

	protected String CreateJsonFormat() {
		JSONObject jsonObj = null;
		try {
			jsonObj = new JSONObject();
			jsonObj.put("siteId", "88");
			jsonObj.put("firstName", childname.getText().toString());
			jsonObj.put("userName", username.getText().toString());
			jsonObj.put("birthDate_YYYYMMDD", "20020605");
			jsonObj.put("password", password.getText().toString());
			jsonObj.put("gender", spinnergender.getSelectedItem().toString());
			jsonObj.put("email", Email.getText().toString().trim());
			jsonObj.put("parentEmail", Previous_email);

		} catch (Exception e) {
		}

		return jsonObj.toString();
	}

	/**
	 * Builds an application/x-www-form-urlencoded body of key=value pairs joined by "&", with each
	 * side URL-encoded as UTF-8. For example, the name "Ann Lee" becomes First_Name=Ann+Lee. The
	 * fields usertype=kid, action=signUpUser and totalchild=1 are always added. The method returns
	 * nothing; it reports only through status and requestFailed.
	 */
	protected void SendDataToServer(String name, String Dob, String Gender,
			String username, String password, String child_email)
			throws UnsupportedEncodingException {

		String data = URLEncoder.encode("First_Name", "UTF-8") + "="
				+ URLEncoder.encode(name, "UTF-8");
		data += "&" + URLEncoder.encode("Dob", "UTF-8") + "="
				+ URLEncoder.encode(Dob, "UTF-8");
		data += "&" + URLEncoder.encode("Gender", "UTF-8") + "="
				+ URLEncoder.encode(Gender, "UTF-8");
		data += "&" + URLEncoder.encode("parent_email", "UTF-8") + "="
				+ URLEncoder.encode(Previous_email, "UTF-8");
		data += "&" + URLEncoder.encode("usertype", "UTF-8") + "="
				+ URLEncoder.encode("kid", "UTF-8");
		data += "&" + URLEncoder.encode("User_Name", "UTF-8") + "="
				+ URLEncoder.encode(username, "UTF-8");
		data += "&" + URLEncoder.encode("Password", "UTF-8") + "="
				+ URLEncoder.encode(password, "UTF-8");
		data += "&" + URLEncoder.encode("Email", "UTF-8") + "="
				+ URLEncoder.encode(child_email, "UTF-8");
		data += "&" + URLEncoder.encode("action", "UTF-8") + "="
				+ URLEncoder.encode("signUpUser", "UTF-8");
		data += "&" + URLEncoder.encode("totalchild", "UTF-8") + "="
				+ URLEncoder.encode("1", "UTF-8");

		BufferedReader reader = null;
		try {
			// Defined URL where to send data
			URL url = new URL(
					"https://www.chatserver.example/projects/playchat/" +
					"index2.php?");

			// Send POST data request
			URLConnection conn = url.openConnection();
			// Enabling output makes HttpURLConnection send the body as a POST.
			conn.setDoOutput(true);
			OutputStreamWriter wr = new OutputStreamWriter(
					conn.getOutputStream());
			wr.write(data);
			wr.flush();
			wr.close();

			// Get the server response
			int resp_code = ((HttpURLConnection) conn).getResponseCode();
			reader = new BufferedReader(new InputStreamReader(
					conn.getInputStream()));
			StringBuilder sb = new StringBuilder();
			String line = null;

			// Read Server Response

			while ((line = reader.readLine()) != null) {
				// Append server response in string
				sb.append(line);
			}

			String res = sb.toString();
			// The body must be a single integer: -1 means failure and any other integer means
			// success. A non-numeric body throws, a failed request.
			int result_code = Integer.parseInt(res);

			Log.e("Server response message", "" + res);

			// There are three outcomes: HTTP 200 with a body of -1 clears status, HTTP 200 with
			// any other integer sets it, and any other 2xx code clears it.
			if (resp_code == HttpURLConnection.HTTP_OK) {

				if (result_code == -1) {
					status = false;
				} else {
					status = true;
				}
			} else {
				status = false;
			}

		} catch (Exception ex) {
			// Any exception here, such as a network error, an HTTP error stream or a non-numeric
			// body, sets requestFailed and leaves status unchanged.
			requestFailed = true;
		} finally {
			try {

				// reader is still null if the failure came before it was created; the
				// NullPointerException that results is absorbed by the catch below.
				reader.close();
			}

			catch (Exception ex) {
			}
		}
	}

	/**
	 * Restores the same defaults as a blank form: empty text and index 0 in every spinner.
	 */
	private void clearFields() {
		childname.setText("");
		spinnermonth.setSelection(0);
		spinnerday.setSelection(0);
		spinneryear.setSelection(0);
		spinnergender.setSelection(0);
		username.setText("");
		password.setText("");
		Email.setText("");

	}

	/**
	 * Implemented by the hosting activity, which onAttach enforces. setOnChildAdded is called once
	 * per successful registration.
	 */
	public interface OnChildAdded {
		// Called when user adds new child
		public void setOnChildAdded();
	}

	/**
	 * The AsyncTask type parameters go unused; execute() passes no arguments and doInBackground
	 * always returns null.
	 */
	class EncodedExecution extends AsyncTask<String, Integer, Long> {

		protected void onPreExecute() {
			progressDialog = new ProgressDialog(getActivity(),ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
			progressDialog.setMessage("Please wait...");
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		/**
		 * Runs on a worker thread. AsyncTask makes the status and requestFailed writes here
		 * visible to onPostExecute.
		 */
		protected Long doInBackground(String... params) {

			try {

				// Send the child's details to the server; the result is kept
				// in the status field
				SendDataToServer(childname.getText()
						.toString(),
						Date + "-" + Month + "-" + Year, spinnergender
								.getSelectedItem().toString(), username
								.getText().toString(), password.getText()
								.toString(), Email.getText().toString());

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return null;

		}

		protected void onPostExecute(Long result) {

			// The dialog is dismissed first so that the toast is not hidden behind it.
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

			// status is reset straight away so that the next submission starts from false.
			if (status) {
				status = false;
				// Create a new child item from the details entered in the UI
				int id = Childfeed.ITEMS.size() + 1;
				// The stored birthdate uses the spinner position plus 1 as the month number. For
				// example, position 2 with day 14 gives "3/14/" followed by the year.
				String birthdate = (spinnermonth.getSelectedItemPosition() + 1)
						+ "/" + spinnerday.getSelectedItem() + "/"
						+ spinneryear.getSelectedItem();
				Childfeed.Child item = new Childfeed.Child(String.valueOf(id), childname
						.getText().toString().trim(), birthdate,
						spinnergender.getSelectedItem().toString(), username
								.getText().toString().trim(), password.getText()
								.toString().trim(), Email.getText().toString()
								.trim());

				// Add the new child to the shared child list
				Childfeed.addItem(item);

				Month = Month.substring(0, 3);
				// The item is added to Childfeed before the host is notified, so reloading the
				// list includes it. The form is cleared only after that.
				listner.setOnChildAdded();
				clearFields();
				Toast.makeText(getActivity(), "Child Registartion has been completed Successfully.",Toast.LENGTH_LONG).show();

			} else if (requestFailed) {
				// Reset so that a later attempt that gets a -1 answer is reported as a taken user
				// name rather than as a failure.
				requestFailed = false;
				Toast.makeText(getActivity(), "Registration failed, please try again.", Toast.LENGTH_LONG).show();
			} else {

				// a -1 result: the user name is taken
				Toast.makeText(
						getActivity(),
						"Sorry !! This user name is already registered with us. Please try with another user name.",
						Toast.LENGTH_LONG).show();
			}

		}
	}

	/**
	 * Checks the fields in the order name, user name, password, email. Only the first empty field
	 * gets focus and an error, and the method returns false for it. When none is empty, the
	 * trimmed password must be 8 to 20 characters long. For example, "  abcdefg  " trims to 7
	 * characters and is rejected.
	 */
	protected boolean checkValidation(EditText childNameEdit,EditText usernameEdit,
		EditText passwordEdit,EditText emailEdit) {
		boolean valid = false;
		

		// Emptiness is tested on the raw text, so a field that holds only spaces counts as filled.
		if (childNameEdit.getText().length() == 0) {
			childNameEdit.setFocusable(true);
			childNameEdit.requestFocus();
			childNameEdit.setError(Html
					.fromHtml("<font color='black'>Reqiured field.</font>"));
		}
		else if (usernameEdit.getText().length() == 0) {
			usernameEdit.setFocusable(true);
			usernameEdit.requestFocus();
			usernameEdit.setError(Html
					.fromHtml("<font color='black'>Reqiured field.</font>"));
		}
		else if (passwordEdit.getText().length() == 0) {
			passwordEdit.setFocusable(true);
			passwordEdit.requestFocus();
			passwordEdit.setError(Html
					.fromHtml("<font color='black'>Reqiured field.</font>"));
		} else if (emailEdit.getText().length() == 0) {
			emailEdit.setFocusable(true);
			emailEdit.requestFocus();
			emailEdit.setError(Html
					.fromHtml("<font color='black'>Reqiured field.</font>"));
		}

		else {
			valid = true;

			if (passwordEdit.getText().toString().trim().length() > 0) {
				if (passwordEdit.getText().toString().trim().length() < 8
						|| passwordEdit.getText().toString().trim().length() > 20) {
					passwordEdit.setFocusable(true);
					passwordEdit.requestFocus();
					passwordEdit
							.setError(Html
									.fromHtml("<font color='black'>Passwords should be 8-20 characters.</font>"));
					valid = false;
					return valid;

				}
			}

			else if (emailEdit.getText().length() > 0) {

				if (passwordEdit.getText().length() > 0) {
					valid = true;
				}
			}

		}

		return valid;
	}

	
}
