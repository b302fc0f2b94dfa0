/*
 * Multi-select list of class groups with an optional "select all" toggle button and an OK button
 * that shows the selected count. Selection is kept in two places at once: the isCheck flag on each
 * item and the selectedItems list. Every path (select all, select none, restoring a previous
 * selection, tapping a row) updates both, refreshes the OK label and, through judgeSelectAll, the
 * select-all label and isSelectAll. Either button may be null, and the labels are then simply not
 * updated.
 */
package cn.dallator.xxt2.module.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dallator.xxt2.R;
import cn.dallator.xxt2.module.info.pojo.result.ClassResult;

import java.util.ArrayList;
import java.util.List;

public class CommClassAdapter extends BaseAdapter {

	/* 全选标识位 */
	public boolean isSelectAll = false;
	private Context context;
	private Button okButton;
	private Button selectButton;
	private LayoutInflater inflater;
	/** 待选择项目数据 */
	private List<ClassResult.Classgroup> items;
	private ViewHolder holder;

	/**
	 * Holds the same objects as items, so row clicks add and remove the exact instances they
	 * toggle.
	 */
	private final ArrayList<ClassResult.Classgroup> selectedItems;

	public CommClassAdapter(Context context,
			List<ClassResult.Classgroup> items, Button button,
			Button selectButton) {
		this.context = context;
		this.okButton = button;
		this.inflater = LayoutInflater.from(this.context);
		this.items = items;

		this.selectButton = selectButton;
		this.selectedItems = new ArrayList<ClassResult.Classgroup>();
	}

	public ArrayList<ClassResult.Classgroup> getSelectedItems() {
		return selectedItems;
	}

	/**
	 * Replaces the rows without touching selectedItems or isCheck, so earlier selections stay
	 * counted.
	 */
	public void setItem(List<ClassResult.Classgroup> item) {
		items = item;
		notifyDataSetChanged();
	}

	/**
	 * 设置全部选中
	 */
	public void setSelectAll() {
		isSelectAll = true;
		// With a null or empty list the flag becomes true but no labels or rows change.
		if (items != null && items.size() > 0) {
			selectedItems.clear();
			for (ClassResult.Classgroup i : items) {
				i.isCheck = true;
				selectedItems.add(i);
			}
			notifyDataSetChanged();
			if (selectButton != null) {
				selectButton.setText("全不选");
			}

			if (okButton != null) {
				okButton.setText("确定选择(" + selectedItems.size() + ")");
			}
		}

	}

	public void setSelectNone() {
		isSelectAll = false;
		// Only items found in selectedItems are unchecked, so the isCheck flags and the list must
		// already agree.
		if (selectedItems.size() > 0) {
			for (ClassResult.Classgroup i : selectedItems) {
				i.isCheck = false;
			}
			selectedItems.clear();
			notifyDataSetChanged();
			if (selectButton != null) {
				selectButton.setText("全　选");
			}

			if (okButton != null) {
				okButton.setText("确定选择(" + selectedItems.size() + ")");
			}
		}
	}

	/**
	 * Rows are matched to the given selection by Classname, ignoring case, and added without
	 * clearing or checking for repeats; items "A" with selection entries "a" and "A" add the same
	 * row twice and show a count of 2.
	 */
	public void setSelectedItems(List<ClassResult.Classgroup> selectedItem) {
		if (selectedItem != null && selectedItem.size() > 0) {
			if (items != null && items.size() > 0) {
				for (ClassResult.Classgroup i : items) {
					for (ClassResult.Classgroup ms : selectedItem) {
						if (i.Classname.equalsIgnoreCase(ms.Classname)) {// 表示是同一个
							i.isCheck = true;
							selectedItems.add(i);
						}
					}
				}
			}
		}
		if (okButton != null) {
			okButton.setText("确定选择(" + selectedItems.size() + ")");
		}
		judgeSelectAll();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final ClassResult.Classgroup item = (ClassResult.Classgroup) getItem(position);

		if (convertView == null) {
			// Rows are inflated without a parent; the ViewHolder then saves the lookups when a
			// view is reused.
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

		// The grade header in this shared row layout is always hidden here.
		holder.mClassLayout.setVisibility(View.GONE);
		holder.mClassTv.setText(item.Classname);

		if (item.isCheck) {
			holder.mLeftImg.setImageResource(R.drawable.table_opt_s);
		} else {
			holder.mLeftImg.setImageResource(R.drawable.table_opt);
		}

		// The listener is attached again on every bind so it captures the item now shown in the
		// reused view.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (item.isCheck) {
					item.isCheck = false;
					if (selectedItems.contains(item)) {
						selectedItems.remove(item);
					}
				} else {
					item.isCheck = true;
					if (!selectedItems.contains(item)) {
						selectedItems.add(item);
					}
				}

				judgeSelectAll();
				if (okButton != null) {
					okButton.setText("确定选择(" + selectedItems.size() + ")");
				}
				// Redraws the rows so the checkbox icon matches the toggled flag.
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	/**
	 * 判断是否是全选
	 */
	private void judgeSelectAll() {
		// Compares counts only: with 3 items and 3 selected the button reads "全不选" and isSelectAll
		// is true. items must not be null here.
		if (selectedItems.size() == items.size()) {
			if (selectButton != null) {
				selectButton.setText("全不选");
			}
			isSelectAll = true;
		} else {
			if (selectButton != null) {
				selectButton.setText("全　选");
			}
			isSelectAll = false;
		}
	}

	private class ViewHolder {
		RelativeLayout mClassLayout;
		ImageView mLeftImg;
		TextView mClassTv;
	}

}
