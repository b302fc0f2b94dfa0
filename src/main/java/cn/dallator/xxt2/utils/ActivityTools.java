/*
 * Static helpers for starting activities and reading device state. Both web entry points funnel
 * into gotoWebWithPhotoActivity. That method sets the shared isUse flag, then starts
 * LocalWebViewActivity with type, title and an optional url extra. The other helpers stand alone:
 * network and SD card checks, dialog dismissal, the keyboard toggle and saving a view's picture as
 * a PNG.
 */
package cn.dallator.xxt2.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import cn.dallator.xxt2.common.Constant;
import cn.dallator.xxt2.framework.net.NetUtility;
import cn.dallator.xxt2.module.common.activity.LocalWebViewActivity;
import cn.dallator.xxt2.utils.image.BitmapUtil;

import java.io.File;

/**
 * 页面跳转与系统状态相关的工具方法
 */
public class ActivityTools {

	/**
	 * 由 gotoWebActivity 置为 true，表示本次点击已打开网页，调用方不再启动自己的页面
	 */
	public static boolean isUse = false;

	/**
	 * 当前是否有可用网络(任一网络已连接)
	 */
	public static boolean isMobileConnected(Context context) {
		return NetUtility.isNetworkAvailable(context);
	}

	public static void skipActivity(Activity activity, Class<?> cls) {
		activity.startActivity(new Intent(activity, cls));
	}

	/**
	 * 打开本地网页，type 见 Constant.LocalWeb
	 */
	public static void gotoWebActivity(Activity activity, int type, String title) {
		gotoWebWithPhotoActivity(activity, type, title, null);
	}

	/**
	 * 打开网页，type 为 Constant.LocalWeb.Notice_Photo 时加载 url
	 */
	public static void gotoWebWithPhotoActivity(Activity activity, int type, String title, String url) {
		// Set before the activity starts. Nothing in this class resets it, so callers that check
		// it must clear it themselves.
		isUse = true;
		Intent intent = new Intent(activity, LocalWebViewActivity.class);
		intent.putExtra("type", type);
		intent.putExtra("title", title);
		// With a null url, as passed by gotoWebActivity, no "url" extra is added at all, so the
		// receiver sees it as absent.
		if (url != null) {
			intent.putExtra("url", url);
		}
		activity.startActivity(intent);
	}

	public static boolean isSDCardExist() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static void disMissDialog(ProgressDialog dialog) {
		// Does nothing for a null or already hidden dialog, so it may be called more than once.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * 弹出软键盘
	 */
	public static void showKeyboard(Context context) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			// This is a toggle: calling it while the keyboard is already forced up hides it again.
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
		}
	}

	/**
	 * 把 view 的当前画面保存为图片目录(Constant.Common.YOUJIAOPIC_PATH)下的 fileName
	 */
	public static void screenView(View view, String fileName) {
		// The view must already be laid out, because a width or height of 0 makes createBitmap
		// throw IllegalArgumentException.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		File dir = new File(Constant.Common.YOUJIAOPIC_PATH);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		BitmapUtil.saveBitmapToSDCardPng(bitmap, new File(dir, fileName).getAbsolutePath(), 100);
		// The bitmap is recycled right after saving and must not be used after this call.
		BitmapUtil.recyleBitmap(bitmap);
	}
}
