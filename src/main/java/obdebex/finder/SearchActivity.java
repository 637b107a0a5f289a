/*
 * Fragment that lists rows of the local donate4masjid table whose name, city, area, pincode or
 * country contain the text in the search box, and reruns the query after each change to that text.
 * It first runs DataBaseHelper's create and open steps, then opens its own read-write handle and
 * keeps it until the view is destroyed. Tapping a row opens MosqueDetails with that row's values.
 * A long-press menu marks the row as a favorite by setting favorites to 'T'.
 */
package obdebex.finder;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import java.io.IOException;

public class SearchActivity extends Fragment implements AdapterView.OnItemClickListener {

	private EditText view1;
	/**
	 * Path and name come from ImportProcessActivity, so this fragment opens that same database
	 * file.
	 */
	private static String DB_PATH = ImportProcessActivity.DB_PATH;
	private static String DB_NAME = ImportProcessActivity.DB_NAME;
	/**
	 * Opened in onCreateView and closed in onDestroyView; the search and the context menu use it
	 * in between.
	 */
	private SQLiteDatabase myDataBase;
	/**
	 * Replaced on every search after its cursor is closed.
	 */
	private SimpleCursorAdapter adapter;
	private ListView listView1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		try {
			View rootView = inflater.inflate(R.layout.array, container, false);
			view1 = (EditText) rootView.findViewById(R.id.editText1);
			listView1 = (ListView) rootView.findViewById(R.id.listView1);
			// Registering the list gives its rows a long-press context menu, which
			// onCreateContextMenu builds.
			registerForContextMenu(listView1);

			InputMethodManager imm = (InputMethodManager) getActivity()
					.getApplication().getSystemService(
							Context.INPUT_METHOD_SERVICE);

			// HIDE_NOT_ALWAYS hides the keyboard unless the user opened it explicitly.
			imm.hideSoftInputFromWindow(getActivity().getWindow()
					.getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

			view1.addTextChangedListener(new TextWatcher() {

				public void afterTextChanged(Editable s) {
				}

				@Override
				public void beforeTextChanged(CharSequence arg1, int arg2,
						int arg3, int arg4) {
				}

				@Override
				public void onTextChanged(CharSequence arg0, int arg1,
						int arg2, int arg3) {
					// Runs a fresh query on every change, so the list follows the text without a
					// submit action.
					searchDonate4masjid();
				}

			});

			// Failures of the create or open step are swallowed; the raw open below then expects
			// the file at DB_PATH + DB_NAME.
			DataBaseHelper myDbHelper = new DataBaseHelper(getActivity());

			try {

				myDbHelper.createDataBase();

			} catch (IOException ioe) {

			}

			try {

				myDbHelper.openDataBase();
				myDbHelper.close();

			} catch (SQLException sqle) {

			}

			myDataBase = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null,
					SQLiteDatabase.OPEN_READWRITE);

			// With an empty box the pattern is "%%", which matches any non-null value, so the
			// first list holds every row that has at least one searched column set.
			searchDonate4masjid();

			return rootView;
		} catch (Exception e) {
			Log.e("Err searchAct onCreate", e.getMessage());
		}
		return null;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (myDataBase != null)
			myDataBase.close();
	}

	public void searchDonate4masjid() {
		try {
			// The same %text% pattern is bound to all five placeholders; LIKE(X,Y) is SQLite's
			// function form of Y LIKE X, which ignores case for ASCII letters, so "del" matches a
			// city such as "Delhi".
			String pattern = "%" + view1.getText() + "%";
			String SearchQuery = "select _id,favorites,mosquename,city,area,pincode,country,mosquelat,mosquelong from donate4masjid where LIKE(?,mosquename) "
					+ "or LIKE(?,city) "
					+ "or LIKE(?,area) "
					+ "or LIKE(?,pincode) "
					+ "or LIKE(?,country) "
					+ "order by _id";
			Cursor cursor1 = myDataBase.rawQuery(SearchQuery, new String[] {
					pattern, pattern, pattern, pattern, pattern });

			if (adapter != null) {
				// Closing the old cursor before the swap leaves one cursor open per search.
				adapter.getCursor().close();
			}
			// The adapter needs the _id column, which the query selects first; indexes 2, 4, 5, 3
			// and 6 are mosquename, area, pincode, city and country, bound in that order to the
			// name, address, pincode, city and country views.
			adapter = new SimpleCursorAdapter(
					getActivity(),
					R.layout.custom_row_view_for_array,
					cursor1,
					new String[] { cursor1.getColumnName(2),
							cursor1.getColumnName(4), cursor1.getColumnName(5),
							cursor1.getColumnName(3), cursor1.getColumnName(6) },
					new int[] { R.id.custom_row_view_name,
							R.id.custom_row_view_address,
							R.id.custom_row_view_pincode,
							R.id.custom_row_view_city,
							R.id.custom_row_view_country });
			listView1.setAdapter(adapter);

			listView1.setOnItemClickListener(this);

			adapter.notifyDataSetChanged();

		} catch (Exception e) {
			Log.e("Err searchAct list", e.getMessage());
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View arg1, int position,
			long arg3) {
		try {
			if (parent == listView1) {

				Cursor cursor = null;
				// cursor
				cursor = (Cursor) parent.getItemAtPosition(position);

				Intent intent = new Intent(getActivity(),
						MosqueDetails.class);
				intent.putExtra("id", cursor.getString(cursor
						.getColumnIndexOrThrow("_id")));
				intent.putExtra("favorites", cursor.getString(cursor
						.getColumnIndexOrThrow("Favorites")));
				intent.putExtra("mosquename", cursor.getString(cursor
						.getColumnIndexOrThrow("MosqueName")));
				intent.putExtra("city", cursor.getString(cursor
						.getColumnIndexOrThrow("City")));
				intent.putExtra("area", cursor.getString(cursor
						.getColumnIndexOrThrow("Area")));
				intent.putExtra("pincode", cursor.getString(cursor
						.getColumnIndexOrThrow("Pincode")));
				intent.putExtra("country", cursor.getString(cursor
						.getColumnIndexOrThrow("Country")));
				// Coordinates are sent as integer micro-degrees, so a stored "12.5" becomes
				// 12500000; the cast drops any fraction left after scaling.
				intent.putExtra("mosquelat",
						(int) (Double
								.valueOf(cursor.getString(cursor
										.getColumnIndexOrThrow("Mosquelat"))) * 1e6));
				intent.putExtra("mosquelong",
						(int) (Double
								.valueOf(cursor.getString(cursor
										.getColumnIndexOrThrow("Mosquelong"))) * 1e6));

				startActivity(intent);
			}
		} catch (Exception e) {
			Log.e("Err searchAct onItemC", e.getMessage());
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		try {
			super.onCreateContextMenu(menu, v, menuInfo);
			// getMenuInflater is the private helper below, which delegates to the hosting
			// activity.
			MenuInflater menuInflater = getMenuInflater();
			menuInflater.inflate(R.menu.searchmenu, menu);
		} catch (Exception e) {
			Log.e("Err searchAct onCreCnt", e.getMessage());
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		try {
			// info.position is the long-pressed row's position, used to fetch that row from the
			// list's cursor.
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
					.getMenuInfo();
			int itemId = item.getItemId();
			switch (itemId) {
			case R.id.search_menuitem:
				Cursor cursor = null;
				cursor = (Cursor) listView1.getItemAtPosition(info.position);
				// The row's _id is joined into the statement text; the list isn't re-queried, so
				// the new value appears on the next search.
				String updatecr = "UPDATE donate4masjid SET favorites='T' WHERE _id="
						+ cursor.getString(cursor
								.getColumnIndexOrThrow("_id"));
				myDataBase.execSQL(updatecr);
				return true;
			default:
				return super.onContextItemSelected(item);
			}
		} catch (Exception e) {
			Log.e("Err searchAct CntxSel", e.getMessage());
		}
		return false;
	}

	private EditText findViewById(int id) {
		return null;
	}

	private MenuInflater getMenuInflater() {
		return getActivity().getMenuInflater();
	}
}
