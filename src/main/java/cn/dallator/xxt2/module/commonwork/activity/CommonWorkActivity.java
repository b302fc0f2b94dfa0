/*
 * Shows the home grid of work functions for the current identity, split into swipeable pages of
 * three-column grids with a dot indicator. onCreate picks a default comma-separated list of
 * function ids based on whether the identity is a parent or a teacher. CommonWorkBiz then fills
 * the shared funtions list from the cached server list or that default, and at most once a day a
 * network fetch starts whose answer arrives in resolveResultData. Both paths end in updateUI,
 * where initData pages funtions into lists and addGridView builds one grid per page. A tap goes
 * through toSelectContact and initFunction, which choose the target activity or web page by entity
 * type and name.
 */
package cn.dallator.xxt2.module.commonwork.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import cn.dallator.framework.pojos.IResult;
import cn.dallator.xxt2.R;
import cn.dallator.xxt2.common.App;
import cn.dallator.xxt2.common.CommonUtils;
import cn.dallator.xxt2.framework.activity.BaseActivity;
import cn.dallator.xxt2.framework.adpater.DragGridAdapter;
import cn.dallator.xxt2.framework.task.AsyncTaskLoader;
import cn.dallator.xxt2.module.car.activity.A_Car;
import cn.dallator.xxt2.module.common.activity.SelectClassActivity;
import cn.dallator.xxt2.module.common.helper.PreferencesHelper;
import cn.dallator.xxt2.module.commonwork.biz.CommonWorkBiz;
import cn.dallator.xxt2.module.commonwork.entity.CommonWkListEntity;
import cn.dallator.xxt2.module.commonwork.pojo.GetFunctionsResult;
import cn.dallator.xxt2.module.contact.pojo.CommonContactGroupBean;
import cn.dallator.xxt2.module.dailyfood.activity.FoodActivity;
import cn.dallator.xxt2.module.dailyfood.calendar.CalendarActivity;
import cn.dallator.xxt2.module.group.activity.SelectTeacherActivity;
import cn.dallator.xxt2.module.info.activity.MyChildActivity;
import cn.dallator.xxt2.module.listenword.activity.ListenwordSettingActivity;
import cn.dallator.xxt2.module.map.activity.ZoneActivity;
import cn.dallator.xxt2.module.message.activity.other.AddContactActivity;
import cn.dallator.xxt2.module.message.activity.other.PublishActivity;
import cn.dallator.xxt2.module.news.activity.TeachInfoActivity;
import cn.dallator.xxt2.module.schedule.activity.SyallbusActivity;
import cn.dallator.xxt2.module.scoreline.activity.ScoreLineActivity;
import cn.dallator.xxt2.module.video.activity.VideoListActivity;
import cn.dallator.xxt2.module.video.ui.RecordVideoListActivity;
import cn.dallator.xxt2.module.vote.activity.VotePublishActivity;
import cn.dallator.xxt2.utils.ActivityManagerCommon;
import cn.dallator.xxt2.utils.ActivityTools;
import cn.dallator.xxt2.utils.CommUtils;
import cn.dallator.xxt2.utils.convert.DateUtil;
import cn.dallator.xxt2.utils.convert.TimeUtil;
import cn.dallator.xxt2.utils.debug.ToastUtil;
import cn.dallator.xxt2.utils.encrypt.DESUtil;
import cn.dallator.xxt2.utils.encrypt.MD5Util;
import cn.dallator.xxt2.utils.image.AsyncImageLoader;
import cn.dallator.xxt2.view.view.ScrollLayout;
import cn.dallator.xxt2.view.widget.PagerIndicationView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** 常用工作 */
public class CommonWorkActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Items per page; onCreate raises it to 12 on tall screens, and initData uses it to slice
	 * funtions into pages.
	 */
	private int PAGE_SIZE = 9;
	private View mNoNetNoDataView;
	public static final int ASSIGN_HOMEWORK = 101;
	public static final int NOTICE_PARENT = 102;
	public static final int NOTICE_TEACHER = 103;
	public static final int MSG_CHAT = 104;
	public static final int RESULT_NOTICE = 105;
	/**在校表现 */
	public static final int STUDENT_CONDUCT = 106;
	public static final int STUDENT_VOTE = 107;
	public static final int URGENT_NOTICE = 108;
	/**
	 * Entity type marking the vote item; it differs from the 0 and 1 types used by other entries,
	 * so toSelectContact can tell it apart.
	 */
	private static final int FLAG_LAUNCH_PUBLISH_VOTE = Integer.MAX_VALUE;

	private LinearLayout.LayoutParams param;
	private ScrollLayout lst_views;
	/**
	 * The full ordered function list; it is cleared and refilled on a server answer, and initData
	 * pages from it.
	 */
	private List<CommonWkListEntity> funtions;
	private DragGridAdapter gridAdapter;
	private LinearLayout hua_linear;
	/** 页面指示小圆点 */
	private PagerIndicationView mIndicationView;
	private ActivityManagerCommon managerCommon;
	/**
	 * One sub-list per page, rebuilt by initData; grid click listeners index into it by page and
	 * position.
	 */
	private ArrayList<ArrayList<CommonWkListEntity>> lists = new ArrayList<ArrayList<CommonWkListEntity>>();
	private ArrayList<GridView> gridviews = new ArrayList<GridView>();

	private CommonWorkBiz workBiz;
	/**
	 * Holds the identity id for teachers and the cached sid otherwise; it names the local portrait
	 * file.
	 */
	String id;
	private String Mobile;

	private AsyncTaskLoader mTasker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_commwk1);
		// 适配分辨率,高度大于800时每页显示12个功能
		if (App.getInstance().HEIGHT > 800) {
			PAGE_SIZE = 12;
		}
		managerCommon = ActivityManagerCommon.getScreenManager();
		initView();
		
		PreferencesHelper helper = new PreferencesHelper(this);
		try {
			// The stored login mobile is passed through DESUtil, then '+' and '/' are replaced by
			// their percent-encodings %2B and %2F so the value can sit in a URL query.
			Mobile = new DESUtil().getDES2013(helper.getString(
					"login_mobile", ""));
			Mobile = Mobile.replace("+", "%2B");
			Mobile = Mobile.replace("/", "%2F");
		} catch (Exception e) {
		}

		workBiz = new CommonWorkBiz(this);
		// 初始化一级图标
		String strFunctions = "";

		// Parent identities get a five-id default list and their own title; other identities get a
		// seven-id list.
		if (isCurrentParentIdentity()) {
			setTopTitle("菁菁校园");
			strFunctions = "125"
					+ "," + "120"
					+ "," + "123"
					+ "," + "124"
					+ "," + "110";
		} else {
			setTopTitle("日常工作");
			strFunctions = "101" + 
					"," + "124"
					+ "," + "102"
					+ "," + "103"
					+ "," + "106" 
					+ "," + "110" 
					+ "," +"612";
		}
		
		// 传递数据
		GetFunctionsResult cached = workBiz.getCacheFuntion(); // 上次从网络取到的功能列表，没有时用默认的
		// The cached list wins only when it exists and its Functions string is non-empty;
		// otherwise the hard-coded ids are used, so the grid is never built from an empty cache.
		workBiz.initFunction(funtions, cached != null && !CommonUtils.isEmpty(cached.Functions) ? cached.Functions : strFunctions);

		// 每天只从网络刷新一次功能列表
		if (checkNet() && !isToday()) {
			mTasker = workBiz.doAsyncGetFunction(this,false);
			showTopProgressBar();
			mPreHelper.setLong("work_now_time" + getCurrentIdentityId(), System.currentTimeMillis());
		}
		
		// Draws the grid right away from the cached or default list; a later server answer redraws
		// it.
		updateUI();
	}
	
	
	/**
	 * True when the saved fetch time falls on the same day as now, as compared through
	 * DateUtil.getDay; with no saved time the default 0 maps to the epoch date, so a first launch
	 * does not count as today.
	 */
	private boolean isToday(){
		long nowTime = System.currentTimeMillis();
		long  oldTime = mPreHelper.getLong("work_now_time" + getCurrentIdentityId(), 0);
		Date nowDate=new Date(nowTime);
		Date oldDate=new Date(oldTime);
		if(DateUtil.getDay(nowDate).equals(DateUtil.getDay(oldDate))){
			return true;
		}
		return false;
	}
	
	/**
	 * Last page reported by the ScrollLayout listener; initData reselects it on the indicator
	 * after a rebuild.
	 */
	private int n_page = 0;

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the one adapter that addGridView keeps, which belongs to the page holding the
		// food info item, if there is one.
		if (gridAdapter != null)
			gridAdapter.notifyDataSetChanged();
		// A non-zero photo value for this id means a portrait was saved; it is loaded from the
		// local images folder and left unchanged if the load returns null, otherwise the default
		// portrait is shown.
		int photo = mPreHelper.getPhoto(id);
		if (photo != 0) {
			BitmapDrawable b = (BitmapDrawable) AsyncImageLoader
					.loadImageFromLocal(
							"/mnt/sdcard/youteach/xxt2/images/" + id);
			if (b != null) {
				setLeftImage(b.getBitmap());
			}

		} else {

			Drawable defaultDrawable = getResources().getDrawable(
					R.drawable.default_portrait);
			BitmapDrawable defaultBitmap = (BitmapDrawable) defaultDrawable;
			setLeftImage(defaultBitmap.getBitmap());

		}
	}

	private void initView() {
		hideLeftIconButton();
		showLeftIamge();

		id = getCurrentIdentityId();

		// For non-teachers, the portrait and photo lookups use the identity's cached sid rather
		// than the identity id.
		if (!mPreHelper.isTeacher()) {
			id = mPreHelper.getCacheSid(getCurrentIdentityId());
		}
		BitmapDrawable b = (BitmapDrawable) AsyncImageLoader
				.loadImageFromLocal("/mnt/sdcard/youteach/xxt2/images/" + id);
		if (b != null) {
			setLeftImage(b.getBitmap());
		}
		mNoNetNoDataView = findViewById(R.id.no_net_no_data);
		mNoNetNoDataView.setOnClickListener(this);
		// Created here before onCreate fills it, so hasData and updateUI can rely on it being
		// non-null.
		funtions = new ArrayList<CommonWkListEntity>();
		mIndicationView = new PagerIndicationView(this);
		hua_linear = (LinearLayout) findViewById(R.id.hua_linear);
		hua_linear.addView(mIndicationView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));

		// Shared layout params that addGridView applies to every page's grid.
		param = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		lst_views = (ScrollLayout) findViewById(R.id.views);

	}

	/**
	 * Builds one grid item; typeId steers toSelectContact (0, 1 or FLAG_LAUNCH_PUBLISH_VOTE) and
	 * explainId is a string resource id.
	 */
	private CommonWkListEntity initEntity(int drawableId, String name,
			int typeId, int explainId) {
		CommonWkListEntity entity = new CommonWkListEntity();
		entity.drawableId = drawableId;
		entity.name = name;
		entity.type = typeId;
		entity.explain = explainId;
		return entity;
	}

	/** 判断是选择学生还是选择老师 */
	private void toSelectContact(CommonWkListEntity entity) {
		
		// Type 0 items choose their screen by name and the vote flag opens vote publishing. Any
		// other type opens teacher selection with a colleague group, except the score management
		// item, which only shows a permission toast and returns.
		Intent intent = new Intent();
		Bundle b = new Bundle();
		if (entity.type == 0) {
			final String name = entity.name;
			if (name.equals("在校表现")) {
				intent.setClass(this, SelectClassActivity.class);
			} else if (name.equals("全校通知")) {
				intent.setClass(this, PublishActivity.class);
			} else {
				intent.setClass(this, AddContactActivity.class);
			}

		} else if (entity.type == FLAG_LAUNCH_PUBLISH_VOTE) {
			intent.setClass(this, VotePublishActivity.class);
		} else {
			if(entity.name.equals("成绩管理")){
				ToastUtil.showMessage(this, "您需要更高的权限才能使用该功能");
				return ;
			}
			
			intent.setClass(this, SelectTeacherActivity.class);
			intent.putExtra("flag_tag", true);
			CommonContactGroupBean group = new CommonContactGroupBean();
			group.groupName = getResources().getString(R.string.teacher_colleague);
			intent.putExtra("flag_data", group);
		}
		// initFunction may then replace the target class by name or open a web page directly. For
		// example, item 120 has type 1, so it first targets teacher selection, then matches the
		// online learning name and goes to a web page with code 20.
		initFunction(entity, intent, b);
		// When ActivityTools.isUse is set, the flag is cleared and this intent is not started;
		// otherwise the entity is attached under "entity" and the intent is started.
		if (ActivityTools.isUse) {
			ActivityTools.isUse = false;
		} else {
			b.putSerializable("entity", entity);
			intent.putExtras(b);
			startActivity(intent);
		}
	}

	private void initFunction(CommonWkListEntity entity, Intent intent,
			Bundle b) {
		// Matching is by display name against string resources, so each name must equal the one
		// the entity was built with; a name with no match keeps the class toSelectContact set. The
		// food release branch also adds "type" 1 to the bundle.
		if (entity.name.equals(getString(R.string.play_video))) {
			intent.setClass(this, VideoListActivity.class);
		} else if (entity.name.equals(getString(R.string.teach_info))) {
			intent.setClass(this, TeachInfoActivity.class);
		} else if (entity.name.equals(getString(R.string.score_line))) {
			intent.setClass(this, ScoreLineActivity.class);
		} else if (entity.name.equals(getString(R.string.school_area))) {
			intent.setClass(this, ZoneActivity.class);
		} else if (entity.name.equals(getString(R.string.my_child))) {
			intent.setClass(this, MyChildActivity.class);
		} else if (getString(R.string.record_class_video).equals(entity.name)) {
			intent.setClass(this, RecordVideoListActivity.class);
		} else if (getString(R.string.food_info).equals(entity.name)) {
			intent.setClass(this, FoodActivity.class);
		} else if (getString(R.string.syallbus_info).equals(entity.name)) {
			intent.setClass(this, SyallbusActivity.class);
		} else if (getString(R.string.food_release_info).equals(entity.name)) {
			intent.setClass(this, CalendarActivity.class);
			b.putInt("type", 1);
		} else if (getString(R.string.onlie_learn).equals(entity.name)) {// 在线学习
			ActivityTools.gotoWebActivity(this, 20, entity.name);
		} else if (getString(R.string.attendance).equals(entity.name)) {// 考勤
			ActivityTools.gotoWebActivity(this, 0, entity.name);
		} else if (getString(R.string.child_location).equals(entity.name)) {// 孩子位置
			ActivityTools.gotoWebActivity(this, 11, entity.name);
		} else if (getString(R.string.student_location).equals(entity.name)) {// 学生位置
			ActivityTools.gotoWebActivity(this, 11, entity.name);
		} else if (getString(R.string.car_location).equals(entity.name)) {// 校车定位
			intent.setClass(this, A_Car.class);
		} else if (getString(R.string.erroe_book).equals(entity.name)) {// 错题本
			ActivityTools.gotoWebActivity(this, 0, entity.name);
		} else if (getString(R.string.leave).equals(entity.name)) {// 请假
			ActivityTools.gotoWebActivity(this, 0, entity.name);
		} else if (getString(R.string.study_reports).equals(entity.name)) {// 学情报告
			ActivityTools.gotoWebActivity(this, 21, entity.name);
		}else if (getString(R.string.listenword_setting).equals(entity.name)) {
			intent.setClass(this, ListenwordSettingActivity.class);
		}
	}

	/**
	 * Signs a request: the crc is the MD5 of the action name, device code, current time and key,
	 * concatenated in that order, and those values plus the cached sid go into the query string.
	 */
	private String getURL(String fn) {
		TimeUtil timeUtil = new TimeUtil(this);
		String time = timeUtil.getTime() + "";
		String sid = mPreHelper.getCacheSid(getCurrentIdentityId());
		String key = "YOUR_CRC_KEY";
		String code = getCode();
		String crcString = fn + code + time + key;
		String crc = MD5Util.getMD5(crcString);
		String urlString = "http://school.example/serverapi/api.aspx?" + "ac=" + fn + "&Sid="
				+ sid + "&code=" + getCode() + "&time=" + time + "&crc=" + crc;
		System.out.println("输出地址11=" + urlString);
		return urlString;

	}

	/**
	 * Device id from TelephonyManager; appending "" turns a null id into the string "null".
	 */
	public String getCode() {
		TelephonyManager tm = (TelephonyManager) getBaseContext()
				.getSystemService(TELEPHONY_SERVICE);
		return tm.getDeviceId() + "";
	}

	@Override
	protected boolean isNeedShowLeftImage() {
		return true;
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels any pending function fetch started in onCreate and drops the reference.
		if (mTasker != null) {
			mTasker.cancel(true);
			mTasker = null;
		}
	}

	@Override
	protected View getNoNetDataView() {
		return mNoNetNoDataView;
	}

	@Override
	protected boolean hasData() {
		// An empty funtions list counts as no data for the no-network and no-data view.
		return !funtions.isEmpty();
	}

	@Override
	public void resolveResultData(IResult resultData) {
		// The progress bar is hidden for every answer. The list is replaced only for a
		// GetFunctionsResult with Result 0 and a non-empty Functions string, so a failure keeps
		// the grid drawn from cache or defaults.
		hideTopProgressBar();
		if (resultData instanceof GetFunctionsResult && resultData.Result == 0 && !CommonUtils.isEmpty(((GetFunctionsResult) resultData).Functions)) {
			funtions.clear();
			workBiz.initFunction(funtions, ((GetFunctionsResult) resultData).Functions);
			updateUI();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back calls launchHome and still passes the key to the base handler.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			launchHome();
		}

		return super.onKeyDown(keyCode, event);
	}

	private void updateUI() {
		// Runs before the empty check so the no-data view updates even when there is nothing to
		// page.
		checkNoNetAndData();

		if (funtions == null || funtions.size() == 0) {
			return;
		}

		/** 清除之前的页面布局 */
		lst_views.removeAllViews();
		initData();// 初始化二维数组列表

		// Adds one page view for each page initData counted; countPages is a static on CommUtils,
		// so its value is shared with any other code reading that field.
		for (int i = 0; i < CommUtils.countPages; i++) {
			lst_views.addView(addGridView(i));
		}
		/** 为底部的小圆点指示器设置监听事件 */
		lst_views.setPageListener(new ScrollLayout.PageListener() {
			@Override
			public void page(int page) {
				System.out.println("commonWork function setPageListener:"
						+ page);
				mIndicationView.setSelection(page);
				n_page = page;
			}
		});

	}

	/**
	 * Maps one function id to zero or more entries appended to funtions, so item order follows id
	 * order. 101 adds three homework items, 105 adds none, and unknown ids are ignored.
	 */
	private void initItem(String funtionId) {

		if ("101".equals(funtionId)) {
			funtions.add(initEntity(R.drawable.icon09, "布置作业", 0,
					R.string.assign_homework_explain));
			funtions.add(initEntity(R.drawable.icon09, "听写作业", 0,
					R.string.assign_homeworkforlisten_explain));
			funtions.add(initEntity(R.drawable.icon09, getString(R.string.listenword_setting), 0,
					R.string.listenword_setting));
		} else if ("102".equals(funtionId)) {
			funtions.add(initEntity(R.drawable.icon08, "通知家长", 0,
					R.string.notice_parent_explain));
		} else if ("106".equals(funtionId)) {
			funtions.add(initEntity(R.drawable.icon07, "在校表现", 0,
					R.string.notice_preferce_explain));
		} else if ("103".equals(funtionId)) {
			funtions.add(initEntity(R.drawable.icon26, "通知老师", 1,
					R.string.notice_teacher_explain));
		} else if ("105".equals(funtionId)) {
			// 105 不添加任何功能
		} else if ("108".equals(funtionId)) {
			funtions.add(initEntity(R.drawable.icon28, "全校通知", 0,
					R.string.notice_urgent));
		} else if ("107".equals(funtionId)) {
			funtions.add(initEntity(R.drawable.icon28, getResources()
					.getString(R.string.launch_vote), FLAG_LAUNCH_PUBLISH_VOTE,
					R.string.launch_vote_explain));
		} else if ("109".equals(funtionId)) {
			funtions.add(initEntity(R.drawable.icon29, getString(R.string.play_video), 0,
					R.string.assign_video_explain));
		} else if ("110".equals(funtionId)) {
			funtions.add(initEntity(R.drawable.icon25, getString(R.string.teach_info), 0,
					R.string.teach_info_subtitle));

		} else if ("111".equals(funtionId)) {
			funtions.add(initEntity(R.drawable.icon17, getString(R.string.score_line), 0,
					R.string.score_line_subtitle));
		} else if ("112".equals(funtionId)) {
			funtions.add(initEntity(R.drawable.icon14, getString(R.string.school_area), 0,
					R.string.school_area_subtitle));
		} else if ("113".equals(funtionId)) {
			funtions.add(initEntity(R.drawable.icon18,
					getString(R.string.record_class_video), 0,
					R.string.record_class_video_subtitle));

		} else if ("115".equals(funtionId)) {
			funtions.add(initEntity(R.drawable.icon06, getString(R.string.syallbus_info), 0,
					R.string.assign_syallbus_explain));
		} else if ("116".equals(funtionId)) {
			funtions.add(initEntity(R.drawable.icon21, getString(R.string.food_info), 0,
					R.string.assign_food_explain));
		} else if ("118".equals(funtionId)) {
			funtions.add(initEntity(R.drawable.icon22,
					getString(R.string.food_release_info), 0,
					R.string.assign_food_release_explain));
		} else if ("120".equals(funtionId)) {// 家长在线学习
		
			funtions.add(initEntity(R.drawable.icon22, getString(R.string.onlie_learn),
					1, R.string.onlie_learn));
		} else if ("121".equals(funtionId)) {// 家长欢乐学习
			funtions.add(initEntity(R.drawable.icon31, getString(R.string.happy_learn),
					0, R.string.happy_learn));
		} else if ("122".equals(funtionId)) {// 错题本
			funtions.add(initEntity(R.drawable.icon32, getString(R.string.error_notepad),
					0, R.string.error_notepad));
		}

	}

	/**功能分页 */
	public void initData() {
		// The page count rounds up: 13 items with PAGE_SIZE 12 give ceil(13/12.0) = 2 pages. Zero
		// items give 0, and the method returns with lists left as it was.
		CommUtils.countPages = (int) Math.ceil(funtions.size()
				/ (float) PAGE_SIZE);

		if (CommUtils.countPages == 0) {
			return;
		}

		lists = new ArrayList<ArrayList<CommonWkListEntity>>();

		for (int i = 0; i < CommUtils.countPages; i++) {
			lists.add(new ArrayList<CommonWkListEntity>());
			// Each page takes indices from PAGE_SIZE*i up to the smaller of PAGE_SIZE*(i+1) and
			// the list size; with 13 items and size 12, page 0 gets 0..11 and page 1 gets only
			// index 12.
			for (int j = PAGE_SIZE * i; j < (PAGE_SIZE * (i + 1) > funtions
					.size() ? funtions.size() : PAGE_SIZE * (i + 1)); j++) {
				lists.get(i).add(funtions.get(j));
			}
		}

		// The dot indicator is set up only when there are at least two pages.
		if (lists.size() > 1) {
			mIndicationView.setNums(lists.size());
			mIndicationView.setSelection(n_page);
		}

	}

	public LinearLayout addGridView(final int i) {
		LinearLayout linear = new LinearLayout(this);
		GridView gridView = new GridView(this);
		boolean bool = false;
		// Only a page containing the food info item keeps its adapter in gridAdapter, which
		// onResume refreshes; other pages get an adapter that is not kept.
		for (int j = 0; j < lists.get(i).size(); j++) {
			if (lists.get(i).get(j).name.equals(getResources().getString(
					R.string.food_info))) {
				gridAdapter = new DragGridAdapter(this, gridView, lists.get(i));
				bool = true;
				break;
			}
		}

		if (bool) {
			gridView.setAdapter(gridAdapter);
		} else {
			gridView.setAdapter(new DragGridAdapter(this, gridView, lists
					.get(i)));
		}
		gridView.setNumColumns(3);
		gridView.setHorizontalSpacing(0);
		gridView.setVerticalSpacing(0);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Reads lists at click time, so after a rebuild the tap resolves against the
				// current lists for page i.
				CommonWkListEntity cl = lists.get(i).get(arg2);
				toSelectContact(cl);
			}
		});
		gridView.setSelector(R.drawable.selector_null);
		gridviews.add(gridView);
		linear.addView(gridView, param);
		return linear;
	}

}
