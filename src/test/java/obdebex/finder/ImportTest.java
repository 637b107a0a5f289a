package obdebex.finder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;

public class ImportTest extends AppTestBase {

	static String rows(String sql) {
		SQLiteDatabase db = database();
		Cursor c = db.rawQuery(sql, null);
		StringBuilder sb = new StringBuilder();
		while (c.moveToNext()) {
			for (int i = 0; i < c.getColumnCount(); i++) sb.append(i == 0 ? "" : "|").append(c.getString(i));
			sb.append(";");
		}
		c.close();
		db.close();
		return sb.toString();
	}

	/** An empty table takes the whole list, then asks for newer ids until there are none. */
	@Test
	public void fullImportIntoEmptyTable() throws Exception {
		twoMosques();
		assertEquals("1|Central Mosque|Old Town|80331|Munich|Germany|48.137|11.575|F|0;"
				+ "2|North Mosque|Schwabing|80802|Munich|Germany|48.165|11.586|F|0;",
				rows("select _id,MosqueName,Area,Pincode,City,Country,Mosquelat,Mosquelong,Favorites,id_organization from donate4masjid order by _id"));
		assertEquals(2, rows("select created from donate4masjid where created is not null").split(";").length);
	}

	/** A failing server, or one that sends only stored rows, ends the import instead of asking for ever. */
	@Test
	public void importEndsWhenNothingNewComes() throws Exception {
		createDatabase();
		String items = ImportProcessActivity.url_all_items;
		ImportProcessActivity.url_all_items = backend.url("/none");
		Thread run = new Thread(() -> new ImportProcessActivity().importingProcess());
		run.start();
		run.join(20000);
		ImportProcessActivity.url_all_items = items;
		assertFalse(run.isAlive());
	}

	/** A later import adds new mosques, takes changes (keeping the favourite mark) and drops deleted ones. */
	@Test
	public void laterImportAddsChangesAndDeletes() throws Exception {
		int first = backend.addMosque("Central Mosque", "Old Town", "80331", "Munich", "Germany", 48.137, 11.575);
		int second = backend.addMosque("North Mosque", "Schwabing", "80802", "Munich", "Germany", 48.165, 11.586);
		importMosques();
		SQLiteDatabase db = database();
		db.execSQL("update donate4masjid set Favorites='T' where _id=?", new Object[] {second});
		db.close();

		backend.addMosque("Airport Mosque", "Freising", "85356", "Freising", "Germany", 48.353, 11.786);
		backend.updateMosque(second, "North Mosque Schwabing");
		backend.deleteMosque(first);
		new ImportProcessActivity().importingProcess();
		assertEquals("2|North Mosque Schwabing|T;3|Airport Mosque|F;",
				rows("select _id,MosqueName,Favorites from donate4masjid order by _id"));
	}

	/** A delete check whose request fails deletes nothing, though the request before it answered. */
	@Test
	public void failedDeleteCheckKeepsRows() throws Exception {
		twoMosques();
		backend.updateMosque(2, "North Mosque Schwabing");
		ImportProcessActivity.check_for_deleted_items = backend.url("/gone");
		new ImportProcessActivity().importingProcess();
		ImportProcessActivity.check_for_deleted_items = ImportProcessActivity.url_all_items;
		assertEquals("1;2;", rows("select _id from donate4masjid order by _id"));
	}

	/** Comments replace the local table, each under its mosque. */
	@Test
	public void commentsImport() throws Exception {
		backend.addComment(2, "Ali", "ali@example.com", "Pixel", "Friendly", "Nice place");
		backend.addComment(1, "Sara", "sara@example.com", "Nexus", "Clean", "Very clean");
		createDatabase();
		new ImportProcessActivity().importComments();
		new ImportProcessActivity().importComments();
		assertEquals("1|2|Ali|Friendly|Nice place|MFAPP;2|1|Sara|Clean|Very clean|MFAPP;",
				rows("select _id,itemID,name,subject,description,app from Comments order by _id"));
	}
}
