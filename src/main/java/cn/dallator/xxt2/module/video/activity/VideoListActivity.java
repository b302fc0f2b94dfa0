/*
 * Shows the full video list for the current identity and plays a tapped video. When offline,
 * onCreate fills the list from the local cache via selVideos; when online, it requests page 1.
 * resolveResultData receives each response, caches page 1, appends the page to searchCourses and
 * unlocks paging through islock. onLoadMore then requests the next page. onActivityResult patches
 * the like count the player reports back into the same shared list the adapter reads.
 */
package cn.dallator.xxt2.module.video.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import cn.dallator.framework.net.exception.NetException;
import cn.dallator.framework.pojos.IResult;
import cn.dallator.xxt2.R;
import cn.dallator.xxt2.framework.activity.BaseActivity;
import cn.dallator.xxt2.module.course.adapter.SecondAdapter;
import cn.dallator.xxt2.module.video.biz.VideoBiz;
import cn.dallator.xxt2.module.video.pojos.result.VideoResult;
import cn.dallator.xxt2.utils.ActivityTools;
import cn.dallator.xxt2.view.view.VideoPlayer;
import cn.dallator.xxt2.view.widget.xListView.XListView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

/**
 * 全部视频列表
 */
public class VideoListActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, XListView.IXListViewListener, View.OnClickListener {

	private XListView mListView;
	private SecondAdapter secondAdapter;
	private List<VideoResult.VideoInfo> searchCourses = new ArrayList<VideoResult.VideoInfo>();
	private TextView data_null_text, titleTv;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private ViewFlipper nodataLayout;
	/**
	 * Page last requested; starts at 1 and only onLoadMore advances it.
	 */
	private int p_page = 1;
	/**
	 * Set true only after a successful response and cleared when the next page is requested, so at
	 * most one load-more request is pending. A failed or non-zero result leaves it false and
	 * paging stops.
	 */
	private boolean islock = false;
	DisplayImageOptions options;
	private VideoBiz biz;
	private String mCurrentIdentityId;
	private int mUserType;

	/**
	 * Request code that links startActivityForResult in onItemClick to onActivityResult.
	 */
	public static int TO_PLAY_VIDEO = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_second);

		biz = new VideoBiz(this);

		mCurrentIdentityId = getCurrentIdentityId();
		// 0 for a parent identity, 1 otherwise; every list request in this screen passes it.
		mUserType = isCurrentParentIdentity() ? 0 : 1;

		titleTv = (TextView) findViewById(R.id.top_bar_titleTv);
		data_null_text = (TextView) findViewById(R.id.data_null_text);
		mListView = (XListView) findViewById(R.id.mList);
		mListView.setHeaderDividersEnabled(false);
		mListView.setXListViewListener(this);
		mListView.setPullRefreshEnable(false);
		mListView.setPullLoadEnable(true);
		mListView.setOnItemClickListener(this);
		mListView.setXListViewListener(this);

		imageLoader.init(ImageLoaderConfiguration
				.createDefault(VideoListActivity.this));
		nodataLayout = (ViewFlipper) findViewById(R.id.no_data);
		nodataLayout.setOnClickListener(this);

		titleTv.setText("全部视频");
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

		List<VideoResult.VideoInfo> vlist = biz.selVideos(mCurrentIdentityId);
		// Only the mobile-network check chooses between the cache and a request. With no cached
		// rows, the no-data view replaces the list.
		boolean flag = ActivityTools.isMobileConnected(this);
		if (!flag) {
			// 没有网络，使用缓存
			if (vlist != null && vlist.size() > 0) {
				searchCourses.addAll(vlist);
			} else {
				nodataLayout.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.GONE);
			}
		} else {
			// 有网请求网络
			showTopProgressBar();
			biz.getVideoList(mUserType, p_page, mCurrentIdentityId,
					VideoListActivity.this);
		}

		Button headRightBn = (Button) findViewById(R.id.top_bar_right_btn);
		headRightBn.setBackgroundResource(R.drawable.syallbus_button_selector);
		headRightBn.setText("搜索");
		headRightBn.setVisibility(View.VISIBLE);
		headRightBn.setOnClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int arg2, long arg3) {
		// The item id, not the position, is used as the index into searchCourses, so this relies
		// on the adapter returning the row index as the id.
		VideoResult.VideoInfo c = searchCourses.get((int) arg3);
		if ("".equals(c.Vurl) || c.Vurl == null) {
			Toast.makeText(this, "链接不可用", Toast.LENGTH_LONG).show();
		} else {
			Intent intent = new Intent(this, VideoPlayer.class);
			intent.putExtra("title", c.Vtitle);
			intent.putExtra("path", c.Vurl);
			intent.putExtra("count", c.Goodcount + "");
			intent.putExtra("vid", c.Vid + "");
			startActivityForResult(intent, TO_PLAY_VIDEO);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The player returns "isgoood" and the video id. On a like, the matching entry's count is
		// raised locally instead of reloading the list.
		if (requestCode == TO_PLAY_VIDEO && data != null) {
			boolean isgoood = data.getBooleanExtra("isgoood", false);
			String vid = data.getStringExtra("vid");
			if (isgoood) {
				for (int i = 0; i < searchCourses.size(); i++) {
					if (searchCourses.get(i).Vid.equals(vid)) {
						searchCourses.get(i).Goodcount += 1;
					}
				}
				secondAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void resolveResultData(IResult result) {
		super.resolveResultData(result);
		if (result instanceof VideoResult) {
			VideoResult videoResult = (VideoResult) result;
			if (videoResult.Result == 0) {
				// Only page 1 clears the list and refreshes the cache, so later pages append and
				// the cache holds just the first page.
				if (p_page == 1) {
					// 第一页，清除旧数据
					searchCourses.clear();
					// 缓存视频列表
					biz.insertVideos(videoResult.Videolist, mCurrentIdentityId);
				}
				islock = true;
				nodataLayout.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
				if (videoResult.Videolist != null) {
					// A page shorter than 10 items, or a missing list, counts as the last page,
					// and the load-more footer is hidden.
					if (videoResult.Videolist.size() < 10) {
						mListView.hideDivider();
						mListView.hideFootView();
					}
					searchCourses.addAll(videoResult.Videolist);
				} else {
					mListView.hideDivider();
					mListView.hideFootView();
				}
				secondAdapter.notifyDataSetChanged();
			}
		}
		// Runs for every result, including non-zero ones, so the progress bar shown before a
		// request is dismissed.
		hideTopProgressBar();
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		if (islock) {
			islock = false;
			// The page number is advanced before the request; after page 1 arrives, the first
			// scroll to the end asks for page 2.
			p_page++;
			biz.getVideoList(mUserType, p_page, mCurrentIdentityId,
					VideoListActivity.this);
		}
	}

	@Override
	public void onNetExceptionOccur(NetException exception) {
		super.onNetExceptionOccur(exception);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.no_data:
			// Tapping the no-data view retries page 1. resolveResultData still decides clearing
			// and caching by p_page, not by the page asked for here.
			showTopProgressBar();
			searchCourses.clear();
			biz.getVideoList(mUserType, 1, mCurrentIdentityId,
					VideoListActivity.this);
			break;
		case R.id.top_bar_right_btn:
			// The search button opens the separate search screen without expecting a result.
			Intent intent = new Intent(this, VideoSearchActivity.class);
			startActivity(intent);
			break;
		}
	}

}
