/*
 * Shows a list of score lines as one plain text row per item, built in code rather than from a
 * layout. The list is held by reference, so changes to it appear after notifyDataSetChanged. A
 * null list counts as empty in getCount.
 */
package cn.dallator.xxt2.module.scoreline.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.dallator.xxt2.module.scoreline.pojo.result.ScoreLineResult;

import java.util.List;

/**
 * 分数线类型列表，每行显示分数线名称。
 */
public class ScoreLineAdapter extends BaseAdapter {
	private Context mContext;
	private List<ScoreLineResult.ScoreLine> mList;

	public ScoreLineAdapter(Context context, List<ScoreLineResult.ScoreLine> list) {
		this.mContext = context;
		this.mList = list;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv;
		// A row view is built only once and then reused; a recycled row is just cast back and
		// given new text.
		if (convertView == null) {
			float density = mContext.getResources().getDisplayMetrics().density;
			// Converts 12 dp to pixels with rounding: at density 2.0, 12 * 2.0 + 0.5 = 24.5, which
			// is cast to 24 px. The 48 dp minimum height becomes 96 px the same way.
			int pad = (int) (12 * density + 0.5f);
			tv = new TextView(mContext);
			tv.setLayoutParams(new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			tv.setMinHeight((int) (48 * density + 0.5f));
			tv.setGravity(Gravity.CENTER_VERTICAL);
			tv.setPadding(pad, pad, pad, pad);
			tv.setTextColor(Color.BLACK);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			convertView = tv;
		} else {
			tv = (TextView) convertView;
		}
		String name = mList.get(position).Scorelinename;
		// A null name shows as empty text, so a recycled row never keeps the previous item's name.
		tv.setText(name == null ? "" : name);
		return convertView;
	}
}
