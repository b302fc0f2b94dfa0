/*
 * Shows the daily-work function grid for the current identity. onCreate fills the function list
 * through CommonWorkBiz from the last cached server result, or from a fixed default ID string.
 * When the network is up and no fetch has happened yet today, it also starts an async fetch whose
 * answer arrives in resolveResultData. updateUI then splits the list into pages of PAGE_SIZE
 * entries (initData) and builds one three-column GridView per page (addGridView) inside a
 * ScrollLayout, keeping the PagerIndicationView on the visible page. A tapped cell goes through
 * toSelectContact and initFunction, which pick the target activity or web page from the entry's
 * type and name.
 */
package cn.dallator.xxt2.module.commonwork.activity.manager;

import android.content.Context;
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
import cn.dallator.xxt2.module.camera.activity.A_CameraList;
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
import cn.dallator.xxt2.module.map.activity.ZoneActivity;
import cn.dallator.xxt2.module.message.activity.manager.M_AddContactTeacherActivity;
import cn.dallator.xxt2.module.message.activity.manager.M_DangerActivity;
import cn.dallator.xxt2.module.message.activity.other.AddContactToClassWithParentsActivity;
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

/**
 * <p>Description: 校级教工号 日常工作列表</p>
 */
public class M_CommonWorkActivity extends BaseActivity implements View.OnClickListener{
	private GridView gridView;
	private View mNoNetNoDataView;
	public static final int ASSIGN_HOMEWORK = 101; // 布置作业
	public static final int NOTICE_PARENT =102; // 通知家长
	public static final int NOTICE_TEACHER = 103; // 通知老师
	public static final int MSG_CHAT = 104; // 消息群发助手
	public static final int RESULT_NOTICE = 105; // 一键报结果
	public static final int STUDENT_CONDUCT = 106; // 学生表现
	public static final int STUDENT_VOTE = 107; // 即时投票
	public static final int URGENT_NOTICE = 108; // 紧急通知
	
	
	private LinearLayout.LayoutParams param;
	private ScrollLayout lst_views;
	private List<CommonWkListEntity> funtions; // 日常工作列表
	private DragGridAdapter gridAdapter;
	/**
	 * Pages of entries rebuilt by initData; each page's click listener indexes into it by page
	 * number and grid position.
	 */
	private ArrayList<ArrayList<CommonWkListEntity>> lists = new ArrayList<ArrayList<CommonWkListEntity>>();
	private ArrayList<GridView> gridviews = new ArrayList<GridView>();
	private LinearLayout hua_linear;
	private PagerIndicationView mIndicationView;
	private CommonWorkBiz workBiz;
	/**
	 * Nine cells fill three rows of the three-column grid; onCreate raises this to 12 (four rows)
	 * on screens taller than 800.
	 */
	private int PAGE_SIZE = 9;
	private AsyncTaskLoader mTasker;
	private ActivityManagerCommon managerCommon; 
	/**
	 * Last page reported by the scroll listener; initData reapplies it to the indicator, so a
	 * refresh keeps the indicator on the page the user left.
	 */
	private int n_page = 0;
	/**
	 * Identity id captured in initView, used by onResume to look up the stored portrait.
	 */
	String id;
	
	/**
	 * Same value that toSelectContact checks on an entry's type to open vote publishing.
	 */
	private static final int FLAG_LAUNCH_PUBLISH_VOTE = Integer.MAX_VALUE;// 发起投票
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_commwk1);
		
		if(App.getInstance().HEIGHT > 800){
			PAGE_SIZE = 12;
		}
		
		managerCommon = ActivityManagerCommon.getScreenManager();
		initView();
		PreferencesHelper help = new PreferencesHelper(this);
		// Mobile is the stored login mobile, DES-encoded, with '+' and '/' percent-escaped so it
		// can sit in a URL query; any exception leaves it null.
		try {
			Mobile = new DESUtil().getDES2013(help.getString(
				"login_mobile", ""));
			Mobile = Mobile.replace("+", "%2B");
			Mobile = Mobile.replace("/", "%2F");
		} catch (Exception e) {
		}
		
		setTopTitle("日常工作");
		workBiz = new CommonWorkBiz(this);
		// Comma-separated function IDs used only when no cached server list exists.
		String flag_out = "602,108,102,103,503,502,110,611" ; // 对外展示的功能列表
		GetFunctionsResult cached = workBiz.getCacheFuntion(); // 上次从网络取到的功能列表，没有时用默认的
		// funtions must already exist here; initView creates it, so initView has to run before
		// this call.
		workBiz.initFunction(funtions, cached != null && !CommonUtils.isEmpty(cached.Functions) ? cached.Functions : flag_out);
		
		
		if (checkNet()) {
			// At most one fetch per calendar day per identity; the time is stored when the request
			// starts, so a failed fetch still counts for that day.
			if(!isToday()){
				mTasker = workBiz.doAsyncGetFunction(M_CommonWorkActivity.this, false);
				showTopProgressBar();
				// 记录当前时间
				mPreHelper.setLong("work_now_time" + getCurrentIdentityId(), System.currentTimeMillis());
			}
		}
		
		// Renders the cached or default list at once; a fetched list re-renders later through
		// resolveResultData.
		updateUI();
	}
	
	/*
	 * 是否是今日 
	 */
	private boolean isToday(){
		// With no stored time the default 0 gives an old date at the epoch, which never matches
		// today, so the first launch for an identity always fetches.
		long nowTime = System.currentTimeMillis();
		long oldTime = mPreHelper.getLong("work_now_time" + getCurrentIdentityId(), 0);
		
		Date nowDate = new Date(nowTime);
		Date oldDate = new Date(oldTime);
		
		return DateUtil.getDay(nowDate).equals(DateUtil.getDay(oldDate));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Only the page holding the food-info entry keeps its adapter in gridAdapter, so only that
		// page is refreshed on resume.
		if(gridAdapter != null)
			gridAdapter.notifyDataSetChanged();
		
		// A nonzero photo flag loads the local portrait, keeping the current image if loading
		// fails; a zero flag shows the default portrait.
		int u =  mPreHelper.getPhoto(id);
		if(u != 0){
			BitmapDrawable b = (BitmapDrawable) AsyncImageLoader.loadImageFromLocal(
					"/mnt/sdcard/youteach/xxt2/images/"+id);
			if(b != null){
				setLeftImage(b.getBitmap());
			}
		}else{
			Drawable d = getResources().getDrawable(R.drawable.default_portrait);
			BitmapDrawable default_id=(BitmapDrawable) d ;
			setLeftImage(default_id.getBitmap());
		}
	}

	@Override
	protected boolean isNeedShowLeftImage() {
		return true;
	}
	private void initView() {
		hideLeftIconButton();
		showLeftIamge();
		id = getCurrentIdentityId();
		
		// Shows the saved portrait for this identity if the local image loads; otherwise the
		// header image is left as is.
		BitmapDrawable b =
				(BitmapDrawable) AsyncImageLoader.loadImageFromLocal(
						"/mnt/sdcard/youteach/xxt2/images/"+id);
		if(b != null){
			setLeftImage(b.getBitmap());
		}
		mNoNetNoDataView = findViewById(R.id.no_net_no_data);
		mNoNetNoDataView.setOnClickListener(this);
		funtions = new ArrayList<CommonWkListEntity>();
		
		mIndicationView = new PagerIndicationView(this);
		hua_linear  = (LinearLayout) findViewById(R.id.hua_linear);
		hua_linear.addView(mIndicationView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		
		// One layout-params object shared by every page container built in addGridView.
		param = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		lst_views = (ScrollLayout) findViewById(R.id.views);
		
		
	}
	
	/**
	 * Packs icon resource, display name, type and explain resource id into a new entity.
	 */
	private CommonWkListEntity initEntity(int drawableId, String name, int typeId, int explainId) {
		
		CommonWkListEntity entity = new CommonWkListEntity();
		entity.drawableId = drawableId;
		entity.name = name;
		entity.type = typeId;
		entity.explain = explainId;
		return entity;
	}
	/*
	 * 跳转到选择联系人界面 
	 */
	private void toSelectContact(CommonWkListEntity e) {
		Intent intent = new Intent();
		Bundle b = new Bundle();
		
		// Type 0 routes by name; Integer.MAX_VALUE opens vote publishing; any other type opens
		// teacher selection with a colleague group bean, except "成绩管理", which only shows a toast
		// and returns.
		if (e.type == 0){ // 0为班级列表 default
			String sName = e.name;
			if(sName.equals("在校表现")){
				 // 学生在校表现
				intent.setClass(this, SelectClassActivity.class);
			}else if(sName.equals("全校通知")){
				// 全校通知
				intent.setClass(this, PublishActivity.class);
				
			}else// 不同，跳转到创建班级获取家长信息的Activity
				intent.setClass(this, AddContactToClassWithParentsActivity.class);
			
		} else
			
			if(e.type == Integer.MAX_VALUE){
				
				intent.setClass(this, VotePublishActivity.class);
				
			}else{
				
				if(e.name.equals("成绩管理")){
					ToastUtil.showMessage(this, "您需要更高的权限才能使用该功能");
					return;
				}else
					intent.setClass(this, SelectTeacherActivity.class);
				
				intent.putExtra("flag_tag", true);
				CommonContactGroupBean c = new CommonContactGroupBean();
				c.groupName = getResources().getString(R.string.teacher_colleague);
				intent.putExtra("flag_data", c);
			}
		// Checked after the type branches, so this name overrides whatever class was chosen above.
		if(e.name.equals("通知老师")){
			// 通知老师则需要展开行政班选择老师
			intent.setClass(this, M_AddContactTeacherActivity.class);
		}
		
		// initFunction may overwrite the target class again, add bundle extras, or open a web page
		// itself.
		initFunction(e, intent, b);
		
		// When the static ActivityTools.isUse flag is set, it is cleared and nothing is started
		// here; otherwise the entity goes into the bundle under "entity" and the chosen activity
		// starts.
		if(ActivityTools.isUse){
			ActivityTools.isUse = false;
		}else{
			b.putSerializable("entity", e);
			intent.putExtras(b);
			startActivity(intent);
		}
		
	}

	/**
	 * 跳转到次级页面
	 * @param e
	 * @param intent
	 * @param b
	 */
	private void initFunction(CommonWkListEntity e, Intent intent,
			Bundle b) {
		// Compares the name against string resources in order, and the first match wins. Web-page
		// entries call gotoWebActivity (location entries pass 11, the rest 0) and leave the intent
		// as toSelectContact set it.
		if (e.name.equals(getString(R.string.play_video))){ // 精品视频制作
			intent.setClass(this, VideoListActivity.class);
		} else if (e.name.equals(getString(R.string.teach_info))){ // 教育资讯
			intent.setClass(this, TeachInfoActivity.class);
		}else if (e.name.equals(getString(R.string.score_line))){
			intent.setClass(this, ScoreLineActivity.class);
			
		} else if (e.name.equals(getString(R.string.school_area))){
			intent.setClass(this, ZoneActivity.class);
		} else if (e.name.equals(getString(R.string.my_child))){ // 我的孩子
			intent.setClass(this, MyChildActivity.class);
		}else if (getString(R.string.record_class_video).equals(e.name)){ // 班级视频制作
			intent.setClass(this, RecordVideoListActivity.class);
		}else if(getString(R.string.food_info).equals(e.name)){ // 今日餐讯
			intent.setClass(this, FoodActivity.class);
		}else if(getString(R.string.syallbus_info).equals(e.name)){ // 课程
			intent.setClass(this, SyallbusActivity.class);
		}else if(getString(R.string.food_release_info).equals(e.name)){ // 餐讯发布
			intent.setClass(this, CalendarActivity.class);
			// toSelectContact attaches this bundle to the intent, so CalendarActivity receives
			// type 1.
			b.putInt("type",1);
		}else if(getString(R.string.onlie_learn).equals(e.name)){ // 在线学习  
			ActivityTools.gotoWebActivity(this, 0, e.name);
		}else if(getString(R.string.attendance).equals(e.name)){ // 考勤
			ActivityTools.gotoWebActivity(this, 0, e.name);
		}else if(getString(R.string.child_location).equals(e.name)){  // 孩子位置
			ActivityTools.gotoWebActivity(this, 11, e.name);
		}else if(getString(R.string.student_location).equals(e.name)){  // 学生位置
			ActivityTools.gotoWebActivity(this, 11, e.name);
		}else if(getString(R.string.car_location).equals(e.name)){  // 校车位置
			 intent.setClass(this , A_Car.class);
		}else if(getString(R.string.erroe_book).equals(e.name)){ // 错题本
			ActivityTools.gotoWebActivity(this, 0, e.name);
		}else if(getString(R.string.leave).equals(e.name)){ // 请假条
			ActivityTools.gotoWebActivity(this, 0, e.name);
		}else if(getString(R.string.study_reports).equals(e.name)){ // 学习报告
			ActivityTools.gotoWebActivity(this, 0, e.name);
		}else if(getString(R.string.Manager_CommonWork_video).equals(e.name)){ // 视频监控
			intent.setClass(this , A_CameraList.class);
		}else if(e.name.equals(getString(R.string.Manager_CommonWork_danger))){ // 安防隐患
			intent.setClass(this, M_DangerActivity.class);
		}else if(e.name.equals(getString(R.string.Manager_CommonWork_emergency))){ // 紧急通知
			ActivityTools.gotoWebActivity(this, 0, e.name);
		}
		
	}
	

	private String Mobile;
	/**
	 * @param fn 地址跟fucntion 的 fn对应
	 */
	private String getURL(final String fn){
		TimeUtil timeUtil = new TimeUtil(M_CommonWorkActivity.this);
		String time = new StringBuilder(String.valueOf(timeUtil.getTime())).toString();
		String sid = mPreHelper.getCacheSid(getCurrentIdentityId());
		String key = "YOUR_CRC_KEY";
		String ac = fn;
		
		String md5 = new StringBuilder(String.valueOf(ac)).append(getCode()).append(time).append(key).toString();
		String crc = MD5Util.getMD5(md5);
		String urlString = "http://api.example/serverapi/api.aspx?ac="+ac+"&Sid="+sid+"&code="+getCode()+"&time="+time+"&crc="+crc;
		return urlString;
	}
	

	@Override
	public void onClick(View v) {
		System.out.println("点击了哪个");
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mTasker != null) {
			mTasker.cancel(true);
			mTasker = null;
		}
	}
	
	public String getCode(){
		TelephonyManager tm = (TelephonyManager) getBaseContext().getSystemService(
				Context.TELEPHONY_SERVICE);
		// String.valueOf turns a null device id into the text "null" rather than throwing.
		String device_id = new StringBuilder(String.valueOf(tm.getDeviceId())).toString();
		
		return device_id;
	}

	@Override
	protected View getNoNetDataView() {
		return mNoNetNoDataView;
	}

	/**
	 * Empty until the cached, default or fetched list has been loaded into funtions.
	 */
	@Override
	protected boolean hasData() {
		return !funtions.isEmpty();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Calls launchHome on back, then still passes the key to the base class.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			launchHome();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void resolveResultData(IResult result) {
		hideTopProgressBar();
		if (result instanceof GetFunctionsResult && result.Result == 0 && !CommonUtils.isEmpty(((GetFunctionsResult) result).Functions)) {
			funtions.clear();
			workBiz.initFunction(funtions, ((GetFunctionsResult) result).Functions);
			updateUI();
		}
	}
	
	/**
	 * 更新界面
	 */
	private void updateUI() {
		// Runs before the empty check, so the no-data view updates even when the method returns
		// early and leaves the old pages in place.
		checkNoNetAndData();

		//没有功能时不显示
		if (funtions == null)
			return;
		if (funtions.size() == 0)
			return;
		
		// Old pages are removed before initData rebuilds lists and the loop below adds one view
		// per page.
		lst_views.removeAllViews();
		initData();
		
		// The loop bound is the static CommUtils.countPages that initData has just set, so the two
		// calls must stay in this order.
		for (int i = 0; i < CommUtils.countPages; i++) {
			 lst_views.addView(addGridView(i));
		}
		
		// The listener is replaced on each call; it moves the indicator and records the page in
		// n_page.
		lst_views.setPageListener(new ScrollLayout.PageListener() {
			/** 监听手势滑动 */
			@Override
			public void page(int page) {
				System.out.println("commonWork function setPageListener:"+page);
				mIndicationView.setSelection(page);
				n_page = page;
			}
		});

	}
	
	/**
	 * 按页拆分功能列表
	 */
	public void initData(){
		// Float division is needed for rounding up. With 10 functions and PAGE_SIZE 9,
		// ceil(10/9.0) gives 2 pages; integer division would give 1 and drop the tenth entry.
		CommUtils.countPages = (int) Math.ceil(funtions.size()
				/ (float) PAGE_SIZE);
		
		if (CommUtils.countPages == 0)
			return;
		lists = new ArrayList<ArrayList<CommonWkListEntity>>();
		for (int i = 0; i < CommUtils.countPages; i++) {
			lists.add(new ArrayList<CommonWkListEntity>()); // 每页放的条数

			// The upper bound is the smaller of PAGE_SIZE*(i+1) and the list size. In the 10-entry
			// example, page 0 gets indices 0–8 and page 1 gets index 9.
			for (int j = PAGE_SIZE * i; j < (PAGE_SIZE * (i + 1) > funtions
					.size() ? funtions.size() : PAGE_SIZE * (i + 1)); j++) {
				lists.get(i).add(funtions.get(j));
			}

		}
		// The indicator's count and selection are set only when there are two or more pages.
		if (lists.size() > 1) {
			mIndicationView.setNums(lists.size());
			mIndicationView.setSelection(n_page);
		}
	}
	
	/**
	 * 生成某一页的GridView
	 * @param i 第几页
	 * @return 包含GridView的LinearLayout
	 */
	public LinearLayout addGridView(final int i){
		// If the page contains the food-info entry, its adapter is stored in the gridAdapter field
		// for onResume. Other pages get adapters held only by their grid, and gridAdapter keeps
		// its previous value when no page matches.
		LinearLayout linear = new LinearLayout(this);
		gridView = new GridView(this);
		boolean yn = false;
		for (int u = 0; u < lists.get(i).size(); u++) {
			if(lists.get(i).get(u).name.equals(getResources().getString(R.string.food_info))){
				// 餐讯选中的数据展示的功能
				gridAdapter = new DragGridAdapter(this, gridView,
						lists.get(i));
				yn = true;
				break;
			}
			
		}
		if(yn)
			gridView.setAdapter(gridAdapter);
		else{
			gridView.setAdapter(new DragGridAdapter(this, gridView,
					lists.get(i)));
		}
		// Three columns match PAGE_SIZE 9 or 12 as three or four full rows.
		gridView.setNumColumns(3);

		gridView.setHorizontalSpacing(0);
		gridView.setVerticalSpacing(0);

		gridView.setFocusable(true);
		gridView.setFocusableInTouchMode(true);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// lists is read when the click happens, so after a rebuild the captured page
				// number indexes the new pages.
				CommonWkListEntity cl = lists.get(i).get(position);
				System.out.println("点击了哪个"+position);
				
				toSelectContact(cl);
			}
		});
		
		gridView.setSelector(R.drawable.selector_null);

		// Every page grid is appended here; the list is never cleared in this class.
		gridviews.add(gridView);
		linear.addView(gridView, param);
		return linear;
	}
}
