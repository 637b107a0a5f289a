/*
 * Binds a list of NearbyMasjidsBean objects to rows of a layout chosen by the caller. Recycled
 * rows are reused through a holder stored in each row's tag, so the text views are looked up once
 * per inflated row. Each row shows the name, the distance in km, the area with plz, and the city
 * with country.
 */
package obdebex.finder;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class MyCustomAdaptor extends ArrayAdapter<NearbyMasjidsBean> {
	Context context;
	int layoutResourceId;    
	List<NearbyMasjidsBean> data = null;
	static String datesort;
	NearbyMasjidsBean currentMRB;  

	/**
	 * The context must be an Activity, because getView casts it to get a layout inflater.
	 */
	public MyCustomAdaptor(Context context, int layoutResourceId, List<NearbyMasjidsBean> data) {
		super(context, layoutResourceId, data);
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.data = data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) { 
		try{
			View row = convertView;  
			MyStringReaderHolder holder = null;
			// A null convertView means there is no row to recycle: inflate one, cache its views in
			// a holder and attach that as the tag. Otherwise the tag already holds the holder.
			if (row == null) {
				LayoutInflater inflater = ((Activity) context).getLayoutInflater(); 
				row = inflater.inflate(layoutResourceId, parent, false);   
				holder = new MyStringReaderHolder(); 
				holder.masjidName = (TextView) row.findViewById(R.id.masjidName);
				holder.distance = (TextView) row.findViewById(R.id.distance);
				holder.address = (TextView) row.findViewById(R.id.address);
				holder.address1 = (TextView) row.findViewById(R.id.address1);
				row.setTag(holder);
			} else {
				holder = (MyStringReaderHolder) row.getTag();
			}
			NearbyMasjidsBean MRB = data.get(position);
			holder.masjidName.setText(MRB.MasjidName);
			// Wraps the distance's toString form, so 2.5 shows as (2.5 km).
			holder.distance.setText("("+MRB.distance.toString()+" km)");
			holder.address.setText(MRB.area+" , "+MRB.plz);
			holder.address1.setText(MRB.city+" , "+MRB.country);
			return row;
		}catch(Exception e){
			Log.e("Err MyCustomA getVi",e.getMessage());
		}
		// Any exception while binding is logged, and null is returned instead of a row.
		return null;
	}

	/**
	 * Static, so a holder keeps no reference to the adapter.
	 */
	static class MyStringReaderHolder {
		ImageView masjidIcon;
		TextView masjidName,address,address1,distance;
	}

}
