package obdebex.finder;

import android.location.GpsStatus;
import android.location.LocationManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

/**
 * A phone lets an app that targets API 30 or lower add and remove a GpsStatus listener; Robolectric
 * refuses both above API 30 whatever the app targets.
 */
@Implements(LocationManager.class)
public class ShadowGpsLocationManager extends ShadowLocationManager {

	@Implementation
	protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
		if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion > 30) {
			return super.addGpsStatusListener(listener);
		}
		return true;
	}

	@Implementation
	protected void removeGpsStatusListener(GpsStatus.Listener listener) {
		if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion > 30) {
			super.removeGpsStatusListener(listener);
		}
	}
}
