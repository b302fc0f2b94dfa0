/*
 * Feeds a list of CityAear records into a list view, one row per record, showing the area name and
 * its primary and middle school counts. Rows are inflated once from city_aear_item and later
 * recycled. The ViewHolder stored as the row's tag caches the three TextViews, so a recycled row
 * only needs its text rebound.
 */
package cn.dallator.xxt2.module.map.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.dallator.xxt2.R;
import cn.dallator.xxt2.module.info.entity.CityAear;

import java.util.List;

public class ZoneAdapter extends BaseAdapter {
	private Context context;
	private final LayoutInflater mInflater;
	private final List<CityAear> cityAears;

	@Override
	public int getCount() {
		return cityAears.size();
	}

	@Override
	public Object getItem(int position) {
		return cityAears.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the position itself, so an id follows the slot in the list, not the
		// record.
		return position;
	}

	public ZoneAdapter(Context context, List<CityAear> cityAears) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		this.cityAears = cityAears;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		// A null convertView means no row is available for reuse, so one is inflated and its
		// holder attached through setTag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.city_aear_item, null);
			holder = new ViewHolder();
			holder.title_item = (TextView) convertView
					.findViewById(R.id.title_item);
			holder.small_item = (TextView) convertView
					.findViewById(R.id.small_item);
			holder.middle_item = (TextView) convertView
					.findViewById(R.id.middle_item);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Text is bound on every call, whether the row is new or recycled, so a reused row never
		// keeps the previous item's values.
		CityAear cityAear = cityAears.get(position);
		holder.title_item.setText(cityAear.getAreaname());
		// The count is concatenated with a fixed suffix, so a null count shows as "null" before
		// the suffix.
		holder.small_item.setText(cityAear.getPrimaryschool() + "间小学");
		holder.middle_item.setText(cityAear.getMiddleschool() + "间中学");
		return convertView;
	}

	public class ViewHolder {
		TextView title_item;
		TextView small_item;
		TextView middle_item;
	}

}
