/*
 * Lists ClassListResult.Classes in a ListView with a checkbox image on each row, and shows a grade
 * header above the first row of each run of equal Gname values. Tapping a row's click area toggles
 * that class's isCheck flag. After every toggle the selection list is rebuilt by scanning the
 * whole list, so it always matches the flags and keeps list order. getClassgroups exposes that
 * selection to callers.
 */
package cn.dallator.xxt2.module.common.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dallator.xxt2.R;
import cn.dallator.xxt2.module.info.pojo.result.ClassListResult;

import java.util.ArrayList;
import java.util.List;

public class StudentAdapter extends BaseAdapter {

	private static final String TAG = StudentAdapter.class.getSimpleName();
	
	/**
	 * Classes currently checked, in the same order as mList.
	 */
	private List<ClassListResult.Classes> mSelectList;

	private List<ClassListResult.Classes> mList;
	
	public boolean isEdit = false;

	private LayoutInflater mInflater;

	private Context mContext;

	/**
	 * The selection is seeded from isCheck flags that are already set on the incoming list, so
	 * preselected classes count as chosen before any tap.
	 */
	public StudentAdapter(Context context, List<ClassListResult.Classes> list) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		mSelectList = new ArrayList<ClassListResult.Classes>();
		if (list != null) {
			mList = list;
			for (ClassListResult.Classes classes : mList) {
				if (classes.isCheck) {
					mSelectList.add(classes);
				}
			}
		} else {
			mList = new ArrayList<ClassListResult.Classes>();
		}
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (null == convertView) {
			// ViewHolder is local here, unlike in the other adapters, so each bind uses its own
			// reference.
			convertView = mInflater.inflate(R.layout.student_list_item, null);
			holder = new ViewHolder();
			holder.mLeftImg = (ImageView) convertView.findViewById(R.id.student_list_left_img);
			holder.mClassTv = (TextView) convertView.findViewById(R.id.student_list_class_tv);
			holder.mGradeTv = (TextView) convertView.findViewById(R.id.sl_gradeItem_gName);
			holder.mGradeLayout = (RelativeLayout) convertView.findViewById(R.id.student_grade_layout);
			holder.mClickLayout = (RelativeLayout) convertView.findViewById(R.id.student_list_clickLayout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.mClassTv.setText(mList.get(position).Cname);
		String currentStr = mList.get(position).Gname;
		String previewStr = "";
		// Row 0 has no previous row and keeps the empty string, which sends it to the branch that
		// always shows a header.
		if (position >= 1) {
			previewStr = mList.get(position - 1).Gname;
		}

		// Show the grade header only where the grade changes from the previous row
		if (!TextUtils.isEmpty(previewStr)) {

			// For Gname values A, A, B the header shows on rows 0 and 2 and is hidden on row 1.
			if (!currentStr.equals(previewStr)) {
				holder.mGradeLayout.setVisibility(View.VISIBLE);

				holder.mGradeTv.setText(currentStr);
			} else {
				holder.mGradeLayout.setVisibility(View.GONE);
			}
		} else {
			holder.mGradeLayout.setVisibility(View.VISIBLE);
			holder.mGradeTv.setText(currentStr);
		}

		// The checkbox image is set from the flag on every bind, because a recycled row may still
		// show another class's state.
		if (mList.get(position).isCheck) {
			holder.mLeftImg.setImageResource(R.drawable.table_opt_s);
		} else {
			holder.mLeftImg.setImageResource(R.drawable.table_opt);
		}
		// The listener goes on the inner click layout rather than the whole row and captures the
		// final position of this bind.
		holder.mClickLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isEdit = true;
				if (mList.get(position).isCheck) {
					mList.get(position).isCheck = false;
				} else {

					mList.get(position).isCheck = true;
				}
				// Rebuilding from mList instead of adding or removing one entry keeps the
				// selection in list order and free of duplicates.
				mSelectList.clear();
				for (ClassListResult.Classes classes : mList) {
					if (classes.isCheck) {
						mSelectList.add(classes);
					}
				}
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	/**
	 * Returns the live selection list, which is replaced in place after every toggle.
	 */
	public  List<ClassListResult.Classes> getClassgroups(){

		return mSelectList;
	}

	private class ViewHolder {
		TextView mGradeTv;
		ImageView mLeftImg;
		TextView mClassTv;
		RelativeLayout mGradeLayout;
		RelativeLayout mClickLayout;
	}
}
