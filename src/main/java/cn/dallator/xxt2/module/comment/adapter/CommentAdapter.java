/*
 * Binds a list of Comment templates to rows inflated from comment_item, each showing the comment
 * text and its row number. Neither the constructor nor setList calls notifyDataSetChanged, so a
 * caller that replaces or changes the list must call it.
 */
package cn.dallator.xxt2.module.comment.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.dallator.xxt2.R;
import cn.dallator.xxt2.module.comment.entity.Comment;

import java.util.ArrayList;
import java.util.List;

/**
 * List of "在校表现" comment templates: the comment text and its one-based index.
 */
public class CommentAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<Comment> comments;

	public CommentAdapter(Context context, List<Comment> comments) {
		this.inflater = LayoutInflater.from(context);
		setList(comments);
	}

	/**
	 * Kept by reference; a null list becomes an empty one.
	 */
	public void setList(List<Comment> comments) {
		if (comments != null) {
			this.comments = comments;
		} else {
			this.comments = new ArrayList<Comment>();
		}
	}

	@Override
	public int getCount() {
		return comments.size();
	}

	@Override
	public Object getItem(int position) {
		return comments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// A row is inflated only when none is offered for reuse. The Holder kept in its tag saves
		// the two findViewById lookups on later binds.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.comment_item, null);
			holder = new Holder();
			holder.tv = (TextView) convertView.findViewById(R.id.comment_item_tv);
			holder.mIndexTv = (TextView) convertView.findViewById(R.id.template_item_tv);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		Comment comment = comments.get(position);
		// Comment holds the text parsed from Content (initCommentStr); until then Content is shown,
		// as the template screens do when a row is picked.
		if (!TextUtils.isEmpty(comment.Comment)) {
			holder.tv.setText(comment.Comment);
		} else {
			holder.tv.setText(comment.Content);
		}
		// Position is zero-based, so the first row shows "1". The number follows the list order,
		// not any field of Comment.
		holder.mIndexTv.setText(position + 1 + "");
		return convertView;
	}

	private static class Holder {
		TextView tv;
		TextView mIndexTv;
	}
}
