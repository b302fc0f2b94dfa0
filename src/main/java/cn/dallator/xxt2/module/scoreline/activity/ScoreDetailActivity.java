/*
 * Shows the score lines for one ScoreLine entry picked on the previous screen, with one pager page
 * per year; the left and right buttons and swipes move between years. Data comes first from the
 * cache and then from an asynchronous request. resolveResultData sends a college result to
 * updateCollegeUI and a high school result to updateHighUI, and each of these rebuilds the pager
 * from scratch. The year switching, the update methods and swipe callbacks share index as the
 * current page. setTimeText and swicthYear read the college list first and use the high school
 * list only when the college list is null.
 */
package cn.dallator.xxt2.module.scoreline.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.dallator.framework.net.exception.NetException;
import cn.dallator.framework.pojos.IResult;
import cn.dallator.xxt2.R;
import cn.dallator.xxt2.framework.activity.BaseActivity;
import cn.dallator.xxt2.module.scoreline.adapter.HighScoreAdapter;
import cn.dallator.xxt2.module.scoreline.adapter.ScoreDetailAdapter;
import cn.dallator.xxt2.module.scoreline.biz.ScoreLineBiz;
import cn.dallator.xxt2.module.scoreline.pojo.result.EntranceResult;
import cn.dallator.xxt2.module.scoreline.pojo.result.HightExamResult;
import cn.dallator.xxt2.module.scoreline.pojo.result.ScoreLineResult;
import cn.dallator.xxt2.utils.debug.ToastUtil;
import cn.dallator.xxt2.utils.log.LogUtil;
import cn.dallator.xxt2.view.widget.ScoreDetailListView;
import cn.dallator.xxt2.view.widget.ScrollPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 分数线详情页面
 */
public class ScoreDetailActivity extends BaseActivity implements View.OnClickListener,ExpandableListView.OnGroupClickListener,ScrollPager.OnScrollListener {

	/**
	 * 左浮标
	 */
	private ImageButton mBtnPushLeft;
	
	/**
	 * 右浮标
	 */
	private ImageButton mBtnPushRight;
	
	/**
	 * 年份tv
	 */
	private TextView mTimeTv;
	
	/**
	 * scrollPager
	 */
	private ScrollPager mPager;
	
	/**
	 * 左浮标
	 */
	private static final int PUSH_LEFT = 0;
	
	/**
	 * 右浮标
	 */
	private static final int PUSH_RIGHT = 1;
	
	/**
	 * ExpandList
	 */
	private List<ExpandableListView> mExpandList = new ArrayList<ExpandableListView>();
	
	/**
	 * adapter
	 */
	private List<ScoreDetailAdapter> mAdapters = new ArrayList<ScoreDetailAdapter>();
	
	/**
	 * 中考分数线adapter
	 */
	private List<HighScoreAdapter> mHighAdapters = new ArrayList<HighScoreAdapter>();
	
	/**
	 * 上个页面传递进来的实体
	 */
	private ScoreLineResult.ScoreLine mScoreLine;
	
	/**
	 * 业务类
	 */
	private ScoreLineBiz mBiz;
	
	/**
	 * 具体时间的list
	 */
	private List<EntranceResult.CollageExam> mCollegeYearExams;
	
	/**
	 * 中考具体表格内容
	 */
	private List<HightExamResult.YearExam> mHightExams;
	
	/**
	 * 中考分数线按年份的List
	 */
	private List<HightExamResult.HighExam> mHighYearExams;
	
	/**
	 * 具体表格内容
	 */
	private List<EntranceResult.YearExam> mCollageExams;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_score_detail);
		
		// The key must match the one ScoreLineActivity passes to putSerializable, and this has to
		// run before initData, which sends mScoreLine to both the cache lookup and the request.
		mScoreLine = (ScoreLineResult.ScoreLine) getIntent().getExtras().getSerializable("ScoreLine");
		
		initView();
		initData();
	}

	private void initView(){
		setTopTitle("分数线");
		mTimeTv = (TextView) findViewById(R.id.score_detail_time);
		mBtnPushLeft = (ImageButton) findViewById(R.id.score_detail_left);
		mBtnPushRight = (ImageButton) findViewById(R.id.score_detail_right);
		
		mBtnPushLeft.setOnClickListener(this);
		mBtnPushRight.setOnClickListener(this);
		
		initPager();
	}
	
	/**
	 * 初始化scroll载体
	 */
	private void initPager(){
		mPager = (ScrollPager)findViewById(R.id.score_detail_scrollpager);
	}
	
	/**
	 * 初始化数据
	 */
	private void initData(){
		mBiz = new ScoreLineBiz(this);
		// A cached result is shown straight away; the network is asked either way, and that reply
		// (which also refreshes the cache) comes back through resolveResultData.
		IResult iResult = mBiz.getCacheExamScore(mScoreLine);
		LogUtil.info("json", "iResult= "+iResult);
		if(iResult != null){
			resolveResultData(iResult);
		}
		mBiz.doAsyncGetExamScore(mScoreLine, this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.score_detail_left:
			swicthYear(PUSH_LEFT);
			break;
		case R.id.score_detail_right:
			swicthYear(PUSH_RIGHT);
			break;

		default:
			break;
		}
	}
	
	/**
	 * 时间切换
	 */
	private void swicthYear(int type){
		// The index stays between 0 and size minus one: with three years, pushing left at 0 or
		// right at 2 leaves it unchanged, and the label and pager are still set to that same page
		// afterwards.
		switch (type) {
		case PUSH_LEFT:
			if(index >= 1){
				index--;
			}
			break;
		case PUSH_RIGHT:
			// The college list is checked first; because the update methods set an empty list to
			// null, an empty college result lets this check fall through to the high school list.
			if(mCollegeYearExams != null){
				if(index < mCollegeYearExams.size()-1){
					index++;
				}
			}else if(mHighYearExams != null){
				if(index < mHighYearExams.size()-1){
					index++;
				}
			}
			
			break;

		default:
			break;
		}
		setTimeText(index);
		mPager.setCurrentPage(index);
	}
	
	@Override
	public void onNetExceptionOccur(NetException e) {
	}

	@Override
	public void onTimeout(Object tag, int bytesTranslated) {
		ToastUtil.showMessage(this, getString(R.string.time_out_error));
	}

	@Override
	public void onNoNet(Object tag) {
		ToastUtil.showMessage(this, getString(R.string.no_net_error));
	}

	@Override
	public void resolveResultData(IResult iResult) {
		// Result types other than these two are ignored, so the pages already on show stay as they
		// are.
		if(iResult instanceof EntranceResult){
			LogUtil.info("json", "高考分数线");
			EntranceResult result = (EntranceResult)iResult;
			mCollegeYearExams = result.Collegeentranceexam;
			updateCollegeUI();
		}else if(iResult instanceof HightExamResult){
			LogUtil.info("json", "中考分数线");
			HightExamResult result = (HightExamResult)iResult;
			mHighYearExams = result.Highschoolentranceexam;
			updateHighUI();
		}
	}
	
	/**
	 * 更新UI
	 */
	private void updateCollegeUI(){
		// Setting the list to null keeps swicthYear and setTimeText from indexing into an empty
		// list.
		if(mCollegeYearExams == null || mCollegeYearExams.size() == 0){
			mCollegeYearExams = null;
			mPager.removeAllViews();
			return;
		}
		// Each year becomes one pager page, added in list order, so page i always shows
		// mCollegeYearExams.get(i). setTimeText relies on that mapping. The pages of an earlier
		// (cached) result are dropped first.
		mPager.removeAllViews();
		index = 0;
		// Resetting index and scrolling to page 0 keep the year label, the buttons and the pager
		// in step with the freshly built pages.
		mPager.scrollToPage(0);
		for (int i = 0,size = mCollegeYearExams.size()-1; i <= size; i++) {
			LogUtil.info("json", "year= "+mCollegeYearExams.get(i).Year+", i:"+(size-i));
			
			// Each pass writes the first year, so once the loop ends the label matches page 0,
			// where the pager was just scrolled.
			mTimeTv.setText(mCollegeYearExams.get(0).Year+"年");
			ScoreDetailListView mListView = new ScoreDetailListView(this);
			mCollageExams = mCollegeYearExams.get(i).Items;
			ScoreDetailAdapter mAdapter = new ScoreDetailAdapter(this, mCollageExams);
			mListView.setAdapter(mAdapter);
			// Every group is expanded up front; together with onGroupClick returning true, the
			// tables stay open and cannot be collapsed by a tap.
			for (int j = 0; j < mCollageExams.size(); j++) {
				mListView.expandGroup(j);
			}
			mListView.setOnGroupClickListener(this);
			mExpandList.add(mListView);
			mAdapters.add(mAdapter);
			mPager.addView(mListView);
			mPager.setOnScrollListener(this);
		}
	}
	
	/**
	 * 中考分数线UI
	 */
	private void updateHighUI(){
		if(mHighYearExams == null || mHighYearExams.size() == 0){
			mHighYearExams = null;
			mPager.removeAllViews();
			return;
		}
		// Same steps as updateCollegeUI, but each page uses a HighScoreAdapter over the high
		// school exam tables.
		mPager.removeAllViews();
		index = 0;
		mPager.scrollToPage(0);
		for (int i = 0,size = mHighYearExams.size()-1; i <= size; i++) {
			LogUtil.info("json", "year= "+mHighYearExams.get(i).Year);
			
			mTimeTv.setText(mHighYearExams.get(0).Year+"年");
			ScoreDetailListView mListView = new ScoreDetailListView(this);
			mHightExams = mHighYearExams.get(i).Items;
			HighScoreAdapter mAdapter = new HighScoreAdapter(this, mHightExams);
			mListView.setAdapter(mAdapter);
			for (int j = 0; j < mHightExams.size(); j++) {
				mListView.expandGroup(j);
			}
			mListView.setOnGroupClickListener(this);
			mExpandList.add(mListView);
			mHighAdapters.add(mAdapter);
			mPager.addView(mListView);
			mPager.setOnScrollListener(this);
		}
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v,
			int groupPosition, long id) {
		// Returning true tells the list the click was handled, so it does not run its own expand
		// or collapse for the group.
		return true;
	}

	@Override
	public void onScroll(int scrollX) {
		LogUtil.info("json", "scrollX= "+scrollX);
	}
	
	/**
	 * Page now on show, written by swicthYear, both update methods and onViewScrollFinished, and
	 * passed to setTimeText and the pager.
	 */
	private int index = 0;
	
	/**
	 * 改变时间文字
	 * @param currentPage
	 */
	private void setTimeText(int currentPage){
		// currentPage must be a valid index into whichever list is non-null; the update methods
		// keep page i mapped to element i, so the label shows that page's year.
		if(mCollegeYearExams != null){
			mTimeTv.setText(new StringBuilder().append(mCollegeYearExams.get(currentPage).Year).append("年").toString());
		}else if(mHighYearExams != null){
			mTimeTv.setText(new StringBuilder().append(mHighYearExams.get(currentPage).Year).append("年").toString());
		}
		
	}

	@Override
	public void onViewScrollFinished(int currentPage) {
		LogUtil.info("json", "currentPage= "+currentPage);
		// A swipe updates index as well, so the next button push moves on from the page the user
		// stopped on.
		index = currentPage;
		setTimeText(currentPage);
	}
}
