/*
 * Application subclass that, on creation, publishes itself through getInstance and initializes the
 * framework with the debuggable flag. It then creates the shared PreferencesHelper and copies the
 * version name and screen metrics into public fields. The remaining fields are plain holders that
 * screens set and read across activities, such as image paths while picking a picture and the
 * latest upgrade info. getInstance returns null until onCreate has run.
 */
package cn.dallator.xxt2.common;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;

import cn.dallator.framework.FrameworkLoader;
import cn.dallator.xxt2.module.common.helper.PreferencesHelper;
import cn.dallator.xxt2.module.common.pojo.AppInfo;

/**
 * 应用入口：保存全局单例、偏好设置、屏幕参数以及选图过程中的图片路径。
 */
public class App extends Application {

	private static App instance;

	/** 版本号，取自 versionName，可被 Float.parseFloat 解析，例如 "2.0" */
	public String VERSION = "2.0";
	/** 屏幕密度 */
	public float PIXEL_DENSITY = 1.0f;
	/** 屏幕宽度(像素) */
	public int WIDTH;
	/** 屏幕高度(像素) */
	public int HEIGHT;

	private PreferencesHelper helper;

	/** 选中的原图路径 */
	private String imgpath;
	/** 处理后图片的保存路径 */
	private String newimgpath;
	/** 头像位图 */
	private Bitmap b;
	/** 今日食谱是否已更新 */
	private boolean isfoodupdate;
	/** 最近一次取得的升级信息 */
	private AppInfo appInfo;

	public static App getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// The manifest's debuggable flag is what FrameworkLoader.init receives as its debug
		// switch.
		boolean debug = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
		// 必须在任何 DataDaoHelper 使用之前初始化
		FrameworkLoader.init(this, debug);
		helper = new PreferencesHelper(this);
		try {
			String name = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			// If versionName is null or the package lookup fails, VERSION keeps its default "2.0".
			if (name != null) {
				VERSION = name;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Metrics are read once here; later rotation or configuration changes do not update WIDTH
		// and HEIGHT.
		DisplayMetrics dm = getResources().getDisplayMetrics();
		PIXEL_DENSITY = dm.density;
		WIDTH = dm.widthPixels;
		HEIGHT = dm.heightPixels;
	}

	public PreferencesHelper getHelper() {
		return helper;
	}

	public String getImgpath() {
		return imgpath;
	}

	public void setImgpath(String imgpath) {
		this.imgpath = imgpath;
	}

	public String getNewimgpath() {
		return newimgpath;
	}

	public void setNewimgpath(String newimgpath) {
		this.newimgpath = newimgpath;
	}

	public Bitmap getB() {
		return b;
	}

	public void setB(Bitmap b) {
		this.b = b;
	}

	public void setIsfoodupdate(boolean isfoodupdate) {
		this.isfoodupdate = isfoodupdate;
	}

	public AppInfo getAppInfo() {
		return appInfo;
	}

	public void setAppInfo(AppInfo appInfo) {
		this.appInfo = appInfo;
	}
}
