/*
 * A list dialog with a title, one row per given string and an item click listener, which touches
 * outside cannot cancel. Only the four-argument constructor stores the context, title, items and
 * listener that onCreate and the adapter read. The listener gets each row's position, which is the
 * index into the items array.
 */
package cn.dallator.xxt2.view.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.dallator.xxt2.R;

import java.util.Arrays;
import java.util.List;

public class SettingDialog extends Dialog {

	private Context mContext;
	private TextView mTitleTv;
	private String title;
	private ListView mListView;
	private List<String> items;
	private AdapterView.OnItemClickListener listener;
	public SettingDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	public SettingDialog(Context context, int theme) {
		super(context, R.style.NotiDialog);
	}
	
	public SettingDialog(Context context, String title, String[] items, AdapterView.OnItemClickListener listener) {
		super(context, R.style.NotiDialog);
		this.mContext = context;
		this.title = title;
		// Arrays.asList keeps a fixed-size list backed by the caller's array.
		this.items = Arrays.asList(items);
		this.listener = listener;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_dialog_view);	
		mTitleTv = (TextView) findViewById(R.id.setting_dialog_tv);
		mTitleTv.setText(title);
		mListView = (ListView) findViewById(R.id.seting_dialog_listview);
		// The adapter's inflater is taken from mContext when the adapter is built here.
		ListAdapter mAdapter = new ListAdapter();
		mListView.setAdapter(mAdapter);
		//事件监听
		mListView.setOnItemClickListener(listener);
		setCanceledOnTouchOutside(false);
	}
	
	class ListAdapter extends BaseAdapter{ 
		private LayoutInflater inFlater = LayoutInflater.from(mContext);
		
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
			// Ids are just positions, so the click listener's id and position agree.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycled rows keep their views in a ViewHolder tag, so findViewById runs only when a
			// row is first inflated.
			if(convertView == null){
				holder = new ViewHolder();
				convertView = inFlater.inflate(R.layout.setting_item_view, null);
				holder.mTextView = (TextView) convertView.findViewById(R.id.setting_dialog_tv);
				holder.mLayout = (LinearLayout) convertView.findViewById(R.id.setting_dialog_layout);
				convertView.setTag(holder);		
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			// The background is set again on every bind, so recycled rows look the same as new
			// ones.
			holder.mLayout.setBackgroundResource(R.drawable.blue_btn_selector);
			holder.mTextView.setText(items.get(position));//填入item的Text内容
			return convertView;
		}

		class ViewHolder{
			TextView mTextView;
			LinearLayout mLayout;
		}
	}
}
