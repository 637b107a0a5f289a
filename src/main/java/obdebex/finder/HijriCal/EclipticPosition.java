package obdebex.finder.HijriCal;

/**
 * Low precision ecliptic coordinates of the sun and the moon. The time argument T is given in
 * Julian centuries; all angles are returned in radians.
 */
public class EclipticPosition {

	// Approximate the ecliptic longitude of the SUN (Mini Sun)
	static double getMiniSunLongitude(double T)
	{
		double L, LL;
		// Frac keeps each argument within one revolution before scaling to radians. For negative T
		// the angle can be negative.
		L= 2 * Math.PI *APC_Math.Frac (0.993133 + 99.997361 * T);
		// The correction terms are in arc-seconds, and 1296e3 arc-seconds is one full revolution.
		LL=2 * Math.PI * APC_Math.Frac (0.7859453 + L/(2*Math.PI) + (6893 * Math.sin(L) + 72 * Math.sin(2*L) + 6191.2 * T) / 1296e3);
		return (LL);
	}

	// Approximate ecliptic longitude (index 0) and latitude (index 1) of the moon
	static double[] getMiniMoon(double T) {
		double[] mooncoord = new double[2];
		double L0,L,LL0,F,D;
		double V, S, H, N;
		// fundamental arguments; L0 in revolutions, the others in radians
		L0=APC_Math.Frac(0.606433 +1336.855225 * T);
		L=2 * Math.PI * APC_Math.Frac (0.374897 + 1325.55241 * T);
		LL0=2 * Math.PI * APC_Math.Frac(0.993133+99.997361 * T);
		D = 2 * Math.PI * APC_Math.Frac (0.827361 + 1236.853086 * T);
		F = 2 * Math.PI * APC_Math.Frac (0.259086 + 1342.227825 * T);

		// perturbations in longitude, in arc-seconds
		V = 22640 * Math.sin (L);
		V += -4586 * Math.sin (L-2 * D);
		V += 2370 * Math.sin (2 * D);
		V +=  769 * Math.sin (2 * L);
		V +=  -668 * Math.sin (LL0);
		V += -412 * Math.sin (2 * F);
		V += -212 * Math.sin (2 * L-2 * D);
		V += -206 * Math.sin (L+LL0-2 * D);
		V += 192 * Math.sin (L+2 * D);
		V += -165 * Math.sin (LL0-2 * D);
		V += -125 * Math.sin (D);
		V += -110 *Math.sin (L+LL0);
		V += +148 * Math.sin (L-LL0);
		V += -55 * Math.sin (2 * F-2 * D);

		// perturbations in latitude
		S = F + (412 * Math.sin (2 * F) + V + 541 * Math.sin (LL0)) / 206264.80624709636;
		H = F - 2 * D;
		N = -526 * Math.sin (H) + 44 * Math.sin (L + H) - 31 * Math.sin (-L + H) - 23 * Math.sin (LL0 + H)
				+ 11 * Math.sin (-LL0 + H) - 25 * Math.sin (-2 * L + F) + 21 * Math.sin (-L + F);

		// Longitude lies in [0, 2π) for non-negative T.
		mooncoord[0]=2 * Math.PI * APC_Math.Frac(L0 + V / 1296e3);  // Lunar longitude
		mooncoord[1]=(18520 * Math.sin (S) + N) / 206264.80624709636; // arc-seconds to radians
		return mooncoord;
	}

}
