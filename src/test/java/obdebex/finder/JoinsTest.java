/*
 * Exercises paths that cross several screens: Menu buttons opening hosted screens, the comments
 * tab, the compass arrow, drawer long presses that flip the favourite mark, first-run token
 * registration and the recently added list under a shifted default time zone. Each test seeds the
 * shared backend, imports mosques into the local database, then builds activities with Robolectric
 * and calls idle() before reading views. Robolectric only records the intents the app starts, so
 * the screens they name are rebuilt by hand from the next started intent. Several tests finish
 * with assertNoAppErrors.
 */
package obdebex.finder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

/** The parts that are joined only through the host activities, the layout and the started tasks. */
public class JoinsTest extends AppTestBase {

	/** Opens the screen a click on Menu's button starts. */
	private android.app.Activity open(Menu menu, int button) {
		menu.findViewById(button).performClick();
		// The click only records an intent. Building FragmentHost from it gives the screen the app
		// would have shown, with the same extras.
		Intent next = shadowOf(menu).getNextStartedActivity();
		android.app.Activity screen = Robolectric.buildActivity(FragmentHost.class, next).setup().get();
		// Pending work runs here, so callers read filled lists and texts rather than the freshly
		// inflated layout.
		idle();
		return screen;
	}

	/**
	 * Throws ClassCastException if the id names a view that is not a TextView, and
	 * NullPointerException if the screen lacks it.
	 */
	private static String text(android.app.Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void menuButtonsOpenTheirScreens() throws Exception {
		// The device is placed about half a kilometre from this mosque, well inside any nearby
		// radius.
		backend.addMosque("Central Mosque", "Old Town", "80331", "Munich", "Germany", 48.137, 11.575);
		importMosques();
		placeDevice(48.14, 11.58);
		Menu menu = Robolectric.buildActivity(Menu.class).setup().get();

		// The nearby list holds beans, not strings, so its first item is cast to read the name.
		ListView nearby = (ListView) open(menu, R.id.imgbutton2).findViewById(R.id.gtumcaDynamicListView);
		assertEquals("Central Mosque", ((NearbyMasjidsBean) nearby.getItemAtPosition(0)).MasjidName);
		// This only checks that the favourites screen inflates its list; no mosque is marked
		// favourite here.
		assertTrue(open(menu, R.id.imgbutton3).findViewById(R.id.favoriteslistview1) instanceof ListView);

		// East of, at and west of Greenwich: offsets 1, 0 and -5.
		double[][] places = {{48.14, 11.58}, {51.5074, -0.1278}, {40.7128, -74.006}};
		// Etc ids invert the sign, so Etc/GMT-1 is UTC+1. The trailing space keeps "Etc/GMT" from
		// also matching "Etc/GMT-1" or "Etc/GMT+5".
		String[] zones = {"Etc/GMT-1 ", "Etc/GMT ", "Etc/GMT+5 "};
		int[] ids = {R.id.rightFajrTextView, R.id.rightSunriseTextView, R.id.rightDhuhrTextView, R.id.rightAsrTextView,
				R.id.rightSunsetTextView, R.id.rightMaghribTextView, R.id.rightIshaTextView};
		// One Menu is reused for all three places, so a move must reach screens opened after it.
		for (int p = 0; p < places.length; p++) {
			placeDevice(places[p][0], places[p][1]);
			android.app.Activity prayer = open(menu, R.id.salaattimebtn);
			assertTrue(text(prayer, R.id.rightTimeZoneTextView).startsWith(zones[p]));
			// Every time must be two-digit hours and minutes: "05:07" passes and "5:07" fails.
			for (int id : ids) assertTrue(text(prayer, id).matches("\\d\\d:\\d\\d"));
		}
		assertNoAppErrors();
	}

	@Test
	public void commentsTabListsComments() throws Exception {
		backend.addMosque("Central Mosque", "Old Town", "80331", "Munich", "Germany", 48.137, 11.575);
		// The comment belongs to mosque 1, the only mosque added.
		backend.addComment(1, "Ali", "ali@example.com", "Pixel", "Friendly", "Nice place");
		importMosques();
		// The comment import runs on a bare instance, not one built through Robolectric.
		new ImportProcessActivity().importComments();
		Usertablayout tabs = Robolectric.buildActivity(Usertablayout.class).setup().get();
		// Robolectric keeps a tab's intent instead of starting it.
		Intent tab = SmallScreensTest.tab(tabs.getTabHost(), tabs.getTabHost().getCurrentTabTag());
		ListView list = (ListView) Robolectric.buildActivity(FragmentHost.class, tab).setup().get().findViewById(R.id.listviewMain);
		// A null convertView makes the adapter inflate a new row. Its name field shows the
		// mosque's name, not the commenter's, so the row joins comment to mosque.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Central Mosque", ((TextView) row.findViewById(R.id.namemain)).getText().toString());
		assertEquals("Friendly", ((TextView) row.findViewById(R.id.subjectmain)).getText().toString());
	}

	@Test
	public void compassArrowPointsFromTheDeviceToTheKaaba() {
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		// For this sensor type, values[0] is the azimuth in degrees.
		Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
		shadowOf(sensors).addSensor(orientation);
		placeDevice(41.0082, 28.9784); // Istanbul: (int) its bearing to 21.42253, 39.826244 is 151.
		ActivityController<LocateActivity> screen = Robolectric.buildActivity(LocateActivity.class).setup();
		Arrow arrow = (Arrow) screen.get().findViewById(R.id.qiblacompass);
		// An azimuth of 0 leaves the arrow on the plain bearing, 151.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(orientation, new float[] {0, 0, 0}).build());
		assertEquals(151, arrow.direction, 0);
		// An azimuth of 90 turns the arrow to 151 - 90 = 61, so the arrow shows the bearing minus
		// the heading.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(orientation, new float[] {90, 0, 0}).build());
		assertEquals(151 - 90, arrow.direction, 0);
		screen.destroy();
		// Destroying the screen must leave no location listener registered.
		assertEquals(0, shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).getLocationUpdateListeners().size());
	}

	/** A long press on a row of the drawer screen at position offers the favourite item; picking it runs. */
	private void longPressFirstRow(MainActivity main, int position, int list) {
		ListView drawer = (ListView) main.findViewById(R.id.list_slidermenu);
		// The drawer positions match MainDrawerTest's order: 1 search, 2 favourites, 5 newly
		// added.
		drawer.performItemClick(null, position, position);
		idle();
		ListView rows = (ListView) main.findViewById(list);
		// Without a measure and layout the ListView creates no children, and getChildAt(0) would
		// be null.
		rows.measure(0, 0);
		rows.layout(0, 0, 480, 800);
		// This returns true only if some view handled the context menu request.
		assertTrue(rows.showContextMenuForChild(rows.getChildAt(0)));
		// The context menu is read from the latest alert dialog, and its first entry is picked.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		idle();
	}

	@Test
	public void longPressChangesTheFavouriteMark() throws Exception {
		backend.addMosque("Central Mosque", "Old Town", "80331", "Munich", "Germany", 48.137, 11.575);
		importMosques();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		longPressFirstRow(main, 1, R.id.listView1);
		// After the press on the search list, the mosque's favourites column reads T.
		assertEquals("T;", ImportTest.rows("select favorites from donate4masjid"));
		longPressFirstRow(main, 2, R.id.favoriteslistview1);
		assertEquals("F;", ImportTest.rows("select favorites from donate4masjid"));
		// Unmarking from the favourites screen also empties that list.
		assertEquals(0, ((ListView) main.findViewById(R.id.favoriteslistview1)).getCount());
		longPressFirstRow(main, 5, R.id.listviewmain1);
		assertEquals("T;", ImportTest.rows("select favorites from donate4masjid"));
	}

	@Test
	public void tokenReachesFirebaseOnFirstRunOnly() throws Exception {
		final List<Integer> tokens = new ArrayList<>();
		final String token = FirebaseInstanceId.getInstance().getToken();
		// On every data change the listener counts how many registered entries equal this device's
		// token and appends that count.
		FirebaseDatabase.getInstance().getReference().child("fcm_registered_users").addValueEventListener(new ValueEventListener() {
			@Override
			public void onDataChange(DataSnapshot data) {
				int count = 0;
				for (DataSnapshot child : data.getChildren()) if (token.equals(child.getValue())) count++;
				tokens.add(count);
			}

			@Override
			public void onCancelled(DatabaseError error) {
			}
		});
		// If the listener has not reported yet, tokens is empty and get(-1) throws
		// IndexOutOfBoundsException.
		int before = tokens.get(tokens.size() - 1);
		Robolectric.buildActivity(Splash.class).setup();
		idle();
		Robolectric.buildActivity(Splash.class).setup();
		idle();
		// Two launches raise the count by exactly one, so the second launch must not register the
		// token again.
		assertEquals(before + 1, (int) tokens.get(tokens.size() - 1));
	}

	@Test
	public void mosqueCreatedEarlierTodayIsNewlyAdded() throws Exception {
		backend.addMosque("Central Mosque", "Old Town", "80331", "Munich", "Germany", 48.137, 11.575);
		importMosques();
		// The default zone is restored in finally, so later tests see the original.
		TimeZone zone = TimeZone.getDefault();
		try {
			// A zone where it is now afternoon, when a 12-hour clock would put "now" before the morning.
			int offset = 15 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
			// Every zone here puts the local hour at 15. At 03 UTC the offset is 12, giving
			// GMT+12:00. At 00 UTC 15 exceeds 14 and becomes -9, giving GMT-09:00 and 15:00 of the
			// day before. Offsets stay within -9..14.
			TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset > 14 ? offset - 24 : offset)));
			// Mosque 1 was created 3,600,000 ms ago, at 14:00 local time on the same day.
			createdAgo(1, 3600000);

			MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
			((ListView) main.findViewById(R.id.list_slidermenu)).performItemClick(null, 5, 5);
			idle();
			// Drawer entry 5, the Recentlyaddedmosque screen and Menu must each list the mosque.
			assertEquals(1, ((ListView) main.findViewById(R.id.listviewmain1)).getCount());
			assertEquals(1, ((ListView) Robolectric.buildActivity(Recentlyaddedmosque.class).setup().get().findViewById(R.id.listviewmain1)).getCount());
			assertEquals(1, ((ListView) Robolectric.buildActivity(Menu.class).setup().get().findViewById(R.id.listviewmain1)).getCount());
		} finally {
			TimeZone.setDefault(zone);
		}
	}
}
