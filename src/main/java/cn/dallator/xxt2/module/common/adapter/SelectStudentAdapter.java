/*
 * Adapts a list of ClassMemResult.Users for a ListView, reusing the student_list_item row layout
 * to show each user's Sname. Recycled rows carry their ViewHolder as the view tag. Each bind hides
 * the grade header and the left image, leaving only the name.
 */
package cn.dallator.xxt2.module.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dallator.xxt2.R;
import cn.dallator.xxt2.module.info.pojo.result.ClassMemResult;

import java.util.List;

public class SelectStudentAdapter extends BaseAdapter {
    
    private LayoutInflater inflater;
    
    private ViewHolder holder;
    
    private Context context;
    
    /**
     * May be null, and getCount then reports zero rows.
     */
    private List<ClassMemResult.Users> Users;
    
    public SelectStudentAdapter(Context context, List<ClassMemResult.Users> Users) {
        this.context = context;
        this.Users = Users;
        inflater = LayoutInflater.from(this.context);
    }
    /**
     * Replaces the reference without notifying; call notifyDataSetChanged afterwards so the list
     * redraws with the new users.
     */
    public void setList(List<ClassMemResult.Users> Users) {
        this.Users = Users;
    }
    @Override
    public int getCount() {
        return Users != null?Users.size():0;
    }

    @Override
    public Object getItem(int position) {
        return Users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ClassMemResult.Users item = (ClassMemResult.Users) getItem(position);
        if (null == convertView) {
            // Inflated without a parent, so the row root's own layout parameters are not taken
            // from the list.
            convertView = inflater.inflate(R.layout.student_list_item, null);
            holder = new ViewHolder();
            holder.mClassLayout = (RelativeLayout)convertView.findViewById(R.id.student_grade_layout);
            holder.mLeftImg = (ImageView) convertView.findViewById(R.id.student_list_left_img);
            holder.mClassTv = (TextView) convertView.findViewById(R.id.student_list_class_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        // Visibility is applied on every bind because a recycled row keeps the state it was last
        // given.
        holder.mLeftImg.setVisibility(View.INVISIBLE);
        holder.mClassLayout.setVisibility(View.GONE);
        holder.mClassTv.setText(item.Sname);
        return convertView;
    }
    
    private class ViewHolder {
        RelativeLayout mClassLayout;
        ImageView mLeftImg;
        TextView mClassTv;
    }

}
