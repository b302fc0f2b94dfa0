/*
 * Renders the read-only timetable as one page per time section, each holding a nested MyListView
 * fed by a new SyallbusTableAdapter over that section's rows. Above every section but the first, a
 * label taken from time is shown when that section has rows and hidden when it is empty.
 */
package cn.dallator.xxt2.module.schedule.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.dallator.xxt2.R;
import cn.dallator.xxt2.module.schedule.view.MyListView;

import java.util.List;
import java.util.Map;

/**
 * 课程表的adapter
 */
public class SyallbusAdapter extends BaseAdapter{
	
	private List<List<Map<String,String>>> list;
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Read by position in getView, so it covers up to four sections; only the middle two hold
	 * label text.
	 */
	private String[] time = {"","休息","休息",""};

	public SyallbusAdapter(Context context,List<List<Map<String,String>>> list)
	{
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
	}
	/**
	 * 数量
	 */
	@Override
	public int getCount() {
		return list.size();
	}

	/**
	 * 内容
	 */
	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	/**
	 * id
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 参数模型
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if(convertView==null)
		{
			convertView = inflater.inflate(R.layout.syallbus_page, null);
			viewHolder = new ViewHolder();
			viewHolder.rest = (TextView) convertView.findViewById(R.id.syallbusRest);
			viewHolder.listView = (MyListView) convertView.findViewById(R.id.syallbusGridView);
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// A new inner adapter is built on every bind, recycled view or not, so the nested list
		// always shows list.get(position).
		SyallbusTableAdapter mAdapter = new SyallbusTableAdapter(context,list.get(position));
		viewHolder.listView.setAdapter(mAdapter);
		viewHolder.rest.setText(time[position]);
		// Example: position 1 with two rows shows "休息"; position 1 with no rows hides it; position
		// 0 is always hidden.
		if(position>0)
		{
			if(list.get(position).size()>0)
			{
				viewHolder.rest.setVisibility(View.VISIBLE);
			}
			else
			{
				viewHolder.rest.setVisibility(View.GONE);
			}
		}
		else
		{
			viewHolder.rest.setVisibility(View.GONE);
		}
		return convertView;
	}
	/**
	 * 参数类
	 */
	public class ViewHolder{
		TextView rest;
		MyListView listView;
	}

}
