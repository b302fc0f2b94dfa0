/*
 * Adapter that lists group names as text rows, reusing the comment_item layout with its numbering
 * view hidden. A null list is replaced by an empty one, so getCount and getView never see null.
 * Rows are recycled through a Holder stored in the view tag, so findViewById runs only once per
 * row view.
 */
package cn.dallator.xxt2.module.template.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.dallator.xxt2.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 模板分组列表的Adapter，每行显示一个分组名称
 */
public class TemplateListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<String> names;

	public TemplateListAdapter(Context context, List<String> names) {
		this.inflater = LayoutInflater.from(context);
		// The caller's list is kept by reference, so later edits to it show after
		// notifyDataSetChanged.
		if (names != null) {
			this.names = names;
		} else {
			this.names = new ArrayList<String>();
		}
	}

	@Override
	public int getCount() {
		return names.size();
	}

	@Override
	public Object getItem(int position) {
		return names.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.comment_item, null);
			holder = new Holder();
			holder.name = (TextView) convertView.findViewById(R.id.comment_item_tv);
			// 分组行不显示序号
			convertView.findViewById(R.id.template_item_tv).setVisibility(View.GONE);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.name.setText(names.get(position));
		return convertView;
	}

	/**
	 * Caches the name TextView on the row view's tag.
	 */
	class Holder {
		TextView name;
	}
}
