/*
 * An activity that lists vote tallies on mosque status from the masjidstatus table, newest first.
 * onCreate opens the shared database and calls commentList, which builds the rows and also
 * attaches the adapter and click listener. A tap looks up the mosque by its itemID and opens
 * MosqueDetails with its details. The database stays open until onDestroy.
 */
package obdebex.finder;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class Usermasjidstatus extends Activity implements AdapterView.OnItemClickListener{
	private TextView noComments;
	private static String DB_PATH = ImportProcessActivity.DB_PATH;
	private static String DB_NAME = ImportProcessActivity.DB_NAME;
	private SQLiteDatabase myDataBase;
	/**
	 * Indexed by list position; onItemClick reads itemid from the entry at the tapped position.
	 */
	ArrayList<HashMap<String, String>> commentsList;
	private ListView listViewMain;
	@Override
    protected void onCreate(Bundle savedInstanceState) { 
        try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.usercomments);
			myDataBase =SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null,SQLiteDatabase.OPEN_READWRITE);
			listViewMain = (ListView) findViewById(R.id.listviewMain);
			// Runs after the database is opened and listViewMain is found, because it uses both.
			commentList();
        }catch(Exception e){
        	Log.e("Err userMSt onCreate", e.getMessage());
        }
    }
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (myDataBase != null) {
			myDataBase.close();
		}
	}
	public void commentList(){
		try{
			commentsList = new ArrayList<HashMap<String, String>>();
			// Column indexes: 1 itemID, 2 available, 3 locked, 4 notavailable, 5 email, 7
			// createdDateM.
			Cursor c = myDataBase.rawQuery("select _id,itemID,available,locked,notavailable,email,createdDate,createdDateM FROM masjidstatus order by createdDate desc", null);  
			try {
			if (c.moveToFirst()) {
				 do {
					HashMap<String, String> map = new HashMap<String, String>();  
					map.put("itemid", c.getString(1));
					// The "devicename" slot holds a built sentence. Only the text before "@" in
					// the email is shown, so "user@host" with counts 3, 0, 1 starts "user has
					// voted…" and then lists each count on its own line.
					map.put("devicename", c.getString(5).split("@")[0]+" has voted for Mosque activity as \nAvailable :"+c.getString(2)+" times \nLocked :"+c.getString(3)+" times \nNotAvailable :"+c.getString(4)+" times");
					map.put("subject", "Current Masjid status:");
					// Index 7 is createdDateM, although the rows are ordered by createdDate.
					map.put("createdDate", c.getString(7));
					String name="";
					// A non-numeric itemID throws, which stops the whole build and is only logged.
					Cursor  c2 = myDataBase.rawQuery("select mosquename from donate4masjid where _id="+Integer.parseInt(c.getString(1)), null);
					try {
					if (c2.moveToFirst() ) {
						 do {
							 name=c2.getString(0).trim();
						}while (c2.moveToNext());
					}
					} finally {
					// The finally blocks close each cursor even when a row throws part way
					// through.
					c2.close();
					}
					map.put("name", name);
					commentsList.add(map);
				 }while (c.moveToNext());
			}
			} finally {
			c.close();
			}
			SimpleAdapter adapter = new SimpleAdapter(this, commentsList,
			  R.layout.user_comments_list_item_all, new String[] { "itemid","name","devicename","subject","createdDate"}, new int[] {
			    R.id.itemidmain,R.id.namemain,R.id.devicename,R.id.subjectmain,R.id.createdDatemain});
			// An empty result shows the noComment text and leaves the list without an adapter.
			if(commentsList.size()==0){
				noComments = (TextView) findViewById(R.id.noCommentsLabelmain);
				noComments.setText(getString(R.string.noComment));
			}else{
				noComments = (TextView) findViewById(R.id.noCommentsLabelmain);
				noComments.setText("");
				listViewMain.setAdapter(adapter);
				listViewMain.setOnItemClickListener(this);
			}
		}catch(Exception e){
			Log.e("Err userMSt list",e.getMessage());
		}
    }
	@Override
	public void onItemClick(AdapterView<?> a, View arg1, int position, long id) {
		try{
		Intent it;
			if(a==listViewMain){
					it= new Intent(this, MosqueDetails.class);
					// Assumes id equals the list position, which holds for SimpleAdapter.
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
							// Latitude and longitude are sent as int microdegrees, truncated
							// toward zero.
							it.putExtra("mosquelat",(int)(c.getDouble(7)*1E6));
							it.putExtra("mosquelong",(int)(c.getDouble(8)*1E6));
						}while (c.moveToNext());
					}
					c.close();
					startActivity(it);
			}
		}catch(Exception e){
			Log.e("Err userMSt onItemCl",e.getMessage());
		}
	}
}
