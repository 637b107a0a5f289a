/*
 * Lets the user drop a pin on a Google map, looks up the pin's address through the Google
 * Geocoding web service and can pass the result to AddMosqueActivity. onCreateView restores the
 * map view's state, registers for location updates and starts the camera at the last known fix, or
 * at a default point when there is none. Once the map is ready, a map tap places the single pin
 * through setMarkerPosition. A marker tap calls getFromLocation on a background thread and fills a
 * popup with the answer. The address, city, pincode and country fields carry the latest geocode
 * from that popup code to the redirect button, while the other lifecycle methods forward to the
 * map view, which the Maps library requires.
 */
package obdebex.finder;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class PinToMapFragment extends Fragment implements GpsStatus.Listener, LocationListener {
    MapView mapView;
    /**
     * This stays null until onMapReady runs; setMarkerPosition is reached only through the map's
     * click listener, so it always sees a ready map.
     */
    public GoogleMap map;
    /**
     * The map view's own state is nested under this key in the fragment's saved state, both when
     * saving and when restoring.
     */
    private static final String MAPVIEW_BUNDLE_KEY = "MapViewBundleKey";

    /**
     * Each geocode that completes overwrites these, and the redirect button reads them when
     * clicked, so it sends the values of the most recent answer.
     */
    String address="", pincode="", city="", country="";
    Address addresses = null;
    LocationManager locationManager = null;
    /**
     * These starting values are used only when no provider has a last known fix.
     */
    double src_lat = 48.0, src_lng = 10.0;
    String provider;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle){
        try{
            View v = inflater.inflate(R.layout.pin_to_map,container,false);

            mapView = (MapView) v.findViewById(R.id.mapview);

            Bundle mapViewBundle = null;
            // The bundle is null on first creation, and then the map view starts without saved
            // state.
            if (bundle != null) {
                mapViewBundle = bundle.getBundle(MAPVIEW_BUNDLE_KEY);
            }
            mapView.onCreate(mapViewBundle);

            locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            List<String> providerList = locationManager.getAllProviders();
            Location location = null;
            // Providers are tried in the order given. With fine-location permission, each one
            // tried gets updates every 1000 ms with no minimum distance and is asked for its last
            // fix, and the loop stops at the first provider that has one. Without that permission,
            // location stays null and every provider is passed over.
            for (String providerName : providerList) {
                provider = providerName;
                if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    locationManager.addGpsStatusListener(PinToMapFragment.this);
                    locationManager.requestLocationUpdates(provider, 1000, 0, PinToMapFragment.this);
                    location = locationManager.getLastKnownLocation(provider);
                }
                if (location != null) {
                    break;
                }
            }
            // The fix is read once, before the map is ready, so later location updates never move
            // the camera.
            if (location != null) {
                src_lat = location.getLatitude();
                src_lng = location.getLongitude();
            }

            mapView.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    map = googleMap;
                    map.getUiSettings().setMyLocationButtonEnabled(false);

                    // Enabling the my-location layer without either permission throws a
                    // SecurityException, hence this check.
                    if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        map.setMyLocationEnabled(true);
                    }
                    map.setMapType(GoogleMap.MAP_TYPE_NORMAL);

                    MapsInitializer.initialize(getActivity().getApplicationContext());
                    LatLng coordinate = new LatLng(src_lat, src_lng);
                    // Zoom level 18 gives a close street-level view of the starting point.
                    CameraUpdate yourLocation = CameraUpdateFactory.newLatLngZoom(coordinate, 18);
                    map.animateCamera(yourLocation);
                    map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                        @Override
                        public void onMapClick(LatLng latLng) {
                            setMarkerPosition(latLng);
                        }
                    });

                    map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

                        @Override
                        public boolean onMarkerClick(Marker marker) {
                            // The position is final so the background task and the button
                            // listeners can capture the tapped coordinates.
                            final LatLng position = marker.getPosition();

                            // The dialog is built now but shown only once the geocode answer
                            // arrives.
                            final Dialog dialog = new Dialog(getActivity());
                            dialog.setContentView(R.layout.pin_to_map_popup);

                            final TextView tvLoc = (TextView) dialog.findViewById(R.id.z);
                            // The geocode request runs in the background. The popup is filled
                            // and shown once it has answered, if the screen is still there.
                            new AsyncTask<Void, Void, Address>() {
                                @Override
                                protected Address doInBackground(Void... params) {
                                    // getFromLocation does network I/O, so it has to run off the
                                    // main thread.
                                    return getFromLocation(position.latitude, position.longitude, 1);
                                }

                                @Override
                                protected void onPostExecute(Address addresses) {
                                    // If the fragment was detached while the request ran,
                                    // returning here keeps the code from using a dead activity for
                                    // the dialog.
                                    if (!isAdded()) {
                                        return;
                                    }
                                    StringBuilder sb = new StringBuilder();
                                    sb.append("Address:\n");

                                    // The Address built by getFromLocation has no address lines
                                    // set, so getMaxAddressLineIndex gives -1 and this loop adds
                                    // nothing.
                                    for (int i = 0; i < addresses.getMaxAddressLineIndex(); i++) {
                                        sb.append(addresses.getAddressLine(i)).append("\n");
                                    }

                                    // setting Address
                                    String address = "";
                                    // A field is set only when its component is non-null. If the geocode
                                    // status was not OK, these are null and the fields stay blank, not
                                    // holding an earlier marker's values.
                                    PinToMapFragment.this.address = city = pincode = country = "";
                                    // After an OK geocode every component is an empty string, not
                                    // null, so a missing postal code still adds an empty line to
                                    // the text.
                                    if (addresses.getLocality() != null) {
                                        address=address.concat(addresses.getLocality()) + "\n";
                                        PinToMapFragment.this.address = addresses.getLocality();
                                    }
                                    if(addresses.getSubAdminArea() != null) {
                                        address=address.concat(addresses.getSubAdminArea()) + "\n";
                                        PinToMapFragment.this.city = addresses.getSubAdminArea();
                                    }
                                    if(addresses.getAdminArea() != null) {
                                        // The admin area is shown in the popup but is stored in no
                                        // field.
                                        address=address.concat(addresses.getAdminArea()) + "\n";
                                    }
                                    if (addresses.getPostalCode() != null) {
                                        address=address.concat(addresses.getPostalCode()) + "\n";
                                        PinToMapFragment.this.pincode = addresses.getPostalCode();
                                    }
                                    if (addresses.getCountryName() != null) {
                                        address=address.concat(addresses.getCountryName()) + "\n";
                                        PinToMapFragment.this.country = addresses.getCountryName();
                                    }

                                    tvLoc.setText(address);

                                    Button dialogButton = (Button) dialog.findViewById(R.id.btn_pintocancel);
                                    // if button is clicked, close the custom dialog
                                    dialogButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog.cancel();
                                        }
                                    });

                                    Button dialogButton1 = (Button) dialog.findViewById(R.id.btn_pintoredirect);
                                    // if button is clicked, open the add-mosque screen with the picked location
                                    dialogButton1.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // The text fields are read at click time, and the
                                            // coordinates are sent as decimal strings, so 12.5
                                            // becomes "12.5".
                                            Intent intent = new Intent(getActivity(),AddMosqueActivity.class);
                                            intent.putExtra("address",PinToMapFragment.this.address);
                                            intent.putExtra("city",city);
                                            intent.putExtra("pincode",pincode);
                                            intent.putExtra("country",country);
                                            intent.putExtra("latitude",String.valueOf(position.latitude));
                                            intent.putExtra("longitude",String.valueOf(position.longitude));
                                            startActivity(intent);
                                        }
                                    });

                                    TextView tx = (TextView)dialog.findViewById(R.id.x);
                                    tx.setText(String.valueOf(position.latitude));
                                    TextView ty = (TextView)dialog.findViewById(R.id.y);
                                    ty.setText(String.valueOf(position.longitude));

                                    dialog.show();
                                }
                            }.execute();
                            // Returning false keeps the map's default marker behaviour of centring
                            // on the marker and showing its info window.
                            return false;
                        }
                    });

                    Toast.makeText(getActivity(), "Place the Marker on Preferred Location.", Toast.LENGTH_LONG).show();

                }
            });
            return v;
        }
        catch (Exception ex)
        {
            Log.e("Err PinTo onCreate", ex.getMessage());
            return null;
        }
    }

    /**
     * map.clear removes every marker and overlay first, so at most one pin exists. The camera pans
     * to the new point without changing the zoom.
     */
    public void setMarkerPosition(LatLng position) {
        MarkerOptions options = new MarkerOptions();
        options.position(position);
        map.clear();
        map.animateCamera(CameraUpdateFactory.newLatLng(position));
        map.addMarker(options);
        Toast.makeText(getActivity(), "Click the Marker to Confirm the Details!!!", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // If onCreateView failed before mapView was set, the resulting exception is caught and
            // logged here.
            mapView.onResume();
        } catch (Exception e) {
            Log.e("Err PinTo onResume", e.getMessage());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            mapView.onPause();
        } catch (Exception e) {
            Log.e("Err PinTo onpaus", e.getMessage());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        try {
            super.onSaveInstanceState(outState);
            // An existing nested bundle is reused; otherwise a new one is attached to outState
            // before the map view writes its state into it.
            Bundle mapViewBundle = outState.getBundle(MAPVIEW_BUNDLE_KEY);
            if (mapViewBundle == null) {
                mapViewBundle = new Bundle();
                outState.putBundle(MAPVIEW_BUNDLE_KEY, mapViewBundle);
            }

            mapView.onSaveInstanceState(mapViewBundle);
        } catch (Exception e) {
            Log.e("Err PinTo saveIns", e.getMessage());
        }
    }

    @Override
    public void onLowMemory() {
        try {
            super.onLowMemory();
            mapView.onLowMemory();
        } catch (Exception e) {
            Log.e("Err PinTo onlowM", e.getMessage());
        }
    }

    @Override
    public void onDestroy() {
        try {
            super.onDestroy();
            // ends the updates that onCreateView registers
            if (locationManager != null) {
                // removeUpdates detaches this listener from every provider it was registered with
                // in the loop in onCreateView.
                locationManager.removeUpdates(this);
                locationManager.removeGpsStatusListener(this);
            }
            mapView.onDestroy();
        } catch (Exception e) {
            Log.e("Err PinTo onDest", e.getMessage());
        }
    }

    /**
     * Reverse-geocodes one point and returns an Address. Locale.ENGLISH forces a dot in the
     * coordinates, and %f gives six decimals, so 12.5 is sent as "12.500000". The default locale's
     * country code is sent as the language value. A network or JSON failure is logged and gives
     * back an Address with no components set, so its getters return null.
     */
    public Address getFromLocation(double lat, double lng, int maxResult) {
        try {
            String address = String.format(Locale.ENGLISH, "https://maps.googleapis.com/maps/api/geocode/json?latlng=%1$f,%2$f&sensor=true&key=YOUR_API_KEY&language=" + Locale.getDefault().getCountry(), lat, lng);
            Address addres = new Address(Locale.getDefault());

            try {
                StringBuilder str = new StringBuilder();
                URL url = new URL(address);
                Log.v("URLLLLLLLLLLLLLLLLLL", address);
                // The whole response is read into memory before parsing, and the reader is closed
                // even if reading fails.
                BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()));
                String st;
                try {
                    while ((st = in.readLine()) != null) {
                        str.append(st + "\n");
                    }
                } finally {
                    in.close();
                }
                JSONObject jObject = new JSONObject(str.toString());
                // With any other status, such as ZERO_RESULTS, no component is set, and the
                // Address comes back empty.
                if ("OK".equalsIgnoreCase(jObject.getString("status"))) {
                    String premise = "";
                    String route = "";
                    String neighbor = "";
                    String sublocality = "";
                    String subArea = "";
                    String area = "";
                    String country = "";
                    String postalCode = "";
                    // Only the first result's components are used.
                    JSONArray array = jObject.getJSONArray("results").getJSONObject(0).getJSONArray("address_components");
                    for (int index = 0; index < array.length(); index++) {
                        JSONObject UrlData = array.getJSONObject(index);
                        JSONArray array1 = UrlData.getJSONArray("types");
                        int len = array1.length();
                        // Each component can list several types, and its long_name is stored under
                        // each matching one. A later component with the same type overwrites an
                        // earlier one.
                        for (int i = 0; i < len; i++) {
                            Object object = array1.get(i);
                            if (object != null) {
                                String data = UrlData.getString("long_name");
                                if (object.equals("premise")) {
                                    premise = data;
                                } else if (object.equals("route")) {
                                    route = data;
                                } else if (object.equals("neighborhood")) {
                                    neighbor = data;
                                } else if (object.equals("sublocality_level_1")) {
                                    sublocality = data;
                                } else if (object.equals("administrative_area_level_2")) {
                                    subArea = data;
                                } else if (object.equals("administrative_area_level_1")) {
                                    area = data;
                                } else if (object.equals("country")) {
                                    country = data;
                                } else if (object.equals("postal_code")) {
                                    postalCode = data;
                                }
                            }
                        }
                    }
                    // Each non-blank part gets a trailing comma and blank parts add nothing, so
                    // empty premise, route "Main St", neighborhood "Old Town" and empty
                    // sublocality give "Main St,Old Town,".
                    String locality = !premise
                            .trim()
                            .isEmpty() ? premise.concat(",") : premise;
                    locality += !route
                            .trim()
                            .isEmpty() ? route.concat(",") : route;
                    locality += !neighbor
                            .trim()
                            .isEmpty() ? neighbor.concat(",") : neighbor;
                    locality += !sublocality
                            .trim()
                            .isEmpty() ? sublocality.concat(",") : sublocality;
                    addres.setLocality(locality);
                    // Missing components are set as empty strings, which is what the popup's null
                    // checks then see.
                    addres.setSubAdminArea(subArea);
                    addres.setAdminArea(area);
                    addres.setPostalCode(postalCode);
                    addres.setCountryName(country);
                }
                return addres;
            } catch (Exception e) {
                Log.e(PinToMapFragment.class.getName(), "Error calling Google geocode webservice.", e);
            }
            // After a logged failure in the request, control reaches here with the empty Address.
            return addres;
        } catch (Exception e) {
            Log.e("Err PinTo location", e.getMessage());
            return null;
        }
    }

    /**
     * The GPS status listener added in onCreateView ends here, so status changes have no effect.
     */
    public void onGpsStatusChanged(int arg0) {

    }

    /**
     * Updates from the providers registered in onCreateView arrive here and are ignored, so
     * neither the map nor src_lat and src_lng follow movement.
     */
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


}
