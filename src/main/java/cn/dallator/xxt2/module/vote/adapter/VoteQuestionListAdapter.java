/*
 * Renders each survey question as a title followed by its options: radio buttons inside one
 * RadioGroup for a single-choice question, checkboxes for a multi-choice one. The option beans
 * hold the selection. Each button is tagged with its VoteQuestionItemBean, starts from
 * bean.isCheck, and writes every change back through onCheckedChanged, so a caller reads answers
 * from the data list rather than from the views.
 */
package cn.dallator.xxt2.module.vote.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.dallator.xxt2.R;
import cn.dallator.xxt2.module.vote.pojo.VoteQuestionItemBean;
import cn.dallator.xxt2.module.vote.pojo.VoteQuestionSetBean;

import java.util.ArrayList;

/**
 * 微调查详情adapter.
 * 
 */
public class VoteQuestionListAdapter extends BaseAdapter implements
		OnCheckedChangeListener {
	private LayoutInflater mInflater;// LayoutInflater
	private ArrayList<VoteQuestionSetBean> mData;// item数据集合
	private final Context mContext;

	public VoteQuestionListAdapter(Context context,
			ArrayList<VoteQuestionSetBean> data) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		if (data == null) {
			mData = new ArrayList<VoteQuestionSetBean>(0);
		} else {
			mData = data;
		}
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
		View view = convertView;
		ItemHolder holder = null;
		if (view == null) {
			holder = new ItemHolder();
			view = mInflater.inflate(R.layout.vote_question_list_item, null);
			holder.title = (TextView) view.findViewById(R.id.content);
			holder.items = (LinearLayout) view.findViewById(R.id.items);
			view.setTag(holder);
		} else {
			holder = (ItemHolder) view.getTag();
		}
		VoteQuestionSetBean data = mData.get(position);
		holder.title.setText(data.title);
		if (data.isSingle) {
		}
		ArrayList<VoteQuestionItemBean> items = data.items;
		if (items != null) {
			// Option buttons are never recycled: the container is emptied and a new button is
			// built for every option each time the row is bound.
			holder.items.removeAllViews();
			if (data.isSingle) {
				// Putting all options in one RadioGroup lets it keep at most one checked. Checking
				// another option unchecks the previous one, which fires onCheckedChanged with
				// false and clears that bean's isCheck.
				holder.items.addView(getSingleGroupView(items));
			} else {
				int size = items.size();
				for (int i = 0; i < size; i++) {
					VoteQuestionItemBean bean = items.get(i);
					holder.items.addView(getMultiChoiceView(bean));
				}
			}
		}
		return view;
	}

	/**
	 * 组装单选项
	 */
	private View getSingleGroupView(ArrayList<VoteQuestionItemBean> list) {
		RadioGroup group = new RadioGroup(mContext);
		for (VoteQuestionItemBean bean : list) {
			group.addView(getSingleChoiceView(bean));
		}
		return group;
	}

	/**
	 * 获取单选按钮
	 */
	private RadioButton getSingleChoiceView(VoteQuestionItemBean bean) {
		RadioButton check = new RadioButton(mContext);
		// Both the listener and the tag are in place before setChecked, so any callback it fires
		// only writes bean.isCheck back into the same bean.
		check.setOnCheckedChangeListener(this);
		check.setTag(bean);
		check.setButtonDrawable(R.drawable.vote_single_choice);
		check.setText(bean.content);
		check.setTextColor(Color.BLACK);
		check.setChecked(bean.isCheck);
		return check;
	}

	/**
	 * 获取多选按钮
	 */
	private CheckBox getMultiChoiceView(VoteQuestionItemBean bean) {
		CheckBox check = new CheckBox(mContext);
		// Same setup as the radio button, but without a group, so any number of options can stay
		// checked.
		check.setTag(bean);
		check.setOnCheckedChangeListener(this);
		check.setButtonDrawable(R.drawable.vote_multi_choice);
		check.setText(bean.content);
		check.setTextColor(Color.BLACK);
		check.setChecked(bean.isCheck);
		return check;
	}

	/**
	 * item项Holder.
	 * 
	 */
	class ItemHolder {
		TextView number;
		TextView title;// item题目
		LinearLayout items;// item选项
	}

	/**
	 * CompoundButton选中状态改变.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The tag is the option bean itself, so the answer is stored on the object shared with
		// mData and survives the buttons being rebuilt.
		VoteQuestionItemBean bean = (VoteQuestionItemBean) buttonView.getTag();
		bean.isCheck = isChecked;
	}

}
