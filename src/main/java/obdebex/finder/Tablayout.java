/*
 * Hosts two tabs, each running its own activity: "search" shows ArrayActivity and "history" shows
 * RecentActivityList, each with its own label string and icon.
 */
package obdebex.finder;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.TabHost;

@SuppressWarnings("deprecation")
public class Tablayout extends TabActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.tabs);

		Resources resources = getResources();
		TabHost tabHost = getTabHost(); // The activity TabHost
		TabHost.TabSpec spec;
		Intent intent;

		intent = new Intent().setClass(this, ArrayActivity.class);
		spec = tabHost
				.newTabSpec("search")
				.setIndicator(getString(R.string.searchtabtext),
						resources.getDrawable(R.drawable.ic_tab_search))
				.setContent(intent);
		tabHost.addTab(spec);

		intent = new Intent().setClass(this, RecentActivityList.class);
		spec = tabHost
				.newTabSpec("history")
				.setIndicator(getString(R.string.Recenttabtext),
						resources.getDrawable(R.drawable.ic_tab_recentlist))
				.setContent(intent);
		tabHost.addTab(spec);
		 

		// Index 0 is the first tab added, so the search tab is shown first.
		tabHost.setCurrentTab(0);
	}
}
