package obdebex.finder;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

/**
 * Shows the support fragment whose class name the intent carries under FRAGMENT, for screens that
 * open a fragment on its own.
 */
public class FragmentHost extends FragmentActivity {
	public static final String FRAGMENT = "fragment";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			if (savedInstanceState == null) {
				Fragment fragment = (Fragment) Class.forName(getIntent().getStringExtra(FRAGMENT)).newInstance();
				getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
			}
		} catch (Exception e) {
			Log.e("Err FragmentHost onCr", e.getMessage());
		}
	}
}
