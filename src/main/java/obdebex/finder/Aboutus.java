/*
 * Shows the aboutme layout and makes its two image buttons open web pages. onCreate registers this
 * activity as the click listener for both buttons. onClick compares the clicked view by reference
 * with the stored buttons and starts an ACTION_VIEW intent for the matching address. Exceptions in
 * either method are only logged.
 */
package obdebex.finder;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;

public class Aboutus extends Activity implements OnClickListener {

	private ImageButton likebut1;
	private ImageButton aziwabut1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		 try {
	            super.onCreate(savedInstanceState);
	            
	            setContentView(R.layout.aboutme);
		
		       likebut1 = (ImageButton) findViewById(R.id.fblikebutton);
	            likebut1.setOnClickListener(this);
	            
	            aziwabut1 = (ImageButton) findViewById(R.id.aziwalogo);
		        aziwabut1.setOnClickListener(this);
		} catch (Exception e) {
	            Log.e("Err AbyUs onCreate",e.getMessage());
	        }
	}

	/**
	 * A view can equal only one of the buttons, so at most one page opens per click, and any other
	 * view does nothing. An error from startActivity, such as no app being able to handle the
	 * link, is caught and logged.
	 */
	@Override
	public void onClick(View v) {
		try {
			if(v == likebut1){
				Intent fbinten = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/examplepage/")); 
				startActivity(fbinten);
			}
			if(v == aziwabut1){
				Intent fbinten = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.app-maker.example/")); 
				startActivity(fbinten);
			}
		} catch (Exception e) {
	            Log.e("Err AbtUs onClick",e.getMessage());
	        }
	}

}
