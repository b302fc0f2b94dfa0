/*
 * Shows the officer's daily-work screen as pages of function tiles and opens a matching screen
 * when a tile is tapped. onCreate fills the shared funtions list from the last cached function
 * list, or a built-in default, through CommonWorkBiz. If the network is up and no fetch has
 * happened today, it also starts an async fetch whose result comes back in resolveResultData and
 * rebuilds the list. updateUI cuts funtions into pages in lists, puts one three-column GridView
 * per page into the ScrollLayout and keeps the dot indicator in step. A tap goes through
 * toSelectContact, which picks the target screen by entity type and name, then lets initFunction
 * override it.
 */
package cn.dallator.xxt2.module.commonwork.activity.officer;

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
import cn.dallator.xxt2.module.camera.activity.A_SchoolList;
import cn.dallator.xxt2.module.car.activity.A_Car;
import cn.dallator.xxt2.module.common.activity.SelectClassActivity;
import cn.dallator.xxt2.module.common.helper.PreferencesHelper;
import cn.dallator.xxt2.module.commonwork.biz.CommonWorkBiz;
import cn.dallator.xxt2.module.commonwork.entity.CommonWkListEntity;
import cn.dallator.xxt2.module.commonwork.pojo.GetFunctionsResult;
import cn.dallator.xxt2.module.contact.pojo.CommonContactGroupBean;
import cn.dallator.xxt2.module.dailyfood.activity.FoodActivity;
import cn.dallator.xxt2.module.dailyfood.calendar.CalendarActivity;
import cn.dallator.xxt2.module.emergency.activity.A_EmergencyTitle;
import cn.dallator.xxt2.module.group.activity.SelectTeacherActivity;
import cn.dallator.xxt2.module.info.activity.MyChildActivity;
import cn.dallator.xxt2.module.map.activity.ZoneActivity;
import cn.dallator.xxt2.module.message.activity.manager.M_DangerActivity;
import cn.dallator.xxt2.module.message.activity.officer.O_AddContactSchoolActivity;
import cn.dallator.xxt2.module.message.activity.officer.O_AddContactTeacherActivity;
import cn.dallator.xxt2.module.message.activity.officer.O_PublishActivity;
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
 * @ClassName: O_CommonWorkActivity
 * @Description: 教务常用工作
 */
public class O_CommonWorkActivity extends BaseActivity implements View.OnClickListener 
{
	private CommonWorkBiz workBiz;//初始化工作
	
	/**
	 * The one tile list every path fills; initView creates it, so it must run before
	 * workBiz.initFunction writes into it.
	 */
	private List<CommonWkListEntity> funtions;
	private View mNoNetNoDataView;
	/** 后台异步任务 */
	private AsyncTaskLoader mTasker;
	
	
	private ActivityManagerCommon managerCommon;//ActivityManager管理类
	
	private PagerIndicationView mIndicationView;
	private LinearLayout hua_linear;
	/**
	 * Tiles per page; 9 gives three rows in the three-column grid, and onCreate raises it to 12
	 * (four rows) on tall screens.
	 */
	private int PAGE_SIZE = 9;
	/**
	 * funtions split into pages; the outer index equals the ScrollLayout page index, which the
	 * click listener in addGridView relies on.
	 */
	private ArrayList<ArrayList<CommonWkListEntity>> lists =new ArrayList<ArrayList<CommonWkListEntity>>();
	private DragGridAdapter gridAdapter;
	private GridView gridView;
	
	private ScrollLayout lst_views;
    private LinearLayout.LayoutParams param;
    
    private String  Mobile;//加密后的电话号码，+号和/号已转码
    /**
     * Last page reported by the ScrollLayout listener; initData puts the indicator back on this
     * page after a rebuild.
     */
    private int  n_page=0;
    /**
     * Gets every GridView that addGridView creates.
     */
    private ArrayList<GridView> gridviews = new ArrayList<GridView>();
    
    public static final int ASSIGN_HOMEWORK = 101;
    /** 问卷调查投票 */
    private static final int FLAG_LAUNCH_PUBLISH_VOTE = Integer.MAX_VALUE;
	/** 公共沟通 */
	public static final int MSG_CHAT = 104;
    /** 家长通知 */
    public static final int NOTICE_PARENT = 102;
    /** 老师通知 */
    public static final int NOTICE_TEACHER = 103;
	/** 全校通知 */
    public static final int RESULT_NOTICE = 105;
    public static final int STUDENT_CONDUCT = 106;
    public static final int STUDENT_VOTE = 107;
    public static final int URGENT_NOTICE = 108;
    

    
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_commwk1);
		// Screens taller than 800 get a fourth row per page.
		if (App.getInstance().HEIGHT > 800) {
			PAGE_SIZE = 12;
		}

		// ActivityManager
		managerCommon = ActivityManagerCommon.getScreenManager();
		// Must come before workBiz.initFunction, because it creates the funtions list.
		initView();
		PreferencesHelper preHelper = new PreferencesHelper(this);
		String ident=preHelper.getString("login_mobile", "");
		Mobile = new DESUtil().getDES2013(ident);                   // 加密电话号码
		// Percent-escaping + and / lets the DES output sit in a URL query without being misread.
		Mobile=Mobile.replace("+", "%2B");   //处理加号
		Mobile=Mobile.replace("/", "%2F");   //处理斜杠
		// 加入默认标题
		setTopTitle("日常工作");
		// 初始化工作
		workBiz = new CommonWorkBiz(this);
		// Comma-separated function codes, used only when there is no cached list or it is empty.
		String strFunctions = "102,103,110,503,602,606,608";
		GetFunctionsResult cached = workBiz.getCacheFuntion(); // 上次从网络取到的功能列表，没有时用默认的
		// Tiles are filled at once from the cache or the default, so the screen is never empty
		// while the fetch runs.
		workBiz.initFunction(funtions, cached != null && !CommonUtils.isEmpty(cached.Functions) ? cached.Functions : strFunctions);// 默认显示
		if (checkNet()) {
			// 上次请求不是今天时才重新获取功能列表
			if (!isToday()) {
				// The fetch runs at most once per day per identity; its result arrives through
				// resolveResultData.
				mTasker = workBiz.doAsyncGetFunction(this, false);
				showTopProgressBar();

				// Stored when the request starts, not when it succeeds, so a failed fetch is not
				// retried until the next day.
				mPreHelper.setLong("work_now_time" + getCurrentIdentityId(),
						System.currentTimeMillis());
			}
		}
		// Draws the cached or default tiles; resolveResultData redraws if the fetch returns new
		// ones.
		updateUI();
	}
	/**
	 * Compares day-formatted dates rather than raw millis: stored at 09:00 and checked at 17:00 on
	 * the same day gives equal strings and true. With nothing stored, the default 0 maps to the
	 * epoch date, so a first run always fetches.
	 */
	private boolean isToday()
	{
		long nowTime=System.currentTimeMillis();
		
		long oldTime=mPreHelper.getLong("work_now_time"+getCurrentIdentityId(),0);
		Date nowDate = new Date(nowTime);
		Date oldDate = new Date(oldTime);
		if(DateUtil.getDay(nowDate).equals(DateUtil.getDay(oldDate)))  //按天格式化后比较
		{
			return  true;
		}
		return false;
	}
	/**
     * 如果修改了界面布局，再返回，需要刷新数据； 
     */
		@Override
	protected void onResume() {
		super.onResume();
		
		//当设置界面修改显示后，再返回来需要刷新
		if(gridAdapter!=null){
			// Redraws only the food-tile page, since that is the only adapter kept in gridAdapter.
			gridAdapter.notifyDataSetChanged();//提示程序界面刷新
		}
		BitmapDrawable bd=null;
		// A nonzero photo flag for this identity means a portrait file is stored under its id;
		// otherwise the bundled default portrait is shown.
		if(mPreHelper.getPhoto(id)!=0){
			bd=(BitmapDrawable)AsyncImageLoader.loadImageFromLocal("/mnt/sdcard/youteach/xxt2/images/" +id);
			if(bd!=null){
				setLeftImage(bd.getBitmap());
			}
		}else{
			Drawable drawable = getResources().getDrawable(R.drawable.default_portrait);
		   	BitmapDrawable bitmapDrawable = (BitmapDrawable)drawable;  
		   	setLeftImage(bitmapDrawable.getBitmap());
		}
		
	}

	/**
	 * Current identity id, set in initView and used as the portrait file name and the photo flag
	 * key.
	 */
	String id;
	/**
	 * @Method: initView
	 * @Function void
	 * @Description: 初始化界面上的控件
	 */
	private void initView() 
	{
		hideLeftIconButton();
		showLeftIamge();
		id=getCurrentIdentityId();
		// The portrait shows as soon as the view is built; onResume repeats this so later changes
		// appear.
		BitmapDrawable bd=(BitmapDrawable)AsyncImageLoader.loadImageFromLocal("/mnt/sdcard/youteach/xxt2/images/" +id);
		if(bd!=null){
			setLeftImage(bd.getBitmap());
		}
		mNoNetNoDataView=findViewById(R.id.no_net_no_data);    // 布局文件里
		mNoNetNoDataView.setOnClickListener(this);
		funtions = new ArrayList<CommonWkListEntity>();
		mIndicationView =new PagerIndicationView(O_CommonWorkActivity.this);
		hua_linear = (LinearLayout) findViewById(R.id.hua_linear);
		// The dot indicator fills hua_linear and is shown only when initData finds more than one
		// page.
		hua_linear.addView(mIndicationView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		// One layout-params object shared by every page's GridView.
		param =new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		lst_views = (ScrollLayout) findViewById(R.id.views);
	}
	
	/**
	 * @Method: initEntity
	 * @Function CommonWkListEntity
	 * @Description: 初始化calist_entity对象
	 * @param img_id
	 * @param name
	 * @param type
	 * @param explain
	 * @return
	 */
	private CommonWkListEntity initEntity(int img_id,String name,int type,int explain) 
	{
		CommonWkListEntity calist_entity=new CommonWkListEntity();
		calist_entity.drawableId=img_id;
		calist_entity.name=name;
		calist_entity.type=type;
		calist_entity.explain=explain;
		return calist_entity;
	}
	
	/**
	 * @Method: toSelectContact
	 * @Function void
	 * @Description: 跳转到不同的通讯录中选择联系人
	 * @param entity
	 */
	private void toSelectContact(CommonWkListEntity entity) 
	{

		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		
		// Type 0 entries are told apart only by their display name.
		if (entity.type == 0) 
		{
			String string=((entity.name));
			if(string.equals("在校表现")){
				intent.setClass(this, SelectClassActivity.class);
			}else if(string.equals("全校通知")){
				intent.setClass(this, O_PublishActivity.class);
			}else{
				//全校老师
				intent.setClass(this, O_AddContactSchoolActivity.class);
				
			}
		}
		else if(entity.type==FLAG_LAUNCH_PUBLISH_VOTE)//问卷调查投票
		{
			intent.setClass(this, VotePublishActivity.class);
		}else
		{
			// This entry shows a permission toast and returns without starting anything.
			if(entity.name.equals("成绩管理"))
			{
				ToastUtil.showMessage(this,	"您需要更高的权限才能使用该功能");
				return;
			}
			// Default path: teacher selection with a colleague group bean and flag_tag set to
			// true.
			intent.setClass(this, SelectTeacherActivity.class);
			intent.putExtra("flag_tag", true);//标识为查看所有老师
			CommonContactGroupBean group = new CommonContactGroupBean();
			group.groupName = getResources().getString(R.string.teacher_colleague);
			intent.putExtra("flag_data", group);
		} 
		// These names override whatever class was chosen above.
		if(entity.name.equals("通知老师")|| entity.name.equals("行政通知") || entity.name.equals("会议通知")||entity.name.equals("上报材料"))
			{
				intent.setClass(this, O_AddContactTeacherActivity.class);
			}
		// May replace the intent class, add extras to bundle, or open a web screen itself.
		initFunction(entity,intent,bundle);//判断是否是老师版管理的功能
		// When ActivityTools.isUse is already true, it is only reset and nothing is started here;
		// otherwise the entity is attached and the intent started.
		if (ActivityTools.isUse) 
		{
			ActivityTools.isUse = false;
		} else 
		{
			bundle.putSerializable("entity", entity);//传联系人实体
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}
	
	/**
	 * First matching name wins. Most branches only set the class; the web branches call
	 * gotoWebActivity directly, and the food-release branch adds type 1 to the bundle.
	 */
	private void initFunction(CommonWkListEntity entity, Intent intent,Bundle bundle) {
		if(entity.name.equals(getString(R.string.play_video)))
		{
			intent.setClass(this, VideoListActivity.class);
		}else if(entity.name.equals(getString(R.string.teach_info)))
		{
			intent.setClass(this, TeachInfoActivity.class);
		}else if(entity.name.equals(getString(R.string.score_line)))
		{
			intent.setClass(this, ScoreLineActivity.class);
		}else if(entity.name.equals(getString(R.string.school_area)))
		{
			intent.setClass(this, ZoneActivity.class);
		}else if (entity.name.equals(getString(R.string.my_child))) 
		{
			intent.setClass(this, MyChildActivity.class);
		}else if (getString(R.string.record_class_video).equals(entity
				.name)) {
			intent.setClass(O_CommonWorkActivity.this,
					RecordVideoListActivity.class);
		} else if (getString(R.string.food_info).equals(entity.name)) {
			intent.setClass(O_CommonWorkActivity.this,FoodActivity.class);
		} else if (getString(R.string.syallbus_info)
				.equals(entity.name)) {
			intent.setClass(O_CommonWorkActivity.this,SyallbusActivity.class);
		} else if (getString(R.string.food_release_info).equals(entity.name)) 
		{
			intent.setClass(O_CommonWorkActivity.this,CalendarActivity.class);
			bundle.putInt("type", 1);
		}else if (getString(R.string.onlie_learn).equals(entity.name))
		{
			ActivityTools.gotoWebActivity(O_CommonWorkActivity.this,0, entity.name);
		}else if (getString(R.string.attendance).equals(entity.name))
		{
			ActivityTools.gotoWebActivity(O_CommonWorkActivity.this,0, entity.name);
		}
		else if (getString(R.string.child_location).equals(entity.name)) {//孩子位置
			// The bundle extras set after this call only reach a screen if toSelectContact goes on
			// to start its intent.
			ActivityTools.gotoWebActivity(O_CommonWorkActivity.this,11, entity.name);
			bundle.putInt("webtype", 4);
			bundle.putString("name", getString(R.string.child_location));
			// Integer.parseInt("501") is just 501; the same code string signs the URL below.
			bundle.putInt("type", Integer.parseInt("501"));
			bundle.putString("url", getURL("501"));
		} else if (getString(R.string.student_location).equals(entity.name)) {//学生位置
			ActivityTools.gotoWebActivity(O_CommonWorkActivity.this,11, entity.name);
			bundle.putInt("webtype", 4);
			bundle.putString("name", getString(R.string.student_location));
			bundle.putInt("type", Integer.parseInt("502"));
			bundle.putString("url", getURL("502"));
		} else if (getString(R.string.car_location).equals(entity.name)) {
			intent.setClass(O_CommonWorkActivity.this,A_Car.class);
		} else if (getString(R.string.erroe_book).equals(entity.name)) 
		{
			ActivityTools.gotoWebActivity(O_CommonWorkActivity.this,0, entity.name);
		} else if (getString(R.string.leave).equals(entity.name)) 
		{
			ActivityTools.gotoWebActivity(O_CommonWorkActivity.this,0, entity.name);
		} else if (getString(R.string.study_reports).equals(entity.name)) 
		{
			ActivityTools.gotoWebActivity(O_CommonWorkActivity.this,0, entity.name);
		} else if(getString(R.string.Manager_CommonWork_video).equals(entity.name))
		{
			intent.setClass(O_CommonWorkActivity.this,A_SchoolList.class);
		}else if(entity.name.equals(getString(R.string.Manager_CommonWork_danger)))//安全隐患
		{
			intent.setClass(O_CommonWorkActivity.this,M_DangerActivity.class);
		}else if (entity.name.equals(getString(R.string.Manager_CommonWork_emergency)))//学生伤病登记
		{
			intent.setClass(O_CommonWorkActivity.this,A_EmergencyTitle.class);
		}
		
	}
	/**
	 * Builds a signed link: crc is the MD5 of functionCode, device code, time and keyCrc joined in
	 * that order. The device code and time also travel in the query, so the signature changes with
	 * each time value.
	 */
	private String getURL(String functionCode) {
		TimeUtil timeUtil = new TimeUtil(O_CommonWorkActivity.this);
		String time =timeUtil.getTime() + "";
			    // The session id is cached per identity, so it matches the current login.
			    String sid =mPreHelper.getCacheSid(getCurrentIdentityId());
		String keyCrc = "YOUR_CRC_KEY";
		String action = functionCode;
		String MD5Means = action + getCode() + time + keyCrc; // 加上设备号和时间戳，使每次链接都不一样。
		String crc = MD5Util.getMD5(MD5Means);
		String url = "http://school.example/serverapi/service.aspx?ac=" + functionCode + "&Sid="
				+ sid + "&code=" + getCode() + "&time=" + time + "&crc=" + crc;
		return url;
	}
	/**
	 * "phone" is the telephony service name; String.valueOf turns a null device id into the text
	 * "null".
	 */
	public String getCode() {
		TelephonyManager mTm = (TelephonyManager) getBaseContext()
				.getSystemService("phone");
		String imei = mTm.getDeviceId();
		return String.valueOf(imei);
	}
	
	@Override
	protected boolean isNeedShowLeftImage() 
	{
		return true;
	}

	@Override
	public void onClick(View v)
	{
		// Only logs; the no-data placeholder is registered here but triggers nothing else.
		System.out.println("点击了哪个");
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mTasker != null) 
		{
			// Cancels a pending function fetch so its result doesn't come back after the screen is
			// gone.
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
		// True once any tile exists; with getNoNetDataView it decides if the no-data placeholder
		// is shown.
		return (!funtions.isEmpty());
	}

	@Override
	public void resolveResultData(IResult result) {
		hideTopProgressBar();
		// Only a successful result with a non-empty function list replaces the tiles; on anything
		// else the cached or default tiles stay.
		if (result instanceof GetFunctionsResult && result.Result == 0 && !CommonUtils.isEmpty(((GetFunctionsResult) result).Functions)) {
			// Cleared first because workBiz.initFunction adds to the list it is given.
			funtions.clear();
			workBiz.initFunction(funtions, ((GetFunctionsResult) result).Functions);
			updateUI();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back starts the home screen, then the key still goes to the superclass.
			launchHome();
			break;

		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * @Method: updateUI
	 * @Function void
	 * @Description: 界面加载展示
	 */
	private void updateUI()
	{
		checkNoNetAndData();
		// With no tiles only the placeholder check runs and the old pages stay.
		if(funtions==null||funtions.size()==0)return;

		//清空所有子组件,避免数据重复缓存
		lst_views.removeAllViews();
		//初始化数据
		initData();
		//分页显示
		for (int i = 0; i < CommUtils.countPages; i++) 
		{
			// countPages is a shared static set by initData just before.
			lst_views.addView(addGridView(i));
		}
		//分页监控
        lst_views.setPageListener(new ScrollLayout.PageListener() {
			
			@Override
			public void page(int page) {
				System.out.println("commonWork function setPageListener:"+page);
				// Keeps the dots and n_page on the page the user swiped to.
				mIndicationView.setSelection(page);
				n_page=page;
			}
		});	
	}
	/**
	* @Method: initData
	* @Function void
	* @Description: 初始化数据
	*/
	public void initData() 
	{
		//GridView控件显示的数据总共分几页
		CommUtils.countPages = (int) Math.ceil((float)funtions.size() / PAGE_SIZE);
		if(CommUtils.countPages == 0)return;
		lists=new ArrayList<ArrayList<CommonWkListEntity>>();//清空
		for (int i = 0; i < CommUtils.countPages; i++) 
		{
			lists.add(new ArrayList<CommonWkListEntity>());
			// The end bound is capped at funtions.size(), so the last page holds only what is
			// left.
			for (int j = PAGE_SIZE* i; j < (PAGE_SIZE * (i + 1) > funtions.size()? funtions.size(): PAGE_SIZE * (i + 1)); j++) 
			{
				lists.get(i).add(funtions.get(j));
			}
		}
		// A single page shows no dots.
		if (lists.size()>1)
		{
			//设置圆点数,把分的页数传过去
			mIndicationView.setNums(lists.size());
			mIndicationView.setSelection(n_page);
		}
	}
	public LinearLayout addGridView(final int i) 
	{
		LinearLayout linear = new LinearLayout(this);
		 boolean is_Language_grid=false;
		gridView = new GridView(this);
		// Only a page holding the food tile keeps its adapter in gridAdapter for onResume; other
		// pages get an adapter of their own.
		for(int j=0;j<lists.get(i).size();j++){
			if(lists.get(i).get(j).name.equals(getResources().getString(R.string.food_info))){//判断是否是饭谱
				gridAdapter = new DragGridAdapter(this,gridView,lists.get(i));
				is_Language_grid=true;
				break;
			}
		}
		if(is_Language_grid){
			
			gridView.setAdapter(gridAdapter);
		}else{
			gridView.setAdapter(new DragGridAdapter(this,gridView,lists.get(i)));
		}
		gridView.setNumColumns(3); // 设置每行列数
		gridView.setHorizontalSpacing(0); // 水平间隔
		gridView.setVerticalSpacing(0); // 垂直间隔
		gridView.setFocusable(true);
		gridView.setFocusableInTouchMode(true);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,int posInPage,long arg3) {
				// Page index i is captured, so the tap position inside the page maps to the right
				// entry in lists.
				CommonWkListEntity calist_entity=lists.get(i).get(posInPage);
				//找到点击的那个条目
				System.out.println("点击了哪个"+posInPage);
				toSelectContact(calist_entity);
			}
		});
		
		gridView.setSelector(R.drawable.selector_null);

		gridviews.add(gridView);
		linear.addView(gridView, param);		
		return linear;
	}
	
}
