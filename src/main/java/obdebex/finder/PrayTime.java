package obdebex.finder;

import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Today's prayer times for a place, worked out from the sun's declination and the equation of
 * time (low-precision solar position, taken once at the place's noon). Times are local clock
 * times "HH:mm" for the given GMT offset; a time the sun never reaches today is "-----".
 */
public class PrayTime {

    public HashMap<String, String> getSalaatTimings(double latitude, double longitude, double gmtOffsetHours) {
        // Today's date at the place itself, from the current UTC time shifted by its offset.
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        cal.setTimeInMillis(System.currentTimeMillis() + (long) (gmtOffsetHours * 3600000));
        int y = cal.get(Calendar.YEAR), m = cal.get(Calendar.MONTH) + 1, d = cal.get(Calendar.DAY_OF_MONTH);
        if (m <= 2) {
            y -= 1;
            m += 12;
        }
        int a = y / 100;
        double julianDay = Math.floor(365.25 * (y + 4716)) + Math.floor(30.6001 * (m + 1)) + d + (2 - a + a / 4) - 1524.5;

        // Sun at the place's noon: mean anomaly, ecliptic longitude, obliquity, right ascension.
        double n = julianDay + 0.5 - longitude / 360 - 2451545.0;
        double g = 357.529 + 0.98560028 * n;
        double q = 280.459 + 0.98564736 * n;
        double l = q + 1.915 * sin(g) + 0.020 * sin(2 * g);
        double e = 23.439 - 0.00000036 * n;
        double ra = fix(Math.toDegrees(Math.atan2(cos(e) * sin(l), cos(l))), 360) / 15;
        double decl = Math.toDegrees(Math.asin(sin(e) * sin(l)));
        double eqt = q / 15 - ra;
        eqt -= 24 * Math.round(eqt / 24);

        double dhuhr = 12 + gmtOffsetHours - longitude / 15 - eqt;
        double sun = hourAngle(0.833, latitude, decl);
        // Asr: shadow = object + noon shadow; no Asr when the sun stays below the horizon at noon.
        double noonZenith = Math.abs(latitude - decl);
        double asrAltitude = noonZenith < 90 ? Math.toDegrees(Math.atan(1 / (1 + Math.tan(Math.toRadians(noonZenith))))) : Double.NaN;

        HashMap<String, String> timings = new LinkedHashMap<String, String>();
        timings.put("Fajr", clock(dhuhr - hourAngle(18, latitude, decl)));
        timings.put("Sunrise", clock(dhuhr - sun));
        timings.put("Dhuhr", clock(dhuhr));
        timings.put("Asr", clock(dhuhr + hourAngle(-asrAltitude, latitude, decl)));
        timings.put("Sunset", clock(dhuhr + sun));
        timings.put("Maghrib", clock(dhuhr + sun));
        timings.put("Isha", clock(dhuhr + hourAngle(17, latitude, decl)));
        return timings;
    }

    /**
     * Hours from noon until the sun stands the given angle below the horizon (a negative angle is
     * above it). NaN when the sun never gets there today.
     */
    private double hourAngle(double angle, double latitude, double decl) {
        double c = (-sin(angle) - sin(latitude) * sin(decl)) / (cos(latitude) * cos(decl));
        return Math.toDegrees(Math.acos(c)) / 15;
    }

    private String clock(double hours) {
        if (Double.isNaN(hours) || Double.isInfinite(hours)) {
            return "-----";
        }
        int minutes = (int) fix(Math.round(hours * 60), 1440);
        return String.format(Locale.US, "%02d:%02d", minutes / 60, minutes % 60);
    }

    private double fix(double value, double range) {
        return value - range * Math.floor(value / range);
    }

    private double sin(double degrees) {
        return Math.sin(Math.toRadians(degrees));
    }

    private double cos(double degrees) {
        return Math.cos(Math.toRadians(degrees));
    }
}
