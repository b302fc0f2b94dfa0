/*
 * Loads the vote list through an AsyncLoadTask in onResume and shows it with an inner adapter that
 * reads the shared mThemes field on every call. resolveResultData replaces mThemes only for a
 * successful VoteThemeListResult and then notifies the adapter. After a failed load, the earlier
 * list stays on screen.
 */
package cn.dallator.xxt2.module.vote.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.dallator.framework.pojos.IResult;
import cn.dallator.framework.task.AsyncLoadTask;
import cn.dallator.xxt2.R;
import cn.dallator.xxt2.framework.activity.BaseActivity;
import cn.dallator.xxt2.module.vote.pojo.VoteThemeBean;
import cn.dallator.xxt2.module.vote.pojo.param.VoteThemeListParams;
import cn.dallator.xxt2.module.vote.pojo.result.VoteThemeListResult;

import java.util.ArrayList;

/**
 * The votes the current identity may answer, from the home list's 问卷调查 row. A tap opens the
 * vote's questions; the list is loaded again each time it shows, so an answered vote reads as
 * answered.
 */
public class VoteThemeListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	/**
	 * Indexed by VoteThemeBean.voteType, so voteType must be 0, 1 or 2.
	 */
	private static final String[] STATES = {"未投票", "已投票", "我发起的"};

	/**
	 * Replaced whole on each load rather than appended to. The adapter reads this field on each
	 * call, so a new list shows after notifyDataSetChanged.
	 */
	private ArrayList<VoteThemeBean> mThemes = new ArrayList<VoteThemeBean>();
	private ThemeAdapter mAdapter = new ThemeAdapter();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vote_theme_list);
		setTopTitle("问卷调查");
		ListView listView = (ListView) findViewById(R.id.list);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		new AsyncLoadTask(this).execute(new VoteThemeListParams());
	}

	@Override
	public void resolveResultData(IResult result) {
		if (result instanceof VoteThemeListResult && result.Result == VoteThemeListResult.FLAG_SUCCESS) {
			VoteThemeListResult list = (VoteThemeListResult) result;
			// A null themes becomes an empty list, so getCount returns 0 instead of failing.
			mThemes = list.themes != null ? list.themes : new ArrayList<VoteThemeBean>();
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, VoteQuestionListActivity.class);
		// The position indexes mThemes directly, because the adapter shows that same list in
		// order.
		intent.putExtra("flag_data", mThemes.get(position));
		startActivity(intent);
	}

	private class ThemeAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mThemes.size();
		}

		@Override
		public VoteThemeBean getItem(int position) {
			return mThemes.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id; there is no stable id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused, and every text field is set below, so no stale text from
			// an earlier theme remains.
			View view = convertView != null ? convertView
					: getLayoutInflater().inflate(R.layout.vote_theme_list_item, parent, false);
			VoteThemeBean theme = getItem(position);
			((TextView) view.findViewById(R.id.title)).setText(theme.title);
			((TextView) view.findViewById(R.id.originator)).setText(theme.publisher);
			((TextView) view.findViewById(R.id.date)).setText(theme.publishDate);
			((TextView) view.findViewById(R.id.days)).setText("剩余" + theme.lastDays + "天");
			((TextView) view.findViewById(R.id.state)).setText(STATES[theme.voteType]);
			return view;
		}
	}
}
