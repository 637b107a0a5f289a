/*
 * Shows masjids from the local SQLite table that lie within a chosen radius of the device, nearest
 * first, and opens a detail screen for a tapped row. onCreateView inflates the layout, restores
 * the saved radius from shared preferences and wires four radio buttons; each button stores its
 * choice and calls onDistanceSelection. That method needs fine-location permission. With it, the
 * method registers this fragment for updates from every provider, reads every row, keeps those
 * whose rounded distance fits radiusKm, sorts them and binds a new adapter. The first location fix
 * and a granted permission both lead back into the same rebuild, and onItemClick indexes the list
 * that rebuild filled.
 */
package obdebex.finder;

import android.Manifest;
import android.content.Context;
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
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;

import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

public class NearbyMasjidActivity extends Fragment   implements LocationListener,AdapterView.OnItemClickListener,GpsStatus.Listener {
    /**
     * Backing list for the adapter. Each rebuild clears and refills it, and onItemClick reads it
     * by the clicked position, so both must see the same contents.
     */
    List<NearbyMasjidsBean> nearbymasjids = new Vector<NearbyMasjidsBean>();
    ListView gtumcaDynamicListView;
    View rootView = null;
    private SQLiteDatabase myDataBase;
    String provider;
    LocationManager locationManager = null;
    /**
     * Together these give the file path that each rebuild opens read-only.
     */
    private static String DB_PATH =ImportProcessActivity.DB_PATH;
    private static String DB_NAME =ImportProcessActivity.DB_NAME;
    MyCustomAdaptor adaptor ;
    RadioButton ten,fifteen,all,five;
    Button imageMyLoc;

    /**
     * Limit in km, compared against each row's distance rounded to one decimal. It stays 0 until
     * onCreateView sets it, and it is set back to 0 when location permission is denied.
     */
    double radiusKm = 0d;
    /**
     * Stays 0,0 until a provider reports a last known fix or the first update arrives, so
     * distances are measured from 0,0 until then.
     */
    double src_lat = 0,src_lng = 0;
    /**
     * Coordinates of the cursor row being processed; each row overwrites them.
     */
    double des_lat = 0,des_lng = 0.0;
    /**
     * Output array for Location.distanceBetween, reused for every row; element 0 receives the
     * distance in meters.
     */
    float dist[] = new float[1];

    public static final String MyPREFERENCES = "MyPrefs";
    /**
     * Holds the key PrefName with one of five, ten, fifteen or all, the last radius chosen.
     */
    SharedPreferences preferences = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        try {

             rootView = inflater.inflate(R.layout.near_by_masjid_list,container,false);
            // Runs before any permission check. It only reads a setting and may send a broadcast,
            // and any failure is logged and ignored.
            turnGPSOn();

            radiusKm=5;//by default distance 5KM initiated

            preferences = getActivity().getSharedPreferences("MyPref",Context.MODE_PRIVATE);
            // The empty default marks a first start. The four checks below map a stored value to a
            // checked button and a radius, and no more than one of them can match.
            String s = preferences.getString("PrefName","");

            five = (RadioButton)rootView.findViewById(R.id.radioFiveKM);


            if(s.isEmpty())//first time when no option is selected, default shud be 5
            {
                // commit writes synchronously, so the default is stored before the list is first
                // built.
                preferences.edit().putString("PrefName","five").commit();
                five.setChecked(true);
                radiusKm=5;

            }

            five.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    preferences.edit().putString("PrefName","five").commit();
                    five.setChecked(true);

                    radiusKm = 5;
                    // Each radius button follows the same steps: store the choice, check the
                    // button, set radiusKm and rebuild the list.
                    onDistanceSelection();
                }
            });

            if(s != "" && s.equals("five")) {
                five.setChecked(true);
                radiusKm = 5;
            }

            ten = (RadioButton)rootView.findViewById(R.id.radioTenKM);
            ten.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    preferences.edit().putString("PrefName","ten").commit();
                    ten.setChecked(true);
                    radiusKm=10;
                    onDistanceSelection();

                }
            });

            if(s != "" && s.equals("ten"))
            {
                ten.setChecked(true);
                radiusKm=10;
            }

            fifteen = (RadioButton)rootView.findViewById(R.id.radioFifteenKM);
            fifteen.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    preferences.edit().putString("PrefName","fifteen").commit();
                    fifteen.setChecked(true);

                    radiusKm=15;
                    onDistanceSelection();
                }
            });
            if(s != "" && s.equals("fifteen")) {
                fifteen.setChecked(true);

            radiusKm = 15;
        }

            all = (RadioButton)rootView.findViewById(R.id.radioAllKM);
            all.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    preferences.edit().putString("PrefName","all").commit();
                    all.setChecked(true);

                    // The longest distance between two points on Earth's surface is about 20,000
                    // km, so 90000 lets every row pass the filter.
                    radiusKm=90000;//set 90000 to show all mosques from the db
                    onDistanceSelection();
                }
            });

            if(s != ""&& s.equals("all")) {
                all.setChecked(true);

                radiusKm = 90000;
            }
            // Must be looked up before the onDistanceSelection call below, which binds the adapter
            // to this view.
            gtumcaDynamicListView =(ListView)rootView.findViewById(R.id.gtumcaDynamicListView);


/*To check if the permission is granted or denied*/
            final int PERMISSION_REQUEST_CODE = 201;
            final boolean hasAccounts =
                    (ActivityCompat.checkSelfPermission(this.getContext(), Manifest.permission.GET_ACCOUNTS)
                            == PackageManager.PERMISSION_GRANTED);
                // Runs the first rebuild. When location permission is missing, it requests it with
                // code 200 and returns, and the list is built later from
                // onRequestPermissionsResult.
                onDistanceSelection();

            // When both permissions are missing, this adds a second request with code 201 after
            // the one issued inside onDistanceSelection. onRequestPermissionsResult handles only
            // code 200.
            if (hasAccounts ==false) {
                // Add the permissions that need to be requested into a String array.
                String[] permissions = new String[]{Manifest.permission.GET_ACCOUNTS};
                requestPermissions(permissions, PERMISSION_REQUEST_CODE);
            }

        }
        catch(Exception e){
            Log.e("Err NearMAct onCrea", e.getMessage());
            // Returning null gives the host no view for this fragment.
            return null;
        }
        return rootView;
    }

    /** Ends the location updates that onDistanceSelection registers. */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (locationManager != null) {
            locationManager.removeUpdates(this);
            locationManager.removeGpsStatusListener(this);
        }
    }

    /**
     * Rebuilds the list for the current radiusKm. It is called on start, on each radius click
     * and after location permission is granted.
     */
    public void onDistanceSelection(){



        try {
            /*for Location permission check*/
            final int PERMISSION_REQUEST_CODE = 200;
            final boolean hasLocation = (
                    ActivityCompat.checkSelfPermission(this.getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);

            if (!hasLocation) {
                // Location permission has not been granted yet. Request it now.
                String[] permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.GET_ACCOUNTS};
                requestPermissions(permissions, PERMISSION_REQUEST_CODE);
                return;
            }

            // Kept in a field so onDestroy can unregister this fragment.
            locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            List<String> providers = locationManager.getAllProviders();
            // Every provider gets updates every 1000 ms with no minimum distance. If several
            // providers have a last known fix, the one iterated last wins. Without one, the first
            // update rebuilds the list from onLocationChanged.
            for (String provi : providers) {
                provider = provi;
                locationManager.addGpsStatusListener(this);
                locationManager.requestLocationUpdates(provider, 1 * 1000, 0, this);
                // A provider with no cached fix leaves the previous coordinates unchanged.
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null) {
                    src_lat = location.getLatitude();
                    src_lng = location.getLongitude();
                }

            }


            DataBaseHelper myDbHelper = null;
            myDbHelper = new DataBaseHelper(getActivity());

            try {
                // Failures from the helper are only logged, and the rebuild goes on.
                myDbHelper.createDataBase();
            } catch (IOException ioe) {
               Log.e("Err NearMAct createDB", "Unable to create database");
            }

            try {
                myDbHelper.openDataBase();
                myDbHelper.close();

            }catch(SQLException sqle) {
                Log.e("Err NearMAct openDB", sqle.getMessage());
            }

            // If this open fails, the exception goes to the outer catch before the list is
            // cleared, so the previous results stay on screen.
            myDataBase  = SQLiteDatabase.openDatabase(DB_PATH+DB_NAME,null,SQLiteDatabase.OPEN_READONLY);
            nearbymasjids.clear();
            // The column indexes 0 to 8 below follow this select list. The name order means that
            // rows with equal distances stay alphabetical after sorting.
            Cursor cursor = myDataBase.rawQuery("select mosquename,city,area,pincode,country,mosquelat,mosquelong,_id,favorites from donate4masjid order by mosquename", null);


            if(cursor.moveToFirst()) {
                do {
                //distance calculation between user current and the places added in the db
                    des_lat = cursor.getDouble(5);
                    des_lng = cursor.getDouble(6);
                    double tempd = 0;
                    Location.distanceBetween(src_lat, src_lng, des_lat, des_lng, dist);
                    // Converts meters to km. For example, 5049 m gives 5.049, which rounds to 50
                    // tenths, or 5.0 km, and passes a 5 km radius; 5051 m gives 5.1 km and is left
                    // out.
                    double prelimkup = 0.001f * (dist[0]);
                    //rounding to one decimal place to filter the distances
                    prelimkup = Math.round(10 * prelimkup);
                    tempd = prelimkup / 10;

                    if (tempd <= radiusKm) {
                        // The constructor's order differs from the query: columns 0, 2, 3, 1 and 4
                        // map to name, area, pincode, city and country. The stored distance
                        // repeats the same one-decimal rounding.
                        nearbymasjids.add(new NearbyMasjidsBean(cursor.getString(0),
                                cursor.getString(2),cursor.getString(3),
                                cursor.getString(1),cursor.getString(4),
                                 (double) Math.round(10.0 * (.001f * dist[0]))/10,    //distance
                                des_lat, des_lng,
                                cursor.getString(7),
                                cursor.getString(8)));
                    }

                } while (cursor.moveToNext());
            }
            cursor.close();
            myDataBase.close();

            // Collections.sort is stable, so rows at the same rounded distance keep the name order
            // from the query.
            Collections.sort(nearbymasjids, new Comparator<NearbyMasjidsBean>() {
                @Override
                public int compare(NearbyMasjidsBean arg0, NearbyMasjidsBean arg1) {
                    return arg0.distance.compareTo(arg1.distance);
                }
            });
            // Each rebuild binds a new adapter over the same list and attaches the click listener
            // again.
            adaptor = new MyCustomAdaptor(getActivity(), R.layout.near_by_masjid_list_sub,nearbymasjids);
            gtumcaDynamicListView.setAdapter(adaptor);
            gtumcaDynamicListView.setOnItemClickListener(this);
            adaptor.notifyDataSetChanged();

        } catch (Exception e) {
            Log.e("Err NearMAct onCrea", e.getMessage());
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        try {
            // Only clicks from the masjid list are handled, and position indexes nearbymasjids,
            // the list this adapter shows.
            if (parent == gtumcaDynamicListView ) {
                Intent in = new Intent(getActivity(), MosqueDetails.class);
                in.putExtra("id", nearbymasjids.get(position).id);
                in.putExtra("favorites", nearbymasjids.get(position).favorites);
                in.putExtra("mosquename", nearbymasjids.get(position).MasjidName);
                in.putExtra("city", nearbymasjids.get(position).city);
                in.putExtra("area", nearbymasjids.get(position).area);
                in.putExtra("pincode", nearbymasjids.get(position).plz);
                in.putExtra("country", nearbymasjids.get(position).country);
                // Coordinates are sent as integer micro-degrees: 12.345678 becomes 12345678, and
                // the int cast drops any digits beyond the sixth decimal.
                in.putExtra("mosquelat", (int) (1E6 * nearbymasjids.get(position).mosquelat));
                in.putExtra("mosquelong", (int) (1E6 * nearbymasjids.get(position).mosquelong));

                startActivity(in);
            }
        }
        catch(Exception e){
            Log.e("Err NearMAct onITemC", e.getMessage());
        }


    }

    @Override
    public void onLocationChanged(Location location) {
        // Only a fix that arrives while the source is still 0,0 triggers a rebuild; later updates
        // change nothing.
        if (src_lat == 0 && src_lng == 0) {
            src_lat = location.getLatitude();
            src_lng = location.getLongitude();
            onDistanceSelection();
        }
    }

    /**
     * The provider and GPS status callbacks exist for the implemented interfaces and do nothing;
     * only onLocationChanged affects the list.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onGpsStatusChanged(int event) {
    }

    private void turnGPSOn()
    {
        try {
            // Reads the allowed-providers setting. When gps is not listed, it sends a broadcast
            // addressed to the settings widget provider.
            String provider = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            if (!provider.contains("gps")) { //if gps is disabled
                final Intent poke = new Intent();
                poke.setClassName("com.android.settings", "com.android.settings.widget.SettingsAppWidgetProvider");
                poke.addCategory(Intent.CATEGORY_ALTERNATIVE);
                poke.setData(Uri.parse("3"));
                getActivity().sendBroadcast(poke);
            }
        }
        catch(Exception e){
            Log.e("Err NearMAct turnGpsOn", e.getMessage());
        }
    }

    private void turnGPSOff()
    {
        try {
            // Sends the same broadcast as turnGPSOn, but only when gps is listed as allowed.
            String provider = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            if (provider.contains("gps")) { //if gps is enabled
                final Intent poke = new Intent();
                poke.setClassName("com.android.settings", "com.android.settings.widget.SettingsAppWidgetProvider");
                poke.addCategory(Intent.CATEGORY_ALTERNATIVE);
                poke.setData(Uri.parse("3"));
                this.getActivity().sendBroadcast(poke);
            }
        }
        catch(Exception e){
            Log.e("Err NearMAct turnOffGps", e.getMessage());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the request from onDistanceSelection is handled. grantResults[0] is the
        // fine-location result because that permission comes first in its array.
        if (requestCode == 200) {
            try {
                if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission has been granted:
                    preferences.edit().putString("PrefName", "five").commit();
                    five.setChecked(true);
                    radiusKm = 5;
                    onDistanceSelection();

                } else {//if NO permission is Granted

                    preferences.getString("PrefName", "");
                    // On denial every button is cleared and radiusKm is set to 0, but the list is
                    // not rebuilt, so its current contents stay.
                    five.setChecked(false);
                    ten.setChecked(false);
                    fifteen.setChecked(false);
                    all.setChecked(false);
                    radiusKm = 0;


                }
            } catch (Exception e) {
                Log.e("Err NearMAct ReqPer", e.getMessage());
            }
        }
    }
}
