/*
 * Lists the mosques whose created timestamp falls within the last month, newest first. Tapping a
 * row opens MosqueDetails with that row's fields, and the long-press menu marks a row as a
 * favorite. Setup and query errors are logged rather than thrown. If the database fails to open,
 * myDataBase stays null, each later query throws inside its own try, and the list stays empty.
 */
package obdebex.finder;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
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

public class Recentlyaddedmosque extends Activity implements AdapterView.OnItemClickListener {
    private static String DB_PATH = ImportProcessActivity.DB_PATH;
    private static String DB_NAME = ImportProcessActivity.DB_NAME;
    private SQLiteDatabase myDataBase;
    private ListView listView1;
    private ArrayList<HashMap<String, Object>> mosqueinfo;
    private SimpleAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.newmosque);
            listView1 = (ListView) findViewById(R.id.listviewmain1);
            mosqueinfo = new ArrayList<HashMap<String, Object>>();
            // The id, favorites flag and microdegree coordinates ride along in each map for
            // onItemClick, though only five fields are displayed.
            adapter = new SimpleAdapter(this, mosqueinfo,
                    R.layout.custom_row_view_for_array, new String[]{"mosquename", "area", "pincode", "city", "country"}, new int[]{R.id.custom_row_view_name, R.id.custom_row_view_address, R.id.custom_row_view_pincode, R.id.custom_row_view_city, R.id.custom_row_view_country});
            listView1.setAdapter(adapter);
            listView1.setOnItemClickListener(this);
            registerForContextMenu(listView1);
            DataBaseHelper myDbHelper = new DataBaseHelper(this);
            // Failures from the helper are ignored; the direct openDatabase call below is what
            // decides whether data is available.
            try {
                myDbHelper.createDataBase();
            } catch (IOException ioe) {
            }
            try {
                myDbHelper.openDataBase();
                myDbHelper.close();
            } catch (SQLException sqle) {
            }
            myDataBase = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null, SQLiteDatabase.OPEN_READWRITE);
        } catch (Exception e) {
            Log.e("Err RecentAM onCreate", e.getMessage());
        }
    }

    @Override
    public void onResume() {
        try {
            super.onResume();
            // Rebuilding on each resume picks up favorites and rows changed while another screen
            // was open.
            searchDonate4masjid();
        } catch (Exception e) {
            Log.e("Err RecentAM onResum", e.getMessage());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when opening failed in onCreate.
        if (myDataBase != null) {
            myDataBase.close();
        }
    }

    /**
     * Queries donate4masjid for rows whose created text lies between one month ago and now, then
     * refills the list. Both bounds use the fixed-width pattern yyyy-MM-dd HH:mm:ss in the
     * device's zone, so text order matches time order, provided created uses the same pattern.
     * Calendar.add clamps the day, so day 31 moves to the last day of a shorter previous month.
     */
    public void searchDonate4masjid() {
        try {
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = new Date();
            String currdate = dateFormat.format(date);
            System.out.println(currdate);
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.MONTH, -1);
            date = calendar.getTime();
            String previousmonth = dateFormat.format(date);
            System.out.println(previousmonth);

            // Cleared before querying so that an empty result shows an empty list.
            mosqueinfo.clear();

            Cursor newmos = myDataBase.rawQuery("select _id,favorites,mosquename,city,area,pincode,country," +
                    "mosquelat,mosquelong from donate4masjid where created between '" + previousmonth + "' and '" + currdate + "' order by created desc", null);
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
                    // Converted to integer microdegrees by truncation, for example 21.4225 becomes
                    // 21422500.
                    item.put("mosquelat", (int) (newmos.getDouble(7) * 1E6));
                    item.put("mosquelong", (int) (newmos.getDouble(8) * 1E6));
                    mosqueinfo.add(item);
                } while (newmos.moveToNext());
            }
            newmos.close();
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            Log.e("Err RecentAM search", e.getMessage());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
        try {
            if (parent == listView1) {
                Intent intent = new Intent(this, MosqueDetails.class);
                // SimpleAdapter returns the position as the row id, so rowId indexes mosqueinfo.
                intent.putExtra("id", (String) mosqueinfo.get((int) rowId).get("id"));
                intent.putExtra("favorites", (String) mosqueinfo.get((int) rowId).get("favorites"));
                intent.putExtra("mosquename", (String) mosqueinfo.get((int) rowId).get("mosquename"));
                intent.putExtra("city", (String) mosqueinfo.get((int) rowId).get("city"));
                intent.putExtra("area", (String) mosqueinfo.get((int) rowId).get("area"));
                intent.putExtra("pincode", (String) mosqueinfo.get((int) rowId).get("pincode"));
                intent.putExtra("country", (String) mosqueinfo.get((int) rowId).get("country"));
                intent.putExtra("mosquelat", ((Integer) mosqueinfo.get((int) rowId).get("mosquelat")).intValue());
                intent.putExtra("mosquelong", ((Integer) mosqueinfo.get((int) rowId).get("mosquelong")).intValue());
                startActivity(intent);
            }
        } catch (Exception e) {
            Log.e("Err RecentAM onItmCli", e.getMessage());
        }
    }

    /**
     * Builds the long-press menu for listView1, which onCreate registered with
     * registerForContextMenu.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        try {
            super.onCreateContextMenu(menu, view, menuInfo);
            MenuInflater menuinf = getMenuInflater();
            menuinf.inflate(R.menu.searchmenu, menu);
        } catch (Exception e) {
            Log.e("Err RecentAM onCntxM", e.getMessage());
        }
    }
    @Override
    public boolean onContextItemSelected(MenuItem item){
        // info.position is the long-pressed row and indexes mosqueinfo in the same order as the
        // list.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        try {
            switch (item.getItemId()) {
                case R.id.search_menuitem:
                    // Sets favorites to 'T' for that row's _id. The in-memory map keeps its old
                    // value until the next onResume reruns the query.
                    myDataBase.execSQL("UPDATE donate4masjid SET favorites=" +  "'T'"+ " WHERE _id="+ mosqueinfo.get(info.position).get("id") );
                    return  true;
            }
            // Returns true for the favorite item and passes other items to the superclass; an
            // exception is logged and false is returned.
            return super.onContextItemSelected(item);
        }catch(Exception e){
            Log.e("Err RecentAM CntxtSel", e.getMessage());
        }
        return false;
    }
}
