/*
 * Inflates the home layout and does nothing else. Each listener method for checkbox changes,
 * clicks, location updates, GPS status and list taps has an empty body, so registering this
 * fragment as one of those listeners has no effect. An inflation failure is logged and leaves the
 * fragment with no view.
 */
package obdebex.finder;

import android.app.ActionBar;
import android.app.Fragment;
import android.content.Context;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;

public class HomeFragment extends Fragment implements CompoundButton.OnCheckedChangeListener, View.OnClickListener,
		LocationListener, AdapterView.OnItemClickListener, GpsStatus.Listener {
	 
    /**
     * This is evaluated when the fragment object is constructed, before the fragment is attached
     * to an activity.
     */
    final Context context = getActivity();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		try
		{
		View rootView =	inflater.inflate(R.layout.home, container, false);				
		return rootView;
		}
		catch(Exception ex)
		{
			Log.e("Err HomeFrag onCre",ex.getMessage());    		
			return null;
		}
	}

	/**
	 * Returns null in every case.
	 */
	private ActionBar getSupportActionBar() {
		return null;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onGpsStatusChanged(int event) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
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
}
