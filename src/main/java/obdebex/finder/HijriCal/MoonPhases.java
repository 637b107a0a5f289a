package obdebex.finder.HijriCal;

/**
 * This is a base class for all moon phases. Just make sure the desired phase is calculated when calculatePhase
 * is called.
 */
public abstract class MoonPhases 
{
	/**
	 * Must return a value that changes sign at the wanted event, because Pegasus only searches
	 * where the endpoint signs differ.
	 */
	public abstract double calculatePhase(double jd);
}
