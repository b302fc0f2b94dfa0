/*
 * Lists the schools for a map point, grouped by each entry's Type string. Each row shows the
 * school name and info. A header TextView (alpha) is shown only on the first row of each run of
 * equal Type values, so grouping is correct only if the list is already ordered by Type. Rows are
 * recycled through a ViewHolder kept in the view's tag.
 */
package cn.dallator.xxt2.module.map.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dallator.xxt2.R;
import cn.dallator.xxt2.module.map.pojo.result.GetMappointSchoolResult;

import java.util.List;

public class ZoneSchoolAdapter extends BaseAdapter {
	private Context context;
	private final LayoutInflater mInflater;
	private final List<GetMappointSchoolResult.MappointSchool> mappointSchools;

	@Override
	public int getCount() {
		return mappointSchools.size();
	}

	@Override
	public Object getItem(int position) {
		return mappointSchools.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public ZoneSchoolAdapter(Context context, List<GetMappointSchoolResult.MappointSchool> mappointSchools) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		this.mappointSchools = mappointSchools;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.zone_school_item, null);
			holder = new ViewHolder();
			holder.alpha = (TextView) convertView
					.findViewById(R.id.alpha);
			holder.name_item = (TextView) convertView
					.findViewById(R.id.name);
			holder.descr_item = (TextView) convertView
					.findViewById(R.id.descript);
			holder.icon_item = (ImageView) convertView
					.findViewById(R.id.school_icon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		GetMappointSchoolResult.MappointSchool ms = mappointSchools.get(position);
		holder.name_item.setText(ms.School.Schoolname);
		holder.descr_item.setText(ms.School.Info);

		// 类型与上一项不同时显示分组标题
		String currentStr = ms.Type;
		String previewStr;
		// Position 0 has no previous item, so it is compared against a single space and shows a
		// header unless its Type is exactly " ". For example, types A, A, B give headers on rows 0
		// and 2 and hide the header on row 1.
		if ((position - 1) >= 0) {
			previewStr = mappointSchools.get(position - 1).Type;
		} else {
			previewStr = " ";
		}
		// Visibility is set in both branches because a recycled row may still carry the header
		// state of the item it showed before.
		if (!previewStr.equals(currentStr)) {
			holder.alpha.setVisibility(View.VISIBLE);
			holder.alpha.setText(currentStr);
		} else {
			holder.alpha.setVisibility(View.GONE);
		}
		return convertView;
	}

	public class ViewHolder {
		TextView name_item;
		TextView descr_item;
		ImageView icon_item;
		TextView alpha;
	}

}
