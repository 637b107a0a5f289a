/*
 * Tests the nearby mosques screen, hosted in FragmentHost, against five seeded mosques. From the
 * device at 48.14, 11.58 the rough distances are: Zentrum 0.5 km, Schwabing 2.8 km, Pasing 8.9 km,
 * Airport 28 km and Berlin about 500 km. So 5 km lists two, 10 and 15 km list three, and all lists
 * five, nearest first. Other tests cover the list before any fix or grant, the first fix or grant
 * filling it, and location updates ending when the fragment is removed.
 */
package obdebex.finder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLocationManager;

public class NearbyTest extends AppTestBase {

	private FragmentActivity nearby() {
		// The FRAGMENT extra names the class FragmentHost shows.
		FragmentActivity host = Robolectric.buildActivity(FragmentHost.class, new Intent()
				.putExtra(FragmentHost.FRAGMENT, NearbyMasjidActivity.class.getName())).setup().get();
		idle();
		return host;
	}

	private static List<String> names(FragmentActivity host) {
		ListView list = (ListView) host.findViewById(R.id.gtumcaDynamicListView);
		List<String> names = new ArrayList<>();
		// The loop stops at once when no adapter is set yet, so an unfilled screen yields an empty
		// list rather than a NullPointerException.
		for (int i = 0; list.getAdapter() != null && i < list.getCount(); i++) {
			names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.masjidName)).getText().toString());
		}
		return names;
	}

	/**
	 * Insertion order gives ids 1 to 5, so Schwabing is id 4.
	 */
	private void addMosques() throws Exception {
		backend.addMosque("Airport", "Freising", "85356", "Freising", "Germany", 48.353, 11.786);
		backend.addMosque("Berlin", "Mitte", "10117", "Berlin", "Germany", 52.520, 13.405);
		backend.addMosque("Pasing", "Pasing", "81241", "Munich", "Germany", 48.149, 11.461);
		backend.addMosque("Schwabing", "Schwabing", "80802", "Munich", "Germany", 48.165, 11.586);
		backend.addMosque("Zentrum", "Altstadt", "80331", "Munich", "Germany", 48.137, 11.575);
		importMosques();
	}

	/** 5 km by default, then each radius picked, nearest first; the choice is kept; a tap opens the mosque. */
	@Test
	public void nearbyWithinRadius() throws Exception {
		addMosques();
		placeDevice(48.14, 11.58);
		addAccount("user@example.com");
		FragmentActivity host = nearby();
		assertEquals(Arrays.asList("Zentrum", "Schwabing"), names(host));
		host.findViewById(R.id.radioTenKM).performClick();
		assertEquals(Arrays.asList("Zentrum", "Schwabing", "Pasing"), names(host));
		host.findViewById(R.id.radioFifteenKM).performClick();
		// Airport, at about 28 km, stays out of the 15 km list.
		assertEquals(3, names(host).size());
		host.findViewById(R.id.radioAllKM).performClick();
		// A new host must open with "all" still checked, so the radius choice outlives the screen.
		host = nearby();
		assertTrue(((RadioButton) host.findViewById(R.id.radioAllKM)).isChecked());
		assertEquals(Arrays.asList("Zentrum", "Schwabing", "Pasing", "Airport", "Berlin"), names(host));
		ListView list = (ListView) host.findViewById(R.id.gtumcaDynamicListView);
		// Position 1 is Schwabing, the second nearest mosque.
		list.performItemClick(null, 1, 1);
		Intent details = shadowOf(host).getNextStartedActivity();
		assertEquals(MosqueDetails.class.getName(), details.getComponent().getClassName());
		assertEquals("4", details.getStringExtra("id"));
		assertEquals("Schwabing", details.getStringExtra("mosquename"));
		assertEquals("Munich", details.getStringExtra("city"));
		assertEquals("80802", details.getStringExtra("pincode"));
		// Both sides use the same truncating (int) conversion of microdegrees.
		assertEquals((int) (1E6 * 48.165), details.getIntExtra("mosquelat", 0));
		assertEquals((int) (1E6 * 11.586), details.getIntExtra("mosquelong", 0));
		assertNoAppErrors();
	}

	/** With no fix yet the 5 km list is empty; the first fix fills it. */
	@Test
	public void firstFixFillsTheList() throws Exception {
		addMosques();
		addAccount("user@example.com");
		// The grant alone gives no position, so the 5 km list starts empty.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		FragmentActivity host = nearby();
		assertEquals(new ArrayList<String>(), names(host));
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(48.14);
		fix.setLongitude(11.58);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		idle();
		// The first fix fills the list without reopening the screen.
		assertEquals(Arrays.asList("Zentrum", "Schwabing"), names(host));
		assertNoAppErrors();
	}

	/** Without the location grant the list stays empty and the grant is asked for; granting lists the 5 km mosques. */
	@Test
	public void nearbyAsksForLocation() throws Exception {
		addMosques();
		addAccount("user@example.com");
		FragmentActivity host = nearby();
		assertEquals(new ArrayList<String>(), names(host));
		assertTrue(Arrays.asList(shadowOf(host).getLastRequestedPermission().requestedPermissions)
				.contains(Manifest.permission.ACCESS_FINE_LOCATION));
		placeDevice(48.14, 11.58);
		Fragment nearby = host.getSupportFragmentManager().findFragmentById(android.R.id.content);
		// The device is placed before the grant is reported, so the grant finds a position at
		// once. The request code is 200.
		nearby.onRequestPermissionsResult(200,
				new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, new int[] {PackageManager.PERMISSION_GRANTED});
		assertEquals(Arrays.asList("Zentrum", "Schwabing"), names(host));
		// the location updates end with the screen
		ShadowLocationManager lm = shadowOf((LocationManager) host.getSystemService(Context.LOCATION_SERVICE));
		assertTrue(lm.getLocationUpdateListeners().contains(nearby));
		// commitNow removes the fragment at once, so the listener check below sees the result.
		host.getSupportFragmentManager().beginTransaction().remove(nearby).commitNow();
		assertFalse(lm.getLocationUpdateListeners().contains(nearby));
		assertNoAppErrors();
	}
}
