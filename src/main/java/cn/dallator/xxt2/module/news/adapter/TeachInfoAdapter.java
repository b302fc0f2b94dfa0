/*
 * Shows a list of news items, one row for each item of the list passed in at construction. getView
 * inflates the row layout only when no recycled view is passed in. It keeps the row's child views
 * in a ViewHolder stored as the view's tag, then fills in the title, description, comment count
 * and thumbnail for the current position. A thumbnail with a non-empty URL goes through the
 * inherited setImage, tagged with its position. An item without one shows a fixed drawable. The
 * inherited default image is set once, in the constructor.
 */
package cn.dallator.xxt2.module.news.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dallator.xxt2.R;
import cn.dallator.xxt2.module.common.adapter.AbstractImageAdapter;
import cn.dallator.xxt2.module.news.pojo.result.NewsListResult.NewsList;

import java.util.ArrayList;
import java.util.List;

public class TeachInfoAdapter extends AbstractImageAdapter {

    private LayoutInflater mInflater;
    private Context mContext;

    private List<NewsList> mList;

    public TeachInfoAdapter(Context context, List<NewsList> list) {
        this.mContext = context;
        mInflater = LayoutInflater.from(mContext);
        // A null list is replaced with an empty one, so getCount and getView have a list to work
        // on. A non-null list is kept as the same reference the caller passed, not a copy.
        if (list != null) {
            this.mList = list;
        } else {
            mList = new ArrayList<NewsList>();
        }
        setDefaultImage(R.drawable.load_image);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int pos) {
        return mList.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        // The position doubles as the item id, so ids follow list order and are not tied to a
        // particular news item.
        return pos;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.teach_info_item_view, null);
            holder = new ViewHolder();
            holder.icon = (ImageView)convertView.findViewById(R.id.teach_info_item_icon);
            holder.name = (TextView)convertView.findViewById(R.id.teach_info_item_name);
            holder.explain = (TextView)convertView.findViewById(R.id.teach_info_item_content);
            holder.mCommentCount = (TextView)convertView.findViewById(R.id.teach_info_item_comment);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder)convertView.getTag();
        }
        NewsList newsList = mList.get(position);
        holder.name.setText(newsList.Title);
        holder.explain.setText(newsList.Desc);
        if (!TextUtils.isEmpty(newsList.Minpic)) {
            holder.icon.setTag(position);
            setImage(holder.icon, newsList.Minpic, holder, position);
        } else {
            holder.icon.setImageResource(R.drawable.teach_no_image);
        }

        holder.mCommentCount.setText(newsList.Commcount + "条评论");
        return convertView;
    }


    class ViewHolder{
        ImageView icon;
        TextView name;
        TextView explain;
        TextView mCommentCount;
    }



}
