/*
 * Stand-in for the app's backend (getitems, getcomments, getstatus) and for the GeoNames
 * time-zone lookup (timezoneJSON): one HttpServer on 127.0.0.1 with an ephemeral port, state kept
 * in memory. Written from what the app's callers send and read. The time zone is only the
 * nautical zone of the longitude (offset = longitude / 15, rounded), not a time-zone map: its one
 * caller (PrayerTimesActivity.LoadOffset) needs no more than an offset and an id.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackendServer {

    private static class Mosque {
        int id;
        String name, area, plz, city, country, lat, lng, created;
        int organization;
        String email, mobile;
    }

    private static class Comment {
        int id, itemId;
        String name, email, devicename, subject, description, created;
    }

    private final HttpServer server;
    private final Map<Integer, Mosque> mosques = new TreeMap<>();
    private final List<Comment> comments = new ArrayList<>();
    /** itemID -> totals of available, locked, notavailable */
    private final Map<Integer, int[]> votes = new HashMap<>();
    private int nextId = 1, nextOrganization = 1, nextComment = 1;
    /** While set, every post is refused: the answer is success 0 and nothing is stored. */
    public volatile boolean refusePosts;
    private long lastStamp = 0;
    private final SimpleDateFormat stampFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private final SimpleDateFormat shownFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm");

    public BackendServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        HttpHandler handler = new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                BackendServer.this.handle(ex);
            }
        };
        server.createContext("/getitems", handler);
        server.createContext("/getcomments", handler);
        server.createContext("/getstatus", handler);
        server.createContext("/timezoneJSON", handler);
        server.createContext("/", handler);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** e.g. url("/getitems") gives "http://127.0.0.1:PORT/getitems". */
    public String url(String path) {
        return "http://127.0.0.1:" + port() + path;
    }

    public void stop() {
        server.stop(0);
    }

    /** Forgets every mosque, comment and vote; ids start again at 1. */
    public synchronized void clear() {
        mosques.clear();
        comments.clear();
        votes.clear();
        nextId = nextOrganization = nextComment = 1;
        refusePosts = false;
    }

    /** Adds a mosque with the next id, stamped now; returns its id. */
    public synchronized int addMosque(String name, String area, String plz, String city,
                                      String country, double lat, double lng) {
        return add(name, area, plz, city, country, String.valueOf(lat), String.valueOf(lng));
    }

    /** Renames a mosque and stamps it changed, later than every stamp given so far. */
    public synchronized void updateMosque(int id, String name) {
        Mosque m = mosques.get(id);
        m.name = name;
        m.created = stamp(true);
    }

    public synchronized void deleteMosque(int id) {
        mosques.remove(id);
    }

    /** Adds a comment for app MFAPP; returns its id. */
    public synchronized int addComment(int itemId, String name, String email, String devicename,
                                       String subject, String description) {
        Comment c = new Comment();
        c.id = nextComment++;
        c.itemId = itemId;
        c.name = name;
        c.email = email;
        c.devicename = devicename;
        c.subject = subject;
        c.description = description;
        c.created = stamp(false);
        comments.add(c);
        return c.id;
    }

    private int add(String name, String area, String plz, String city, String country,
                    String lat, String lng) {
        Mosque m = new Mosque();
        m.id = nextId++;
        m.name = name;
        m.area = area;
        m.plz = plz;
        m.city = city;
        m.country = country;
        m.lat = lat;
        m.lng = lng;
        m.created = stamp(false);
        mosques.put(m.id, m);
        return m.id;
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" of now. The app asks for changes after its newest stamp, compared by
     * the second, so a change is stamped at least one second after every earlier stamp.
     */
    private String stamp(boolean change) {
        long now = System.currentTimeMillis() / 1000 * 1000;
        if (change && now <= lastStamp) now = lastStamp + 1000;
        lastStamp = Math.max(lastStamp, now);
        return stampFormat.format(new Date(now));
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getHttpContext().getPath();
            boolean post = "POST".equals(ex.getRequestMethod());
            Map<String, String> p;
            if (post) {
                p = parse(readBody(ex.getRequestBody()));
            } else {
                p = parse(ex.getRequestURI().getRawQuery());
            }
            JSONObject answer;
            if (post && refusePosts) {
                answer = new JSONObject().put("success", 0);
            } else if (path.equals("/getitems")) {
                answer = post ? postItem(p) : getItems(p);
            } else if (path.equals("/getcomments")) {
                answer = post ? postComment(p) : getComments();
            } else if (path.equals("/getstatus")) {
                answer = post ? postStatus(p) : getStatus(p);
            } else if (path.equals("/timezoneJSON")) {
                answer = timezone(p);
            } else {
                answer = null;
            }
            if (answer == null) {
                ex.sendResponseHeaders(404, -1);
            } else {
                byte[] body = answer.toString().getBytes("UTF-8");
                ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                ex.sendResponseHeaders(200, body.length);
                OutputStream os = ex.getResponseBody();
                os.write(body);
                os.close();
            }
        } catch (Exception e) {
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    private synchronized JSONObject getItems(Map<String, String> p) throws JSONException {
        JSONArray items = new JSONArray();
        if (p.containsKey("DELETE")) {
            for (Mosque m : mosques.values()) {
                items.put(new JSONObject().put("itemId", String.valueOf(m.id)));
            }
            return new JSONObject().put("success", 1).put("items", items);
        }
        if (p.containsKey("itemID")) {
            // An empty table has no MAX(_id): the app then sends "itemID" with no value.
            int above = toInt(p.get("itemID"));
            for (Mosque m : mosques.values()) {
                if (m.id > above) items.put(item(m));
            }
        } else if (p.containsKey("created")) {
            // Rows without a stamp give no MAX(created): "created" with no value means all.
            String after = p.get("created");
            for (Mosque m : mosques.values()) {
                if (m.created.compareTo(after) > 0) items.put(item(m));
            }
        } else {
            for (Mosque m : mosques.values()) {
                items.put(item(m));
            }
            return new JSONObject().put("success", 1).put("items", items);
        }
        return new JSONObject().put("success", items.length() > 0 ? 1 : 0).put("items", items);
    }

    private JSONObject item(Mosque m) throws JSONException {
        return new JSONObject()
                .put("itemId", String.valueOf(m.id))
                .put("itemName", m.name)
                .put("itemArea", m.area)
                .put("itemPlz", m.plz)
                .put("itemCity", m.city)
                .put("itemCountry", m.country)
                .put("itemLatitude", m.lat)
                .put("itemLongitude", m.lng)
                .put("itemCreated", m.created)
                .put("itemOrganization", String.valueOf(m.organization));
    }

    private synchronized JSONObject postItem(Map<String, String> p) throws JSONException {
        if (p.containsKey("REGISTER")) {
            Mosque m = mosques.get(toInt(p.get("itemID")));
            if (m == null) return new JSONObject().put("success", 0);
            m.email = p.get("EMAIL");
            m.mobile = p.get("MOBILE");
            m.organization = nextOrganization++;
            m.created = stamp(true);
            return new JSONObject().put("success", 1)
                    .put("itemID", String.valueOf(m.id))
                    .put("OrganizationID", String.valueOf(m.organization));
        }
        int id = add(text(p.get("mosquename")), text(p.get("address")), text(p.get("pincode")),
                text(p.get("city")), text(p.get("country")), text(p.get("latitude")),
                text(p.get("longitude")));
        return new JSONObject().put("success", 1).put("itemID", String.valueOf(id));
    }

    private synchronized JSONObject getComments() throws JSONException {
        JSONArray list = new JSONArray();
        for (Comment c : comments) {
            Date created;
            try {
                created = stampFormat.parse(c.created);
            } catch (java.text.ParseException e) {
                created = new Date();
            }
            list.put(new JSONObject()
                    .put("commentid", String.valueOf(c.id))
                    .put("itemid", String.valueOf(c.itemId))
                    .put("name", c.name)
                    .put("email", c.email)
                    .put("devicename", c.devicename)
                    .put("subject", c.subject)
                    .put("description", c.description)
                    .put("ratings", "0")
                    .put("createdDateOrg", c.created)
                    .put("createdDate", shownFormat.format(created))
                    .put("app", "MFAPP"));
        }
        return new JSONObject().put("success", 1).put("comments", list);
    }

    private JSONObject postComment(Map<String, String> p) throws JSONException {
        addComment(toInt(p.get("hffItemID")), p.get("name"), p.get("email"), p.get("devicename"),
                p.get("subject"), p.get("description"));
        return new JSONObject().put("success", 1);
    }

    private synchronized JSONObject getStatus(Map<String, String> p) throws JSONException {
        int[] t = votes.get(toInt(p.get("itemID")));
        if (t == null) t = new int[3];
        JSONObject totals = new JSONObject()
                .put("available", String.valueOf(t[0]))
                .put("locked", String.valueOf(t[1]))
                .put("notavailable", String.valueOf(t[2]));
        return new JSONObject().put("success", 1).put("status", new JSONArray().put(totals));
    }

    private synchronized JSONObject postStatus(Map<String, String> p) throws JSONException {
        int itemId = toInt(p.get("itemID"));
        int[] t = votes.get(itemId);
        if (t == null) votes.put(itemId, t = new int[3]);
        t[0] += toInt(p.get("available"));
        t[1] += toInt(p.get("locked"));
        t[2] += toInt(p.get("notavailable"));
        return new JSONObject().put("success", 1);
    }

    private JSONObject timezone(Map<String, String> p) throws JSONException {
        // The app sends e.g. "lng=8.5f".
        String lng = p.get("lng");
        if (lng == null) return null;
        if (lng.endsWith("f") || lng.endsWith("F")) lng = lng.substring(0, lng.length() - 1);
        // The lat parameter, and the username GeoNames expects, are ignored here; GeoNames'
        // timezoneJSON also returns rawOffset, dstOffset, time, sunrise, sunset and country
        // fields, and its gmtOffset can be fractional, such as 5.5 for India, while this one is a
        // whole number.
        int offset = (int) Math.round(Double.parseDouble(lng) / 15);
        String id = offset == 0 ? "Etc/GMT" : offset > 0 ? "Etc/GMT-" + offset : "Etc/GMT+" + (-offset);
        return new JSONObject().put("gmtOffset", offset).put("timezoneId", id);
    }

    /** "!@#" in the app's text fields stands for '&'. */
    private static String text(String s) {
        return s == null ? "" : s.replace("!@#", "&");
    }

    /** Missing, empty or "null" count as 0. */
    private static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toString("UTF-8");
    }

    /** application/x-www-form-urlencoded; a name without '=' gets the value "". */
    private static Map<String, String> parse(String s) throws IOException {
        Map<String, String> p = new HashMap<>();
        if (s == null || s.isEmpty()) return p;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            p.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return p;
    }
}
