/*
 * Collects a subject and a description for one item and posts them, with account details, through
 * a background task. onCreate reads the first Google account into the email and username fields,
 * parses the item id and attaches the button listener. The task reads those fields later, so
 * without an account they are sent as null. onPreExecute shows a progress dialog that
 * onPostExecute dismisses. A null result shows a toast and keeps the form, while a success result
 * opens the detail screen.
 */
package obdebex.finder;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts a comment for the item whose id comes in the "itemIdHFF" extra. Once the server has taken
 * it, this reopens MosqueDetails with the extras this activity received.
 */
public class NewCommentActivity extends Activity {
    EditText inputSubject;
    EditText inputDesc;
    final Context context = this;
    private double rateMe=0.0;
    String subject = "";
    String description = "";
    /**
     * Parsed once in onCreate from the string extra; sent as hffItemID and forwarded as the id
     * extra.
     */
    private Integer itemIDHFF;
    private ProgressDialog pDialog;
    JSONParser jsonParser = new JSONParser();
    /**
     * Posts go to the URL that ImportProcessActivity holds as url_all_comments.
     */
    private static String url_add_comment = ImportProcessActivity.url_all_comments;
    private ImportProcessActivity ipa= null;
    /**
     * Serves both as the JSON key read from the response and as the non-null result that marks
     * success.
     */
    private static final String TAG_SUCCESS = "success";
    private String username;
    private String email;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.add_comment);
          // The return value is dropped. What matters is that the email and username fields are
          // set before any post.
          getUsername();


            // getString yields null when the extra is absent, and parseInt then throws. The catch
            // ends onCreate early, before the button gets its listener.
            itemIDHFF = Integer.parseInt(getIntent().getExtras().getString("itemIdHFF"));

            // edittext
            inputSubject = (EditText) findViewById(R.id.inputSubject);
            inputDesc = (EditText) findViewById(R.id.inputDesc);
            Button btnAddComment = (Button) findViewById(R.id.btnAddComment);

            //sends the entered comment to the server
            btnAddComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // These locals shadow the fields of the same name; doInBackground writes those
                    // fields from the task arguments.
                    String subject = inputSubject.getText().toString();
                    String description = inputDesc.getText().toString();

                    // A task instance runs only once, so each click creates a new one and sends a
                    // separate post.
                    new CreateNewcomment().execute(subject, description);

                }
            });
        }
        catch(Exception e){
            Log.e("Err NearComAct onCrea", e.getMessage());
        }

    }

    public String getUsername() {
        try {
            AccountManager manager = AccountManager.get(this);
            // Only the first account of type com.google is used, and its name is taken as the
            // email.
            Account[] accounts = manager.getAccountsByType("com.google");
            List<String> possibleEmails = new LinkedList<String>();

            for (Account account : accounts) {
                possibleEmails.add(account.name);
            }

            if (!possibleEmails.isEmpty() && possibleEmails.get(0) != null) {
                email = possibleEmails.get(0);
                String[] parts = email.split("@");

                if (parts.length > 0 && parts[0] != null) {
                    username = parts[0];
                    return parts[0];
                } else
                    return null;
            } else
                return null;
        }
        catch(Exception e){
            Log.e("Err NearComAct uerN", e.getMessage());
            return null;
        }
    }

    // Sends a new comment to the server and refreshes the comments in the application
    class CreateNewcomment extends AsyncTask<String, String, String> {

        /**
         * Before starting background thread Show Progress Dialog
         */
        @Override
        protected void onPreExecute() {
            try {
                super.onPreExecute();
                // Cancelable lets the user close the dialog, but the task keeps running, and
                // onPostExecute still dismisses the dialog.
                pDialog = new ProgressDialog(NewCommentActivity.this);
                pDialog.setMessage("Adding Comment..");
                pDialog.setIndeterminate(false);
                pDialog.setCancelable(true);
                pDialog.show();
            } catch (Exception e) {
                Log.e("Err NearComAct CNC", e.getMessage());
            }
        }

        /**
         * Creating comment
         */
        protected String doInBackground(String... args) {
            try {
                // Arguments arrive in the order passed to execute: subject, then description.
                subject = args[0];
                description = args[1];

                // Building Parameters
                List<NameValuePair> params = new ArrayList<>();
                // Sends the ImportProcessActivity.APP constant as both the parameter name and its
                // value.
                params.add(new BasicNameValuePair(ImportProcessActivity.APP, ImportProcessActivity.APP));
                params.add(new BasicNameValuePair("hffItemID", itemIDHFF.toString()));
                params.add(new BasicNameValuePair("name", username));
                params.add(new BasicNameValuePair("email", email));
                params.add(new BasicNameValuePair("devicename", Build.MODEL));
                params.add(new BasicNameValuePair("subject", subject));
                params.add(new BasicNameValuePair("description", description));
                // Posting the comment to the server and reading the JSON response
                JSONObject json = jsonParser.makeHttpRequest(url_add_comment,
                        "POST", params);

                // check log cat for response
                Log.d("Create Response", json.toString());

                // check for success tag
                int success = 0;
                try {
                    // Comments are re-imported below whatever the server answered, but only
                    // success == 1 returns a result; null keeps the form in onPostExecute.
                    success = json.getInt(TAG_SUCCESS);
                } catch (JSONException e) {
                    Log.e("NCA Err 1", "" + e.getMessage());
                }
                // The import runs here on the task's worker thread, before the result reaches the
                // UI.
                ipa = new ImportProcessActivity();
                ipa.importComments();
                if (success == 1) {
                    return TAG_SUCCESS;
                }
            } catch (Exception e) {
                Log.e("Err NearComAct CNC2", e.getMessage());
            }
            // Every path other than success == 1 ends here, including an exception in the request
            // or in the import.
            return null;
        }

        /**
         * After completing background task Dismiss the progress dialog
         **/
        protected void onPostExecute(String result) {
            try {

                // dismiss the dialog once done
                pDialog.dismiss();
                // A null result keeps the user on the form with the text still entered, so the
                // comment can be sent again.
                if (result == null) {
                    Toast.makeText(NewCommentActivity.this, "Comment could not be added.", Toast.LENGTH_LONG).show();
                    return;
                }
                // onPostExecute already runs on the UI thread, so runOnUiThread runs this at once.
                runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                                    Intent i = new Intent(getApplicationContext(), MosqueDetails.class);

                                // sending id to next activity
                                i.putExtra("id", itemIDHFF.toString());
                                i.putExtra("favorites", getIntent()
                                        .getExtras().getString("favorites"));
                                i.putExtra("mosquename", getIntent()
                                        .getExtras().getString("mosquename"));
                                // Extras missing from the incoming intent are forwarded as null.
                                i.putExtra("halalname", getIntent()
                                        .getExtras().getString("halalname"));
                                i.putExtra("city", getIntent()
                                        .getExtras().getString("city"));
                                i.putExtra("area", getIntent()
                                        .getExtras().getString("area"));
                                i.putExtra("pincode", getIntent()
                                        .getExtras().getString("pincode"));
                                i.putExtra("country", getIntent()
                                        .getExtras().getString("country"));
                                // Coordinates are read with getInt, matching the int micro-degree
                                // extras that NearbyMasjidActivity sends; a missing one becomes 0.
                                i.putExtra("mosquelat", getIntent()
                                        .getExtras().getInt("mosquelat"));
                                i.putExtra("mosquelong", getIntent()
                                        .getExtras().getInt("mosquelong"));

                                startActivity(i);

                                // finish removes the form, so Back from the detail screen does not
                                // return to it.
                                finish();
                        } catch (Exception e) {
                            Log.e("Err NearComAct CNC31", e.getMessage());
                        }
                    }
                });
            } catch (Exception e) {
                Log.e("Err NearComAct CNC32", e.getMessage());
            }
        }
    }
}
