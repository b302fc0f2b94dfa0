/*
 * Expandable list adapter for one year of high school exam score lines. Each group is a YearExam
 * titled by its Typename, and its children are a header row followed by one row per school score.
 * ScoreDetailActivity builds one of these for each pager page and expands every group. Column
 * widths come from the screen width at construction and are applied to each child row whenever it
 * is bound.
 */
package cn.dallator.xxt2.module.scoreline.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dallator.xxt2.R;
import cn.dallator.xxt2.common.App;
import cn.dallator.xxt2.module.scoreline.pojo.result.HightExamResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 成绩查询，中考分数线。
 */
public class HighScoreAdapter extends BaseExpandableListAdapter {
	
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
	private List<HightExamResult.YearExam> mList;
	
	/**
	 * 尺寸参照.
	 */
	private int unitWidth;
	
	/**
	 * 构造函数.
	 * @param context
	 * @param mList
	 */
	public HighScoreAdapter(Context context,List<HightExamResult.YearExam> mList){
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
		// A null list is replaced by an empty one, so getGroupCount returns 0 instead of throwing.
		if(mList != null){
			this.mList = mList;
		}else{
			this.mList = new ArrayList<HightExamResult.YearExam>();
		}
		// One unit is WIDTH divided by ten times PIXEL_DENSITY, truncated; with WIDTH 1080 and
		// PIXEL_DENSITY 3.0 it is 36, so the number, school and score columns get 1, 7 and 2
		// units, that is 36, 252 and 72, ten units in all.
		unitWidth = (int) (App.getInstance().WIDTH/(10.0F*App.getInstance().PIXEL_DENSITY));
	}

	@Override
	public int getGroupCount() {
		return mList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// The extra child is the header row at position 0, so a group with 5 scores reports 6
		// children.
		return mList.get(groupPosition).Scores.size()+1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mList.get(groupPosition).Scores.get(childPosition);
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
		
		HightExamResult.YearExam yearExam = mList.get(groupPosition);
		viewHolder.mGroupName.setText(yearExam.Typename);
		
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.high_score_item_view, null);
			viewHolder = new ViewHolder();
			viewHolder.mNumTv = (TextView)convertView.findViewById(R.id.high_score_child_item_num);
			viewHolder.LNum = (LinearLayout)convertView.findViewById(R.id.high_score_num_layout);
			viewHolder.mSchoolTv = (TextView)convertView.findViewById(R.id.high_score_child_item_school);
			viewHolder.LSchool = (LinearLayout)convertView.findViewById(R.id.high_score_school_layout);
			viewHolder.mScoreLineTv = (TextView)convertView.findViewById(R.id.high_score_child_score_line);
			viewHolder.LScoreLine = (LinearLayout)convertView.findViewById(R.id.high_score_score_layout);
			viewHolder.mLayout = (LinearLayout)convertView.findViewById(R.id.high_score_child_layout);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Widths are set on every bind and not only on inflation, so recycled rows always get the
		// same column widths.
		setLayoutParams(viewHolder.LNum, 1);
		setLayoutParams(viewHolder.LSchool,7);
		setLayoutParams(viewHolder.LScoreLine,2);
		// Position 0 is the header row; data rows read Scores at childPosition minus one, so child
		// 3 shows the third score and the number 3.
		if(childPosition == 0){
			viewHolder.mLayout.setBackgroundResource(R.drawable.column_results);
			viewHolder.mNumTv.setText("序号");
			viewHolder.mSchoolTv.setText("学校");
			viewHolder.mScoreLineTv.setText("分数线");
			// Gravity and background are set in both branches because a recycled view may come
			// from the other kind of row and would otherwise keep its settings.
			viewHolder.LSchool.setGravity(Gravity.CENTER);
		}else{
			viewHolder.mLayout.setBackgroundColor(mContext.getResources().getColor(R.color.common_bg));
			HightExamResult.ExamContent exam = mList.get(groupPosition).Scores.get(childPosition-1);
			int mNum = childPosition;
			viewHolder.mNumTv.setText(String.valueOf(mNum));
			viewHolder.mSchoolTv.setText(exam.Schoolname);
			viewHolder.mScoreLineTv.setText(exam.Score);
			viewHolder.LSchool.setGravity(Gravity.LEFT);
		}
		
		return convertView;
	}
	
	/**
	 * 设置LayoutParams
	 * @param view
	 * @param widthUnit
	 */
	private void setLayoutParams(View view,int widthUnit){
		ViewGroup.LayoutParams params = view.getLayoutParams();
		// The view must already carry layout params from the inflated layout; only the width is
		// computed, while the height wraps the content.
		params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		params.width = unitWidth*widthUnit;
		view.setLayoutParams(params);
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Rows are for display only and cannot be selected.
		return false;
	}
	
	/**
	 * One holder type serves both view kinds: group views fill only mGroupName, and child views
	 * fill the other fields.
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
