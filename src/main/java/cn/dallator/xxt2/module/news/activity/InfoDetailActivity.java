/*
 * Shows one news article in a WebView. onCreate reads the NewsList extra, displays any cached
 * content at once, and then fetches fresh content when a mobile connection is available. The
 * result arrives in resolveResultData and is rendered by showContent. mNewsList is shared state:
 * updateCommentCount writes the latest count into it, and the same object is passed to the comment
 * screen. Returning from that screen triggers another fetch.
 */
package cn.dallator.xxt2.module.news.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import cn.dallator.framework.pojos.IResult;
import cn.dallator.xxt2.R;
import cn.dallator.xxt2.framework.activity.BaseActivity;
import cn.dallator.xxt2.module.news.biz.TeachInfoBiz;
import cn.dallator.xxt2.module.news.pojo.result.NewsContentResult;
import cn.dallator.xxt2.module.news.pojo.result.NewsListResult.NewsList;
import cn.dallator.xxt2.utils.ActivityTools;
import cn.dallator.xxt2.utils.debug.ToastUtil;

/**
 * One news item of "教育资讯": title and article, with the comment count on the top-right button,
 * which opens the comments. Started by TeachFragment with the NewsList under "teach_fragment".
 * The article comes from the cached content first, then from ac=getnewscontent; an item without
 * content shows its Url instead.
 */
public class InfoDetailActivity extends BaseActivity {

	private static final int REQUEST_COMMENT = 1;

	private TextView mTitleTv;
	private WebView mWebView;
	private NewsList mNewsList;
	private TeachInfoBiz mBiz;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info_detail);
		// The extras and the NewsList under this key must be present; initData reads mNewsList
		// fields directly.
		mNewsList = (NewsList) getIntent().getExtras().getSerializable(TeachFragment.TEACH_TAG);
		initView();
		initData();
	}

	private void initView() {
		setTopTitle("资讯详情");
		mTitleTv = (TextView) findViewById(R.id.info_detail_title);
		mWebView = (WebView) findViewById(R.id.info_detail_web);
		showRightTextButton();
	}

	private void initData() {
		mTitleTv.setText(mNewsList.Title);
		updateCommentCount(mNewsList.Commcount);
		mBiz = new TeachInfoBiz(this);
		NewsContentResult cache = mBiz.getCacheNewsContent(mNewsList.Newsid);
		if (cache != null) {
			showContent(cache);
		}
		// When connected, the network fetch runs even if a cache was shown. The no-network toast
		// appears only when there is neither a connection nor a cache.
		if (ActivityTools.isMobileConnected(this)) {
			loadContent();
		} else if (cache == null) {
			ToastUtil.showMessage(this, getString(R.string.comm_noNetwork_text));
		}
	}

	private void loadContent() {
		showTopProgressBar();
		mBiz.doAsyncGetNewsContent(mNewsList.Newsid, this);
	}

	private void showContent(NewsContentResult result) {
		if (!TextUtils.isEmpty(result.Title)) {
			mTitleTv.setText(result.Title);
		}
		if (!TextUtils.isEmpty(result.Content)) {
			StringBuilder html = new StringBuilder();
			// The picture is placed before the body as an img with max-width 100%, so it scales
			// down to the WebView width.
			if (!TextUtils.isEmpty(result.Pic)) {
				html.append("<p><img src=\"").append(result.Pic)
						.append("\" style=\"max-width:100%\"/></p>");
			}
			html.append(result.Content);
			mWebView.loadDataWithBaseURL(null, html.toString(), "text/html", "utf-8", null);
		} else if (!TextUtils.isEmpty(mNewsList.Url)) {
			mWebView.loadUrl(mNewsList.Url);
		}
		if (result.Postcount != null) {
			updateCommentCount(result.Postcount);
			// The list screen reads the count from the stored news row.
			mBiz.updateNewsList(mNewsList.Newsid, result.Postcount);
		}
	}

	private void updateCommentCount(String count) {
		// Writing into mNewsList makes the object later passed to the comment screen carry the
		// current count.
		mNewsList.Commcount = count;
		setRightTextButton("评论(" + (count != null ? count : "0") + ")");
	}

	@Override
	public void resolveResultData(IResult result) {
		if (result instanceof NewsContentResult) {
			// The progress bar is hidden for any NewsContentResult, but content is replaced only
			// when Result is 0, so a failed fetch leaves the cached view in place.
			hideTopProgressBar();
			NewsContentResult contentResult = (NewsContentResult) result;
			if (contentResult.Result == 0) {
				showContent(contentResult);
			}
		}
	}

	@Override
	protected void onRightTextButtonClick(Button v) {
		Intent intent = new Intent(this, TeachCommentActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("teach_comment", mNewsList);
		intent.putExtras(bundle);
		startActivityForResult(intent, REQUEST_COMMENT);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// New comments change the count, so the content (which carries it) is fetched again.
		if (requestCode == REQUEST_COMMENT && ActivityTools.isMobileConnected(this)) {
			loadContent();
		}
	}

	@Override
	protected void onDestroy() {
		// The WebView is destroyed before super.onDestroy so it releases its resources while the
		// activity is still being torn down.
		mWebView.destroy();
		super.onDestroy();
	}
}
