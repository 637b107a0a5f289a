/*
 * Runs the start-up path on real background threads and prints what a user would see: the intent
 * Splash starts, the action-bar title, each drawer entry with its count and each nearby-list row.
 * Nothing is asserted; app errors are printed instead of failing the run.
 */
package obdebex.finder;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The app's start as the phone runs it (not part of the test run): the backend stand-in with a few
 * mosques, a device in Munich with a Google account, Splash with its import, then MainActivity.
 */
public class AppStart extends AppTestBase {

	@Test
	public void start() throws Exception {
		// Replaces the base class's run-in-place executor, so Splash's tasks run on the thread
		// pool and the loop below has to wait for them.
		ShadowPausedAsyncTask.overrideExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		backend.addMosque("Central Mosque", "Old Town", "80331", "Munich", "Germany", 48.137, 11.575);
		backend.addMosque("North Mosque", "Schwabing", "80802", "Munich", "Germany", 48.165, 11.586);
		backend.addMosque("Airport Mosque", "Freising", "85356", "Freising", "Germany", 48.353, 11.786);
		backend.addMosque("Berlin Mosque", "Mitte", "10117", "Berlin", "Germany", 52.520, 13.405);
		placeDevice(48.14, 11.58);
		addAccount("user@example.com");

		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		Intent next = null;
		// Polls every 100 ms up to 300 times, about 30 seconds, until Splash has started an
		// activity and its latest dialog is no longer showing.
		for (int i = 0; i < 300 && (next == null || ShadowDialog.getLatestDialog().isShowing()); i++) {
			Thread.sleep(100);
			idle();
			if (next == null) next = shadowOf(splash).getNextStartedActivity();
		}
		System.out.println("Splash sent: " + next);
		// Building MainActivity with the intent Splash sent passes along any extras Splash gave
		// it.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		idle();
		System.out.println("== " + main.getActionBar().getTitle());
		ListView drawer = (ListView) main.findViewById(R.id.list_slidermenu);
		for (int i = 0; i < drawer.getCount(); i++) {
			NavDrawerItem item = (NavDrawerItem) drawer.getItemAtPosition(i);
			System.out.println("drawer: " + item.getTitle() + (item.getCounterVisibility() ? " (" + item.getCount() + ")" : ""));
		}
		ListView nearby = (ListView) main.findViewById(R.id.gtumcaDynamicListView);
		for (int i = 0; i < nearby.getCount(); i++) {
			// A null convertView makes the adapter build a fresh row for each position, without
			// laying out the list.
			android.view.View row = nearby.getAdapter().getView(i, null, nearby);
			System.out.println("nearby: " + ((TextView) row.findViewById(R.id.masjidName)).getText()
					+ " | " + ((TextView) row.findViewById(R.id.distance)).getText()
					+ " | " + ((TextView) row.findViewById(R.id.address)).getText()
					+ " | " + ((TextView) row.findViewById(R.id.address1)).getText());
		}
		System.out.println("app errors: " + appErrors());
	}
}
