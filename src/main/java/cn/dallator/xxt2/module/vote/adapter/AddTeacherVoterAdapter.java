/*
 * Lists teachers with a checkbox each and sends the full list of checked teachers to a listener
 * whenever a box changes. Check state is held in a map keyed by teacher id, so rows can be
 * recycled. getView restores each box from the map after tagging it with the teacher id.
 * onCheckedChanged stores the new state under that id and passes the list from getChecked to
 * onTeacherChanged.
 */
package cn.dallator.xxt2.module.vote.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dallator.xxt2.R;
import cn.dallator.xxt2.common.CommonUtils;
import cn.dallator.xxt2.module.common.adapter.AbstractImageAdapter;
import cn.dallator.xxt2.module.common.adapter.OnSumChangedListener;
import cn.dallator.xxt2.module.info.pojo.result.TeacherInfoResult.Teacher;
import cn.dallator.xxt2.utils.download.ImageFetcher;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 教师搜索结果集Adapter
 */
public class AddTeacherVoterAdapter extends AbstractImageAdapter implements
		OnCheckedChangeListener {
	private final LayoutInflater mInflater;
	private ArrayList<Teacher> mData;// 教师搜索结果
	private OnSumChangedListener mSumChangedListener;// 选中教师监听器
	/**
	 * A missing key means unchecked, and unchecking stores false instead of removing the entry.
	 * Teachers with the same id share one state.
	 */
	private HashMap<String, Boolean> mChecked = new HashMap<String, Boolean>();// 选中状态集合

	public AddTeacherVoterAdapter(ImageFetcher fetcher, Context context,
			ArrayList<Teacher> data) {
		super(fetcher);
		mInflater = LayoutInflater.from(context);
		// When data is null, a fresh empty list is used; otherwise the caller's list
		// is kept by reference.
		if (data == null) {
			mData = new ArrayList<Teacher>(0);
		} else {
			mData = data;
		}
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ItemHolder holder = null;
		if (view == null) {
			holder = new ItemHolder();
			view = mInflater.inflate(R.layout.voter_add_teacher_item, null);
			holder.image = (ImageView) view.findViewById(R.id.image);
			holder.check = (CheckBox) view.findViewById(R.id.check);
			// The listener is set only when the row is inflated; it relies on the tag, not on the
			// position, to know which teacher changed.
			holder.check.setOnCheckedChangeListener(this);
			holder.name = (TextView) view.findViewById(R.id.name);
			view.setTag(holder);
		} else {
			holder = (ItemHolder) view.getTag();
		}
		Teacher data = mData.get(position);
		holder.name.setText(data.name);
		Boolean checked = mChecked.get(data.id);
		// The tag is set before setChecked because restoring state on a recycled row can fire
		// onCheckedChanged. With the new id already in place, the restored value lands on the
		// teacher now shown rather than the previous one.
		holder.check.setTag(data.id);
		holder.check.setChecked(checked != null && checked.booleanValue());
		return view;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		String id = (String) buttonView.getTag();
		mChecked.put(id, isChecked);
		if (mSumChangedListener != null) {
			// The listener receives a fresh full list on every change, including changes caused by
			// rebinding a row.
			mSumChangedListener.onTeacherChanged(getChecked());
		}
	}

	/**
	 * Results follow the order of mData. Ids checked earlier that no longer match any teacher in
	 * mData are ignored.
	 */
	private ArrayList<Teacher> getChecked() {
		ArrayList<Teacher> result = new ArrayList<Teacher>();
		for (Teacher teacher : mData) {
			Boolean checked = mChecked.get(teacher.id);
			if (checked != null && checked.booleanValue()) {
				result.add(teacher);
			}
		}
		return result;
	}

	public void setOnSumChangedListener(OnSumChangedListener l) {
		mSumChangedListener = l;
	}

	/**
	 * 子项容器
	 */
	class ItemHolder {
		ImageView image;
		CheckBox check;
		TextView name;
	}
}
