/*
 * Copies item and comment data from a JSON backend into the local SQLite tables donate4masjid and
 * Comments. importingProcess is the entry point: it opens the database into the shared myDataBase
 * handle and adds two columns if they are missing. For an empty table it then runs a full import
 * followed by repeated incremental fetches; otherwise it runs one incremental fetch, an update
 * pass keyed on the created value, and a delete pass. The fetch methods share the json, items,
 * current, params and jParser fields, and each call overwrites them. importallItems,
 * importItemsNewlyAdded and importItemsUpdated use myDataBase without opening it, so they must run
 * while importingProcess holds it open, whereas checkfordelete, updatedOrganizationID and
 * importComments open their own handle.
 */
package obdebex.finder;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each public method is one sync step that catches and logs its own exceptions instead of throwing
 * them, so callers get no signal of failure beyond the log.
 */
public class ImportProcessActivity {
	
    // server urls
    public static  String url_all_comments = "https://app-backend.example/getcomments";
    /**
     * Every item request in this class goes to this address; query parameters alone select between
     * a full list, new items, updated items and the delete check.
     */
    public static  String url_all_items = "https://app-backend.example/getitems";
    public static  String url_all_status = "https://app-backend.example/getstatus";
     /**
      * Copies the value of url_all_items when the class is initialised, so assigning a new address
      * to url_all_items later does not change where checkfordelete sends its request.
      */
     public static String check_for_deleted_items = url_all_items;

   
    // JSON response and items
    JSONObject json = null;
    /**
     * Scratch state shared by all fetch methods: each method replaces these fields before use, so
     * two methods running at once on one instance would overwrite each other's response and row.
     */
    JSONObject current = null;
    JSONParser jParser = null;
     JSONArray items = null;
    JSONArray comments = null;
    List<NameValuePair> params = null;
    /**
     * Database handle shared across methods; importingProcess opens it, and checkfordelete,
     * updatedOrganizationID and importComments each assign a freshly opened handle to it.
     */
    private SQLiteDatabase myDataBase=null;
    /**
     * Set by importItemsNewlyAdded: true only after an answer that added a row, false otherwise
     * (no new row, another success value, a failed request). importingProcess repeats while it is
     * true.
     */
    boolean loop = false;
    
	/**
	 * The full database file is DB_PATH + DB_NAME, opened read-write by every method that opens a
	 * handle.
	 */
	public static String DB_PATH = "/data/data/obdebex.finder/databases/",DB_NAME="masjiddb.sqlite";
	/**
	 * Sent as both the name and the value of a request parameter in each item request;
	 * importComments sends no parameters at all.
	 */
	public static String APP = "MFAPP";
	/**
	 * Runs the whole item sync on one handle and closes it at the end; any exception from opening
	 * or querying is logged and ends the run without rethrowing.
	 */
	public void importingProcess()
	{
		try{
		    	myDataBase = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null, SQLiteDatabase.OPEN_READWRITE);
		    	// adding a column fails when it already exists
		    	try{
			    	// The column is declared without a type, so SQLite keeps values as they are
			    	// bound; the string binds used below store text, and MAX(created) in
			    	// importItemsUpdated therefore compares text.
			    	myDataBase.execSQL("ALTER TABLE donate4masjid ADD COLUMN created");
		    	}
		    	catch(Exception e){}
		    	try{
			    	myDataBase.execSQL("ALTER TABLE donate4masjid ADD COLUMN id_organization");
		    	}
		    	catch(Exception e){}
		    	// The cursor is read only for its row count, which decides between the full import
		    	// and the incremental path.
		    	Cursor si1=myDataBase.rawQuery("select * from donate4masjid",null);
		    	
		    	// If masajid database is empty, import all records
		    	if (si1.getCount() == 0)
		    	{
		    		// After the full list, keep asking for items above the highest stored _id.
		    		// This stops as soon as a request adds no row.
		    		importallItems();
		    		 // Setting loop to true only enters the while; importItemsNewlyAdded clears it
		    		 // first and sets it again only after a successful insert. Example: max _id
		    		 // 120, server returns 121 to 170, loop turns true; the next call sends 170
		    		 // and ends if nothing is inserted.
		    		 loop = true;
					 while(loop)
					 {
						 importItemsNewlyAdded();
					}
		    		   
		    	}
		    	else {
		    			
		                // On a non-empty table only one incremental fetch is made, then the update
		                // pass, then the delete pass.
		                importItemsNewlyAdded();
		    			importItemsUpdated();
		    			// checkfordelete assigns its own newly opened handle to myDataBase, so the
		    			// count queries and close that follow act on that handle.
		    			checkfordelete();
		    			
		    	}
		    	si1.close();
		    	si1=myDataBase.rawQuery("select * from donate4masjid",null);
		    	Log.v("DB COUNT",""+si1.getCount());
		         si1.close();
		         // MAX returns a single row, so the do/while logs just one value, the highest
		         // stored _id.
		         si1 = myDataBase.rawQuery("select MAX(_id) from donate4masjid", null);
		 		 if (si1.moveToFirst()) {
		 		            do {
		 		                Log.v("HURRAYYYYYYYYYYYYYYYY",si1.getString(0));
		 		            } while (si1.moveToNext());
		 		        }
		         si1.close();
		    	// Closes whichever handle myDataBase holds at this point.
		    	myDataBase.close();
		}
		catch (Exception e)
		{
			// Log.e needs a message, and getMessage can return null for some exceptions.
			Log.e("Err IPAct imprt",e.getMessage());
		}
	}
	
	/**
	 * Removes local rows whose _id is absent from the server's full item list, using its own
	 * database handle.
	 */
	public void checkfordelete()
	{
		try
		{
				 	ArrayList<Integer> serverItemIds = new ArrayList<>();
				 	// Replaces the shared handle, so callers that had myDataBase open now see this
				 	// one.
				 	myDataBase= SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null, SQLiteDatabase.OPEN_READWRITE);
				 	// Building Parameters
				 	params = new ArrayList<NameValuePair>();
				 	jParser = new JSONParser();
				 	params.add(new BasicNameValuePair(APP,APP));
				 	// The DELETE=TRUE parameter is the only difference from the plain full-list
				 	// request in importallItems.
				 	params.add(new BasicNameValuePair("DELETE","TRUE"));
				 	
	            	// Goes to the address captured in check_for_deleted_items when the class was
	            	// initialised.
	            	json = jParser.makeHttpRequest(check_for_deleted_items, "GET", params);
	             
	            	if(json!=null)
	            	{
	            		try{

	                 // success
	                 int success = json.getInt("success");
	                 if (success == 1) {

	                	// items found
	                     items = json.getJSONArray("items");
	                     String sel1="select _id from donate4masjid order by _id asc";
	                     Cursor si1=myDataBase.rawQuery(sel1,null);
	                     // The id collection and delete scan run only inside this count check;
	                     // when it does not pass, the method does nothing further to the table.
	                     if(Integer.valueOf(si1.getCount()) != Integer.valueOf(items.length())){
	                     // collecting the ids of all items on the server
		                    
	                     for (int i = 0; i < items.length(); i++) {
	                    	 try{
	                    		 
		                         // Storing  JSON item in a current JSONObject
		                         current = items.getJSONObject(i);
		                         // itemId is parsed as an integer; an entry that fails parsing is
		                         // logged and left out of the list, so the local row with that id
		                         // is deleted below.
		                         serverItemIds.add(Integer.valueOf(current.getString("itemId")));
		                        
	                    	 }
	                    	 catch(Exception e)
            				 {
	                    		 Log.v("Error checkfordelete()",e.getMessage());
            				 }
	                         
	                                	   
	                     }
	                     // Every local _id is looked up in the server list by a linear contains.
	                     // Example: server ids [1, 2, 4], local ids [1, 2, 3, 4] gives one delete,
	                     // for _id 3.
	                     if (si1.moveToFirst()) {
			 		            do {
			 		                	//cleaning up the bad part
			 		            	if(serverItemIds.contains(Integer.valueOf(si1.getString(0))))
	                    			 {
			 		            		// item still exists on the server
			 		            		
	                    			 }
			 		            	else{
	                    			 		// The id is concatenated into the SQL after parsing to
	                    			 		// an Integer, so only a numeric value reaches the
	                    			 		// statement.
	                    			 		myDataBase.execSQL("DELETE from donate4masjid WHERE _id="+Integer.valueOf(si1.getString(0)));  	
	                    			  }
			 		            
			 		            } while (si1.moveToNext());
			 		        }
	                     si1.close();
			    	  
	                 }
	                 
	                 }
	              }
	                 catch (JSONException e)
	                 {
	                	 Log.e("IMA 23",""+e.getMessage());
	                 }
	            	}
        	 } catch (Exception e)
        	 {
        		 Log.e("Err IMPAct dele",e.getMessage());
        	 }
	}
	
	
	/**
	 * Replaces the table contents with the server's full item list; it relies on myDataBase
	 * already being open.
	 */
	public void importallItems()
	{
		try{
			 
			params = new ArrayList<NameValuePair>();
        	jParser = new JSONParser();
        	params.add(new BasicNameValuePair(APP,APP));
        	
        	json = jParser.makeHttpRequest(url_all_items, "GET", params);
           
        	if(json!=null)
        	{
        		try{
            
                 // success
                 int success = json.getInt("success");
                 if (success == 1) {

                	// items found
                     items = json.getJSONArray("items");
                     System.out.println("COUNT::::::::"+items.length());
                     
                     // The helper prepares one insert statement for donate4masjid; the column
                     // indexes fetched below are its bind positions.
                     final DatabaseUtils.InsertHelper ih = new DatabaseUtils.InsertHelper(myDataBase, "donate4masjid");

                     
					    final int idColumn = ih.getColumnIndex("_id"); 
					    final int name = ih.getColumnIndex("MosqueName");
					
					    final int pincode = ih.getColumnIndex("Pincode");
					    final int city = ih.getColumnIndex("City");
					    final int area = ih.getColumnIndex("Area");
					    final int longitude = ih.getColumnIndex("Mosquelong");
					    final int latitude = ih.getColumnIndex("Mosquelat");
					    final int country = ih.getColumnIndex("Country");
					    final int favorites = ih.getColumnIndex("Favorites"); 
					    final int created = ih.getColumnIndex("created");
					    final int organization = ih.getColumnIndex("id_organization");

					    // The start time is used only for the duration logged in the finally
					    // block.
					    long startTime=System.currentTimeMillis();
					    try{
					    	   // Turning off synchronous writes and Java-side locking speeds up
					    	   // the bulk insert; the finally block restores both even if the loop
					    	   // throws.
					    	   myDataBase.execSQL("PRAGMA synchronous=OFF");
					    	  myDataBase.setLockingEnabled(false);
					    	  // All deletes and inserts share one transaction, so an exception
					    	  // that escapes the loop rolls everything back, including the delete
					    	  // of old rows.
					    	  myDataBase.beginTransaction();

	                     for (int i = 0; i < items.length(); i++) {
	                    	 try{
                 
		                         // Storing  JSON item in a current JSONObject
		                         current = items.getJSONObject(i);
		                         
		                         
		                         // The old rows are cleared only when the first entry is reached,
		                         // so an empty items array leaves the existing table untouched.
		                         if(i==0){
		                        	 myDataBase.execSQL("delete from donate4masjid");	 
		                         }
		                       
		                         // prepareForInsert clears earlier bindings, so a skipped item
		                         // cannot leak values into the next insert.
		                         ih.prepareForInsert();
			            		 // Rows missing any of these eight fields are skipped; itemCreated
			            		 // and itemOrganization may be empty, and a missing key throws
			            		 // JSONException, which the per-item catch logs.
			            		 if(!current.getString("itemId").equals("") && !current.getString("itemName").equals("") && !current.getString("itemArea").equals("") && 
			                    			!current.getString("itemPlz").equals("") && !current.getString("itemCity").equals("") && !current.getString("itemCountry").equals("") &&
			                    			!current.getString("itemLatitude").equals("") && !current.getString("itemLongitude").equals(""))
			            		 {
			            		 // use helper to insert one record
					               				 ih.bind(idColumn, current.getString("itemId"));
								    			 ih.bind(name, current.getString("itemName"));
								    			 ih.bind(area, current.getString("itemArea"));
								    			 ih.bind(pincode, current.getString("itemPlz"));
								    			 ih.bind(city,current.getString("itemCity"));
								    			 ih.bind(country, current.getString("itemCountry"));
									    		 ih.bind(latitude, current.getString("itemLatitude"));
									    		 ih.bind(longitude, current.getString("itemLongitude"));
									    		 ih.bind(created, current.getString("itemCreated"));
									    		 ih.bind(organization, current.getString("itemOrganization"));
									    		 // Each imported row starts as not favourited with
									    		 // the value F.
									    		 ih.bind(favorites, "F");
						           				// Store Favorites defaultly as "F"
						               			ih.execute();
			            		 }
		               			
	                    	 }
	                    	 catch (Exception of)
	                    	 {
	                    		 // The per-item catch keeps one bad entry from aborting the
	                    		 // transaction; that entry is simply not inserted.
	                    		 Log.v("Error importallItems()",of.getMessage());
	                    		
	                    	 }
	                    	 
	                             	   
	                     }
	                     // Marks the transaction for commit; without this call endTransaction
	                     // would roll back.
	                     myDataBase.setTransactionSuccessful();
					    }
					    finally{
					    	 // endTransaction commits only if setTransactionSuccessful ran;
					    	 // otherwise the changes are discarded.
					    	 myDataBase.endTransaction();
					    	 myDataBase.setLockingEnabled(true);
						     myDataBase.execSQL("PRAGMA synchronous=NORMAL");
	
					    	// Releases the helper's compiled statement; a new helper is built on
					    	// each call.
					    	ih.close();
					    	
					      Log.v("Time to insert Items: ",
					    	(String.valueOf(((System.currentTimeMillis() - startTime) )))
					    	);
					    }

				    	
	                 }
	              }
	                 catch (JSONException e)
	                 {
	                	 Log.e("IMPA ALL ERR",""+e.getMessage());
	                 }
        	
        	}
			

			}	 catch (Exception e)
        	 {
        		 Log.e("Err IMPAct imprt22",e.getMessage());
        		
        	 }
	}
	
	  
		
		/**
		 * Fetches items newer than the highest stored _id and inserts them; it needs myDataBase
		 * open and reports through the loop field whether anything was added.
		 */
		public void importItemsNewlyAdded()
		{
			// Cleared first so that every early exit, including an exception, leaves loop false
			// and ends the caller's while.
			loop = false;
			try{
				 
				params = new ArrayList<NameValuePair>();
	        	jParser = new JSONParser();
	        	
	        	//select latest _id, the result is read as a string
	        	SQLiteStatement stmtID  = myDataBase.compileStatement("select MAX(_id) from donate4masjid");
	        	// MAX(_id) is read as a string and sent unchanged as the itemID parameter.
	        	String id = stmtID.simpleQueryForString();
	        	params.add(new BasicNameValuePair(APP,APP));
	        	// The server is expected to return only items after this id; each successful
	        	// insert raises the stored max for the next call.
	        	params.add(new BasicNameValuePair("itemID", id));
	        	
	        	json = jParser.makeHttpRequest(url_all_items, "GET", params);
	           
	        	if(json!=null)
	        	{
	        		try{
	            
	                 // success
	                 int success = json.getInt("success");
	                 if (success == 1) {
	                	 
	                	 // loop becomes true below only for a row that was inserted, so an empty
	                	 // list or rows already stored end the caller's loop.
	                	// items found
	                     items = json.getJSONArray("items");
	                     
	                     System.out.println("NEW COUNT::::::::"+items.length());

	                     final DatabaseUtils.InsertHelper ih = new DatabaseUtils.InsertHelper(myDataBase, "donate4masjid");

	                     
						    final int idColumn = ih.getColumnIndex("_id"); 
						    final int name = ih.getColumnIndex("MosqueName");
						
						    final int pincode = ih.getColumnIndex("Pincode");
						    final int city = ih.getColumnIndex("City");
						    final int area = ih.getColumnIndex("Area");
						    final int longitude = ih.getColumnIndex("Mosquelong");
						    final int latitude = ih.getColumnIndex("Mosquelat");
						    final int country = ih.getColumnIndex("Country");
						    final int favorites = ih.getColumnIndex("Favorites"); 
						    final int created = ih.getColumnIndex("created");
						    final int organization = ih.getColumnIndex("id_organization");

						    long startTime=System.currentTimeMillis();
						    try{
						    	   myDataBase.execSQL("PRAGMA synchronous=OFF");
						    	  myDataBase.setLockingEnabled(false);
						    	  myDataBase.beginTransaction();

	                     for (int i = 0; i < items.length(); i++) {
	                    	 try{
	                            
	                         // Storing  JSON item in a current JSONObject
	                         current = items.getJSONObject(i);
	                               ih.prepareForInsert();
	                    		 if(!current.getString("itemId").equals("") && !current.getString("itemName").equals("") && !current.getString("itemArea").equals("") && 
			                    			!current.getString("itemPlz").equals("") && !current.getString("itemCity").equals("") && !current.getString("itemCountry").equals("") &&
			                    			!current.getString("itemLatitude").equals("") && !current.getString("itemLongitude").equals(""))
			            		 {
					               	      ih.bind(idColumn, current.getString("itemId"));
						    			 	ih.bind(name, current.getString("itemName"));
						    			 	ih.bind(area, current.getString("itemArea"));
						    			 	ih.bind(pincode, current.getString("itemPlz"));
						    			  	ih.bind(city,current.getString("itemCity"));
						    			  	ih.bind(country, current.getString("itemCountry"));
							    			ih.bind(latitude, current.getString("itemLatitude"));
							    			ih.bind(longitude, current.getString("itemLongitude"));
							    			ih.bind(created, current.getString("itemCreated"));
				                			ih.bind(organization, current.getString("itemOrganization"));
							    			ih.bind(favorites, "F");
			                				// Store Favorites defaultly as "F"
			                     		    if (ih.execute() != -1) loop = true;
			            		 } 
	                    	  } catch (Exception ext)
	                    	  { Log.v("Error extra insert",ext.getMessage());
	                          }
	                    	 }
	                    	 // Commits every inserted row at once; per-item failures are caught
	                    	 // inside the loop and do not block the commit.
	                    	 myDataBase.setTransactionSuccessful();
						    }
						    finally{
	
						    	 myDataBase.endTransaction();
						    	 myDataBase.setLockingEnabled(true);
							     myDataBase.execSQL("PRAGMA synchronous=NORMAL");
						    	ih.close();
						    	
						      Log.v("Time to New insert: ",
						    	(String.valueOf(((System.currentTimeMillis() - startTime) )))
						    	);
						    }

	                	 }
	                 else {
	                	 // A success value other than 1 also stops the caller's loop.
	                	 loop = false;
	                 }
	              }
	                 catch (JSONException e)
	                 {
	                	 
	                	Log.e("IMA Newly",""+e.getMessage());
	                 }
	            	}
			} catch (Exception enew)
		{
			Log.e("Err IMPAct imprtNew",enew.getMessage());
		}
		}
		
		/**
		 * Sets id_organization on the row whose _id equals itemid, opening and closing its own
		 * handle.
		 */
		public void updatedOrganizationID(String itemid,String orgid)
		{
			try{
				
      		    try{
      		    		     		    	  
						   myDataBase= SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null, SQLiteDatabase.OPEN_READWRITE);
					       myDataBase.execSQL("PRAGMA synchronous=OFF");
					      
					      myDataBase.setLockingEnabled(false);
					      myDataBase.beginTransaction();
					      // itemid is passed as a bound argument for the _id=? placeholder instead
					      // of being built into the SQL.
					      String[] id = {itemid};
					      ContentValues values = new ContentValues();
					      values.put("id_organization", orgid);
					      myDataBase.update("donate4masjid", values, "_id=?", id);
					      Log.v("Registered Masjid ::","success update ORG ID");
				  
					      } catch (Exception Del)
					      {
						 Log.v("Err updatedOrgani",Del.getMessage());
						 
					      }
				       		
							  // Sits outside the inner try, so it also runs after the inner catch;
							  // if the update failed, the commit has nothing changed to keep.
							  myDataBase.setTransactionSuccessful();
				    
		}
		catch(Exception mn)
		{
			Log.e("Err IMPAct updateOrg",mn.getMessage());
		}
		finally{
							  // Runs even when the open fails, so the transaction is ended only
							  // when one was begun, and the database is closed when it was opened.
							  if (myDataBase != null && myDataBase.inTransaction()) {
							  myDataBase.endTransaction();
							  myDataBase.setLockingEnabled(true);
						      myDataBase.execSQL("PRAGMA synchronous=NORMAL");
							  }
							  if (myDataBase != null) {
							  myDataBase.close();
							  }
		}
		}
		
		/**
		 * Rewrites existing rows using server items whose created value is after the newest stored
		 * one; it needs myDataBase open.
		 */
		public void importItemsUpdated()
		{
		
		     
			try{
				 
				params = new ArrayList<NameValuePair>();
	        	jParser = new JSONParser();
	        	
	        	//select latest created value, the result is read as a string
	        	SQLiteStatement stmtIDU  = myDataBase.compileStatement("select MAX(created) from donate4masjid");
	        	// The maximum is compared as text, since created holds the string values bound on
	        	// import, and it is sent as the created parameter.
	        	String id_up = stmtIDU.simpleQueryForString();
	        	params.add(new BasicNameValuePair(APP,APP));
	        	params.add(new BasicNameValuePair("created", id_up));
	        	
	        	json = jParser.makeHttpRequest(url_all_items, "GET", params);
	           
	        	if(json!=null)
	        	{
	        		try{
	            
	                 // success
	                 int success = json.getInt("success");
	                 if (success == 1) {

	                	// items found
	                     items = json.getJSONArray("items");
	                     System.out.println("Updated COUNT::::::::"+items.length());
	                     
	                     long startTime=System.currentTimeMillis();
					    
					    try{
					    		myDataBase.execSQL("PRAGMA synchronous=OFF");
					    		myDataBase.setLockingEnabled(false);
					    		myDataBase.beginTransaction();
					    	

	                     for (int i = 0; i < items.length(); i++) {
	                    	 try{
	                         // Storing  JSON item in a current JSONObject
	                         current = items.getJSONObject(i);
	                         
	                         	// id_up is reused here for each item's id, after its first use as
	                         	// the created value.
	                         	id_up = current.getString("itemId");
			
	                        	String[] id = {id_up};
	                        	// Favorites is not in the update values, so a row's favourite flag
	                        	// survives the refresh.
	                        	ContentValues values = new ContentValues();
			    		        values.put("MosqueName", current.getString("itemName"));
			    		        values.put("City", current.getString("itemCity"));
			    		        values.put("Area", current.getString("itemArea"));
			    		        values.put("Pincode", current.getString("itemPlz"));
			    		        values.put("Country", current.getString("itemCountry"));
			    		        values.put("Mosquelat", current.getString("itemLatitude"));
			    		        values.put("Mosquelong", current.getString("itemLongitude"));
			    		        values.put("created", current.getString("itemCreated"));
			    		        values.put("id_organization", current.getString("itemOrganization"));
			    	            // An item whose itemId matches no local _id updates zero rows; new
			    	            // items are not inserted by this pass.
			    	            myDataBase.update("donate4masjid", values, "_id=?", id);

	                		 }
			
	                    	              
	                    	 catch (Exception ie)
	                    	 {
	                    	
	                    		Log.v("Error importItemsUp",ie.getMessage());
	                       	 }
	                    	
	                    	 }
					    
					    	
					    	 myDataBase.setTransactionSuccessful();
					    	
					    
					    }
					   finally{
						   
						    myDataBase.endTransaction();
					    	myDataBase.setLockingEnabled(true);
						    myDataBase.execSQL("PRAGMA synchronous=NORMAL");
					      Log.v("Time to Update: ",	(String.valueOf(((System.currentTimeMillis() - startTime) ))));
					    }
	                 
	                 
	              }
	                 }
	                 catch (JSONException e)
	                 {
	                 Log.e("IMA UPDATEd",""+e.getMessage());
	                 }
	            	}
			} catch (Exception eup)
			{
				Log.e("Err IMPAct updateItem",eup.getMessage());
			}
		}
		
	/**
	 * Rebuilds the Comments table from the server's comment list, creating the table on first use
	 * and using its own handle.
	 */
	public void importComments()
		{
		

		try{
			
			
			myDataBase= SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null, SQLiteDatabase.OPEN_READWRITE);
			
              // Columns after _id have no declared types, so comment values are stored as the
              // strings bound below.
              String queryCreateTable = "create table if not exists Comments(_id INTEGER PRIMARY KEY AUTOINCREMENT, itemID, name, email, devicename, subject, description, ratings, createdDate, createdDateM, app);";
		      myDataBase.execSQL(queryCreateTable);
		      // All comments are removed before the request, so when the request fails or success
		      // is not 1 the table stays empty.
		      myDataBase.execSQL("delete from Comments;");
				 // Building Parameters
		
			 	params = new ArrayList<NameValuePair>();
			 	jParser = new JSONParser();
		       
            	// This request sends no parameters, unlike the item requests that send the APP
            	// pair.
            	json = jParser.makeHttpRequest(url_all_comments, "GET", params);
             
            	if(json!=null)
            	{
            		
            	try{
            
                 // success
                 int success = json.getInt("success");
                 if (success == 1) {

                	// comments found
                     comments = json.getJSONArray("comments");
	                    
	                     final DatabaseUtils.InsertHelper ih = new DatabaseUtils.InsertHelper(myDataBase, "Comments");
	                     
					    	final int idColumn = ih.getColumnIndex("_id");
					    	final int itemID = 	ih.getColumnIndex("itemID"); 
					    	final int name = ih.getColumnIndex("name");
					    	final int email = ih.getColumnIndex("email");
					    	final int devicename = ih.getColumnIndex("devicename");
					    	final int subject = ih.getColumnIndex("subject");
					    	final int description = ih.getColumnIndex("description");
					    	final int ratings = ih.getColumnIndex("ratings");
					    	final int createdDate = ih.getColumnIndex("createdDate");
					    	final int createdDateM = ih.getColumnIndex("createdDateM");
					    	final int app = ih.getColumnIndex("app");

					    	long startTime=System.currentTimeMillis();
					    	
					    try{
					    					     		    	  
				    
							 myDataBase.execSQL("PRAGMA synchronous=OFF");
							
							 myDataBase.setLockingEnabled(false);
							 myDataBase.beginTransaction();
						

	                     for (int i = 0; i < comments.length(); i++) {
	                    	 try{
	                           
                	      
	                         // Storing  JSON item in a current JSONObject
	                         current = comments.getJSONObject(i);
	                         
	                        // Insert comment entry into database

	                         ih.prepareForInsert();
	                         // The server's commentid becomes the local _id instead of an
	                         // autoincrement value.
	                         ih.bind(idColumn, current.getString("commentid"));
	                         ih.bind(itemID, current.getString("itemid"));
	                         ih.bind(name, current.getString("name"));
	                         ih.bind(email, current.getString("email"));
	                         ih.bind(devicename, current.getString("devicename"));
	                         ih.bind(subject, current.getString("subject"));
	                         ih.bind(description, current.getString("description"));
	                         ih.bind(ratings, current.getString("ratings"));

	                         // The server's createdDateOrg fills createdDate, while the server's
	                         // createdDate fills createdDateM.
	                         ih.bind(createdDate,current.getString("createdDateOrg"));
	                         ih.bind(createdDateM, current.getString("createdDate"));
	                         ih.bind(app, current.getString("app"));
	                         
	                         ih.execute();
					    
	                    	 }
	                    	 catch (Exception enew)
	                    	 {
	                    		 	Log.v("Error importComments()",enew.getMessage());
	                    	 }
	                    }
	                     myDataBase.setTransactionSuccessful();
						    }
						    finally{

						    	 myDataBase.endTransaction();
						    	 myDataBase.setLockingEnabled(true);
							     myDataBase.execSQL("PRAGMA synchronous=NORMAL");
						    	ih.close();
						    	
						      Log.v("Time toinsertComments: ",
						    	(String.valueOf(((System.currentTimeMillis() - startTime) )))
						    	);
						    }
	                 
	                 
	              }
	                 }
	                 catch (JSONException e)
	                 {
	                	 
	                	Log.e("IMA ICOMMENTS",""+e.getMessage());
	                 }
            	}		
                             
			  myDataBase.close();

			 

		} catch (Exception etr)
		{
			Log.e("Err IMPAct imprtCmts",etr.getMessage());
			
		}

		}    
}
