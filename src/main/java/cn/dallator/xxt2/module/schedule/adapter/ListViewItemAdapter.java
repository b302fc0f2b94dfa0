/*
 * Shows one time section of the schedule editor as numbered rows, each with a subject name button
 * and a delete icon. Only the last row can be removed: its click takes the map out of the list
 * given by the parent, refreshes this list and asks the owning SyallbusEditAdapter to redraw.
 * Tapping a name opens AddClassNameActivity with page, section and row index as string extras.
 * Both clicks raise the public isEdit flag, which SyallbusEditAdapter.isEdit() polls.
 */
package cn.dallator.xxt2.module.schedule.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.dallator.xxt2.R;
import cn.dallator.xxt2.module.schedule.activity.AddClassNameActivity;

import java.util.List;
import java.util.Map;

/**
 * 科目编辑的内部的listview的adapter
 */
public class ListViewItemAdapter extends BaseAdapter{
	private Context context;
	/**
	 * Set true by a delete or a name tap and never reset here; the parent adapter reads it to
	 * learn whether anything was touched.
	 */
	public boolean isEdit;
	/**
	 * Rows of this section, shown by their "name" value; it is the same object as the parent's
	 * list.get(positionId), so removals here change the parent's data too.
	 */
	private List<Map<String,String>> list;
	private LayoutInflater inflater;
	private SyallbusEditAdapter syallbusEditAdapter;
	private int currentPage;
	/**
	 * Index of this section in the parent list, passed through unchanged as the "position" extra.
	 */
	private int positionId;
	private final String TAG = "lele";
	
	public ListViewItemAdapter(Context context,List<Map<String,String>> list,SyallbusEditAdapter syallbusEditAdapter,int currentPage,int positionId)
	{
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.list = list;
		this.syallbusEditAdapter = syallbusEditAdapter;
		this.currentPage = currentPage;
		this.positionId = positionId;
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
	 * 界面
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		ViewHolder viewHolder;
		if(convertView==null)
		{
			convertView = inflater.inflate(R.layout.syallbus_listview_item,null);
			viewHolder = new ViewHolder();
			viewHolder.classNum = (TextView) convertView.findViewById(R.id.syallbusAdapterNum);
			viewHolder.className = (Button) convertView.findViewById(R.id.syallbusAdapterName);
			viewHolder.delClass = (ImageButton) convertView.findViewById(R.id.syallbusAdapterDelBn);
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// Numbering is 1-based, so the row at position 0 shows "1".
		viewHolder.classNum.setText(position+1+"");
		viewHolder.className.setText(list.get(position).get("name"));
		
		// Only the last row gets the minus icon, in line with the delete listener; with 3 rows,
		// position 2 gets it and positions 0 and 1 get the other icon.
		if(position==list.size()-1)
		{
			viewHolder.delClass.setImageResource(R.drawable.vote_icon_minus);
		}
		else
		{
			viewHolder.delClass.setImageResource(R.drawable.vote_icon_no2);
		}
		final int positions = position;
		viewHolder.delClass.setOnClickListener(new View.OnClickListener() {//删除点击事件
			
			@Override
			public void onClick(View v) {
				// The size is read at click time, so only the row that is last at that moment is
				// removed; taps on other rows do nothing.
				if(positions==list.size()-1)
				{
					list.remove(positions);
					notifyDataSetChanged();
					isEdit =true;
					// The parent is redrawn so its "next number" label, derived from this
					// section's size, follows the removal.
					syallbusEditAdapter.notifyDataSetChanged();
				}
			}
		});
		
		viewHolder.className.setOnClickListener(new View.OnClickListener() {//跳转
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,AddClassNameActivity.class);
				intent.putExtra("subjectName", list.get(positions).get("name"));
				intent.putExtra("currentPage", String.valueOf(currentPage));
				intent.putExtra("position", String.valueOf(positionId));
				// The row index goes out as a string classId; the parent's add button sends "-1"
				// instead.
				intent.putExtra("classId", String.valueOf(positions));
				isEdit = true;
				context.startActivity(intent);
			}
		});
		
		return convertView;
	}
	
	/**
	 * 显示课表的内部的listview的item
	 */
	public class ViewHolder{
		TextView classNum;
		Button className;
		ImageButton delClass;
	}

}
