package cn.dallator.xxt2.module.main.activity;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import cn.dallator.framework.net.exception.NetException;
import cn.dallator.framework.pojos.IResult;
import cn.dallator.framework.task.TaskCallbackExceptionListener;
import cn.dallator.framework.util.Log;
import cn.dallator.xxt2.R;
import cn.dallator.xxt2.common.CommonUtils;
import cn.dallator.xxt2.common.Constant;
import cn.dallator.xxt2.framework.activity.BaseTabActivity;
import cn.dallator.xxt2.framework.net.socket.udp.HeartbeatService;
import cn.dallator.xxt2.framework.task.AsyncTaskCommitter;
import cn.dallator.xxt2.framework.task.AsyncTaskLoader;
import cn.dallator.xxt2.module.common.biz.DoingsBiz;
import cn.dallator.xxt2.module.common.helper.PreferencesHelper;
import cn.dallator.xxt2.module.common.pojo.result.DoingsResult;
import cn.dallator.xxt2.module.commonwork.activity.CommonWorkActivity;
import cn.dallator.xxt2.module.commonwork.activity.manager.M_CommonWorkActivity;
import cn.dallator.xxt2.module.commonwork.activity.officer.O_CommonWorkActivity;
import cn.dallator.xxt2.module.commonwork.activity.security.S_CommonWorkActivity;
import cn.dallator.xxt2.module.contact.activity.officer.O_ContactGroupActivity;
import cn.dallator.xxt2.module.contact.activity.other.ContactDetailActivity;
import cn.dallator.xxt2.module.contact.activity.other.ContactGroupActivity;
import cn.dallator.xxt2.module.message.activity.other.XXTActivity;
import cn.dallator.xxt2.module.message.activity.security.S_ContactDetailActivity;
import cn.dallator.xxt2.module.message.biz.MainMessageBiz;
import cn.dallator.xxt2.module.message.entity.XXTEntity;
import cn.dallator.xxt2.module.setting.activity.SettingActivity;
import cn.dallator.xxt2.module.setting.activity.manager.M_SettingActivity;
import cn.dallator.xxt2.module.setting.activity.officer.O_SettingActivity;
import cn.dallator.xxt2.service.GetMsgService;
import cn.dallator.xxt2.utils.log.LogUtil;

import java.sql.SQLException;
import java.util.List;

public class MainTabActivity extends BaseTabActivity implements TaskCallbackExceptionListener {
	private static final String TAG = MainTabActivity.class.getSimpleName();
	private ActivityManager mActivityManager;
	private PreferencesHelper mHelper;
	private DoingsBiz doingsBiz;
	private String who = "";
	private String identityId;
	private Intent serviceIntent;
	private Intent getMsgService;
	private MyBroadcastReciver myBroadcastReciver;
	private String mSchoolId;
	private String Mobile;
	private String LastDate = "0";
	private MainMessageBiz mainDao =null;
	private MainTabActivity activity=this;
	
	public BaseTabActivity getTabActivity(){
		return activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		LogUtil.info(TAG, "----------onCreate---------");
		super.onCreate(savedInstanceState);
		mHelper = new PreferencesHelper(this);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			String tag = bundle.getString(GetMsgService.TAG);
			if (!TextUtils.isEmpty(tag)) {
				mHelper.setString("select_school",  bundle.getString("select_school"));
				mHelper.setString("select_identityId",  bundle.getString("select_identityId"));
				mHelper.setString("select_school_name",  bundle.getString("select_school_name"));
				mHelper.setString("select_type",  bundle.getString("select_type"));
				mHelper.setBoolean("first_use",  true);
			}
		}
		String url = mHelper.getServiceURLById(mHelper.getId());
		Log.d("may", "MainTabActivity, url: " + url);

		AsyncTaskLoader.setHostName(url);
		AsyncTaskCommitter.setHostName(url);
		Constant.URL.SERVICE_URL = url;

		mActivityManager = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
		initData();  		
		populateTab();
		registerBoradcastReceiver();

		// 在进入后,激活Service
		mHelper.setStopService(false);
		serviceIntent = new Intent(this, GetMsgService.class);
		startService(serviceIntent);
		
		getMsgService = new Intent(this,HeartbeatService.class);
		startService(getMsgService);
		
		doingsBiz = new DoingsBiz(getApplicationContext());
		mainDao=new MainMessageBiz(getApplicationContext());
		
		PreferencesHelper helper = new PreferencesHelper(this);
		mSchoolId = helper.getString("select_school", "");
		Mobile = helper.getString("login_mobile", "");
		
			tabHost.getTabWidget().getChildAt(0).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					tabHost.setCurrentTab(0);
					List<DoingsResult.ActivitysInfo> activitys_list = doingsBiz.queryDoings(0, identityId);
					if (activitys_list != null && activitys_list.size() > 0) {
						LastDate = activitys_list.get(0).StartTime;
					}
					doingsBiz.getactivitys(identityId, LastDate, mSchoolId, Mobile, MainTabActivity.this);
				}
			});
		
	}

	private void initData() {
		Intent data = getIntent();
		identityId = data.getStringExtra("identity_id");
		if (TextUtils.isEmpty(identityId)) {
			identityId = mHelper.getString("select_identityId", "");
		} else {
			mHelper.setString("select_identityId", identityId);
		}

		who = data.getStringExtra("identity_TYPE");
		if (TextUtils.isEmpty(who)) {
			who = mHelper.getString("select_type", "");
		} else {
			mHelper.setString("select_type", who);
		}
	}
	
	@Override
	public void populateTab() {
		Resources res = getResources();
		Intent data = getIntent();
		Intent inten = new Intent(this, XXTActivity.class);
		inten.putExtra("flag_data", (Parcelable) data.getParcelableExtra("flag_data"));
		inten.putExtra("flag_photo", data.getIntExtra("flag_photo", -1));
		populateTabItem(R.layout.tab_home_selector, res.getString(R.string.home), inten, 1);
		if (who.equals("1")) {
			populateTabItem(R.layout.tab_talk_selector, res.getString(R.string.commwork), new Intent(this, CommonWorkActivity.class), 2);
			populateTabItem(R.layout.tab_message_selector, res.getString(R.string.teacher_dial_relation), new Intent(this, ContactGroupActivity.class), 3);
			populateTabItem(R.layout.tab_search_selector, res.getString(R.string.setting), new Intent(this, SettingActivity.class), 4);
		} else if (who.equals("2")) {
			populateTabItem(R.layout.tab_talk_selector, res.getString(R.string.commwork), new Intent(this, M_CommonWorkActivity.class), 2);
			populateTabItem(R.layout.tab_message_selector, res.getString(R.string.teacher_dial_relation), new Intent(this, ContactGroupActivity.class), 3);
			populateTabItem(R.layout.tab_search_selector, res.getString(R.string.setting), new Intent(this, M_SettingActivity.class), 4);
		} else if (who.equals("10")) {
			populateTabItem(R.layout.tab_talk_selector, res.getString(R.string.commwork), new Intent(this, O_CommonWorkActivity.class), 2);
			populateTabItem(R.layout.tab_message_selector, res.getString(R.string.teacher_dial_relation), new Intent(this, O_ContactGroupActivity.class), 3);
			populateTabItem(R.layout.tab_search_selector, res.getString(R.string.setting), new Intent(this, O_SettingActivity.class), 4);
		} else if(who.equals("0")){
			if(mHelper.isSecurity()){
				populateTabItem(R.layout.tab_talk_selector, res.getString(R.string.commwork), new Intent(this, S_CommonWorkActivity.class), 2);
				populateTabItem(R.layout.tab_message_selector, res.getString(R.string.contast_t), new Intent(this, S_ContactDetailActivity.class), 3);
				populateTabItem(R.layout.tab_search_selector, res.getString(R.string.setting), new Intent(this, SettingActivity.class), 4);
			}else{
				populateTabItem(R.drawable.down_iocn06_s, res.getString(R.string.myschool), new Intent(this, CommonWorkActivity.class), 2);
				populateTabItem(R.layout.tab_message_selector, res.getString(R.string.contast_t), new Intent(this, ContactDetailActivity.class), 3);
				populateTabItem(R.layout.tab_search_selector, res.getString(R.string.setting), new Intent(this, SettingActivity.class), 4);
			}
		}else {
			finish();
		}
	}

	@Override
	protected void onResume() {
		LogUtil.info(TAG, "----------onResume---------");
		if (mHelper.getBackground(false)) {
			serviceIntent = new Intent(this, GetMsgService.class);
			startService(serviceIntent);
			getMsgService = new Intent(this,HeartbeatService.class);
			startService(getMsgService);
		}
		mHelper.setBackground(false);
		super.onResume();

		if (getTabHost().getChildCount() == 0) {
			finish();
		}
	}

	@Override
	protected void onStop() {
		LogUtil.info(TAG, "----------onStop---------");
		if (CommonUtils.isRunBackground(this, mActivityManager)) {
			mHelper.setBackground(true);
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		LogUtil.info(TAG, "----------onDestroy---------");
		try {
			unregisterReceiver(myBroadcastReciver);
		} catch (IllegalArgumentException e) { // Receiver not registered：只捕捉这个.
		}
		super.onDestroy();

		if (serviceIntent != null) {
			try {
				stopService(serviceIntent);
			} catch (NullPointerException e) {

			}
		}
	}

	/*
	 * 注册Tab状态广播
	 */
	private void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("android.intent.action.xxt.pingan.NoReadBroadcast");
		myIntentFilter.addAction("android.intent.action.xxt.pingan.ReadBroadcast");

		myIntentFilter.addAction("android.intent.action.xxt.pingan.NoReadWorkBroadcast");
		myIntentFilter.addAction("android.intent.action.xxt.pingan.ReadWorkBroadcast");

		myBroadcastReciver = new MyBroadcastReciver();
		// 注册广播
		registerReceiver(myBroadcastReciver, myIntentFilter);
	}

	private class MyBroadcastReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("android.intent.action.xxt.pingan.NoReadBroadcast")) {
				ImageView t = (ImageView)tabHost.getChildAt(0).findViewById(R.id.tab_item_circle);
				t.setVisibility(View.VISIBLE);
			}

			if (action.equals("android.intent.action.xxt.pingan.ReadBroadcast")) {
				ImageView t = (ImageView)tabHost.getChildAt(0).findViewById(R.id.tab_item_circle);
				t.setVisibility(View.GONE);
			}

			if (action.equals("android.intent.action.xxt.pingan.NoReadWorkBroadcast")) {
				ImageView t = (ImageView)tabHost.findViewById(2).findViewById(R.id.tab_item_circle);
				t.setVisibility(View.VISIBLE);
			}

			if (action.equals("android.intent.action.xxt.pingan.ReadWorkBroadcast")) {
				ImageView t = (ImageView)tabHost.findViewById(2).findViewById(R.id.tab_item_circle);
				t.setVisibility(View.GONE);
			}
		}
	}

	class PrintThread extends Thread {
		@Override
		public void run() {
			super.run();
			while (true) {
				ComponentName componentName = mActivityManager.getRunningTasks(1).get(0).topActivity;
				String packageName = componentName.getPackageName();
				String className = componentName.getClassName();
				System.out.println("package = " + packageName + ", class = " + className);

				try {
					Thread.sleep(1500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public Handler getCallbackHandler() {
		return null;
	}

	@Override
	public Context getContext() {
		return this;
	}

	@Override
	public boolean onParseException(Object info) {
		return false;
	}

	@Override
	public void onNetError(Object info) {

	}

	@Override
	public void onTimeout(Object info, int actionId) {

	}

	@Override
	public void onArguemntException() {

	}

	@Override
	public void onSpecifyStatusCodeException(int statusCode, String statusMsg) {

	}

	@Override
	public void onInvalidTokenException() {

	}

	@Override
	public void onNetExceptionOccur(NetException netEception) {

	}

	@Override
	public boolean preResolveResult(IResult result) {
		return false;
	}

	@Override
	public void onServiceStopException(String message) {

	}

	@Override
	public void onLoginOtherNotice(String message) {

	}

	@Override
	public void onNoNet(Object info) {

	}

	@Override
	public void resolveResultData(IResult result) {
		if (result instanceof DoingsResult) {
			DoingsResult doingsResult = (DoingsResult)result;
			if (doingsResult.Result == 0 && doingsResult.Activitys != null && doingsResult.Activitys.size() > 0) {
				doingsBiz.insertDoings(doingsResult.Activitys, identityId, 0);
				
				XXTEntity xxt = new XXTEntity(identityId, "119",
						doingsResult.Activitys.get(0).Title, getResources().getString(R.string.plug_hot), doingsResult.Activitys.get(0).StartTime, "119", false, 0, "xiaoxinid", false, 2);
				xxt.setFromId("xiaoxini110");
				xxt.setReceverId(identityId);
				try {
					mainDao.insertReciveMsg(xxt,identityId,true);
				} catch (SQLException e) {
					e.printStackTrace();
				}
				Bundle bundle = new Bundle();
				bundle.putString("mIdentityId", identityId);
				Intent intent = new Intent("android.intent.action.xxt.pingan.MsgBroadcast");
				intent.putExtras(bundle);
				sendBroadcast(intent);
			}
		}
	}

}
