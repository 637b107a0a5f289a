/*
 * Shows the splash_mfb layout and, from a background thread, starts MainActivity by its action
 * string after a one-second sleep, even if the sleep is interrupted.
 */
package obdebex.finder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class SplashMFB extends Activity {

	@Override
	protected void onCreate(Bundle icicle) {
	    super.onCreate(icicle);
	    setContentView(R.layout.splash_mfb);
	    
	    Thread timer = new Thread(){
	    	
	    	public void run(){
	    		try{
	    			
	    			sleep(1000);
	    			
	    		}catch(Exception e){
	    			Log.e("splashmfb err", "" + e.getMessage());
	    		}finally{
	    			
	    			Intent mainActivity = new Intent("obdebex.finder.MainActivity");
	    			startActivity(mainActivity);
	    		}
	    	}
	    };
	    
	    timer.start();
	}
}
