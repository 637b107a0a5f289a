/*
 * Checks pure calculation helpers against fixed inputs and known results: qibla bearings, modified
 * Julian dates and their inverse CalDat, the Pegasus root finder on the new-moon and crescent
 * functions, and JSONParser.replaceFonts. It runs under Robolectric, though no screen is built.
 */
package obdebex.finder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import obdebex.finder.HijriCal.APC_Math;
import obdebex.finder.HijriCal.APC_Time;
import obdebex.finder.HijriCal.CrescentMoon;
import obdebex.finder.HijriCal.NewMoon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Pure calculations other code calls, checked against published values. */
@RunWith(RobolectricTestRunner.class)
public class CalculationsTest {

	/** Published qibla bearings: London 118.99°, Jakarta 295.15° (west of north). */
	@Test
	public void qiblaForKnownPlaces() {
		// Longitude comes first and latitude second; a 0.25° difference is allowed.
		assertEquals(118.99, new QiblaDirection().getQiblah(-0.1278, 51.5074), 0.25);
		assertEquals(295.15, new QiblaDirection().getQiblah(106.8, -6.2), 0.25);
	}

	@Test
	public void modifiedJulianDatesAndBack() {
		// MJD 51544.0 is midnight of 2000-01-01; noon adds 0.5, as in 60369.5.
		assertEquals(51544.0, APC_Time.Mjd(2000, 1, 1, 0, 0, 0), 1e-9);
		assertEquals(60369.5, APC_Time.Mjd(2024, 2, 29, 12, 0, 0), 1e-9);
		// Julian 1582-10-04 is followed by Gregorian 1582-10-15
		assertEquals(1.0, APC_Time.Mjd(1582, 10, 15, 0, 0, 0) - APC_Time.Mjd(1582, 10, 4, 0, 0, 0), 1e-9);
		assertDate(APC_Time.CalDat(60369.5), 2024, 2, 29, 12, 0);
		assertDate(APC_Time.CalDat(APC_Time.Mjd(1582, 10, 4, 6, 30, 0)), 1582, 10, 4, 6, 30);
	}

	/** New moons and the 8° crescents after them; no root in a week without one. */
	@Test
	public void pegasusFindsNewMoonAndCrescent() {
		boolean[] conv = new boolean[1];
		// conv is a one-element array through which Pegasus reports whether it converged; the
		// search is bracketed from Jan 5 to Jan 18.
		double t = APC_Math.Pegasus(new NewMoon(), century(2024, 1, 5), century(2024, 1, 18), 1e-9, conv);
		assertTrue(conv[0]);
		// Undoes century(): centuries times 36525 days, plus the J2000 epoch MJD 51544.5.
		double mjd = t * 36525 + 51544.5;
		// The allowed error is 0.5 / 24 of a day, that is half an hour.
		assertEquals(APC_Time.Mjd(2024, 1, 11, 11, 57, 0), mjd, 0.5 / 24);
		assertDate(APC_Time.CalDat(mjd), 2024, 1, 11, 11, -1);
		// The crescent is searched within two days of the new moon, since 2.0 / 36525 is two days
		// in centuries.
		double c = APC_Math.Pegasus(new CrescentMoon(), t, t + 2.0 / 36525, 1e-9, conv);
		assertTrue(conv[0]);
		// the moon gains about 12° a day on the sun
		assertTrue((c - t) * 36525 > 0.3 && (c - t) * 36525 < 1);
		// new moon of 2015-03-20 09:36 UTC, with the sun just below 360° and the moon passing 0°
		t = APC_Math.Pegasus(new NewMoon(), century(2015, 3, 15), century(2015, 3, 25), 1e-9, conv);
		c = APC_Math.Pegasus(new CrescentMoon(), t, t + 2.0 / 36525, 1e-9, conv);
		assertTrue(conv[0] && (c - t) * 36525 > 0.3 && (c - t) * 36525 < 1);
		double x1 = century(2024, 1, 15);
		// With no root in the bracket, Pegasus returns the lower bound exactly and clears conv[0].
		assertEquals(x1, APC_Math.Pegasus(new NewMoon(), x1, century(2024, 1, 20), 1e-9, conv), 0);
		assertFalse(conv[0]);
	}

	@Test
	public void replaceFontsDecodesReferences() {
		// Numeric character references for the listed characters are decoded to the characters
		// themselves.
		assertEquals("A (1+1) = 2; \"ok\" & <b>", JSONParser.replaceFonts("&#065; &#040;1&#043;1&#041; &#061; 2&#059; &#034;ok&#034; &#038; &#060;b&#062;"));
		// A reference outside that set, such as "&#050;", is left as it is.
		assertEquals("&#050;", JSONParser.replaceFonts("&#050;"));
		assertEquals("$ \\", JSONParser.replaceFonts("&#036; &#092;"));
		assertEquals("Öl, Straße, Oeste, Café", JSONParser.replaceFonts("Öl, Straße, Oeste, Café"));
		// A null input gives the empty string.
		assertEquals("", JSONParser.replaceFonts(null));
	}

	/**
	 * Julian centuries since 2000-01-01 12:00 (MJD 51544.5); for example, 2000-01-02 00:00 gives
	 * 0.5 / 36525.
	 */
	private static double century(int y, int m, int d) {
		return (APC_Time.Mjd(y, m, d, 0, 0, 0) - 51544.5) / 36525;
	}

	private static void assertDate(Calendar cal, int y, int m, int d, int h, int min) {
		// Calendar months count from 0, hence the +1. The whole date is compared as one string so
		// that a failure shows every field at once.
		assertEquals(y + "-" + m + "-" + d + " " + h, cal.get(Calendar.YEAR) + "-" + (cal.get(Calendar.MONTH) + 1)
				+ "-" + cal.get(Calendar.DAY_OF_MONTH) + " " + cal.get(Calendar.HOUR_OF_DAY));
		// A negative min skips the minute check.
		if (min >= 0) assertEquals(min, cal.get(Calendar.MINUTE));
	}
}
