/*
 * Opens every activity the manifest lists, after seeding one mosque, importing it, placing the
 * device near it and adding an account, and fails on any error the app records. FragmentHost
 * entries open once per fragment it can show, and every launch gets one intent carrying all the
 * extras the screens read.
 */
package obdebex.finder;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ScreensTest extends AppTestBase {

	/** Every activity of the manifest, and every fragment FragmentHost shows, lays out as its code expects. */
	@Test
	public void everyScreenOpens() throws Exception {
		backend.addMosque("Central Mosque", "Old Town", "80331", "Munich", "Germany", 48.137, 11.575);
		importMosques();
		placeDevice(48.14, 11.58);
		addAccount("user@example.com");
		ActivityInfo[] activities = app.getPackageManager()
				.getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
		List<String> opened = new ArrayList<>();
		for (ActivityInfo info : activities) {
			// Other activities get a one-element list holding null, so the loop below opens them
			// once with no fragment extra.
			List<String> fragments = info.name.endsWith(".FragmentHost")
					? Arrays.asList(NearbyMasjidActivity.class.getName(), FavoritesList.class.getName(),
							PrayerTimesActivity.class.getName(), Usercomments.class.getName())
					: Arrays.asList((String) null);
			for (String fragment : fragments) {
				// Id "1" is the one mosque imported above; coordinates go in as micro-degrees,
				// 48.137 becoming 48137000.
				Intent intent = new Intent().setClassName(app, info.name)
						.putExtra(FragmentHost.FRAGMENT, fragment)
						.putExtra("id", "1").putExtra("itemID", "1").putExtra("itemIdHFF", "1")
						.putExtra("favorites", "F").putExtra("mosquename", "Central Mosque")
						.putExtra("area", "Old Town").putExtra("city", "Munich").putExtra("pincode", "80331")
						.putExtra("country", "Germany").putExtra("mosquelat", 48137000).putExtra("mosquelong", 11575000);
				Robolectric.buildActivity(Class.forName(info.name).asSubclass(android.app.Activity.class), intent).setup();
				idle();
				assertEquals(info.name + " " + fragment, new ArrayList<String>(), appErrors());
				opened.add(info.name);
			}
		}
		// Each FragmentHost entry counts four times and every other activity once, so this total
		// moves whenever the manifest gains or loses an activity.
		assertEquals(22, opened.size());
	}
}
