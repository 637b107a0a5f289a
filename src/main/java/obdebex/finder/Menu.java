/*
 * Runs the app's start screen on a single writable connection to the local SQLite database.
 * onCreate first has DataBaseHelper create and open the database, then opens its own read-write
 * connection. countMasjid, searchDonate4masjid and the favorites context action all share that
 * connection, and onDestroy closes it. The rows of recently added mosques live in mosqueinfo,
 * which searchDonate4masjid fills before the SimpleAdapter wraps it, and row clicks and context
 * actions index back into it. The activity registers itself for location and GPS status updates
 * and keeps only the newest fix, which gates the nearby-mosque and prayer-time buttons.
 */
package obdebex.finder;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Start screen: shows the database's mosque count and the mosques added in the last month, holds
 * the feature buttons, and looks for a last known location in onCreate, then takes each update.
 */
public class Menu extends Activity implements LocationListener,GpsStatus.Listener,View.OnClickListener, AdapterView.OnItemClickListener{
	static final int CUSTOM_DIALOG_ID = 0;
	static final int CUSTOM_DIALOG_ID_APP = 2;
	static final int CUSTOM_DIALOG_ID_WEBSITE = 1;
	/**
	 * Fetched in onCreate and used there to register this activity for updates; onDestroy removes
	 * both listeners from it.
	 */
	private LocationManager locationManager;
	/**
	 * Holds the provider name last reached by the loop in onCreate; the button handlers declare
	 * local provider strings that shadow it.
	 */
	String provider;
	/**
	 * Newest fix known to the screen, seeded from a last known location in onCreate and replaced
	 * by onLocationChanged; while it is null, both location buttons open system settings instead.
	 */
	Location location = null;
	private ImageButton addmosquebut1;
	private ImageButton imgbut1;
	private ImageButton imgbut2;
	private ImageButton imgbut3;
	private ImageButton imgbut4;
	private ImageButton imgbut5;
	private ImageButton recentuserfeedback;
	private ImageButton halalplaystore;
	private ListView listView1;
	private ImageButton salaattimebtn;
	/**
	 * The activity itself, kept so dialog builders inside anonymous listeners can refer to it.
	 */
	private final Context context = this;
	private SimpleAdapter adapter;
	/**
	 * Backing list of the SimpleAdapter, with one map per mosque. The keys id, favorites,
	 * mosquename, city, area, pincode and country hold strings, and mosquelat and mosquelong hold
	 * Integer values. Row positions in the list view index straight into it, so it is only changed
	 * in place.
	 */
	private ArrayList<HashMap<String,Object>> mosqueinfo;
	/**
	 * Assigned by LoadAllComments on its background thread.
	 */
	private ImportProcessActivity ipa=null;
	/**
	 * Preferences file holding skipMessage, the saved state of the rating dialog's checkbox.
	 */
	public static final String PREFS_NAME = "MyPrefsFile1";
	public CheckBox dontShowAgain ;
	private SQLiteDatabase myDataBase;
	/**
	 * Taken from ImportProcessActivity so this screen opens the same file that DataBaseHelper
	 * prepares.
	 */
	private static String DB_NAME = ImportProcessActivity.DB_NAME;
	private static String DB_PATH = ImportProcessActivity.DB_PATH;
	ListView dialog_ListView;
	String[] listContent = { "Halal Food Finder Website", "Halal Food Finder Android"};
	String selectedOption ="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// All setup runs in one try, so an exception at any step is logged and ends setup: later
		// buttons get no listeners and the comment import never starts.
		try{
			super.onCreate(savedInstanceState);
			setContentView(R.layout.menu);
			locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
			addmosquebut1 = (ImageButton) findViewById(R.id.addmosquebutton);
			addmosquebut1.setOnClickListener(this);
			listView1 = (ListView)findViewById(R.id.listviewmain1);
			// The helper is used only to make sure the database exists and opens; it is closed
			// straight away, and a separate connection is opened below.
			DataBaseHelper dbHelper = new DataBaseHelper(this);
			try { 
				// A failure here is only logged, and setup goes on.
				dbHelper.createDataBase();
			} catch (IOException e) {
				Log.e("Err Menu CreateDB","Unable to create database");
			}
			try {
				dbHelper.openDataBase();
				dbHelper.close();
			}catch(SQLException sqle){
				Log.e("Err Menu openDB",sqle.getMessage()); 
			}
			// This connection stays open for the life of the activity and is closed in onDestroy.
			myDataBase = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null, SQLiteDatabase.OPEN_READWRITE); 
			TextView counttext = (TextView)findViewById(R.id.TextView_masjidCount);
			// A TextView scrolls a marquee only while selected, so this matters when the layout
			// uses marquee ellipsizing.
			counttext.setSelected(true); 
			// Right-justifies one space to width 35, giving 35 spaces. With 120 rows the text
			// becomes 35 spaces, the label, ":120" and 35 more spaces.
			String result = String.format("%"+35+"s", " ");
			counttext.setText(result+getString(R.string.masjidCount)+":"+countMasjid()+result);
			mosqueinfo = new ArrayList<HashMap<String,Object>>();
			// Must run after myDataBase is opened and mosqueinfo is created, since it queries the
			// one and clears and fills the other.
			searchDonate4masjid();
			// From-keys and view ids pair by position, so mosquename fills the name view and area
			// the address view; the coordinates stay in the maps but are not shown.
			adapter = new SimpleAdapter(this,mosqueinfo,R.layout.custom_row_view_for_array,new String[]{"mosquename","area","pincode","city","country"},new int[]{R.id.custom_row_view_name,R.id.custom_row_view_address,R.id.custom_row_view_pincode,R.id.custom_row_view_city,R.id.custom_row_view_country});
			listView1.setAdapter(adapter);
			listView1.setOnItemClickListener(this);
			// Long presses on rows open the searchmenu context menu, handled in
			// onContextItemSelected.
			registerForContextMenu(listView1);
			// Each provider the loop reaches is registered for updates every 1000 ms with no
			// minimum distance. When no provider has a last fix, every provider ends up
			// registered.
			List<String> providerList = locationManager.getAllProviders();
			Iterator<String> itr = providerList.iterator();
			while(itr.hasNext()){ 
				provider=itr.next();
				// Without fine location permission nothing is registered and location stays null,
				// so both location buttons lead to settings.
				if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
					locationManager.addGpsStatusListener(this);
					locationManager.requestLocationUpdates(provider, 1000, 0, this);
					location = locationManager.getLastKnownLocation(provider);
				}
				// Stops at the first provider, in getAllProviders order, that has a last known
				// fix. If none has one, location stays null until the first update arrives.
				if(location!=null){
					break;
				}
			}

			imgbut1 = (ImageButton) findViewById(R.id.imgbutton1);
			imgbut1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Each anonymous listener is attached to only this button, so the check holds
					// whenever the handler runs.
					if (v == imgbut1) {
						Intent i = new Intent(Menu.this,Tablayout.class);
						startActivity(i);
					}
				}
			});
			imgbut2 = (ImageButton) findViewById(R.id.imgbutton2);
			imgbut2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (v == imgbut2) {
						// Reads the comma-separated list of allowed providers; the nearby screen
						// opens only when a fix exists and that list contains gps.
						String provider = Settings.Secure.getString(getContentResolver(),Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
						if(location!=null && provider.contains("gps")){
							// Passes the class name of the screen to open under
							// FragmentHost.FRAGMENT.
							Intent i = new Intent(Menu.this,FragmentHost.class).putExtra(FragmentHost.FRAGMENT, NearbyMasjidActivity.class.getName());
							startActivity(i);

						}else{
							Toast.makeText(Menu.this, "Please Turn On GPS.", Toast.LENGTH_LONG).show();

							// With no fix, or with gps not allowed, the user is sent to the system
							// location settings after the toast.
							Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
							startActivity(intent);
						}
					}
				}
			});
			imgbut3 = (ImageButton) findViewById(R.id.imgbutton3);
			imgbut3.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (v == imgbut3) {
						Intent i = new Intent(Menu.this,FragmentHost.class).putExtra(FragmentHost.FRAGMENT, FavoritesList.class.getName());
						startActivity(i);
					}
				}
			});
			imgbut4 = (ImageButton) findViewById(R.id.imgbutton4);
			imgbut4.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (v == imgbut4) {
						Intent i = new Intent(Intent.ACTION_VIEW,Uri.parse("https://www.charity-portal.example/"));
						startActivity(i);
					}
				}
			});
			imgbut5 = (ImageButton) findViewById(R.id.imgbutton5);
			imgbut5.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (v == imgbut5) { 
						Intent i = new Intent(Intent.ACTION_VIEW,Uri.parse("http://bookstore.example"));
						startActivity(i);
					}
				}
			});
			salaattimebtn = (ImageButton) findViewById(R.id.salaattimebtn);
			salaattimebtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (v == salaattimebtn) {
						String provider = Settings.Secure.getString(getContentResolver(),Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
						// Unlike the nearby button, this needs only a fix; the provider string
						// read above is not checked.
						if(location!=null){
							Intent i = new Intent(Menu.this,FragmentHost.class).putExtra(FragmentHost.FRAGMENT, PrayerTimesActivity.class.getName());
							startActivity(i); 
						}else{
							Toast.makeText(Menu.this, "Please Turn On GPS.", Toast.LENGTH_LONG).show();

							Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
							startActivity(intent);
						}
					}
				}
			});
			halalplaystore = (ImageButton) findViewById(R.id.testbutton1);
			halalplaystore.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) { 
					Intent i = new Intent(Intent.ACTION_VIEW,Uri.parse("https://play.google.com/store/apps/details?id=icecream.halalfoodfinderlocale"));
					startActivity(i);
				}

			});
			recentuserfeedback = (ImageButton) findViewById(R.id.testbutton2);
			recentuserfeedback.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) { 
					Intent i = new Intent(Menu.this,Usertablayout.class);
					startActivity(i);
				}

			});	  
			// Starts the background comment import once the screen is set up.
			new LoadAllComments().execute();
		}catch(Exception e){
			Log.e("Err Menu onCreate",e.getMessage());
		}
	}  

// ------------------------------------START ---create option menu -----------------------------------------------------
	@Override
	public boolean onCreateOptionsMenu(android.view.Menu menu) {
		try{
			getMenuInflater().inflate(R.menu.activity_main, menu);
		}catch(Exception e){
			Log.e("Err Menu onCreateOpt",e.getMessage());
		}
		// Returns true so the menu is shown even when inflation failed and was only logged.
		return true;
	}
// ------------------------------------END ---create option menu -----------------------------------------------------
	
// ------------------------------------START ---option menu click listener -----------------------------------------------------
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		try{
			int id = item.getItemId();
			// The ids are tested with separate ifs, but an item has one id, so at most one branch
			// runs.
			if (id == R.id.menu_settings) {
				Intent i = new Intent(Menu.this,Aboutus.class);
				startActivity(i);
			}
			if(id==R.id.share_settings){
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				String stringtext = getString(R.string.mailapp)+"  https://play.google.com/store/apps/details?id=obdebex.finder";
				shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Mosque Finder Android by Example Apps");
				shareIntent.putExtra(Intent.EXTRA_TEXT, stringtext);
				// A chooser lets the user pick the app that receives the plain-text share.
				startActivity(Intent.createChooser(shareIntent, getString(R.string.shareappvia)));
			}
		}catch(Exception e){
			Log.e("Err Menu onOptItem",e.getMessage());
		}
		// Every item, known or not, is reported as handled.
		return true;
	}
// ------------------------------------END ---option menu click listener -----------------------------------------------------

	public void reload() {
		try {
			// Restarts the screen with its own launch intent. Finishing and then starting it runs
			// onCreate again, which reloads the count and list, and the zero transitions and
			// no-animation flag hide the swap.
			Intent intent = getIntent();
			overridePendingTransition(0, 0);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			finish();

			overridePendingTransition(0, 0);
			startActivity(intent);
		}catch(Exception e){
			Log.e("Err Menu reload",e.getMessage());
		}
	}

	
// ------------------------------------START ---search added mosque within one month -----------------------------------------------------
	public void searchDonate4masjid() {
		try{
			// One pattern formats both ends of the range. The query compares them with created as
			// text, which matches only if created is stored in this zero-padded form.
			SimpleDateFormat currentDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String todayDate = currentDate.format(new Date());
			System.out.println(todayDate);
			Calendar cal = Calendar.getInstance();
			// Subtracting one month keeps the day and time where it can: on the 15th at 10:00 the
			// range starts on the 15th of the month before at 10:00. From the 31st the day is
			// clamped to that earlier month's last day.
			cal.add(Calendar.MONTH, -1);
			String startDate = currentDate.format(cal.getTime());
			System.out.println(startDate);
			// Cleared first, so a repeat call replaces the rows the adapter shows rather than
			// appending to them.
			mosqueinfo.clear();
			// Newest rows come first, and BETWEEN includes both ends of the range.
			String sql = "select _id,favorites,mosquename,city,area,pincode,country,mosquelat,mosquelong from donate4masjid where created between" + " '"+ startDate + "' and "+  " '"+ todayDate + "' order by created desc";
			Cursor c = myDataBase.rawQuery(sql, null);
			// moveToFirst returns false on an empty result, leaving the list empty.
			if (c.moveToFirst()) {
				do {  
					HashMap<String, Object> hm = new HashMap<String,Object>();
					hm.put("id",c.getString(0));                       
					hm.put("favorites", c.getString(1));
					hm.put("mosquename",c.getString(2));
					hm.put("city", c.getString(3));
					hm.put("area", c.getString(4));
					hm.put("pincode", c.getString(5));
					hm.put("country", c.getString(6));              
					// Coordinates are kept as integer micro-degrees: 12.345678 becomes 12345678.
					// The cast truncates toward zero, so -0.0000019 gives -1.
					hm.put("mosquelat", (int)(c.getDouble(7) * 1E6));                //have to multiply by 1E6                                   
					hm.put("mosquelong",(int)(c.getDouble(8) * 1E6));               //have to multiply by 1E6
					mosqueinfo.add(hm); 
				} while (c.moveToNext());
			}
			c.close();
		}catch(Exception e){
			Log.e("Err Menu search",e.getMessage());
		}
	}
// ------------------------------------END ---search added mosque within one month -----------------------------------------------------	
	
// ------------------------------------START ---mosque details on item click-----------------------------------------------------	
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		try{
			// Only the mosque list delivers clicks here.
			if(parent== listView1){
				Intent i = new Intent(Menu.this,MosqueDetails.class);
				// A SimpleAdapter's row id is its position, so it indexes mosqueinfo directly;
				// each field is copied into the details intent under the same key.
				i.putExtra("id", (String) mosqueinfo.get((int) id).get("id"));
				i.putExtra("favorites", (String) mosqueinfo.get((int) id).get("favorites"));
				i.putExtra("mosquename", (String) mosqueinfo.get((int) id).get("mosquename"));
				i.putExtra("city", (String) mosqueinfo.get((int) id).get("city"));
				i.putExtra("area", (String) mosqueinfo.get((int) id).get("area"));
				i.putExtra("pincode", (String) mosqueinfo.get((int) id).get("pincode"));
				i.putExtra("country", (String) mosqueinfo.get((int) id).get("country"));
				// The coordinates travel as int extras in micro-degrees, as stored by
				// searchDonate4masjid.
				i.putExtra("mosquelat", ((Integer) mosqueinfo.get((int) id).get("mosquelat")).intValue());
				i.putExtra("mosquelong", ((Integer) mosqueinfo.get((int) id).get("mosquelong")).intValue());
				startActivity(i);
			}
		}catch(Exception e){
			Log.e("Err Menu onItemCl",e.getMessage());
		}
	}
// ------------------------------------END ---mosque details on item click-----------------------------------------------------	
	
// ------------------------------------START ---context menu for the mosque list-----------------------------------------------------
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		try{ 
			super.onCreateContextMenu(menu, v, menuInfo);
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.searchmenu, menu); 
		}catch(Exception e){
			Log.e("Err Menu onCreateCntx",e.getMessage());
		}
	}
// ------------------------------------END ---context menu for the mosque list-----------------------------------------------------
	
// ------------------------------------START ---Adds mosque to favorites list on long item click-----------------------------------------------------
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean rc = false;
		try{
			// The menu info carries the long-pressed row's position, which indexes mosqueinfo.
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
			switch (item.getItemId()) {
			case R.id.search_menuitem:
				// Writes T into that mosque's favorites column. The map in mosqueinfo keeps its
				// old value until the list is loaded again.
				myDataBase.execSQL("UPDATE donate4masjid SET favorites='T' WHERE _id="+ mosqueinfo.get(info.position).get("id"));
				rc = true;
				break;
			default:
				rc = super.onContextItemSelected(item);
				break;
			}
		}catch(Exception e){
			Log.e("Err Menu onCntxItem",e.getMessage());
		}
		// This is false when the update threw; otherwise it is true for this item, or the
		// superclass answer for other items.
		return rc;
	}
// ------------------------------------END ---Adds mosque to favorites list on long item click-----------------------------------------------------	
	
// ------------------------------------START ---rating dialog with checkbox on back button press -----------------------------------------------------
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		try{
			// Only the first back event counts, so holding the key does not build more dialogs.
			if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);   
				LayoutInflater li = LayoutInflater.from(context);
				View promptsView = li.inflate(R.layout.checkbox, null);
				// Kept in a field so both button handlers can read the checkbox state when they
				// are pressed.
				dontShowAgain = (CheckBox)promptsView.findViewById(R.id.skip);
				dontShowAgain.setVisibility(View.VISIBLE);
				alertDialogBuilder.setView(promptsView);
				alertDialogBuilder.setTitle(getString(R.string.likethisapp));
				alertDialogBuilder.setMessage(R.string.plsrate);
				alertDialogBuilder.setPositiveButton(getString(R.string.rateit),new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						// Both buttons save the checkbox as the string checked or NOT checked
						// under skipMessage, the key read further down.
						String skipMessage = "";
						if(dontShowAgain.isChecked()){
							skipMessage = "checked";
						}
						else{
							skipMessage = "NOT checked";
						}
						// commit writes synchronously, so the value is stored before the store
						// page opens.
						SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
						SharedPreferences.Editor editor = settings.edit();
						editor.putString("skipMessage", skipMessage);
						editor.commit();
						Intent i = new Intent(Intent.ACTION_VIEW,Uri.parse("https://play.google.com/store/apps/details?id=obdebex.finder&reviewId=0"));
						startActivity(i);
					}
				});
				alertDialogBuilder.setNegativeButton(getString(R.string.noty), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,	int id) {
						// Saves the checkbox the same way as the rating button, then only closes
						// the dialog.
						String skipMessage = "";
						if(dontShowAgain.isChecked()){
							skipMessage = "checked";
						}
						else{
							skipMessage = "NOT checked";
						}
						SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
						SharedPreferences.Editor editor = settings.edit();
						editor.putString("skipMessage", skipMessage);
						editor.commit();
						dialog.cancel();
					}
				});	
				// A missing key defaults to NOT checked, so the dialog keeps appearing until a
				// button is pressed with the box ticked; the comparison ignores case.
				SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
				if (!settings.getString("skipMessage", "NOT checked").equalsIgnoreCase("checked")){
					final AlertDialog alertD = alertDialogBuilder.create();
					alertD.show();
					// Handled here, so the back press does not also close this screen.
					return true;
			}else
				{
				// Once opted out, back opens the home screen and then falls through to the default
				// back handling below.
				AppExit();
				}	
			}  
			// Other keys, and back after AppExit, get the default handling.
			return super.onKeyDown(keyCode, event) ;
		}catch(Exception e){
			Log.e("Err Menu onKeyDwn",e.getMessage());
			// On an exception the key is reported as not handled.
			return false;
		} 
	}
// ------------------------------------END ---rating dialog with checkbox on back button press-----------------------------------------------------
	
// ------------------------------------START ---prompt to exit the app----------------------------------------------------------
	public void prompExit(){
		try{
			// The dialog cannot be cancelled, so only Yes, which calls AppExit, or No closes it.
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
			alertDialogBuilder.setMessage("Would You Like to Exit?")
			.setCancelable(false)
			.setPositiveButton("Yes",
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,
						int id) {
					AppExit();
				}
			})

			.setNegativeButton("No",
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});

			// create alert dialog
			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show(); 
		}catch(Exception e){
			Log.e("Err Menu onPrompt",e.getMessage());
		}
	}
// ------------------------------------END ---prompt to exit the app-----------------------------------------------------
	
// ------------------------------------START ---App exit function-----------------------------------------------------
	public void AppExit() {
		try{
			// Brings up the home screen in a new task instead of finishing, so this activity stays
			// in its task in the background.
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}catch(Exception e){
			Log.e("Err Menu appEx",e.getMessage());
		}
	}
// ------------------------------------END ---App exit function-----------------------------------------------------
	
// ------------------------------------START ---Add mosque button press -----------------------------------------------------
	@Override
	public void onClick(View v) {
		try{
			// Only the add-mosque button has this activity as its click listener.
			if(v==addmosquebut1){
				Intent i = new Intent(Menu.this,AddMosqueActivity.class);
				startActivity(i);
			}
		}catch(Exception e){
			Log.e("Err Menu onClick",e.getMessage());
		}
	}
// ------------------------------------END ---Add mosque button press -----------------------------------------------------
	
// ------------------------------------START ---Get total mosque count from database -----------------------------------------------------
	public int countMasjid() {
		int rc=0;
		try{
			// Loads the whole table into a cursor and returns its row count; an empty table or an
			// error returns 0.
			String sql1 = "SELECT * FROM donate4masjid ";
			Cursor c2 = myDataBase.rawQuery(sql1, null);
			if (c2.getCount() > 0) { 
				System.out.println("Number of Masjid::::"+c2.getCount());
				rc = c2.getCount();
				c2.close();
				return rc;
			}
			c2.close();
		}catch(Exception e){
			Log.e("Err Menu countMaj",e.getMessage());
		}
		return rc;
	}
// ------------------------------------END ---Get total mosque count from database -----------------------------------------------------	

// --------------------------------START - Location Listener class methods---------------------------------------
	@Override 
	public void onLocationChanged(Location newLocation) {
		// Each update replaces the fix that the location buttons read, with no filtering by
		// accuracy or provider.
		location = newLocation;
	}
	@Override
	public void onProviderDisabled(String providerName) {
	}
	@Override
	public void onProviderEnabled(String providerName) {
	}
	@Override
	public void onStatusChanged(String providerName, int status, Bundle extras) {
	}
	@Override
	public void onGpsStatusChanged(int event) {

	}
	@Override
	protected void onDestroy() {
		try{
			// Unregisters both listeners added in onCreate; a failure here is logged, and the
			// connection is still closed.
			locationManager.removeUpdates(this);
			locationManager.removeGpsStatusListener(this);
		}catch(Exception e){
			Log.e("Err Menu onDestroy",e.getMessage());
		}
		// myDataBase is null if onCreate failed before opening it.
		if(myDataBase!=null)
			myDataBase.close();
		super.onDestroy();
	}
// --------------------------------END - Location Listener class methods---------------------------------------


// ----------------------------Async Task Class Start---------------------------------------
	class LoadAllComments extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected String doInBackground(String... args) {
			try{
				ipa = new ImportProcessActivity();
				ipa.importComments();
			}catch(Exception e){
				Log.e("Err Menu LAC1",e.getMessage());
			}
			return null;
		}
		/**
		 * Posts an empty runnable to the UI thread, so nothing on screen changes when the import
		 * ends.
		 */
		protected void onPostExecute(String result) {
			runOnUiThread(new Runnable() {
				@SuppressWarnings("deprecation")
				public void run() {
				}
			}); 
		}
	}
// -----------------------------Async Task Class End--------------------------------------



}
