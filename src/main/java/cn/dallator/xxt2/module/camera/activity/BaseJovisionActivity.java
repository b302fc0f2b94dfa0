/*
 * The receiver is one static field shared by every instance and guarded by the class lock. The
 * most recently created or resumed page holds it, so a page stops getting SDK callbacks once
 * another page resumes.
 */
package cn.dallator.xxt2.module.camera.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.widget.Toast;

import cn.dallator.xxt2.module.camera.inter.IHandlerLikeNotify;
import cn.dallator.xxt2.module.camera.inter.IHandlerNotify;

import java.lang.ref.WeakReference;

/**
 * 网络监控页面的基类。onCreate 依次调用 initSettings 与 initUi；前台页面登记为监控SDK回调的接收者，
 * SDK 的回调经 notifyCurrent 交给它的 onNotifyCamera_jovision。暂停时 saveSettings，销毁时 freeMe。
 * 子类把回调转发到 handler，由 onHandler 在主线程处理。
 */
public abstract class BaseJovisionActivity extends Activity implements
		IHandlerLikeNotify, IHandlerNotify {

	/** 当前接收监控SDK回调的页面 */
	private static IHandlerLikeNotify currentNotifyer;

	/**
	 * Holds the activity weakly, so queued messages cannot keep a finished page alive, and is
	 * bound to the main thread, where the activity is created.
	 */
	protected Handler handler = new JovisionHandler(this);

	/** 初始化设置 */
	protected abstract void initSettings();

	/** 初始化界面 */
	protected abstract void initUi();

	/** 释放资源 */
	protected abstract void freeMe();

	/** 保存设置 */
	protected abstract void saveSettings();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Requested before super.onCreate and the subclass setup, because window features must be
		// set before any content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// Registered before initSettings and initUi, so callbacks that arrive during setup already
		// reach this page.
		setCurrentNotifyer(this);
		initSettings();
		initUi();
	}

	@Override
	protected void onResume() {
		super.onResume();
		setCurrentNotifyer(this);
	}

	@Override
	protected void onPause() {
		// Settings are saved on every pause, before super.onPause, not only when the page
		// finishes.
		saveSettings();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		freeMe();
		synchronized (BaseJovisionActivity.class) {
			// Clears the receiver only if it is still this page, so destroying an older page does
			// not unregister a newer one.
			if (currentNotifyer == this) {
				currentNotifyer = null;
			}
		}
		// Drops pending messages so that onHandler is not called after destruction.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	private static synchronized void setCurrentNotifyer(IHandlerLikeNotify notifyer) {
		currentNotifyer = notifyer;
	}

	/**
	 * 监控SDK的回调入口：交给当前页面处理，没有页面时丢弃
	 */
	public static void notifyCurrent(int what, int arg1, int arg2, Object obj) {
		IHandlerLikeNotify notifyer;
		synchronized (BaseJovisionActivity.class) {
			notifyer = currentNotifyer;
		}
		if (notifyer != null) {
			// Runs on whichever thread calls notifyCurrent; the lock guards only the read of the
			// field, not the callback.
			notifyer.onNotifyCamera_jovision(what, arg1, arg2, obj);
		}
	}

	public void myDisp(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 把消息交给页面的 onHandler；页面已回收时不处理
	 */
	private static class JovisionHandler extends Handler {
		private final WeakReference<BaseJovisionActivity> activity;

		JovisionHandler(BaseJovisionActivity activity) {
			this.activity = new WeakReference<BaseJovisionActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			BaseJovisionActivity a = activity.get();
			if (a != null) {
				a.onHandler(msg.what, msg.arg1, msg.arg2, msg.obj);
			}
		}
	}
}
