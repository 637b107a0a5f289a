/*
 * Provides a live search over the local donate4masjid table: each change to the text box re-runs a
 * LIKE query across five columns and rebinds the list through a SimpleCursorAdapter. Tapping a row
 * opens MosqueDetails with that row's values, and long-pressing a row offers a menu item that
 * marks it as a favorite. The database handle opened in onCreate is shared by the search, the
 * click handler and the favorite update.
 */
package obdebex.finder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import java.io.IOException;

public class ArrayActivity extends Activity implements AdapterView.OnItemClickListener {

	private static String DB_PATH = ImportProcessActivity.DB_PATH;                                         
	private static String DB_NAME = ImportProcessActivity.DB_NAME; 

	private EditText view1;
	private ListView listView1;  
	private SQLiteDatabase myDataBase;

	private SimpleCursorAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		try{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.array);

		view1 = (EditText) findViewById(R.id.editText1);
		listView1 = (ListView) findViewById(R.id.listView1);
		// Needed so that a long press on a row opens the menu built in onCreateContextMenu.
		registerForContextMenu(listView1);
		InputMethodManager imm = (InputMethodManager)getApplicationContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the soft keyboard when the screen opens.
		imm.hideSoftInputFromWindow(this.getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

		view1.addTextChangedListener(new TextWatcher(){
			public void afterTextChanged(Editable s){

			}
			public void  beforeTextChanged(CharSequence s,int start,int count, int after){
			
			}
			public void onTextChanged(CharSequence s,int start,int before,int count){
				// Runs one query per keystroke, so typing "abc" queries three times, for "a", "ab"
				// and "abc".
				searchDonate4masjid();
			}
		});
		
		 DataBaseHelper myDbHelper = new DataBaseHelper(this);                         
	        
         try {
         	myDbHelper.createDataBase();  
         } 
         catch (IOException ioe) {
         	// Failures in these two steps are only logged, so openDatabase below is still
         	// attempted; if it throws, myDataBase stays null and each later search fails and is
         	// logged.
         	Log.e("Err ARRACT createDB" ,ioe.getMessage());
         }

         try {

         	myDbHelper.openDataBase();
         	myDbHelper.close();

         }catch(SQLException sqle){
         	Log.e("Err ARRACT openDB" ,sqle.getMessage());
         }

         myDataBase = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null, SQLiteDatabase.OPEN_READWRITE);
		}catch(Exception e){
			Log.e("Err ARRACT onCrea" ,e.getMessage());
		}
	
	}

	public void searchDonate4masjid(){
		
		try{
		// Typing "ber" gives "%ber%"; in SQLite LIKE(X,Y) means Y LIKE X, so a row matches when
		// any of the five columns contains the text, ignoring ASCII case, and an empty box gives
		// "%%", which matches every non-null value.
		String pattern = "%" + view1.getText() + "%";
		// _id is selected because SimpleCursorAdapter needs that column; the column order fixes
		// the indexes used below: 2 is mosquename, 3 city, 4 area, 5 pincode and 6 country.
		Cursor searchCursor = myDataBase.rawQuery("select _id,favorites,mosquename,city,area,pincode,country,mosquelat,mosquelong from donate4masjid where LIKE(?,mosquename)"
				+ " or LIKE(?,city)"
				+ " or LIKE(?,area)"
				+ " or LIKE(?,pincode)"
				+ " or LIKE(?,country)"
				+ " order by _id", new String[] { pattern, pattern, pattern, pattern, pattern });

		// Closes the previous search's cursor before its adapter is replaced, so each keystroke
		// does not leave one cursor open.
		if (adapter != null) {
			adapter.getCursor().close();
		}
		// Create a simple cursor adapter for the definitions and apply them to the ListView
			adapter = new SimpleCursorAdapter(this, R.layout.custom_row_view_for_array,
				searchCursor, new String[] { searchCursor.getColumnName(2),
					searchCursor.getColumnName(4), searchCursor.getColumnName(5),
					searchCursor.getColumnName(3), searchCursor.getColumnName(6) },
					new int[] { R.id.custom_row_view_name, R.id.custom_row_view_address, R.id.custom_row_view_pincode,
					R.id.custom_row_view_city, R.id.custom_row_view_country });

		// The area column fills the address view of each row.
		listView1.setAdapter(adapter);
		listView1.setOnItemClickListener(this);
			   adapter.notifyDataSetChanged(); 

	}catch(Exception e){
		Log.e("Err ARRACT searchDB" ,e.getMessage());
	}
	}

	public void onItemClick(AdapterView< ? > l, android.view.View v, int position, long id) {
		
		try{
		if (l == listView1) {

			// The item at a position is the adapter's cursor, already moved to that row.
			Cursor searchCursor = (Cursor) l.getItemAtPosition(position);
			Intent i = new Intent(this, MosqueDetails.class);

			i.putExtra("id",searchCursor.getString(searchCursor.getColumnIndexOrThrow("_id")));
			i.putExtra("favorites",searchCursor.getString(searchCursor.getColumnIndexOrThrow("Favorites")));
			i.putExtra("mosquename",searchCursor.getString(searchCursor.getColumnIndexOrThrow("MosqueName")));
			i.putExtra("city",searchCursor.getString(searchCursor.getColumnIndexOrThrow("City")));
			i.putExtra("area",searchCursor.getString(searchCursor.getColumnIndexOrThrow("Area")));
			i.putExtra("pincode",searchCursor.getString(searchCursor.getColumnIndexOrThrow("Pincode")));
			i.putExtra("country",searchCursor.getString(searchCursor.getColumnIndexOrThrow("Country")));
			// coordinates are passed as microdegrees
			i.putExtra("mosquelat",(int) (Double.valueOf(searchCursor.getString(searchCursor.getColumnIndexOrThrow("Mosquelat"))) * 1E6));
			// A stored value of 12.3456789 becomes 12345678, because the int cast truncates; a
			// null or non-numeric latitude or longitude throws, and then the activity is not
			// started.
			i.putExtra("mosquelong",(int) (Double.valueOf(searchCursor.getString(searchCursor.getColumnIndexOrThrow("Mosquelong"))) * 1E6));

			startActivity(i);
		}
		}catch(Exception e){
			Log.e("Err ARRACT onItCLi" ,e.getMessage());
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo){
		
		try{
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater mi = getMenuInflater();
		// Inflates the menu that holds the favorite item.
		mi.inflate(R.menu.searchmenu ,menu);
		}catch(Exception e){
			Log.e("Err ARRACT onCreaCntx" ,e.getMessage());
		}
	}

	public boolean onContextItemSelected(MenuItem menuItem){
		
		try{
		AdapterView.AdapterContextMenuInfo menuInfo =(AdapterView.AdapterContextMenuInfo)menuItem.getMenuInfo();
		if(menuItem.getItemId() == R.id.search_menuitem){
			// Get the cursor of the long-pressed row and mark it as favorite
			Cursor searchCursor = (Cursor) listView1.getItemAtPosition(menuInfo.position);
			// Sets favorites to 'T' for the pressed row's _id; returning true marks the menu event
			// as handled.
			myDataBase.execSQL("UPDATE donate4masjid SET favorites='T' WHERE _id="+searchCursor.getString(searchCursor.getColumnIndexOrThrow("_id")));
			return true;	
		}
		else{
			return super.onContextItemSelected(menuItem);
		}
		}catch(Exception e){
			Log.e("Err ARRACT onCntxSel" ,e.getMessage());
			// Any exception reports the item as not handled.
			return false;
		}
	}
}
