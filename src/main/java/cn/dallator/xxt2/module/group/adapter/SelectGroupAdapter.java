/*
 * Backs a multi-select list of groups in which each row shows a check icon and the group name with
 * its member count. Selection is held in two places, each group's isCheck flag and the
 * selectGroups list, and every path that changes one also changes the other. Each path then
 * refreshes the select-all flag, the toggle button's label and the count on the confirm button.
 * Callers preset choices with setSelectedItems, flip everything with setSelectAll or
 * setSelectNone, and read the outcome from getSelectedGroups.
 */
package cn.dallator.xxt2.module.group.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dallator.xxt2.R;
import cn.dallator.xxt2.module.group.pojo.result.GroupResult;

import java.util.ArrayList;
import java.util.List;

public class SelectGroupAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<GroupResult.Customgroup> groups;
	private LayoutInflater inflater;
	/**
	 * Holds references taken from groups, so setting isCheck through either list marks the same
	 * object.
	 */
	private ArrayList<GroupResult.Customgroup> selectGroups;
	private ViewHolder holder;
	private Button okButton;
	public boolean isSelectAll = false;
	private Button selectButton;

	public SelectGroupAdapter(Context context, ArrayList<GroupResult.Customgroup> groups,
			Button button, Button allButton) {
		this.context = context;
		this.okButton = button;
		this.inflater = LayoutInflater.from(this.context);
		this.groups = groups;
		this.selectButton = allButton;
		selectGroups = new ArrayList<GroupResult.Customgroup>();

	}

	public ArrayList<GroupResult.Customgroup> getSelectedGroups() {
		return selectGroups;
	}

	/**
	 * Replaces the rows without touching selectGroups, so groups selected from the old list stay
	 * in it.
	 */
	public void setList(ArrayList<GroupResult.Customgroup> groups) {
		this.groups = groups;
		this.notifyDataSetChanged();
	}

	/**
	 * Does nothing on a null or empty list. Otherwise it rebuilds selectGroups from scratch, so no
	 * group is listed twice.
	 */
	public void setSelectAll() {
		if (groups != null && groups.size() > 0) {
			selectGroups.clear();
			for (int i = 0; i < groups.size(); i++) {
				GroupResult.Customgroup g = groups.get(i);
				g.isCheck = true;
				selectGroups.add(g);
			}
			this.notifyDataSetChanged();
			isSelectAll = true;
			selectButton.setText("全不选");
			okButton.setText("确定选择"+"(" + selectGroups.size() + ")");
		}
	}

	public void setSelectNone() {
		// Only groups in selectGroups are unchecked, and the call does nothing when that list is
		// already empty.
		if (selectGroups != null && selectGroups.size() > 0) {
			for (GroupResult.Customgroup sg : selectGroups) {
				sg.isCheck = false;
			}
			selectGroups.clear();
			this.notifyDataSetChanged();
			isSelectAll = false;
			selectButton.setText("全　选");
			okButton.setText("确定选择"+"(" + selectGroups.size() + ")");
		}
	}

	/**
	 * Appends to the current selection without clearing it, matching ids case-insensitively. A
	 * group matched by two entries of the argument is added twice, and the label and select-all
	 * check that follow use the list's size.
	 */
	public void setSelectedItems(List<GroupResult.Customgroup> selectGroup) {
		if (selectGroup != null && selectGroup.size() > 0) {
			if (groups != null && groups.size() > 0) {
				for (GroupResult.Customgroup i : groups) {
					for (GroupResult.Customgroup ms : selectGroup) {
						if (i.Groupid.equalsIgnoreCase(ms.Groupid)) {
							i.isCheck = true;
							selectGroups.add(i);
						}
					}
				}
			}
			okButton.setText("确定选择"+"(" + selectGroups.size() + ")");
			judgeIsSelectAll();
		}
	}

	@Override
	public int getCount() {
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
		final GroupResult.Customgroup item = (GroupResult.Customgroup) getItem(position);

		// Rows are recycled through the view tag. The holder field keeps only the views of the row
		// bound most recently.
		if (convertView == null) {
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
		holder.mClassLayout.setVisibility(View.GONE);

		if (item.isCheck) {
			holder.mLeftImg.setImageResource(R.drawable.table_opt_s);
		} else {
			holder.mLeftImg.setImageResource(R.drawable.table_opt);
		}
		// A group named A with three members reads A(3人).
		int persons = item.Items.size();
		holder.mClassTv.setText(item.Groupname + "(" + persons + "人)");
		// A new listener is set on every bind, so a recycled row toggles the group it shows now,
		// not the one it showed before.
		convertView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (item.isCheck) {
					item.isCheck = false;
					if (selectGroups.contains(item)) {
						selectGroups.remove(item);
					}
					isSelectAll = false;
				} else {
					item.isCheck = true;
					if (!selectGroups.contains(item)) {
						selectGroups.add(item);
					}

				}
				judgeIsSelectAll();
				okButton.setText("确定选择"+"(" + selectGroups.size() + ")");
				// This redraw is what swaps the row's check icon after a toggle.
				SelectGroupAdapter.this.notifyDataSetChanged();
			}
		});
		return convertView;
	}

	private void judgeIsSelectAll() {
		// Compares sizes only: with 5 groups, 5 selected turns the all-selected state on and the
		// toggle button offers to deselect all, while 4 leaves it offering to select all.
		if (selectGroups.size() == groups.size()) {
			isSelectAll = true;
			selectButton.setText("全不选");
		} else {
			selectButton.setText("全　选");
			isSelectAll = false;
		}
	}

	private class ViewHolder {
		RelativeLayout mClassLayout;
		ImageView mLeftImg;
		TextView mClassTv;
	}

}
