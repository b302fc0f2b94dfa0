/*
 * Expandable list adapter for one year of college entrance exam score lines. Each group is a
 * YearExam titled by its Typename, with a header row and then one row per item showing Batchname,
 * Score and Spescore. ScoreDetailActivity creates one for each pager page. The three columns share
 * one fixed width, computed once from the screen width and applied on every child bind.
 */
package cn.dallator.xxt2.module.scoreline.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dallator.xxt2.R;
import cn.dallator.xxt2.common.App;
import cn.dallator.xxt2.module.scoreline.pojo.result.EntranceResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 成绩查询，高考分数线。
 */
public class ScoreDetailAdapter extends BaseExpandableListAdapter {
	
	/**
	 * Context.
	 */
	private Context mContext;
	
	/**
	 * 视图载体.
	 */
	private LayoutInflater mInflater;
	
	/**
	 * List数据.
	 */
	private List<EntranceResult.YearExam> mList;
	
	/**
	 * 尺寸参照.
	 */
	private int unitWidth;
	
	/**
	 * 构造函数.
	 * @param context
	 * @param mList
	 */
	public ScoreDetailAdapter(Context context,List<EntranceResult.YearExam> mList){
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
		// A null list is replaced by an empty one, so the adapter reports no groups instead of
		// throwing.
		if(mList != null){
			this.mList = mList;
		}else{
			this.mList = new ArrayList<EntranceResult.YearExam>();
		}
		// Three equal columns: each is WIDTH over three times PIXEL_DENSITY, truncated; WIDTH 1080
		// with PIXEL_DENSITY 3.0 gives 120 per column.
		unitWidth = (int) (App.getInstance().WIDTH/(3.0F*App.getInstance().PIXEL_DENSITY));
	}

	@Override
	public int getGroupCount() {
		return mList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// One extra child for the header row at position 0, so a group with 4 items reports 5
		// children.
		return mList.get(groupPosition).Items.size()+1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mList.get(groupPosition).Items.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.score_detail_group_item_view, null);
			viewHolder = new ViewHolder();
			viewHolder.mGroupName = (TextView) convertView.findViewById(R.id.score_detail_group_item_tv);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		EntranceResult.YearExam yearExam = mList.get(groupPosition);
		viewHolder.mGroupName.setText(yearExam.Typename);
		
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.score_detail_child_item_view, null);
			viewHolder = new ViewHolder();
			viewHolder.mNumTv = (TextView)convertView.findViewById(R.id.score_detail_child_item_num);
			viewHolder.LNum = (LinearLayout)convertView.findViewById(R.id.score_detail_num_layout);
			viewHolder.mSchoolTv = (TextView)convertView.findViewById(R.id.score_detail_child_item_school);
			viewHolder.LSchool = (LinearLayout)convertView.findViewById(R.id.score_detail_school_layout);
			viewHolder.mScoreLineTv = (TextView)convertView.findViewById(R.id.score_detail_child_score_line);
			viewHolder.LScoreLine = (LinearLayout)convertView.findViewById(R.id.score_detail_score_layout);
			viewHolder.mLayout = (LinearLayout)convertView.findViewById(R.id.score_detail_child_layout);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Widths are reapplied on every bind, so recycled rows keep the same three equal columns.
		setLayoutParams(viewHolder.LNum);
		setLayoutParams(viewHolder.LSchool);
		setLayoutParams(viewHolder.LScoreLine);
		// Position 0 is the header row; data rows read Items at childPosition minus one, so child
		// 1 shows the first item.
		if(childPosition == 0){
			viewHolder.mLayout.setBackgroundResource(R.drawable.column_results);
			viewHolder.mNumTv.setText("批次");
			viewHolder.mSchoolTv.setText("分数线");
			viewHolder.mScoreLineTv.setText("专业分");
		}else{
			// The background is set in both branches because a recycled view may have been a
			// header row with the header drawable.
			viewHolder.mLayout.setBackgroundColor(mContext.getResources().getColor(R.color.common_bg));
			EntranceResult.ExamContent exam = mList.get(groupPosition).Items.get(childPosition-1);
			viewHolder.mNumTv.setText(exam.Batchname);
			viewHolder.mSchoolTv.setText(exam.Score);
			// TextUtils.isEmpty is true for both null and an empty string, so in either case the
			// column shows "--".
			if(!TextUtils.isEmpty(exam.Spescore)){
				viewHolder.mScoreLineTv.setText(exam.Spescore);
			}else{
				viewHolder.mScoreLineTv.setText("--");
			}
		}
		
		return convertView;
	}
	
	/**
	 * 设置LayoutParams
	 * @param view
	 */
	private void setLayoutParams(View view){
		ViewGroup.LayoutParams params = view.getLayoutParams();
		// The view must already carry layout params from the inflated layout; the height wraps the
		// content and only the width is fixed.
		params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		params.width = unitWidth;
		view.setLayoutParams(params);
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Rows are for display only and cannot be selected.
		return false;
	}
	
	/**
	 * Shared by group and child views: group views fill only mGroupName, and child views fill the
	 * other fields.
	 */
	class ViewHolder{
		TextView mNumTv;
		LinearLayout LNum;
		TextView mSchoolTv;
		LinearLayout LSchool;
		TextView mScoreLineTv;
		LinearLayout LScoreLine;
		LinearLayout mLayout;
		TextView mGroupName;
	}

}
