/*
 * Sends form-encoded parameters to an HTTP endpoint and parses the reply body as one JSON object.
 * It also decodes a fixed set of HTML numeric character references in a string. makeHttpRequest
 * builds either a POST body or a GET query from the same name/value list, reads a 200 response
 * line by line into one string and hands it to JSONObject. Every failure is logged and yields
 * null. replaceFonts is static and shares no state with the request method.
 */
package obdebex.finder;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.json.JSONObject;

public class JSONParser {

    static InputStream is = null;
    static String json = "";

    public JSONParser() {

    }

    /**
     * "POST" sends params as a form body, "GET" appends them to the url, and any other method
     * sends nothing. Returns null unless this call got a 200 response that parses.
     */
    public JSONObject makeHttpRequest(String url, String method,
                                      List<NameValuePair> params) {
        JSONObject jObj = null;

        try {


            if ("POST".equals(method))
            {
                // Builds an application/x-www-form-urlencoded body: pairs are joined by '&', and
                // names and values are percent-encoded as UTF-8. For pairs (q, "a b") and (n,
                // "x&y") it yields "q=a+b&n=x%26y". String.valueOf turns a null value into the
                // text "null".
                StringBuilder postData = new StringBuilder();
                for (NameValuePair param : params) {
                    if (postData.length() != 0) postData.append('&');
                    postData.append(URLEncoder.encode(param.getName(), "UTF-8"));
                    postData.append('=');
                    postData.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
                }


                // After percent-encoding the body is pure ASCII, so its byte length equals its
                // character length. That byte count is what Content-Length declares.
                byte[] postAsBytes = postData.toString().getBytes("UTF-8");
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                connection.setRequestProperty("Content-Length", String.valueOf(postAsBytes.length));
                connection.setDoOutput(true);
                OutputStream request = connection.getOutputStream();
                request.write(postAsBytes);
                // This sends the request and blocks until the status line arrives. Any status
                // other than 200 leaves jObj null.
                int responseCode=connection.getResponseCode();
                if ( responseCode==200 )
                {
                    // readLine drops line terminators, so a reply spread over several lines is
                    // joined into one string. JSON tolerates this because newlines are only
                    // whitespace between tokens. The reader uses the platform default charset.
                    BufferedReader rd = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    StringBuffer response = new StringBuffer();
                    String inputLine;
                    while ((inputLine = rd.readLine()) != null) {
                        response.append(inputLine);
                    }

                    rd.close();
                    // A body that is not a JSON object, such as a top-level array, throws here;
                    // the exception is caught below and jObj stays null.
                    jObj = new JSONObject(response.toString());
                }
            }

            else if ("GET".equals(method)) {

                url += "?" + URLEncodedUtils.format(params, "utf-8");

                // request method is GET
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod("GET");
                int responseCode=connection.getResponseCode();
                if ( responseCode==200 )
                {
                    BufferedReader rd = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    StringBuffer response = new StringBuffer();
                    String inputLine;
                    while ((inputLine = rd.readLine()) != null) {
                        response.append(inputLine);
                    }

                    rd.close();
                    jObj = new JSONObject(response.toString());
                }
            }
        }
        catch (Exception e) {
            // Concatenating with "" gives Log.e a non-null message even when the exception has
            // none.
            Log.e("make http err", ""+e.getMessage());
        }

        return jObj;

    }
/**
 * Decodes selected numeric character references with one replaceAll per reference. The patterns
 * contain no regex metacharacters, so they match literally. The replacements, though, are regex
 * replacement strings, so "$" and "\" must be escaped.
 */
public static String replaceFonts(String html)
{
    try{
        html = html.replaceAll("&#032;", " ");
        html = html.replaceAll("&#033;", "!");
        html = html.replaceAll("&#034;", "\"");
        html = html.replaceAll("&#035;", "#");
        // In a replacement string "$" starts a group reference, so it is written as "\\$" to emit
        // a literal dollar sign.
        html = html.replaceAll("&#036;", "\\$");
        html = html.replaceAll("&#037;", "%");
        // Each reference is replaced in a single pass in this order. "&#038;#033;" becomes
        // "&#033;" here and stays that way, because 033 was handled earlier.
        html = html.replaceAll("&#038;", "&");
        html = html.replaceAll("&#039;", "'");
        html = html.replaceAll("&#040;", "(");
        html = html.replaceAll("&#041;", ")");
        html = html.replaceAll("&#042;", "*");
        html = html.replaceAll("&#043;", "+");
        html = html.replaceAll("&#044;", ",");
        html = html.replaceAll("&#045;", "-");
        html = html.replaceAll("&#046;", ".");
        html = html.replaceAll("&#047;", "/");
        // Digits and letters are mapped only at the listed codes (0, 9, A, Z, a, z). A reference
        // such as &#049; passes through unchanged.
        html = html.replaceAll("&#048;", "0");
        html = html.replaceAll("&#057;", "9");
        html = html.replaceAll("&#058;", ":");
        html = html.replaceAll("&#059;", ";");
        html = html.replaceAll("&#060;", "<");
        html = html.replaceAll("&#061;", "=");
        html = html.replaceAll("&#062;", ">");
        html = html.replaceAll("&#063;", "?");
        html = html.replaceAll("&#064;", "@");
        html = html.replaceAll("&#065;", "A");
        html = html.replaceAll("&#090;", "Z");
        html = html.replaceAll("&#091;", "[");
        // Four backslashes in source become two in the string, which the replacement syntax reads
        // as one literal backslash.
        html = html.replaceAll("&#092;", "\\\\");
        html = html.replaceAll("&#093;", "]");
        html = html.replaceAll("&#094;", "^");
        html = html.replaceAll("&#095;", "_");
        html = html.replaceAll("&#096;", "`");
        html = html.replaceAll("&#097;", "a");
        html = html.replaceAll("&#122;", "z");
        html = html.replaceAll("&#123;", "{");
        html = html.replaceAll("&#124;", "|");
        html = html.replaceAll("&#125;", "}");
        html = html.replaceAll("&#126;", "~");
        html = html.replaceAll("&#160;", " ");
        html = html.replaceAll("ü", "ü");
        html = html.replaceAll("ö", "ö");
        html = html.replaceAll("ß", "ß");
        html = html.replaceAll("ä", "ä");
        html = html.replaceAll("Ö", "Ö");
        html = html.replaceAll("Ü", "Ü");
        html = html.replaceAll("Oe", "Oe");
        html = html.replaceAll("é", "é");
        html = html.replaceAll("ë", "ë");
        html = html.replaceAll(" \uFFFD&#131;", "\uFFFD");
        html = html.replaceAll("ç", "ç");
        html = html.replaceAll("\uFFFD&#135;", "\uFFFD");




    }catch (Exception e) {

        // If any replacement throws, the method returns the empty string instead of partly decoded
        // text.
        Log.e("Err JSONPrsr repla", e.getMessage());
        return "";
    }
    return html;


}
}
