/*
 * Hosts a navigation drawer with six entries and swaps a fragment into frame_container for each
 * selection. onCreate builds the drawer items, attaches counts read from a local SQLite table to
 * entries 1 and 2, wires the ActionBarDrawerToggle and shows entry 0 on a fresh start. Entry 3
 * requires both the GET_ACCOUNTS permission and an account on the device. A permission request
 * comes back through onRequestPermissionsResult, which retries that entry. The options menu opens
 * a website, sharing, an about screen and app invitations; the invitation outcome returns through
 * onActivityResult.
 */
package obdebex.finder;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.appinvite.AppInviteInvitation;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class MainActivity extends FragmentActivity {
    private ListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * Title shown while the drawer is open: the activity title captured in onCreate.
     */
    private CharSequence mDrawerTitle;
    /**
     * Title of the current section, shown while the drawer is closed; setTitle keeps it current.
     */
    private CharSequence mTitle;
    private ImportProcessActivity ipa = null;
    /**
     * Request code for the GET_ACCOUNTS request, matched in onRequestPermissionsResult.
     */
    public static final int RequestPermissionCode  = 1 ;
    private String[] navMenuTitles;
    private TypedArray navMenuIcons;
    private ArrayList<NavDrawerItem> navDrawerItems;
    private NavDrawerListAdapter adapter;
    private MenuItem refreshMenuItem;
    private ProgressDialog pDialog;
    /**
     * The activity itself, for dialog builders and AccountManager calls made inside anonymous
     * classes.
     */
    private final Context context = this;
    public CheckBox dontShowAgain;
    // My preferences code
    public static final String PREFS_NAME = "MyPrefsFile1";

    private DrawerLayout mDrawerLayout;

    /**
     * Request code for the invitation activity, matched in onActivityResult.
     */
    private static final int REQUEST_INVITE = 0;
    private static final String TAG = "MainActivity";

@Override
    protected void onCreate(Bundle savedInstanceState) {
        try{
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_main);

            mTitle = mDrawerTitle = getTitle();
            // The title and icon arrays need at least six entries, in the same order as the cases
            // in displayView. A shorter array throws inside this try, and the rest of onCreate is
            // skipped.
            navMenuTitles = getResources().getStringArray(R.array.nav_drawer_items);
            navMenuIcons = getResources().obtainTypedArray(R.array.nav_drawer_icons);
            mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
            mDrawerList = (ListView) findViewById(R.id.list_slidermenu);
            navDrawerItems = new ArrayList<NavDrawerItem>();
            navDrawerItems.add(new NavDrawerItem(navMenuTitles[0], navMenuIcons.getResourceId(0, -1),false,""));
            // Both counts open and query the database synchronously on the UI thread, and they are
            // read once per onCreate.
            navDrawerItems.add(new NavDrawerItem(navMenuTitles[1], navMenuIcons.getResourceId(1, -1),true, String.valueOf(countMasjid())));
            navDrawerItems.add(new NavDrawerItem(navMenuTitles[2], navMenuIcons.getResourceId(2, -1),true, String.valueOf(countFavouriteList())));
            navDrawerItems.add(new NavDrawerItem(navMenuTitles[3], navMenuIcons.getResourceId(3, -1), false,""));
            navDrawerItems.add(new NavDrawerItem(navMenuTitles[4], navMenuIcons.getResourceId(4, -1), false,""));
            navDrawerItems.add(new NavDrawerItem(navMenuTitles[5], navMenuIcons.getResourceId(5, -1), false,""));
            // The icon ids have already been copied out as plain ints, so the TypedArray can be
            // recycled here. It must not be read after this.
            navMenuIcons.recycle();
            mDrawerList.setOnItemClickListener(new SlideMenuClickListener());
            adapter = new NavDrawerListAdapter(getApplicationContext(), navDrawerItems);
            mDrawerList.setAdapter(adapter);
            getActionBar().setDisplayHomeAsUpEnabled(true);
            getActionBar().setHomeButtonEnabled(true);
            getActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
            // Switches the action bar title between the section title and the activity title as
            // the drawer closes and opens. invalidateOptionsMenu rebuilds the menu for the new
            // state.
            mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
                    R.drawable.ic_drawer,
                    R.string.app_name, R.string.app_name) {
                public void onDrawerClosed(View view) {
                    getActionBar().setTitle(mTitle);
                    invalidateOptionsMenu();
                }

                public void onDrawerOpened(View drawerView) {
                    getActionBar().setTitle(mDrawerTitle);
                    invalidateOptionsMenu();
                }
            };

            mDrawerLayout.setDrawerListener(mDrawerToggle);

            // On recreation the fragment manager restores the previous fragment itself, so the
            // first entry is only placed on a fresh start.
            if (savedInstanceState == null) {
                displayView(0);
            }

        }catch (Exception e)
        {
            Log.e("Err MainAct onCreate", e.getMessage());
        }


    }

    @Override
    public void onBackPressed()
    {
        // AppExit finishes the activity and brings up the home screen, so back never walks
        // fragment history. The transactions in displayView are not added to a back stack either.
        AppExit();
        super.onBackPressed();
    }



    /**
     * Finishes this activity and starts the launcher's home screen in a new task.
     */
    public void AppExit(){

        try {
            finish();
            Intent returntolauncher = new Intent(Intent.ACTION_MAIN);
            returntolauncher.addCategory(Intent.CATEGORY_HOME);
            returntolauncher.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(returntolauncher);
        }
        catch (Exception e){
            Log.e("Err MainAct AppExit", e.getMessage());
        }

    }
    /**
     * Maps a drawer position to a new fragment instance and replaces the container with it. When
     * no fragment results, for example position 3 without permission or without an account, or a
     * position outside 0 to 5, only an error is logged. The title, checked row and drawer then
     * stay as they were.
     */
    private void displayView(int position) {
        Fragment fragment = null;
        try{
            switch (position) {
                case 0:
                    fragment = new NearbyMasjidActivity();
                    break;
                case 1:
                    fragment = new SearchActivity();
                    break;
                case 2:
                    fragment = new FavoritesList();
                   break;
                case 3:
                    if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED) {
                        // Takes the first account name on the device, of whatever account type.
                        // The empty string means no accounts were found.
                        String possibleEmail = "";
                        AccountManager.get(this);
                        AccountManager manager = AccountManager.get(context);
                        Account[] accounts1 = manager.getAccounts();

                        List<String> emailList = new LinkedList<String>();
                        for (Account account1 : accounts1) {
                            emailList.add(account1.name);
                        }
                        if (!emailList.isEmpty() && emailList.get(0) != null) {
                            possibleEmail = emailList.get(0);
                        }

                        // With no account, the user is offered the system settings screen instead
                        // of the fragment. Yes starts general settings and No just closes the
                        // dialog. The error log below also fires in this case.
                        if (possibleEmail.equals("")) {
                            AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
                            builder1.setMessage("It appears you haven't signed into your Google Account. To Add New Masjid, Please Sign in !\n\n Click Yes to add account!")
                                    .setCancelable(false)
                                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            MainActivity.this.startActivity(new Intent("android.settings.SETTINGS"));
                                        }
                                    })
                                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });

                            AlertDialog alert11 = builder1.create();
                            alert11.show();
                        } else {
                            fragment = new PinToMapFragment();
                        }

                        // possibleEmail contains the first recognized account name on the device,
                        // or the empty string.
                    } else {
                        // The answer arrives asynchronously in onRequestPermissionsResult, which
                        // calls displayView(3) again if the permission was granted.
                        ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.GET_ACCOUNTS}, RequestPermissionCode);
                    }

                    break;
                case 4:
                    fragment = new Usercomments();

                    break;
                case 5:
                    fragment = new NewlyaddedMosque();

                    break;
                default:
                    break;
            }

            if (fragment != null) {
                FragmentManager fragmentManager = getSupportFragmentManager();
                fragmentManager.beginTransaction()
                        .replace(R.id.frame_container, fragment).commit();

                // Checks and scrolls to the matching drawer row and takes the title from the same
                // index, so positions must line up with navMenuTitles.
                mDrawerList.setItemChecked(position, true);
                mDrawerList.setSelection(position);
                setTitle(navMenuTitles[position]);
                mDrawerLayout.closeDrawer(mDrawerList);
            } else {
                Log.e("MainActivity", "Error in creating fragment");
            }
        } catch (Exception e) {
            Log.e("Err MainAct Back11", e.getMessage());
        }
    }
    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        try{
            getMenuInflater().inflate(R.menu.activity_main, menu);

        }catch (Exception e) {
            Log.e("Err MainAct createOpt", e.getMessage());
        }
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try{
            // The toggle consumes the home/up button to open or close the drawer; only other items
            // reach the switch.
            if (mDrawerToggle.onOptionsItemSelected(item)) {
                return true;
            }

            // Handle action bar actions click
            switch (item.getItemId()) {
                case R.id.overflow:
                    return true;

                // Opens an external website in the browser.
                case R.id.mfblogo:
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.fundsite.example/"));
                    startActivity(browserIntent);
                    return true;

                case R.id.firebase_invites:
                    onInviteClicked();
                    return true;

                case R.id.menu_settings:
                   Intent in = new Intent(getApplicationContext(), Aboutus.class);
                   startActivity(in);

                    return true;

                // Sends a text message with the store link through a chooser, so the user picks
                // the receiving app.
                case R.id.share_settings:

                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("text/plain");
                    String shareBody =getString(R.string.mailapp)+"  https://play.google.com/store/apps/details?id=obdebex.finder";
                    share.putExtra(Intent.EXTRA_SUBJECT, "Mosque Finder Android by Sample Studio");
                    share.putExtra(Intent.EXTRA_TEXT, shareBody);

                    startActivity(Intent.createChooser(share, getString(R.string.shareappvia)));
                    return true;

                default:
                    return super.onOptionsItemSelected(item);
            }
        }catch (Exception e)
        {
            Log.e("Err MainAct optSel", e.getMessage());
        }
        // Reached only when an exception was caught above.
        return false;

    }

    /**
     * Keeps mTitle in step with the displayed title, so closing the drawer restores the current
     * section title.
     */
    public void setTitle(CharSequence title)
    {
        try {
            mTitle = title;
            getActionBar().setTitle(mTitle);
        }

        catch (Exception e) {
            Log.e("Err MainAct setTitle", e.getMessage());
        }
    }

    /**
     * When using the ActionBarDrawerToggle, you must call it during
     * onPostCreate() and onConfigurationChanged()...
     */

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        try{
            super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();

        }catch (Exception e) {
            Log.e("Err MainAct onPostCtr", e.getMessage());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        try{
            super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggls
        mDrawerToggle.onConfigurationChanged(newConfig);

        }catch (Exception e){
        Log.e("Err MainAct onConf", e.getMessage());
        }
    }


    /**
     * Slide menu item click listener
     * */
    private class SlideMenuClickListener implements
            ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // display view for selected nav drawer item
            try{
                displayView(position);


            }catch (Exception e)
            {
                Log.e("Err MainAct onItemClick", e.getMessage());
            }
        }
    }

    /**
     * Returns the number of rows in donate4masjid, or 0 when the table is empty or any Exception
     * occurs. The helper's createDataBase and openDataBase run first; then the file at DB_PATH +
     * DB_NAME is opened directly.
     */
    public int countMasjid() {
        SQLiteDatabase db = null;
        Cursor cur = null;
        try{
            String loc = ImportProcessActivity.DB_PATH + ImportProcessActivity.DB_NAME;
            DataBaseHelper myDbHelper = new DataBaseHelper(this);
            try {

                myDbHelper.createDataBase();

            } catch (IOException e) {

                // Error is not an Exception, so neither the catch below nor the handler in
                // onCreate catches it; it propagates to the caller.
                throw new Error("Unable to create database");

            }

            try {

                myDbHelper.openDataBase();
                myDbHelper.close();

            } catch (SQLException sqle) {
                // android.database.SQLException is unchecked, so this rethrow lands in the catch
                // below and the method returns 0.
                throw sqle;
            }

            db = SQLiteDatabase.openDatabase(loc, null,
                    SQLiteDatabase.OPEN_READWRITE);
            String fav = ("SELECT * FROM donate4masjid ");

            cur = db.rawQuery(fav, null);
            if (cur.getCount() > 0) {

                System.out.println("Number of Masjid::::" + cur.getCount());
            } else {
                return 0;
            }
            // getCount is evaluated before the finally block closes the cursor and database, so
            // closing does not affect the returned value.
            return cur.getCount();
        }catch (Exception e)
        {
            Log.e("Err countMasjid", e.getMessage());

        } finally {
            if (cur != null) {
                cur.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return 0;
    }

    /**
     * Follows the same steps as countMasjid but counts only rows whose favorites column equals
     * 'T'. The column list and ordering do not change the count.
     */
    public int countFavouriteList() {
        SQLiteDatabase db = null;
        Cursor cur = null;
        try{
            String loc = ImportProcessActivity.DB_PATH + ImportProcessActivity.DB_NAME;
            DataBaseHelper myDbHelper = new DataBaseHelper(this);
            try {

                myDbHelper.createDataBase();

            } catch (IOException e) {

                throw new Error("Unable to create database");

            }

            try {

                myDbHelper.openDataBase();
                myDbHelper.close();

            } catch (SQLException sqle) {
                throw sqle;
            }

            db = SQLiteDatabase.openDatabase(loc, null,
                    SQLiteDatabase.OPEN_READWRITE);
            String fav = ("select _id,favorites,mosquename,city,area,pincode,country,mosquelat,mosquelong from donate4masjid where favorites='T' order by _id");

            cur = db.rawQuery(fav, null);
            if (cur.getCount() > 0) {

                System.out.println("Number of Masjid::::" + cur.getCount());
            } else {
                return 0;
            }
            return cur.getCount();
        }catch (Exception e) {
            Log.e("Err countFavorites", e.getMessage());
        } finally {
            if (cur != null) {
                cur.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return 0;

    }


    /**
     * Runs the data import off the UI thread behind a modal progress dialog. When it finishes, it
     * starts an activity by the action name obdebex.finder.MainActivity. The importer instance is
     * kept in ipa.
     */
    public class LoadAllItems extends AsyncTask<String, String, String> {

        /**
         * Before starting background thread Show Progress Dialog
         * */
        @Override
        protected void onPreExecute() {
            try {
                super.onPreExecute();
                // The dialog is not cancelable, so the user cannot dismiss it before onPostExecute
                // does.
                pDialog = new ProgressDialog(MainActivity.this);
                pDialog.setMessage("Loading Data's. Please wait...");
                pDialog.setIndeterminate(false);
                pDialog.setCancelable(false);
                pDialog.show();
            }catch (Exception e) {
                Log.e("Err MainAct Back1", e.getMessage());
            }
        }

        /**
         * Runs the data import in the background
         * */
        @Override
        protected String doInBackground(String... args) {
            try{
                ipa = new ImportProcessActivity();
                ipa.importingProcess();
            }catch (Exception e) {
                Log.e("Err MainAct Back2", e.getMessage());
            }
            // The result is always null, and onPostExecute does not read it.
            return null;
        }

        /**
         * After completing background task Dismiss the progress dialog
         * **/
        protected void onPostExecute(String result) {
            try{
                pDialog.dismiss();
                // onPostExecute already runs on the UI thread, so runOnUiThread executes the
                // Runnable immediately.
                runOnUiThread(new Runnable() {
                    public void run() {
                        try{

                            // The intent names only an action, so it resolves to whichever
                            // activity declares that action in an intent filter.
                            Intent in = new Intent("obdebex.finder.MainActivity");
                            MainActivity.this.startActivity(in);


                        }catch (Exception e) {
                            Log.e("Err MainAct Back31", e.getMessage());
                        }
                    }
                });
            }catch (Exception e) {
                Log.e("Err MainAct Back3", e.getMessage());
            }
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        try{
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);

            // Only RequestPermissionCode is handled. Empty grantResults, as when the request is
            // interrupted, and a denial both leave the screen unchanged.
            switch (requestCode) {
                case RequestPermissionCode:
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        displayView(3);
                    }
                    break;
            }
        }catch (Exception e) {
            Log.e("Err onRequestPResult", e.getMessage());
        }
    }

    /**
     * Builds an app-invitation intent with a message, deep link, image and button text. The result
     * comes back to onActivityResult under REQUEST_INVITE.
     */
    private void onInviteClicked() {
        try{
            Intent intent = new AppInviteInvitation.IntentBuilder("Send Invitation")
                    .setMessage(this.getString(R.string.mailapp))
                    .setDeepLink(Uri.parse("https://play.google.com/store/apps/details?id=obdebex.finder"))
                    .setCustomImage(Uri.parse("https://lh5.ggpht.com/7PL3Qv_Uqh3YHDxFD1mcyqAb4fcaBJiy75IFy1KyysJ3RCCh8nI9o347Id0ooFNX4g=w300"))
                    .setCallToActionText("Install!")
                    .build();
            startActivityForResult(intent, REQUEST_INVITE);

        }catch (Exception e) {
            Log.e("Err onInviteClickResult", e.getMessage());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        try{
            super.onActivityResult(requestCode, resultCode, data);
            Log.d(TAG, "onActivityResult: requestCode=" + requestCode + ", resultCode="
                    + resultCode);

            // Other request codes are only logged by the line above.
            if (requestCode == REQUEST_INVITE) {
                if (resultCode == RESULT_OK) {
                    // getInvitationIds returns one id per invitation sent; the ids are only
                    // logged.
                    String[] ids = AppInviteInvitation.getInvitationIds(resultCode, data);
                    for (String id : ids) {
                        Log.d(TAG, "onActivityResult: sent invitation " + id);
                    }
                } else {
                    // Any result other than RESULT_OK, including the user backing out, is reported
                    // as a failure.
                    Toast.makeText(this, "Sending Invitation Failed!",  Toast.LENGTH_LONG).show();

                }
            }

        }catch (Exception e) {
            Log.e("Err onActivityResult", e.getMessage());
        }


    }
}
