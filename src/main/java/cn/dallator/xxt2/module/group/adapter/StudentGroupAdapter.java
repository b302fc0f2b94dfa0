/*
 * Adapts a list of GroupResult.Customgroup to rows of the student_list_item layout, showing only
 * each group's name and member count. Rows are recycled through a ViewHolder kept in the view tag.
 */
package cn.dallator.xxt2.module.group.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dallator.xxt2.R;
import cn.dallator.xxt2.module.group.pojo.result.GroupResult;

import java.util.List;

/**
 * Plain list of contact groups, one row "Groupname(n人)". Row taps are handled by the list's
 * OnItemClickListener in the activity.
 */
public class StudentGroupAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<GroupResult.Customgroup> groups;

	public StudentGroupAdapter(Context context, List<GroupResult.Customgroup> groups) {
		this.inflater = LayoutInflater.from(context);
		this.groups = groups;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the ListView shows no rows.
		return groups != null ? groups.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return groups.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Only new rows are inflated and looked up; recycled rows reuse the holder from their
			// tag.
			convertView = inflater.inflate(R.layout.student_list_item, null);
			holder = new ViewHolder();
			holder.mClassLayout = (RelativeLayout) convertView
					.findViewById(R.id.student_grade_layout);
			holder.mLeftImg = (ImageView) convertView
					.findViewById(R.id.student_list_left_img);
			holder.mClassTv = (TextView) convertView
					.findViewById(R.id.student_list_class_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Only the group line is used: no grade header and no check mark.
		holder.mClassLayout.setVisibility(View.GONE);
		holder.mLeftImg.setVisibility(View.GONE);

		GroupResult.Customgroup item = groups.get(position);
		// A null Items list counts as 0, e.g. a group named A with no list shows "A(0人)" and one
		// with three items shows "A(3人)".
		int persons = item.Items != null ? item.Items.size() : 0;
		holder.mClassTv.setText(item.Groupname + "(" + persons + "人)");
		return convertView;
	}

	private static class ViewHolder {
		RelativeLayout mClassLayout;
		ImageView mLeftImg;
		TextView mClassTv;
	}
}
