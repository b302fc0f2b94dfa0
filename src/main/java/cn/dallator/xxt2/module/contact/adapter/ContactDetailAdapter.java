/*
 * A list adapter for the contacts of one group, with optional checkboxes for multi-select. getView
 * shows the name plus title, a portrait and the subject. A row whose aisClicked flag is set also
 * gets the send/dial panel from the base class, animated only the first time, which is tracked in
 * aisShowed. Checkbox changes write isSelected back into the contact and report the total selected
 * count to the listener. The list passed in is kept and changed in place by replaceAll and clear.
 */
package cn.dallator.xxt2.module.contact.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dallator.xxt2.R;
import cn.dallator.xxt2.module.contact.pojo.CommonContactGroupBean;
import cn.dallator.xxt2.utils.download.ImageWorker;

import java.util.ArrayList;
import java.util.List;

public class ContactDetailAdapter extends AbstractContactAdapter implements CompoundButton.OnCheckedChangeListener {
	/**
	 * Receives the number of contacts whose isSelected is true, after each checkbox change.
	 */
	public static interface OnItemSelectedListener {
		void onSelected(int selected);
	}

    /**
     * Holds the caller's own list when one is given, so changes made here (replaceAll, clear) and
     * by the caller are shared.
     */
    private final ArrayList<CommonContactGroupBean.Contact> mData;
    private final boolean mIsTeacherData;//是老师的数据还是学生家长的数据(接口有区别)
    private final boolean mIsMultiSeletect;//是否可以多选
    private OnItemSelectedListener mSelectedListener;
    
    /**
     * Caches a row's child views in its tag so recycled rows skip findViewById.
     */
    public class ViewHolder {
        LinearLayout commonContainer;
        ImageView icon;
        TextView name;
        TextView job;
        CheckBox check;
        LinearLayout container;
    }
    
    public ContactDetailAdapter(ImageWorker imageWorker, Context context,
    		ArrayList<CommonContactGroupBean.Contact> group, boolean isClassData, 
    		boolean isMutilSelect) {
    	super(imageWorker, context);
    	
    	// A null list becomes an empty one, so getCount and the other methods never deal with
    	// null.
    	if(group == null) {
    		mData = new ArrayList<CommonContactGroupBean.Contact>(0);
    	} else {
    		this.mData = group;
    	}
    	this.mIsTeacherData = isClassData;
    	this.mIsMultiSeletect = isMutilSelect;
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
        // Position is used as the id, so ids follow list order and change after replaceAll.
        return position;
    }

    @SuppressWarnings("deprecation")
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	final CommonContactGroupBean.Contact contact = mData.get(position);
    	ViewHolder h;
    	if (convertView == null) {
            convertView = mInflater.inflate(R.layout.commmonwk_list_item, null);
            h = new ViewHolder();
    		h.commonContainer = (LinearLayout) convertView.findViewById(R.id.common_container);
            h.icon = (ImageView) convertView.findViewById(R.id.item_pic);
            h.name = (TextView) convertView.findViewById(R.id.item_name);
            h.check = (CheckBox) convertView.findViewById(R.id.is_select);
            //是否可以多选
            if (mIsMultiSeletect) {
            	h.check.setVisibility(View.VISIBLE);
            	h.check.setOnCheckedChangeListener(this);
			} else {
                h.check.setVisibility(View.GONE);
			}
            h.job = (TextView) convertView.findViewById(R.id.item_job);
            h.job.setVisibility(View.VISIBLE);
            h.container = (LinearLayout) convertView.findViewById(R.id.container);
    		convertView.setTag(h);
    	} else {
    		h = (ViewHolder) convertView.getTag();
    	}
    	
        //名字
        StringBuilder n = new StringBuilder(contact.aname);
        if (!"".equals(contact.atitle)) {
			n.append("  " + contact.atitle);
		}
        h.name.setText(n);
        //头像
        boolean isDefault = contact.photo < 10000;
        // The position tag is set on every bind, recycled or not, so it always matches the row
        // being shown.
        h.icon.setTag(Integer.valueOf(position));
        if (isDefault) {
            h.icon.setImageResource(R.drawable.default_portrait);
        } else {
        	// Teacher data keys the image by aid, other data by sid.
        	setImage(h.icon, mIsTeacherData ? contact.aid : contact.sid,
        			contact.photo, true);
        }
        //职业
        h.job.setText(contact.subject);
        //复选款
        if (mIsMultiSeletect) {
            // The tag is set before setChecked; if a recycled box changes state, onCheckedChanged
            // reads this position and writes back the same value as contact.isSelected, so no
            // contact is altered by mistake.
            h.check.setTag(Integer.valueOf(position));
        	h.check.setChecked(contact.isSelected);
		} 
        //显示内容
        LinearLayout ll = h.container;
        LinearLayout common = h.commonContainer;
        Context c = mContext;
        if (contact.aisClicked) {
        	// The container is emptied before adding, so a recycled row never holds two panels.
        	ll.removeAllViews();
        	Tag tag = new Tag();
        	tag.desc = contact.atitle;
        	tag.id = contact.aid;
        	tag.tel = contact.atel;
        	//是否是老师的信息
        	tag.title = mIsTeacherData ? 1 : 0;
        	tag.name = contact.aname;
        	tag.isDefault = isDefault;
        	tag.photo = contact.photo;
        	tag.sid = contact.sid;
    		View v = inflaterMessageAndDialView(tag);
    		if (!contact.aisShowed) {
    			//只有在第一次显示才使用动画，重复显示使用时直接显示内容
    			v.setVisibility(View.INVISIBLE);
    			v.startAnimation(mExpandAnim);
    			// Marked shown so later binds of the same expanded contact add the panel without
    			// animating again.
    			contact.aisShowed = true;
    		}
    		ll.addView(v);
    		common.setBackgroundResource(R.drawable.contact_list_item_selector);
		} else {
		    if (contact.aisShowed) {
		    	// Collapsing resets the flag, so expanding this contact again animates once more.
		    	contact.aisShowed = false;
			}
		    ll.removeAllViews();
    		common.setBackgroundColor(c.getResources().getColor(R.color.transparent));
		}
        return convertView;
    }

	public void replaceAll(List<CommonContactGroupBean.Contact> group) {
		// If group is the adapter's own list, clearing it first would empty both, so copying is
		// skipped and only a refresh is sent; a different group must be non-null, since
		// addAll(null) throws.
		if (mData != group) {
			mData.clear();
			mData.addAll(group);
		}
		this.notifyDataSetChanged();
	}

	/* (non-Javadoc)
	 * @see cn.dallator.xxt2.module.contact.adapter.AbstractContactAdapter#clear()
	 */
	@Override
	public void clear() {
		// The list is shared with the caller, so the caller's list is emptied too; super.clear
		// then closes any dial dialog.
		if (mData != null) {
			mData.clear();
		}
		super.clear();
	}
	
	/* (non-Javadoc)
	 * @see android.widget.CompoundButton.OnCheckedChangeListener#onCheckedChanged(android.widget.CompoundButton, boolean)
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The tag is the row position set in getView; a checkbox without one is ignored.
		Integer value = (Integer) buttonView.getTag();
		if (value == null) {
			return;
		}
		CommonContactGroupBean.Contact contact = mData.get(value);
		contact.isSelected = isChecked;
		if (mSelectedListener == null) {
			return;
		}
		
		// Counts across the whole list, not just visible rows; e.g. three checked contacts report
		// 3.
		int count = 0;
		for (CommonContactGroupBean.Contact ccg : mData) {
			if (ccg.isSelected) {
				count++;
			}
		}
		mSelectedListener.onSelected(count);
	}
	
	public void setOnItemSelectedListener(OnItemSelectedListener l) {
		mSelectedListener = l;
	}

	/**
	 * 判断s2是否是s1的子串
	 * @param s1
	 * @param s2
	 * @return true：是，false：否
	 */
	public static boolean containsString(String s1, String s2) {
		// Throws NullPointerException if either argument is null; an empty s2 always gives true.
		boolean flag = false;
		if (s1.contains(s2)) {
			flag = true;
		}
		return flag;
	}
}
