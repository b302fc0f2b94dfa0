/*
 * Screen that lists the comments on one news item and lets the user post a new one. Comments come
 * from the local store in TeachInfoBiz when ActivityTools.isMobileConnected returns false;
 * otherwise they come from async requests whose replies land in resolveResultData, which saves
 * them, re-reads the full stored list and refreshes the adapter. initData and doSendComment set
 * look before their requests, and resolveResultData, onNetError, onTimeout and onNetExceptionOccur
 * clear it.
 */
package cn.dallator.xxt2.module.news.activity;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.dallator.framework.net.exception.NetException;
import cn.dallator.framework.pojos.IResult;
import cn.dallator.xxt2.R;
import cn.dallator.xxt2.common.CommonUtils;
import cn.dallator.xxt2.framework.activity.BaseActivity;
import cn.dallator.xxt2.module.comment.adapter.TeachCommentAdapter;
import cn.dallator.xxt2.module.comment.pojo.SendNewsCommentsResult;
import cn.dallator.xxt2.module.common.helper.PreferencesHelper;
import cn.dallator.xxt2.module.news.biz.TeachInfoBiz;
import cn.dallator.xxt2.module.news.pojo.result.NewsCommentResult;
import cn.dallator.xxt2.module.news.pojo.result.NewsListResult;
import cn.dallator.xxt2.utils.ActivityTools;
import cn.dallator.xxt2.utils.CommUtils;
import cn.dallator.xxt2.utils.convert.DateUtil;
import cn.dallator.xxt2.utils.convert.TimeUtil;
import cn.dallator.xxt2.utils.debug.ToastUtil;
import cn.dallator.xxt2.view.widget.xListView.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TeachCommentActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener,
		XListView.IXListViewListener {

	private XListView mListView;
	private Button mBtnComment;
	private EditText mCommentEt;
	private TeachCommentAdapter mAdapter;
	private TeachInfoBiz mBiz;
	private PreferencesHelper mHelper;
	
	private List<NewsCommentResult.NewsComment> mComments;
	private NewsListResult.NewsList mNewsList;
	
	/**
	 * Threshold used by resetListView: a page of fewer than 20 comments hides the footer (for
	 * example, 12 returned hides it), while 20 or more enables pull-to-load.
	 */
	private static final int MAX_SIZE = 20;
	private String sendName;
	private String content;
	/**
	 * Initial text of the refresh-time label; onRefresh and onLoadMore replace it with the current
	 * time.
	 */
	private String refresStr = "从未";
	
	/**
	 * True while a request is running; sending is refused until a reply or failure sets it back to false.
	 */
	private boolean look = false;
	/**
	 * Starts with an empty list so mComments is non-null before onCreate fills it.
	 */
	public TeachCommentActivity(){
		mComments = new ArrayList<NewsCommentResult.NewsComment>();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_teach_comment);
		// Needs the intent extras to carry a NewsList under "teach_comment"; its Newsid keys every
		// query and request below.
		mNewsList = (NewsListResult.NewsList) getIntent().getExtras().getSerializable("teach_comment");
		// initView must run first because initData may call resetListView, which uses mListView.
		initView();
		initData();
	}

	private void initView() {
		setTopTitle("评论");
		mBtnComment = (Button)findViewById(R.id.teach_comment_btn);
		mBtnComment.setOnClickListener(this);
		mListView = (XListView)findViewById(R.id.teach_comment_list);
		mCommentEt = (EditText)findViewById(R.id.teach_comment_et);
		mListView.setOnTouchListener(this);
		mListView.setXListViewListener(this);
		mListView.setRefreshTime(refresStr);
	}
	
	private void initData() {
		mHelper = new PreferencesHelper(this);
		// The sender label is the stored school name plus a parent or teacher suffix; with no
		// stored name, it is just the suffix.
		String selectName = mHelper.getString("select_school_name", "");
		if (isCurrentParentIdentity()) {
			// 家长
			sendName = selectName + "家长";
		} else {
			// 老师
			sendName = selectName + "老师";
		}
		mBiz = new TeachInfoBiz(this);
		boolean isNetwork = ActivityTools.isMobileConnected(this);
		if (!isNetwork) {
			// 没有网络状态
			mComments = mBiz.queryByNewsId(mNewsList.Newsid);
			if (mComments != null && mComments.size() != 0) {
				resetListView(mComments);
				updateUI();
			}
		} else {
			// 有网络链接状态
			super.showTopProgressBar();
			look = true;
			// "0" sits in the cursor position; onLoadMore passes the last comment's Commentid
			// there instead.
			mBiz.doAsyncCommentsList(mNewsList.Newsid,"0",this, true, true, true);
		}
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.teach_comment_btn:
				if (!look) {
					doSendComment();
				} else {
					ToastUtil.showMessage(this, "请稍后...");
				}
				break;
			default:
				break;
		}
	}
	
	/**
	 * 发送评论处理
	 */
	private void doSendComment() {
		content = mCommentEt.getText().toString().trim();
		// Counts with CommUtils.getWordCount on the trimmed text; 0 is rejected as empty and
		// anything above 500 as too long, so exactly 500 is accepted.
		int comment = CommUtils.getWordCount(content);
		if (comment == 0) {
			ToastUtil.showMessage(this, "内容不能为空");
		} else if (comment > 500) {
			ToastUtil.showMessage(this, "字数必须少于500字符");
		} else {
			// look is set before the request starts so a second tap cannot send again; the input
			// is cleared now, but the text stays in content for doSendCommentSuccess.
			look = true;
			mCommentEt.setText("");
			CommonUtils.hideInputMethod(this);	// 隐藏输入法
			super.showTopProgressBar();
			// 发送评论到后台
			mBiz.doAsyncSendComment(mNewsList.Newsid, sendName, content, this);
		}
	}

	@Override
	public void resolveResultData(IResult result) {
		super.hideTopProgressBar();
		if (result instanceof NewsCommentResult) {
			NewsCommentResult commentResult = (NewsCommentResult) result;
			List<NewsCommentResult.NewsComment> newsComments = commentResult.Comments;
			look = false;
			// The whole stored list is re-read for display, while resetListView gets only the page
			// just returned so that its size decides the footer; an empty page leaves the shown
			// list unchanged.
			if (newsComments != null && newsComments.size() != 0) {
				// 保存到数据库
				mBiz.insertComments(newsComments, mNewsList.Newsid);
				mComments = mBiz.queryByNewsId(mNewsList.Newsid);
				resetListView(newsComments);
				updateUI();
			} else {
				resetListView(newsComments);
			}
		} else if (result instanceof SendNewsCommentsResult) {
			look = false;
			SendNewsCommentsResult newsCommentsResult = (SendNewsCommentsResult) result;
			if (newsCommentsResult.Result == 0) {
				doSendCommentSuccess(newsCommentsResult);
			} else {
				ToastUtil.showMessage(this, "评论失败");
			}
		}
		
	}

	/**
	 * 评论成功之后
	 */
	private void doSendCommentSuccess(SendNewsCommentsResult result) {
		NewsCommentResult.NewsComment newsComment = new NewsCommentResult.NewsComment();
		// The comment is built locally from the returned Commentid, the text saved in content and
		// the current time, then stored and shown through a new adapter over the re-read list.
		newsComment.Commentid = result.Commentid;
		newsComment.Content = content;
		newsComment.Createtime = DateUtil.getTimeBySecond(String.valueOf(new TimeUtil(this).getTime()));
		newsComment.Postname = sendName;
		mBiz.insertComment(newsComment, mNewsList.Newsid);
		mComments = mBiz.queryByNewsId(mNewsList.Newsid);
		mAdapter = new TeachCommentAdapter(this, mComments);
		mListView.setAdapter(mAdapter);
		mListView.setHeaderMode(1);
		mCommentEt.setText("");
		CommonUtils.hideInputMethod(this);
	}

	private void resetListView(List<NewsCommentResult.NewsComment> list) {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		if (list == null || list.size() < MAX_SIZE) {
			mListView.hideFootView();
		} else {
			mListView.setPullLoadEnable(true);
		}
	}

	private void updateUI() {
		if (mComments != null && mComments.size() != 0) {
			// The first data creates the adapter; later data swaps its list and notifies it. An
			// empty or null mComments leaves the view untouched.
			if (mAdapter != null) {
				mAdapter.setNewsComments(mComments);
				mAdapter.notifyDataSetChanged();
			} else {
				mAdapter = new TeachCommentAdapter(this, mComments);
				mListView.setAdapter(mAdapter);
			}
		}
	}

	@Override
	public void onNetError(Object tag) {
		// 发送网络错误消息：网络错误！
		look = false;
		super.hideTopProgressBar();
		ToastUtil.showMessage(this, getString(R.string.net_error));
	}

	@Override
	public void onTimeout(Object tag, int bytesTranslated) {
		// 发送超时消息
		look = false;
		super.hideTopProgressBar();
		ToastUtil.showMessage(this, getString(R.string.time_out_error));
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// 隐藏输入法
		CommonUtils.hideInputMethod(this);
		// Returning false lets the list still handle the touch, so scrolling works while the
		// keyboard is hidden.
		return false;
	}

	@Override
	public void onRefresh() {
		// 刷新
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// The label records when the request was started, not when its reply arrives.
		mListView.setRefreshTime(simpleDateFormat.format(new Date()));
		mBiz.doAsyncCommentsList(mNewsList.Newsid, "0", this, false, false, false);
	}

	@Override
	public void onLoadMore() {
		// 加载更多
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		mListView.setRefreshTime(simpleDateFormat.format(new Date()));
		// Pages from the last comment in mComments, the stored list as it was last re-read.
		mBiz.doAsyncCommentsList(mNewsList.Newsid, mComments.get(mComments.size() -1).Commentid, this, false, false, false);
	}

	@Override
	public void onNetExceptionOccur(NetException ex) {
		// Unlike onNetError and onTimeout, this shows no toast but stops the refresh and load-more
		// indicators.
		look = false;
		super.hideTopProgressBar();
		mListView.stopRefresh();
		mListView.stopLoadMore();
	}
}
