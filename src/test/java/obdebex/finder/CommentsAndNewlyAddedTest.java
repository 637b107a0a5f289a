/*
 * Checks two list screens that read the imported local database: the comments list and the
 * recently added mosques. Each test seeds the backend, imports through ImportProcessActivity,
 * builds the screen and checks its rows and the intent a tap starts.
 */
package obdebex.finder;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;

public class CommentsAndNewlyAddedTest extends AppTestBase {

	/** Without comments the label says so; each comment shows its mosque's name and a tap opens that mosque. */
	@Test
	public void commentsShowTheirMosque() throws Exception {
		backend.addMosque("Zentrum Mosque", "Altstadt", "80331", "Munich", "Germany", 48.137, 11.575);
		backend.addMosque("Hill Mosque", "Schwabing", "80802", "Munich", "Germany", 48.165, 11.586);
		importMosques();
		Activity screen = SearchTest.host(Usercomments.class);
		assertEquals(app.getString(R.string.noComment),
				((TextView) screen.findViewById(R.id.noCommentsLabelmain)).getText().toString());
		// The comment belongs to mosque 2. After importing it, the screen is built again so the
		// list is read after the import.
		backend.addComment(2, "Ali", "ali@example.com", "Pixel", "Clean and quiet", "Nice");
		new ImportProcessActivity().importComments();
		screen = SearchTest.host(Usercomments.class);
		ListView list = (ListView) screen.findViewById(R.id.listviewMain);
		assertEquals(1, list.getCount());
		android.view.View row = list.getAdapter().getView(0, null, list);
		assertEquals("Hill Mosque", ((TextView) row.findViewById(R.id.namemain)).getText().toString());
		assertEquals("Clean and quiet", ((TextView) row.findViewById(R.id.subjectmain)).getText().toString());
		list.performItemClick(row, 0, 0);
		Intent details = shadowOf(screen).getNextStartedActivity();
		assertEquals(MosqueDetails.class.getName(), details.getComponent().getClassName());
		assertEquals("2", details.getStringExtra("id"));
		assertEquals("Hill Mosque", details.getStringExtra("mosquename"));
		// The latitude extra is an int of degrees times 1E6, so 48.165 becomes about 48165000.
		assertEquals((int) (48.165 * 1E6), details.getIntExtra("mosquelat", 0));
		assertNoAppErrors();
	}

	/** The drawer's and Recentlyaddedmosque's lists: last month's mosques newest first, older ones left out; a tap opens one. */
	@Test
	public void newlyAddedLastMonth() throws Exception {
		backend.addMosque("Old Mosque", "Altstadt", "80331", "Munich", "Germany", 48.137, 11.575);
		backend.addMosque("Hill Mosque", "Schwabing", "80802", "Munich", "Germany", 48.165, 11.586);
		backend.addMosque("Grand Mosque", "Centre", "75005", "Paris", "France", 48.842, 2.355);
		importMosques();
		// A day in milliseconds, as a long. Mosques 1, 2 and 3 are aged 40, 20 and 1 days, so
		// mosque 1 falls outside the month and mosque 3 comes first.
		long day = 24L * 3600 * 1000;
		createdAgo(1, 40 * day);
		createdAgo(2, 20 * day);
		createdAgo(3, day);
		// The same checks run on both screens, which share the listviewmain1 list id.
		for (Activity screen : new Activity[] {SearchTest.host(NewlyaddedMosque.class),
				Robolectric.buildActivity(Recentlyaddedmosque.class).setup().get()}) {
			ListView list = (ListView) screen.findViewById(R.id.listviewmain1);
			assertEquals(Arrays.asList("Grand Mosque", "Hill Mosque"), SearchTest.names(list));
			// A tap on the first row must open mosque "3", named "Grand Mosque", with "F" and
			// latitude 48.842.
			SearchTest.assertOpens(screen, list, "3", "Grand Mosque", "F", 48.842);
		}
		assertNoAppErrors();
	}
}
