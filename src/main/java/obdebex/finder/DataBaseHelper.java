package obdebex.finder;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Wraps a prebuilt SQLite file shipped in the assets under DB_NAME. The file is copied byte for
 * byte to DB_PATH + DB_NAME and no schema is built in code.
 */
public class DataBaseHelper extends SQLiteOpenHelper{

	private static String DB_PATH = ImportProcessActivity.DB_PATH;
	private static String DB_NAME = ImportProcessActivity.DB_NAME;
	private SQLiteDatabase myDataBase; 
	private final Context myContext;
	/** Set by onUpgrade: the asset is copied once close has let go of the file. */
	private boolean copyOnClose = false;

	/**
	 * Constructor
	 * Takes and keeps a reference of the passed context in order to access to the application assets and resources.
	 */
	public DataBaseHelper(Context context) {
		// Version 2 is compared with the installed file's version. A lower installed version makes
		// onUpgrade have the asset recopied on close, so raising this number forces a fresh copy.
		super(context, DB_NAME, null, 2);
	    this.myContext = context;
	}	
	  
	/**
	 * Creates a empty database on the system and rewrites it with your own database.
	 * */
	public void createDataBase() throws IOException{
		try{
			// checkDataBase looks at the context's database path while the copy writes to DB_PATH
			// + DB_NAME. Both must name the same file, or the asset is recopied on every call.
			boolean dbExists = checkDataBase();
		    if(!dbExists){
		        //By calling this method an empty database will be created into the default system path
			    this.getReadableDatabase();
			    this.close();
			    try {
		    		copyDataBase();
		    	} catch (IOException e){
		    		Log.e("Err DBH copyDB","Error copying database");		    		
		    		throw e;
		        }
		    }
		}
		catch (RuntimeException ex)
		{
			Log.e("Err DBH createDatabase",ex.getMessage());			
		}
	}
	
	
	/**
	 * Recopies the bundled database from the assets while keeping the favorites and the recent activity.
	 * */
	public void syncDataBase() throws IOException{
		try
		{
		// The order is read, copy, restore. Favorites and RecentActivity rows are held in memory
		// because copyDataBase replaces the whole file.
		ArrayList<Integer> donate4IDS 	=	new ArrayList<Integer>(); 
		ArrayList<HashMap<String, Integer>> RecentActivityHashArray	=	new ArrayList<HashMap<String, Integer>>();
		HashMap<String, Integer> RecentActivityHash;
		
		String myPath = DB_PATH + DB_NAME;
		myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
		this.getReadableDatabase();
						
		Cursor cursor2 = null;
		
		
		try{		
			cursor2 = myDataBase.rawQuery("select _id from donate4masjid where favorites='T' order by _id", null);		
        	if(cursor2.moveToFirst())
			{
				do
				{
					donate4IDS.add(cursor2.getInt(0));
				}
				while(cursor2.moveToNext());
			}
        	cursor2.close();		
        	// The table is created before the select so reading does not fail on a file that lacks
        	// it.
        	String createTable			=	"create table if not exists RecentActivity(_id INTEGER PRIMARY KEY AUTOINCREMENT, itemID INTEGER, itemCount INTEGER);";
        	myDataBase.execSQL(createTable);
        	
			cursor2 = myDataBase.rawQuery("select itemID,itemCount from RecentActivity", null);
        	if(cursor2.moveToFirst())
			{
				do
				{
					RecentActivityHash	=	new HashMap<String, Integer>();
					RecentActivityHash.put("itemID", cursor2.getInt(0));
					RecentActivityHash.put("itemCount", cursor2.getInt(1));
					RecentActivityHashArray.add(RecentActivityHash);
				}
				while(cursor2.moveToNext());
			}
        	cursor2.close();
			// Both handles are closed before the copy replaces the file, and the restore below
			// writes through a handle opened on the new file.
			close();
			copyDataBase();
			myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
			
        	if(donate4IDS.size()>0){
        		for(int i=0;i<donate4IDS.size();i++){
        			// Ids missing from the new copy match no row, so those favorites are dropped
        			// without error.
        			String updateSql = "UPDATE donate4masjid SET favorites='T' WHERE _id="+donate4IDS.get(i); 
        			this.myDataBase.execSQL(updateSql);    				
        		}    				
        	}
        	
        	if(RecentActivityHashArray.size()>0){
        		// Created again because the freshly copied file may not contain RecentActivity.
        		String createTable2			=	"create table if not exists RecentActivity(_id INTEGER PRIMARY KEY AUTOINCREMENT, itemID INTEGER, itemCount INTEGER);";
            	myDataBase.execSQL(createTable2);
        		
        		for(int i=0;i<RecentActivityHashArray.size();i++){        			
					ContentValues contentValues = new ContentValues();
	        		// Stored as text; the INTEGER column affinity turns numeric text back into
	        		// integers.
	        		contentValues.put("itemID", RecentActivityHashArray.get(i).get("itemID").toString());
	        		contentValues.put("itemCount", RecentActivityHashArray.get(i).get("itemCount").toString());
	        		this.myDataBase.insert("RecentActivity", null, contentValues);        			
        		}    				
        	}
			
		}
		catch(Exception ex)
		{
			// A failure after the copy leaves the new file with only the rows restored so far.
			Log.e("Err DBH sync2",ex.getMessage());			
		}
		}
		catch(Exception ex)
		{
			Log.e("Err DBH sync3",ex.getMessage());			
		}
	}


	/**
	 * Check if the database already exist to avoid re-copying the file each time you open the application.
	 * @return true if it exists, false if it doesn't
	 */
	private boolean checkDataBase(){
		// Only existence is checked, so a partial or older file counts as present.
		try{
				File dbFile = myContext.getDatabasePath(DB_NAME);
				return dbFile.exists();								
		}catch(Exception e){
			Log.e("checkDatabase err",""+e.getMessage());			
		    return false;
		}
	}


	/**
	 * Copies your database from your local assets-folder to the just created empty database in the system folder, from where it can be accessed and handled.
	 * This is done by transferring byte stream.
	 * */
	private void copyDataBase() throws IOException{
		copyOnClose = false;
		InputStream myInput = null;
		OutputStream myOutput = null;
		try
		{
		//Open your local db as the input stream
		myInput = myContext.getAssets().open(DB_NAME);

		//Path to the just created empty db
		String outFileName = DB_PATH + DB_NAME;

		//Open the empty db as the output stream
		myOutput = new FileOutputStream(outFileName);

		//transfer bytes from the inputfile to the outputfile
		byte[] buffer = new byte[1024];
		int length;
		// read returns -1 at end of stream. Each pass moves at most 1024 bytes, so a 1 MB file
		// takes 1024 passes.
		while ((length = myInput.read(buffer))>0){
			myOutput.write(buffer, 0, length);
		}

		myOutput.flush();
		}catch(Exception e){
			// A failed copy leaves no file behind, so the next start copies again, and the
			// failure goes on to the caller.
			Log.e("Err DBH copyDB",e.getMessage());			
			new File(DB_PATH + DB_NAME).delete();
			throw e;
		}finally{
			//Close the streams
			if(myOutput != null) myOutput.close();
			if(myInput != null) myInput.close();
		}

	}

	public void openDataBase() throws SQLException {
	 //Open the database
     String myPath = DB_PATH + DB_NAME;
     try{
    	 this.myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
     } catch(Exception e) {
    	 Log.e("Error Open Database",""+e.getMessage());
     }
	}

	/**
	 * Also closes the handle opened by openDataBase or syncDataBase, not only the helper's own,
	 * then copies the asset if onUpgrade asked for it.
	 */
	@Override
	public synchronized void close() {
	    if(this.myDataBase != null)
		    this.myDataBase.close();
	    super.close();
	    if(copyOnClose) {
	    	try{
	    		// Copy the Database
	    		copyDataBase();
	    	} catch(Exception e) {
	    		Log.e("OnUpgrade",""+e.getMessage());
	    	}
	    }
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	/**
	 * onCreate does nothing, so every table comes from the copied asset file.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	    	onCreate(db);
	    	if(newVersion > oldVersion) {
	    		// The file is open in the upgrade transaction here, so close copies it.
	    		copyOnClose = true;
	    	}
	}
}
