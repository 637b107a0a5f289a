/*
 * Start-up screen. On first run it subscribes to the "NewMajsidAdded" messaging topic; it then
 * makes sure the local database exists and starts LoadAllItems. LoadAllItems shows a blocking
 * progress dialog while ImportProcessActivity imports data, the token is refreshed and the stored
 * token is written to Firebase. Separately, a timer thread starts MainActivity through an implicit
 * intent one second after creation, without waiting for the import. Each one-time step has its own
 * SharedPreferences flag so it isn't repeated, and firebaseDataList reads every stored token and
 * sends them in groups of five.
 */
package obdebex.finder;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Splash extends Activity {

	private ProgressBar progressBar2;
	private RelativeLayout splash1;
	private ProgressDialog pDialog;
	private TextView finished;
	private ImportProcessActivity ipa = null;
    private FirebaseAnalytics firebaseAnalytics;
	private static final String TAG = "MyFirebaseGetList";
	
	@Override
	protected void onCreate(Bundle icicle) {
		try {
			super.onCreate(icicle);
			setContentView(R.layout.splash);

			// keeps data synced and available even when the app starts offline enable caching.
			FirebaseDatabase.getInstance().setPersistenceEnabled(true);

			SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			SharedPreferences.Editor editor = sharedPreferences.edit();


			// The flag defaults to true when the key is absent, so the subscription runs once per
			// install; commit writes the flag synchronously.
			if (sharedPreferences.getBoolean("FIRST_RUN_SUBSCRIBE", true)) {
				// Run your one time code
				FirebaseMessaging.getInstance().subscribeToTopic("NewMajsidAdded");
				Log.v("Topic Subscription:::", "Subscribed" );
				editor.putBoolean("FIRST_RUN_SUBSCRIBE", false).commit();
			}

			progressBar2 = (ProgressBar) findViewById(R.id.progressBar);
			progressBar2.setVisibility(View.GONE);

			finished = (TextView) findViewById(R.id.textView2);
			finished.setVisibility(View.GONE);

			// Makes sure the database file exists before LoadAllItems and firebaseDatapersist open
			// it by path.
			DataBaseHelper myDbHelper = new DataBaseHelper(this);

			try {

				myDbHelper.createDataBase();

			} catch (IOException ioe) {
				Log.e("Err splash createDB", ioe.getMessage());

			}

			try {

				myDbHelper.openDataBase();
				myDbHelper.close();

			} catch (SQLException sqle) {
				Log.e("Err splash openDB", sqle.getMessage());

			}

			new LoadAllItems().execute();

			// MainActivity is started after one second whether or not the import has finished.
			Thread timer = new Thread() {

				public void run() {
					try {

						sleep(1000);

					} catch (Exception e) {
						Log.e("Splash ERR 333", e.getMessage() + "");
					} finally {

						// Inside finally, so navigation happens even if the sleep is interrupted;
						// the action string must match an intent filter declared for MainActivity.
						Intent mainActivity = new Intent(
								"obdebex.finder.MainActivity");
						startActivity(mainActivity);
					}
				}
			};
			timer.start();

		} catch (Exception e) {
			Log.e("Err splash onCr", e.getMessage());
		}
	}

	/**
	 * Reads the token column of fcm_instance_id, keeps the first row if there is one, and on first
	 * run stores it under a new child of fcm_registered_users; with no row, an empty string is
	 * stored.
	 */
	public void firebaseDatapersist() {
		try {
			// Write the device token to the database

			String firebasedatadevicetoken = "";
			Cursor cursor = null;
			SQLiteDatabase myDataBase = SQLiteDatabase.openDatabase(
					ImportProcessActivity.DB_PATH + ImportProcessActivity.DB_NAME,
					null, SQLiteDatabase.OPEN_READWRITE);
			String SearchQuery = "select token from fcm_instance_id";
			try {
				cursor = myDataBase.rawQuery(SearchQuery, null);
				// A query with no rows still has its column name, so moveToFirst decides whether a
				// token is read; otherwise the value stays empty.
				if (!cursor.getColumnName(0).trim().isEmpty() && cursor.moveToFirst()) {
					firebasedatadevicetoken = cursor.getString(0);
				}
			} finally {
				if (cursor != null)
					cursor.close();
				myDataBase.close();
			}

			FirebaseDatabase database = FirebaseDatabase.getInstance();

			// Which node you want to store the values under.
			DatabaseReference myRef = database.getReference().child("fcm_registered_users");

			SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			SharedPreferences.Editor editor = sharedPreferences.edit();

			if (sharedPreferences.getBoolean("FIRST_RUN", true)) {
				// Run your one time code
				String key=myRef.push().getKey();
				myRef.child(key).setValue(firebasedatadevicetoken);
				// The flag is written only after setValue has been called, so an exception before
				// that point leaves the step to run again on the next launch.
				editor.putBoolean("FIRST_RUN", false).commit();
			}

		} catch (Exception e) {
			Log.e("Err splash firePer", e.getMessage());
		}
	}

	public void firebaseDataList() {
		try {

			Log.v("FirebaseData", "Start Send");

			FirebaseDatabase database = FirebaseDatabase.getInstance();

			// Which node you want to read the values from.
			DatabaseReference myRef = database.getReference().child("fcm_registered_users");
			// Read from the database
			myRef.addValueEventListener(new ValueEventListener() {
				@Override
				public void onDataChange(DataSnapshot dataSnapshot) {
					// This method is called once with the initial value and again
					// whenever data at this location is updated.
					List<String> list = new ArrayList<>();
					for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
						Log.d(TAG, "loadPost:Token received");
						list.add(postSnapshot.getValue().toString());
					}
					// send to the tokens in chunks of five
					int chunkSize=5;
					// Tokens go out in groups of five: 12 tokens give the sublists [0,5), [5,10)
					// and [10,12), the last one cut short by Math.min.
					for (int i=0; i<list.size(); i+=chunkSize) {
						List<String> sublist = list.subList(i, Math.min(i + chunkSize, list.size()));
						System.out.println(sublist.size());
						new FCMMessageSender().main(sublist, "");
					}
				}

				@Override
				public void onCancelled(DatabaseError error) {
					// Failed to read value
					Log.w(TAG, "loadPost:onCancelled", error.toException());
				}
			});

		} catch (Exception e) {
			Log.e("Err splash fireLis", e.getMessage());
		}
	}

	public class LoadAllItems extends AsyncTask<String, String, String> {

		/**
		 * Before starting background thread show progress dialog
		 **/
		@Override
		protected void onPreExecute() {
			try {
				super.onPreExecute();
				// The dialog can't be cancelled, so it stays until onPostExecute dismisses it.
				pDialog = new ProgressDialog(Splash.this);
				pDialog.setMessage("Loading Data's. Please wait...");
				pDialog.setIndeterminate(false);
				pDialog.setCancelable(false);
				pDialog.show();
			} catch (Exception e) {
				Log.e("Err splash LAI1", e.getMessage());
			}
		}

		/**
		 * Importing the data and refreshing the firebase token
		 * */
		@Override
		protected String doInBackground(String... args) {
			try {
				ipa = new ImportProcessActivity();
				// An exception in any step skips the steps after it and is logged under the same
				// tag.
				ipa.importingProcess();

				MyFirebaseInstanceIDService mFbIn = new MyFirebaseInstanceIDService();
				mFbIn.onTokenRefresh();
				firebaseDatapersist();

			} catch (Exception e) {
				Log.e("Err splash LAI2", e.getMessage());
			}
			return null;
		}

		/**
		 * After completing background task Dismiss the progress dialog
		 * **/

		protected void onPostExecute(String result) {
			// dismiss the dialog after the import
			try {
				// The queued Runnable is empty, so dismissing the dialog is the only visible
				// effect.
				pDialog.dismiss();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
					}
				});
			} catch (Exception e) {
				Log.e("Err splash LAI3", e.getMessage());
			}
		}
	}

}
