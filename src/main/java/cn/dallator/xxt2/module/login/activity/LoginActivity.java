/*
 * Drives phone-and-password sign-in, plus a separate entry path that logs in from message content
 * passed in the intent, then routes the user to the main tabs or to identity selection. onCreate
 * loads the server time first, and toLogin defers the real login until that time arrives, tracked
 * by mTimeLoadState and mIsWaitLogin. Every async reply comes back through resolveResultData. A
 * LoginResult starts one server-call task per identity, and mURLs drains as their BaseResult
 * replies return. loginSuccess then requests student or teacher info for each identity. isCancel
 * is shared state that makes late replies be ignored after the progress dialog is cancelled or
 * dismissed.
 */
package cn.dallator.xxt2.module.login.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dallator.framework.net.exception.NetException;
import cn.dallator.framework.net.exception.ServiceStopException;
import cn.dallator.framework.pojos.IResult;
import cn.dallator.framework.task.AsyncLoadTask;
import cn.dallator.framework.util.Log;
import cn.dallator.xxt2.R;
import cn.dallator.xxt2.common.App;
import cn.dallator.xxt2.common.CommonUtils;
import cn.dallator.xxt2.common.Constant;
import cn.dallator.xxt2.framework.activity.BaseActivity;
import cn.dallator.xxt2.framework.task.AsyncTaskLoader;
import cn.dallator.xxt2.module.common.helper.PreferencesHelper;
import cn.dallator.xxt2.module.common.pojo.PhoneNumber;
import cn.dallator.xxt2.module.common.pojo.param.CallServerParams;
import cn.dallator.xxt2.module.common.pojo.result.BaseResult;
import cn.dallator.xxt2.module.info.dao.IdentityDao;
import cn.dallator.xxt2.module.info.pojo.param.GetStudentInfoParams;
import cn.dallator.xxt2.module.info.pojo.param.GetTeacherInfoParams;
import cn.dallator.xxt2.module.info.pojo.result.GetStudentInfoResult;
import cn.dallator.xxt2.module.info.pojo.result.GetTeacherInfoResult;
import cn.dallator.xxt2.module.login.biz.LoginBiz;
import cn.dallator.xxt2.module.login.pojo.result.LoginResult;
import cn.dallator.xxt2.module.main.activity.MainTabActivity;
import cn.dallator.xxt2.module.main.activity.SelectIdentity;
import cn.dallator.xxt2.module.message.entity.Meeting;
import cn.dallator.xxt2.module.update.activity.AppUpdateActivity;
import cn.dallator.xxt2.service.pojo.ServiceTimeResult;
import cn.dallator.xxt2.utils.ActivityManagerCommon;
import cn.dallator.xxt2.utils.ActivityTools;
import cn.dallator.xxt2.utils.CommUtils;
import cn.dallator.xxt2.utils.convert.TimeUtil;
import cn.dallator.xxt2.utils.debug.ToastUtil;
import cn.dallator.xxt2.utils.log.LogUtil;
import cn.dallator.xxt2.view.view.NotiDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class LoginActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, PopupWindow.OnDismissListener, TextWatcher {

	private EditText mPhoneNumberEt;
	private EditText mLoginNumberEt;
	private Button mLoginBtn;
	private Button mGetNumberBtn;
	private LoginBiz loginBiz;
	private Animation animation;
	private PreferencesHelper helper;
	private ActivityManagerCommon managerCommon;
	private boolean mIsWaitLogin = false;  //是否等待服务时间加载完成后再执行登录
	private int mTimeLoadState = 0;  // 0 未加载； 8：正在加载；2：加载成功； 4 加载失败.
	/**
	 * The flags are distinct bit values but are used as single states, never combined. The initial
	 * 0 matches none of them, so toLogin sends it to its default branch, which loads the time just
	 * like the unloaded case.
	 */
	private final static int FLAG_TIME_UNLOAD = 1;
	private final static int FLAG_TIME_LOADED = 2;
	private final static int FLAG_TIME_LOAD_FAILURE = 4;
	private final static int FLAG_TIME_LOADING = 8;

	private PopupWindow mPopup;
	private ListView mListView;
	private ArrayAdapter<String> mAdapter;
	private boolean mShowing;
	/**
	 * Recently used phone numbers, oldest first and at most three. They are persisted to the
	 * private file phone.obj and shown in the dropdown popup.
	 */
	private ArrayList<String> mList = new ArrayList<String>();
	/**
	 * Holds the most recent login reply and is read while the server-call replies drain.
	 * loginResult is set from it only once loginSuccess runs, and the info handlers and
	 * saveLoginResult read loginResult.
	 */
	private LoginResult lastLoginResult;
	/** ip地址对应查询服务器地址 */
	private LinkedList<String> mURLs = new LinkedList<String>();
	/** 服务器查询ip地址列表 */
	private LinkedList<AsyncTaskLoader> mCallServiceTasks = new LinkedList<AsyncTaskLoader>();
	private TextView mShowVersion;
	private float currentVersion = 0; // 当前应用版本号

	/**
	 * While true, resolveResultData drops every reply. It is set by dismissDialog and by
	 * cancelling the progress dialog, and cleared by toLogin and loadServerTime.
	 */
	private boolean isCancel = false;
	private LoginResult loginResult;
	/**
	 * Set once loginSuccess has started per-identity fetches for several identities, so a later
	 * BaseResult that finds mURLs empty does not run loginSuccess again.
	 */
	private boolean isClick = false;// 是否执行了登录方法
	private boolean isOnlyOne = true; // 是否只有一个身份信息
	/**
	 * Counts the info replies received in the multi-identity case. When it equals the identity
	 * count, resolveResultData saves the login and opens SelectIdentity.
	 */
	private int count = 0;
	private AsyncLoadTask mLoginTask;
	private AsyncTaskLoader mTimeTask;
	private ProgressDialog mProgress;
	private NotiDialog mDialog;

	// 东莞登陆页面所需
	private LinearLayout dongguanLayout;// 东莞登陆界面
	private LinearLayout loginLayout;// 登陆界面
	private RelativeLayout login_passLayout;
	private boolean isDongguan = false;// 是否东莞版
	private String content1 = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters here. currentVersion must be parsed before initView formats it, initView
		// must bind the views that initData toggles, and initData creates loginBiz, which
		// loadServerTime uses.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		managerCommon = ActivityManagerCommon.getScreenManager();
		mPreHelper.setLoginOtherNotTip(false);
		try {
			currentVersion = Float.parseFloat(App.getInstance().VERSION);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		initView();
		initData();
		loadServerTime();
		init();
	}
	
	/**
	 * Returns true only if a network connection exists and a time request was issued. It also
	 * clears isCancel so that the ServiceTimeResult reply is not dropped.
	 */
	private boolean loadServerTime() {
		boolean hasLoad = false;
		if (ActivityTools.isMobileConnected(this)) {   // 网络已连接
			Log.i("may", "load server time now.");
			hasLoad = true;
			mTimeLoadState = FLAG_TIME_LOADING;
			isCancel = false;
			mTimeTask = loginBiz.doAsyncGetServiceTime(this);
		}
		return hasLoad;
	}

	private void initView() {
		// 东莞登陆信息隐藏
		dongguanLayout = (LinearLayout) findViewById(R.id.dongguan_layout);
		dongguanLayout.setVisibility(View.GONE);
		loginLayout = (LinearLayout) findViewById(R.id.login_layout);
		login_passLayout = (RelativeLayout) findViewById(R.id.login_passLayout);

		mLoginBtn = (Button) findViewById(R.id.login_btn);
		mPhoneNumberEt = (EditText) findViewById(R.id.phone_number_et);
		mLoginNumberEt = (EditText) findViewById(R.id.login_number_et);
		mGetNumberBtn = (Button) findViewById(R.id.get_login_number);

		mLoginBtn.setOnClickListener(this);
		mGetNumberBtn.setOnClickListener(this);
		mPhoneNumberEt.setOnClickListener(this);
		mPhoneNumberEt.addTextChangedListener(this);
		mPhoneNumberEt.setSelectAllOnFocus(true);
		mLoginNumberEt.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
					toLogin();
				}
				return false;
			}
		});
		mShowVersion = (TextView) findViewById(R.id.login_showVersion);
		// The float text is padded or cut to four characters. For example, 2.5 gives "2.5", which
		// is padded to "2.50"; 2.345 is cut to "2.34"; and 0 gives "0.0", which becomes "0.00".
		// The fixed suffix is then appended.
		String vString = currentVersion + "";
		if (vString.length() == 1) {
			vString += ".00";
		} else if (vString.length() == 2) {
			vString += "00";
		} else if (vString.length() == 3) {
			vString += "0";
		} else {
			vString = vString.substring(0, 4);
		}
		mShowVersion.setText("V " + vString + ".0150");
	}

	private void initData() {

		loginBiz = new LoginBiz(this);
		animation = AnimationUtils.loadAnimation(this, R.anim.left_shake);
		// When the intent marks a logout, the phone field is prefilled with the mobile number
		// passed along.
		boolean isLogout = getIntent().getBooleanExtra("isLogout", false);
		if (isLogout) {
			String mobile = getIntent().getStringExtra("mobile");
			mPhoneNumberEt.setText(mobile);
		}
		// 如果点击东莞后会带入数据
		try {
			// If the extra is absent, calling getMsgcontent on null throws. The empty catch then
			// leaves the layouts as initView set them, so the normal login form stays in use.
			Meeting content = (Meeting) getIntent().getSerializableExtra("myClass");
			content1 = content.getMsgcontent();
			if (content1 != null) {
				dongguanLayout.setVisibility(View.VISIBLE);
				loginLayout.setVisibility(View.GONE);
				isDongguan = true;
				DongGuantoLogin(); // 点击东莞执行登陆方法
			} else {
				dongguanLayout.setVisibility(View.GONE);
				loginLayout.setVisibility(View.VISIBLE);
				isDongguan = false;
			}

		} catch (Exception e) {
		}

		helper = new PreferencesHelper(this);
		helper.setStopService(true);
		File mianFile = new File(Constant.Common.YOUJIAO_PATH);
		if (!mianFile.exists()) {
			mianFile.mkdirs();
		}
	}

	/**
	 * Restores the saved number list and prefills the newest entry. Any read or cast failure is
	 * only logged, so mList stays empty or keeps the value read before the failure.
	 */
	private void init() {
		ObjectInputStream in = null;
		try {
			InputStream is = this.openFileInput("phone.obj");
			in = new ObjectInputStream(is);
			Object obj = in.readObject();//ArrayList<String>
			mList = (ArrayList<String>) obj;
			if (mList.size() > 0) {
				mPhoneNumberEt.setText(mList.get((mList.size()-1)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// The popup is built only when at least one saved number exists, and onClick relies on
		// mPopup being non-null for that.
		if (mList != null && mList.size() > 0) {
			initPopup();
		}
	}
	
	/**
	 * Moves the current number to the end of the list, then drops the oldest entry past three. For
	 * example, [a,c,b] plus d becomes [a,c,b,d] and then [c,b,d]; saving b again from [a,b,c]
	 * gives [a,c,b]. Write errors are swallowed.
	 */
	private void savePhone() {
		String srtString = mPhoneNumberEt.getText().toString();
		mList.remove(srtString);
		mList.add(srtString);
		if (mList.size() > 3) {
			mList.remove(0);
		}
		ObjectOutputStream out = null;
		try {
			FileOutputStream os = this.openFileOutput("phone.obj",Context.MODE_PRIVATE);
			out = new ObjectOutputStream(os);
			out.writeObject(mList);
		} catch (Exception e) {
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Width is taken from the phone field's current width, and the popup is focusable and closes
	 * on outside touch. onDismiss keeps mShowing in step with it.
	 */
	private void initPopup() {
		mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, mList);
		mListView = new ListView(this);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		mListView.setDivider(null);
		int width = mPhoneNumberEt.getWidth();
		int height = LayoutParams.WRAP_CONTENT;
		mPopup = new PopupWindow(mListView, width, height,true);
		mPopup.setOutsideTouchable(true);
		mPopup.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.data_bg_text));
		mPopup.setOnDismissListener(this);
		
	}
	private boolean popupInitialized = false;
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		mPhoneNumberEt.setText(mList.get(position));
		mPopup.dismiss();
	}
	@Override
	public void onDismiss() {
		mShowing = false;
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {

		case R.id.phone_number_et:
			if (mPopup != null) {
				// The first tap rebuilds the popup once, so its width is read from the field as
				// laid out at that moment. Later taps toggle between showing and dismissing.
				if (mList != null && mList.size()>0 && !popupInitialized) {
					popupInitialized = true;
					initPopup();
				}
				if (!mShowing) {
					mPopup.showAsDropDown(mPhoneNumberEt, 0, -5);
					mShowing = true;
				} else {
					mPopup.dismiss();
				}
			}
			
			mPhoneNumberEt.setFocusable(true);
			break;
		case R.id.get_login_number:
			// 获取登录密码
			Intent intent = new Intent(this, RegisterActivity.class);
			startActivity(intent);
			break;
		case R.id.login_btn:			
			// If the stored newest version exceeds the running version, only the upgrade prompt is
			// shown and no login is attempted.
			if (helper.getNewVersion() > currentVersion) {
				//需要升级
				showDialog(getString(R.string.update_noti),"升级");
			}else {
				//不需要升级 
				toLogin();
			}
			break;
		default:
			break;
		}
	}
	/**
	 * Positive button goes to AppUpdateActivity; there is no negative action.
	 */
	private void showDialog(String context,String  rightbut) {
			NotiDialog dialog=new NotiDialog(LoginActivity.this);
			dialog.show();
			dialog.setContentStr(context);
			dialog.setOkButtonText(rightbut);
			dialog .setPositiveListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ActivityTools.skipActivity(LoginActivity.this, AppUpdateActivity.class);
				}
			}).setNegativeListener(null);
	}
	/**
	 * Checks run in order: network, empty phone, phone format, then empty password. Each failure
	 * shakes the offending field and shows a toast. Only valid input reaches the time-state
	 * dispatch.
	 */
	private void toLogin() {
		isCancel = false;
		CommUtils.hintKb(this,mLoginNumberEt);
		if (!ActivityTools.isMobileConnected(this)) { // 网络不可用
			showCheckNetDialog();
		} else {
			String mobile_number = mPhoneNumberEt.getText().toString();
			String password = mLoginNumberEt.getText().toString();
			if (mobile_number.length() == 0) {
				mPhoneNumberEt.startAnimation(animation);
				mPhoneNumberEt.requestFocus();
				ToastUtil.showMessage(this, "手机号码不能为空");
			} else if (!CommUtils.isMobileNO(mobile_number)) {
				mPhoneNumberEt.startAnimation(animation);
				mPhoneNumberEt.requestFocus();
				ToastUtil.showMessage(this, "您输入的手机号码无效，请重新输入", 2000);
			} else if (TextUtils.isEmpty(password)) {
				login_passLayout.startAnimation(animation);
				mLoginNumberEt.requestFocus();
				ToastUtil.showMessage(this, "密码不能为空.");
			} else {
				// Login goes straight to the server only once the time has loaded. Otherwise a
				// load is started or awaited, and mIsWaitLogin lets the ServiceTimeResult handler
				// fire login(false).
				switch (mTimeLoadState) {
				case FLAG_TIME_UNLOAD:
				case FLAG_TIME_LOAD_FAILURE:
					if (loadServerTime()) {
						waitForServerTimeLoaded();
					}
					break;
				case FLAG_TIME_LOADED:
					login(true);
					break;
				case FLAG_TIME_LOADING:
					waitForServerTimeLoaded();
					break;
				default:
					if (loadServerTime()) {
						waitForServerTimeLoaded();
					}
					break;
				}

			}
		}
	}

	/**
	 * 登陆东莞
	 */
	private void DongGuantoLogin() {
		if (!ActivityTools.isMobileConnected(this)) { // 网络不可用
			showCheckNetDialog();
		} else {
			DongGuanlogin(true);
		}
	}

	private void DongGuanlogin(boolean show) {
		if (show) {
			initProgress();
		}
		mLoginTask = loginBiz.DongGuanGetUser(content1, this, false); // 用户登录参数
	}

	/**
	 * Passing false skips the progress dialog, since the waiting path already shows one. Both
	 * fields are trimmed before being handed to loginBiz.
	 */
	private void login(boolean show) {
		if (show) {
			initProgress();
		}
		String mobile_number = mPhoneNumberEt.getText().toString().trim();
		String password = mLoginNumberEt.getText().toString().trim();
		mLoginTask = loginBiz.login(mobile_number, password, this, false); // 用户登录参数
	}

	/**
	 * Replaces any visible progress dialog with a fresh one and flags the login as pending.
	 * Nothing is flagged if the activity is finishing.
	 */
	private void waitForServerTimeLoaded() {
		dismissDialog();
		if (!isFinishing()) { // 未加载完成,加载对话框
			initProgress();
			mIsWaitLogin = true;
		}
	}

	/**
	 * Cancellable by back but not by outside touch. Cancelling sets isCancel and clears
	 * mIsWaitLogin, so neither the pending time reply nor the login reply acts afterwards.
	 */
	private void initProgress() {
		mProgress = ProgressDialog.show(this, null, "正在进行登录...");
		mProgress.setCancelable(true);
		mProgress.setCanceledOnTouchOutside(false);
		mProgress.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				Log.i("may", "canceled, wait: " + mIsWaitLogin + ", time loaded: " + mTimeLoadState);
				isCancel = true;
				mIsWaitLogin = false;
				if (mTimeLoadState == FLAG_TIME_LOADED) {   // 已加载
					AsyncLoadTask task = mLoginTask;
				} else {  // 等待加载或未加载
					AsyncTaskLoader loader = mTimeTask;
				}
			}
		});
	}

	/**
	 * Dismissing also sets isCancel, so any reply still in flight after the dialog closes is
	 * ignored.
	 */
	private void dismissDialog() {
		if (isShowing()) {
			mProgress.dismiss();
			mProgress = null;
			isCancel = true;
		}
	}

	private boolean isShowing() {
		return mProgress != null && mProgress.isShowing();
	}
	
	/**
	 * 显示检查网络连接的对话框
	 */
	private void showCheckNetDialog() {
		// Shows a network-settings prompt unless the activity is finishing or mDialog is already
		// showing.
		boolean isShowing = (mDialog != null && mDialog.isShowing());
		if (!isShowing && !isFinishing()) {  // Dialog没有显示
			final NotiDialog dialog = new NotiDialog(this);
			dialog.show();
			dialog.setContentStr("网络连接不可用，请检查网络设置.");
			dialog.setOkButtonText("检测设置");
			dialog.setCancelButtonText("取消");
			dialog.setPositiveListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					mDialog = null;
					startActivity(CommonUtils.openNetSetting());
				}
			}).setNegativeListener(null);
		}
	}

	@Override
	public void resolveResultData(IResult result) {
		if (isCancel) {
			System.out.println("请求被取消");
		} else {
			boolean isFinish = true;
			// isFinish stays true for every non-success code, so the progress dialog is closed. It
			// is set false only when identities came back and the chain continues.
			if (result instanceof LoginResult) {// 登陆

				mURLs.clear();
				mLoginTask = null;
				lastLoginResult = (LoginResult) result;
				String code = String.valueOf(result.Result);
				if ("0".equals(code)) {
					// 存手机号
					savePhone();
					if (!CommonUtils.isEmpty(lastLoginResult.Identitys)) {
						isFinish = false;
						onArguemntException();
						for (LoginResult.Identity identity : lastLoginResult.Identitys) {
							// Pushserver is expected as host:port. Each identity overwrites the
							// stored tcp values, so the last identity in the list wins.
							String[] str = identity.Pushserver.trim().split(":");
							helper.setInt("tcp_port", Integer.parseInt(str[1]));
							helper.setString("tcp_ip", str[0]);

							if (!CommonUtils.isEmpty(identity.Serviceurl)) {
								String serviceUrl = identity.Serviceurl;
								Log.d("may", "service url: " + identity.Serviceurl);
								String id = identity.Id;
								helper.setSmsWordCount(id, identity.Smswordcount);
								helper.setServiceURLById(id, serviceUrl);
								helper.setVideoUploadAddressById(id, identity.Uploadurl);
								if (CommonUtils.isEmpty(serviceUrl)) {
									onParseException(null);
									return;
								}
								// Example: a URL without "?" gets one appended, so both mURLs and
								// the call task hold the same "?"-terminated string. That string
								// is also the tag the BaseResult reply matches on.
								if (!serviceUrl.endsWith("?")) {
									serviceUrl += "?";
								}
								mURLs.add(serviceUrl);
								mCallServiceTasks.add(loginBiz.doSyncCallServer(this, mPhoneNumberEt.getText().toString().trim(), serviceUrl, serviceUrl));
							}
						}
					}
				} else if ("-4".equals(code)) {   // 手机号不存在
					ToastUtil.showMessage(this, "您输入的手机号不在登记列表中.");
					mPhoneNumberEt.startAnimation(animation);
					mPhoneNumberEt.requestFocus();
				} else if ("-5".equals(code)) {     // 密码有误，请重新填写
					mLoginNumberEt.startAnimation(animation);
					mLoginNumberEt.requestFocus();
					mLoginNumberEt.setText("");
					ToastUtil.showMessage(this, "您输入的密码有误，请重新填写.");
				} else if ("-19".equals(code)) {
					ToastUtil.showMessage(this, result.Message);
				}
				// Success with identities keeps the dialog up for the follow-up requests.
				if (isFinish) {
					dismissDialog();
				}
			} else if (result instanceof ServiceTimeResult) {   // 服务器时间
				Log.i("may", "time has loaded.");
				mTimeTask = null;
				ServiceTimeResult timeResult = (ServiceTimeResult) result;
				// An empty timestamp counts as a load failure. An unparsable one still marks the
				// time loaded but passes 0 to TimeUtil.
				if (!TextUtils.isEmpty(timeResult.Timestamp)) {   // 加载成功
					mTimeLoadState = FLAG_TIME_LOADED;
					long time = 0;
					try {
						time = Long.parseLong(timeResult.Timestamp);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
					TimeUtil util = new TimeUtil(this);
					util.setTime(time);
					// Completes a login deferred by toLogin, without a second progress dialog.
					if (mIsWaitLogin) {  // 等待服务时间加载成功才登录
						login(false);
						mIsWaitLogin = false;
					}
				} else {
					// 加载失败
					onParseException(null);
				}
			} else if (result instanceof GetStudentInfoResult) {   // 学生信息
				GetStudentInfoResult studentInfoResult = (GetStudentInfoResult) result;
				boolean isSecurity = false;
				// A student id that matches one of the login identities has its Sname split on a
				// space. The first part becomes that identity's school name, and Relativename is
				// set from whether Class mentions the responsible-person title.
				for (LoginResult.Identity identity : loginResult.Identitys) {
					if (identity.Id.equalsIgnoreCase(studentInfoResult.Id)) {
						isSecurity = true;
						break;
					}
				}
				// 获取学校名称，并缓存。
				if (isSecurity) {
					String[] str = studentInfoResult.Sname.split(" ");
					if (str.length > 1) {
						studentInfoResult.Sname = str[1];
						if (studentInfoResult.Class.contains("安全负责人")) {
							studentInfoResult.Relativename = "安全负责人";
						} else {
							studentInfoResult.Relativename = "安全专员";
						}
						for (LoginResult.Identity identity : loginResult.Identitys) {
							if (identity.Id.equalsIgnoreCase(studentInfoResult.Id)) {
								identity.Schoolname = str[0];
								break;
							}
						}
					}
				}
				helper.cacheStudentInfo(studentInfoResult.Id, studentInfoResult);
				helper.cacheSid(studentInfoResult.Id, studentInfoResult.Sid);
				helper.setRelative(studentInfoResult.Id, studentInfoResult.Relativename);
				// With one identity, this reply ends the chain and opens the main screen. With
				// several, it is only counted toward the SelectIdentity check below.
				if (isOnlyOne) {
					dismissDialog();
					skipActivity(studentInfoResult.Photo);      //对于单个身份信息的用户，跳到主界面
				} else {
					count++;
				}

			} else if (result instanceof GetTeacherInfoResult) {   // 教职员工信息
				GetTeacherInfoResult teacherInfo = (GetTeacherInfoResult) result;
				// Only the last two digits of the position id are kept. For example, "1013"
				// becomes "13", which sets Usertype "2", and "2021" becomes "21", which sets
				// Usertype "10".
				teacherInfo.Positionid = String.valueOf(Long.parseLong(teacherInfo.Positionid)%100) ;
				//班主任 教师13
				if (teacherInfo.Positionid.equalsIgnoreCase("13")) {
					for (LoginResult.Identity identity : loginResult.Identitys) {
						if (identity.Id.equalsIgnoreCase(teacherInfo.Id)) {
							identity.Usertype = "2";// 修改usertype字段
							break;
						}
					}
				}
				//校长 副校长 中层   20,21,22,23
				else if(teacherInfo.Positionid.equalsIgnoreCase("20")||
						teacherInfo.Positionid.equalsIgnoreCase("21")||
						teacherInfo.Positionid.equalsIgnoreCase("22")||
						teacherInfo.Positionid.equalsIgnoreCase("23")){
					for (LoginResult.Identity identity : loginResult.Identitys) {
						if (identity.Id.equalsIgnoreCase(teacherInfo.Id)) {
							identity.Usertype = "10";// 修改usertype字段
							break;
						}
					}		
				}
				helper.cacheTeacherInfo(teacherInfo.Id, teacherInfo);
				if (isOnlyOne) {
					helper.setString("select_teacher_subject",
							teacherInfo.Subjects);// 保存科目
					helper.setString("select_position_name",
							teacherInfo.Position);// 保存职务
					dismissDialog();
					skipActivity(teacherInfo.Photo);
				} else {
					count++;
				}
			} else if (result instanceof BaseResult) {

				// Each server-call reply removes its URL from mURLs. When the last one returns,
				// loginSuccess runs, or the dialog closes if no identities were returned.
				Object tag = result.getTag();
				if (tag != null && mURLs.contains(tag.toString())) {
					mURLs.remove(tag);
				}
				if (mURLs.isEmpty()) {
					if (lastLoginResult.Identitys == null
							|| lastLoginResult.Identitys.size() == 0) {
						dismissDialog();
					} else {
						if (!isClick) {
							loginSuccess(lastLoginResult);
						}
					}
				}
			}
			// 如果所有数据都过了缓存
			if (lastLoginResult != null && lastLoginResult.Identitys != null
					&& lastLoginResult.Identitys.size() != 0) {
				// Reached only after every identity's info reply has been counted, which happens
				// only in the multi-identity case.
				if (count == lastLoginResult.Identitys.size()) {
					saveLoginResult();
					toSelectIdenty();
				}
			}
		}
	}

	private LoginResult.Identity identity;
	/**
	 * Uses the identity field, which is assigned only in the single-identity branch of
	 * loginSuccess. It marks that identity in IdentityDao, stores it as the selected identity in
	 * preferences, and replaces this activity with MainTabActivity.
	 */
	private void skipActivity(String photo) {
		saveLoginResult();
		Log.d("may", "LoginActivity, photo: " + photo);
		Intent intent = new Intent(this, MainTabActivity.class);
		int photoNum = 0;
		try {
			photoNum = Integer.parseInt(photo);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		IdentityDao dao = new IdentityDao(this);
		dao.updateFlag(1, identity.Id);
		intent.putExtra("flag_photo", photoNum);
		intent.putExtra("flag_data", identity);

		helper.setString("select_identityId", identity.Id);
		helper.setString("select_type", identity.Usertype);
		helper.setString("select_school", identity.Sid);
		helper.setString("select_school_name", identity.Schoolname);
		// Usertype "0" identities also copy the relative and student name from the student info
		// cached just before.
		if (identity.Usertype.equals("0")) {
			GetStudentInfoResult studentResult = helper.getStudentInfo(identity.Id);
			helper.setString("select_Relative_name", studentResult.Relativename);
			helper.setString("select_name", studentResult.Sname);
		}
		// 设置选择的身份服务器
		helper.setServiceURLById(identity.Id, identity.Serviceurl);
		helper.setBoolean("first_use", true);
		startActivity(intent);
		finish();
	}

	/**
	 * Runs on a worker thread, inserting one PhoneNumber row per identity with an empty LastDate.
	 */
	private void insertDataToDao(final LoginResult result) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				IdentityDao dao = new IdentityDao(LoginActivity.this);
				List<LoginResult.Identity> identities = result.Identitys;
				for (LoginResult.Identity identity : identities) {
					PhoneNumber number = new PhoneNumber();
					number.IdentityId = identity.Id;
					number.LastDate = "";
					number.UserType = identity.Usertype;
					number.ServiceUrl = identity.Serviceurl;
					number.sid = identity.Sid;
					number.schoolName = identity.Schoolname;
					number.phoneNumber = mPhoneNumberEt.getText().toString()
							.trim();
					dao.insertData(number);
				}
			}
		}).start();
	}

	/**
	 * Hands the full identity list to SelectIdentity and closes this screen.
	 */
	private void toSelectIdenty() {
		Intent intent = new Intent(this, SelectIdentity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("identities", lastLoginResult.Identitys);
		intent.putExtras(bundle);
		startActivity(intent);
		finish();

	}

	/**
	 * Persists loginResult, which is set by loginSuccess, along with the raw text of both fields,
	 * then queues the identity rows for the database.
	 */
	private void saveLoginResult() {
		helper.cacheLoginInfo(loginResult);
		helper.setString("login_mobile", mPhoneNumberEt.getText().toString());
		helper.setString("login_password", mLoginNumberEt.getText().toString());
		// 添加或更新除了先前已经存在的身份号码
		insertDataToDao(loginResult);
	}

	/**
	 * Starts one info request per identity. Usertype "0" fetches student info, "1" fetches teacher
	 * info, and any other type uses the manager request. An empty list is treated as a parse
	 * failure.
	 */
	private void loginSuccess(LoginResult result) {
		loginResult = result;
		int size = result.Identitys.size();
		Log.d("may", "LoginActivity, size: " + size);
		if (size > 1) {
			isOnlyOne = false;
			isClick = true;
			// 遍历身份信息
			for (LoginResult.Identity identity : lastLoginResult.Identitys) {
				if (identity.Usertype.equals("0")) {
					getStudentInfoByIid(identity);
				} else if (identity.Usertype.equals("1")) {
					getTeacherInfoByIid(identity);
				} else {
					getManagerInfoByIid(identity);
				}
			}
		} else if (size == 1) {
			isOnlyOne = true;
			// 获取数据中的identity
			ArrayList<LoginResult.Identity> identities = result.Identitys;
			// The identity field is assigned here only, for skipActivity to read later.
			identity = identities.get(0);
			if (identity.Usertype.equals("0")) {
				getStudentInfoByIid(identity);
			} else if (identity.Usertype.equals("1")) {
				getTeacherInfoByIid(identity);
			} else {
				getManagerInfoByIid(identity);
			}
			System.err.println("登陆成功服务器地址=" + identity.Serviceurl);
			// 设置选择的身份服务器
			helper.setServiceURLById(identity.Id, identity.Serviceurl);
		} else {
			onParseException(null);
		}
	}

	/**
	 * 用户身份（家长）
	 * @param identity
	 */
	private void getStudentInfoByIid(LoginResult.Identity identity) {
		// Each request is directed at the identity's own service URL through setPriorityHostName.
		GetStudentInfoParams params = new GetStudentInfoParams();
		params.Id = identity.Id;
		AsyncTaskLoader task = new AsyncTaskLoader(this, false, false);
		LogUtil.info("url", "student id= " + identity.Id + " url= " + identity.Serviceurl);
		task.setPriorityHostName(identity.Serviceurl);
		task.execute(params);

	}

	/**
	 * 用户身份（教师）
	 * @param identity
	 */
	private void getTeacherInfoByIid(LoginResult.Identity identity) {
		GetTeacherInfoParams params = new GetTeacherInfoParams();
		params.Id = identity.Id;
		AsyncTaskLoader task = new AsyncTaskLoader(this, false, false);
		LogUtil.info("url", "teacher id= " + identity.Id + " url= " + identity.Serviceurl);
		task.setPriorityHostName(identity.Serviceurl);
		task.execute(params);
	}

	/**
	 * 管理人员
	 */
	private void getManagerInfoByIid(LoginResult.Identity identity){
		
		// Managers are queried with the teacher-info params, so their replies are handled by the
		// GetTeacherInfoResult branch.
		GetTeacherInfoParams params = new GetTeacherInfoParams();
		params.Id = identity.Id;
		AsyncTaskLoader task = new AsyncTaskLoader(this, false, false);
		LogUtil.info("url", "Manager id= " + identity.Id + " url= " + identity.Serviceurl);
		task.setPriorityHostName(identity.Serviceurl);
		task.execute(params);
	}
	@Override
	protected void onDestroy() {
		dismissDialog();
		// Pending time, login, and server-call tasks are cancelled so that none of them reports
		// back to a destroyed activity.
		if (mTimeTask != null) {
			mTimeTask.dismiss();
			mTimeTask.cancel(true);
		}
		if (mLoginTask != null) {
			mLoginTask.dismiss();
			mLoginTask.cancel(true);
		}
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
			mDialog = null;
		}
		clearCallserviceTask();
		super.onDestroy();
	};

	@Override
	public void afterTextChanged(Editable s) {
		// Once the field holds 11 or more characters, focus jumps to the password field.
		if (s.length() >= 11) {
			mLoginNumberEt.requestFocus();
		}
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,	int after) {
		
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}
	@Override
	public boolean onParseException(Object arg0) {
		// Any parse failure marks the time load as failed, so the next toLogin retries loading it,
		// and then shows the network prompt.
		mTimeLoadState = FLAG_TIME_LOAD_FAILURE;
		dismissDialog();
		showCheckNetDialog();
		return true;
	}
	@Override
	public void onNetExceptionOccur(NetException e) {
		// A failed server-call request is ignored when no call tasks remain. This covers replies
		// arriving after clearCallserviceTask has already run.
		if (e.tag != null && e.tag.toString().contains((new CallServerParams().getAction()))) {
			// 查询服务器请求失败，且已无待处理的查询任务时忽略
			if (mCallServiceTasks.isEmpty()) {
				return;
			}
		}
		// A loaded time is kept, so a failed login does not force the time to reload.
		if (mTimeLoadState != FLAG_TIME_LOADED) {
			mTimeLoadState = FLAG_TIME_LOAD_FAILURE;
		}
		// A toast is shown only while a login is visibly in progress or a login task is pending.
		if (isShowing() || mLoginTask != null) {   // 手动登录才Toast 集成身份数据登录不提示
			if (e instanceof ServiceStopException) {
				ToastUtil.showMessage(this, "账号被停用");
			} else {
				//网络不可用
				ToastUtil.showMessage(this,"无法连接到服务器,请稍后重试.");
			}
		}
		dismissDialog();
		clearCallserviceTask();
	}
	@Override
	public void onTimeout(Object tag, int bytesTranslated) {
		ToastUtil.showMessage(this, "无法连接到服务器，请稍后再试.");
	}
	/**
	 * Unlike showCheckNetDialog, this records the dialog in mDialog, so repeat calls do not stack
	 * dialogs and onDestroy can close it.
	 */
	@Override
	public void onNoNet(Object tag) {
		boolean isShowing = (mDialog != null && mDialog.isShowing());
		if (!isShowing && !isFinishing()) {  // Dialog没有显示
			final NotiDialog dialog = new NotiDialog(this);
			mDialog = dialog;
			dialog.show();
			dialog.setContentStr(this.getResources().getString(R.string.no_net_msg));
			dialog.setOkButtonText(this.getResources().getString(R.string.check_setting));
			dialog.setCancelButtonText(this.getResources().getString(R.string.cancel));
			dialog.setPositiveListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(CommonUtils.openNetSetting());
					
				}
			}).setNegativeListener(null);
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back clears the shared activity stack before the default handling finishes this
		// activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			managerCommon.clearStack();
		}
		return super.onKeyDown(keyCode, event);
	}

	
   /**
    * Cancels every outstanding server-call task and empties the list. onNetExceptionOccur then
    * treats later call failures as ignorable.
    */
   private void clearCallserviceTask() {
   	if (!mCallServiceTasks.isEmpty()) {
   		Iterator<AsyncTaskLoader> it = mCallServiceTasks.iterator();
   		while (it.hasNext()) {
   			AsyncTaskLoader task = it.next();
   			task.cancel(true);
			}
   		mCallServiceTasks.clear();
   	}
   }
}
