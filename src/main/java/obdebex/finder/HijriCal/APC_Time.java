package obdebex.finder.HijriCal;

import java.util.Calendar;

public class APC_Time {
	/**
	 * Modified Julian date (= JD-2400000.5) of a given date (year/month/day) Type: public
	 * 
	 * @param y
	 *            year
	 * @param m
	 *            month (january = 1, february = 2, ...)
	 * @param d
	 *            day
	 * @param hour
	 * @param min
	 * @param sec
	 * @return the modified julian date
	 */
	public static double Mjd(int y, int m, int d, int hour, int min, double sec) {
		int a, b;
		// January and February count as months 13 and 14 of the previous year, so the leap day
		// falls at the end of the year.
		if (m <= 2) {
			m = m + 12;
			y = y - 1;
		}
		// Dates up to 1582-10-04, compared as yyyymmdd after the shift above, use Julian leap
		// rules. Later dates use Gregorian rules.
		if (10000 * (long) y + 100 * m + d <= 15821004)
			b = -2 + (y + 4716) / 4 - 1179; // Julian calendar
		else
			b = y / 400 - y / 100 + y / 4; // Gregorian calendar

		a = 365 * y - 679004;
		// Example: Mjd(2000,1,1,12,0,0) = 50631 + 484 + 428 + 1 + 0.5 = 51544.5.
		return a + b + (int) (30.6001 * (m + 1)) + d + APC_Math.Ddd(hour, min, sec) / 24; // = Modified Julian Date	
	}
	
	public static Calendar CalDat(double day)
	{

		long gregorianStart = 2299161l; // Starting day number for the Gregorian calendar (1582 AD, October 15)

		// Adding 2400001 is 2400000.5 to get JD plus 0.5, so the day number changes at midnight.
		long phantomDay = (long)(day + 2400001.0); // MJD to JD, rounded to the day number

		long julianDayA = phantomDay;
		if (julianDayA >= gregorianStart)
		{
			long jCent = (long) ((julianDayA - 1867216.25) / 36524.25);
			julianDayA = julianDayA + 1 + jCent - jCent / 4;
		}
		long julianDayB = julianDayA + 1524;
		long julianDayC = (long) ((julianDayB - 122.1) / 365.25);
		long julianDayD = 365 * julianDayC + julianDayC / 4;
		long julianDayE = (long) ((julianDayB - julianDayD) / 30.6001);
		int day1 = (int) (julianDayB - julianDayD - (int) (30.6001 * julianDayE));
		int month1 = (int) (julianDayE - 1 - 12 * (julianDayE / 14));
		int year = (int) (julianDayC - 4715 - ((7 + month1) / 10));
		
		double fraction = (day - Math.floor(day)) * 24;
		int hour = (int)fraction;
		// Rounding can give 60, which the lenient Calendar carries into the next hour.
		int minute = (int)Math.round((fraction - hour) * 60);
		
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.YEAR, year);
		cal.set(Calendar.MONTH, month1 - 1);
		cal.set(Calendar.DAY_OF_MONTH, day1);
		cal.set(Calendar.HOUR_OF_DAY, hour);
		cal.set(Calendar.MINUTE, minute);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal;
	}

}
