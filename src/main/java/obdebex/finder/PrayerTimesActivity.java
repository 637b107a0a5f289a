/*
 * Shows the day's prayer times and the local time zone for the device's current position.
 * onCreateView binds the views and asks the location providers in turn for a last known fix. If it
 * finds one, it starts LoadOffset; otherwise it shows a dialog that finishes the host activity.
 * LoadOffset fetches the zone id and GMT offset from the GeoNames timezone service on a worker
 * thread and stores them in shared fields. Then, on the UI thread, it passes the coordinates and
 * offset to PrayTime.getSalaatTimings and fills the text views. Location updates are registered in
 * onCreateView and onResume and removed in onPause and onDestroy.
 */
package obdebex.finder;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONObject;

//Activity used to display prayer time for the current location of the device
public class PrayerTimesActivity extends Fragment implements LocationListener, GpsStatus.Listener {
    /**
     * Output views for the zone line, the date line and the seven named times. They are bound in
     * onCreateView and written only from the runnable that LoadOffset posts.
     */
    private TextView rightTimeZoneTextView;
    private TextView rightHeadTextView;
    private TextView rightFajrTextView;
    private TextView rightSunriseTextView;
    private TextView rightDhuhrTextView;
    private TextView rightAsrTextView;
    private TextView rightSunsetTextView;
    private TextView rightMaghribTextView;
    private TextView rightIshaTextView;
    /**
     * Set in onCreateView. It stays null if that method fails before reaching the assignment,
     * which is why stopListening and onDestroy check it.
     */
    LocationManager locationManager = null;
    /**
     * Coordinates in degrees of the first fix found. They stay 0.0 when there is no fix, but
     * LoadOffset is started only after a fix has set them.
     */
    double latitude = 0.0;
    double longitude = 0.0;
    String provider;
    /**
     * Filled by LoadOffset on a background thread. timezoneFound becomes true only when the
     * lookup returned a gmtOffset and a timezoneId, and the times are shown only then.
     */
    String timeZone = "";
    boolean timezoneFound = false;
    double gmtOffset = 0;
    /**
     * The last known fix taken in onCreateView. It is tested again before the times are drawn.
     */
    Location location = null;


    //Called to do initial creation of the fragment
    @SuppressLint("SimpleDateFormat")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Any exception while building the view is logged and null is returned, so the fragment
        // then shows no view.
        try {
            //Inflate the layout for this fragment.
            View returnView = inflater.inflate(R.layout.salaat_time, container,false);
            //Instantiation of UI Component from xml using the inflated view for the fragment.
            rightTimeZoneTextView = (TextView) returnView
                    .findViewById(R.id.rightTimeZoneTextView);
            rightHeadTextView = (TextView) returnView
                    .findViewById(R.id.rightHeadTextView);
            rightFajrTextView = (TextView) returnView
                    .findViewById(R.id.rightFajrTextView);
            rightSunriseTextView = (TextView) returnView
                    .findViewById(R.id.rightSunriseTextView);
            rightDhuhrTextView = (TextView) returnView
                    .findViewById(R.id.rightDhuhrTextView);
            rightAsrTextView = (TextView) returnView
                    .findViewById(R.id.rightAsrTextView);
            rightSunsetTextView = (TextView) returnView
                    .findViewById(R.id.rightSunsetTextView);
            rightMaghribTextView = (TextView) returnView
                    .findViewById(R.id.rightMaghribTextView);
            rightIshaTextView = (TextView) returnView
                    .findViewById(R.id.rightIshaTextView);
            locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            List<String> myProviders = locationManager.getAllProviders();
            // Providers are tried in the order getAllProviders returns them. When the loop breaks,
            // provider holds the one that supplied the fix.
            for(String pro:myProviders){
                provider = pro;
                // Without fine-location permission nothing is registered and location stays null,
                // which leads to one of the dialogs below.
                if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    locationManager.addGpsStatusListener(this);
                    // Asks for updates at most every 1000 ms with no minimum distance. The same
                    // listener is registered for each provider tried, and stopListening removes
                    // all of them at once.
                    locationManager.requestLocationUpdates(
                            provider, 1000, 0, this);
                    // Null when this provider has no cached fix, in which case the loop moves on
                    // to the next provider.
                    location = locationManager.getLastKnownLocation(provider);
                }

                if(location != null){
                    latitude = location.getLatitude();
                    longitude = location.getLongitude();
                    // The first non-null fix wins. For example, if the first provider has no
                    // cached fix and the second has one, the loop stops at the second and the
                    // coordinates come from it.
                    break;
                }
            }

            // With no fix, the GPS dialog is shown when the device has a GPS provider, else the
            // no-device dialog. Each one finishes the hosting activity when dismissed.
            if (location != null) {

                // The coordinates are already stored in the fields, which LoadOffset reads from
                // its worker thread.
                new LoadOffset().execute();
            } else if (myProviders.contains(LocationManager.GPS_PROVIDER)) {
                buildAlertMessageNoGps();
            } else {
                buildAlertMessageNoGpsDevice();
            }
            return returnView;
        } catch (Exception e) {
            Log.e("Err PTAct onCreate", e.getMessage());
            return null;
        }
    }

    /**
     * The dialog cannot be cancelled, so the user must pick a button. Both buttons finish the host
     * activity, and Yes also opens the location settings screen.
     */
    private void buildAlertMessageNoGps() {
        try {
            final AlertDialog.Builder builderFirst = new AlertDialog.Builder(getActivity());
            builderFirst.setMessage("Your GPS seems to be disabled, do you want to enable it?")
                    .setCancelable(false)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            // The host is finished before the settings screen is started through
                            // this fragment, so this screen is gone when the user leaves settings.
                            PrayerTimesActivity.this.getActivity().finish();
                            // Build the intent to call the settings activity
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            PrayerTimesActivity.this.startActivity(intent);
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            // Dismisses the dialog before the host activity is finished.
                            dialog.cancel();
                            PrayerTimesActivity.this.getActivity().finish();
                            return;
                        }
                    });
            final AlertDialog alert = builderFirst.create();
            alert.show();
        } catch (Exception e) {
            Log.e("Err PTAct builDAlert", e.getMessage());
        }
    }

    /**
     * Shows a non-cancellable notice with a single Ok button that finishes the host activity.
     * onCreateView uses it when no fix was found and the device lists no GPS provider.
     */
    private void buildAlertMessageNoGpsDevice() {
        try {
            final AlertDialog.Builder builderFirst = new AlertDialog.Builder(getActivity());
            builderFirst.setMessage("No GPS device found!")
                    .setCancelable(false)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            PrayerTimesActivity.this.getActivity().finish();
                        }
                    });
            final AlertDialog alert = builderFirst.create();
            alert.show();
        } catch (Exception e) {
            Log.e("Err PTAct buildNo", e.getMessage());
        }
    }

    /**
     * Registers for GPS updates with no minimum time or distance. This happens only when
     * fine-location permission is granted and coarse-location permission is not; otherwise nothing
     * is registered. onResume calls it each time.
     */
    private void startListening() {
        try {
            if ((ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)) == PackageManager.PERMISSION_GRANTED
                    && (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)) != PackageManager.PERMISSION_GRANTED) {

                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, PrayerTimesActivity.this);
            }
        } catch (Exception e) {
            Log.e("Err PTAct startLis", e.getMessage());
        }
    }

    /**
     * removeUpdates drops every registration made with this listener, both the per-provider ones
     * from onCreateView and the GPS one from startListening.
     */
    private void stopListening() {
        if (locationManager != null) {
            locationManager.removeUpdates(PrayerTimesActivity.this);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Also removes the GPS status listener that onCreateView added for each provider it tried.
     */
    @Override
    public void onDestroy() {
        stopListening();
        if (locationManager != null) {
            locationManager.removeGpsStatusListener(this);
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Stops updates while the fragment is paused; onResume registers them again through
        // startListening.
        stopListening();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        startListening();
        super.onResume();
    }

    @Override
    public void onGpsStatusChanged(int event) {
    }

    /**
     * Runs the timezone lookup off the UI thread, then draws the results. It receives no
     * parameters, and its result value carries nothing. The outcome travels through timeZone,
     * gmtOffset and timezoneFound.
     */
    class LoadOffset extends AsyncTask<String, String, String> {
        URL data;
        /**
         * Collects the response lines. Each execute uses a new task, so it starts empty.
         */
        StringBuilder sb = new StringBuilder();
        String json = "";
        String inputLine = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // Builds the request from the stored coordinates; the reply is read as one JSON
                // object.
                data = new URL(
                        "http://api.geonames.org/timezoneJSON?lat="
                                + latitude + "f&lng="
                                + longitude + "f&username=YOUR_GEONAMES_USERNAME");
                BufferedReader br = new BufferedReader(
                        new InputStreamReader(data.openStream()));
                try {
                    // Reads the whole body and adds back the newline that readLine removes.
                    while ((inputLine = br.readLine()) != null) {
                        sb.append(inputLine + "\n");
                    }
                } finally {
                    // Closed in finally so the stream is released even when reading fails.
                    br.close();
                }
                json = sb.toString();
                JSONObject jsonResp = new JSONObject(json);
                // getString throws when timezoneId is missing, so such a reply ends in the catch
                // and timezoneFound stays false.
                if (jsonResp.getString("timezoneId") != null) {
                    // gmtOffset is read before the flag is set. A reply without it also ends in
                    // the catch, with timezoneFound still false and timeZone unchanged.
                    gmtOffset = jsonResp.getDouble("gmtOffset");
                    timeZone = jsonResp.getString("timezoneId");
                    timezoneFound = true;
                }
            } catch (Exception e) {
                Log.e("PTA ERR12", "" + e.getMessage());
            }
            return null;

        }

        @Override
        protected void onPostExecute(String result) {

            try {
                // getActivity() returns null once the fragment is detached. The call then throws,
                // the outer catch logs it, and the views keep their layout text.
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            // Unless both conditions hold, nothing is written and the views keep
                            // their layout text.
                            if (location != null && timezoneFound) {
                                PrayTime prayers = new PrayTime();
                                // The times come from the offset in hours that the service
                                // returned, not from the device's own zone.
                                HashMap<String, String> timings = prayers.getSalaatTimings(
                                        latitude,longitude, gmtOffset);

                                SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy");
                                Date dateTimeZone = new Date();

                                String[] ids = TimeZone.getAvailableIDs();
                                // Only an id that exactly equals timeZone passes both tests. If
                                // none matches, the zone and date lines stay unchanged while the
                                // prayer times are still filled in.
                                for (int i = 0; ids.length > i; i++) {
                                    if (ids[i].contains(timeZone) && ids[i].equalsIgnoreCase(timeZone)) {
                                        TimeZone tz = TimeZone.getTimeZone(ids[i]);
                                        tz.getDisplayName(tz.inDaylightTime(dateTimeZone),
                                                TimeZone.LONG);
                                        // The raw offset is in milliseconds and excludes daylight
                                        // saving. For example, 19800000 gives offsetHrs
                                        // 19800000/3600000 = 5 and offsetMins 330 % 60 = 30, shown
                                        // as "GMT 5:30". For -12600000 the result is -3 and
                                        // abs(-210) % 60 = 30. Minutes are not zero-padded, so a
                                        // whole-hour zone shows as ":0".
                                        int totaloffset = tz.getRawOffset();
                                        int offsetHrs = totaloffset / 3600000;
                                        int offsetMins = Math.abs(totaloffset / 60000) % 60;
                                        rightTimeZoneTextView.setText(ids[i] + " , "
                                                + "GMT "
                                                + offsetHrs + ":" + offsetMins);
                                        rightHeadTextView.setText(sdf.format(dateTimeZone));

                                    }
                                }
                                // Keys other than the seven names are ignored, and a name missing
                                // from the map leaves its view unchanged.
                                for (String key : timings.keySet()) {
                                    if (key.equals("Fajr")) {
                                        rightFajrTextView.setText(timings.get(key));
                                    } else if (key.equals("Sunrise")) {
                                        rightSunriseTextView.setText(timings.get(key));
                                    } else if (key.equals("Dhuhr")) {
                                        rightDhuhrTextView.setText(timings.get(key));
                                    } else if (key.equals("Asr")) {
                                        rightAsrTextView.setText(timings.get(key));
                                    } else if (key.equals("Sunset")) {
                                        rightSunsetTextView.setText(timings.get(key));
                                    } else if (key.equals("Maghrib")) {
                                        rightMaghribTextView.setText(timings.get(key));
                                    } else if (key.equals("Isha")) {
                                        rightIshaTextView.setText(timings.get(key));
                                    }
                                }
                            }
                        } catch (Exception e) {
                            Log.e("Err PTAct 8765", e.getMessage());
                        }

                    }
                });


            } catch (Exception e) {
                Log.e("Err PTAct ASYNX33", e.getMessage());
            }
        }
    }
}
