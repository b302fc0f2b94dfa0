/*
 * Feeds a ListView with one TextView row per group, built in code and labelled with the group name
 * and its member count.
 */
package cn.dallator.xxt2.module.contact.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.dallator.xxt2.module.contact.pojo.CommonContactGroupBean;

import java.util.ArrayList;

/**
 * Group list of the address book: one row per group, "groupName(n人)".
 * The caller's list is kept by reference, so the activity changes it in place and then calls
 * notifyDataSetChanged; clear() empties that same list.
 */
public class ContactGroupAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<CommonContactGroupBean> mData;

	public ContactGroupAdapter(Context context, ArrayList<CommonContactGroupBean> data) {
		this.mContext = context;
		this.mData = data;
	}

	/**
	 * Empties the shared list. The caller notifies after it has re-added what it keeps.
	 */
	public void clear() {
		// Does nothing when the adapter was built with a null list.
		if (mData != null) {
			mData.clear();
		}
	}

	@Override
	public int getCount() {
		// A null list shows as an empty list.
		return mData != null ? mData.size() : 0;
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
		TextView row;
		// The row is the TextView itself, so a reused view is simply cast back and no holder is
		// needed.
		if (convertView == null) {
			row = new TextView(mContext);
			float density = mContext.getResources().getDisplayMetrics().density;
			// Rows get 15 dp of side padding and a 50 dp minimum height; at density 2.0 these are
			// 30 px and 100 px, truncated.
			int padding = (int) (15 * density);
			row.setLayoutParams(new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			row.setMinHeight((int) (50 * density));
			row.setPadding(padding, 0, padding, 0);
			row.setGravity(Gravity.CENTER_VERTICAL);
			row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		} else {
			row = (TextView) convertView;
		}
		CommonContactGroupBean group = mData.get(position);
		// A group whose contacts list is null shows "(0人)"; a group named "Class 1" with 3
		// contacts shows "Class 1(3人)".
		int count = group.contacts != null ? group.contacts.size() : 0;
		row.setText(group.groupName + "(" + count + "人)");
		return row;
	}
}
