/*
 * Lists the mosques whose ids appear in the RecentActivity table and opens MosqueDetails for a
 * tapped row. onCreate runs DataBaseHelper.createDataBase and openDataBase, then opens the
 * database file directly at the path ImportProcessActivity defines and makes sure RecentActivity
 * exists. onResume rebuilds the list from donate4masjid rows whose _id is in that table. The clear
 * button drops and recreates the table, then rebuilds the list, which leaves it empty.
 */
package obdebex.finder;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class RecentActivityList extends Activity implements AdapterView.OnItemClickListener {
    /**
     * Both values are read once when the class is loaded, so this screen opens the same file that
     * ImportProcessActivity defines.
     */
    private static String DB_PATH = ImportProcessActivity.DB_PATH;
    private static String DB_NAME = ImportProcessActivity.DB_NAME;
    private SQLiteDatabase myDataBase;
    private ListView listViewRecentlist;
    private ArrayList<HashMap<String, Object>> recentmosq;
    private SimpleAdapter adapter;
    private ImageButton clear;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recent_activity_list);
        listViewRecentlist = (ListView)findViewById(R.id.recentactivityview1);
        recentmosq = new ArrayList<HashMap<String,Object>>();
        // Only the five listed keys are shown in a row. The id, favorites flag and coordinates are
        // kept in each map so that onItemClick can pass them on.
        adapter = new SimpleAdapter(this, recentmosq,
                R.layout.custom_row_view_for_array, new String[] {"mosquename","area","pincode","city","country"}, new int[] {R.id.custom_row_view_name,R.id.custom_row_view_address,R.id.custom_row_view_pincode,R.id.custom_row_view_city,R.id.custom_row_view_country});
        listViewRecentlist.setAdapter(adapter);
        listViewRecentlist.setOnItemClickListener(this);
        registerForContextMenu(listViewRecentlist);
        DataBaseHelper myDbHelper = new DataBaseHelper(this);
        try {
            myDbHelper.createDataBase();
        } catch (IOException ioe) {
            // A failed database setup is turned into an Error, which ends the activity instead of
            // continuing without data.
            throw new Error("Unable to create database");
        }
        try {
            myDbHelper.openDataBase();
            myDbHelper.close();
        }  catch (SQLException sqle) {
            throw sqle;
        }
        // The connection kept for the life of the activity; onDestroy closes it.
        myDataBase = SQLiteDatabase.openDatabase(DB_PATH+DB_NAME, null,SQLiteDatabase.OPEN_READWRITE);
        // Runs before the first refresh so that the subquery in refreshRecentActivity never meets
        // a missing table.
        myDataBase.execSQL("create table if not exists RecentActivity(_id INTEGER PRIMARY KEY AUTOINCREMENT, itemID INTEGER, itemCount INTEGER);");
        clear = (ImageButton)findViewById(R.id.clearRecentActivity);
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dropping and recreating the table removes every history row in one step; the
                // refresh then finds no ids and shows an empty list.
                myDataBase.execSQL("drop table RecentActivity;");
                myDataBase.execSQL("create table if not exists RecentActivity(_id INTEGER PRIMARY KEY AUTOINCREMENT, itemID INTEGER, itemCount INTEGER);");
                refreshRecentActivity();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        myDataBase.close();
    }

    @Override
    public void onResume(){
        super.onResume();
        // Rebuilding on each resume shows changes made while another screen was open.
        refreshRecentActivity();
    }

    private void refreshRecentActivity() {
        // The backing list is cleared first, so an empty result leaves the list empty rather than
        // stale.
        recentmosq.clear();
        // Returns one donate4masjid row per mosque id present in RecentActivity, ordered by its
        // itemCount.
        Cursor newmos = myDataBase.rawQuery("select _id,favorites,mosquename,city,area,pincode,country," +
                "mosquelat,mosquelong from donate4masjid where _id in (select itemID from RecentActivity) " +
                "order by (select itemCount from RecentActivity where itemID = donate4masjid._id)", null);
        // moveToFirst is false for an empty result, so no rows are added.
        if (newmos.moveToFirst()) {
            do {
                HashMap<String, Object> item = new HashMap<String, Object>();
                item.put("id", newmos.getString(0));
                item.put("favorites", newmos.getString(1));
                item.put("mosquename", newmos.getString(2));
                item.put("city", newmos.getString(3));
                item.put("area", newmos.getString(4));
                item.put("pincode", newmos.getString(5));
                item.put("country", newmos.getString(6));
                // Stored as integer microdegrees, truncated toward zero. For example, 21.4225
                // becomes 21422500, and the value is passed on unchanged as an int extra.
                item.put("mosquelat", (int) (newmos.getDouble(7) * 1E6));
                item.put("mosquelong", (int) (newmos.getDouble(8) * 1E6));
                recentmosq.add(item);
            } while (newmos.moveToNext());
        }
        newmos.close();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
        // SimpleAdapter uses the position as the row id, so rowId indexes recentmosq directly.
        if(parent == listViewRecentlist) {
            Intent intent = new Intent(this, MosqueDetails.class);
            intent.putExtra("id", (String) recentmosq.get((int)rowId).get("id"));
            intent.putExtra("favorites", (String) recentmosq.get((int)rowId).get("favorites"));
            intent.putExtra("mosquename", (String) recentmosq.get((int)rowId).get("mosquename"));
            intent.putExtra("city", (String) recentmosq.get((int)rowId).get("city"));
            intent.putExtra("area", (String) recentmosq.get((int)rowId).get("area"));
            intent.putExtra("pincode", (String) recentmosq.get((int)rowId).get("pincode"));
            intent.putExtra("country", (String) recentmosq.get((int)rowId).get("country"));
            // The coordinates were boxed as Integer in refreshRecentActivity and are unboxed here
            // for the int extras.
            intent.putExtra("mosquelat", ((Integer) recentmosq.get((int)rowId).get("mosquelat")).intValue());
            intent.putExtra("mosquelong", ((Integer) recentmosq.get((int)rowId).get("mosquelong")).intValue());
            startActivity(intent);
        }
    }
}
