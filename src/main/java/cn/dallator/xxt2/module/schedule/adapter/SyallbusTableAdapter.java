/*
 * Lays out one time section of the timetable as rows of five equal-width columns, Monday to
 * Friday. Each row map gives the cell texts under the keys "Mon" to "Fri". Column width is fixed
 * once in the constructor from the display width, and applied only when a row view is first
 * inflated, so recycled views keep the sizing they were created with.
 */
package cn.dallator.xxt2.module.schedule.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dallator.xxt2.R;

import java.util.List;
import java.util.Map;

/**
 * 课程表内部的表的adapter
 */
public class SyallbusTableAdapter extends BaseAdapter{
	
	private Context context;
	private List<Map<String,String>> list;
	private LayoutInflater inflater;
	/**
	 * One fifth of the default display width in pixels, with integer division: a 1080 px display
	 * gives 216, and 1082 also gives 216.
	 */
	private int width;

	/**
	 * 构造函数
	 */
	public SyallbusTableAdapter(Context context,List<Map<String,String>> list)
	{
		this.context =context;
		this.list = list;
		inflater = LayoutInflater.from(context);
		// The cast needs the context to be an Activity; any other Context throws
		// ClassCastException here.
		WindowManager wm = ((Activity)context).getWindowManager(); 
		width = wm.getDefaultDisplay().getWidth();
		width = width/5;
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 重写getView方法
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		ViewHolder viewHolder;
		if(convertView==null)
		{
			convertView = inflater.inflate(R.layout.syallbus_table_list, null);
			viewHolder = new 	ViewHolder();
			viewHolder.oneTitle = (TextView) convertView.findViewById(R.id.syallbusListTitle1);
			viewHolder.twoTitle = (TextView) convertView.findViewById(R.id.syallbusListTitle2);
			viewHolder.threeTitle = (TextView) convertView.findViewById(R.id.syallbusListTitle3);
			viewHolder.fourTitle = (TextView) convertView.findViewById(R.id.syallbusListTitle4);
			viewHolder.fiveTitle = (TextView) convertView.findViewById(R.id.syallbusListTitle5);
			viewHolder.oneLayout = (LinearLayout) convertView.findViewById(R.id.syallbusLayout1);
			viewHolder.twoLayout = (LinearLayout) convertView.findViewById(R.id.syallbusLayout2);
			viewHolder.threeLayout = (LinearLayout) convertView.findViewById(R.id.syallbusLayout3);
			viewHolder.fourLayout = (LinearLayout) convertView.findViewById(R.id.syallbusLayout4);
			viewHolder.fiveLayout = (LinearLayout) convertView.findViewById(R.id.syallbusLayout5);
			// Each column gets the fixed width and MATCH_PARENT height, replacing the layout's own
			// params; this runs only on inflate, since recycled views already carry it.
			viewHolder.oneLayout.setLayoutParams(new LinearLayout.LayoutParams(width,LinearLayout.LayoutParams.MATCH_PARENT));
			viewHolder.twoLayout.setLayoutParams(new LinearLayout.LayoutParams(width,LinearLayout.LayoutParams.MATCH_PARENT));
			viewHolder.threeLayout.setLayoutParams(new LinearLayout.LayoutParams(width,LinearLayout.LayoutParams.MATCH_PARENT));
			viewHolder.fourLayout.setLayoutParams(new LinearLayout.LayoutParams(width,LinearLayout.LayoutParams.MATCH_PARENT));
			viewHolder.fiveLayout.setLayoutParams(new LinearLayout.LayoutParams(width,LinearLayout.LayoutParams.MATCH_PARENT));
			convertView.setTag(viewHolder);
		}
		else
		{ 
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// A key missing from the map gives null, which TextView shows as empty text, so a day
		// without a class leaves its cell blank.
		Map<String,String> map = list.get(position);
		viewHolder.oneTitle.setText(map.get("Mon"));
		viewHolder.twoTitle.setText(map.get("Tue"));
		viewHolder.threeTitle.setText(map.get("Wed"));
		viewHolder.fourTitle.setText(map.get("Thu"));
		viewHolder.fiveTitle.setText(map.get("Fri"));
		return convertView;
	}

	/**
	 * 内部holder
	 */
	public class ViewHolder{
		TextView oneTitle;
		TextView twoTitle;
		TextView threeTitle;
		TextView fourTitle;
		TextView fiveTitle;
		LinearLayout oneLayout;
		LinearLayout twoLayout;
		LinearLayout threeLayout;
		LinearLayout fourLayout;
		LinearLayout fiveLayout;
	}
}
