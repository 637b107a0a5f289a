/*
 * Settings screen with three distance checkboxes for up to five km, up to ten km and above ten km.
 * Each box is saved as a string in its own SharedPreferences file under its own key. onCreate
 * reads each stored string and ticks the box only when the string matches that box's "checked ..."
 * value. onCheckedChanged writes either the "checked ..." or the "NOT checked ..." string back to
 * the matching file and key. The listeners are attached only after the initial state is set, so
 * restoring the boxes writes nothing.
 */
package obdebex.finder;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

public class HomeSettings extends Activity implements CompoundButton.OnCheckedChangeListener,View.OnClickListener{

	private CheckBox fivekm;
	private CheckBox tenkm;
	private CheckBox abovetenkm;
    final Context context = this;
    /**
     * These defaults are also the fallback for getString, so on a first run with nothing stored
     * every box starts unchecked.
     */
    String fivekm_checkBoxResult = "NOT checked fivekm";
    String tenkm_checkBoxResult = "NOT checked tenkm";
    String abovetenkm_checkBoxResult = "NOT checked abovetenkm";
    /**
     * Points at whichever of the three preference files was read or written most recently.
     */
    SharedPreferences settings;
    /**
     * The file and key pairs are MyPrefsFivekm with skipMessagefivekm, MyPrefsTenkm with
     * skipMessagetenkm, and MyPrefsAbovetenkm with skipMessageaboveten.
     */
    public static final String PREFS_NAME_Fivekm = "MyPrefsFivekm";
    public static final String PREFS_NAME_Tenkm = "MyPrefsTenkm";
    public static final String PREFS_NAME_Aboveten = "MyPrefsAbovetenkm";
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
    	try
    	{
        super.onCreate(savedInstanceState);
        setContentView(R.layout.homesettings);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        
        fivekm = (CheckBox) findViewById(R.id.fivekm);
        tenkm = (CheckBox) findViewById(R.id.tenkm);
        abovetenkm = (CheckBox) findViewById(R.id.abovetenkm);
        
        settings = context.getSharedPreferences(PREFS_NAME_Fivekm, 
        		Context.MODE_PRIVATE);                                                                                                 
        // equalsIgnoreCase compares the whole string, so "NOT checked fivekm" does not match,
        // while "Checked FiveKm" would.
        if (settings.getString("skipMessagefivekm", fivekm_checkBoxResult).
        		equalsIgnoreCase("checked fivekm"))
        {
        	fivekm.setChecked(true);
        }
        else
        {
        	fivekm.setChecked(false);
        }
        // If this listener were attached before setChecked, restoring the state would trigger a
        // write back to the same file.
        fivekm.setOnCheckedChangeListener(this);

        settings = context.getSharedPreferences(PREFS_NAME_Tenkm, 
           		Context.MODE_PRIVATE);                                                                                                 
           if (settings.getString("skipMessagetenkm", tenkm_checkBoxResult).
           		equalsIgnoreCase("checked tenkm"))
           {
           	tenkm.setChecked(true);
           }
           else
           {
           	tenkm.setChecked(false);
           }
           tenkm.setOnCheckedChangeListener(this);

           settings = context.getSharedPreferences(PREFS_NAME_Aboveten, 
           		Context.MODE_PRIVATE);                                                                                                 
           // The stored value for this box ends in "aboveten", not "abovetenkm", and it must match
           // the value written in onCheckedChanged.
           if (settings.getString("skipMessageaboveten", abovetenkm_checkBoxResult).
           		equalsIgnoreCase("checked aboveten"))
           {
           	abovetenkm.setChecked(true);
           }
           else
           {
           	abovetenkm.setChecked(false);
           }
           abovetenkm.setOnCheckedChangeListener(this);

    	}
    	catch(Exception ex)
    	{
			Log.e("Err HomeSett onCre",ex.getMessage());    		    		
    	}
    }
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		try
		{
	     // isChecked picks which of the two strings is saved, and the identity of buttonView picks
	     // the file and key. Views other than the three boxes are ignored.
	     if (isChecked)
	     {
				if(buttonView == fivekm)	{
					fivekm_checkBoxResult = "checked fivekm";
		   	    		settings = context.getSharedPreferences(PREFS_NAME_Fivekm, 
		   	    				Context.MODE_PRIVATE);
		   	    		SharedPreferences.Editor editor = settings.edit();
		   	    		editor.putString("skipMessagefivekm", fivekm_checkBoxResult);
		   	    		// commit writes synchronously, and its boolean result is not checked.
		   	    		editor.commit();				
				}
				else if(buttonView == tenkm){
					tenkm_checkBoxResult = "checked tenkm";
		   	    		settings = context.getSharedPreferences(PREFS_NAME_Tenkm, 
		   	    				Context.MODE_PRIVATE);
		   	    		SharedPreferences.Editor editor = settings.edit();
		   	    		editor.putString("skipMessagetenkm", tenkm_checkBoxResult);
		   	    		editor.commit();
				}
				else if(buttonView == abovetenkm){
					abovetenkm_checkBoxResult = "checked aboveten";
		   	    		settings = context.getSharedPreferences(PREFS_NAME_Aboveten, 
		   	    				Context.MODE_PRIVATE);
		   	    		SharedPreferences.Editor editor = settings.edit();
		   	    		editor.putString("skipMessageaboveten", abovetenkm_checkBoxResult);
		   	    		editor.commit();				
				}
	      
	     }
	     else
	     {
				if(buttonView == fivekm)	{
					fivekm_checkBoxResult = "NOT checked fivekm";
		   	    		settings = context.getSharedPreferences(PREFS_NAME_Fivekm, 
		   	    				Context.MODE_PRIVATE);
		   	    		SharedPreferences.Editor editor = settings.edit();
		   	    		editor.putString("skipMessagefivekm", fivekm_checkBoxResult);
		   	    		editor.commit();				
				}
				else if(buttonView == tenkm){
					tenkm_checkBoxResult = "NOT checked tenkm";
		   	    		settings = context.getSharedPreferences(PREFS_NAME_Tenkm, 
		   	    				Context.MODE_PRIVATE);
		   	    		SharedPreferences.Editor editor = settings.edit();
		   	    		editor.putString("skipMessagetenkm", tenkm_checkBoxResult);
		   	    		editor.commit();				
				}

				else if(buttonView == abovetenkm){
					abovetenkm_checkBoxResult = "NOT checked aboveten";
		   	    		settings = context.getSharedPreferences(PREFS_NAME_Aboveten, 
		   	    				Context.MODE_PRIVATE);
		   	    		SharedPreferences.Editor editor = settings.edit();
		   	    		editor.putString("skipMessageaboveten", abovetenkm_checkBoxResult);
		   	    		editor.commit();				
				}
	      
	     }
		}
		catch(Exception ex)
		{
			Log.e("Err HomeSett onChck",ex.getMessage());    		    		
		}
	}

	/**
	 * Has an empty body, and onCreate registers this activity with no view as a click listener.
	 */
	@Override
	public void onClick(View v) {
	}	

}
