package obdebex.finder.HijriCal;

/**
 * NewMoon is the default phase of the moon: the difference between moon and sun longitude, which is zero
 * at new moon.
 */
public class NewMoon extends MoonPhases 
{
	EclipticPosition eclipPos = new EclipticPosition();

	/**
	 * This method calculates the new moon phase. The default phase is found easy, by just calculating the difference
	 * between moon and sun.
	 */
	public double calculatePhase(double jd) {
		double lm = 0d, bm = 0d, deltaT, ls,  phase;
		deltaT = 1.5818693436763253e-07; // time offset for the sun position, in Julian centuries
		ls = EclipticPosition.getMiniSunLongitude(jd - deltaT);
		double[] moonGeoCoords = EclipticPosition.getMiniMoon(jd);
		lm = moonGeoCoords[0];
		bm = moonGeoCoords[1];
		// Wraps the difference into [-π, π), so it crosses zero at conjunction: lm - ls = 6.2
		// gives about -0.083.
		phase = Modulo(lm - ls + Math.PI, 2*Math.PI) - Math.PI;
		return phase;
	}

	private double Modulo(double x, double y) {
		return y * Frac(x/y);
	}

	/**
	 * Uses floor, unlike APC_Math.Frac, so the result stays in [0, 1) for negative x too.
	 */
	private double Frac(double x) {
		return x - Math.floor(x);
	}
}
