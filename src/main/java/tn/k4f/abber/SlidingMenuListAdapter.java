/*
 * Backs the drawer ListView with a list of SlidingMenuItem. Each row shows the item's icon and
 * title, and a row's id is simply its position.
 */
package tn.k4f.abber;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class SlidingMenuListAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<SlidingMenuItem> SlidingMenuItems;

	public SlidingMenuListAdapter(Context context, ArrayList<SlidingMenuItem> SlidingMenuItems) {
		this.context = context;
		this.SlidingMenuItems = SlidingMenuItems;
	}

	@Override
	public int getCount() {
		return SlidingMenuItems.size();
	}

	@Override
	public Object getItem(int position) {
		return SlidingMenuItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is and only refilled below. A new row is inflated without
		// attaching, because the ListView adds it itself.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.drawer_list_item, parent, false);
		}
		ImageView imgIcon = (ImageView) convertView.findViewById(R.id.icon);
		TextView txtTitle = (TextView) convertView.findViewById(R.id.title);
		// Both fields are rewritten on every call, so a recycled row never keeps another item's
		// icon or title.
		imgIcon.setImageResource(SlidingMenuItems.get(position).getIcon());
		txtTitle.setText(SlidingMenuItems.get(position).getTitle());
		return convertView;
	}
}
