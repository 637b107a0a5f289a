/*
 * Shows a full-screen form for an email and a mobile number tied to the id passed in the "itemID"
 * extra, and shows an explanatory dialog on start. As each value is checked, its field label turns
 * red or white. When both values match the platform email and phone patterns and the id parses to
 * a positive number, the button is disabled. RegsiterMasjid then posts the values with the id on a
 * background thread, passes a successful response to ImportProcessActivity and finally opens
 * MainActivity. The click handler and the task share the email, mobile and itemID fields.
 */
package obdebex.finder;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterMosqueActivity extends Activity implements View.OnClickListener {

	/**
	 * Used as the Context for the dialog builder in requestAlertDialog.
	 */
	final Context context = this;

	Button btnRegisterMasjid;
	String email = "";
	String mobile = "";
	String itemID = "";

	EditText inputemail, inputmobile;
	TextView errortxt, emailtext, mobiletext;

	// registration url
	private static final String url_add_masjid = ImportProcessActivity.url_all_items;

	// JSON element ids from response of php
	private static final String TAG_SUCCESS = "success";
	private static final String TAG_MESSAGE = "message";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			// Both window calls must come before setContentView, because requesting a window
			// feature after content is set throws, and the catch below would then only log it.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			setContentView(R.layout.register_masjid);

			// Called for its side effect of storing the first account name in email; the returned
			// local part is discarded.
			getUsername();

			emailtext = (TextView) findViewById(R.id.textView1);
			mobiletext = (TextView) findViewById(R.id.textView2);
			errortxt = (TextView) findViewById(R.id.errortext);
			inputemail = (EditText) findViewById(R.id.textfieldforemail);
			inputmobile = (EditText) findViewById(R.id.textfieldformobile);
			Intent intent = getIntent();
			// The id arrives as a string extra and must parse as an integer greater than zero
			// before registration proceeds.
			itemID = intent.getStringExtra("itemID");

			// register button
			btnRegisterMasjid = (Button) findViewById(R.id.register_masjid);

			// button click event
			btnRegisterMasjid.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// validate input, then register the mosque in background thread
					String emailString = inputemail.getText().toString().trim();
					String mobileString = inputmobile.getText().toString()
							.trim();

					// Any empty input stops here: each empty field's label turns red and each
					// filled one reverts to white.
					if (emailString.equals("") || mobileString.equals("")
							|| itemID.equals("")) {
						if (emailString.equals(""))
							emailtext.setTextColor(Color.rgb(255, 0, 0));
						else
							emailtext.setTextColor(Color.rgb(255, 255, 255));
						if (mobileString.equals(""))
							mobiletext.setTextColor(Color.rgb(255, 0, 0));
						else
							mobiletext.setTextColor(Color.rgb(255, 255, 255));

						errortxt.setText("Please enter email and mobile number.");
						// When only itemID is empty both fields are filled, so the message is
						// hidden and nothing else happens.
						if (emailString.equals("")
								|| mobileString.equals(""))
							errortxt.setVisibility(View.VISIBLE);
						else
							errortxt.setVisibility(View.INVISIBLE);
					} else {

						// Both checks run so that both labels are updated; if both fail, the phone
						// message is written second and is the one shown.
						if (emailString != null && !isValidEmail(emailString)) {
							emailtext.setTextColor(Color.rgb(255, 0, 0));
							errortxt.setText("Invalid Email address");

						} else {
							emailtext.setTextColor(Color.rgb(255, 255, 255));
						}
						if (mobileString != null
								&& !isValidMobile(mobileString)) {
							mobiletext.setTextColor(Color.rgb(255, 0, 0));
							errortxt.setText("Invalid Phone number");

						} else {
							mobiletext.setTextColor(Color.rgb(255, 255, 255));
						}

						// Visibility follows the same two checks, so the error line disappears
						// once both values match.
						if (isValidEmail(emailString) == false || isValidMobile(mobileString) == false ) {
							errortxt.setVisibility(View.VISIBLE);
						} else {
							errortxt.setVisibility(View.INVISIBLE);
						}
						if (isValidEmail(emailString) && isValidMobile(mobileString)) {
							
							// For example "0" or "-3" leaves the form as it is with no message
							// shown.
							if(Integer.valueOf(itemID)>0){
							errortxt.setText("");
							// Disabling the button stops repeated taps from starting more tasks;
							// the task ends by opening MainActivity.
							view.setEnabled(false);
							// The values are read again from the fields rather than taken from the
							// trimmed copies used for validation.
							new RegsiterMasjid().execute(inputemail.getText()
									.toString(), inputmobile.getText()
									.toString());
							}
						} 
					}
				}
			});
			Button back = (Button) findViewById(R.id.back_btn);
			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The tapped view is compared with the back button itself, so only taps on
					// that button close the activity.
					if (view == back) {
						appexit();
					}
				}
			});

			// The dialog shows the requestregister text over the form.
			requestAlertDialog();

		} catch (Exception e) {
			Log.e("Err Register onCreate", e.getMessage());
		}
	}

	public void appexit() {
		this.finish();
	}

	/**
	 * Collects the names of all accounts of type "com.google", stores the first in email and
	 * returns the part before the first @, so "name@host" gives "name"; returns null when there is
	 * no account or the lookup throws.
	 */
	public String getUsername() {
		try {
			AccountManager manager = AccountManager.get(this);
			Account[] accounts = manager.getAccountsByType("com.google");
			List<String> possibleEmails = new LinkedList<String>();

			for (Account account : accounts) {

				possibleEmails.add(account.name);
			}

			if (!possibleEmails.isEmpty() && possibleEmails.get(0) != null) {

				email = possibleEmails.get(0);
				String[] parts = email.split("@");
				// split drops trailing empty strings, so a name of just "@" yields an empty array
				// and null is returned.
				if (parts.length > 0 && parts[0] != null)
					return parts[0];
				else
					return null;
			} else
				return null;
		} catch (Exception e) {
			Log.e("Err Register getUser", e.getMessage());
		}
		return null;
	}

	/**
	 * Returns false for null; otherwise true only if the whole sequence matches the platform email
	 * pattern, since matches() must cover it from start to end.
	 */
	public static final boolean isValidEmail(CharSequence target) {
		if (target == null)
			return false;
		try {
			return android.util.Patterns.EMAIL_ADDRESS.matcher(target)
					.matches();
		} catch (Exception e) {
			Log.e("Err Register Email", e.getMessage());
		}
		return false;
	}

	/**
	 * Works like isValidEmail but with Patterns.PHONE, which accepts digits mixed with spaces,
	 * dashes, dots, parentheses and an optional leading +.
	 */
	public static final boolean isValidMobile(CharSequence target) {
		if (target == null)
			return false;
		try {
			return android.util.Patterns.PHONE.matcher(target).matches();
		} catch (Exception e) {
			Log.e("Err Register Mobil", e.getMessage());
		}
		return false;
	}

	public void unmarkedfields() {

	}

	/**
	 * setCancelable(false) means the back key and outside taps don't dismiss the dialog; only OK
	 * closes it.
	 */
	public void requestAlertDialog() {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setMessage(getString(R.string.requestregister))
					.setCancelable(false)
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialin, int arg1) {

							dialin.cancel();
						}
					});

			AlertDialog alert = builder.create();

			alert.show();

		} catch (Exception e) {
			Log.e("Err Register alert", e.getMessage());
		}
	}

	/**
	 * Runs the registration request off the UI thread; the arguments must carry the email at index
	 * 0 and the mobile at index 1.
	 */
	class RegsiterMasjid extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Sends the registration of the mosque to the server
		 * */
		protected String doInBackground(String... args) {

			try {
				JSONParser jsonParser = new JSONParser();

				// Overwrites the email field, including the account name stored earlier by
				// getUsername.
				email = args[0];
				mobile = args[1];
				// Building Parameters
				List<NameValuePair> params = new ArrayList<>();
				// The request carries an APP pair whose name and value are the same constant and a
				// REGISTER marker, followed by the item id and the two contact values.
				params.add(new BasicNameValuePair(ImportProcessActivity.APP,
						ImportProcessActivity.APP));
				params.add(new BasicNameValuePair("REGISTER", "REGISTER"));
				params.add(new BasicNameValuePair("itemID", itemID));
				params.add(new BasicNameValuePair("EMAIL", email));
				params.add(new BasicNameValuePair("MOBILE", mobile));

				// getting JSON Object
				// Note that the registration url accepts POST method
				JSONObject json = jsonParser.makeHttpRequest(url_add_masjid,
						"POST", params);

				// check log cat for response
				Log.d("Create Response", json.toString());

				// check for success tag
				try {
					// A success value of 1 sends the returned itemID and OrganizationID to
					// ImportProcessActivity; any other value, or a missing key, only ends up in
					// the log.
					int success = json.getInt(TAG_SUCCESS);

					if (success == 1) {
						new ImportProcessActivity().updatedOrganizationID(
								json.getString("itemID"),
								json.getString("OrganizationID"));
					}
				} catch (JSONException e) {
					Log.e("RMA err 12", e.getMessage() + "");
				}

			} catch (Exception e) {
				Log.e("Err Register backb4", e.getMessage());
			}
			return null;

		}

		/**
		 * After completing background task return to the main screen
		 * **/
		protected void onPostExecute(String result) {
			// onPostExecute already runs on the UI thread, so the Runnable is queued on that same
			// thread; MainActivity is opened whether or not the registration succeeded.
			runOnUiThread(new Runnable() {
				public void run() {
					try {
						Intent i = new Intent(getApplicationContext(),
								MainActivity.class);

						startActivity(i);

					} catch (Exception e) {
						Log.e("Err Register backg47", e.getMessage());
					}
				}
			});

		}

	}

	/**
	 * Required by the implemented interface; the buttons use their own listeners, so this handler
	 * does nothing.
	 */
	@Override
	public void onClick(View v) {

	}
}
