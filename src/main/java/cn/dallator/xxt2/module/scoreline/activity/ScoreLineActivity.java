/*
 * Lists score line entries and opens ScoreDetailActivity for the one tapped. Cached entries are
 * shown first; a request is then sent, and its reply replaces them through resolveResultData. Both
 * paths end in updateUI, which rebuilds the adapter from mScoreLines.
 */
package cn.dallator.xxt2.module.scoreline.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.dallator.framework.pojos.IResult;
import cn.dallator.xxt2.R;
import cn.dallator.xxt2.framework.activity.BaseActivity;
import cn.dallator.xxt2.module.scoreline.adapter.ScoreLineAdapter;
import cn.dallator.xxt2.module.scoreline.biz.ScoreLineBiz;
import cn.dallator.xxt2.module.scoreline.pojo.result.ScoreLineResult;

import java.util.List;

/**
 * 分数线
 */
public class ScoreLineActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	/**
	 * 业务类
	 */
	private ScoreLineBiz mBiz;
	
	/**
	 * 分数线ListView
	 */
	private ListView mListView;
	
	private ScoreLineAdapter mAdapter;
	
	/**
	 * ScoreLine
	 */
	private List<ScoreLineResult.ScoreLine> mScoreLines;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_score_line);
		
		initView();
		initData();
	}
	
	private void initView(){
		setTopTitle("分数线");
		mListView = (ListView) findViewById(R.id.score_line_list);
		mListView.setOnItemClickListener(this);
	}
	
	private void initData(){
		mBiz = new ScoreLineBiz(this);
		// Cached lines are shown at once; a request is sent either way, and its result (which also
		// refreshes the cache) arrives in resolveResultData.
		ScoreLineResult iResult = mBiz.getCacheScoreLine();
		if(iResult != null){
			mScoreLines = iResult.Scoreline;
			updateUI();
		}
		mBiz.doAsyncGetScoreLine(this);
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this,ScoreDetailActivity.class);
		Bundle bundle = new Bundle();
		// position indexes mScoreLines directly, which works because updateUI builds the adapter
		// from that same list; ScoreDetailActivity reads the entry back under the same "ScoreLine"
		// key.
		bundle.putSerializable("ScoreLine", mScoreLines.get(position));
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	public void resolveResultData(IResult iResult) {
		// Other result types are ignored and the list keeps its current rows.
		if(iResult instanceof ScoreLineResult){
			ScoreLineResult result = (ScoreLineResult)iResult;
			mScoreLines = result.Scoreline;
			updateUI();
		}
	}
	
	/**
	 * 更新UI
	 */
	private void updateUI(){
		// A null or empty list removes the adapter, so no rows from an earlier result remain on
		// screen.
		if(mScoreLines != null && mScoreLines.size() != 0){
			mAdapter = new ScoreLineAdapter(this, mScoreLines);
			mListView.setAdapter(mAdapter);
		} else {
			mAdapter = null;
			mListView.setAdapter(null);
		}
	}
}
