/*
 * Drives the mosque search and favourites screens over mosques served by the backend and imported
 * first. host opens FragmentHost on one fragment, names reads the row titles the adapter would
 * draw, and assertOpens taps the first row and checks the MosqueDetails intent it starts. The
 * search test runs every case on both search screens in turn.
 */
package obdebex.finder;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SearchTest extends AppTestBase {

	static Activity host(Class<?> fragment) {
		Activity host = Robolectric.buildActivity(FragmentHost.class,
				new Intent().putExtra(FragmentHost.FRAGMENT, fragment.getName())).setup().get();
		idle();
		return host;
	}

	static List<String> names(ListView list) {
		List<String> names = new ArrayList<>();
		// Rows are built fresh from the adapter, so rows off screen count too; a list with no
		// adapter gives an empty list.
		for (int i = 0; list.getAdapter() != null && i < list.getCount(); i++) {
			names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.custom_row_view_name)).getText().toString());
		}
		return names;
	}

	/** Opening the first row gives MosqueDetails the row's extras. */
	static void assertOpens(Activity screen, ListView list, String id, String name, String favorites, double lat) {
		// The row view is passed as null, so the screen's click handler has to work from the
		// position alone.
		list.performItemClick(null, 0, 0);
		Intent details = shadowOf(screen).getNextStartedActivity();
		assertEquals(MosqueDetails.class.getName(), details.getComponent().getClassName());
		assertEquals(id, details.getStringExtra("id"));
		assertEquals(name, details.getStringExtra("mosquename"));
		assertEquals(favorites, details.getStringExtra("favorites"));
		// Latitude travels as an int of micro-degrees: degrees times 1E6 with the fraction cut
		// off.
		assertEquals((int) (lat * 1E6), details.getIntExtra("mosquelat", 0));
	}

	/** The drawer's search and Tablayout's ArrayActivity filter on each field; a tap opens the mosque. */
	@Test
	public void searchFiltersEachField() throws Exception {
		backend.addMosque("Zentrum Mosque", "Altstadt", "80331", "Munich", "Germany", 48.137, 11.575);
		backend.addMosque("Hill Mosque", "Schwabing", "80802", "Munich", "Germany", 48.165, 11.586);
		backend.addMosque("Mitte Masjid", "Mitte", "10117", "Berlin", "Germany", 52.520, 13.405);
		backend.addMosque("Grand Mosque", "Centre", "75005", "Paris", "France", 48.842, 2.355);
		importMosques();
		for (Activity screen : new Activity[] {host(SearchActivity.class),
				Robolectric.buildActivity(ArrayActivity.class).setup().get()}) {
			EditText text = (EditText) screen.findViewById(R.id.editText1);
			ListView list = (ListView) screen.findViewById(R.id.listView1);
			// Each case is the typed text followed by the names expected, in order: name, city,
			// area prefix, a postcode substring and an upper-case country, then two matches, none,
			// and an empty filter listing all four.
			String[][] cases = {{"zentrum", "Zentrum Mosque"}, {"berlin", "Mitte Masjid"}, {"schwab", "Hill Mosque"},
					{"0117", "Mitte Masjid"}, {"FRANCE", "Grand Mosque"}, {"munich", "Zentrum Mosque", "Hill Mosque"},
					{"nowhere"}, {"", "Zentrum Mosque", "Hill Mosque", "Mitte Masjid", "Grand Mosque"}};
			for (String[] c : cases) {
				text.setText(c[0]);
				assertEquals(c[0], Arrays.asList(c).subList(1, c.length), names(list));
			}
			// "paris" leaves only the fourth mosque added, so the first row carries id "4" and the
			// default flag "F".
			text.setText("paris");
			assertOpens(screen, list, "4", "Grand Mosque", "F", 48.842);
		}
		assertNoAppErrors();
	}

	/** Favourites lists only the marked mosques; a tap opens the mosque. */
	@Test
	public void favouritesListMarked() throws Exception {
		backend.addMosque("Zentrum Mosque", "Altstadt", "80331", "Munich", "Germany", 48.137, 11.575);
		backend.addMosque("Hill Mosque", "Schwabing", "80802", "Munich", "Germany", 48.165, 11.586);
		importMosques();
		// Marks the second mosque straight in the table, so only the list's reading of the flag is
		// under test.
		database().execSQL("update donate4masjid set favorites='T' where _id=2");
		Activity screen = host(FavoritesList.class);
		ListView list = (ListView) screen.findViewById(R.id.favoriteslistview1);
		assertEquals(Arrays.asList("Hill Mosque"), names(list));
		assertOpens(screen, list, "2", "Hill Mosque", "T", 48.165);
		assertNoAppErrors();
	}
}
