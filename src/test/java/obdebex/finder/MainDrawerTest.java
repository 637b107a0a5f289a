/*
 * Walks the main screen's drawer and action bar in one test. With the twoMosques seed, mosque 2
 * marked favourite and the device placed, the Search and Favorites entries show counts 2 and 1
 * while the other four hide their counter. Each drawer click must put the matching fragment in
 * frame_container and set the title from nav_drawer_items in the same order. Then each options
 * item must start its intent, and back must go home and finish.
 */
package obdebex.finder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

public class MainDrawerTest extends AppTestBase {

	/** Six entries with the mosque and favourite counts, each opening its screen; the action bar's items and back. */
	@Test
	public void drawerAndActionBar() throws Exception {
		twoMosques();
		// This favourite mark gives the Favorites entry its count of 1.
		database().execSQL("update donate4masjid set favorites='T' where _id=2");
		placeDevice(48.14, 11.58);
		addAccount("user@example.com");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		ListView drawer = (ListView) main.findViewById(R.id.list_slidermenu);
		assertEquals(6, drawer.getCount());
		// A null entry means the counter must be GONE, not showing an empty text.
		String[] counts = {null, "2", "1", null, null, null};
		List<Class<?>> screens = Arrays.asList(NearbyMasjidActivity.class, SearchActivity.class, FavoritesList.class,
				PinToMapFragment.class, Usercomments.class, NewlyaddedMosque.class);
		String[] titles = app.getResources().getStringArray(R.array.nav_drawer_items);
		for (int i = 0; i < 6; i++) {
			// A null convertView makes the adapter inflate a fresh row for each position.
			TextView counter = (TextView) drawer.getAdapter().getView(i, null, drawer).findViewById(R.id.counter);
			assertEquals(counts[i] != null ? View.VISIBLE : View.GONE, counter.getVisibility());
			if (counts[i] != null) assertEquals(counts[i], counter.getText().toString());
			drawer.performItemClick(null, i, i);
			idle();
			assertEquals(screens.get(i), main.getSupportFragmentManager().findFragmentById(R.id.frame_container).getClass());
			assertEquals(titles[i], main.getActionBar().getTitle());
		}
		main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_settings));
		assertEquals(Aboutus.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.onOptionsItemSelected(new RoboMenuItem(R.id.share_settings));
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The share intent rides inside the chooser as EXTRA_INTENT, and its text holds the store
		// id of this package.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("id=obdebex.finder"));
		main.onOptionsItemSelected(new RoboMenuItem(R.id.firebase_invites));
		// Invites are started for a result, so they are read from a different queue than plain
		// starts.
		Intent invite = shadowOf(main).getNextStartedActivityForResult().intent;
		assertTrue(invite.getStringExtra(Intent.EXTRA_TEXT).startsWith(main.getString(R.string.mailapp)));
		main.onOptionsItemSelected(new RoboMenuItem(R.id.mfblogo));
		Intent fund = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, fund.getAction());
		assertEquals("https", fund.getData().getScheme());
		main.onBackPressed();
		// Back starts the home screen and finishes the activity, rather than popping a fragment.
		assertTrue(shadowOf(main).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
		assertTrue(main.isFinishing());
		assertNoAppErrors();
	}
}
