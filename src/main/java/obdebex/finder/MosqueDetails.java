/*
 * Shows one mosque's details from intent extras, keeps a per-mosque visit count and a favorite
 * flag in a local SQLite file, lists stored feedback for that mosque, and shows three
 * crowd-reported status counts fetched from a server. onCreate opens the database and fills the
 * screen, then starts GetMasjidstatus. A status button click sets a one-hot vote in the available,
 * locked and notavailable fields, and a confirm dialog runs UpdateMasjidstatus. That task posts
 * the vote and then starts GetMasjidstatus again, which overwrites the same three fields with
 * server counts. Permission requests use codes 200, 201 and 202, which onRequestPermissionsResult
 * maps back to the action that asked.
 */
package obdebex.finder;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the click, checkbox, location and GPS status listener interfaces itself, so the views
 * and the LocationManager register this activity directly instead of separate listener objects.
 */
public class MosqueDetails extends ListActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, LocationListener, GpsStatus.Listener {

    /**
     * Opened in onCreate, shared by the visit counter, the favorite toggle, the organization
     * lookup and the feedback list, and closed in onDestroy.
     */
    private SQLiteDatabase myDataBase;
    private Button but1;
    private Button but2;
    private Button writeReview;
    private CheckBox checkbut1;
    private TextView tv1;
    private TextView tv2;
    private TextView tv3;
    private TextView tv4;
    private TextView tv5;
    private ImageButton mapgps;
    /**
     * Rows for the feedback list; each map holds one comment's columns keyed by the names that the
     * SimpleAdapter in commentList binds.
     */
    ArrayList<HashMap<String, String>> commentsList;
    /**
     * Mosque id parsed from the "id" extra; it keys the RecentActivity row, the Comments filter,
     * the organization lookup and every server request.
     */
    private Integer itemIDMF;
    /**
     * Shared by both AsyncTasks: each onPreExecute replaces it with a new dialog and each
     * onPostExecute dismisses the current one.
     */
    private ProgressDialog pDialog;
    private String email;
    private static final String TAG_SUCCESS = "success";
    private static final String TAG_MESSAGE = "message";
    /**
     * Both URLs point to the same endpoint; the status fetch calls it with GET and the vote calls
     * it with POST.
     */
    private static String url_add_masjid_status = ImportProcessActivity.url_all_status;
    private static String url_get_masjid_status = ImportProcessActivity.url_all_status;
    private static String DB_PATH = ImportProcessActivity.DB_PATH;
    private static String DB_NAME = ImportProcessActivity.DB_NAME;
    private String username;
    /**
     * Activity context used to build the dialogs from inside the listener classes.
     */
    final Context context = this;
    protected AccountManager accountManager;
    private ImageButton availableBtn, lockedBtn, notavailableBtn;
    /**
     * Hold two meanings in turn: after a status button click they are a one-hot vote such as 1,0,0
     * sent to the server, and after GetMasjidstatus they are the counts shown in the three sum
     * labels.
     */
    private Integer available, locked, notavailable;
    private TextView availablesum, notavailablesum, lockedsum;
    private TextView noComments;

    String provider;
    /**
     * Set only by redirectMap, so onDestroy unregisters listeners only when a route was requested.
     */
    LocationManager locationManager = null;

    /**
     * Mosque position in integer microdegrees, taken from the extras.
     */
    int mosquelat = 0;
    int mosquelong = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {

            super.onCreate(savedInstanceState);
            // The title feature must be requested before setContentView, so these window calls
            // come first.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setContentView(R.layout.content);
            Bundle b = getIntent().getExtras();
            if (b != null) {
                // Bundle.getInt yields 0 for a missing key, so a mosque without coordinates maps
                // to 0,0.
                mosquelat = b.getInt("mosquelat");
                mosquelong = b.getInt("mosquelong");
            }

            but1 = (Button) findViewById(R.id.map_btn);
            // This map button stays hidden; the mapgps image button is the one that starts route
            // directions.
            but1.setVisibility(View.INVISIBLE);
            but1.setOnClickListener(this);
            but2 = (Button) findViewById(R.id.back_btn);
            but2.setOnClickListener(this);
            mapgps = (ImageButton) findViewById(R.id.mapgps);
            mapgps.setOnClickListener(this);

            checkbut1 = (CheckBox) findViewById(R.id.checkBox1);
            // Only the exact string "T" checks the box, matching the 'T' and 'F' values
            // onCheckedChanged writes to the database.
            if (getIntent().getExtras().getString("favorites").compareTo("T") == 0) {
                checkbut1.setChecked(true);
            }
            // The listener is attached after the initial setChecked, so restoring the stored
            // favorite state does not trigger a database write.
            checkbut1.setOnCheckedChangeListener(this);

            tv1 = (TextView) findViewById(R.id.heroview1);
            tv1.setText(getIntent().getExtras().getString("mosquename"));
            tv2 = (TextView) findViewById(R.id.heroview2);
            tv2.setText(getIntent().getExtras().getString("area"));
            tv3 = (TextView) findViewById(R.id.heroview3);
            tv3.setText(getIntent().getExtras().getString("city"));
            tv4 = (TextView) findViewById(R.id.heroview4);
            tv4.setText(getIntent().getExtras().getString("pincode"));
            tv5 = (TextView) findViewById(R.id.heroview5);
            tv5.setText(getIntent().getExtras().getString("country"));

            DataBaseHelper myDbHelper = new DataBaseHelper(MosqueDetails.this);
            try {
                myDbHelper.createDataBase();
            } catch (IOException ioe) {
                Log.e("err Mosque createDB", ioe.getMessage());
            }
            try {
                myDbHelper.openDataBase();
                myDbHelper.close();
            } catch (SQLException sqle) {
                Log.e("err MosqDe opendB", sqle.getMessage());
            }
            // The helper is only opened and closed above; the activity then keeps its own
            // read-write handle on the same file, built from ImportProcessActivity's path and
            // name.
            myDataBase = SQLiteDatabase
                    .openDatabase(DB_PATH + DB_NAME, null,
                    SQLiteDatabase.OPEN_READWRITE);

            // RecentActivity counts how often each mosque's details were opened, one row per
            // itemID.
            myDataBase.execSQL("create table if not exists RecentActivity(_id INTEGER PRIMARY KEY AUTOINCREMENT, itemID INTEGER, itemCount INTEGER);");
            Integer itemId = Integer
                    .parseInt(getIntent().getExtras().getString("id"));
            itemIDMF = itemId;
            // Example: with no row for item 7 a row with itemCount 1 is inserted, and a row
            // holding 3 is updated to 4. If several rows matched, the loop keeps the last one's
            // count.
            Cursor chkCur = myDataBase.rawQuery("select itemCount from "
                    + "RecentActivity" + " where itemID =" + itemId, null);
            Integer itemCount = 0;
            if (chkCur.getCount() == 0) {

                // Negative ids are not counted; a non-numeric id already threw in parseInt above,
                // and the outer catch logs it with the screen only partly set up.
                if (itemId != null && itemId >= 0) {

                    ContentValues values = new ContentValues();
                    values.put("itemID", itemId);
                    values.put("itemCount", ++itemCount);

                    myDataBase.insert("RecentActivity", null, values);

                }
                chkCur.close();
            } else {
                if (chkCur.moveToFirst()) {
                    do {
                        itemCount = chkCur.getInt(0);
                    } while (chkCur.moveToNext());
                }
                chkCur.close();

                if (itemId != null && itemId >= 0) {

                    String strFilterT = "itemID" + "=?";
                    String[] whereArgsT = new String[]{itemId.toString()};

                    ContentValues args = new ContentValues();
                    args.put("itemCount", ++itemCount);
                    myDataBase.update("RecentActivity", args, strFilterT, whereArgsT);
                }

            }

            commentsList = new ArrayList<HashMap<String, String>>();

            // Fills the feedback list now, before the status widgets are wired, so comments appear
            // even while the status fetch is running.
            commentList();

            //to disable register mosque
            String organizationId = DatabaseUtils.stringForQuery(myDataBase, "select id_organization from donate4masjid where _id =" + itemId, null);

            final Button register=(Button)this.findViewById(R.id.btn_register_redirect);

            // A mosque whose donate4masjid row has a positive id_organization counts as
            // registered, so the register button is disabled and relabeled. A null, empty, zero or
            // non-numeric value leaves the button active; a parse failure is dropped by the empty
            // catch.
            if (organizationId!=null)
            try {
                if (!organizationId.isEmpty()) {
                    if (Integer.valueOf(organizationId) > 0) {
                        register.setEnabled(false);
                        register.setText("Registered");
                    }
                }
            } catch (Exception e) {
            }

            // Passes the mosque id as a string extra under "itemID" to the registration screen.
            register.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (v == register) {
                        Intent register_mosque = new Intent(MosqueDetails.this, RegisterMosqueActivity.class);
                        register_mosque.putExtra("itemID", itemIDMF.toString());
                        startActivity(register_mosque);
                    }
                }
            });

            writeReview = (Button) findViewById(R.id.btn_addcomment);
            writeReview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // GET_ACCOUNTS is needed because writeReview reads the device's Google
                    // accounts; request code 201 lets onRequestPermissionsResult call writeReview
                    // once access is granted.
                    boolean permissionGranted = ActivityCompat.
                            checkSelfPermission(MosqueDetails.this, Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED;
                    if (permissionGranted) {
                        writeReview();
                    } else {
                        // Permission is missing and must be requested.
                        ActivityCompat.requestPermissions(MosqueDetails.this,
                                new String[]{Manifest.permission.GET_ACCOUNTS},
                                201);
                    }

                }
            });

            // Counts start at zero and the labels show "( 0 )" until GetMasjidstatus returns.
            available = 0;
            locked = 0;
            notavailable = 0;

            availablesum = (TextView) findViewById(R.id.availablesum);
            availablesum.setText("( " + 0 + " )");
            lockedsum = (TextView) findViewById(R.id.lockedsum);
            lockedsum.setText("( " + 0 + " )");
            notavailablesum = (TextView) findViewById(R.id.notavailablesum);
            notavailablesum.setText("( " + 0 + " )");

            availableBtn = (ImageButton) findViewById(R.id.imageView1);
            availableBtn.setOnClickListener(this);
            lockedBtn = (ImageButton) findViewById(R.id.imageView2);
            lockedBtn.setOnClickListener(this);
            notavailableBtn = (ImageButton) findViewById(R.id.imageView3);
            notavailableBtn.setOnClickListener(this);

            // Loading the masjid status in a background thread
            new GetMasjidstatus().execute();
        } catch (Exception e) {
            Log.e("Err MosqueDea onCreate", e.getMessage());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The handle is null only when onCreate failed before opening the database.
        if (myDataBase != null) {
            myDataBase.close();
        }
        // redirectMap registers for updates on every provider it walks
        if (locationManager != null) {
            // Stops location and GPS callbacks to this activity once it is destroyed.
            locationManager.removeUpdates(this);
            locationManager.removeGpsStatusListener(this);
        }
    }

    /**
     * Opens the feedback screen only when at least one Google account exists, otherwise offers to
     * open settings. The mosque id goes under "itemIdHFF" and the other mosque extras are copied
     * unchanged, so the comment screen receives the same values this screen was started with.
     */
    public void writeReview() {

        try {

            // Only accounts of type com.google count here, unlike onClick, which takes the first
            // account of any type.
            Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");

            List<String> possibleEmails = new LinkedList<String>();

            for (Account account : accounts) {
                possibleEmails.add(account.name);

            }
            if (possibleEmails.isEmpty() || possibleEmails.get(0) == null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage("It appears you haven't signed into your Google Account. To Comment, Please Sign in !\n\n Click Yes to add account!")
                        .setCancelable(false)
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // ACTION_SETTINGS opens the top-level settings screen, not a
                                // specific account page.
                                startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            } else {
                Intent comment = new Intent(getApplicationContext(), NewCommentActivity.class);
                comment.putExtra("itemIdHFF", itemIDMF.toString());
                comment.putExtra("favorites", getIntent().getExtras().getString("favorites"));
                comment.putExtra("mosquename", getIntent().getExtras().getString("mosquename"));
                comment.putExtra("city", getIntent().getExtras().getString("city"));
                comment.putExtra("area", getIntent().getExtras().getString("area"));
                comment.putExtra("pincode", getIntent().getExtras().getString("pincode"));
                comment.putExtra("country", getIntent().getExtras().getString("country"));
                comment.putExtra("mosquelat", getIntent().getExtras().getInt("mosquelat"));
                comment.putExtra("mosquelong", getIntent().getExtras().getInt("mosquelong"));
                startActivity(comment);
            }
        } catch (Exception e) {
            Log.e("Err MosqueDet write", e.getMessage());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        try {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.givefeedback, menu);
        } catch (Exception e) {
            Log.e("Err MosqueDet creatO", e.getMessage());
        }
        // Returning true lets the menu be displayed; an inflation error is only logged.
        return true;
    }


    /**
     * Handles the back, status and map buttons. The first account name of any type is taken as the
     * email, and an empty email sends a status click to googleAccountDialog instead of the vote
     * confirmation. Status buttons need GET_ACCOUNTS, requested with code 202; mapgps needs
     * ACCESS_FINE_LOCATION, requested with code 200.
     */
    public void onClick(View v) {
        try {
            String email = "";

            boolean permissionGranted = ActivityCompat.
                    checkSelfPermission(MosqueDetails.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;

            boolean permissionAccountGranted = ActivityCompat.
                    checkSelfPermission(MosqueDetails.this, Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED;

            Account[] accounts = AccountManager.get(MosqueDetails.this.getApplicationContext()).getAccounts();


            List<String> possibleEmails = new LinkedList<String>();

            for (Account account : accounts) {
                possibleEmails.add(account.name);

            }
            if (possibleEmails.isEmpty() || possibleEmails.get(0) == null) {

            } else {
                email = possibleEmails.get(0);
            }

            if (v == but2) {
                this.finish();
            }
            // This check runs for every click, so while GET_ACCOUNTS is missing the request with
            // code 202 is raised even for back and map clicks.
            if (permissionAccountGranted) {
                if (v == availableBtn) {
                    // Sets the one-hot vote 1,0,0 that UpdateMasjidstatus sends if the user
                    // confirms.
                    available = 1;
                    locked = 0;
                    notavailable = 0;
                    if (!email.equals("")) {
                        masjidStatusDialog();
                    } else {
                        googleAccountDialog();
                    }
                }
                if (v == lockedBtn) {
                    // Sets the vote 0,1,0 for a locked report.
                    available = 0;
                    locked = 1;
                    notavailable = 0;
                    if (!email.equals("")) {
                        masjidStatusDialog();
                    } else {
                        googleAccountDialog();
                    }
                }
                if (v == notavailableBtn) {
                    // Sets the vote 0,0,1 for a not-available report.
                    available = 0;
                    locked = 0;
                    notavailable = 1;
                    if (!email.equals("")) {
                        masjidStatusDialog();
                    } else {
                        googleAccountDialog();
                    }
                }
            } else {
                // Permission is missing and must be requested.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.GET_ACCOUNTS},
                        202);
            }

            if (v == mapgps) {

                if (permissionGranted) {
                    redirectMap();

                } else {
                    // Permission is missing and must be requested.
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                            200);
                }
            }
        } catch (Exception e) {
            Log.e("Err MosqueDet OnClick", e.getMessage());
        }
    }

    /**
     * Walks every provider, registering this activity for updates and reading that provider's last
     * known fix, and stops at the first non-null fix. With no fix from any provider it returns
     * without telling the user. Otherwise it opens a maps directions URL from the device position
     * to the mosque.
     */
    public void redirectMap() {
        try {

            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            Location location = null;
            for (String providerName : locationManager.getAllProviders()) {
                provider = providerName;
                // Checked for each provider because requestLocationUpdates and
                // getLastKnownLocation need location permission at the moment they are called.
                boolean permissionGranted = ActivityCompat.
                        checkSelfPermission(MosqueDetails.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
                if (permissionGranted) {

                    locationManager.addGpsStatusListener(MosqueDetails.this);
                    locationManager.requestLocationUpdates(provider, 1000, 0, MosqueDetails.this);
                    location = locationManager.getLastKnownLocation(provider);
                }
                if (location != null) {
                    break;
                }
            }
            if (location == null) {
                return;
            }
            double lat = location.getLatitude();
            double lon = location.getLongitude();

            // stored coordinates are in microdegrees
            double mosqueLatVal = mosquelat;
            // Example: a stored 12971599 becomes 12.971599 degrees.
            mosqueLatVal = mosqueLatVal / 1000000;
            double mosqueLongVal = mosquelong;
            mosqueLongVal = mosqueLongVal / 1000000;

            Uri uri = Uri.parse("http://maps.google.com/maps?saddr=" + lat + "," + lon + "&daddr=" + mosqueLatVal + "," + mosqueLongVal);
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            // The flag starts the map viewer in its own task.
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(it);
        } catch (Exception e) {
            Log.e("Err MosqueDet redir", e.getMessage());
        }
    }


    /**
     * Only "Yes" runs UpdateMasjidstatus with the vote flags onClick already set; "No" leaves the
     * server untouched. The dialog is not cancelable, so the back key cannot dismiss it.
     */
    public void masjidStatusDialog() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage("Are You Sure?")
                    .setCancelable(false)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            new UpdateMasjidstatus().execute();
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        } catch (Exception e) {
            Log.e("Err MosqueDet mDialo", e.getMessage());
        }
    }

    /**
     * Same prompt as in writeReview but worded for status updates; shown when no account name was
     * found.
     */
    public void googleAccountDialog() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage("It appears you haven't signed into your Google Account. To Update, Please Sign in !\n\n Click Yes to add account!")
                    .setCancelable(false)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));

                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        } catch (Exception e) {
            Log.e("Err MosqueDet gAcctDlg", e.getMessage());
        }
    }

    /**
     * Stores the favorite flag as 'T' or 'F' in donate4masjid; the row is matched by the raw "id"
     * extra, bound as a parameter.
     */
    public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
        try {

            if (checked) {

                myDataBase.execSQL("UPDATE donate4masjid SET favorites='T' WHERE _id=?", new Object[]{getIntent().getExtras().getString("id")});
            } else {
                myDataBase.execSQL("UPDATE donate4masjid SET favorites='F' WHERE _id=?", new Object[]{getIntent().getExtras().getString("id")});
            }
        } catch (Exception e) {
            Log.e("Err MosqueDet checChan", e.getMessage());
        }
    }

    /**
     * Reads every Comments row tagged app 'MFAPP', newest first, and keeps only those whose itemID
     * equals itemIDMF, so the per-mosque filtering happens in Java rather than in SQL. Column
     * indexes follow the select list: 1 itemID, 2 name, 4 devicename, 5 subject, 6 description, 7
     * ratings and 9 createdDateM, which fills the "createdDate" key.
     */
    public void commentList() {
        try {
            commentsList = new ArrayList<HashMap<String, String>>();

            Cursor ifavCur = myDataBase.rawQuery(
                    "select _id,itemID,name,email,devicename,subject,description,ratings,createdDate,createdDateM,app "
                            + "FROM Comments where app='MFAPP' order by _id desc", null);

            if (ifavCur.moveToFirst()) {
                do {

                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("itemid", ifavCur.getString(1));
                    map.put("name", ifavCur.getString(2));
                    map.put("devicename", ifavCur.getString(4));
                    map.put("subject", ifavCur.getString(5));
                    map.put("description", ifavCur.getString(6));
                    map.put("createdDate", ifavCur.getString(9));
                    map.put("ratings", ifavCur.getString(7));

                    // itemIDMF is unboxed for the numeric comparison; a null or non-numeric itemID
                    // throws, and the catch ends the whole listing.
                    if (itemIDMF == Integer.parseInt(ifavCur.getString(1))) {

                        commentsList.add(map);
                    }
                } while (ifavCur.moveToNext());
            }
            ifavCur.close();

            ListAdapter adapter = new SimpleAdapter(MosqueDetails.this, commentsList,
                    R.layout.list_item, new String[]{"itemid", "name", "devicename", "subject", "description", "createdDate"},
                    new int[]{R.id.itemid, R.id.name, R.id.devicename, R.id.subject, R.id.description, R.id.createdDate});

            // With no matching comments the label shows the empty message and no adapter is set;
            // otherwise the label is cleared and the list is shown.
            if (commentsList.size() == 0) {
                noComments = (TextView) findViewById(R.id.noCommentsLabel);
                noComments.setText("No Feedbacks given!");
            } else {
                noComments = (TextView) findViewById(R.id.noCommentsLabel);
                noComments.setText("");
                setListAdapter(adapter);
            }
        } catch (Exception e) {
            Log.e("Err MosqueDet cmtLi", e.getMessage());
        }
    }

    /**
     * These callbacks satisfy LocationListener and GpsStatus.Listener; updates requested in
     * redirectMap arrive here and are ignored, since the route uses only the last known fix.
     */
    public void onGpsStatusChanged(int event) {
    }

    public void onLocationChanged(Location location) {
    }

    public void onProviderDisabled(String provider) {
    }

    public void onProviderEnabled(String provider) {
    }

    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    /**
     * Loads the three status counts for itemIDMF from the server behind a cancelable progress
     * dialog, then writes them into the sum labels.
     */
    class GetMasjidstatus extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            try {
                super.onPreExecute();

                pDialog = new ProgressDialog(MosqueDetails.this);
                pDialog.setMessage("loading data's ...");
                pDialog.setIndeterminate(false);
                pDialog.setCancelable(true);
                pDialog.show();
            } catch (Exception e) {
                Log.e("Err MosqueDet GMS1", e.getMessage());
            }
        }

        /**
         * Expects a JSON object with success 1 and a "status" array of objects holding available,
         * locked and notavailable as strings. Each element overwrites the fields, so the last one
         * wins. On a null response, another success value or a parse error, the fields keep what
         * they held before.
         */
        protected String doInBackground(String... args) {
            try {

                List<NameValuePair> params = new ArrayList<NameValuePair>();

                JSONParser jParser = new JSONParser();
                params.add(new BasicNameValuePair(
                                "itemID", itemIDMF.toString())
                );
                JSONObject json = jParser.makeHttpRequest(url_get_masjid_status,
                        "GET", params);

                if (json != null) {
                    try {
                        int success = json.getInt(TAG_SUCCESS);
                        if (success == 1) {

                            JSONArray arr = json
                                    .getJSONArray("status");
                            for (int i = 0; i < arr.length(); i++) {
                                JSONObject obj = arr.getJSONObject(i);
                                available = Integer.parseInt(obj
                                        .getString("available"));
                                locked = Integer.parseInt(obj.getString("locked"));
                                notavailable = Integer.parseInt(obj
                                        .getString("notavailable"));
                            }
                        }
                    } catch (JSONException e) {
                        Log.e("MDET ERR 765", "" + e.getMessage());
                    }
                }
            } catch (Exception e) {
                Log.e("Err MosqueDet GMS2", e.getMessage());
            }
            return null;
        }


        protected void onPostExecute(String result) {
            try {
                // dismiss the dialog after loading the status
                pDialog.dismiss();
                // onPostExecute runs on the UI thread, so the labels are set directly from the
                // fields written in the background.
                availablesum.setText("( " + available.toString() + " )");
                lockedsum.setText("( " + locked.toString() + " )");
                notavailablesum.setText("( " + notavailable.toString() + " )");
                runOnUiThread(new Runnable() {
                    public void run() {

                    }
                });
            } catch (Exception e) {
                Log.e("Err MosqueDet GMS3", e.getMessage());
            }
        }
    }

    /**
     * Resumes the action that asked: 200 reruns redirectMap and 201 reruns writeReview. 202 only
     * reads the result, so after granting account access the user taps a status button again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 200:
                try {
                    // An empty grantResults means the request was interrupted, so nothing runs.
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        redirectMap();
                    }
                } catch (Exception e) {
                    Log.e("Err MosqueDet ReqPer", e.getMessage());
                }

                break;
            case 201:
                try {
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        writeReview();
                    }
                } catch (Exception e) {
                    Log.e("Err MosqueDet ReqPer", e.getMessage());
                }
                break;
            case 202:
                try {
                    if (grantResults.length > 0) {
                        boolean isPermissionGranted = (grantResults[0] == PackageManager.PERMISSION_GRANTED);
                    }
                } catch (Exception e) {
                    Log.e("Err MosqueDet ReqPer", e.getMessage());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Posts the current one-hot vote for itemIDMF with the first Google account name as "email".
     * Then onPostExecute dismisses its dialog and starts GetMasjidstatus, so the labels show fresh
     * counts instead of the vote flags.
     */
    class UpdateMasjidstatus extends AsyncTask<String, String, String> {

        /**
         * Before starting background thread Show Progress Dialog
         */
        @Override
        protected void onPreExecute() {
            try {
                super.onPreExecute();
                pDialog = new ProgressDialog(MosqueDetails.this);
                pDialog.setMessage("Updating Status ...");
                pDialog.setIndeterminate(false);
                pDialog.setCancelable(true);
                pDialog.show();
            } catch (Exception e) {
                Log.e("Err MosqueDet UMS1", e.getMessage());
            }
        }

        /**
         * Takes the first account of any type and returns the part of its name before the first
         * "@", also storing that part in username and the full name in email. It returns null when
         * there are no accounts, or when the name is made only of "@" characters, since split then
         * yields an empty array.
         */
        public String getUsername() {
            try {
                Account[] accounts = AccountManager.get(MosqueDetails.this.getApplicationContext()).getAccounts();
                List<String> possibleEmails = new LinkedList<String>();

                for (Account account : accounts) {
                    possibleEmails.add(account.name);
                }
                if (possibleEmails.isEmpty() || possibleEmails.get(0) == null) {
                } else {
                    email = possibleEmails.get(0);
                    String[] parts = email.split("@");
                    if (parts.length > 0 && parts[0] != null) {
                        username = parts[0];
                        return parts[0];
                    } else {
                        return null;
                    }
                }
            } catch (Exception e) {
                Log.e("Err MosqueDet getUser2", e.getMessage());
            }
            return null;
        }


        protected String doInBackground(String... args) {
            try {
                // This local email shadows the activity field. Without a Google account nothing is
                // sent, yet onPostExecute still refreshes the counts.
                String email = "";
                JSONParser jsonParser = new JSONParser();

                // Building Parameters
                List<NameValuePair> params = new ArrayList<NameValuePair>();

                Account[] accounts = AccountManager.get(MosqueDetails.this.getApplicationContext()).getAccountsByType("com.google");
                List<String> possibleEmails = new LinkedList<String>();

                for (Account account : accounts) {
                    possibleEmails.add(account.name);
                }
                if (possibleEmails.isEmpty() || possibleEmails.get(0) == null) {
                } else {
                    email = possibleEmails.get(0);
                }

                params.add(new BasicNameValuePair("itemID", itemIDMF.toString()));
                params.add(new BasicNameValuePair("available", available.toString()));
                params.add(new BasicNameValuePair("locked", locked.toString()));
                params.add(new BasicNameValuePair("notavailable", notavailable.toString()));
                params.add(new BasicNameValuePair("email", email));

                if (!email.equals("")) {
                    JSONObject json = jsonParser.makeHttpRequest(url_add_masjid_status, "POST", params);
                    // check log cat for response
                    Log.d("Create Response", json.toString());
                    try {
                        // The success value is read but not acted on; only a JSONException from
                        // reading it is logged.
                        json.getInt(TAG_SUCCESS);
                    } catch (JSONException e) {
                        Log.e("mosqdet err", ""+e.getMessage());
                    }
                }
            } catch (Exception e) {
                Log.e("Err MosqueDet UMS2", e.getMessage());
            }
            return null;
        }


        protected void onPostExecute(String result) {
            try {
                // dismiss the dialog once done
                pDialog.dismiss();
                // Started after this task's dialog is dismissed, so the refresh's own dialog takes
                // its place in pDialog.
                new GetMasjidstatus().execute();

                runOnUiThread(new Runnable() {
                    public void run() {

                    }
                });

            } catch (Exception e) {
                Log.e("Err MosqueDet UMS3", e.getMessage());
            }
        }
    }
}
