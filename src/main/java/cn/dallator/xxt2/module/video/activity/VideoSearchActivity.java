/*
 * Lets the user search videos by keyword and play one of the hits, reusing the full list's layout
 * with its search bar shown. The keyboard's search or enter action hides the keyboard and sends
 * the trimmed keyword through getSearchVideoList. resolveResultData then replaces searchCourses
 * with the hits or shows a not-found message. There is no paging: the footer is hidden and the
 * refresh and load-more callbacks do nothing.
 */
package cn.dallator.xxt2.module.video.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.dallator.framework.net.exception.NetException;
import cn.dallator.framework.pojos.IResult;
import cn.dallator.xxt2.R;
import cn.dallator.xxt2.framework.activity.BaseActivity;
import cn.dallator.xxt2.module.course.adapter.SecondAdapter;
import cn.dallator.xxt2.module.video.biz.VideoBiz;
import cn.dallator.xxt2.module.video.pojos.result.VideoResult;
import cn.dallator.xxt2.utils.CommUtils;
import cn.dallator.xxt2.utils.debug.ToastUtil;
import cn.dallator.xxt2.view.view.VideoPlayer;
import cn.dallator.xxt2.view.widget.xListView.XListView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频搜索界面
 */
public class VideoSearchActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, XListView.IXListViewListener, View.OnClickListener {

	private XListView mListView;
	private EditText sl_searchName;
	private SecondAdapter secondAdapter;
	private List<VideoResult.VideoInfo> searchCourses = new ArrayList<VideoResult.VideoInfo>();
	private TextView data_null_text, titleTv;
	private String refreshStr;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private ViewFlipper nodataLayout;
	DisplayImageOptions options;
	private VideoBiz biz;
	private String mCurrentIdentityId;
	private int mUserType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_second);

		// Built with the no-argument constructor; getSearchVideoList is the only call made on it
		// in this screen.
		biz = new VideoBiz();
		
		mCurrentIdentityId = getCurrentIdentityId();
		mUserType = isCurrentParentIdentity() ? 0 : 1;

		// The search bar in the shared layout is made visible for this screen.
		findViewById(R.id.search_layout).setVisibility(View.VISIBLE);
		titleTv = (TextView) findViewById(R.id.top_bar_titleTv);
		data_null_text = (TextView) findViewById(R.id.data_null_text);
		mListView = (XListView) findViewById(R.id.mList);
		sl_searchName = (EditText) findViewById(R.id.sl_searchName);

		sl_searchName
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						boolean flag = false;
						// IME_NULL covers the enter key on hardware keyboards, where the action id
						// is not the search action.
						if (actionId == EditorInfo.IME_ACTION_SEARCH
								|| actionId == EditorInfo.IME_NULL) {
							InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(
									getCurrentFocus().getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);

							String key = sl_searchName.getText().toString()
									.trim();
							// An empty or whitespace-only keyword sends no request and only shows
							// a prompt.
							if (key.length() > 0) {
								biz.getSearchVideoList(mUserType, mCurrentIdentityId, key, VideoSearchActivity.this);
							} else {
								ToastUtil.showMessage(
										VideoSearchActivity.this, "请输入搜索关键字");
							}
							// Returning true consumes the search or enter action so the editor
							// does nothing more with it; other actions return false.
							flag = true;
						}
						return flag;
					}
				});

		mListView.setHeaderDividersEnabled(false);
		mListView.setXListViewListener(this);
		mListView.setPullRefreshEnable(false);
		mListView.setPullLoadEnable(true);
		mListView.setOnItemClickListener(this);
		mListView.setXListViewListener(this);

		// 触摸列表时收起软键盘
		mListView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				if (sl_searchName != null) {
					CommUtils.hintKb(VideoSearchActivity.this, sl_searchName);
				}
				// Returning false leaves the touch to the list, so scrolling and item clicks still
				// work after the keyboard is hidden.
				return false;
			}
		}

		);
		
		// Search results arrive in one response, so the load-more footer is hidden from the start.
		mListView.hideDivider();
		mListView.hideFootView();

		imageLoader.init(ImageLoaderConfiguration
				.createDefault(VideoSearchActivity.this));
		nodataLayout = (ViewFlipper) findViewById(R.id.no_data);
		nodataLayout.setOnClickListener(this);

		titleTv.setText("搜索视频");
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.details_icon_video_system) // 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.details_icon_video_system) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.details_icon_video_system) // 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
				.displayer(new RoundedBitmapDisplayer(10)) // 设置成圆角图片
				.build(); // 创建配置

		secondAdapter = new SecondAdapter(this, searchCourses, imageLoader,
				options);
		mListView.setAdapter(secondAdapter);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int arg2, long arg3) {
		// As in the list screen, the item id serves as the index. The player is started without a
		// result, so like counts shown here are not updated afterwards.
		VideoResult.VideoInfo c = searchCourses.get((int) arg3);
		Intent intent = new Intent(this, VideoPlayer.class);
		intent.putExtra("title", c.Vtitle);
		intent.putExtra("path", c.Vurl);
		intent.putExtra("count", c.Goodcount + "");
		intent.putExtra("vid", c.Vid + "");
		startActivity(intent);
	}

	@Override
	public void resolveResultData(IResult result) {
		super.resolveResultData(result);
		if (result instanceof VideoResult) {
			VideoResult videoResult = (VideoResult) result;
			// Non-zero results leave the screen unchanged. A successful empty result shows the
			// not-found text in the no-data view.
			if (videoResult.Result == 0) {
				if (videoResult.Videolist != null && videoResult.Videolist.size() > 0) {
					nodataLayout.setVisibility(View.GONE);
					mListView.setVisibility(View.VISIBLE);
					// Each search replaces the previous hits instead of appending to them.
					searchCourses.clear();
					searchCourses.addAll(videoResult.Videolist);
					secondAdapter.notifyDataSetChanged();
				} else {
					data_null_text.setText("没有找到相关课程");
					mListView.setVisibility(View.GONE);
					nodataLayout.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	public void onRefresh() {
	}

	/**
	 * Left empty because search results are not paged.
	 */
	@Override
	public void onLoadMore() {
	}

	@Override
	public void onNetExceptionOccur(NetException exception) {
		super.onNetExceptionOccur(exception);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Tapping the no-data view does nothing here, while the list screen retries on the same
		// tap.
		case R.id.no_data:
			break;
		}
	}

}
