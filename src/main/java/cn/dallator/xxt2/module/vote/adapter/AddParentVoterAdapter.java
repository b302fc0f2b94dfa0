/*
 * Shows grades as expandable groups and their classes as checkable children, and reports the whole
 * set of checked classes to a listener on every checkbox change. Check state lives in a map keyed
 * by class id, not on the recycled views. getChildView restores each box from that map and tags it
 * with the class id. onCheckedChanged reads that id back, updates the map, and passes the list
 * rebuilt by getChecked to onClassChanged.
 */
package cn.dallator.xxt2.module.vote.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.TextView;

import cn.dallator.xxt2.R;
import cn.dallator.xxt2.module.common.adapter.OnSumChangedListener;
import cn.dallator.xxt2.module.info.pojo.result.ClassInfoResult.Class;
import cn.dallator.xxt2.module.info.pojo.result.ClassInfoResult.Grade;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 家长搜索结果集Adapter
 */
public class AddParentVoterAdapter extends BaseExpandableListAdapter implements
		OnCheckedChangeListener {
	private ArrayList<Grade> mData = null;// 家长搜索结果
	private OnSumChangedListener mSumChangedListener;// 选中家长监听器
	/**
	 * A missing key means unchecked, and unchecking stores false rather than removing the key, so
	 * the map only grows. Classes that share an id share one state.
	 */
	private HashMap<String, Boolean> mChecked = new HashMap<String, Boolean>();// 选中状态集合
	private final LayoutInflater mInflater;

	/**
	 * A null list is replaced by an empty one; otherwise the caller's list is kept by reference,
	 * so the adapter always reads its current contents.
	 */
	public AddParentVoterAdapter(Context context, ArrayList<Grade> data) {
		mInflater = LayoutInflater.from(context);
		if (data == null) {
			mData = new ArrayList<Grade>(0);
		} else {
			mData = data;
		}
	}

	@Override
	public int getGroupCount() {
		return mData.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return mData.get(groupPosition).clses.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mData.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mData.get(groupPosition).clses.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions, and child ids repeat across groups (the first class of every
		// grade gets 0), which fits hasStableIds returning false.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupHolder holder = null;
		// A row is inflated only when there is no view to recycle; the holder stored in the tag
		// saves repeated findViewById calls.
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.voter_add_class_group_item, null);
			holder = new GroupHolder();
			holder.name = (TextView) convertView.findViewById(R.id.name);
			convertView.setTag(holder);
		} else {
			holder = (GroupHolder) convertView.getTag();
		}
		Grade grade = mData.get(groupPosition);
		holder.name.setText(grade.name);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildHolder holder = null;
		if (convertView == null) {
			holder = new ChildHolder();
			convertView = mInflater.inflate(R.layout.voter_add_class_child_item,
					null);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.check = (CheckBox) convertView.findViewById(R.id.check);
			// The listener is attached once per inflated row and reads the box's tag at event
			// time, so it follows whichever class the recycled row now shows.
			holder.check.setOnCheckedChangeListener(this);
			convertView.setTag(holder);
		} else {
			holder = (ChildHolder) convertView.getTag();
		}
		Class cls = mData.get(groupPosition).clses.get(childPosition);
		holder.name.setText(cls.name);
		Boolean checked = mChecked.get(cls.id);
		// The tag must be set before setChecked. If a recycled box that showed checked class A is
		// now bound to unchecked class B, setChecked(false) fires onCheckedChanged, which then
		// stores B=false and leaves A's entry untouched.
		holder.check.setTag(cls.id);
		holder.check.setChecked(checked != null && checked.booleanValue());
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	public void setOnSumChangedListener(OnSumChangedListener l) {
		mSumChangedListener = l;
	}

	/**
	 * 子ITEM Holder
	 */
	class ChildHolder {
		TextView name;
		CheckBox check;
	}

	/**
	 * 组ITEM Holder
	 */
	class GroupHolder {
		TextView name;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		String id = (String) buttonView.getTag();
		mChecked.put(id, isChecked);
		if (mSumChangedListener != null) {
			// The full checked list is rebuilt on every toggle, including toggles caused by
			// rebinding rows, so the listener always gets a complete snapshot rather than a delta.
			mSumChangedListener.onClassChanged(getChecked());
		}
	}

	/**
	 * Results follow grade order, then class order. Checked ids whose class is no longer in mData
	 * are skipped.
	 */
	private ArrayList<Class> getChecked() {
		ArrayList<Class> result = new ArrayList<Class>();
		for (Grade grade : mData) {
			for (Class cls : grade.clses) {
				Boolean checked = mChecked.get(cls.id);
				if (checked != null && checked.booleanValue()) {
					result.add(cls);
				}
			}
		}
		return result;
	}
}
