/*
 * Adapts a list of ClassResult.Classgroup entries for a ListView, showing each group's Classname
 * in the shared student_list_item row layout. Rows are recycled through a ViewHolder kept as the
 * row view's tag. Each bind hides the grade header and the left image and shows the flag button,
 * so a row shows only the class name and that button.
 */
package cn.dallator.xxt2.module.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dallator.xxt2.R;
import cn.dallator.xxt2.module.info.pojo.result.ClassResult;

import java.util.List;

public class SelectClassAdapter extends BaseAdapter {
    
    private LayoutInflater inflater;
    
    /**
     * Reassigned on every getView call, so it only ever refers to the row currently being bound.
     */
    private ViewHolder holder;
    
    private Context context;
    
    private List<ClassResult.Classgroup> items;
    public SelectClassAdapter(Context context, List<ClassResult.Classgroup> items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(this.context);
    }
    
    /**
     * Only swaps the list reference. The ListView redraws only after notifyDataSetChanged is
     * called on this adapter.
     */
    public void setList(List<ClassResult.Classgroup> items) {
        this.items = items;
    }
    
    @Override
    public int getCount() {
        // A null list counts as empty, so the ListView never asks getItem for a position in it.
        return items != null?items.size():0;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ClassResult.Classgroup item = (ClassResult.Classgroup) getItem(position);
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.student_list_item, null);
            holder = new ViewHolder();
            holder.mClassLayout = (RelativeLayout)convertView.findViewById(R.id.student_grade_layout);
            holder.mLeftImg = (ImageView) convertView.findViewById(R.id.student_list_left_img);
            holder.mClassTv = (TextView) convertView.findViewById(R.id.student_list_class_tv);
            holder.student_list_flag = (Button)convertView.findViewById(R.id.student_list_flag);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        // Visibility is set on every bind, not only at inflation, because a recycled row keeps
        // whatever state it was last given.
        holder.student_list_flag.setVisibility(View.VISIBLE);
        // INVISIBLE keeps the image's space so the name stays aligned, while GONE on the header
        // layout removes it from the row entirely.
        holder.mLeftImg.setVisibility(View.INVISIBLE);
        holder.mClassLayout.setVisibility(View.GONE);
        holder.mClassTv.setText(item.Classname);
        return convertView;
    }
    
    private class ViewHolder {
        RelativeLayout mClassLayout;
        ImageView mLeftImg;
        TextView mClassTv;
        Button student_list_flag;
    }

}
