/*
 * Builds a push notification that announces a new mosque in a given country and sends it as one
 * HTTPS POST to the Firebase Cloud Messaging send endpoint. main asks getPostData for the JSON
 * body, sets the JSON and authorization headers, and writes the body. It then reads the reply with
 * convertStreamToString, using the normal stream for status 200 and the error stream for any other
 * status. The message is addressed to a topic, so each device subscribed to that topic receives
 * it.
 */
package obdebex.finder;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class FCMMessageSender {
    // Firebase Authorization api key
    public static final String FCM_SERVER_API_KEY = "YOUR_FCM_SERVER_KEY";
    // Firebase REST api url
    public static final String FCM_URL = "https://fcm.googleapis.com/fcm/send";

    /**
     * Main method to send push notification.
     */
    public void main(List<String> regIds, String country) {

        // Every exception is caught and logged here, and the method returns nothing, so a caller
        // cannot tell whether the send worked.
        try {
            System.out.println("Sending FCM request");

            byte[] postData = getPostData(regIds, country);

            URL url = new URL(FCM_URL);
            HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();

            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json");
            // The length is the byte count of the encoded payload, not its character count, so it
            // matches exactly what is written below.
            conn.setRequestProperty("Content-Length", Integer.toString(postData.length));
            conn.setRequestProperty("Authorization", "key=" + FCM_SERVER_API_KEY);

            OutputStream out = conn.getOutputStream();
            out.write(postData);
            out.close();

            // Asking for the status code completes the request, so the body must be fully written
            // and its stream closed before this call.
            int responseCode = conn.getResponseCode();
            if (responseCode  == 200) {
                String response = convertStreamToString(conn.getInputStream());
                System.out.println("FCM message sent : " + response);
            } else {
                String response = convertStreamToString(conn.getErrorStream());
                System.out.println("Sending FCM request failed for regId: " + regIds +" response: " + response);
            }

        } catch (IOException e) {
            System.out.println("IO Exception in sending FCM request. regId: " + regIds);
            Log.e("IO FCM Error",""+e.getMessage());


        } catch (Exception e){
            System.out.println("Unknown exception in sending FCM request. regId: " + regIds);
            Log.e("SEN FCD ERROR",""+e.getMessage());

        }
    }


    /**
     * Produces {"notification":{"title":"Mosque Finder","body":"New Masjid Added in
     * <country>!!!"},"to":"/topics/NewMajsidAdded"}; for example, a country of "Egypt" gives the
     * body "New Masjid Added in Egypt!!!". Any failure is logged and yields null.
     */
    public static byte[] getPostData(List<String> regId, String country) throws JSONException{
        try {
            JSONObject json;

            HashMap<String, String> notification = new HashMap<String, String>();

            json = new JSONObject();

            notification.put("title", "Mosque Finder");
            notification.put("body", "New Masjid Added in "+ country+"!!!");

            json.put("notification", new JSONObject(notification));
            json.put("to", "/topics/NewMajsidAdded");

            System.out.println(json.toString());
            return json.toString().getBytes();

        } catch (Exception e){

            Log.e("Err FCMMsg getPost",e.getMessage());
            return null;
        }

    }

    /**
     * Joins the lines with nothing between them, because readLine drops line breaks, so a reply of
     * "a\nb" becomes "ab". Any failure is logged and yields null.
     */
    public static String convertStreamToString(InputStream is) throws  Exception{

        try {

            InputStreamReader is_reader = new InputStreamReader(is);
            BufferedReader reader = new BufferedReader(is_reader);
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            reader.close();

            return sb.toString();
        }catch (Exception e){
            Log.e("Err FCMMsg convert",e.getMessage());
            return null;
        }

    }
}
