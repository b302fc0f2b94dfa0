/*
 * Shows the comments on a meal and lets the user post a new one or page in more. onCreate reads
 * the name, school id, date, post list and ismore flag from the launching Intent. initView wires
 * the views, and initData creates DailyBiz and shows any posts. Sending and paging both go through
 * DailyBiz and come back through resolveResultData, which tells them apart by result type. The
 * look and islock flags keep a second request from starting while one is pending. Leaving by the
 * back key or the left icon returns the updated post list and ismorecomment to the caller with
 * result code 1.
 */
package cn.dallator.xxt2.module.dailyfood.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.dallator.framework.pojos.IResult;
import cn.dallator.xxt2.R;
import cn.dallator.xxt2.common.CommonUtils;
import cn.dallator.xxt2.framework.activity.BaseActivity;
import cn.dallator.xxt2.module.dailyfood.adapter.CommendAdapter;
import cn.dallator.xxt2.module.dailyfood.biz.DailyBiz;
import cn.dallator.xxt2.module.dailyfood.pojo.result.GetFoodCommentResult;
import cn.dallator.xxt2.module.dailyfood.pojo.result.GetMealResult;
import cn.dallator.xxt2.module.dailyfood.pojo.result.GetMealResult.MealInfo.Posts;
import cn.dallator.xxt2.module.dailyfood.pojo.result.SendFoodCommentsResult;
import cn.dallator.xxt2.utils.CommUtils;
import cn.dallator.xxt2.utils.convert.DateUtil;
import cn.dallator.xxt2.utils.convert.TimeUtil;
import cn.dallator.xxt2.utils.debug.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class FoodCommentActivity extends BaseActivity implements
		View.OnClickListener, View.OnTouchListener {

	private Button mBtnComment;
	private EditText mCommentEt;
	private ListView mListView;
	private String mSchoolId;
	private LinearLayout more_linear;
	/**
	 * look is true while a send is pending. ismorecomment becomes true once a page returns fewer
	 * than 10 comments, and it is handed back to the caller in backResult.
	 */
	private boolean look = false, ismorecomment = false;
	private CommendAdapter commendAdapter;
	private String mName = "";
	private DailyBiz mBiz;
	private List<GetMealResult.MealInfo.Posts> listposts;
	private ProgressBar mFootViewBar;
	private TextView mFootViewTv;
	private String seldate, content;
	/**
	 * islock is true when a page load may start. It is cleared on the load-more click and restored
	 * when any GetFoodCommentResult arrives.
	 */
	private boolean islock = true;
	/**
	 * ismore comes from the caller; when it is true, updateUI never reveals the load-more row.
	 */
	private boolean ismore = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_food_comment);
		Bundle bundle = getIntent().getExtras();
		mName = bundle.getString("name");
		mSchoolId = bundle.getString("schoolid");
		seldate = bundle.getString("date");
		listposts = (List<Posts>) getIntent().getSerializableExtra("posts");
		ismore = bundle.getBoolean("ismore", false);
		initView();
		initData();
	}

	private void initView() {
		setTopTitle("评论");
		mBtnComment = (Button) findViewById(R.id.food_comment_btn);
		mBtnComment.setOnClickListener(this);
		mListView = (ListView) findViewById(R.id.food_comment_list);
		mCommentEt = (EditText) findViewById(R.id.food_comment_et);
		mListView.setOnTouchListener(this);
		more_linear = (LinearLayout) findViewById(R.id.more_linear);
		mFootViewTv = (TextView) findViewById(R.id.xlistview_footer_hint_textview);
		mFootViewBar = (ProgressBar) findViewById(R.id.xlistview_footer_progressbar);
		more_linear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ignores repeated taps while a page request is in flight; only resolveResultData
				// sets islock back to true.
				if (islock) {
					islock = false;
					doLoadMore();
				}
			}
		});
	}

	private void initData() {
		mBiz = new DailyBiz();
		// With no posts the adapter stays null, and it is created later by doSendCommentSuccess.
		if (listposts != null && listposts.size() != 0) {
			updateUI();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.food_comment_btn:
			if (!look) {
				doSendComment();
			} else {
				ToastUtil.showMessage(this, "请稍后...");
			}
			break;
		}
	}

	private void doSendComment() {
		content = mCommentEt.getText().toString().trim();
		// Length is measured with CommUtils.getWordCount on the trimmed text. Zero and anything
		// above 500 are rejected, so a count of exactly 500 is sent.
		int length = CommUtils.getWordCount(content);
		if (length == 0) {
			ToastUtil.showMessage(this, "内容不能为空");
		} else if (length > 500) {
			ToastUtil.showMessage(this, "字数必须少于500字符");
		} else {
			// look is set before the async call, so further button taps only show "please wait"
			// until the result returns.
			look = true;
			// The text was already saved in content, which doSendCommentSuccess uses to build the
			// local post after the server confirms.
			mCommentEt.setText("");
			CommonUtils.hideInputMethod(FoodCommentActivity.this);
			showTopProgressBar();
			mBiz.doAsyncSendComment(getCurrentIdentityId(), seldate, "post",
					content, mSchoolId, mName, FoodCommentActivity.this);
		}
	}

	@Override
	public void resolveResultData(IResult result) {
		// The progress bar is hidden for both result types.
		hideTopProgressBar();
		if (result instanceof SendFoodCommentsResult) {
			// look is cleared whatever Result holds, so a failed send can be retried.
			look = false;
			SendFoodCommentsResult foodCommentsResult = (SendFoodCommentsResult) result;
			if (foodCommentsResult.Result == 0) {
				doSendCommentSuccess(foodCommentsResult);
			} else {
				ToastUtil.showMessage(FoodCommentActivity.this, "评论失败");
			}

		} else if (result instanceof GetFoodCommentResult) {
			// islock is restored even when Result is non-zero, so the user can tap load-more
			// again.
			islock = true;
			GetFoodCommentResult commentResult = (GetFoodCommentResult) result;
			if (commentResult.Result == 0) {
				if (commentResult.Posts != null
						&& commentResult.Posts.size() > 0) {
					// Each returned comment is copied into the meal Posts type and appended after
					// the current last post, whose Postid doLoadMore sent as the cursor.
					for (int i = 0; i < commentResult.Posts.size(); i++) {
						GetFoodCommentResult.Posts n_posts = commentResult.Posts
								.get(i);
						Posts posts = new Posts();
						posts.Content = n_posts.Content;
						posts.Postdate = n_posts.Postdate;
						posts.Postid = n_posts.Postid;
						posts.Username = n_posts.Username;
						listposts.add(posts);
					}
					commendAdapter.notifyDataSetChanged();
				}
				// The footer switches back from spinner to hint text once the page has been
				// handled.
				mFootViewBar.setVisibility(View.INVISIBLE);
				mFootViewTv.setVisibility(View.VISIBLE);
				// A page shorter than 10 marks the end. For example, 7 returned posts hide the row
				// and set ismorecomment; exactly 10 keeps the row for another load.
				if (commentResult.Posts == null || commentResult.Posts.size()<10) {
					more_linear.setVisibility(View.GONE);
					ismorecomment = true;
				}
			}
		}
	}

	private void doLoadMore() {
		mFootViewBar.setVisibility(View.VISIBLE);
		mFootViewTv.setVisibility(View.GONE);
		// The Postid of the last post in the list is the cursor for the next page request.
		if (listposts != null && listposts.size() != 0) {
			GetMealResult.MealInfo.Posts fd = listposts.get(listposts
					.size() - 1);
			mBiz.getFoodComment(getCurrentIdentityId(), seldate, fd.Postid,
					mSchoolId, FoodCommentActivity.this);
		}
	}

	private void doSendCommentSuccess(SendFoodCommentsResult result) {
		// Builds the local copy of the sent comment from the saved text, the current time
		// formatted by DateUtil, the server's Commentid and the user name.
		Posts posts = new Posts();
		posts.Content = content;
		TimeUtil localTimeUtil = new TimeUtil(FoodCommentActivity.this);
		posts.Postdate = DateUtil.getTimeBySecond(String.valueOf(localTimeUtil
				.getTime()));
		posts.Postid = result.Commentid;
		posts.Username = mName;
		// Puts the new comment first: [A, B] becomes [new, A, B].
		List<GetMealResult.MealInfo.Posts> n_listposts = new ArrayList<GetMealResult.MealInfo.Posts>();
		n_listposts.add(posts);
		if (listposts != null && listposts.size() != 0) {
			for (int i = 0; i < listposts.size(); i++) {
				n_listposts.add(listposts.get(i));
			}
		}
		// listposts is refilled in place rather than replaced, so it stays the same list object
		// that backResult returns.
		listposts.clear();
		for (int i = 0; i < n_listposts.size(); i++) {
			listposts.add(n_listposts.get(i));
		}

		// A fresh adapter is set here, rather than notifying the old one, so the list shows the
		// new comment at the top.
		commendAdapter = new CommendAdapter(FoodCommentActivity.this,
				listposts);
		mListView.setAdapter(commendAdapter);
	}

	@Override
	protected void onLeftIconButtonClick(Button left) {
		backResult();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// The back key returns the result in the same way as the left icon, instead of doing the
		// default finish.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backResult();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	private void backResult() {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putBoolean("ismorecomment", ismorecomment);
		// The cast needs listposts to be an ArrayList, the type the caller put in the "posts"
		// extra.
		bundle.putSerializable("posts",
				(ArrayList<Posts>) listposts);
		intent.putExtras(bundle);
		setResult(1, intent);
		finish();
	}

	private void updateUI() {
		if (listposts != null && listposts.size() != 0) {
			if (commendAdapter != null) {
				commendAdapter.setComments(listposts);
				commendAdapter.notifyDataSetChanged();
			} else {
				commendAdapter = new CommendAdapter(FoodCommentActivity.this,
						listposts);
				mListView.setAdapter(commendAdapter);
				// The load-more row is revealed only when the adapter is first created, the caller
				// did not pass ismore, and there are at least 10 posts, which matches the
				// page-size test in resolveResultData.
				if (!ismore) {
					if (listposts.size() >= 10) {
						more_linear.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Any touch on the list hides the keyboard. Returning false lets the list still scroll.
		CommonUtils.hideInputMethod(FoodCommentActivity.this);
		return false;
	}
}
