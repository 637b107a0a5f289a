/*
 * Checks PrayTime.getSalaatTimings at latitude 48.137, longitude 11.575 and third argument 1,
 * which the noon check treats as the zone offset in hours: the seven times never go backwards,
 * Sunset equals Maghrib, and Dhuhr is near mean noon.
 */
package obdebex.finder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;

public class PrayTimeTest {

	private static int minutes(String clock) {
		// Minutes after midnight of an "HH:mm" string, e.g. "12:14" gives 734.
		return Integer.parseInt(clock.substring(0, 2)) * 60 + Integer.parseInt(clock.substring(3, 5));
	}

	/** The seven times come in the day's order, with Dhuhr at local solar noon. */
	@Test
	public void timesFollowTheSun() {
		HashMap<String, String> times = new PrayTime().getSalaatTimings(48.137, 11.575, 1);
		List<Integer> day = new ArrayList<>();
		for (String name : Arrays.asList("Fajr", "Sunrise", "Dhuhr", "Asr", "Sunset", "Maghrib", "Isha")) {
			day.add(minutes(times.get(name)));
		}
		for (int i = 1; i < day.size(); i++) {
			assertTrue(times.toString(), day.get(i) >= day.get(i - 1));
		}
		assertEquals(times.get("Sunset"), times.get("Maghrib"));
		// Mean noon in zone hours is 12 + 1 - 11.575 / 15 = 12.228, i.e. 734 minutes (12:14); 17
		// minutes covers the equation of time, which stays within about 16.5 minutes.
		int noon = (int) Math.round((12 + 1 - 11.575 / 15) * 60);
		assertTrue(times.toString(), Math.abs(day.get(2) - noon) <= 17);
	}
}
