/*
 * Points a compass needle at the Masjidul Haram coordinates by combining a bearing computed once
 * at view creation with live orientation readings. onCreateView requests location updates provider
 * by provider until one has a last known fix, then stores the bearing from that fix to the target
 * in qiblaDegree. onSensorChanged subtracts the device azimuth from that bearing and hands the
 * result to the Arrow view. The orientation listener is registered in onResume and removed in
 * onStop. The location listeners are removed in onDestroyView.
 */
package obdebex.finder;

import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * Fragment that draws a qibla compass by combining the bearing from the device's last known fix
 * (or from a fixed point when there is none) with the device's orientation azimuth.
 */
public class Locate extends Fragment implements SensorEventListener,
        LocationListener, GpsStatus.Listener {

    /**
     * This is the same view as img1, cast to Arrow. The layout's qiblacompass view must be an
     * Arrow, or the cast throws and onCreateView returns null.
     */
    Arrow compass;
    private SensorManager sensorManager;
    LocationManager locationManager = null;
    String provider;
    private LocationManager locationmanager;

    private ImageView img1;
    private ImageView img2;
    private ImageView img3;
    /**
     * Holds the initial bearing from the start point to the target in degrees east of true north.
     * bearingTo gives values in -180..180, and the int cast truncates them toward zero.
     */
    private int qiblaDegree = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup root, Bundle b) {
        try{
            View rootView = inflater.inflate(R.layout.qiblamain, root, false);
            sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
            img1 = (ImageView) rootView.findViewById(R.id.qiblacompass);
            compass = (Arrow) img1;
            img2 = (ImageView) rootView.findViewById(R.id.compassborder);
            img3 = (ImageView) rootView.findViewById(R.id.qiblaicon);
            locationManager = (LocationManager) getActivity().getSystemService(
                    Context.LOCATION_SERVICE);
            Location targetLocation = null;
            List<String> providers = locationManager.getAllProviders();
            // For each provider visited, updates every 1000 ms with no minimum distance and the
            // GPS status listener are requested, stopping at the first provider with a last known
            // fix. Without fine location permission nothing is requested, targetLocation stays
            // null and the fixed point below is used.
            for (String provider2 : providers) {
                provider = provider2;
                if (ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    locationManager.addGpsStatusListener(this);
                    locationManager.requestLocationUpdates(provider, 1000, 0, this);
                    targetLocation = locationManager.getLastKnownLocation(provider);
                }
                if (targetLocation != null) {
                    break;
                }

            }
            Location loc1 = new Location("gps");
            loc1.setLatitude(12);
            loc1.setLongitude(79);
            if (targetLocation != null) {
                loc1 = targetLocation;
            }

            Location loc2 = new Location("gps");
            loc2.setLatitude(21.42253); // Masjidul Haram Latitude.
            loc2.setLongitude(39.826244); // Masjidul Haram Longitude.

            // Example: a bearing of -63.7 is stored as -63. The bearing is computed only here; the
            // location callbacks below leave it unchanged.
            qiblaDegree = (int) loc1.bearingTo(loc2);

            return rootView;

        }catch (Exception e){
            Log.e("Err Locate onCreat", e.getMessage());
        }
        return null;
    }

    @Override
    public void onGpsStatusChanged(int event) {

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

    public void onResume() {

        try {
            sensorManager.registerListener(this,
                    sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION),
                    SensorManager.SENSOR_DELAY_GAME);

            super.onResume();
        } catch (Exception e) {
            Log.e("Err Locate OnResu", e.getMessage());
        }
    }

    /**
     * event.values[0] is the azimuth in degrees, from 0 to 360. With qiblaDegree -63 and azimuth
     * 100 the needle gets -163. The value passed to setDirection can range from -540 to 180.
     */
    public void onSensorChanged(SensorEvent event) {

        try {

            int degree;
            degree = (int) event.values[0];
            int qibla = qiblaDegree - degree;
            compass.setDirection(qibla);
        } catch (Exception e) {
            Log.e("Err Locate OnSnsrChg", e.getMessage());
        }

    }

    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Removes the location update and GPS status registrations made in onCreateView.
     */
    @Override
    public void onDestroyView() {
        try {
            super.onDestroyView();
            locationManager.removeUpdates(this);
            locationManager.removeGpsStatusListener(this);
        } catch (Exception e) {
            Log.e("Err Locate OnDestrV", e.getMessage());
        }
    }

    /**
     * Unregisters the orientation listener added in onResume, then finishes the host activity, so
     * anything that stops this fragment also closes the activity.
     */
    public void onStop() {

        try {
            sensorManager.unregisterListener(this, sensorManager
                    .getDefaultSensor(Sensor.TYPE_ORIENTATION));
            getActivity().finish();
            super.onStop();
        } catch (Exception e) {
            Log.e("Err Locate OnStop", e.getMessage());
        }
    }
}
