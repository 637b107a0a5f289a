package obdebex.finder;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

	private static final String TAG = "MyFirebaseIIDService";

	/**
	 * Called when the FCM token changes. The new token replaces the stored one in the local
	 * database.
	 */
	@Override
	public void onTokenRefresh() {
		try{
			// Get updated InstanceID token.
			String refreshedToken = FirebaseInstanceId.getInstance().getToken();
			// The token itself is not written to the log.
			Log.d(TAG, "Refreshed token received");

			// If you want to send messages to this application instance or
			// manage this apps subscriptions on the server side, send the
			// Instance ID token to your app server.
			sendRegistrationToServer(refreshedToken);
		}catch(Exception e){
			Log.e("Err onTokenRefresh",e.getMessage());
		}
	}

// ------------------------------------START ---Storing FCM Instance Id in the local database -----------------------------------------------------
	private void sendRegistrationToServer(String token) {
		SQLiteDatabase myDataBase = null;
		try{
			myDataBase = SQLiteDatabase.openDatabase(ImportProcessActivity.DB_PATH + ImportProcessActivity.DB_NAME, null, SQLiteDatabase.OPEN_READWRITE); 
			// Deleting first leaves one row holding the latest token.
			myDataBase.execSQL("delete from fcm_instance_id");
			// The token is passed as a bound argument, so its characters cannot change the
			// statement.
			myDataBase.execSQL("insert into fcm_instance_id (token) values (?)", new Object[]{token});
		}catch(Exception e){
			Log.e("Err sendRegistrToServer",e.getMessage());
		}finally{
			if(myDataBase != null){
				myDataBase.close();
			}
		}

	}
// ------------------------------------END ---Storing FCM Instance Id in the local database -----------------------------------------------------	
	
}
