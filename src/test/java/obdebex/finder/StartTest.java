/*
 * Starts Splash twice and SplashMFB once against a backend holding one mosque, waits for each to
 * start MainActivity, then checks what they share: the database holds that mosque once, the
 * new-mosque topic is subscribed, the first-run flag is cleared and the subscription was logged a
 * single time.
 */
package obdebex.finder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;

import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

public class StartTest extends AppTestBase {

	/** Two Splash starts and a SplashMFB start: the copied database gets the import, the topic is subscribed once, MainActivity opens each time. */
	@Test
	public void splashesPrepareAndOpenMain() throws Exception {
		backend.addMosque("Central Mosque", "Old Town", "80331", "Munich", "Germany", 48.137, 11.575);
		Activity[] starts = {Robolectric.buildActivity(Splash.class).setup().get(),
				Robolectric.buildActivity(Splash.class).setup().get(),
				Robolectric.buildActivity(SplashMFB.class).setup().get()};
		for (Activity start : starts) {
			Intent next = null;
			// The next screen may be started after setup returns, so each start is polled every 50
			// ms for up to 200 tries, about 10 seconds.
			for (int i = 0; i < 200 && next == null; i++) {
				Thread.sleep(50);
				next = shadowOf(start).getNextStartedActivity();
			}
			// The intent names an action, not a class, so the manifest is asked which activity
			// answers it.
			assertEquals("obdebex.finder.MainActivity", next.getAction());
			assertEquals(MainActivity.class.getName(), app.getPackageManager().resolveActivity(next, 0).activityInfo.name);
		}
		Cursor c = database().rawQuery("select mosquename from donate4masjid", null);
		assertTrue(c.moveToFirst());
		assertEquals("Central Mosque", c.getString(0));
		// One row after three starts: repeated imports must not duplicate the mosque.
		assertEquals(1, c.getCount());
		assertTrue(FirebaseMessaging.getInstance().getTopics().contains("NewMajsidAdded"));
		assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("FIRST_RUN_SUBSCRIBE", true));
		assertEquals(1, ShadowLog.getLogsForTag("Topic Subscription:::").size());
		assertNoAppErrors();
	}
}
