/*
 * Shows a paged grid of daily-work functions and opens the screen that matches the tapped entry.
 * onCreate first fills the shared funtions list from the cached or default function codes and
 * draws it. At most once per calendar day it fetches a fresh list in the background, and
 * resolveResultData then replaces the list and redraws. updateUI cuts the list into pages through
 * initData and builds one GridView per page with addGridView. A tap goes through toSelectContact,
 * which picks a target from the entry's type and name, and then through initFunction, which can
 * override that target.
 */
package cn.dallator.xxt2.module.commonwork.activity.security;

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
import cn.dallator.xxt2.module.emergency.activity.A_EmergencyTitle;
import cn.dallator.xxt2.module.group.activity.SelectTeacherActivity;
import cn.dallator.xxt2.module.message.activity.manager.M_AddContactTeacherActivity;
import cn.dallator.xxt2.module.message.activity.other.AddContactActivity;
import cn.dallator.xxt2.module.message.activity.other.PublishActivity;
import cn.dallator.xxt2.module.message.activity.security.S_DangerActivity;
import cn.dallator.xxt2.module.news.activity.TeachInfoActivity;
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

public class S_CommonWorkActivity extends BaseActivity implements View.OnClickListener
{
	public static final int ASSIGN_HOMEWORK = 101; // 布置作业
	public static final int NOTICE_PARENT = 102; // 通知家长
	public static final int NOTICE_TEACHER = 103; // 通知老师
	public static final int MSG_CHAT = 104; // 消息会话
	public static final int RESULT_NOTICE = 105; // 考试通知
	public static final int STUDENT_CONDUCT = 106; // 在校表现
	public static final int STUDENT_VOTE = 107; // 投票
	public static final int URGENT_NOTICE = 108; // 紧急通知
	/**
	 * Compared against entity.type in toSelectContact. Integer.MAX_VALUE keeps it apart from the
	 * 101–108 codes above.
	 */
	private static final int FLAG_LAUNCH_PUBLISH_VOTE = Integer.MAX_VALUE; // 发起调查
	private PagerIndicationView mIndicationView;// 引导图标
	/**
	 * The number of grid cells per page. onCreate raises it to 12 when the screen is taller than
	 * 800, before any pages are built.
	 */
	private int PAGE_SIZE = 9;
	private ScrollLayout lst_views;
	private LinearLayout.LayoutParams param;
	private List<CommonWkListEntity> funtions;
	private LinearLayout hua_linear;
	private String Mobile;
	/**
	 * Set in initView to the cached sid for the current identity. It is used both as the portrait
	 * file name and as the key for getPhoto.
	 */
	String id;

	// 异步
	private AsyncTaskLoader mTasker;

	// 网络异常页面
	private View mNoNetNoDataView;

	// 日常工作业务类
	private CommonWorkBiz workBiz;

	/**
	 * One inner list per page, rebuilt by initData. The click listeners read from it when a tap
	 * happens, so they always see the latest split.
	 */
	private ArrayList<ArrayList<CommonWkListEntity>> lists = new ArrayList<ArrayList<CommonWkListEntity>>();
	private GridView gridView;
	/**
	 * Holds only the adapter of the page that contains the food_info entry, and onResume refreshes
	 * only that one. It stays null when no page has that entry.
	 */
	private DragGridAdapter gridAdapter;

	private ActivityManagerCommon managerCommon;
	private ArrayList<GridView> gridviews = new ArrayList<GridView>();
	/**
	 * The last page reported by the ScrollLayout, so a rebuilt indicator keeps the same selection.
	 */
	private int n_page = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_commwk1);
		// With 12 cells and 3 columns a page holds four rows; with 9 it holds three.
		if (App.getInstance().HEIGHT > 800)
		{
			PAGE_SIZE = 12;
		}
		managerCommon = ActivityManagerCommon.getScreenManager();
		initView();
		PreferencesHelper helper = new PreferencesHelper(this);
		try
		{
			// The stored login mobile is DES-encoded. Then '+' and '/' are percent-escaped so the
			// value can sit in a URL query. Any failure leaves Mobile null.
			Mobile = new DESUtil().getDES2013((helper
					.getString("login_mobile", "")));
			Mobile = Mobile.replace("+", "%2B").replace("/", "%2F");

		} catch (Exception e)
		{
		}
		setTopTitle("日常工作");
		workBiz = new CommonWorkBiz(this);
		// 如果请求返回结果状态为当天防止反复访问
		String strFunctions = "602,601,603,503,502,110,611";
		// initView must already have run, because it creates the funtions list that initFunction
		// fills here.
		GetFunctionsResult cached = workBiz.getCacheFuntion(); // 上次从网络取到的功能列表，没有时用默认的
		// The cached codes are used only when a cache exists and its Functions is not empty.
		// Otherwise the built-in code string is used, so the grid has entries even offline.
		workBiz.initFunction(funtions, cached != null && !CommonUtils.isEmpty(cached.Functions) ? cached.Functions : strFunctions);
		// The timestamp is saved when the request starts, not when it succeeds. A failed request
		// is therefore not retried until the next day.
		if (checkNet()&&!isToday())
		{
			// 网络
			mTasker = workBiz.doAsyncGetFunction(this, false);
			showTopProgressBar();
			mPreHelper.setLong("work_now_time"+getCurrentIdentityId(), System.currentTimeMillis());
		}
		// Draws the cached or default list at once. A later network result redraws it through
		// resolveResultData.
		updateUI();
	}

	private boolean isToday(){
		long nowTime = System.currentTimeMillis();
		// With no saved time the default 0 gives the epoch day. That never equals today, so the
		// first launch always fetches.
		long oldTime = mPreHelper.getLong("work_now_time"+getCurrentIdentityId(), 0);
		Date nowDate = new Date(nowTime);
		Date oldDate = new Date(oldTime);
		return DateUtil.getDay(nowDate).equals(DateUtil.getDay(oldDate));
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Refreshes only the food_info page's adapter. The other pages' adapters are not kept.
		if (gridAdapter != null)
		{
			gridAdapter.notifyDataSetChanged();
		}
		// --------登陆名-头像设置-------start--
		int photo = mPreHelper.getPhoto(id);
		// A non-zero photo value means a local portrait file named after id should exist. If that
		// file cannot be loaded, the current image stays as it is.
		if (photo != 0)
		{
			BitmapDrawable b = (BitmapDrawable) AsyncImageLoader
					.loadImageFromLocal("/mnt/sdcard/youteach/xxt2/images/" + id);
			if (b != null)
				setLeftImage(b.getBitmap());
		} else
		{
			Drawable d = getResources().getDrawable(
					R.drawable.default_portrait);
			BitmapDrawable defaultBitmap = (BitmapDrawable) d;
			setLeftImage(defaultBitmap.getBitmap());
		}
		// --------登陆名-头像设置-------end---
	}

	private void initView()
	{
		hideLeftIconButton();// 是否隐藏最左边的图标
		showLeftIamge();
		id = getCurrentIdentityId();
		// Replaces the identity id taken on the line above with the cached sid for that identity.
		id = mPreHelper.getCacheSid(getCurrentIdentityId());
		BitmapDrawable b = (BitmapDrawable) AsyncImageLoader
				.loadImageFromLocal("/mnt/sdcard/youteach/xxt2/images/" + id);
		if (b != null)
			setLeftImage(b.getBitmap());
		mNoNetNoDataView = findViewById(R.id.no_net_no_data);
		mNoNetNoDataView.setOnClickListener(this);
		funtions = new ArrayList<CommonWkListEntity>();

		mIndicationView = new PagerIndicationView(this);
		hua_linear = (LinearLayout) findViewById(R.id.hua_linear);
		hua_linear.addView(mIndicationView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		lst_views = (ScrollLayout) findViewById(R.id.views);

	}

	private CommonWkListEntity initEntity(int drawableId, String name,
			int typeId, int explainId)
	{
		CommonWkListEntity entity = new CommonWkListEntity();
		entity.drawableId = drawableId;
		entity.name = name;
		entity.type = typeId;
		entity.explain = explainId;
		return entity;
	}

	private void toSelectContact(CommonWkListEntity entity)
	{
		Intent intent = new Intent();
		Bundle b = new Bundle();
		// Type 0 entries are routed by their display name. FLAG_LAUNCH_PUBLISH_VOTE opens voting,
		// and any other type opens teacher selection with a colleague group.
		if (entity.type == 0)
		{
			String name = entity.name;
			if (name.equals("在校表现"))
				intent.setClass(this, SelectClassActivity.class);
			else if (name.equals("全校通知"))
				intent.setClass(this, PublishActivity.class);
			else
				intent.setClass(this, AddContactActivity.class);
		} else if (entity.type == FLAG_LAUNCH_PUBLISH_VOTE)
		{
			intent.setClass(this, VotePublishActivity.class);
		} else
		{
			// This name is blocked with a permission toast, and nothing is started.
			if (entity.name.equals("成绩管理"))
			{
				ToastUtil.showMessage(this, "您需要更高的权限才能使用该功能");
				return;
			}
			intent.setClass(this, SelectTeacherActivity.class);
			intent.putExtra("flag_tag", true);
			CommonContactGroupBean group = new CommonContactGroupBean();
			group.groupName = getResources().getString(R.string.teacher_colleague);
			intent.putExtra("flag_data", group);
		}
		// Runs after the type branch, so this name always opens M_AddContactTeacherActivity
		// whatever its type.
		if (entity.name.equals("通知老师"))
		{
			intent.setClass(this, M_AddContactTeacherActivity.class);
		}
		// initFunction runs last, so its name matches override the target class set above. For
		// some names it starts a web activity itself.
		initFunction(entity, intent, b);
		// When ActivityTools.isUse is true, it is cleared and the intent is not started. Otherwise
		// the entity travels under "entity" to the chosen screen.
		if (ActivityTools.isUse)
		{
			ActivityTools.isUse = false;
		} else
		{
			b.putSerializable("entity", entity);
			intent.putExtras(b);
			startActivity(intent);
		}
	}

	/**
	 * Matches entity.name against string resources. Attendance and the two location entries open a
	 * web page through ActivityTools.gotoWebActivity, with page code 0 or 11. The other matches
	 * only retarget the intent, which the caller then starts.
	 */
	private void initFunction(CommonWkListEntity entity, Intent intent,
			Bundle b)
	{
		if (entity.name.equals(getString(R.string.teach_info)))
		{
			// 资讯
			intent.setClass(this, TeachInfoActivity.class);
		} else if (getString(R.string.attendance).equals(entity.name))
		{
			// 考勤
			ActivityTools.gotoWebActivity(this, 0, entity.name);
		} else if (getString(R.string.child_location).equals(entity.name))
		{
			// 亲情版
			ActivityTools.gotoWebActivity(this, 11, entity.name);
		} else if (getString(R.string.student_location).equals(entity.name))
		{
			// 亲情版
			ActivityTools.gotoWebActivity(this, 11, entity.name);
		} else if (getString(R.string.car_location).equals(entity.name))
		{
			intent.setClass(this, A_Car.class);
		} else if (getString(R.string.Manager_CommonWork_video).equals(
				entity.name))
		{
			// 视频
			intent.setClass(this, A_CameraList.class);

		} else if (entity.name.equals(getString(R.string.Manager_CommonWork_danger)))
		{
			// 危险来源登记
			intent.setClass(this, S_DangerActivity.class);
		} else if (entity.name.equals(getString(R.string.Manager_CommonWork_emergency)))
		{
			// 安全应急登记
			intent.setClass(this, A_EmergencyTitle.class);
		}
	}

	private String getURL(String fn)
	{

		TimeUtil timeUtil = new TimeUtil(S_CommonWorkActivity.this);
		String time = "" + timeUtil.getTime();
		String sid = mPreHelper.getCacheSid(getCurrentIdentityId());
		String key = "YOUR_SIGNING_KEY";
		String ac = fn;
		// The signature is the MD5 of action, device code, time and key joined without separators.
		// The server gets the same fields except the key as ac, code, time and crc1, plus Sid.
		String md5 = ac + getCode() + time + key;
		String crc = MD5Util.getMD5(md5);

		String urlString = "http://server.example/serverapi/service.aspx" + "?ac=" + fn + "&Sid=" + sid
				+ "&code=" + getCode() + "&time=" + time + "&crc1=" + crc;
		return urlString;
	}

	/**
	 * 获取手机的IMEI，注意：调用此方法需要获得权限
	 */
	public String getCode()
	{
		TelephonyManager tm = (TelephonyManager) this.getBaseContext()
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Appending "" turns a null device id into the text "null", so the URL and the signature
		// always get a string.
		return tm.getDeviceId() + "";
	}

	@Override
	protected boolean isNeedShowLeftImage()
	{
		return true;
	}

	@Override
	public void onClick(View v)
	{
		System.out.println("点击了哪个");
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (mTasker != null)
		{
			// Cancelling stops the function request from delivering its result after the screen is
			// gone.
			mTasker.cancel(true);
			mTasker = null;
		}
	}

	@Override
	protected View getNoNetDataView()
	{
		return mNoNetNoDataView;
	}

	@Override
	protected boolean hasData()
	{
		// Feeds the no-network/no-data check in updateUI. An empty list counts as no data.
		return !funtions.isEmpty();
	}
	/**
	 * 点击返回键回到主页
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// launchHome runs first, and then the key still goes to the superclass for its normal
			// back handling.
			launchHome();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void resolveResultData(IResult result) {
		hideTopProgressBar();
		// The list is replaced only on Result 0 with a non-empty Functions string. Any other reply
		// keeps the list already shown, and the progress bar is hidden either way.
		if (result instanceof GetFunctionsResult && result.Result == 0 && !CommonUtils.isEmpty(((GetFunctionsResult) result).Functions)) {
			funtions.clear();
			workBiz.initFunction(funtions, ((GetFunctionsResult) result).Functions);
			updateUI();
		}
	}

	private void updateUI()
	{
		// Runs before the empty check, so the no-data view updates even when the pages are left
		// unchanged.
		checkNoNetAndData();
		if (funtions == null || funtions.size() == 0)
		{
			return;
		}
		// All pages are removed and rebuilt from funtions, so a repeated call never duplicates
		// pages.
		lst_views.removeAllViews();
		initData();
		for (int i = 0; i < CommUtils.countPages; i++)
		{
			lst_views.addView(addGridView(i));
		}
		lst_views.setPageListener(new ScrollLayout.PageListener()
		{
			@Override
			public void page(int page)
			{
				System.out.println("commonWork function setPageListener:"
						+ page);
				mIndicationView.setSelection(page);
				n_page = page;
			}
		});
	}

	public void initData()
	{
		// For example, 20 entries with PAGE_SIZE 9 give ceil(2.22) = 3 pages, holding entries 0–8,
		// 9–17 and 18–19. The count goes into the class-wide CommUtils.countPages, which updateUI
		// then loops over.
		CommUtils.countPages = (int) Math.ceil((float) funtions.size()
				/ PAGE_SIZE);
		// 防止为零。崩溃
		if (CommUtils.countPages == 0)
			return;
		lists = new ArrayList<ArrayList<CommonWkListEntity>>();
		for (int i = 0; i < CommUtils.countPages; i++)
		{
			lists.add(new ArrayList<CommonWkListEntity>());
			// The upper bound is the smaller of the page end and the list size, so the last page
			// may be short.
			for (int j = i * PAGE_SIZE; j < (((i + 1) * PAGE_SIZE) > funtions
					.size() ? funtions.size() : ((i + 1) * PAGE_SIZE)); j++)
			{
				lists.get(i).add(funtions.get(j));
			}
		}
		// 设置引导数量
		if (lists.size() > 1)
		{
			mIndicationView.setNums(lists.size());
			mIndicationView.setSelection(n_page);
		}
	}

	public LinearLayout addGridView(final int i)
	{
		LinearLayout linear = new LinearLayout(this);
		gridView = new GridView(this);
		boolean found = false;
		// Only the page holding the food_info entry keeps its adapter in gridAdapter. Every other
		// page gets an adapter that is not kept.
		for (int j = 0; j < lists.get(i).size(); j++)
		{

			if (lists.get(i).get(j).name.equals(getResources().getString(R.string.food_info)))
			{
				gridAdapter = new DragGridAdapter(
						S_CommonWorkActivity.this, gridView, lists.get(i));
				found = true;
				break;
			}
		}
		if (found)
			gridView.setAdapter(gridAdapter);
		else
			gridView.setAdapter(new DragGridAdapter(
					S_CommonWorkActivity.this, gridView, lists.get(i)));
		gridView.setNumColumns(3);
		gridView.setHorizontalSpacing(0);
		gridView.setVerticalSpacing(0);
		final int pageIndex = i;
		gridView.setFocusable(true);
		gridView.setFocusableInTouchMode(true);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				// The position is used as an index into this page's inner list. That matches the
				// adapter only while lists has not been rebuilt since this grid was made.
				CommonWkListEntity cl = lists.get(pageIndex).get(position);
				System.out.println("点击了哪个" + position);
				toSelectContact(cl);
			}
		});
		gridView.setSelector(R.drawable.selector_null);
		gridviews.add(gridView);
		linear.addView(gridView, param);
		return linear;
	}
}
