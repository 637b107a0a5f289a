/*
 * Collects a mosque's name, address, city, pincode, country, latitude and longitude in a
 * full-screen form and posts them to a server. onCreate reads the device's first account, prefills
 * the address and coordinate inputs from the launching intent's extras, and wires the add and back
 * buttons. The add button requires every trimmed field to be non-empty. If any field is blank it
 * colours the labels and shows the error text; otherwise it starts CreateNewMasjid with the seven
 * values in a fixed order. That task shows a progress dialog, posts the values with the account
 * email and, on success, opens MainActivity and finishes this form.
 */
package obdebex.finder;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class AddMosqueActivity extends Activity implements OnClickListener {

	/**
	 * Refers to this activity; the progress dialog in CreateNewMasjid is built with it.
	 */
	final Context context = this;
	private double rateMe=0.00;
	// Progress Dialog
	private ProgressDialog pDialog;
	
    TextView mosquetext;
    EditText inputmosquename;
    String mosquename="";
    /**
     * The edited values are saved by the add button when some field was blank. onCreate copies any
     * non-empty one back into its input, and they are reset to empty once a post succeeds.
     * Latitude and longitude have no saved copy.
     */
    String editedMosqueName="";
    /**
     * Every add request is posted to the address held in ImportProcessActivity.url_all_items.
     */
    private static final String url_add_masjid = ImportProcessActivity.url_all_items;
    
    TextView addresstext;
    EditText inputaddress;
    String address="";
    String editedAddress="";
    
	TextView citytext;
	EditText inputcity;
	String city="";
	String editedCity="";

	TextView pincodetext;
	EditText inputpincode;
	String pincode="";
	String editedPincode="";
	
	TextView countrytext;
	EditText inputcountry;
	String country="";
	String editedCountry="";
	
	TextView latitudetext;
	EditText inputlatitude;
	String latitude="";
	
	TextView longitudetext;
	EditText inputlongitude;
	String longitude="";
	
	
    // JSON Node names
    private static final String TAG_SUCCESS = "success";
    private static final String TAG_MESSAGE = "message";

    private String username;
    /**
     * Holds the first account's full name and is sent as the "username" parameter. It stays null
     * when the device has no accounts.
     */
    private String email;
    private final ImageButton button = null;
    private final Context ctx = this;
    
     TextView errortxt;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
       try {
    	
        super.onCreate(savedInstanceState);    	 
        

		// Removing the title must happen before setContentView, because Android rejects window
		// features requested after content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        setContentView(R.layout.addmosque);
        
      //TO get username of Phone START
        
		StrictMode.ThreadPolicy policy = new
		StrictMode.ThreadPolicy.Builder().permitAll().build();
		// Lifts StrictMode's checks on this thread before the account lookup runs here on the UI
		// thread. getUsername's return value is ignored; only the username and email fields it
		// sets are used later.
		StrictMode.setThreadPolicy(policy); 
		getUsername();
		
      //TO get username of Phone END
        
        mosquetext=(TextView) findViewById(R.id.textView1);
        addresstext=(TextView) findViewById(R.id.textView2);
        citytext=(TextView) findViewById(R.id.textView3);
        pincodetext=(TextView) findViewById(R.id.textView4);
        countrytext=(TextView) findViewById(R.id.textView5);
        latitudetext=(TextView) findViewById(R.id.textViewlat);
        longitudetext=(TextView) findViewById(R.id.textViewlong);
        errortxt=(TextView) findViewById(R.id.errortext);
        
        inputmosquename = (EditText) findViewById(R.id.textfieldformosquename);
        inputaddress = (EditText) findViewById(R.id.textfieldforaddress);
        inputcity = (EditText) findViewById(R.id.textfieldforcity);
        inputpincode = (EditText) findViewById(R.id.textfieldforplz);
          inputcountry = (EditText) findViewById(R.id.textfieldforcountry);
          inputlatitude = (EditText) findViewById(R.id.textfieldlatitude);
          inputlongitude = (EditText) findViewById(R.id.textfieldlongitude);
          
        
       /* if mosque name error */
       if(!editedMosqueName.equals("")){
        inputmosquename.setText(editedMosqueName);
       }
       /* if Address error */
       if(!editedAddress.equals("")){
      inputaddress.setText(editedAddress);
       }
       /* if city error */
       if(!editedCity.equals("")){
        inputcity.setText(editedCity);
       }
       /* if pincode error */
       if(!editedPincode.equals("")){
        inputpincode.setText(editedPincode);
       }
       /* if country error */
       if(!editedCountry.equals("")){
        inputcountry.setText(editedCountry);
       }
       
       // The extras are applied after the restored values, so the intent's address, city, pincode
       // and country replace any saved edits. getStringExtra returns null for a key that is
       // absent.
       Intent intent = getIntent();
       String addressto = intent.getStringExtra("address");
       String cityto = intent.getStringExtra("city");
       String pincodeto = intent.getStringExtra("pincode");
       String countryto = intent.getStringExtra("country");
       String latitudeto = intent.getStringExtra("latitude");
       String longitudeto = intent.getStringExtra("longitude");
       
       inputaddress.setText(addressto);
       inputcity.setText(cityto);
       inputpincode.setText(pincodeto);
       inputcountry.setText(countryto);
       inputlatitude.setText(latitudeto);
       inputlongitude.setText(longitudeto);
       
        //SEND MOSQUE In Database START
        
        ImageButton addmosquebtn = (ImageButton) findViewById(R.id.addmosquebtn);
        	addmosquebtn.setOnClickListener(new OnClickListener(){
        		@Override
        		public void onClick(View v) { 
        			
        			// Values are trimmed first, so a field holding only spaces counts as blank.
        			String mosquename = inputmosquename.getText().toString().trim();
        			String address = inputaddress.getText().toString().trim();
        			String city = inputcity.getText().toString().trim();
        			String pincode = inputpincode.getText().toString().trim();
        			String country = inputcountry.getText().toString().trim();
        			String latitude =  inputlatitude.getText().toString().trim();
        			String longitude = inputlongitude.getText().toString().trim();
        			// Example: with only the city blank, the city label turns red and the other
        			// six turn white. The non-empty name, address, pincode and country are saved
        			// to their edited fields, the error text appears, and nothing is posted. When
        			// all seven are filled, the else branch starts CreateNewMasjid in the order
        			// doInBackground reads them.
        			if(mosquename.equals("") || address.equals("") || city.equals("") || pincode.equals("") || country.equals("") || latitude.equals("") || longitude.equals("")){
        				if(mosquename.equals("")){
        					mosquetext.setTextColor(Color.rgb(255, 0, 0));
        				}
        				else{
        					mosquetext.setTextColor(Color.rgb(255, 255, 255));
        					editedMosqueName=inputmosquename.getText().toString().trim();
        				}
        				if(address.equals("")){
        					addresstext.setTextColor(Color.rgb(255, 0, 0));
        				}
        				else{
        					addresstext.setTextColor(Color.rgb(255, 255, 255));
        					editedAddress=inputaddress.getText().toString().trim();
        				}
        				if(city.equals("")){
        					citytext.setTextColor(Color.rgb(255, 0, 0));
        				}
        				else{
        					citytext.setTextColor(Color.rgb(255, 255, 255));
        					editedCity=inputcity.getText().toString().trim();
        				}
        				if(pincode.equals("")){
        					pincodetext.setTextColor(Color.rgb(255, 0, 0));
        				}
        				else{
        					pincodetext.setTextColor(Color.rgb(255, 255, 255));
        					editedPincode=inputpincode.getText().toString().trim();
        				}
        				if(country.equals("")){
        					countrytext.setTextColor(Color.rgb(255, 0, 0));
        				}
        				else{
        					countrytext.setTextColor(Color.rgb(255, 255, 255));
        					editedCountry=inputcountry.getText().toString().trim();
        				}
        				if(latitude.equals("")){
        					latitudetext.setTextColor(Color.rgb(255, 0, 0));
        				}
        				else{
        					latitudetext.setTextColor(Color.rgb(255, 255, 255));
        				}
        				if(longitude.equals("")){
        					longitudetext.setTextColor(Color.rgb(255, 0, 0));
        				}
        				else{
        					longitudetext.setTextColor(Color.rgb(255, 255, 255));
        				}
        				
        				// This repeats the outer test, so it is always true here and the error
        				// text is always shown.
        				if(mosquename.equals("") || address.equals("") || city.equals("") || pincode.equals("") || country.equals("") || latitude.equals("") || longitude.equals(""))
        				{
        					errortxt.setVisibility(View.VISIBLE);
        				}else{
        					errortxt.setVisibility(View.INVISIBLE);
        				}
        			}
        			else{
        		           	// creating new masjid in background thread
        		           	new CreateNewMasjid().execute(mosquename,address,city,pincode,country,latitude,longitude);
        		        }
        		}
        	});
        	
        Button back = (Button) findViewById(R.id.back_btn);
      		back.setOnClickListener(new OnClickListener(){
      			@Override
      			public void onClick(View v) { 
      				
      				// The listener is attached only to this same button, so every click on it
      				// closes the form through appexit.
      				if(v==back){
      					appexit();
      				}
      				
      			}
      		});
    		} catch (Exception e) {
	            Log.e("Err AddMosqAct onCreate",e.getMessage());
	        }
        
    }
	
		/**
		 * Closes this form without sending anything.
		 */
		public void appexit(){
			finish();
			
		}

	    

	    public String getUsername() {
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

		            if(parts.length > 0 && parts[0] != null){
		            	username = parts[0];
		            	return parts[0];
		            }
		            return null;
		        }else
		            return null;
	  	}catch(Exception E){
	  		Log.e("Err AddMosqAct getUser",E.getMessage());
	  	}
		return null;
	    }
	    
	    ////ADD MOSQUE FUNCTIONS START
	    
	    
	    @Override
		 public void onClick(View v) {
		  
		 }
	    
	    /**
	     * Moves the network post off the UI thread; onPreExecute and onPostExecute run on the UI
	     * thread before and after doInBackground. The result is TAG_SUCCESS only when the server
	     * reports success == 1, and null in every other case.
	     */
	    class CreateNewMasjid extends AsyncTask<String, String, String> {

	        /**
	         * Before starting background thread Show Progress Dialog
	         * */
	        @Override
	        protected void onPreExecute() {
	        	try {
					super.onPreExecute();
					pDialog = new ProgressDialog(AddMosqueActivity.this.context);
					pDialog.setMessage("Adding Masjid..");
					pDialog.setIndeterminate(false);
					// The dialog can be cancelled by the user, but the task keeps running and
					// onPostExecute still dismisses it.
					pDialog.setCancelable(true);
					pDialog.show();
	        	} catch (Exception e) {
		            Log.e("Err AddMosqAct backg1",e.getMessage());
		        }

	        }

	        /**
	         * Adding masjid
	         * */
	        @Override
	        protected String doInBackground(String... args) {
	        	try {
					JSONParser jsonParser = new JSONParser();
					
					// Arguments come in the order passed by the add button: name, address, city,
					// pincode, country, latitude, longitude. They are written to the activity's
					// own fields, not to locals.
					mosquename = args[0];
	                address = args[1];
	                city = args[2];
	                pincode = args[3];
	                country = args[4];
	                latitude = args[5];
	                longitude = args[6];
	                    
	                // Building Parameters
	                List<NameValuePair> params = new ArrayList<NameValuePair>();
	                // ImportProcessActivity.APP is sent as both the parameter name and its value.
	                params.add(new BasicNameValuePair(ImportProcessActivity.APP, ImportProcessActivity.APP));
	                params.add(new BasicNameValuePair("username", email));
	                // Each "&" in the five text fields becomes the literal !@#, so "A & B Road" is
	                // sent as "A !@# B Road". A null field is sent as an empty string, while
	                // latitude and longitude go exactly as typed.
	                params.add(new BasicNameValuePair("mosquename", (mosquename!=null ? mosquename.replace("&","!@#"):"")));
	                params.add(new BasicNameValuePair("address", (address != null ? address.replace("&","!@#") : "")));
	                params.add(new BasicNameValuePair("city", (city != null ? city.replace("&", "!@#") : "")));
	                params.add(new BasicNameValuePair("pincode", (pincode != null ? pincode.replace("&", "!@#") : "")));
	                params.add(new BasicNameValuePair("country", (country != null ? country.replace("&", "!@#") : "")));
	                params.add(new BasicNameValuePair("latitude", latitude));
	                params.add(new BasicNameValuePair("longitude", longitude));
	                
	             // sending data through http request
	                JSONObject json = jsonParser.makeHttpRequest(url_add_masjid,"POST", params);
	                
	                // A null response makes this call throw; the outer catch logs it and the task
	                // returns null.
	                Log.d("Create Response", json.toString());
	                
	                // check json success tag
	                try {
	                    // A missing or non-integer "success" key throws and is caught below. Any
	                    // value other than 1 falls through to the null return.
	                    int success = json.getInt("success");
	                    Log.v("Masjid Add Status:::", success+"");
	                    if (success == 1) {
	                    	// send notification for the country
	                        new FCMMessageSender().main(null,country);
	                        // The returned "success" string is only checked against null in
	                        // onPostExecute.
	                        return TAG_SUCCESS;
	                    } 
	                } catch (Exception e) {
	                	// Appending "" turns a null exception message into the text "null" before
	                	// it is logged.
	                	Log.e("Masjid Add Error", e.getMessage()+"");
	                }
	                // Null, unless the server answered success == 1, keeps the form in onPostExecute.
	                return null;
				} catch (Exception e) {
		            Log.e("Err AddMosqAct back22",e.getMessage());
		        }
				return null;
	        }

	        /**
	         * After completing background task Dismiss the progress dialog
	         * **/
	        @Override
	        protected void onPostExecute(String result) {
	        	try {
					// dismiss the dialog once masjid added
					pDialog.dismiss();
					// On a null result the dialog is already gone, a toast is shown, and the form
					// and its saved values stay so the user can try again.
					if (result == null) {
						Toast.makeText(AddMosqueActivity.this, "Masjid could not be added.", Toast.LENGTH_LONG).show();
						return;
					}
					// onPostExecute already runs on the UI thread, so runOnUiThread runs this
					// block at once.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								// Runs once the post succeeded. It clears the saved values,
								// opens MainActivity and finishes this form.
								editedPincode="";
								editedAddress="";
								editedCity="";
								editedCountry="";
								editedMosqueName="";
								
								// finish() after startActivity removes this form from the back
								// stack, so Back from MainActivity does not return to it.
								Intent intent = new Intent(getApplicationContext(), MainActivity.class);
						    	startActivity(intent);
						    	finish();
						    	 
							} catch (Exception e) {
					            Log.e("Err AddMosqAct backr32",e.getMessage());
					        }
						}
					});
					
	        	} catch (Exception e) {
		            Log.e("Err AddMosqAct back33",e.getMessage());
		        }
	            
	        }
	    }
	    
	    ////ADD MOSQUE FUNCTIONS END
	   
	    
	    public void unmarkedfields(){
    		
	    }

	
	
}
