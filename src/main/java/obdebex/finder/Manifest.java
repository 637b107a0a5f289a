/*
 * Exposes one custom permission name as a string constant for code to reference.
 */
package obdebex.finder;

public final class Manifest {
 public static final class permission {
  public static final String MAPS_RECEIVE = "com.example.permission.MAPS_RECEIVE";
 }
}
