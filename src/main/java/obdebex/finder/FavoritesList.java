/*
 * Shows the mosques whose favorites column is 'T', opens a mosque's details when its row is
 * tapped, and un-favorites a mosque from a long-press menu. onCreateView makes sure the database
 * file exists through DataBaseHelper, then opens its own read-write handle, which stays open until
 * onDestroyView. refreshDonate4masjid refills favoritemosq, the list behind the SimpleAdapter. The
 * row tap handler and the context-menu handler both read rows from that list, and the menu handler
 * writes to the table and then refreshes it.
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
import java.util.ArrayList;
import java.util.HashMap;

public class FavoritesList extends Fragment implements AdapterView.OnItemClickListener{

	private SimpleAdapter adapter;
	/**
	 * The adapter holds this same list, so it is always cleared and refilled in place, never
	 * replaced with a new list.
	 */
	private ArrayList<HashMap<String, Object>> favoritemosq;
	private ListView listViewFavoriteslist;
	private static String DB_PATH= ImportProcessActivity.DB_PATH;
	private static String DB_NAME = ImportProcessActivity.DB_NAME;
	private SQLiteDatabase myDataBase; 
	View rootView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		try
		{
		View rootView = inflater.inflate(R.layout.favoriteslist, container, false);
		listViewFavoriteslist = (ListView) rootView.findViewById(R.id.favoriteslistview1);
		favoritemosq = new ArrayList<HashMap<String,Object>>();
		adapter = new SimpleAdapter(getActivity(),
				favoritemosq,
				R.layout.custom_row_view_for_array,
				new String[] { "mosquename","area","pincode","city","country" },
				new int[] { R.id.custom_row_view_name,R.id.custom_row_view_address,R.id.custom_row_view_pincode,R.id.custom_row_view_city,R.id.custom_row_view_country});
		listViewFavoriteslist.setAdapter(adapter);
		listViewFavoriteslist.setOnItemClickListener(this);
		registerForContextMenu(listViewFavoriteslist);
		DataBaseHelper myDbHelper = new DataBaseHelper(getActivity()); 		     		
		try {
  			// Copies the bundled database from the assets only when the file is missing, so later
  			// visits keep the user's favorites.
  			myDbHelper.createDataBase();
		} catch (IOException ioe) {
	    	Log.e("Err Favorites createBD","Unable to create database");			    		
		}

		try {
	        	myDbHelper.openDataBase();
			myDbHelper.close();
		}catch(SQLException sqle){
	    	Log.e("Err Favorites openDB",sqle.getMessage());			    		
		}
		
		String myPath = DB_PATH + DB_NAME;
		// This read-write handle stays open until onDestroyView and is needed for the favorite
		// update in onContextItemSelected.
		myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);		
			
		refreshDonate4masjid();
		return rootView;
		}
		catch(Exception ex)
		{
	    	Log.e("Err Favorites oncreate",ex.getMessage());			    		
			// On any failure the fragment shows no view at all.
			return null;
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if(myDataBase != null)
			myDataBase.close();
	}
	
	private void refreshDonate4masjid() {
		try
		{
		favoritemosq.clear();
		// The column order here fixes the cursor indexes used below, 0 for _id through 8 for
		// mosquelong.
		Cursor cursor2 = myDataBase.rawQuery("select _id,favorites,mosquename,city,area,pincode,country,mosquelat,mosquelong from donate4masjid where favorites='T' order by _id", null);
		if(cursor2.moveToFirst())
		{
			do
			{
				HashMap<String, Object> map = new HashMap<String, Object>();
		    	map.put("id", cursor2.getString(0));
		    	map.put("favorites", cursor2.getString(1));
		    	map.put("mosquename", cursor2.getString(2));
		    	map.put("city", cursor2.getString(3));
		    	map.put("area", cursor2.getString(4));				    			
		    	map.put("pincode", cursor2.getString(5));				    			
		    	map.put("country", cursor2.getString(6));
		    	// Coordinates are stored as whole microdegrees. For example, 12.9716 becomes
		    	// 12971600.0 and then 12971600, and -0.12785 becomes -127850, because the cast
		    	// drops the fraction toward zero.
		    	map.put("mosquelat", (int) (cursor2.getDouble(7)*1E6));
		    	map.put("mosquelong", (int) (cursor2.getDouble(8)*1E6));
		    	favoritemosq.add(map);
			}
			while(cursor2.moveToNext());
		}
		cursor2.close();
		// The adapter is not told when the list changes in place, so this call is needed to redraw
		// the rows.
		adapter.notifyDataSetChanged();
		}
		catch(Exception ex)
		{
	    	Log.e("Err Favorites refresh",ex.getMessage());			    		
		}
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	{
		try
		{
		if(parent == listViewFavoriteslist)
		{
			Intent selectedMosqueOntheMap = new Intent(getActivity(), MosqueDetails.class);			
	    	// For a SimpleAdapter the row id equals its position, so id indexes favoritemosq the
	    	// same way the position would.
	    	selectedMosqueOntheMap.putExtra("id",(String) favoritemosq.get((int)id).get("id"));
	    	selectedMosqueOntheMap.putExtra("favorites",(String) favoritemosq.get((int)id).get("favorites"));
	    	selectedMosqueOntheMap.putExtra("mosquename", (String) favoritemosq.get((int)id).get("mosquename")); 
	    	selectedMosqueOntheMap.putExtra("city", (String) favoritemosq.get((int)id).get("city"));
	    	selectedMosqueOntheMap.putExtra("area", (String) favoritemosq.get((int)id).get("area"));
	    	selectedMosqueOntheMap.putExtra("pincode", (String) favoritemosq.get((int)id).get("pincode"));
	    	selectedMosqueOntheMap.putExtra("country", (String) favoritemosq.get((int)id).get("country"));
	    	// This unboxes the Integer stored by refreshDonate4masjid, so the map value must stay
	    	// an Integer.
	    	selectedMosqueOntheMap.putExtra("mosquelat", (int) favoritemosq.get((int)id).get("mosquelat"));
	    	selectedMosqueOntheMap.putExtra("mosquelong", (int) favoritemosq.get((int)id).get("mosquelong"));			    			
	    	startActivity(selectedMosqueOntheMap);			
		}
		}
		catch(Exception ex)
		{
	    	Log.e("Err Favorites onItmCl",ex.getMessage());			    		
		}
	}
	
     @Override
     public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
     try
     {
     	super.onCreateContextMenu(menu, v, menuInfo);
     	MenuInflater inflater = getMenuInflater();
     inflater.inflate(R.menu.favorite_menu, menu);     
     }
     catch(Exception ex)
     {
     	Log.e("Err Favorites oncrtCntx",ex.getMessage());			    		
     }
     }

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
	try
	{
		// info.position is the long-pressed row's index in favoritemosq.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
	
		if(item.getItemId() == R.id.favorite_menuitem)
		{
			// After the flag is set to 'F', the refresh drops this row because the query selects
			// only 'T' rows.
			String updateSql = "UPDATE donate4masjid SET favorites='F' WHERE _id="+favoritemosq.get(info.position).get("id"); 			
			myDataBase.execSQL(updateSql);
			refreshDonate4masjid();
		}
		else
		{
			// Items other than the favorite entry go to the default handling, and this method
			// returns true only when it handled the item itself.
			return super.onContextItemSelected(item);    		
		}
		return true;
	}
	catch(Exception ex)
	{
		Log.e("Err Favorites onCntxSel",ex.getMessage());			    		
		return false;
	}
	}

	private MenuInflater getMenuInflater() {
		return getActivity().getMenuInflater();
	}

}
