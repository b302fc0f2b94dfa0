/*
 * Shows meal comments in a list whose rows buildRow creates in code: a head line with the poster
 * name on the left and the post date on the right, above the comment text. The list is held by
 * reference and read at bind time, and setComments only swaps it, so the caller calls
 * notifyDataSetChanged afterwards. Views are reused through the ViewHolder stored in each row's
 * tag.
 */
package cn.dallator.xxt2.module.dailyfood.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dallator.xxt2.module.dailyfood.pojo.result.GetMealResult;

import java.util.List;

/**
 * 餐单评论列表：每行显示评论人、评论时间和内容。
 */
public class CommendAdapter extends BaseAdapter {
	private Context context;
	private List<GetMealResult.MealInfo.Posts> list;

	public CommendAdapter(Context context, List<GetMealResult.MealInfo.Posts> list) {
		this.context = context;
		this.list = list;
	}

	public void setComments(List<GetMealResult.MealInfo.Posts> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list is shown as empty rather than failing.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = buildRow(holder);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		GetMealResult.MealInfo.Posts post = list.get(position);
		// Null fields become empty text, and every field is set on every bind, so a reused row
		// never shows the previous post's values.
		holder.name.setText(post.Username == null ? "" : post.Username);
		holder.date.setText(post.Postdate == null ? "" : post.Postdate);
		holder.content.setText(post.Content == null ? "" : post.Content);
		return convertView;
	}

	/**
	 * 评论行：第一行为评论人与时间，第二行为评论内容
	 */
	private View buildRow(ViewHolder holder) {
		int pad = dip2px(8);
		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.VERTICAL);
		row.setPadding(pad, pad, pad, pad);

		LinearLayout head = new LinearLayout(context);
		head.setOrientation(LinearLayout.HORIZONTAL);
		holder.name = new TextView(context);
		holder.name.setTextColor(Color.parseColor("#2F7BC4"));
		holder.name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		// Width 0 with weight 1 gives the name all the space the date does not take, which keeps
		// the date at the right edge.
		head.addView(holder.name, new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		holder.date = new TextView(context);
		holder.date.setTextColor(Color.GRAY);
		holder.date.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		head.addView(holder.date, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		row.addView(head, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		holder.content = new TextView(context);
		holder.content.setTextColor(Color.BLACK);
		holder.content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		holder.content.setPadding(0, dip2px(4), 0, 0);
		row.addView(holder.content, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		return row;
	}

	private int dip2px(float dp) {
		// Adding 0.5 before the cast rounds to the nearest pixel: 8 dp at density 1.33 is 10.64,
		// plus 0.5 gives 11.14, so 11 px.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	static class ViewHolder {
		TextView name;
		TextView date;
		TextView content;
	}
}
