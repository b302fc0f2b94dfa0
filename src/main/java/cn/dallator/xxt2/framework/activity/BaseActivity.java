/*
 * Shared base for the app's screens: it wires an optional top bar from the layout, reacts to
 * network and session errors reported through the framework callbacks, and starts load and commit
 * tasks. onCreate pushes the activity onto the ActivityManagerCommon stack and registers a
 * connectivity receiver, and onDestroy undoes both. The setContentView overrides then look up the
 * top-bar views. The static preferences helper, the static portrait bitmap and the static isNet
 * flag are shared by every instance. Subclasses can override getShowDataView, getNoNetDataView,
 * hasData and loadData to take part in switching between a data view and a no-network view.
 */
package cn.dallator.xxt2.framework.activity;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.dallator.framework.FrameworkLoader;
import cn.dallator.framework.cache.LocalCache;
import cn.dallator.framework.net.OnUploadProgressListener;
import cn.dallator.framework.net.exception.NetException;
import cn.dallator.framework.pojos.IParams;
import cn.dallator.framework.pojos.IResult;
import cn.dallator.framework.task.AsyncCommitTask;
import cn.dallator.framework.ui.DefaultActivity;
import cn.dallator.xxt2.R;
import cn.dallator.xxt2.common.App;
import cn.dallator.xxt2.common.CommonUtils;
import cn.dallator.xxt2.common.Constant;
import cn.dallator.xxt2.framework.db.DataDaoHelper;
import cn.dallator.xxt2.framework.net.socket.udp.HeartbeatService;
import cn.dallator.xxt2.framework.task.AsyncTaskCommitter;
import cn.dallator.xxt2.framework.task.AsyncTaskLoader;
import cn.dallator.xxt2.module.common.adapter.AbstractImageAdapter;
import cn.dallator.xxt2.module.common.helper.PreferencesHelper;
import cn.dallator.xxt2.module.login.activity.LoginActivity;
import cn.dallator.xxt2.module.login.biz.LoginBiz;
import cn.dallator.xxt2.module.main.activity.MainTabActivity;
import cn.dallator.xxt2.module.main.activity.SelectIdentity;
import cn.dallator.xxt2.module.message.activity.other.SendBoxActivity;
import cn.dallator.xxt2.module.message.biz.BoxBiz;
import cn.dallator.xxt2.module.message.biz.MainMessageBiz;
import cn.dallator.xxt2.module.message.biz.PublishBiz;
import cn.dallator.xxt2.module.message.entity.MessageData;
import cn.dallator.xxt2.module.message.entity.NotificationContent;
import cn.dallator.xxt2.module.message.entity.XXTEntity;
import cn.dallator.xxt2.service.GetMsgService;
import cn.dallator.xxt2.service.pojo.ServiceTimeResult;
import cn.dallator.xxt2.utils.ActivityManagerCommon;
import cn.dallator.xxt2.utils.ActivityTools;
import cn.dallator.xxt2.utils.MediaManager;
import cn.dallator.xxt2.utils.convert.StringUtil;
import cn.dallator.xxt2.utils.convert.TimeUtil;
import cn.dallator.xxt2.utils.debug.ToastUtil;
import cn.dallator.xxt2.utils.download.ImageCache;
import cn.dallator.xxt2.utils.download.ImageFetcher;
import cn.dallator.xxt2.utils.image.BitmapUtil;
import cn.dallator.xxt2.view.widget.LoginDialog;

import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.umeng.common.Log;

import java.io.Serializable;
import java.util.List;
import java.util.UUID;

public class BaseActivity extends DefaultActivity {
	private ActivityManagerCommon managerCommon;

	/**
	 * Reassigned from the App instance in every onCreate and shared by all instances; almost every
	 * method below reads it, so it is null until the first onCreate has run.
	 */
	protected static PreferencesHelper mPreHelper;
	/**
	 * One listener serves every clickable view registered here. A Runnable stored as the view's
	 * tag takes priority over the id switch, which is how initClickAction and the no-network
	 * reload action plug in their own behaviour.
	 */
	private View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Object tag = v.getTag();
			if (tag instanceof Runnable) {
				runOnUiThread((Runnable) tag);
			} else {
				switch (v.getId()) {

				case R.id.top_bar_right_btn_s:
					onRightIconButtonClick(mRightIconBtn);
					break;
				case R.id.top_bar_left_btn:
					onLeftIconButtonClick(mLeftIconBtn);
					break;
				case R.id.top_bar_right_btn:
					onRightTextButtonClick(mRightTextBtn);
					break;
				case R.id.top_bar_left_btn_s:
					onLeftTextButtonClick(mLeftTextBtn);
					break;
				case R.id.top_bar_left_img:
					onLeftImageClick(mLeftImg);
					break;
				case R.id.btn_no_net:
					startActivity(CommonUtils.openNetSetting());
					break;
				}
			}
		}
	};

	private Button mRightIconBtn;
	private Button mLeftIconBtn;
	private Button mRightTextBtn;
	protected Button mLeftTextBtn;
	private TextView mTitleView;
	private ImageView mLeftImg;
	private ImageView mMiddleImg;
	private View mNoNetView;
	private ProgressBar mProgressBar;
	/**
	 * Set once the login-other dialog's button is clicked, so that the cancel listener does not
	 * run logout a second time.
	 */
	private boolean mLoginOtherNoticeIsClick = false;
	/**
	 * True after checkNoNetAndData showed the no-network view. onResume also sets it while
	 * offline, and a later reload needs it.
	 */
	private boolean mCheckNoNetData = false;
	/**
	 * Set by onNetError and onParseException so the next checkNoNetAndData treats the screen as
	 * offline even when connected; it is cleared only when the no-network view is actually shown.
	 */
	private boolean mIllegalData = false;
	/**
	 * Timestamp written by addMsg and read by addMainMsg, so addMsg must run first on the same
	 * instance or the main message gets a null time.
	 */
	private String _lastSendMsgDate;

	/**
	 * Static portrait bitmap shared by all screens; clearCache recycles it.
	 */
	private static Bitmap mLeftBitmap;
	protected ImageFetcher mImageFetcher;
	/**
	 * Updated by the connectivity receiver of every live instance.
	 */
	public static boolean isNet = true;

	private ActivityManager mActivityManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this comes before
		// super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);
		managerCommon = ActivityManagerCommon.getScreenManager();
		// Popped again in onDestroy; clearAllCache empties the whole stack instead.
		managerCommon.pushActivity(this);
		mPreHelper = App.getInstance().getHelper();
		mActivityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);

		boolean isDebug = FrameworkLoader.isDebug();
		// Outside debug builds, Umeng's error capture is enabled for this activity.
		Log.LOG = isDebug;
		if (!isDebug) {
			MobclickAgent.onError(this);
		}
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		// Unregistered in onDestroy, where an IllegalArgumentException from an unregistered
		// receiver is swallowed.
		registerReceiver(mNetChangeReceiver, intentFilter);

	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// Views can only be found after the layout is set, so both overrides shown here call
		// initView afterwards.
		initView();

	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		initView();

	}

	/**
	 * Any id missing from the layout leaves its field null. The guarded methods (center image,
	 * progress bar, setLeftImage) tolerate that, but the plain show/hide/set methods require the
	 * view to exist.
	 */
	private void initView() {
		mLeftIconBtn = initButton(R.id.top_bar_left_btn, mClickListener);
		mRightIconBtn = initButton(R.id.top_bar_right_btn_s, mClickListener);
		mLeftTextBtn = initButton(R.id.top_bar_left_btn_s, mClickListener);
		mRightTextBtn = initButton(R.id.top_bar_right_btn, mClickListener);
		mTitleView = (TextView) findViewById(R.id.top_bar_titleTv);
		mLeftImg = (ImageView) findViewById(R.id.top_bar_left_img);
		mMiddleImg = (ImageView) findViewById(R.id.top_bar_center_img);
		mNoNetView = findViewById(R.id.no_net);
		// The retry button's reference is not kept; its click opens the network settings through
		// mClickListener.
		initButton(R.id.btn_no_net, mClickListener);

		mProgressBar = (ProgressBar) findViewById(R.id.loadingBar);
	}

	/**
	 * Must be called by subclasses that use mImageFetcher; onPause, onResume and onDestroy all
	 * null-check it, so screens without images can skip it. A memory-cache percent of 0.25f is
	 * passed to the cache parameters.
	 */
	protected void initImageFetcher(int targetWidth, int defaultImage) {
		mImageFetcher = new ImageFetcher(this, targetWidth);
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this);
		cacheParams.setMemCacheSizePercent(0.25f);
		mImageFetcher.setLoadingImage(defaultImage);
		mImageFetcher.addImageCache(this, cacheParams);
	}

	protected void setCenterImg(int id) {
		mMiddleImg.setImageResource(id);
	}

	protected void showCenterImg() {
		if (mMiddleImg != null) {
			mMiddleImg.setVisibility(View.VISIBLE);
		}
	}

	protected void hideCenterImg() {
		if (mMiddleImg != null) {
			mMiddleImg.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns null when the layout lacks the id; a view that exists but is not a Button throws
	 * ClassCastException at the cast.
	 */
	protected Button initButton(int id, View.OnClickListener listener) {
		View v = findViewById(id);
		Button btn = null;
		if (v != null) {
			v.setOnClickListener(listener);
			btn = (Button) v;
		}
		return btn;
	}

	/**
	 * Unlike initButton, this needs the view to exist. The command becomes the tag, so
	 * mClickListener runs it instead of the id switch.
	 */
	protected View initClickAction(int id, Runnable command) {
		View v = findViewById(id);
		v.setTag(command);
		v.setOnClickListener(mClickListener);
		return v;
	}

	protected void onLeftIconButtonClick(Button v) {
		finish();
	}

	/**
	 * Opens identity selection unless the "xxt_loading" preference is true.
	 */
	protected void onLeftImageClick(ImageView v) {
		boolean loading = mPreHelper.getBoolean("xxt_loading", false);
		if (loading == false) {
			ActivityTools.skipActivity(this, SelectIdentity.class);
		}

	}

	protected void onLeftTextButtonClick(Button v) {
		finish();
	}

	protected void onRightTextButtonClick(Button v) {

	}

	protected void onRightIconButtonClick(Button v) {

	}

	public void hideLeftIconButton() {
		mLeftIconBtn.setVisibility(View.GONE);
	}

	protected void hideRightIconButton() {
		mRightIconBtn.setVisibility(View.GONE);
	}

	protected void showRightIconButton() {
		mRightIconBtn.setVisibility(View.VISIBLE);
	}

	protected void showLeftTextButton() {

		mLeftTextBtn.setVisibility(View.VISIBLE);
	}

	protected void hideLeftTextButton() {

		mLeftTextBtn.setVisibility(View.GONE);
	}

	protected void showRightTextButton() {

		mRightTextBtn.setVisibility(View.VISIBLE);

	}

	protected void hideRightTextButton() {
		mRightTextBtn.setVisibility(View.GONE);
	}

	/**
	 * The left slot shows one of text button, icon button or portrait, and these four methods
	 * switch between them. hideTopLeft makes the text button INVISIBLE, so it keeps its space,
	 * while the other two collapse.
	 */
	public final void showTopLeftButton() {
		mLeftTextBtn.setVisibility(View.VISIBLE);
		mLeftIconBtn.setVisibility(View.GONE);
		mLeftImg.setVisibility(View.GONE);
	}

	public final void showTopLeftIcon() {
		mLeftTextBtn.setVisibility(View.GONE);
		mLeftIconBtn.setVisibility(View.VISIBLE);
		mLeftImg.setVisibility(View.GONE);
	}

	public final void showTopLeftPortrait() {
		mLeftTextBtn.setVisibility(View.GONE);
		mLeftIconBtn.setVisibility(View.GONE);
		mLeftImg.setVisibility(View.VISIBLE);
	}

	public final void hideTopLeft() {
		mLeftTextBtn.setVisibility(View.INVISIBLE);
		mLeftIconBtn.setVisibility(View.GONE);
		mLeftImg.setVisibility(View.GONE);
	}

	/**
	 * The right slot alternates between the text and icon button; hideTopRight keeps the text
	 * button's space with INVISIBLE.
	 */
	public final void showRightButton() {
		mRightTextBtn.setVisibility(View.VISIBLE);
		mRightIconBtn.setVisibility(View.GONE);
	}

	public final void showRightImage() {
		mRightTextBtn.setVisibility(View.GONE);
		mRightIconBtn.setVisibility(View.VISIBLE);
	}

	public final void hideTopRight() {
		mRightTextBtn.setVisibility(View.INVISIBLE);
		mRightIconBtn.setVisibility(View.GONE);
	}

	protected void showTextButton() {
		mLeftTextBtn.setVisibility(View.VISIBLE);
		mRightTextBtn.setVisibility(View.VISIBLE);
		mLeftIconBtn.setVisibility(View.GONE);
		mRightIconBtn.setVisibility(View.GONE);
	}

	protected void showIconButton() {
		mLeftTextBtn.setVisibility(View.GONE);
		mRightTextBtn.setVisibility(View.GONE);
		mLeftIconBtn.setVisibility(View.VISIBLE);
		mRightIconBtn.setVisibility(View.VISIBLE);
	}

	protected void hideLeftImage() {
		mLeftImg.setVisibility(View.GONE);
	}

	/**
	 * Also attaches mClickListener, so taps reach onLeftImageClick.
	 */
	public void showLeftIamge() {
		mLeftImg.setVisibility(View.VISIBLE);
		mLeftImg.setOnClickListener(mClickListener);
	}

	/**
	 * A null argument falls back to the file at getPhotoPath and then to the bundled default
	 * portrait. The old static bitmap is recycled only on that last fallback. The static reference
	 * is replaced only while it holds a bitmap that has not been recycled.
	 */
	protected void setLeftImage(Bitmap bmp) {
		if (mLeftImg != null) {

			// Fall back to the cached portrait, then to the default one
			if (bmp == null) {
				bmp = LocalCache.ImageCache.getImageFromLocal(getPhotoPath());
				if (bmp == null) {
					if (mLeftBitmap != null && !mLeftBitmap.isRecycled()) {
						BitmapUtil.recyleBitmap(mLeftBitmap);
					}

					bmp = BitmapFactory.decodeResource(getResources(),
							R.drawable.default_portrait);
				}
			}

			if (mLeftBitmap != null && !mLeftBitmap.isRecycled()) {
				mLeftBitmap = bmp;
			}
			// A recycled bitmap is not shown, so the view keeps its previous image.
			if (!bmp.isRecycled()) {
				mLeftImg.setImageBitmap(bmp);
			}

		}

	}

	public ImageView getmLeftImg() {
		return mLeftImg;
	}

	public void setmLeftImg(ImageView mLeftImg) {
		this.mLeftImg = mLeftImg;
	}

	/**
	 * The progress bar and center image share the title area: showing one hides the other.
	 */
	public void showTopProgressBar() {
		hideCenterImg();
		if (mProgressBar != null)
			mProgressBar.setVisibility(View.VISIBLE);
	}

	public void hideTopProgressBar() {
		showCenterImg();
		if (mProgressBar != null)
			mProgressBar.setVisibility(View.GONE);
	}

	protected boolean isNeedShowLeftImage() {
		return false;
	}

	/**
	 * Example: identity "123" with type "1" gives ".../images/123"; with type "0" the cached sid
	 * stored for "123" replaces the id in the path.
	 */
	protected String getPhotoPath() {
		String id = mPreHelper.getString("select_identityId", "");
		String type = mPreHelper.getString("select_type", "");
		String sid = mPreHelper.getCacheSid(id);
		String albumPicPath = "/mnt/sdcard/youteach/xxt2/images/" + id;
		if (type.equals("0")) {
			albumPicPath = "/mnt/sdcard/youteach/xxt2/images/" + sid;
		}
		return albumPicPath;
	}

	/**
	 * Same "select_type" equals "0" test that getPhotoPath uses to switch to the sid.
	 */
	public final boolean isCurrentParentIdentity() {
		return mPreHelper
				.getString("select_type", "").equals("0");
	}

	public final PreferencesHelper getPreferencesHelper() {
		return mPreHelper;
	}

	public String getCurrentIdentityId() {

		return mPreHelper.getString("select_identityId", "");
	}

	public String getCurrentName() {
		return mPreHelper.getString("select_name", "");
	}

	protected Bitmap getLeftImage() {
		return mLeftBitmap;
	}

	protected void setLeftTextButton(int strId) {
		mLeftTextBtn.setText(strId);
	}

	protected void setLeftTextButton(String text) {
		mLeftTextBtn.setText(text);
	}

	protected void setRightTextButton(String text) {
		mRightTextBtn.setText(text);
	}

	protected void setRightTextButton(int strId) {

		mRightTextBtn.setText(strId);
	}

	public void setRightIconButtonBackground(int id) {
		mRightIconBtn.setBackgroundResource(id);
	}

	protected void setLeftIconButtonBackground(int id) {
		mLeftIconBtn.setBackgroundResource(id);
	}

	public void setTopTitle(int textId) {
		setTopTitle(getResources().getString(textId));
	}

	public void setTopTitle(CharSequence text) {
		mTitleView.setText(text);
	}

	/**
	 * Returns true only when it handled the result itself: a ServiceTimeResult arriving while
	 * onInvalidTokenException's LoginBiz exists is passed to that LoginBiz.
	 */
	@Override
	public boolean preResolveResult(IResult result) {
		boolean resolved = false;
		if (result instanceof ServiceTimeResult && mServiceTimeBiz != null) {
			mServiceTimeBiz.resolveServerTime((ServiceTimeResult) result);
			resolved = true;
		}
		return resolved;
	}

	@Override
	public void resolveResultData(IResult result) {

	}

	/**
	 * Sends the user to the home screen without finishing this activity.
	 */
	public final void launchHome() {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addCategory(Intent.CATEGORY_HOME);
		startActivity(intent);
	}

	@Override
	public void onNoNet(Object result) {

		checkNoNetAndData();
	}

	@Override
	public void onTimeout(Object result, int requestId) {

		showErrorMessage(getResources().getString(R.string.time_out_error, ""));
	}

	/**
	 * mIllegalData is set before the check, so the no-network view can appear even while the
	 * device is connected.
	 */
	@Override
	public void onNetError(Object result) {
		mIllegalData = true;
		checkNoNetAndData();
		showErrorMessage(getResources().getString(R.string.net_error, ""));
	}

	/**
	 * Rebuilds the service URL for the stored id and pushes it into the shared constant and both
	 * task classes' static host names. onResume also calls it whenever getServiceURL returns null,
	 * which is the default.
	 */
	@Override
	public final void onArguemntException() {
		PreferencesHelper helper = mPreHelper;
		String url = helper.getServiceURLById(helper.getId());
		Constant.URL.SERVICE_URL = url;
		AsyncTaskLoader.setHostName(url);
		AsyncTaskCommitter.setHostName(url);
	}

	@Override
	public boolean onParseException(Object result) {
		mIllegalData = true;
		checkNoNetAndData();

		return false;
	}

	@Override
	public void onNetExceptionOccur(NetException exception) {
		dismiss();
	}

	private Dialog mLoginOtherDialog;

	@Override
	public final void onLoginOtherNotice(String msg) {
		PreferencesHelper helper = mPreHelper;
		if (!helper.isStopService()) {
			helper.setStopService(true);
			boolean isDialogShowing = false;
			if (mLoginOtherDialog != null && mLoginOtherDialog.isShowing()) {
				isDialogShowing = true;
			}
			if (!isDialogShowing && !isFinishing()) {
				LoginDialog dialog = new LoginDialog(this);
				dialog.show();
				dialog.setText(msg);
				dialog.setButtonText(getResources().getString(
						R.string.certain));
				// Both the button and cancel paths log out; the click flag stops the cancel path
				// from repeating it.
				dialog.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mLoginOtherNoticeIsClick = true;
						logout(helper);
					}
				});
				dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						if (!mLoginOtherNoticeIsClick) {
							logout(helper);
						}
					}
				});
				mLoginOtherDialog = dialog;
			}
		}
	}

	@Override
	public final void onServiceStopException(String msg) {
		onLoginOtherNotice(msg);
	}

	/**
	 * Lazily creates the LoginBiz and asks for server time, skipping the request while one is
	 * still loading; the reply is handled in preResolveResult.
	 */
	@Override
	public void onInvalidTokenException() {
		cn.dallator.framework.util.Log.w("may", "invalide token.");
		if (mServiceTimeBiz == null) {
			mServiceTimeBiz = new LoginBiz(this);
			mServiceTimeBiz.doAsyncGetServiceTime(this);
		} else if (!mServiceTimeBiz.isLoadingServiceTime()) {
			mServiceTimeBiz.doAsyncGetServiceTime(this);
		}
	}

	/**
	 * Subclasses get first refusal through onSpecifyStatusCode; only status -18 falls through to
	 * the login-other flow here.
	 */
	@Override
	public final void onSpecifyStatusCodeException(int statusCode, String title) {
		if (!onSpecifyStatusCode(statusCode, title)) {

			switch (statusCode) {
			case -18:
				onLoginOtherNotice(title);
				break;
			}
		}
	}

	protected boolean onSpecifyStatusCode(int statusCode, String title) {
		return false;
	}

	private void dismissLoginDialog() {
		if (mLoginOtherDialog != null && mLoginOtherDialog.isShowing()) {
			mLoginOtherDialog.dismiss();
		}
		mLoginOtherDialog = null;
	}

	/**
	 * Services are stopped before the login screen is launched. The tip flag is written after
	 * logoutAndLaunchLoginActivity has cleared the preferences, so it survives the clear.
	 */
	private void logout(PreferencesHelper helper) {
		helper.setStopService(true);
		stopService(helper);
		logoutAndLaunchLoginActivity();
		helper.setLoginOtherNotTip(false);

	}

	/**
	 * The mobile number and "flag_now_time" are read before clearAllCache wipes the preferences,
	 * and the time is written back afterwards. For example, a stored 0 or a missing value is
	 * restored as 0, and "first_use" is set to false.
	 */
	protected final void logoutAndLaunchLoginActivity() {
		PreferencesHelper helper = mPreHelper;
		Intent intent = new Intent(this, LoginActivity.class);
		intent.putExtra("isLogout", true);
		intent.putExtra("mobile", helper.getString("login_mobile", ""));
		long time = helper.getLong("flag_now_time", 0);
		stopService(helper);
		clearAllCache(helper);
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		nm.cancelAll();
		helper.setBoolean("first_use", false);
		helper.setLong("flag_now_time", time);
		startActivity(intent);
		finish();
	}

	/**
	 * The caller's intent is retargeted to MainTabActivity, keeping its extras. Unlike the login
	 * variant, this does not stop the services and does not restore any preference after the
	 * clear.
	 */
	protected final void logoutAndLaunchMain(Intent intent) {
		PreferencesHelper helper = mPreHelper;
		intent.setClass(this, MainTabActivity.class);
		clearAllCache(helper);
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		nm.cancelAll();
		startActivity(intent);
		finish();
	}


	/**
	 * Deletes the database cache, recycles the shared portrait and clears every preference;
	 * callers that need values afterwards must read them first.
	 */
	protected void clearCache(PreferencesHelper helper) {
		DataDaoHelper.getInstance().deleteCache();
		BitmapUtil.recyleBitmap(getLeftImage());
		helper.clear();
	}

	protected void clearAllCache(PreferencesHelper helper) {
		clearCache(helper);
		// Empties the activity stack as well; callers still finish this activity themselves.
		managerCommon.clearStack();
	}

	private void showErrorMessage(String message) {
	}

	protected AbstractImageAdapter getImageAdapter() {
		return null;
	}

	@Override
	protected void onStop() {
		super.onStop();

		// The background flag set here is reset to false in every onResume.
		if (CommonUtils.isRunBackground(this, mActivityManager)) {
			mPreHelper.setBackground(true);
		}

	}

	@Override
	protected void onDestroy() {
		// The progress bar and the login dialog are dismissed before super.onDestroy, while the
		// window still exists.
		dismiss();
		dismissLoginDialog();
		super.onDestroy();
		managerCommon.popActivity(this);
		try {
			unregisterReceiver(mNetChangeReceiver);
		} catch (IllegalArgumentException e) {
		}
		// The LoginBiz is released, so a late server-time result is no longer handled by
		// preResolveResult.
		if (mServiceTimeBiz != null) {
			mServiceTimeBiz.clear();
			mServiceTimeBiz = null;
		}

		if (mImageFetcher != null) {
			mImageFetcher.closeCache();
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// Pending image work is told to exit early and the cache is flushed; onResume re-enables
		// the tasks.
		if (mImageFetcher != null) {
			mImageFetcher.setPauseWork(false);
			mImageFetcher.setExitTasksEarly(true);
			mImageFetcher.flushCache();
		}
	}

	protected String getServiceURL() {
		return null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mImageFetcher != null) {
			mImageFetcher.setExitTasksEarly(false);
		}
		// A login-other notice flagged while no screen could show it is shown once here, and the
		// flag is then cleared.
		if (mPreHelper.isLoginOtherNotTip()) {
			onLoginOtherNotice(getResources()
					.getString(R.string.login_other_msg));
			mPreHelper.setLoginOtherNotTip(false);
		}
		mPreHelper.setBackground(false);
		MobclickAgent.onResume(this);

		// This uses the mCheckNoNetData recorded earlier, so a reload happens only if a no-network
		// state was seen. Afterwards the flag records whether the network is currently unavailable.
		checkNoNetAndData(true);
		mCheckNoNetData = !checkNet();

		// Subclasses can pin a URL by overriding getServiceURL; otherwise the URL is rebuilt from
		// the preferences on every resume.
		String serviceUrl = getServiceURL();
		if (serviceUrl != null) {
			Constant.URL.SERVICE_URL = serviceUrl;
		} else {
			onArguemntException();
		}
	}

	@Override
	public void finish() {
		CommonUtils.hideInputMethod(this);
		super.finish();
	}

	public void setScreenOn() {
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/**
	 * Uses ActivityTools.isMobileConnected and also toggles the no_net banner, so every call
	 * updates the UI as a side effect.
	 */
	protected boolean checkNet() {
		boolean mobileConnected = ActivityTools.isMobileConnected(this);
		if (mNoNetView != null) {
			mNoNetView.setVisibility(mobileConnected ? View.GONE : View.VISIBLE);
		}
		return mobileConnected;
	}

	/**
	 * Each connectivity broadcast refreshes the banner and overwrites the static isNet.
	 */
	private BroadcastReceiver mNetChangeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction()
					.equals("android.net.conn.CONNECTIVITY_CHANGE")) {

				isNet = checkNet();
			}
		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false keeps the options menu from being shown.
		return false;
	}

	public void myDisp(String message) {
		ToastUtil.showMessage(this, message);

	}

	/**
	 * Meant for a worker thread. Looper.prepare throws on a thread that already has a looper, such
	 * as the main thread, and Looper.loop blocks the caller until that looper quits.
	 */
	public void myThreadDisp(String s) {
		Looper.prepare();
		ToastUtil.showMessage(this, s);
		Looper.loop();

	}


	public void myPrint(String e) {
		System.out.println(e);

	}

	public String classToJson(Object message) {
		Gson gs = new Gson();
		return gs.toJson(message);
	}

	/**
	 * A non-null m must be Serializable or the cast throws; it travels under the key "myClass".
	 */
	public void gotoActivity(Class<?> c, Object m) {
		Intent in = new Intent();
		in.setClass(BaseActivity.this, c);
		if (m != null) {
			Bundle bundle1 = new Bundle();
			bundle1.putSerializable("myClass", (Serializable) m);
			in.putExtras(bundle1);
		}
		startActivity(in);
	}

	/**
	 * Loads the sent messages of the given type from the local store. The list is cast to
	 * Serializable, so the returned implementation must be serializable, and action 0 is passed to
	 * the send box.
	 */
	public void gotoSendBoxActivity(int sendtype, String activityTitle) {
		BoxBiz mBiz = new BoxBiz(BaseActivity.this);
		List<MessageData> messages = mBiz
				.getSendedMessagesOfType(sendtype + "");
		Intent in = new Intent(BaseActivity.this, SendBoxActivity.class);
		Bundle bundle1 = new Bundle();
		bundle1.putSerializable("messageDatas", (Serializable) messages);
		in.putExtras(bundle1);
		in.putExtra("titleName", activityTitle);
		in.putExtra("action", 0);
		startActivity(in);

	}

	/**
	 * Drops this activity from the stack, then finishes the new top activity only if it is exactly
	 * class c. A NullPointerException from the stack lookup is ignored.
	 */
	public void popPublishActivity(Class<?> c) {
		try {
			managerCommon.popActivity(this);
			if (managerCommon.currentActivity() != null
					&& managerCommon.currentActivity().getClass().equals(c)) {
				managerCommon.currentActivity().finish();
			}
		} catch (NullPointerException e) {
		}
	}


	/**
	 * Builds and stores an outbox record. It returns false without saving when StringUtil rejects
	 * the attachment paths, and true after insertion.
	 */
	public boolean addMsg(String functionName, int functionId, int sendToType,
			String recevierId, String recevierName, String title,
			String msgContent, String picPath, String origiPicPath,
			String voicePath) {
		MessageData data = new MessageData();
		data.functionName = functionName;
		data.selectIndex = sendToType;
		data.picPath = picPath;
		data.origiPicPath = origiPicPath;
		NotificationContent notificationContent = new NotificationContent();

		if (!TextUtils.isEmpty(voicePath)) {
			MediaManager mediaManager = new MediaManager();
			// The voice length is the MediaManager time divided by 1000. The player is released
			// straight away, since it was only opened to measure the file.
			notificationContent.setVoicelength(mediaManager.getTime(voicePath) / 1000);
			mediaManager.releasePlayer();
			data.voicePath = voicePath;
		}
		notificationContent.setMsgcontent(msgContent);
		notificationContent.setTitle(title);
		data.setContent(notificationContent);

		if (!StringUtil.checkVoicePicIsExist(this, data.picPath,
				data.voicePath))
			return false;
		data.sendType = functionId;
		data.recevierIds = recevierId;
		data.recevierNames = recevierName;

		// Stored as read with a fresh random UUID as its id; the timestamp is also kept for
		// addMainMsg.
		data.readStatus = 1;

		data.Mid = UUID.randomUUID().toString();
		_lastSendMsgDate = new TimeUtil(this).getTime() + "";
		data.date = _lastSendMsgDate;

		PublishBiz publishBiz = new PublishBiz(this);
		publishBiz.insertMessagedata((data));
		return true;

	}

	/**
	 * Builds the conversation-list entry for a sent message; it always returns true.
	 */
	public boolean addMainMsg(String functionName, int sendType,
			int sendToType, String recevierId, String recevierName,
			String msgTitle, String msgContent, String picPath,
			String origiPicPath, String voicePath) {

		XXTEntity recevierMsg = new XXTEntity();
		boolean isExistVoice = false;
		boolean isExistPic = false;
		// Only null matters here: an empty path still counts as present, unlike the isEmpty check
		// in addMsg.
		if (voicePath != null) {
			isExistVoice = true;
		}
		if (picPath != null) {
			isExistPic = true;
		}
		recevierMsg.setClassName(recevierName);

		// Fallback text when there is no text content. For example, empty text with a picture path
		// and a null voice path gives the picture-only message. With all three absent, no content
		// is set.
		if (!TextUtils.isEmpty(msgContent)) {
			recevierMsg.setContent(msgContent);

		} else if (isExistPic && isExistVoice) {
			recevierMsg.setContent("一条【声音】【图片】消息.");

		} else if (isExistPic && !isExistVoice) {
			recevierMsg.setContent("一条【图片】消息.");

		} else if (!isExistPic && isExistVoice) {
			recevierMsg.setContent("一条【声音】消息.");

		}
		recevierMsg.setFromId(getCurrentIdentityId());
		recevierMsg.setFunctionId(sendType + "");
		recevierMsg.setDrawableId(sendType + "");
		recevierMsg.setTime(_lastSendMsgDate);
		// Overrides the receiver name set above, so the stored class name is msgTitle.
		recevierMsg.setClassName(msgTitle);

		recevierMsg.setTop(false);
		recevierMsg.setReadableSize(0);
		recevierMsg.setuId(getCurrentIdentityId());
		recevierMsg.setDirection(0);
		recevierMsg.setReceverId(recevierId);
		MainMessageBiz mainMsgBiz = new MainMessageBiz(this);

		mainMsgBiz.insertSended(recevierMsg, sendType + "",
				getCurrentIdentityId(), msgTitle);

		return true;
	}

	private void initProgress() {
		showTopProgressBar();

	}

	protected void cancelProgress() {

	}

	/**
	 * Called from onNetExceptionOccur and onDestroy; it hides the top progress bar and restores
	 * the center image.
	 */
	protected void dismiss() {
		hideTopProgressBar();
	}

	private LoginBiz mServiceTimeBiz;

	/**
	 * Both views must be non-null for checkNoNetAndData to do anything; the defaults return null,
	 * which turns the switching off.
	 */
	protected View getShowDataView() {
		return null;
	}

	protected View getNoNetDataView() {
		return null;
	}

	/**
	 * The default of true means the data view stays visible whenever switching is active.
	 */
	protected boolean hasData() {
		return true;
	}

	public void checkNoNetAndData() {
		checkNoNetAndData(false);
	}

	// Toggles between the data view and the no-network view, reloading when possible
	protected void checkNoNetAndData(boolean loadData) {
		// Cases: offline or flagged with no data shows the no-network view at child 0, sets
		// mCheckNoNetData and clears mIllegalData. Offline with data keeps the data view and
		// leaves mIllegalData set. Online with data shows the data view. Online without data
		// reloads only when loadData is true and an offline state was recorded earlier, which in
		// practice means a call from onResume.
		View showDataView = getShowDataView();
		View noNetDataView = getNoNetDataView();
		if (showDataView != null && noNetDataView != null) {
			// The reload action is attached only once, using the tag as the marker; it also routes
			// clicks through mClickListener.
			if (noNetDataView.getTag() == null) {
				noNetDataView.setOnClickListener(mClickListener);
				noNetDataView.setTag(loadDataAction());
			}
			boolean isConnect = checkNet();
			boolean hasData = hasData();
			if (!isConnect || mIllegalData) {
				if (!hasData) {
					showDataView.setVisibility(View.GONE);
					noNetDataView.setVisibility(View.VISIBLE);
					if (noNetDataView instanceof ViewFlipper) {
						((ViewFlipper) noNetDataView).setDisplayedChild(0);
					}
					mCheckNoNetData = true;
					mIllegalData = false;
				} else {
					showDataView.setVisibility(View.VISIBLE);
					noNetDataView.setVisibility(View.GONE);
				}
			} else {
				if (hasData) {
					showDataView.setVisibility(View.VISIBLE);
					noNetDataView.setVisibility(View.GONE);
				} else {
					if (mCheckNoNetData && loadData) {
						initProgress();
						loadData();
					}
				}
			}
		}
	}

	protected void loadData() {
	}

	/**
	 * A tap reloads only when the no-network view is a ViewFlipper not already on child 1. Moving
	 * to child 1 blocks repeated taps until checkNoNetAndData resets it to child 0. A view that is
	 * not a ViewFlipper ignores taps.
	 */
	private Runnable loadDataAction() {
		return new Runnable() {

			@Override
			public void run() {
				View view = getNoNetDataView();
				if (view instanceof ViewFlipper) {
					ViewFlipper flipper = (ViewFlipper) view;
					if (flipper.getDisplayedChild() != 1) {
						flipper.setDisplayedChild(1);
						initProgress();
						loadData();
					}
				}
			}
		};
	}

	public final AsyncTaskLoader taskLoadDatas(IParams params) {
		return taskLoadData(params, null, null, null);
	}

	public final AsyncTaskLoader taskLoadDatas(IParams params, String hostName) {
		return taskLoadData(params, hostName, null, null);
	}

	/**
	 * Each call creates and starts a new loader immediately. A null hostName, loading message or
	 * listener is simply passed through, and the task is returned so the caller can keep or cancel
	 * it.
	 */
	public final AsyncTaskLoader taskLoadData(IParams param, String hostName,
			String loadingMessage, DialogInterface.OnCancelListener listener) {
		AsyncTaskLoader task = new AsyncTaskLoader(this, false, false);
		task.setPriorityHostName(hostName);
		task.setLoadingMessage(loadingMessage);
		task.setOnCancelListener(listener);
		task.execute(param);
		return task;
	}

	public final AsyncCommitTask taskCommitData(IParams params) {
		return taskCommitData(params, null);
	}

	public final AsyncCommitTask taskCommitData(IParams params, String hostName) {
		return taskCommitData(params, hostName, null, null, null);
	}

	public final AsyncCommitTask taskCommitData(IParams params,
			String hostName, OnUploadProgressListener listener) {
		return taskCommitData(params, hostName, null, null, listener);
	}

	/**
	 * The full form behind the shorter overloads, which fill the missing arguments with null. Its
	 * return type satisfies their AsyncCommitTask return, so AsyncTaskCommitter is an
	 * AsyncCommitTask.
	 */
	public final AsyncTaskCommitter taskCommitData(IParams params,
			String hostName, String commitMessage,
			DialogInterface.OnCancelListener listener,
			OnUploadProgressListener progressListener) {
		AsyncTaskCommitter task = new AsyncTaskCommitter(this, false, false);
		task.setPriorityHostName(hostName);
		task.setCommitMessage(commitMessage);
		task.setOnCancelListener(listener);
		task.setOnUploadProgressListener(progressListener);
		task.execute(params);
		return task;
	}


	/**
	 * Sets the stop-service flag, which also mutes onLoginOtherNotice, then stops both the
	 * heartbeat and message services.
	 */
	public void stopService(PreferencesHelper helper) {
		helper.setStopService(true);
		Intent heartbeatIntent = new Intent(this, HeartbeatService.class);
		stopService(heartbeatIntent);
		Intent getMsgIntent = new Intent(this, GetMsgService.class);
		stopService(getMsgIntent);
	}

}
