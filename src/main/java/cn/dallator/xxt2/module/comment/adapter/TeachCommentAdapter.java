/*
 * Builds each comment row in code rather than from a layout: a horizontal head with the poster
 * name and creation time sits above the comment text. The list is read at bind time, so after
 * changing it through setNewsComments the caller calls notifyDataSetChanged. Rows are reused
 * through the Holder stored in each row's tag.
 */
package cn.dallator.xxt2.module.comment.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dallator.xxt2.module.news.pojo.result.NewsCommentResult.NewsComment;

import java.util.ArrayList;
import java.util.List;

/**
 * Comments of one news item: poster and time on the first line, the comment below.
 */
public class TeachCommentAdapter extends BaseAdapter {

	private Context mContext;
	private List<NewsComment> mComments;

	public TeachCommentAdapter(Context context, List<NewsComment> comments) {
		this.mContext = context;
		setNewsComments(comments);
	}

	/**
	 * Kept by reference; a null list becomes an empty one.
	 */
	public void setNewsComments(List<NewsComment> comments) {
		if (comments != null) {
			this.mComments = comments;
		} else {
			this.mComments = new ArrayList<NewsComment>();
		}
	}

	@Override
	public int getCount() {
		return mComments.size();
	}

	@Override
	public Object getItem(int position) {
		return mComments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			float density = mContext.getResources().getDisplayMetrics().density;
			// Padding is 10 dp converted to pixels and truncated. At density 2.0 that is 20 px on
			// every side, and the comment text gets half of it, 10 px, as top padding.
			int padding = (int) (10 * density);
			LinearLayout row = new LinearLayout(mContext);
			row.setOrientation(LinearLayout.VERTICAL);
			row.setPadding(padding, padding, padding, padding);
			// AbsListView.LayoutParams is used because the row is a direct child of the list view.
			row.setLayoutParams(new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			LinearLayout head = new LinearLayout(mContext);
			head.setOrientation(LinearLayout.HORIZONTAL);
			holder = new Holder();
			holder.name = new TextView(mContext);
			holder.name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			holder.name.setTextColor(Color.parseColor("#3a7dc1"));
			// Width 0 with weight 1 lets the name take whatever space the time leaves, which keeps
			// the time at the right end of the same line.
			head.addView(holder.name, new LinearLayout.LayoutParams(0,
					ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			holder.time = new TextView(mContext);
			holder.time.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			holder.time.setTextColor(Color.GRAY);
			head.addView(holder.time, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			row.addView(head, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			holder.content = new TextView(mContext);
			holder.content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			holder.content.setTextColor(Color.parseColor("#505050"));
			holder.content.setPadding(0, padding / 2, 0, 0);
			row.addView(holder.content, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			row.setTag(holder);
			convertView = row;
		} else {
			holder = (Holder) convertView.getTag();
		}
		// All three texts are set on every bind, so a reused row never keeps the previous
		// comment's values.
		NewsComment comment = mComments.get(position);
		holder.name.setText(comment.Postname);
		holder.time.setText(comment.Createtime);
		holder.content.setText(comment.Content);
		return convertView;
	}

	private static class Holder {
		TextView name;
		TextView time;
		TextView content;
	}
}
