/*
 * Abstract adapter that binds CommonListItemHolder records (icon, title, date, to, content) to
 * rows whose layout a subclass supplies. For a new row getView inflates getResourceLayout, looks
 * up the shared views, lets initLayout add its own, and caches the holder in the row tag. On every
 * call it then binds the common fields and finally calls setData for data specific to the
 * subclass.
 */
package cn.dallator.xxt2.framework.adpater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dallator.xxt2.framework.pojos.holder.CommonListItemHolder;

import java.util.ArrayList;

/**
 * 列表界面通用Adpater
 */
public abstract class CommonListAdapter extends BaseAdapter {
    private final LayoutInflater mInflater;
    private final ArrayList<CommonListItemHolder> mData;

    public CommonListAdapter(Context context, ArrayList<CommonListItemHolder> chList) {
        mInflater = LayoutInflater.from(context);
        // A null list becomes an empty one, so the adapter shows zero rows instead of failing.
        if (chList == null) {
			chList = new ArrayList<CommonListItemHolder>(0);
		}
        mData = chList;
    }

    @Override
    public int getCount() {
        return mData.size();

    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);

    }

    @Override
    public long getItemId(int position) {
        return position;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	CommonListHolder holder = null;
        if (convertView == null) {
            // Called for each newly inflated row, so a subclass should return the same layout
            // every time; a recycled row's holder was built for whatever layout it was inflated
            // from.
            convertView = mInflater.inflate(getResourceLayout(), null);
            holder = new CommonListHolder();
            holder.icon = (ImageView) convertView.findViewById(0);
            holder.title = (TextView) convertView.findViewById(0);
            holder.date = (TextView) convertView.findViewById(0);
            holder.to = (TextView) convertView.findViewById(0);
            holder.content = (TextView) convertView.findViewById(0);
            // Runs before setTag, so views a subclass finds here are cached with the holder and
            // reused for recycled rows.
            initLayout(convertView, holder);
            convertView.setTag(holder);
        } else {
        	holder = (CommonListHolder) convertView.getTag();
        }
        CommonListItemHolder commonListItemHolder = mData.get(position);
        holder.icon.setImageResource(commonListItemHolder.imageId);
        holder.title.setText(commonListItemHolder.title);
        holder.date.setText(commonListItemHolder.date);
        holder.to.setText(commonListItemHolder.to);
        holder.content.setText(commonListItemHolder.content);
        // 设置item里特别的数据
        setData(commonListItemHolder, holder);
        return convertView;
    }
    
    /**
     * <子类设置对应布局>
     */
	protected abstract int getResourceLayout();

	/**
	 * @param convertView
	 * @param holder
	 */
	protected void initLayout(View convertView, CommonListHolder holder) {
		
	}
	
	/**
	 * <设置特别数据>
	 * @param holder 
	 * @param commonListItemHolder 
	 */
	protected void setData(CommonListItemHolder commonListItemHolder, CommonListHolder holder){
		
	}
    public static class CommonListHolder {
        ImageView icon;
        TextView title;
        TextView date;
        TextView to;
        TextView content;
    }
}
