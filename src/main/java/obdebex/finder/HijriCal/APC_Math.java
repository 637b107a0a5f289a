package obdebex.finder.HijriCal;

public class APC_Math
{
	/**
	 * Keeps the sign of x because the cast truncates: Frac(-1.25) = -0.25.
	 */
	static double Frac (double x)
	{
		return x - (long) x;
	}
		
	/**
	 * Degrees, minutes and seconds to decimal degrees. Any negative part makes the whole result
	 * negative: Ddd(-10, 30, 0) = -10.5.
	 */
	static double Ddd (int deg, int min, double sec) {
		int isign = ((deg >= 0) && (min >= 0) && (sec >= 0)) ? 1 : -1;
		return isign * (Math.abs(deg) + (double)Math.abs(min) / 60 + Math.abs(sec) / 3600);
	}

	/**
	 * This function searches a root of the given phase between x1 and x2 using the Pegasus root
	 * finding algorithm.
	 * @param moonPhase Moon phase class
	 * @param x1 start of the interval
	 * @param x2 end of the interval
	 * @param accuracy required accuracy of the root
	 * @param conv set to true when the search has converged
	 * @return the best approximation of the root, or x1 if the interval contains no root
	 */
	public static double Pegasus(MoonPhases moonPhase, double x1, double x2, double accuracy, boolean[] conv) {
		double y1 = moonPhase.calculatePhase(x1);
		double y2 = moonPhase.calculatePhase(x2);
		double xm = x1;
		
		conv[0] = false; // ensure conv is false
		
		if (y1 * y2 < 0) // Search only if root is within the interval
		{
			double v = 0;
			int iterations = 0;
			
			do
			{
				xm = x2 - y2 / ((y2 - y1) / (x2 - x1));
				v = moonPhase.calculatePhase(xm);
				// Keeps the end whose sign is opposite to the new point. Otherwise it scales y1
				// down so the old end cannot stall the secant.
				if (v * y2 <= 0) {x1 = x2; y1 = y2;}
				else y1 = y1 * y2 / (y2 + v);
				x2 = xm; 
				y2 = v;
				// now best approximation of root in y2 and its position in Xm
				
				xm = (Math.abs(y1) < Math.abs(y2)) ? x1 : x2;
				// Stops after 30 iterations even without convergence, and then conv[0] is false.
				conv[0] = Math.abs(x2 - x1) <= accuracy;
			}
			while (!(conv[0] || ++iterations >=30));
		}
		return (xm);
	}
}
