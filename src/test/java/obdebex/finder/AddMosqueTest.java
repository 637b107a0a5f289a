/*
 * Drives the add-mosque screens under Robolectric against the BackendServer that AppTestBase
 * connects. It covers the drawer entry's account check, the map pin that leads to
 * AddMosqueActivity, and the spinner form AddMosqueActivityspinner. Each test builds its screens,
 * runs queued main-looper work with idle(), and checks what was posted by reading the backend's
 * /getitems list through items(). Posts are tried first with backend.refusePosts set, to show that
 * nothing moves on, then again with it cleared. Every test ends with assertNoAppErrors, so an
 * error logged by any of the app's catch blocks fails it.
 */
package obdebex.finder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class AddMosqueTest extends AppTestBase {

	/** The backend's mosques. */
	private static JSONArray items() throws Exception {
		// The \A delimiter matches only at the start of the input, so next() returns the whole
		// body as one token. The body must be a JSON object with an "items" array; an empty body
		// makes next() throw.
		return new JSONObject(new Scanner(new java.net.URL(backend.url("/getitems")).openStream(), "UTF-8")
				.useDelimiter("\\A").next()).getJSONArray("items");
	}

	private static void type(Activity form, int id, String text) {
		((TextView) form.findViewById(id)).setText(text);
	}

	/**
	 * The forms mark a field's label by its text colour: the tests expect Color.RED for a missing
	 * field and Color.WHITE for a filled one.
	 */
	private static int color(Activity form, int id) {
		return ((TextView) form.findViewById(id)).getCurrentTextColor();
	}

	/** The drawer entry asks for the accounts grant, offers sign-in without an account and shows the map with one. */
	@Test
	public void entryNeedsAccount() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		ListView drawer = (ListView) main.findViewById(R.id.list_slidermenu);
		// Clicks drawer position 3, with id 3 and no row view.
		drawer.performItemClick(null, 3, 3);
		assertEquals(MainActivity.RequestPermissionCode, shadowOf(main).getLastRequestedPermission().requestCode);
		assertEquals(Arrays.asList(Manifest.permission.GET_ACCOUNTS),
				Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions));
		// The grant is made before the result is delivered by hand, so any permission check made
		// inside the callback already sees it.
		shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS);
		main.onRequestPermissionsResult(MainActivity.RequestPermissionCode,
				new String[] {Manifest.permission.GET_ACCOUNTS}, new int[] {PackageManager.PERMISSION_GRANTED});
		// With the grant but no account yet, a sign-in dialog is expected.
		AlertDialog signIn = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(signIn.isShowing());
		// Clearing the started activities first makes the next one read the one started by the
		// positive button.
		shadowOf(main).clearNextStartedActivities();
		signIn.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("android.settings.SETTINGS", shadowOf(main).getNextStartedActivity().getAction());
		assertEquals(NearbyMasjidActivity.class, main.getSupportFragmentManager().findFragmentById(R.id.frame_container).getClass());
		// With an account present, the same drawer entry is expected to show PinToMapFragment
		// instead of NearbyMasjidActivity.
		addAccount("user@example.com");
		drawer.performItemClick(null, 3, 3);
		idle();
		assertEquals(PinToMapFragment.class, main.getSupportFragmentManager().findFragmentById(R.id.frame_container).getClass());
		assertNoAppErrors();
	}

	/** A map click places a marker whose dialog, after a lookup in the background, opens the form with its place (a failed lookup keeps no earlier marker's city); empty fields are marked, a full form is posted. */
	@Test
	public void pinToMapAndPost() throws Exception {
		placeDevice(48.14, 11.58);
		addAccount("user@example.com");
		FragmentActivity host = Robolectric.buildActivity(FragmentHost.class, new Intent()
				.putExtra(FragmentHost.FRAGMENT, PinToMapFragment.class.getName())).setup().get();
		idle();
		((PinToMapFragment) host.getSupportFragmentManager().findFragmentById(android.R.id.content)).city = "Berlin";
		ViewGroup map = (ViewGroup) host.findViewById(R.id.mapview);
		// Two clicks still leave one child, so a second marker replaces the first instead of being
		// added beside it.
		map.performClick();
		map.performClick();
		assertEquals(1, map.getChildCount());
		List<Runnable> lookup = new ArrayList<>();
		// Queues the lookup task instead of running it, so the test can check that no dialog
		// appears until the lookup is done.
		ShadowPausedAsyncTask.overrideExecutor(lookup::add);
		map.getChildAt(0).performClick();
		assertNull(ShadowDialog.getLatestDialog());
		// Running tasks in place again before the captured lookup runs keeps the rest of the test
		// synchronous.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		lookup.get(0).run();
		idle();
		Dialog popup = ShadowDialog.getLatestDialog();
		// The popup shows the same coordinates that placeDevice gave the device.
		assertEquals("48.14", ((TextView) popup.findViewById(R.id.x)).getText().toString());
		assertEquals("11.58", ((TextView) popup.findViewById(R.id.y)).getText().toString());
		popup.findViewById(R.id.btn_pintoredirect).performClick();
		Intent add = shadowOf(host).getNextStartedActivity();
		assertEquals(AddMosqueActivity.class.getName(), add.getComponent().getClassName());
		// City was set to "Berlin" before the clicks, yet the intent carries "": the lookup found
		// no city and did not reuse the earlier one.
		assertEquals("", add.getStringExtra("city"));
		// the map's location updates end with the screen
		Fragment pin = host.getSupportFragmentManager().findFragmentById(android.R.id.content);
		ShadowLocationManager lm = shadowOf((LocationManager) host.getSystemService(Context.LOCATION_SERVICE));
		assertTrue(lm.getLocationUpdateListeners().contains(pin));
		// commitNow removes the fragment at once, so the check on the next line already sees its
		// listener gone.
		host.getSupportFragmentManager().beginTransaction().remove(pin).commitNow();
		assertFalse(lm.getLocationUpdateListeners().contains(pin));

		// Built from the captured intent, so the form gets the pinned latitude and longitude.
		AddMosqueActivity form = Robolectric.buildActivity(AddMosqueActivity.class, add).setup().get();
		assertEquals("48.14", ((TextView) form.findViewById(R.id.textfieldlatitude)).getText().toString());
		assertEquals("11.58", ((TextView) form.findViewById(R.id.textfieldlongitude)).getText().toString());
		type(form, R.id.textfieldforaddress, "Old Town");
		// Only the address is typed, so textView1 and textView5 turn red while textView2 and
		// textViewlat stay white.
		form.findViewById(R.id.addmosquebtn).performClick();
		assertEquals(Color.RED, color(form, R.id.textView1));
		assertEquals(Color.WHITE, color(form, R.id.textView2));
		assertEquals(Color.RED, color(form, R.id.textView5));
		assertEquals(Color.WHITE, color(form, R.id.textViewlat));
		assertEquals(View.VISIBLE, form.findViewById(R.id.errortext).getVisibility());
		// An incomplete form posts nothing.
		assertEquals(0, items().length());
		// The "&" in the name is checked against the posted itemName, so it must reach the backend
		// unchanged.
		type(form, R.id.textfieldformosquename, "New & Mosque");
		type(form, R.id.textfieldforcity, "Munich");
		type(form, R.id.textfieldforplz, "80331");
		type(form, R.id.textfieldforcountry, "Germany");
		backend.refusePosts = true;
		form.findViewById(R.id.addmosquebtn).performClick();
		idle();
		assertFalse(form.isFinishing());
		backend.refusePosts = false;
		form.findViewById(R.id.addmosquebtn).performClick();
		idle();
		// Index 0 is the only item, because setUpApp clears the backend before each test.
		JSONObject posted = items().getJSONObject(0);
		assertEquals("New & Mosque", posted.getString("itemName"));
		assertEquals("Old Town", posted.getString("itemArea"));
		assertEquals("Munich", posted.getString("itemCity"));
		assertEquals("80331", posted.getString("itemPlz"));
		assertEquals("Germany", posted.getString("itemCountry"));
		assertEquals("48.14", posted.getString("itemLatitude"));
		assertEquals("11.58", posted.getString("itemLongitude"));
		assertEquals(MainActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
		assertTrue(form.isFinishing());
		assertNoAppErrors();
	}

	private static List<String> choices(Spinner spinner) {
		List<String> choices = new ArrayList<>();
		// A spinner with no adapter counts as having no choices, which is what the city spinner
		// gives before a country is picked.
		for (int i = 0; spinner.getAdapter() != null && i < spinner.getCount(); i++) {
			choices.add((String) spinner.getItemAtPosition(i));
		}
		return choices;
	}

	/** The spinner form offers the local countries, then that country's cities, needs a city and posts. */
	@Test
	public void spinnerFormPosts() throws Exception {
		backend.addMosque("Zentrum Mosque", "Altstadt", "80331", "Munich", "Germany", 48.137, 11.575);
		backend.addMosque("Mitte Masjid", "Mitte", "10117", "Berlin", "Germany", 52.520, 13.405);
		backend.addMosque("Grand Mosque", "Centre", "75005", "Paris", "France", 48.842, 2.355);
		// The spinners are filled from the imported local database, not from the backend directly.
		importMosques();
		addAccount("user@example.com");
		AddMosqueActivityspinner form = Robolectric.buildActivity(AddMosqueActivityspinner.class).setup().get();
		idle();
		Spinner countries = (Spinner) form.findViewById(R.id.countrySpinner);
		Spinner cities = (Spinner) form.findViewById(R.id.citySpinner);
		assertEquals(Arrays.asList("Choose a Country", "France", "Germany"), choices(countries));
		assertEquals(new ArrayList<String>(), choices(cities));
		// Index 0 is the prompt, so index 2 picks "Germany".
		countries.setSelection(2);
		idle();
		assertEquals(Arrays.asList("Choose a City", "Berlin", "Munich"), choices(cities));
		type(form, R.id.textfieldformosquename, "North Mosque");
		type(form, R.id.textfieldforaddress, "Schwabing");
		type(form, R.id.textfieldforplz, "80802");
		// No city chosen: only textView3 is marked and the backend still holds the three seeded
		// mosques.
		form.findViewById(R.id.addmosquebtn).performClick();
		assertEquals(Color.RED, color(form, R.id.textView3));
		assertEquals(Color.WHITE, color(form, R.id.textView5));
		assertEquals(3, items().length());
		// Index 2 in the city list is "Munich".
		cities.setSelection(2);
		idle();
		backend.refusePosts = true;
		form.findViewById(R.id.addmosquebtn).performClick();
		idle();
		assertNull(shadowOf(form).getNextStartedActivity());
		backend.refusePosts = false;
		form.findViewById(R.id.addmosquebtn).performClick();
		idle();
		// Index 3 is the first item after the three seeded ones.
		JSONObject posted = items().getJSONObject(3);
		assertEquals("North Mosque", posted.getString("itemName"));
		assertEquals("Schwabing", posted.getString("itemArea"));
		assertEquals("Munich", posted.getString("itemCity"));
		assertEquals("80802", posted.getString("itemPlz"));
		assertEquals("Germany", posted.getString("itemCountry"));
		assertEquals(MainActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
		assertNoAppErrors();
	}
}
