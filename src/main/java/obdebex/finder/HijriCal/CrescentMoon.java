package obdebex.finder.HijriCal;

/**
 * CrescentMoon is a phase that is positive while the angular distance between moon and sun is below
 * the TOO_EARLY limit and becomes zero when the distance reaches it.
 */
public class CrescentMoon extends MoonPhases 
{
	EclipticPosition eclipPos;
	// Criteria in radians (8 degrees)
	static final double TOO_EARLY = 0.13962634015954636;

	
	public double calculatePhase(double jd) {
		double lm = 0, bm =0, deltaT, distY, distX, phase;
		// 1.5818693436763253e-07 centuries × 36525 ≈ 0.00578 days, about 8.3 minutes.
		deltaT = 1.5818693436763253e-07; // time offset for the sun position, in Julian centuries
		double ls = EclipticPosition.getMiniSunLongitude(jd - deltaT);
		
		double[] moonGeoCoords = EclipticPosition.getMiniMoon(jd);
		lm = moonGeoCoords[0];
		bm = moonGeoCoords[1];
		// Calculating the position of the moon compared to the sun. Easiest by calculating a small delta in the longitude compared to the sun and
		// the latitude, using pythagoras.
		distY = bm;
		// The result is positive while the separation is under 8 degrees and zero at 8 degrees,
		// which gives Pegasus a sign change to bracket. The difference is wrapped into [-π, π], so a
		// conjunction across longitude zero gives a small distance too.
		distX = Math.IEEEremainder(lm-ls, 2*Math.PI);
		// and, determine the phase:
		phase = TOO_EARLY - Math.sqrt(distX*distX + distY*distY);
		return phase;
	}

}
