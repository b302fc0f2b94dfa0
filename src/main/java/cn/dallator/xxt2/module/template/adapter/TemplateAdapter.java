/*
 * Binds cached template entities to list rows showing each entity's Content and its 1-based
 * position. A null list is replaced by an empty one, so getCount returns 0; otherwise the caller's
 * list is held as given.
 */
package cn.dallator.xxt2.module.template.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.dallator.xxt2.R;
import cn.dallator.xxt2.module.template.entity.TemplateCacheEntity;
import cn.dallator.xxt2.utils.log.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 在校表现和作业缓存模板通用的Adapter
 *
 */
public class TemplateAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<TemplateCacheEntity> templates;
    private Context context;

    public TemplateAdapter(Context context, List<TemplateCacheEntity> templates) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        if (templates != null) {
            this.templates = templates;
        } else {
            this.templates = new ArrayList<TemplateCacheEntity>();
        }
    }

    @Override
    public int getCount() {
        return templates.size();
    }

    @Override
    public Object getItem(int position) {
        return templates.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;

        // A row is inflated only when no recycled view is passed in, and the Holder stored in its
        // tag saves repeated findViewById calls.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.comment_item, null);
            holder = new Holder();
            holder.tv = (TextView) convertView.findViewById(R.id.comment_item_tv);
            holder.mIndextTv = (TextView) convertView.findViewById(R.id.template_item_tv);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        TemplateCacheEntity t = templates.get(position);
        LogUtil.info("json", "content= " + t.Content);
        holder.tv.setText(t.Content);
        // The addition runs before the string join, so position 0 shows "1" and position 4 shows
        // "5".
        holder.mIndextTv.setText(position + 1 + "");

        return convertView;
    }

    class Holder {
        TextView tv;
        TextView mIndextTv;
    }
}
