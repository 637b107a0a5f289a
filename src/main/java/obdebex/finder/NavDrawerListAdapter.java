/*
 * Adapts a list of NavDrawerItem entries to a ListView. Each row view is inflated from
 * drawer_list_item only when there is none to reuse, then filled from the item at its position.
 * The counter view is either filled and shown or hidden, so a reused row never keeps an earlier
 * item's count.
 */
package obdebex.finder;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Rows of the navigation drawer (layout drawer_list_item): icon, title, and the count only for
 * items whose counter is visible.
 */
public class NavDrawerListAdapter extends BaseAdapter {
    private Context context;
    /**
     * Kept by reference, so the adapter reads whatever the caller's list holds at the time each
     * call is made.
     */
    private ArrayList<NavDrawerItem> navDrawerItems;

    public NavDrawerListAdapter(Context context, ArrayList<NavDrawerItem> navDrawerItems) {
        this.context = context;
        this.navDrawerItems = navDrawerItems;
    }

    @Override
    public int getCount() {
        return navDrawerItems.size();
    }

    @Override
    public Object getItem(int position) {
        return navDrawerItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift whenever entries are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            // A recycled row already holds the three child views, so only a null convertView needs
            // inflating.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.drawer_list_item, parent, false);
            }
            ImageView imgIcon = (ImageView) convertView.findViewById(R.id.icon);
            TextView txtTitle = (TextView) convertView.findViewById(R.id.title);
            TextView txtCount = (TextView) convertView.findViewById(R.id.counter);

            NavDrawerItem item = navDrawerItems.get(position);
            imgIcon.setImageResource(item.getIcon());
            txtTitle.setText(item.getTitle());
            // Both branches set visibility because a recycled row may still show the count of the
            // item it held before.
            if (item.getCounterVisibility()) {
                txtCount.setText(item.getCount());
                txtCount.setVisibility(View.VISIBLE);
            } else {
                txtCount.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            // Appending "" turns a null exception message into the text "null"; the row is still
            // returned, possibly only partly filled.
            Log.e("Err NavDrawer getView", e.getMessage() + "");
        }
        return convertView;
    }
}
