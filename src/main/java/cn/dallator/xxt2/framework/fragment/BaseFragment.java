/*
 * Support-library Fragment base that hands almost all of its UI and system work to a host
 * BaseActivity. The host, the CommonItemHolder and the preferences helper stay null until
 * setActivity runs, so setActivity must be called before any forwarding method, or those methods
 * throw NullPointerException. The task methods stamp the request params with the holder's type,
 * then delegate to the host's task methods. Most of the other public and protected methods are
 * empty or constant defaults (no-op hooks, null views, hasData true) for subclasses to override.
 */
package cn.dallator.xxt2.framework.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import cn.dallator.framework.net.exception.NetException;
import cn.dallator.framework.pojos.IParams;
import cn.dallator.framework.pojos.IResult;
import cn.dallator.framework.task.AsyncCommitTask;
import cn.dallator.xxt2.framework.activity.BaseActivity;
import cn.dallator.xxt2.framework.pojos.holder.base.CommonItemHolder;
import cn.dallator.xxt2.framework.task.AsyncTaskLoader;
import cn.dallator.xxt2.module.common.adapter.AbstractImageAdapter;
import cn.dallator.xxt2.module.common.helper.PreferencesHelper;
import cn.dallator.xxt2.utils.download.ImageCache;
import cn.dallator.xxt2.utils.download.ImageFetcher;

public class BaseFragment extends Fragment {

	private BaseActivity mContext;
	private CommonItemHolder mHolder;

	protected PreferencesHelper mPreHelper; // SharedPreferences操作类
	protected ImageFetcher mImageFetcher;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	/**
	 * Binds the fragment to its host and item. The preferences helper is read from the host here,
	 * so a null context fails at once. A later call replaces all three fields.
	 */
	public void setActivity(BaseActivity context, CommonItemHolder holder) {
		mContext = context;
		mHolder = holder;
		mPreHelper = context.getPreferencesHelper();
	}

	public BaseActivity getContext() {
		return mContext;
	}

	public CommonItemHolder getCommonItemHolder() {
		return mHolder;
	}

	/**
	 * Every task variant writes mHolder.type into the params before delegating, so a null holder
	 * fails here rather than inside the host's task code.
	 */
	public final AsyncTaskLoader taskLoadData(IParams params, String taskTag) {
		params.setTag(mHolder.type);
		return mContext.taskLoadDatas(params, taskTag);
	}

	public final AsyncCommitTask taskCommitData(IParams params, String taskTag) {
		params.setTag(mHolder.type);
		return mContext.taskCommitData(params, taskTag);
	}

	/**
	 * 执行Task
	 * 
	 * @param params
	 */
	public final AsyncTaskLoader taskLoadData(IParams params) {
		params.setTag(mHolder.type);
		return mContext.taskLoadDatas(params);
	}

	/**
	 * 提交数据Task
	 * 
	 * @param params
	 */
	public final AsyncCommitTask taskCommitData(IParams params) {
		params.setTag(mHolder.type);
		return mContext.taskCommitData(params);
	}

	// ***********公共方法，调用mContext的的方法

	public void showTopLeftImage() {
		mContext.showLeftIamge();
	}

	public void setTopTitle(int stringRes) {
		mContext.setTopTitle(stringRes);
	}

	public void setTopTitle(CharSequence title) {
		mContext.setTopTitle(title);
	}

	public void hideTopLeft() {
		mContext.hideTopLeft();
	}

	public void hideTopRight() {
		mContext.hideTopRight();
	}

	public void showTopProgressBar() {
		mContext.showTopProgressBar();
	}

	public void hideTopProgressBar() {
		mContext.hideTopProgressBar();
	}

	public void showTopLeftPortrait() {
		mContext.showTopLeftPortrait();
	}

	public void onRightIconButtonClick(Button button) {
	}

	/** 主要用于子fragment实现，用于重新加载 */
	public void onReload() {
	}

	public void loadData() {
	}

	public final boolean isFinishing() {
		return mContext.isFinishing();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	public void dismiss() {
	}

	public void showNoDataView() {
	}

	public void hideNoDataView() {
	}

	public void finish() {
		mContext.finish();
	}

	public void hideLeftIconButton() {
		mContext.hideLeftIconButton();
	}

	protected final void setRightIconButtonBackground(int resId) {
		mContext.setRightIconButtonBackground(resId);

	}

	protected final void checkNoNetAndData() {
		mContext.checkNoNetAndData();
	}

	protected String getCurrentIdentityId() {
		return mContext.getCurrentIdentityId();
	}

	public void runOnUiThread(Runnable action) {
		mContext.runOnUiThread(action);
	}

	protected Window getWindow() {
		return mContext.getWindow();
	}

	protected void registerReceiver(BroadcastReceiver receiver,
			IntentFilter filter) {
		mContext.registerReceiver(receiver, filter);
	}

	protected void unregisterReceiver(BroadcastReceiver receiver) {
		// Unregistering a receiver that was never registered raises IllegalArgumentException. A
		// null host raises NullPointerException. Both are dropped, so this can be called even if
		// the matching registerReceiver never ran.
		try {
			mContext.unregisterReceiver(receiver);
		} catch (IllegalArgumentException e) {
			// ignore
		} catch (NullPointerException e) {
			// ignore
		}
	}

	protected void sendBroadcast(Intent intent) {
		mContext.sendBroadcast(intent);
	}

	protected Object getSystemService(String service) {
		return mContext.getSystemService(service);
	}

	/**
	 * 网络请求超时的时候调用
	 * 
	 * @param tag
	 * @param progress
	 */
	public void onTimeout(Object tag, int progress) {
		// 提供给需要的界面重写此方法，对超时进行额外的处理。
	}

	public void cancelProgress() {
	}

	/** 当网络发生错误的时候触发 */
	public void onNetExceptionOccur(NetException ne) {
	}

	protected View getShowDataView() {
		return null;
	}

	protected View getNoNetDataView() {
		return null;
	};

	/**
	 * Defaults to true. AbstractListFragment overrides it to report whether its adapter holds any
	 * items.
	 */
	protected boolean hasData() {
		return true;
	};

	protected AbstractImageAdapter getImageAdapter() {
		return null;
	}

	/**
	 * 初始化ImageFetcher
	 * 
	 * @param imageSize
	 * @param resId
	 */
	protected void initImageFetcher(int imageSize, int resId) {
		// The host activity serves as the Context for both the fetcher and its cache params, so
		// setActivity must already have run.
		final Activity activity = getContext();
		mImageFetcher = new ImageFetcher(activity, imageSize);

		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(activity);
		cacheParams.setMemCacheSizePercent(0.25f); // Set memory cache to 25% of
													// app memory

		mImageFetcher.setLoadingImage(resId);
		// The memory-cache percentage is set on the params before they are passed here, so the
		// cache is built with that limit. The loading image is set on the fetcher first.
		mImageFetcher.addImageCache(activity, cacheParams);

	}

	/**
	 * 当前身份是否是家长
	 * 
	 * @return
	 */
	public boolean isCurrentParentIdentity() {
		return mContext.isCurrentParentIdentity();
	}

	// **********************end

	public void resolveResultData(IResult resultBean) {
	}
}
