/*
 * Drives the schedule editor: one row per time section titled from time, each holding a
 * ListViewItemAdapter over that section's subject list plus an add button. Every bind makes a new
 * child adapter, records it in mEditList and hands it this adapter so a child delete can redraw
 * the whole editor. The add button opens AddClassNameActivity with classId "-1". isEdit() reports
 * whether anything was touched by checking every recorded child's flag and then its own.
 */
package cn.dallator.xxt2.module.schedule.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.dallator.xxt2.R;
import cn.dallator.xxt2.module.schedule.activity.AddClassNameActivity;
import cn.dallator.xxt2.module.schedule.view.MyListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 课表编辑的adapter
 */
public class SyallbusEditAdapter extends BaseAdapter{
	private Context context;
	private LayoutInflater inflater;
	private List<List<Map<String,String>>> list;
	/**
	 * Read by position in getView, so it titles up to three sections.
	 */
	private String[] time ={"上午","下午","晚上"};
	/**
	 * Always equal to this; given to each child so its click listeners can call back into this
	 * adapter.
	 */
	private SyallbusEditAdapter syallbusEditAdapter;
	private int currentPage;
	private final String TAG = "lele";
	private boolean isEdit = false;
	/**
	 * Grows by one on every getView call, so isEdit() also polls children from earlier binds.
	 */
	private List<ListViewItemAdapter> mEditList = new ArrayList<ListViewItemAdapter>();
	
	public SyallbusEditAdapter(Context context,List<List<Map<String,String>>> list,int currentPage)
	{
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.list = list;
		syallbusEditAdapter = this;
		this.currentPage = currentPage;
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
	 * 编辑界面
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup group) {
		ViewHolder viewHolder;
		if(convertView==null)
		{
			convertView = inflater.inflate(R.layout.syallbus_edit_adapter,null);
			viewHolder = new ViewHolder();
			viewHolder.timeTitle = (TextView) convertView.findViewById(R.id.syallbusAdapterTime);
			viewHolder.classNum = (TextView) convertView.findViewById(R.id.syallbusAdapterNumVisible);
			viewHolder.addClass = (ImageButton) convertView.findViewById(R.id.syallbusAdapterAddName);
			viewHolder.listView = (MyListView) convertView.findViewById(R.id.syallbusAdapterList);
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		viewHolder.timeTitle.setText(time[position]);
		ListViewItemAdapter mAdapter = new ListViewItemAdapter(context,list.get(position),
				syallbusEditAdapter,currentPage,position);
		mEditList.add(mAdapter);
		viewHolder.listView.setAdapter(mAdapter);
		// Shows the number the next added subject would get: a section with 2 subjects shows "3",
		// matching the child's 1-based numbering.
		viewHolder.classNum.setText(list.get(position).size()+1+"");
		final String positions = String.valueOf(position);
		viewHolder.addClass.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,AddClassNameActivity.class);
				intent.putExtra("currentPage", String.valueOf(currentPage));
				intent.putExtra("position",positions);
				// "-1" marks a new entry, where child rows send their own row index.
				intent.putExtra("classId", "-1");
				isEdit = true;
				context.startActivity(intent);
			}
		});
		
		return convertView;
	}
	/**
	 * 编辑界面内容
	 */
	public class ViewHolder{
		TextView timeTitle;
		TextView classNum;
		ImageButton addClass;
		MyListView listView;
	}
	/**
	 * 判断edit状态
	 */
	public boolean isEdit(){
		// Returns true as soon as any recorded child reports a change; otherwise falls back to
		// this adapter's own flag, which only the add button sets.
		for(int i=0; i<mEditList.size(); i++){
			if(mEditList.get(i).isEdit){
				return true;
			}
		}
		return isEdit;
	}

}
