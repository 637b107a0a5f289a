package obdebex.finder;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.TabHost;

/**
 * Hosts two tabs, each started from its own Intent.
 */
public class Usertablayout extends TabActivity{
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.usertabs);
		Resources res = getResources();
	    TabHost tabHost = getTabHost();
	    TabHost.TabSpec spec; // Reusable TabSpec for each tab
	    Intent intent; // Reusable Intent for each tab
	    
	    // Create an Intent to launch an Activity for the tab
	    intent = new Intent().setClass(this, FragmentHost.class).putExtra(FragmentHost.FRAGMENT, Usercomments.class.getName());
	    // Initialize a TabSpec for Comments
	    spec = tabHost.newTabSpec("Comments").setIndicator(getString(R.string.usercommentstab),
	                      res.getDrawable(R.drawable.ic_tab_search))
	                  .setContent(intent);
	    // Tabs get indices in the order they are added: Comments is 0 and Mosque Status is 1.
	    // setCurrentTab(0) depends on this order.
	    tabHost.addTab(spec);
	    // Create an Intent to launch an Activity for the tab
	    intent = new Intent().setClass(this, Usermasjidstatus.class);
	    // Initialize a TabSpec for Mosque Status
	    spec = tabHost.newTabSpec("Mosque Status").setIndicator(getString(R.string.usermasjidtab),
	                      res.getDrawable(R.drawable.ic_tab_recentlist))
	                  .setContent(intent);
	    tabHost.addTab(spec);
	    
	    // set active tab to Comments
		tabHost.setCurrentTab(0);
	}
	
}
