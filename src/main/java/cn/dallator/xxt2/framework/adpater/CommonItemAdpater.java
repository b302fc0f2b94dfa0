/*
 * Adapter that shows CommonItemHolder records as rows with an icon, a title and a hint. Each new
 * row gets a view-holder stored in its tag, so recycled rows skip the child view lookups.
 */
package cn.dallator.xxt2.framework.adpater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dallator.xxt2.framework.pojos.holder.base.CommonItemHolder;

import java.util.ArrayList;

/**
 * 通用条目adpater
 */
public class CommonItemAdpater extends BaseAdapter {
    private final LayoutInflater mInflater;
    private final ArrayList<CommonItemHolder> mData;

    public CommonItemAdpater(Context context, ArrayList<CommonItemHolder> chList) {
        mInflater = LayoutInflater.from(context);
        // A null list is replaced by an empty one, so getCount returns 0 instead of throwing.
        if (chList == null) {
			chList = new ArrayList<CommonItemHolder>(0);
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
        // The position is the id, so ids move whenever items are added or removed ahead of a row.
        return position;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	ItemHolder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(0, null);
            holder = new ItemHolder();
            holder.imageView = (ImageView) convertView.findViewById(0);
            holder.name = (TextView) convertView.findViewById(0);
            holder.hint = (TextView) convertView.findViewById(0);
            convertView.setTag(holder);
        } else {
        	holder = (ItemHolder) convertView.getTag();
        }
        // Binding runs for fresh and recycled rows alike, so every field shown must be set here or
        // a reused row keeps the values of its previous item.
        CommonItemHolder commonItemHolder = mData.get(position);
        holder.name.setText(commonItemHolder.title);
        holder.hint.setText(commonItemHolder.hint);
        // An imageId of -1 means no resource image, and setImageResource is called only for other
        // values.
        if (commonItemHolder.imageId != -1) {
        	holder.imageView.setImageResource(commonItemHolder.imageId);
		}else {
			String url = commonItemHolder.imagePath;
		}
        return convertView;
    }
    
    public void clear(){
    	// mData is the list given to the constructor, so this empties the caller's list as well.
    	mData.clear();
    }

    static class ItemHolder {
        ImageView imageView;
        TextView name;
        TextView hint;
    }
}
