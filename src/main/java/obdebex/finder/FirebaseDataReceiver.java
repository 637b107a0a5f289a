/*
 * Logs the key and value of each extra in every broadcast it receives, and skips intents that
 * carry no extras. Any exception is caught and logged, so onReceive never throws to its caller.
 */
package obdebex.finder;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

/**
 * Broadcast receiver that logs the extras of every received message.
 */
public class FirebaseDataReceiver extends WakefulBroadcastReceiver {
    private final String TAG = "FirebaseDataReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
    	try
    	{
        Log.d(TAG, "I'm in!!!");
        if (intent.getExtras() != null) {
            for (String key: intent.getExtras().keySet()) {
                Object value = intent.getExtras().get(key);
                // The value can be of any type and is printed through its toString.
                Log.e(TAG, "Key: " + key + " Value: " + value);
            }
        }
    	}
    	catch(Exception ex)
    	{
    		Log.e("Err FirebaseDR Recei", ex.getMessage());    		
    	}
    }
}
