/*
 * Shows the details of the newest app version and drives its download and install. If no AppInfo
 * is cached, it requests the version XML, reads the stream on a worker thread, and parses it on
 * the UI thread through handler; initUI then fills the views and picks a status. Each tap goes
 * through downApp, which moves status between 1 (start), 2 (running, where the button pauses) and
 * 3 (paused, where the button resumes), and setStatus redraws the button for each. Downloader
 * reports progress to mHandler, which updates the bar and launches the installer once the full
 * size is reached.
 */
package cn.dallator.xxt2.module.update.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dallator.framework.pojos.IResult;
import cn.dallator.framework.pojos.result.RawResult;
import cn.dallator.xxt2.R;
import cn.dallator.xxt2.common.App;
import cn.dallator.xxt2.common.Constant;
import cn.dallator.xxt2.framework.activity.BaseActivity;
import cn.dallator.xxt2.framework.task.AsyncTaskLoader;
import cn.dallator.xxt2.module.common.helper.PreferencesHelper;
import cn.dallator.xxt2.module.common.pojo.AppInfo;
import cn.dallator.xxt2.module.dailyfood.activity.ImagePagerActivity;
import cn.dallator.xxt2.module.update.dao.UpdateDao;
import cn.dallator.xxt2.module.update.loader.Downloader;
import cn.dallator.xxt2.module.update.pojo.LoadInfo;
import cn.dallator.xxt2.module.update.pojo.param.UpdateParams;
import cn.dallator.xxt2.utils.ActivityManagerCommon;
import cn.dallator.xxt2.utils.ActivityTools;
import cn.dallator.xxt2.utils.CommUtils;
import cn.dallator.xxt2.utils.convert.StringUtil;
import cn.dallator.xxt2.utils.debug.ToastUtil;
import cn.dallator.xxt2.utils.file.FileUtil;
import cn.dallator.xxt2.utils.xml.AppParser;
import cn.dallator.xxt2.utils.xml.XMLParser;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.File;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class AppUpdateActivity extends BaseActivity implements
		View.OnClickListener {
	private RelativeLayout app_btn;
	private ImageView app_img;
	private static TextView app_downpor;
	private TextView app_txt;
	private static ProgressBar update_progress;
	private TextView app_time, txt_version, app_size, app_update_detail;
	/**
	 * This single fixed path is both the download target and the file handed to the installer.
	 * Whether it exists decides, in downApp, between installing and downloading.
	 */
	private String apkPath = Constant.Common.YOUJIAOUPDATE_PATH;
	private String xmlContent;
	/**
	 * Created on the first download and then reused, so pause and resume act on the same
	 * Downloader.
	 */
	private Downloader downloader;
	/**
	 * Filled on the download thread just before download() starts; mHandler divides by its
	 * fileSize.
	 */
	private LoadInfo loadInfo;
	/**
	 * The installed version as a float, compared with both the server version and the stored new
	 * version.
	 */
	private float currentVersion;
	private PreferencesHelper helper;
	/**
	 * Status 2 means a download is running and the button pauses it; 3 means it is paused and the
	 * button resumes it.
	 */
	private int status = 0;// 最新版本：0，开始下载：1，暂停下载：2，继续下载：3
	private UpdateDao dao;
	private AppInfo appInfo;
	private App app = App.getInstance();
	private LinearLayout linear_img;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	/**
	 * Only the automatic-download branch of initUI sets this; while it is true the back key is
	 * swallowed.
	 */
	private boolean boolback = false;// 是否在下载的状态

	/**
	 * Created without a Looper argument on the activity's thread, so XML parsing and initUI run
	 * there after the worker thread has stored xmlContent.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:// 重新获得XML
					AppParser appParser = new AppParser();
					XMLParser xmlParser = XMLParser.getInstance();
					xmlParser.Parser(appParser, xmlContent);
					appInfo = appParser.getAppInfo();
					// Storing the AppInfo in App lets a later onCreate find it and skip the
					// network request.
					app.setAppInfo(appInfo);
					initUI();
					break;
				default:
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_app);
		helper = new PreferencesHelper(this);
		initView();
		dao = new UpdateDao(AppUpdateActivity.this);
		// app.VERSION must parse as a float, for example "2.1", or a NumberFormatException is
		// thrown here.
		currentVersion = Float.parseFloat(app.VERSION);
		appInfo = app.getAppInfo();
		if (appInfo == null) {// 没有缓存信息,需要请求网络拿对应的appinfo数据

			doAsyncUpdateVersion();
			// Returning skips initUI for now; it runs later from handler once the XML has arrived.
			return;
		}
		initUI();
	}

	private void doAsyncUpdateVersion() {
		// resolveResultData hides this bar when the reply comes back.
		showTopProgressBar();
		UpdateParams params = new UpdateParams();
		AsyncTaskLoader task = new AsyncTaskLoader(this);
		task.execute(params);
	}

	@Override
	public void resolveResultData(IResult result) {
		hideTopProgressBar();
		// A null result only hides the bar, and the button stays disabled.
		if (result != null) {
			final RawResult rawResult = (RawResult) result;
			// The stream is read off the UI thread. The message is sent only after xmlContent is
			// assigned, so the handler sees the complete text.
			new Thread() {
				@Override
				public void run() {
					xmlContent = StringUtil.convertStreamToString(rawResult.in);
					handler.sendEmptyMessage(0);
				}
			}.start();
		}
	}

	private void initView() {
		setTopTitle("版本更新");
		app_btn = (RelativeLayout) findViewById(R.id.app_btn);
		app_img = (ImageView) findViewById(R.id.app_img);
		app_txt = (TextView) findViewById(R.id.app_txt);
		app_downpor = (TextView) findViewById(R.id.app_downpor);
		update_progress = (ProgressBar) findViewById(R.id.update_progress);
		app_btn.setOnClickListener(this);
		// Stays disabled until setStatus enables it for status 1, 2 or 3.
		app_btn.setEnabled(false);
		txt_version = (TextView) findViewById(R.id.txt_version);
		app_time = (TextView) findViewById(R.id.app_time);
		app_size = (TextView) findViewById(R.id.app_size);
		linear_img = (LinearLayout) findViewById(R.id.linear_img);
		app_update_detail = (TextView) findViewById(R.id.app_update_detail);
	}

	private void initUI() {// app信息

		if (appInfo != null) {

			// Formats to two decimals from the float's string form: "2.0" becomes "2.00", "2.1"
			// (length 3) becomes "2.10", and "2.156" is cut to "2.15". The label then reads, for
			// example, "V 2.10.0150".
			String vString = Float.parseFloat(appInfo.getVersion()) + "";

			System.out.println("版本号........" + vString);
			if (vString.endsWith("0")) {
				vString = vString.substring(0, 3) + "0";
			} else {
				vString = vString.length() >= 4 ? vString.substring(0, 4) : vString + "0";
			}
			txt_version.setText("V " + vString + ".0150");
			app_time.setText(appInfo.getDate());
			app_size.setText(appInfo.getSize());
			if (appInfo.getRemark() != null) {
				app_update_detail.setText(Html.fromHtml(appInfo.getRemark()));
			}

			addImage();

			// 本地记录的新版本高于当前版本时直接下载
			if (helper.getNewVersion() > currentVersion) {
				// Hides the left icon button and marks the download as running, so the back key no
				// longer closes the screen during the automatic download.
				boolback = true;
				this.hideLeftIconButton();
				status = 1;
				setStatus();
				downApp();

			} else {

				float version = Float.parseFloat(appInfo.getVersion());
				// A server version above the installed one gives status 1 and an enabled upgrade
				// button; an equal or lower one gives status 0 and a disabled button.
				if (currentVersion < version)
					status = 1;// 判断需要更新
				else
					status = 0;
				setStatus();
				// When CommUtils.appUpdateState is 2, the download starts without a tap.
				if (CommUtils.appUpdateState == 2) {
					downApp();
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always consumed, since true is returned, but it finishes the screen only
		// when boolback is false. Any other key goes to the superclass.
		boolean boolInfo = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 监控/拦截/屏蔽返回键
			if (!boolback) {
				finish();
			}
		} else {
			boolInfo = super.onKeyDown(keyCode, event);
		}
		return boolInfo;
	}

	/**
	 * 添加图片
	 */
	private void addImage() {
		// The shared loader is initialized with the default configuration on every call. The
		// options cache images both in memory and on disc.
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.build();

		String urls = appInfo.getImgurls();
		// imgurls is a field because the click handlers read it. A null or empty URL string leaves
		// it unchanged (null on the first call), so no image views are added.
		if (null != urls && !"".equals(urls)) {
			imgurls = urls.split(";");
		}
		if (null != imgurls && imgurls.length > 0) {
			// Each thumbnail is 150 dp wide and full height, with a 10-pixel right margin.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					dip2px(150), LinearLayout.LayoutParams.MATCH_PARENT);
			lp.setMargins(0, 0, 10, 0);

			for (int i = 0; i < imgurls.length; i++) {
				ImageView img = new ImageView(this);
				img.setId(i + 123);
				// The tag holds the index, so a click opens ImagePagerActivity at that image with
				// the whole URL array.
				img.setTag(i);
				img.setLayoutParams(lp);
				imageLoader.displayImage(imgurls[i], img, options, animateFirstListener);
				linear_img.addView(img);
				img.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						int tag = (Integer) v.getTag();
						Intent intent = new Intent(
								AppUpdateActivity.this,
								ImagePagerActivity.class);
						intent.putExtra("imageurl", imgurls);
						intent.putExtra("index", tag);
						intent.putExtra("title", "屏幕快照");
						startActivity(intent);
					}
				});
			}
		}
	}

	/**
	 * Fades an image in over 500 ms only the first time its URI finishes loading. The static
	 * synchronized list keeps the shown URIs for as long as the class stays loaded, across
	 * activity instances.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	/**
	 * 根据手机的分辨率从dp转换为px
	 */
	private int dip2px(float dpValue) {
		// Adding 0.5 before truncating rounds to the nearest pixel. At density 2.0, 150 dp gives
		// 300.5, which becomes 300; at density 1.5 it gives 225.5, which becomes 225.
		final float scale = this.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Sets the icon, label, background and progress bar for the current status. Any value other
	 * than 1, 2 or 3 falls to the up-to-date look with the button disabled.
	 */
	private void setStatus() {

		app_btn.setVisibility(View.VISIBLE);

		if (status == 1) {// 开始下载
			update_progress.setVisibility(View.GONE);
			app_img.setVisibility(View.VISIBLE);
			app_downpor.setVisibility(View.GONE);
			app_img.setImageResource(R.drawable.upgrade_icon01);
			app_txt.setText("立即升级");
			app_btn.setBackgroundResource(R.drawable.publish_green_button);
			app_btn.setEnabled(true);
		} else if (status == 2) {// 暂停下载
			update_progress.setVisibility(View.VISIBLE);
			update_progress.setProgressDrawable(getResources().getDrawable(R.drawable.progressbar_update_style));
			app_img.setVisibility(View.VISIBLE);
			app_img.setImageResource(R.drawable.upgrade_icon02);
			app_downpor.setVisibility(View.VISIBLE);
			app_txt.setText("暂停下载");
			app_btn.setBackgroundResource(R.color.transparent);
			app_btn.setEnabled(true);
		} else if (status == 3) {// 继续下载
			update_progress.setVisibility(View.VISIBLE);
			update_progress.setProgressDrawable(getResources().getDrawable(R.drawable.progressbar_next_update_style));
			app_img.setVisibility(View.VISIBLE);
			app_downpor.setVisibility(View.VISIBLE);
			app_img.setImageResource(R.drawable.upgrade_icon03);
			app_txt.setText("继续下载");
			app_btn.setBackgroundResource(R.color.transparent);
			app_btn.setEnabled(true);
		} else {// 已经是最新版本
			update_progress.setVisibility(View.GONE);
			app_img.setVisibility(View.GONE);
			app_downpor.setVisibility(View.GONE);
			app_btn.setBackgroundResource(R.drawable.forget_pass_selector);
			app_btn.setEnabled(false);
			app_txt.setText("已经是最新版本");
			app_txt.setTextColor(Color.parseColor("#7E7E7E"));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.app_btn:// 点击开始下载
				downApp();
				break;

			default:
				break;
		}
	}

	private void downApp() {
		// When ActivityTools.isMobileConnected returns false, only a no-network toast is shown and
		// status is left unchanged.
		if (ActivityTools.isMobileConnected(this)) {
			if (appInfo == null) {
				// With no AppInfo yet, a tap requests the version data again instead of
				// downloading.
				doAsyncUpdateVersion();
			} else {
				if (status == 1 || status == 3) {// 初始状态或者继续更新更新状态
					// When the dao's getDownSize check for this version returns true and the APK
					// file exists, the installer opens directly with no new download.
					boolean isdown = dao.getDownSize(appInfo.getVersion());
					File file = new File(apkPath);
					if (isdown && file.exists()) {// 提示安装
						openFile(apkPath);
					} else {// 下载
						if (!file.exists()) {
							// A missing APK file makes dao.delDownApp run before the download
							// starts again.
							dao.delDownApp();
						}
						// Status becomes 2 before the thread starts, so the next tap takes the
						// pause branch.
						status = 2;
						setStatus();
						if (downloader == null) {
							// The YOUXING_PATH directory is created before the Downloader that
							// writes to apkPath is built.
							FileUtil.makeDir(Constant.Common.YOUXING_PATH);
							downloader = new Downloader(appInfo.getApkurl(),
									apkPath, appInfo.getVersion(), dao, mHandler);// 创建下载downloader
						}
						// This stops a second thread from starting while a download is running.
						// loadInfo is fetched before download() because mHandler divides by its
						// fileSize.
						if (!downloader.isdownloading()) {// 判断是否正在下载中
							new Thread() {
								@Override
								public void run() {
									loadInfo = downloader.getDownloaderInfors();
									downloader.download();
								}
							}.start();
						}
					}

				} else if (status == 2) {// 暂停下载
					pauseDownload();
				}
			}

		} else {
			ToastUtil.showMessage(this, R.string.comm_noNetwork_text);
		}

	}

	// 暂停下载
	public void pauseDownload() {
		// Status 3 makes the next tap resume through the same downloader instance.
		status = 3;
		setStatus();
		downloader.pause();
	}

	/**
	 * 安装程序
	 */
	private void openFile(String string) {// 安装
		// Opens the file through a file Uri with the package-archive MIME type, in a new task,
		// then calls clearStack on ActivityManagerCommon.
		ActivityManagerCommon managerCommon = ActivityManagerCommon.getScreenManager();
		File file = new File(string);
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		String type = "application/vnd.android.package-archive";
		intent.setDataAndType(Uri.fromFile(file), type);
		startActivity(intent);
		managerCommon.clearStack();

	}

	private String[] imgurls = null;
	/**
	 * The highest byte count reported so far, so the bar never moves back when a smaller arg1
	 * arrives.
	 */
	private int compeleteSize = 0;
	/**
	 * Makes the installer launch only once, even if more completion messages arrive.
	 */
	private boolean bldown = false;
	private Handler mHandler = new Handler() {// 子线程处理ＵＩ
		// Limits the no-network toast and the pause to once per loss of network; it resets when
		// isNet is true again.
		private boolean ischeck = false;

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				System.out.println("isNet==" + isNet);
				if (!isNet) {
					if (!ischeck) {
						ischeck = true;
						ToastUtil.showMessage(AppUpdateActivity.this,
								"网络连接不可用，请检查网络后\n继续点击下载");
						pauseDownload();
					}
				} else {
					ischeck = false;
				}
				if (compeleteSize < msg.arg1) {
					compeleteSize = msg.arg1;
				}
				// Integer percent: for example, 512000 of 2048000 bytes gives 51200000 / 2048000 =
				// 25.
				int x = compeleteSize * 100 / loadInfo.fileSize;
				update_progress.setProgress(x);
				app_downpor.setText(x + "%");
				if (compeleteSize >= loadInfo.fileSize && !bldown) {
					bldown = true;
					openFile(apkPath);
				}

			}
		}
	};

}
