/*
 * Tests the Menu screen on its own. One test covers the mosque count and a list of mosques created
 * within the last month, newest first, with tap and long-press actions. Another covers the
 * prayer-time button, which waits for a first location update and stops updates when the screen is
 * destroyed. A third covers the back key, which asks for a rating until "don't show again" is
 * ticked. Creation times are set with createdAgo after import, before Menu is built, so the list
 * reads them on creation.
 */
package obdebex.finder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;

import com.android.internal.view.menu.ContextMenuBuilder;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;

public class MenuTest extends AppTestBase {

	/** Count of all mosques; those created in the last month newest first; tap opens one, long press marks it. */
	@Test
	public void countRecentMosquesTapAndLongPress() throws Exception {
		backend.addMosque("Central Mosque", "Old Town", "80331", "Munich", "Germany", 48.137, 11.575);
		backend.addMosque("North Mosque", "Schwabing", "80802", "Munich", "Germany", 48.165, 11.586);
		backend.addMosque("Old Mosque", "Mitte", "10117", "Berlin", "Germany", 52.52, 13.405);
		importMosques();
		// The L suffix makes day a long, so 40 * day = 3,456,000,000 does not overflow int.
		long day = 24 * 3600 * 1000L;
		createdAgo(1, 20 * day);
		createdAgo(2, 3600 * 1000L);
		// At 40 days old mosque 3 falls outside the month, so the list holds 2. Mosque 2, at one
		// hour, comes before mosque 1, at 20 days.
		createdAgo(3, 40 * day);
		Menu menu = Robolectric.buildActivity(Menu.class).setup().get();
		idle();
		// The count covers all three mosques, including the one left out of the list.
		assertTrue(MosqueDetailsTest.text(menu, R.id.TextView_masjidCount).trim().endsWith("Mosques in database:3"));
		ListView list = (ListView) menu.findViewById(R.id.listviewmain1);
		assertEquals(2, list.getCount());
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent details = shadowOf(menu).getNextStartedActivity();
		assertEquals(MosqueDetails.class.getName(), details.getComponent().getClassName());
		assertEquals("2", details.getStringExtra("id"));
		assertEquals("North Mosque", details.getStringExtra("mosquename"));
		// Latitude travels as whole microdegrees: 48.165 becomes 48165000.
		assertEquals(48165000, details.getIntExtra("mosquelat", 0));
		// The builder collects the list's context menu, so its items can be checked without
		// showing it.
		ContextMenuBuilder longPress = new ContextMenuBuilder(menu);
		list.createContextMenu(longPress);
		assertNotNull(longPress.findItem(R.id.search_menuitem));
		// Row 1 is Central Mosque, id 1. The overridden getMenuInfo hands the activity this row
		// when the item is picked.
		final AdapterView.AdapterContextMenuInfo row = new AdapterView.AdapterContextMenuInfo(list, 1, 1);
		assertTrue(menu.onContextItemSelected(new RoboMenuItem(R.id.search_menuitem) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return row;
			}
		}));
		SQLiteDatabase db = database();
		assertEquals("T", db.compileStatement("select favorites from donate4masjid where _id=1").simpleQueryForString());
		// Only the long-pressed row is marked; mosque 2 keeps F.
		assertEquals("F", db.compileStatement("select favorites from donate4masjid where _id=2").simpleQueryForString());
		db.close();
		assertNoAppErrors();
	}

	/** Without a fix the prayer-time button sends to the location settings; after the first update it opens the times. Closing stops the updates. */
	@Test
	public void firstUpdateGivesTheLocation() {
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		ActivityController<Menu> screen = Robolectric.buildActivity(Menu.class).setup();
		Menu menu = screen.get();
		menu.findViewById(R.id.salaattimebtn).performClick();
		// With the grant but no fix yet, the button sends the user to the location settings.
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(menu).getNextStartedActivity().getAction());
		ShadowLocationManager lm = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
		// A fix with only a provider set, at 0,0, is enough; its position is not checked.
		lm.simulateLocation(new Location(LocationManager.GPS_PROVIDER));
		idle();
		menu.findViewById(R.id.salaattimebtn).performClick();
		assertEquals(FragmentHost.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		screen.destroy();
		// Destroying Menu must drop its location listener.
		assertEquals(0, lm.getLocationUpdateListeners().size());
		assertNoAppErrors();
	}

	/** Back asks for a rating until "don't show again" was ticked, then goes home. */
	@Test
	public void backShowsRatingUntilSkipped() {
		Menu menu = Robolectric.buildActivity(Menu.class).setup().get();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		menu.dispatchKeyEvent(back);
		menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// A full back press does not finish Menu; a rating dialog appears instead.
		assertFalse(menu.isFinishing());
		AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
		first.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// The positive button opens the store details page for this package.
		assertTrue(shadowOf(menu).getNextStartedActivity().getDataString().contains("details?id=obdebex.finder"));
		menu.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
		// Each back press builds a new dialog.
		assertNotSame(first, second);
		((CheckBox) second.findViewById(R.id.skip)).setChecked(true);
		// The negative button is pressed with skip ticked, which records the choice.
		second.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		menu.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		// The latest dialog is still the second one, so no new dialog was built and back went
		// straight home.
		assertSame(second, ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(shadowOf(menu).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
		assertNoAppErrors();
	}
}
