/*
 * A fragment that lists stored comments. It opens the shared SQLite database in onCreateView,
 * fills commentsList from the Comments table, and binds it to a ListView through a SimpleAdapter.
 * Tapping a row loads that mosque's record from donate4masjid and opens MosqueDetails. The
 * database handle lives from onCreateView until onDestroyView closes it, and onItemClick relies on
 * both it and commentsList still being in place.
 */
package obdebex.finder;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class Usercomments extends Fragment implements AdapterView.OnItemClickListener{
	private TextView noComments;
	/**
	 * Database location comes from ImportProcessActivity, so both classes open the same file.
	 */
	private static String DB_PATH = ImportProcessActivity.DB_PATH;
	private static String DB_NAME = ImportProcessActivity.DB_NAME;
	private SQLiteDatabase myDataBase;
	/**
	 * One map per comment row, keyed by the adapter's "from" names; its index matches the list
	 * position.
	 */
	ArrayList<HashMap<String, String>> commentsList;
	private ListView listViewMain;
	@Override
    public View onCreateView(LayoutInflater infalter,ViewGroup vg,Bundle savedInstanceState){
		try{
			View  vi = infalter.inflate(R.layout.usercomments, vg, false);
			// The database must be open before commentList runs, since that method queries it
			// straight away.
			myDataBase =SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null,SQLiteDatabase.OPEN_READWRITE);
			listViewMain = (ListView) vi.findViewById(R.id.listviewMain);
			commentList();
			// The adapter copies each map key into the view id at the same index, for example
			// "subject" into R.id.subjectmain.
			SimpleAdapter adapter = new SimpleAdapter(getActivity(), commentsList,
			  R.layout.user_comments_list_item_all, new String[] { "itemid","name","devicename","subject","createdDate"}, new int[] {
			    R.id.itemidmain,R.id.namemain,R.id.devicename,R.id.subjectmain,R.id.createdDatemain});
			// With no rows, only the empty-list label is set and no adapter or click listener is
			// attached.
			if(commentsList.size()==0){
				noComments = (TextView) vi.findViewById(R.id.noCommentsLabelmain);
				noComments.setText(getString(R.string.noComment));
			}else{
				noComments = (TextView) vi.findViewById(R.id.noCommentsLabelmain);
				noComments.setText("");
				listViewMain.setAdapter(adapter);
				listViewMain.setOnItemClickListener(this);
			}
			return vi;
		}catch(Exception e){
			Log.e("Err userCom onCreate",e.getMessage());
		}
		// Reached only after an exception, leaving the fragment without a view.
		return null;
    }
	@Override
	public void onDestroyView(){
		super.onDestroyView();
		if(myDataBase!=null)
			myDataBase.close();
	}
	public void commentList(){
		try{
			commentsList = new ArrayList<HashMap<String, String>>();
			// Rows come newest first by createdDate. Column indexes below follow this select list:
			// 1 is itemID, 4 is devicename, 5 is subject and 9 is createdDateM.
			Cursor c = myDataBase.rawQuery("select _id,itemID,name,email,devicename,subject,description,ratings,createdDate,createdDateM FROM Comments where app='MFAPP' order by createdDate desc", null);  
			if (c.moveToFirst() ) {
				 do {
					HashMap<String, String> map = new HashMap<String, String>();  
					map.put("itemid", c.getString(1));
					map.put("devicename", c.getString(4));
					map.put("subject", c.getString(5));
					// Index 9 is createdDateM, not the createdDate column used for ordering.
					map.put("createdDate", c.getString(9));
					String name="";
					// itemID must parse as an integer or the exception ends the whole list build.
					// If several rows match, the last mosquename wins; if none match, the name
					// stays empty.
					Cursor  c2 = myDataBase.rawQuery("select mosquename from donate4masjid where _id="+Integer.parseInt(c.getString(1)), null);
					if (c2.moveToFirst() ) {
						 do {
							 name=c2.getString(0).trim();
						}while (c2.moveToNext());
					}
					c2.close();
					map.put("name", name);
					commentsList.add(map);
				 }while (c.moveToNext());
			}
			c.close();
		}catch(Exception e){
			Log.e("Err userCom list",e.getMessage());
		}
    }
	@Override
	public void onItemClick(AdapterView<?> a, View arg1, int position, long id) {
		Intent it;
		try{
			if(a==listViewMain){
					it= new Intent(getActivity(), MosqueDetails.class);
					// SimpleAdapter reports the position as the item id, so id indexes
					// commentsList.
					Cursor c = myDataBase.rawQuery("select _id,favorites,mosquename,city,area,pincode,country,mosquelat,mosquelong from donate4masjid where _id="+Integer.parseInt(commentsList.get((int)id).get("itemid")), null);  
					if (c.moveToFirst()) {
						 do { 
							it.putExtra("id", c.getString(0));
							it.putExtra("favorites", c.getString(1));
							it.putExtra("mosquename", c.getString(2));
							it.putExtra("city", c.getString(3));
							it.putExtra("area", c.getString(4));
							it.putExtra("pincode", c.getString(5));
							it.putExtra("country", c.getString(6));
							// Coordinates travel as whole microdegrees, so 12.345678 becomes
							// 12345678.
							it.putExtra("mosquelat",(int)(c.getDouble(7)*1E6));
							it.putExtra("mosquelong",(int)(c.getDouble(8)*1E6));
						}while (c.moveToNext());
					}
					c.close();
					startActivity(it);
			}
		}catch(Exception e){
			Log.e("Err userCom onIteMc",e.getMessage());
		}
	}
	
}
