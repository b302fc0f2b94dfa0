/*
 * Shows a month calendar in a swipeable flipper that marks which days have a menu, first from a
 * local cache and then from the server. In type 0 it returns a picked date; in type 1 it opens a
 * day's menu editor and lets the user photograph the current meal slot. jumpMonth offsets the
 * shown month from today, and every month change rebuilds the page, rereads the cache and requests
 * that month from the server. Server replies arrive in resolveResultData, which dispatches on the
 * result class. The photo flow is: button, image picker results, upload, add the file name to
 * food_item_list, submit the whole list, then refresh the cache and grid.
 */
package cn.dallator.xxt2.module.dailyfood.calendar;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.dallator.framework.pojos.IResult;
import cn.dallator.xxt2.R;
import cn.dallator.xxt2.common.App;
import cn.dallator.xxt2.framework.activity.BaseActivity;
import cn.dallator.xxt2.module.common.helper.PreferencesHelper;
import cn.dallator.xxt2.module.dailyfood.activity.AddFoodActivity;
import cn.dallator.xxt2.module.dailyfood.biz.DailyBiz;
import cn.dallator.xxt2.module.dailyfood.pojo.params.AddFoodParams;
import cn.dallator.xxt2.module.dailyfood.pojo.result.CalendarResult;
import cn.dallator.xxt2.module.dailyfood.pojo.result.GetMealResult;
import cn.dallator.xxt2.module.dailyfood.pojo.result.SubmitMenuResult;
import cn.dallator.xxt2.module.message.pojo.result.UploadResult;
import cn.dallator.xxt2.utils.convert.DateUtil;
import cn.dallator.xxt2.utils.debug.ToastUtil;
import cn.dallator.xxt2.utils.image.SelectImageUtil;
import cn.dallator.xxt2.utils.json.GsonParser;
import cn.dallator.xxt2.view.widget.SettingDialog;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * 
 * 日期选择
 * 
 */
public class CalendarActivity extends BaseActivity implements
		View.OnClickListener, GestureDetector.OnGestureListener {
	/**
	 * Request code for AddFoodActivity; onActivityResult tells it apart from the image request
	 * codes 0, 1 and 3.
	 */
	public static int TO_ADD_FOOD = 100;

	private GestureDetector gestureDetector = null;
	private CalendarView calV = null;
	private ViewFlipper flipper = null;
	private GridView gridView = null;
	private LinearLayout linearLayout = null;
	private ImageButton previousBn, nextBn;

	/**
	 * Months between today's month and the page shown; SlideLeft adds one and SlideRight subtracts
	 * one, and it may go below zero or past eleven because getDaylast lets Calendar roll the year.
	 */
	private int jumpMonth = 0;
	private int jumpYear = 0;

	/**
	 * Today's year, month (1-based) and day, filled once by the constructor.
	 */
	private int year_c = 0;
	private int month_c = 0;
	private int day_c = 0;
	private String currentDate = "";
	private TextView datetxt;
	/**
	 * Mode from the launching intent: 0 returns the tapped date to the caller, 1 opens the menu
	 * editor and shows the photo button.
	 */
	private int type = 0;
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	private Button food_photograph;
	private SelectImageUtil util;
	private SettingDialog dialog;
	/**
	 * Today's menu items; filled from the GetMealResult reply, replaced by the list
	 * AddFoodActivity returns, and sent whole on each photo submit.
	 */
	private List<AddFoodParams> food_item_list = new ArrayList<AddFoodParams>();
	/**
	 * Photos already stored for the foodTime slot; the photo button is enabled only while this is
	 * below 3.
	 */
	private int picSum = 0;
	/**
	 * Index into dailyTimes for the meal slot of the current hour, set by getFoodTime in type 1
	 * mode.
	 */
	private int foodTime = 0;
	private PreferencesHelper helper;
	private DailyBiz mBiz;
	private String schoolid;
	private String[] selectPics = { "拍照", "选择本地图片" };
	/**
	 * Day of month passed to CalendarView for highlighting; starts at today and becomes the tapped
	 * day in type 1 mode.
	 */
	private int selday = -1;
	private String[] dailyTimes = { "早餐", "课间餐", "午餐", "下午茶", "晚餐" };

	private String[] week = { "日", "一", "二", "三", "四", "五", "六" };

	/**
	 * Splits today's date, formatted without zero padding, into year, month and day integers; the
	 * month is 1-based as written, not Calendar's 0-based value.
	 */
	public CalendarActivity() {
		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");
		currentDate = sdf.format(date); // 当期日期
		year_c = Integer.parseInt(currentDate.split("-")[0]);
		month_c = Integer.parseInt(currentDate.split("-")[1]);
		day_c = Integer.parseInt(currentDate.split("-")[2]);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_celendar);
		helper = new PreferencesHelper(this);
		initView();
		initDate();
	}

	/**
	 * Needs initView to have run first because it touches food_photograph. Builds the first page
	 * from the local cache so marks show at once, then asks the server for the same range; the
	 * reply comes back through resolveResultData.
	 */
	public void initDate() {
		selday = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		schoolid = helper.getString("select_school", "");
		Bundle bundle = getIntent().getExtras();
		type = bundle.getInt("type");
		gestureDetector = new GestureDetector(this);
		flipper = (ViewFlipper) findViewById(R.id.flipper);
		// Clears the flipper so it holds only the page added below; the slide methods keep it at
		// one page.
		flipper.removeAllViews();
		mBiz = new DailyBiz(this);

		Calendar cd = Calendar.getInstance();
		// jumpMonth is still 0 here, so both ends fall in the current month: the first day via cd
		// and the last day via getActualMaximum on cd2.
		cd.add(Calendar.MONTH, jumpMonth);
		cd.set(Calendar.DAY_OF_MONTH, 1);
		Date frist = cd.getTime();

		Calendar cd2 = Calendar.getInstance();
		cd2.set(Calendar.DAY_OF_MONTH, cd2.getActualMaximum(Calendar.DATE));
		Date last = cd2.getTime();
		CalendarResult r = mBiz.queryMealListBydate(sdf.format(frist),
				sdf.format(last), schoolid);

		calV = new CalendarView(this, getResources(), jumpMonth, jumpYear,
				year_c, month_c, day_c, r, selday);
		addLinear();
		addGridView();
		gridView.setAdapter(calV);
		flipper.addView(linearLayout);
		addTextToTopTextView();
		/**
		 * 查询本月每天是否有菜谱
		 */
		showTopProgressBar();
		mBiz.getMeallist(getCurrentIdentityId(),
				schoolid, DateUtil.getLongTime(frist),
				DateUtil.getLongTime(last), this);
		// Publish mode: the button starts disabled and is enabled only after the GetMealResult
		// reply shows fewer than 3 photos for this slot.
		if (type == 1) {
			foodTime = getFoodTime();
			food_photograph.setEnabled(false);
			food_photograph.setVisibility(View.VISIBLE);
			mBiz.getMeal(getCurrentIdentityId(),
					schoolid, DateUtil.getLongTime(new Date()),
					this);
		}
	}

	/**
	 * 获取发布菜谱的时间段
	 */
	public int getFoodTime() {
		// Maps the hour to a dailyTimes index: before 09:00 stays 0, 09:00–10:59 gives 1,
		// 11:00–14:29 gives 2, 14:30–16:59 gives 3, 17:00 onward gives 4. For example 14:45 takes
		// the hour == 14 branch with minute 45, so 3.
		int cd = 0;
		Calendar cal = Calendar.getInstance();
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int minute = cal.get(Calendar.MINUTE);
		if (hour >= 9 && hour < 11) {
			cd = 1;
		} else if (hour >= 11 && hour < 14) {
			cd = 2;
		} else if (hour == 14) {
			if (minute < 30) {
				cd = 2;
			} else {
				cd = 3;
			}
		} else if (hour > 14 && hour < 17) {
			cd = 3;
		} else if (hour >= 17 && hour <= 23) {
			cd = 4;
		}
		return cd;
	}

	@Override
	public void resolveResultData(IResult result) {
		hideTopProgressBar();
		// Month query reply: when it has a meal list, the adapter is rebuilt with the server marks
		// and the marks are stored in the local cache so later slides can read them through
		// queryMealListBydate.
		if (result instanceof CalendarResult) {
			CalendarResult r = (CalendarResult) result;
			if (r.Meallist != null) {
				for (int i = 0; i < r.Meallist.size(); i++) {
					calV = new CalendarView(this, getResources(), jumpMonth,
							jumpYear, year_c, month_c, day_c, r, selday);
					gridView.setAdapter(calV);
					calV.notifyDataSetChanged();
				}
				// 插入数据到数据库
				mBiz.insertCalendarFoodList(r, schoolid);
			}
		} else if (result instanceof GetMealResult) {
			// Today's menu: each server item, with its contents and picture URLs, is copied into
			// food_item_list so a later photo submit resends the whole menu.
			GetMealResult d = (GetMealResult) result;
			if (result.Result == 0) {
				if (d != null && d.Meal != null && d.Meal.Items != null
						&& d.Meal.Items.size() > 0) {
					for (int i = 0; i < d.Meal.Items.size(); i++) {
						GetMealResult.MealInfo.FoodItems foodItems = d.Meal.Items
								.get(i);
						AddFoodParams foodParams = new AddFoodParams();
						foodParams.setItemname(foodItems.Itemname);
						foodParams.setItemtype(foodItems.Itemtype);
						List<AddFoodParams.Pic> pic_list = new ArrayList<AddFoodParams.Pic>();
						List<AddFoodParams.Context> context_list = new ArrayList<AddFoodParams.Context>();
						for (int j = 0; j < foodItems.Contents.size(); j++) {
							AddFoodParams.Context context = new AddFoodParams.Context();
							context.Item = foodItems.Contents.get(j).Item;
							context_list.add(context);
						}
						for (int j = 0; j < foodItems.Pics.size(); j++) {
							AddFoodParams.Pic pic = new AddFoodParams.Pic();
							pic.Url = foodItems.Pics.get(j).Url;
							pic_list.add(pic);
						}
						foodParams.setContents(context_list);
						foodParams.setPics(pic_list);
						food_item_list.add(foodParams);
						// Remembers how many photos the current slot already has; with no matching
						// item picSum keeps its previous value.
						if (foodItems.Itemtype == foodTime) {
							picSum = foodItems.Pics.size();
						}
					}
				}
				if (picSum < 3) {
					food_photograph.setEnabled(true);
					food_photograph
							.setBackgroundResource(R.drawable.notice_button_selector);
				}
			}
		} else if (result instanceof UploadResult) {
			UploadResult r = (UploadResult) result;
			if (result.Result == 0) {
				boolean isfooditem = false;
				// The uploaded file name is attached to the first item of the current slot; if
				// none exists, a new item named after the slot is added with empty contents.
				for (int i = 0; i < food_item_list.size(); i++) {
					if (food_item_list.get(i).Itemtype == foodTime) {
						isfooditem = true;
						AddFoodParams.Pic pic = new AddFoodParams.Pic();
						pic.Url = r.Filename;
						food_item_list.get(i).getPics().add(pic);
						break;
					}
				}
				if (!isfooditem) {
					AddFoodParams params = new AddFoodParams();
					List<AddFoodParams.Pic> listpic = new ArrayList<AddFoodParams.Pic>();
					AddFoodParams.Pic pic = new AddFoodParams.Pic();
					pic.Url = r.Filename;
					listpic.add(pic);
					params.setItemname(dailyTimes[foodTime]);
					params.setItemtype(foodTime);
					params.setPics(listpic);
					List<AddFoodParams.Context> context_list = new ArrayList<AddFoodParams.Context>();
					params.setContents(context_list);
					food_item_list.add(params);
				}
				// The entire list is serialized and submitted for today, not just the new photo.
				String Content = GsonParser.getInstance().jsonToFood(
						food_item_list);
				mBiz.SubmitaddFood(getCurrentIdentityId(),
						schoolid, DateUtil.getLongTime(new Date()), Content,
						this);
			}
		} else if (result instanceof SubmitMenuResult) {
			SubmitMenuResult r = (SubmitMenuResult) result;
			if (result.Result == 0) {
				ToastUtil.showMessage(this, "保存成功");
				// Counts the photo just saved; at 3 the button is disabled and gets the other
				// background.
				picSum = picSum + 1;
				if (picSum >= 3) {
					food_photograph.setEnabled(false);
					food_photograph
							.setBackgroundResource(R.drawable.crowd_bg2_selector);
				}
				// Marks today as having a picture in the local cache, then rebuilds the shown
				// month from the cache so the mark appears without another server call.
				CalendarResult.MealList meal = new CalendarResult.MealList();
				meal.Mealdate = sdf.format(new Date());
				meal.Ispic = 1;
				meal.Schoolid = schoolid;
				mBiz.insertCalendarFood(meal, false);
				String[] str = getDaylast(jumpYear + year_c, jumpMonth
						+ month_c);
				CalendarResult cr = mBiz.queryMealListBydate(
						str[2], str[3], schoolid);
				calV = new CalendarView(this, getResources(), jumpMonth,
						jumpYear, year_c, month_c, day_c, cr, selday);
				gridView.setAdapter(calV);
			}
		}
	}

	/**
	 * Returns the first and last day of a month: [0] and [1] as DateUtil long-time strings for
	 * server calls, [2] and [3] as yyyy-MM-dd for cache queries. month is 1-based while
	 * Calendar.MONTH is 0-based, so setting it picks the following month, and stepping back one
	 * day from its first lands on the last day of the wanted month. For month 3, MONTH 3 is April,
	 * its first minus one day is the last of March, then day 1 gives the first of March. Months 0
	 * or 13 roll into the neighbouring year because Calendar is lenient.
	 */
	private String[] getDaylast(int year, int month) {
		String[] str = new String[4];
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.YEAR, year);
		cal.set(Calendar.MONTH, month);
		cal.set(Calendar.DATE, 1); // 把日期设置为当月第一天
		cal.add(Calendar.DATE, -1); // 日期回滚一天，也就是最后一天
		Date lastDate = cal.getTime();
		cal.set(Calendar.DATE, 1);
		Date frist = cal.getTime();
		str[0] = DateUtil.getLongTime(frist);
		str[1] = DateUtil.getLongTime(lastDate);
		str[2] = sdf.format(frist);
		str[3] = sdf.format(lastDate);
		return str;
	}

	private void initView() {
		setTopTitle("选择日期");
		// The arrow buttons move one month, as a fling does.
		previousBn = (ImageButton) findViewById(R.id.leftBn);
		nextBn = (ImageButton) findViewById(R.id.rightBn);
		previousBn.setOnClickListener(this);
		nextBn.setOnClickListener(this);
		datetxt = (TextView) findViewById(R.id.date);
		food_photograph = (Button) findViewById(R.id.food_photograph);
		food_photograph.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftBn:
			SlideRight();
			break;
		case R.id.rightBn:
			SlideLeft();
			break;
		case R.id.food_photograph:// 选择图片
			// A fresh picker is made for each tap; its results come back through onActivityResult
			// with request codes 0 and 1.
			util = new SelectImageUtil(this);
			util.doSeletePic(0);
			break;
		}
	}

	/**
	 * 创建一个linearlayout
	 */
	private void addLinear() {

		// Makes a new empty page container on each call; addGridView fills the current one, so the
		// two must be called in this order.
		LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);

		linearLayout = new LinearLayout(this);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setLayoutParams(linearParams);

	}

	/**
	 * 创建一个GridView
	 */
	private void addGridView() {

		// Header row of seven equal-weight weekday labels, 40dp high.
		LinearLayout.LayoutParams linear_params1 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, dip2px(40));
		linear_params1.gravity = Gravity.CENTER;
		LinearLayout linear = new LinearLayout(this);
		linear.setOrientation(LinearLayout.HORIZONTAL);
		linear.setLayoutParams(linear_params1);
		linear.setBackgroundColor(Color.parseColor("#92C2E5"));

		LinearLayout.LayoutParams tv_param = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT, 1);
		for (int i = 0; i < 7; i++) {
			TextView tv = new TextView(this);
			tv.setLayoutParams(tv_param);
			tv.setText(week[i]);
			tv.setTextColor(Color.BLACK);
			tv.setTextSize(15);
			tv.setGravity(Gravity.CENTER);
			linear.addView(tv);
		}
		linearLayout.addView(linear);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		App app = App.getInstance();
		int Width = app.WIDTH;
		int Height = app.HEIGHT;
		gridView = new GridView(this);
		gridView.setNumColumns(7);
		// Screen width from App divided by 7 is treated as a dp value and converted with dip2px.
		gridView.setColumnWidth(dip2px(Width / 7f));
		gridView.setGravity(Gravity.CENTER_VERTICAL);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridView.setVerticalSpacing(1);
		gridView.setHorizontalSpacing(1);
		// Touches on the grid go to the gesture detector, so a fling over the days changes month
		// like the arrows do.
		gridView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return CalendarActivity.this.gestureDetector.onTouchEvent(event);
			}
		});
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				int startPosition = calV.getStartPositon();
				int endPosition = calV.getEndPosition();

				// Only cells between the adapter's start and end positions react; taps on other
				// cells are ignored.
				if (startPosition <= position && position <= endPosition) {
					// The cell text is cut at the first '.' and only the part before it is used as
					// the day.
					String scheduleDay = calV.getDateByClickItem(position)
							.split("\\.")[0];
					String scheduleYear = calV.getShowYear();
					String scheduleMonth = calV.getShowMonth();

					// Pick mode hands the date to the caller with result code 0 and closes;
					// publish mode remembers the day for highlighting and opens the editor for it.
					if (type == 0) {
						Intent i = new Intent();
						i.putExtra("date", scheduleYear + "-" + scheduleMonth
								+ "-" + scheduleDay);
						setResult(0, i);
						finish();
					} else {
						selday = Integer.parseInt(scheduleDay);
						Intent i = new Intent(CalendarActivity.this,
								AddFoodActivity.class);
						i.putExtra("date", scheduleYear + "-" + scheduleMonth
								+ "-" + scheduleDay);
						i.putExtra("schoolid", schoolid);
						i.putExtra("foodTime", foodTime);
						startActivityForResult(i, TO_ADD_FOOD);
					}
				}
			}
		});

		gridView.setLayoutParams(params);
		linearLayout.addView(gridView);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Editor return: unless 'back' is 1, the returned menu list replaces food_item_list and
		// the returned flags are cached for the day; the shown month is rebuilt from the cache in
		// both cases.
		if (requestCode == TO_ADD_FOOD) {
			if (data != null) {
				Bundle bundle = data.getExtras();
				int i = bundle.getInt("back");
				if (i != 1) {
					int Ispic = bundle.getInt("Ispic");
					int Isitem = bundle.getInt("Isitem");
					String Mealdate = bundle.getString("Mealdate");
					Serializable result = data.getSerializableExtra("list");
					// -1 means the editor sent no list, so picSum and the button stay as they are;
					// a list with no item for this slot gives 0 and re-enables the button.
					int foodsize = -1;
					if (result != null) {
						foodsize = 0;
						@SuppressWarnings("unchecked")
						List<AddFoodParams> temp = (List<AddFoodParams>) result;
						food_item_list.clear();
						for (int j = 0; j < temp.size(); j++) {
							food_item_list.add(temp.get(j));
							if (temp.get(j).Itemtype == foodTime
									&& temp.get(j).getPics() != null) {
								foodsize = temp.get(j).getPics().size();
							}
						}
					}
					if (foodsize != -1) {
						picSum = foodsize;
						if (picSum >= 3) {
							food_photograph.setEnabled(false);
							food_photograph
									.setBackgroundResource(R.drawable.crowd_bg2_selector);
						} else {
							food_photograph.setEnabled(true);
							food_photograph
									.setBackgroundResource(R.drawable.notice_button_selector);
						}
					}
					CalendarResult.MealList meal = new CalendarResult.MealList();
					meal.Mealdate = Mealdate;
					meal.Isitem = Isitem;
					meal.Ispic = Ispic;
					meal.Schoolid = schoolid;
					mBiz.insertCalendarFood(meal, true);
				}
				String[] str = getDaylast(jumpYear + year_c, jumpMonth
						+ month_c);
				CalendarResult cr = mBiz.queryMealListBydate(
						str[2], str[3], schoolid);
				calV = new CalendarView(this, getResources(), jumpMonth,
						jumpYear, year_c, month_c, day_c, cr, selday);
				gridView.setAdapter(calV);
			}
		} else if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				// Codes 1 and 0 go to SelectImageUtil; a new one is made when util is null.
				if (util == null) {
					// 再次拍照
					util = new SelectImageUtil(this);
					util.onActivityResult(requestCode, data);
				} else {
					util.doPathPicResult(1, data);
				}
			}
		} else if (requestCode == 0) {
			if (resultCode == RESULT_OK) {
				// 解析图片后对图片的操作
				if (util == null) {
					util = new SelectImageUtil(this);
				}
				util.onActivityResult(requestCode, data);
			}
		} else if (requestCode == 3) {
			// Code 3 carries the local path of the image to upload, sent with a random UUID
			// string; the reply reaches resolveResultData as an UploadResult.
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				String new_pic_path = bundle.getString("path");
				if (!TextUtils.isEmpty(new_pic_path)) {
					mBiz.doAsyncUpLoadPic(
							"7",
							UUID.randomUUID().toString(), new_pic_path,
							this);
				}
			}

		}
	}

	/**
	 * dip转pixel
	 * 
	 * @param dpValue
	 * @return
	 */
	private int dip2px(float dpValue) {
		// Rounds to the nearest pixel: 40dp at density 2.0 gives 80.5, cast to 80.
		final float scale = getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * The header is built from whatever calV currently shows, so it must be called after calV is
	 * replaced.
	 */
	private void addTextToTopTextView() {
		StringBuffer textDate = new StringBuffer();
		textDate.append(calV.getShowYear()).append("年  ")
				.append(calV.getShowMonth()).append("月");
		datetxt.setText(textDate);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Touches outside the grid also feed the gesture detector.
		return this.gestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		boolean sideslip = false;

		// Horizontal travel over 120 pixels decides the direction. A finger moving left (start x
		// minus end x above 120) shows the next month and moving right shows the previous one;
		// vertical motion and velocity are ignored.
		if (e1.getX() - e2.getX() > 120) {
			SlideLeft();
			sideslip = true;

		} else if (e1.getX() - e2.getX() < -120) {
			SlideRight();
			sideslip = true;
		}
		return sideslip;
	}

	/**
	 * The new page is inserted at index 1 and shown, then the old page at 0 is removed, so the
	 * flipper keeps a single page. The cache fills the grid at once and the server reply then
	 * replaces it.
	 */
	private void SlideRight() {
		addLinear();
		addGridView();
		// The offset changes before getDaylast so the queries cover the new month.
		jumpMonth--; // 上一个月

		String[] str4 = getDaylast(jumpYear + year_c, jumpMonth + month_c);
		CalendarResult rt = mBiz.queryMealListBydate(str4[2], str4[3],
				schoolid);
		calV = new CalendarView(this, getResources(), jumpMonth, jumpYear,
				year_c, month_c, day_c, rt, selday);
		gridView.setAdapter(calV);
		int gvFlag = 1;
		addTextToTopTextView();
		flipper.addView(linearLayout, gvFlag);
		flipper.showPrevious();
		flipper.removeViewAt(0);

		showTopProgressBar();
		mBiz.getMeallist(getCurrentIdentityId(),
				schoolid, str4[0], str4[1], this);
	}

	/**
	 * Mirrors SlideRight, but increases jumpMonth and uses showNext.
	 */
	private void SlideLeft() {
		addLinear();
		addGridView();
		jumpMonth++; // 下一个月

		String[] str4 = getDaylast(jumpYear + year_c, jumpMonth + month_c);
		CalendarResult rt = mBiz.queryMealListBydate(str4[2], str4[3],
				schoolid);
		calV = new CalendarView(this, getResources(), jumpMonth, jumpYear,
				year_c, month_c, day_c, rt, selday);
		gridView.setAdapter(calV);
		addTextToTopTextView();
		int gvFlag = 1;
		flipper.addView(linearLayout, gvFlag);
		flipper.showNext();
		flipper.removeViewAt(0);

		showTopProgressBar();
		mBiz.getMeallist(getCurrentIdentityId(),
				schoolid, str4[0], str4[1], this);
	}

	/**
	 * onFling is the only gesture callback used here; the others do nothing or return false.
	 */
	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {

		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
}
