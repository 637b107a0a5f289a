/*
 * Shows a form for submitting a new mosque, with country and city dropdowns filled from the local
 * donate4masjid table. onCreate opens the database handle that onItemSelected queries whenever a
 * country is picked, and onDestroy closes it. Clicking the add button checks the fields and turns
 * the label of each missing or placeholder field red. When every field is filled, CreateNewMasjid
 * posts the fields together with the device account name that getUsername read earlier. On a
 * success reply the activity clears its saved edits, starts MainActivity and finishes; on any
 * other reply it shows a toast and keeps the form.
 */
package obdebex.finder;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class AddMosqueActivityspinner extends Activity implements AdapterView.OnItemSelectedListener {

		final Context context = this;
		private static final String TAG_SUCCESS = "success";
		/**
		 * Joined as DB_PATH + DB_NAME to open the same database file that DataBaseHelper prepares.
		 */
		private static String DB_PATH = ImportProcessActivity.DB_PATH;                                         
		private static String DB_NAME = ImportProcessActivity.DB_NAME;  
		/**
		 * Submissions are posted to the URL held in ImportProcessActivity.url_all_items.
		 */
		private static String url_add_masjid = ImportProcessActivity.url_all_items;
		private ProgressDialog pDialog;
		private SQLiteDatabase myDataBase;
		private Spinner countrySpinner;
		private Spinner citySpinner;
		/**
		 * username is the account name before '@'; email is the whole account name, and email is
		 * what gets sent as the "username" parameter.
		 */
		private String username;
		private String email;
		private double rateMe = 0.0;
		TextView mosquetext;
		TextView addresstext;
		TextView citytext;
		TextView pincodetext;
		TextView countrytext;
		TextView errortxt;

		EditText inputmosquename;
		EditText inputaddress;
		EditText inputpincode;

		String mosquename = "";
		/**
		 * The edited* fields keep valid input across a failed check; editedCity and editedCountry
		 * hold spinner positions as decimal strings such as "3", not names.
		 */
		String editedMosqueName = "";
		String address = "";
		String editedAddress = "";
		String city = "";
		String editedCity = "";
		String pincode = "";
		String editedPincode = "";
		String country = "";
		String editedCountry = "";
		
	    @Override
		public void onCreate(Bundle savedInstanceState) {
			
			try{
			super.onCreate(savedInstanceState);
			setContentView(R.layout.addmosque);

			// Called only to fill email and username; the returned value is not used here.
			getUsername();
			
			mosquetext = (TextView) findViewById(R.id.textView1);
			addresstext = (TextView) findViewById(R.id.textView2);
			citytext = (TextView) findViewById(R.id.textView3);
			pincodetext = (TextView) findViewById(R.id.textView4);
			countrytext = (TextView) findViewById(R.id.textView5);
			errortxt = (TextView) findViewById(R.id.errortext);

			inputmosquename = (EditText) findViewById(R.id.textfieldformosquename);
			inputaddress = (EditText) findViewById(R.id.textfieldforaddress);
			inputpincode = (EditText) findViewById(R.id.textfieldforplz);
			
			// input dropdown
			DataBaseHelper myDbHelper = new DataBaseHelper(this); 

			try {
				myDbHelper.createDataBase();
			} catch (IOException ioe) {
				// Error is not an Exception, so the outer catch does not stop it and activity
				// creation fails.
				throw new Error("Unable to create database");
			}

			try {
				myDbHelper.openDataBase();
				// The helper opens and closes the database once; the activity keeps its own
				// read-write handle, opened below.
				myDbHelper.close();
			} catch (SQLException sqle) {

				// SQLException is a RuntimeException, so this rethrow is caught by the outer catch
				// and logged, and the rest of onCreate is skipped.
				throw sqle;

			}

			myDataBase = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null,
					SQLiteDatabase.OPEN_READWRITE);

			// Get all countries
			Cursor allcountryname = myDataBase
					.rawQuery(
							"select DISTINCT(country) from donate4masjid order by country asc",
							null);

			List<String> countryname = new ArrayList<String>();
			if (allcountryname.moveToFirst()) {
				// The placeholder is added only when at least one country exists; with an empty
				// table the spinner has no items, getSelectedItem returns null, and the check
				// treats the country as missing.
				countryname.add("Choose a Country");
				do {
					countryname.add(allcountryname.getString(0));
				} while (allcountryname.moveToNext());
			}

			allcountryname.close();

			// Spinner Drop down elements

			// Spinner country
			countrySpinner = (Spinner) findViewById(R.id.countrySpinner);

			ArrayAdapter<String> dataAdapterCountry = new ArrayAdapter<String>(
					this, android.R.layout.simple_spinner_item, countryname);

			dataAdapterCountry
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

			countrySpinner.setAdapter(dataAdapterCountry);
			
			// A Spinner also reports its initial selection, so onItemSelected runs once for the
			// placeholder and queries cities whose country is the literal text "Choose a Country".
			countrySpinner.setOnItemSelectedListener(this);


			// the text need to set if edit textfields
			if (!editedMosqueName.equals("")) {
				inputmosquename.setText(editedMosqueName);
			}

			if (!editedAddress.equals("")) {
				inputaddress.setText(editedAddress);
			}

			if (!editedCity.equals("")) {
				// Positions were stored by the click handler as strings and are parsed back here.
				citySpinner.setSelection(Integer.parseInt(editedCity));
			}

			if (!editedPincode.equals("")) {
				inputpincode.setText(editedPincode);
			}

			
			if (!editedCountry.equals("")) {
				countrySpinner.setSelection(Integer.parseInt(editedCountry));
			}


			ImageButton cmdaddmosque = (ImageButton) findViewById(R.id.addmosquebtn);
			
			cmdaddmosque.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// These locals shadow the activity fields of the same names; those fields are
					// set only in doInBackground.
					String mosquename = inputmosquename.getText().toString()
							.trim();
					String address = inputaddress.getText().toString().trim();
					String city = "";
					if (null != citySpinner.getSelectedItem()) {
						city = citySpinner.getSelectedItem().toString();
					}

					String pincode = inputpincode.getText().toString().trim();
					String country = "";
					if (null != countrySpinner.getSelectedItem()) {
						country = countrySpinner.getSelectedItem().toString();
					}

					// Placeholder entries count as empty, so a user who never picks a country or a
					// city cannot submit.
					if (mosquename.equals("") || address.equals("")
							|| pincode.equals("") || country.equals("") || country.equals("Choose a Country") || city.equals("") || city.equals("Choose a City")) {
						// if one of the field is blank set color red
						if(mosquename.equals("")){
							mosquetext.setTextColor(Color.rgb(255, 0, 0));
						}else{
							mosquetext.setTextColor(Color.rgb(255, 255, 255));
							editedMosqueName = inputmosquename.getText().toString()
							.trim();
						}
						
						if(address.equals("")){
							addresstext.setTextColor(Color.rgb(255, 0, 0));
						}else{
							addresstext.setTextColor(Color.rgb(255, 255, 255));
							editedAddress = inputaddress.getText().toString()
							.trim();
						}

						// if city = "" or city = null
						if (city == null || city.equals("") || city.equals("Choose a City")) {
							citytext.setTextColor(Color.rgb(255, 0, 0));
						} else {
							citytext.setTextColor(Color.rgb(255, 255, 255));
							// Stores the position rather than the name, so onCreate can restore it
							// with setSelection.
							editedCity = String.valueOf(citySpinner.getSelectedItemPosition());
						}
						
						if(pincode.equals("")){
							pincodetext.setTextColor(Color.rgb(255, 0, 0));
						}else{
							pincodetext.setTextColor(Color.rgb(255, 255, 255));
							editedPincode = inputpincode.getText().toString()
							.trim();
						}

						if (country == null || country.equals("") || country.equals("Choose a Country")) {
							countrytext.setTextColor(Color.rgb(255, 0, 0));
						} else {
							countrytext.setTextColor(Color.rgb(255, 255, 255));
							editedCountry = String.valueOf(countrySpinner.getSelectedItemPosition());
						}
						
						if(!mosquename.equals("") && !address.equals("") && !city.equals("") && !city.equals("Choose a City") && !pincode.equals("") && !country.equals("") && !country.equals("Choose a Country")){
							errortxt.setVisibility(View.INVISIBLE);
						}else{
							errortxt.setVisibility(View.VISIBLE);
						}
					} else {
						// The argument order must match the args[0] to args[4] reads in
						// doInBackground.
						new CreateNewMasjid().execute(mosquename, address,
								city, pincode, country);
					}
				}
			});
			}catch(Exception e){
				Log.e("Err AddMosActS onCreate" ,e.getMessage());
			}
			
	    }
		
		// get login user name
		public String getUsername(){
			// Takes the first account that AccountManager lists; an account named x@y gives email
			// "x@y" and username "x".
			try{
		    AccountManager manager = AccountManager.get(this); 
		    Account[] accounts = manager.getAccounts();        
		    List<String> possibleEmails = new LinkedList<String>();

		    for (Account account : accounts) {  
		        possibleEmails.add(account.name);
		    }

		    if(!possibleEmails.isEmpty() && possibleEmails.get(0) != null){
		    	email = possibleEmails.get(0);
		        String[] parts = email.split("@");
		        
		        // split always yields at least one element, so this test passes for any non-null
		        // email; a name without '@' becomes the username whole, and "@y" gives an empty
		        // username.
		        if(parts.length > 0 && parts[0] != null){
		        username = parts[0]; 
		        return parts[0];
		        }else return null;
		    }else
		    return null;
			}catch(Exception e){
				Log.e("Err AddMosActS getUs" ,e.getMessage());
				// On any exception, email and username keep their previous values, which are null
				// at first.
				return null;
			}
		}
		
		// for country dropdowns
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id){
			// Rebuilds the city list for the country at the chosen position; the country name is
			// bound as a query parameter.
			try{
			// On selecting a spinner item
			String selectedcountry = parent.getItemAtPosition(position).toString();

			// Fill the cities for a selected country

			Cursor allcityname = myDataBase.rawQuery(
					"select DISTINCT(city) from donate4masjid where country = ?"
							+ " order by city asc", new String[] { selectedcountry });

			List<String> cityname = new ArrayList<String>();
			if (allcityname.moveToFirst()) {
				// As with countries, the placeholder is added only when cities exist; an empty
				// result leaves an empty spinner and a null selection.
				cityname.add("Choose a City");
				do {
					cityname.add(allcityname.getString(0));
				} while (allcityname.moveToNext());
			}

			allcityname.close();
			

			// Spinner Drop down elements

			// Spinner city
			citySpinner = (Spinner) findViewById(R.id.citySpinner);

			ArrayAdapter<String> dataAdapterCity = new ArrayAdapter<String>(
					this, android.R.layout.simple_spinner_item, cityname);

			dataAdapterCity
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

			// Setting a new adapter drops any earlier city choice each time the country changes.
			citySpinner.setAdapter(dataAdapterCity);
			}catch(Exception e){
				Log.e("Err AddMosActS onitemC" ,e.getMessage());
			}
		}

		@Override
		public void onNothingSelected(AdapterView< ? > parent){
		}	

		@Override
		protected void onDestroy() {
			super.onDestroy();
			// Closes the handle opened in onCreate.
			if (myDataBase != null)
				myDataBase.close();
		}

			public void unmarkedfields(){
				
			}
		// "Add Masjid" button click
		class CreateNewMasjid extends AsyncTask<String, String, String> {

			@Override
			protected void onPreExecute() {

				try{
			    super.onPreExecute();
				// Created on the UI thread before the request starts and dismissed in
				// onPostExecute; because it is cancelable, the user can dismiss the dialog, but
				// the request keeps running.
				pDialog = new ProgressDialog(AddMosqueActivityspinner.this);
				pDialog.setMessage("Adding Masjid..");
				pDialog.setIndeterminate(false);
				pDialog.setCancelable(true);
				pDialog.show();
				}catch(Exception e){
					Log.e("Err AddMosActS backr1" ,e.getMessage());
				}
			}

			/* Creating Masjid */
			@Override
			protected String doInBackground(String... args) {

				try{
				JSONParser jsonParser = new JSONParser();

				// Runs off the UI thread and writes the activity's mosquename to country fields,
				// not the edited* ones.
				mosquename = args[0];
				address = args[1];
				city = args[2];
				pincode = args[3];
				country = args[4];

				// Building Parameters
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				
				// The first parameter uses ImportProcessActivity.APP as both its name and its
				// value.
				params.add(new BasicNameValuePair(ImportProcessActivity.APP, ImportProcessActivity.APP));
				params.add(new BasicNameValuePair("username", email));
				
				// Each '&' is replaced by the token "!@#" before sending, so "A & B" becomes "A
				// !@# B"; a null value is sent as an empty string.
				params.add(new BasicNameValuePair("mosquename", mosquename != null ? mosquename.replace("&", "!@#") : ""));
				params.add(new BasicNameValuePair("address", address != null ? address.replace("&", "!@#") : ""));
				params.add(new BasicNameValuePair("city", city != null ? city.replace("&", "!@#") : ""));
				params.add(new BasicNameValuePair("pincode", pincode != null ? pincode.replace("&", "!@#") : ""));
				params.add(new BasicNameValuePair("country", country != null ? country.replace("&", "!@#") : ""));
				// This form sends latitude and longitude as empty strings.
				params.add(new BasicNameValuePair("latitude", ""));
				params.add(new BasicNameValuePair("longitude", ""));

				// getting JSON Object
				// Note that create Masjid url accepts POST method
				JSONObject json = jsonParser.makeHttpRequest(url_add_masjid, "POST", params);

				// full json response
				Log.d("Create Response", json.toString());

					try {
						// Only success == 1 returns a result; null keeps the form in onPostExecute.
						if (json.getInt(TAG_SUCCESS) == 1) {
							// onPostExecute only tests the result for null; the string itself is
							// not inspected.
							return TAG_SUCCESS;
						}
					} catch (JSONException e) {
						Log.e("Masjid AddSp Error" ,""+e.getMessage());
					}
				}catch(Exception e){
					Log.e("Err AddMosActS backr2" ,e.getMessage());
				}
				// Reached on any exception, on a missing success key, or when success is not 1.
				return null;
			}
			protected void onPostExecute(String result) {
				try{
				// Dismissed before either outcome is handled.
				pDialog.dismiss();
				if (result == null) {
					Toast.makeText(AddMosqueActivityspinner.this, "Masjid could not be added.", Toast.LENGTH_LONG).show();
					return;
				}
				// onPostExecute already runs on the UI thread, so runOnUiThread runs the block at
				// once.
				runOnUiThread(new Runnable() {
					public void run() {
						
						try{
							editedPincode = "";
							editedAddress = "";
							editedCity = "";
							editedCountry = "";
							editedMosqueName = "";
						
						// The form is replaced by MainActivity, and finish removes this activity
						// so that Back does not return to the submitted form.
						Intent i = new Intent(getApplicationContext(), MainActivity.class);
						startActivity(i);
						finish();
						}catch(Exception e){
							Log.e("Err AddMosActS backr32" ,e.getMessage());
						}
					}
				});
				}catch(Exception e){
					Log.e("Err AddMosActS back33" ,e.getMessage());
				}
			}
		}
}
