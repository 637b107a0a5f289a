package obdebex.finder;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.util.Log;

import backend.BackendServer;

import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Points the app at one backend stand-in per test JVM (its settings are static fields that the
 * screens copy when they load), runs AsyncTasks in place and gives the device a place.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	static BackendServer backend;
	Application app;

	@Before
	public void setUpApp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		if (backend == null) {
			backend = new BackendServer();
			connect(backend);
		}
		backend.clear();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/** The app's settings and the fixed outside addresses, pointed at the stand-in. */
	static void connect(BackendServer server) throws Exception {
		ImportProcessActivity.url_all_items = server.url("/getitems");
		ImportProcessActivity.check_for_deleted_items = ImportProcessActivity.url_all_items;
		ImportProcessActivity.url_all_comments = server.url("/getcomments");
		ImportProcessActivity.url_all_status = server.url("/getstatus");
		ImportProcessActivity.DB_PATH = Files.createTempDirectory("finder").toString() + "/";
		for (String scheme : new String[] {"http", "https"}) {
			System.setProperty(scheme + ".proxyHost", "127.0.0.1");
			System.setProperty(scheme + ".proxyPort", String.valueOf(server.port()));
		}
	}

	/** The shipped database, copied as the screens do on first use. */
	void createDatabase() throws Exception {
		new DataBaseHelper(app).createDataBase();
	}

	/** Imports the stand-in's mosques as Splash does. */
	void importMosques() throws Exception {
		createDatabase();
		new ImportProcessActivity().importingProcess();
	}

	/** Two mosques in Munich on the backend, imported. */
	void twoMosques() throws Exception {
		backend.addMosque("Central Mosque", "Old Town", "80331", "Munich", "Germany", 48.137, 11.575);
		backend.addMosque("North Mosque", "Schwabing", "80802", "Munich", "Germany", 48.165, 11.586);
		importMosques();
	}

	/** The app's database file, opened as the screens open it. */
	static SQLiteDatabase database() {
		return SQLiteDatabase.openDatabase(ImportProcessActivity.DB_PATH + ImportProcessActivity.DB_NAME, null, SQLiteDatabase.OPEN_READWRITE);
	}

	/** Stamps the local mosque id as created ago milliseconds before now, as the backend writes created. */
	static void createdAgo(int id, long ago) {
		SQLiteDatabase db = database();
		db.execSQL("update donate4masjid set created=? where _id=?", new Object[] {
				new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - ago)), id});
		db.close();
	}

	/** Grants location and gives the device a fix at lat, lng. */
	void placeDevice(double lat, double lng) {
		shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
				android.Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager lm = (LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		fix.setTime(System.currentTimeMillis());
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
	}

	/** Grants the accounts permission and adds a Google account. */
	void addAccount(String name) {
		shadowOf(app).grantPermissions(android.Manifest.permission.GET_ACCOUNTS);
		shadowOf(AccountManager.get(app)).addAccount(new Account(name, "com.google"));
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The errors the app's catch blocks logged under their "Err …" tags. */
	static List<String> appErrors() {
		List<String> errors = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			if (item.type == Log.ERROR && item.tag.startsWith("Err")) {
				errors.add(item.tag + ": " + item.msg);
			}
		}
		return errors;
	}

	static void assertNoAppErrors() {
		assertEquals(new ArrayList<String>(), appErrors());
	}
}
