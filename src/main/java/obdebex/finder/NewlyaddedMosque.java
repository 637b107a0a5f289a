/*
 * Shows the donate4masjid rows created during the last month, newest first, as a list read from
 * the app's local SQLite file. onCreateView prepares the database through DataBaseHelper, opens
 * its own read-write handle, fills mosqueinfo through searchDonate4masjid and binds that list to a
 * SimpleAdapter, so a list position is also an index into mosqueinfo. Tapping a row opens
 * MosqueDetails with that row's fields, and a long press offers a menu item that sets the row's
 * favorites column to 'T'. The database handle is shared by the query and the update and is closed
 * in onDestroyView.
 */
package obdebex.finder;

import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class NewlyaddedMosque extends Fragment implements AdapterView.OnItemClickListener
{
	/**
	 * The file path is DB_PATH followed directly by DB_NAME, taken from ImportProcessActivity so
	 * both screens use the same database file.
	 */
	private static String DB_PATH=ImportProcessActivity.DB_PATH;
	private static String DB_NAME=ImportProcessActivity.DB_NAME;

	private SQLiteDatabase myDataBase;
	private SimpleAdapter adapter;
	private ListView listView1;
	/**
	 * Holds one map per row: id, favorites, mosquename, city, area, pincode and country are
	 * Strings, while mosquelat and mosquelong are Integers in millionths of a degree.
	 */
	private ArrayList<HashMap<String, Object> > mosqueinfo; 

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		try {
			View v = inflater.inflate(R.layout.newlyaddedmosque,container,false);

			listView1 =  (ListView) v.findViewById(R.id.listviewmain1); 
			DataBaseHelper myDbHelper = new DataBaseHelper(getActivity());

			try {
				// A failure here is only logged, and setup goes on to open the file anyway.
				myDbHelper.createDataBase();
			} catch (IOException ioe) {
				Log.e("Err NewlyAM createDB", ioe.getMessage());
			}

			try {
				// The helper's connection is closed at once, so this only checks that the file
				// opens; the fragment's queries use the handle opened below.
				myDbHelper.openDataBase();
				myDbHelper.close();
			}catch(SQLException sqle){
				Log.e("Err NewlyAM openDB", sqle.getMessage());
			}
			// This handle stays open until the view is destroyed, for the fragment's queries and for
			// the favorites update in onContextItemSelected.
			myDataBase = SQLiteDatabase.openDatabase(DB_PATH+DB_NAME, null, SQLiteDatabase.OPEN_READWRITE);

			mosqueinfo = new ArrayList<HashMap<String, Object>>();
			// This must follow the open and the list creation, because the query uses myDataBase
			// and fills mosqueinfo.
			searchDonate4masjid();

			// The key and view-id arrays pair by position, so mosquename goes to the name view,
			// area to the address view, and so on; id, favorites and the coordinates are not
			// displayed.
			adapter = new SimpleAdapter(getActivity(), mosqueinfo, R.layout.custom_row_view_for_array,
					new String[] {"mosquename","area","pincode","city","country"}, new int[] {R.id.custom_row_view_name,R.id.custom_row_view_address,R.id.custom_row_view_pincode,R.id.custom_row_view_city,R.id.custom_row_view_country});

			listView1.setAdapter(adapter);
			listView1.setOnItemClickListener(this);
			// Without this registration, a long press would never reach onCreateContextMenu.
			registerForContextMenu(listView1);

			return v;
		}
		catch(Exception ex)
		{
			// Any setup failure yields a null view, so the fragment shows nothing.
			Log.e("Err NewlyAM onCreate", ex.getMessage());
			return null;
		}
	}

	/**
	 * The window runs from one month before now up to now, and both bounds use the same
	 * zero-padded format, so the text comparison on created follows time order.
	 */
	public void searchDonate4masjid()
	{
		try {
			Cursor dbCursor = null;
			DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date date = new Date();
			String toDate = dateFormat.format(date);
			System.out.println(toDate);

			Calendar cal1 = Calendar.getInstance();
			// Calendar keeps the date valid by clamping the day, so day 31 becomes day 30 when the
			// previous month has only 30 days.
			cal1.add(Calendar.MONTH, -1);
			Date d = cal1.getTime();
			String fromDate = dateFormat.format(d);
			System.out.println(fromDate);

			// Clearing first means a repeated call replaces the list instead of appending to it.
			mosqueinfo.clear();

			String query = "select _id,favorites,mosquename,city,area,pincode,country,mosquelat,mosquelong from donate4masjid where created between '"+fromDate+"' and '"+toDate+"' order by created desc";
			dbCursor = myDataBase.rawQuery(query, null);

			// moveToFirst returns false on an empty result, which leaves the list empty.
			if (dbCursor.moveToFirst()) {

				do {
					HashMap<String, Object> hmap = new HashMap<String, Object>();
					hmap.put("id",dbCursor.getString(0));
					hmap.put("favorites",dbCursor.getString(1));
					hmap.put("mosquename",dbCursor.getString(2));
					hmap.put("city",dbCursor.getString(3));
					hmap.put("area",dbCursor.getString(4));
					hmap.put("pincode",dbCursor.getString(5));
					hmap.put("country",dbCursor.getString(6));
					// Coordinates are scaled by a million and truncated, so 12.3456789 is stored
					// as 12345678.
					hmap.put("mosquelat",(int) (dbCursor.getDouble(7)*1E6));
					hmap.put("mosquelong",(int) (dbCursor.getDouble(8)*1E6));
					mosqueinfo.add(hmap);
				}

				while (dbCursor.moveToNext());
			}
			dbCursor.close();
		}
		catch(Exception ex)
		{
			Log.e("Err NewlyAM search", ex.getMessage());
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long id) {
		try {
			if (arg0 == listView1) 
			{
				Intent i = new Intent(getActivity(), MosqueDetails.class);
				// SimpleAdapter reports each row's position as its id, which is why id can index
				// mosqueinfo.
				i.putExtra("id", (String) mosqueinfo.get((int) id).get("id"));
				i.putExtra("favorites", (String) mosqueinfo.get((int) id).get("favorites"));
				i.putExtra("mosquename", (String) mosqueinfo.get((int) id).get("mosquename"));
				i.putExtra("city", (String) mosqueinfo.get((int) id).get("city"));
				i.putExtra("area", (String) mosqueinfo.get((int) id).get("area"));
				i.putExtra("pincode", (String) mosqueinfo.get((int) id).get("pincode"));
				i.putExtra("country", (String) mosqueinfo.get((int) id).get("country"));
				// The cast unboxes the Integer stored by searchDonate4masjid, so the detail screen
				// receives microdegrees.
				i.putExtra("mosquelat", (int) mosqueinfo.get((int) id).get("mosquelat"));
				i.putExtra("mosquelong", (int) mosqueinfo.get((int) id).get("mosquelong"));

				startActivity(i);
			}
		} catch (Exception e) {
			Log.e("Err NewlyAM seach", e.getMessage());
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		try {
			super.onCreateContextMenu(menu, v, menuInfo);
			MenuInflater inflater = getActivity().getMenuInflater();
			inflater.inflate(R.menu.searchmenu, menu);
		} catch (Exception e) {
			Log.e("Err NewlyAM onCreaCntx", e.getMessage());
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// info.position is the index of the long-pressed row in mosqueinfo.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		try {
			if (item.getItemId() == R.id.search_menuitem) {
				// Only the database row changes; the favorites value in mosqueinfo keeps its
				// loaded value until the list is queried again.
				myDataBase.execSQL("UPDATE donate4masjid SET favorites='T' WHERE _id="+mosqueinfo.get(info.position).get("id"));	
				return true;
			} else {
				return super.onContextItemSelected(item);
			}
		}
		catch (Exception ex)
		{
			Log.e("Err NewlyAM onCntxSe", ex.getMessage());
			return false;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The handle is null when onCreateView failed before opening it.
		if (myDataBase != null) {
			myDataBase.close();
		}
	}
}
