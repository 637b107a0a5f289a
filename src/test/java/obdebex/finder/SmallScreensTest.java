/*
 * Covers the smaller screens and the database plumbing: recent visits, the two tab layouts and the
 * status list, the about links and saved distance settings, the Firebase receiver and token store,
 * and the copy, upgrade and sync of the shipped database. tab reads the intent a TabHost tab would
 * launch, and visit opens MosqueDetails once, which the recent-visit checks count on to record a
 * visit.
 */
package obdebex.finder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TabHost;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

public class SmallScreensTest extends AppTestBase {

	/**
	 * Goes through two shadows: the TabHost's to find the spec by tag, then the spec's to read the
	 * intent set as its content.
	 */
	static Intent tab(TabHost tabs, String tag) {
		return shadowOf(shadowOf(tabs).getSpecByTag(tag)).getContentAsIntent();
	}

	void visit(String id) {
		Robolectric.buildActivity(MosqueDetails.class, new Intent().putExtra("id", id).putExtra("favorites", "F")).setup();
		idle();
	}

	@Test
	public void recentActivityListsVisitedAndClears() throws Exception {
		twoMosques();
		// One visit to mosque 2 must give exactly one recent row, which the click below turns back
		// into a details intent.
		visit("2");
		RecentActivityList recent = Robolectric.buildActivity(RecentActivityList.class).setup().get();
		ListView list = (ListView) recent.findViewById(R.id.recentactivityview1);
		assertEquals(1, list.getCount());
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent details = shadowOf(recent).getNextStartedActivity();
		assertEquals("2", details.getStringExtra("id"));
		assertEquals("North Mosque", details.getStringExtra("mosquename"));
		// Clearing acts on the list already shown: its count drops to 0 without reopening the
		// screen.
		recent.findViewById(R.id.clearRecentActivity).performClick();
		assertEquals(0, list.getCount());
		assertNoAppErrors();
	}

	@Test
	public void tabsAndStatusVotes() throws Exception {
		TabHost tabs = Robolectric.buildActivity(Tablayout.class).setup().get().getTabHost();
		assertEquals("search", tabs.getCurrentTabTag());
		assertEquals(ArrayActivity.class.getName(), tab(tabs, "search").getComponent().getClassName());
		assertEquals(RecentActivityList.class.getName(), tab(tabs, "history").getComponent().getClassName());
		tabs = Robolectric.buildActivity(Usertablayout.class).setup().get().getTabHost();
		assertEquals("Comments", tabs.getCurrentTabTag());
		// The comments tab launches FragmentHost with Usercomments named in the FRAGMENT extra,
		// while the status tab starts its activity directly.
		assertEquals(Usercomments.class.getName(), tab(tabs, "Comments").getStringExtra(FragmentHost.FRAGMENT));
		assertEquals(Usermasjidstatus.class.getName(), tab(tabs, "Mosque Status").getComponent().getClassName());
		twoMosques();
		Usermasjidstatus status = Robolectric.buildActivity(Usermasjidstatus.class).setup().get();
		assertEquals("No comments yet.", MosqueDetailsTest.text(status, R.id.noCommentsLabelmain));
		SQLiteDatabase db = database();
		db.execSQL("insert into masjidstatus (itemID, available, locked, notavailable, email, createdDate, createdDateM)"
				+ " values (2, 3, 0, 1, 'ann@example.com', '2024-01-02 10:00:00', '02.01.2024')");
		db.close();
		// A new instance is built because the row was inserted after the first one had shown its
		// empty label.
		status = Robolectric.buildActivity(Usermasjidstatus.class).setup().get();
		ListView list = (ListView) status.findViewById(R.id.listviewMain);
		assertEquals(1, list.getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("North Mosque", MosqueDetailsTest.text(row, R.id.namemain));
		// (?s) lets .* cross line breaks in the row text; the voter appears as the part of the
		// email before '@', followed by the three totals inserted above.
		assertTrue(MosqueDetailsTest.text(row, R.id.devicename).matches("ann has voted (?s).*Available :3 .*Locked :0 .*NotAvailable :1 times"));
		assertNoAppErrors();
	}

	@Test
	public void aboutButtonsAndSettingsKept() {
		Aboutus about = Robolectric.buildActivity(Aboutus.class).setup().get();
		about.findViewById(R.id.fblikebutton).performClick();
		assertEquals("https://www.facebook.com/examplepage/", shadowOf(about).getNextStartedActivity().getDataString());
		about.findViewById(R.id.aziwalogo).performClick();
		assertEquals("https://www.app-maker.example/", shadowOf(about).getNextStartedActivity().getDataString());
		int[] boxes = {R.id.fivekm, R.id.tenkm, R.id.abovetenkm};
		// Two opposite patterns, so every box must be stored both checked and unchecked; each
		// round closes the screen through pause, stop and destroy before a new one reads the saved
		// state.
		boolean[][] states = {{true, false, true}, {false, true, false}};
		for (boolean[] wanted : states) {
			ActivityController<HomeSettings> settings = Robolectric.buildActivity(HomeSettings.class).setup();
			for (int i = 0; i < 3; i++) {
				((CheckBox) settings.get().findViewById(boxes[i])).setChecked(wanted[i]);
			}
			settings.pause().stop().destroy();
			HomeSettings reopened = Robolectric.buildActivity(HomeSettings.class).setup().get();
			for (int i = 0; i < 3; i++) {
				assertEquals(wanted[i], ((CheckBox) reopened.findViewById(boxes[i])).isChecked());
			}
		}
		assertNoAppErrors();
	}

	@Test
	public void firebaseMessageAndToken() throws Exception {
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("title", "New mosque"));
		// The second message has no extras, so exactly one matching line means the title is logged
		// once and the empty message adds no such line.
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE"));
		idle();
		int logged = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseDataReceiver")) {
			if (item.msg.equals("Key: title Value: New mosque")) logged++;
		}
		assertEquals(1, logged);
		// The database is created before the service runs; two refreshes must leave a single row
		// holding the current token, not one row per refresh.
		createDatabase();
		MyFirebaseInstanceIDService service = Robolectric.buildService(MyFirebaseInstanceIDService.class).create().get();
		service.onTokenRefresh();
		service.onTokenRefresh();
		SQLiteDatabase db = database();
		assertEquals(1, db.compileStatement("select count(*) from fcm_instance_id").simpleQueryForLong());
		assertEquals(FirebaseInstanceId.getInstance().getToken(), db.compileStatement("select token from fcm_instance_id").simpleQueryForString());
		db.close();
		assertNoAppErrors();
	}

	/** A failed copy of the shipped database reaches the caller and leaves no file behind. */
	@Test
	public void failedCopyReachesTheCaller() throws Exception {
		File db = new File(ImportProcessActivity.DB_PATH + ImportProcessActivity.DB_NAME);
		db.delete();
		// A directory where the database file belongs makes the copy fail; afterwards nothing may
		// remain at that path, not even the directory.
		db.mkdir();
		try {
			createDatabase();
			fail();
		} catch (IOException expected) {
		}
		assertFalse(db.exists());
	}

	/** An installed database of an older version is replaced whole by the shipped one. */
	@Test
	public void olderDatabaseIsReplacedWhole() throws Exception {
		File file = new File(ImportProcessActivity.DB_PATH + ImportProcessActivity.DB_NAME);
		file.delete();
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
		old.execSQL("create table donate4masjid(x)");
		// The 100000-byte blob row and version 1 mark the old file, so version 2 and an empty
		// donate4masjid below can only come from the shipped database.
		old.execSQL("insert into donate4masjid values(zeroblob(100000))");
		old.setVersion(1);
		old.close();
		// One file, as on a phone, where the helper's path is DB_PATH.
		app.getDatabasePath(ImportProcessActivity.DB_NAME).getParentFile().mkdirs();
		Files.createSymbolicLink(app.getDatabasePath(ImportProcessActivity.DB_NAME).toPath(), file.toPath());
		DataBaseHelper helper = new DataBaseHelper(app);
		// Opening a database through the helper is the step that must bring in the replacement.
		helper.getReadableDatabase();
		helper.close();
		SQLiteDatabase db = database();
		assertEquals(2, db.getVersion());
		assertEquals(0, db.compileStatement("select count(*) from donate4masjid").simpleQueryForLong());
		db.close();
	}

	/** The shipped database has no mosques: visits come back, favourites of ids not in it drop without error. */
	@Test
	public void syncDataBaseKeepsVisitsDropsMissingFavourites() throws Exception {
		twoMosques();
		visit("2");
		// Two visits to mosque 2 make the expected recent row "2 2": item id, then visit count.
		visit("2");
		SQLiteDatabase db = database();
		db.execSQL("update donate4masjid set favorites='T' where _id=1");
		db.close();
		new DataBaseHelper(app).syncDataBase();
		db = database();
		// Both columns are joined into one string so one assertion checks id and count together.
		assertEquals("2 2", db.compileStatement("select itemID || ' ' || itemCount from RecentActivity").simpleQueryForString());
		assertEquals(0, db.compileStatement("select count(*) from donate4masjid").simpleQueryForLong());
		db.close();
		assertNoAppErrors();
	}
}
