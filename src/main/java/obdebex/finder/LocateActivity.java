package obdebex.finder;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shows the qibla compass. Locate finishes this activity when it stops.
 */
public class LocateActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction().replace(android.R.id.content, new Locate()).commit();
		}
	}
}
