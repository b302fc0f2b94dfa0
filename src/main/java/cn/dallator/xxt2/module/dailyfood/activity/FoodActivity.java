/*
 * Shows a school's meals for one selected day as five pages, one per meal period, with like and
 * dislike counters, a vote action and a list of comments. onCreate builds the views, then initData
 * reads the selected identity and school from preferences. When ActivityTools.isMobileConnected
 * reports no connection, initData reads the meal from DailyBiz's local query; otherwise it
 * requests the meal through DailyBiz, and the reply arrives in resolveResultData. Both paths end
 * in foodUI. seldate holds the shown day and is shared by the arrow buttons, voting, comment
 * loading and the calendar result. clickno and flag_food together stop a second vote while one is
 * pending or once the day is marked voted.
 */
package cn.dallator.xxt2.module.dailyfood.activity;

import android.content.Intent;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.dallator.framework.pojos.IResult;
import cn.dallator.xxt2.R;
import cn.dallator.xxt2.common.App;
import cn.dallator.xxt2.framework.activity.BaseActivity;
import cn.dallator.xxt2.module.common.helper.PreferencesHelper;
import cn.dallator.xxt2.module.dailyfood.adapter.CommendAdapter;
import cn.dallator.xxt2.module.dailyfood.adapter.PagerFoodAdapter;
import cn.dallator.xxt2.module.dailyfood.biz.DailyBiz;
import cn.dallator.xxt2.module.dailyfood.calendar.CalendarActivity;
import cn.dallator.xxt2.module.dailyfood.pojo.result.GetFoodCommentResult;
import cn.dallator.xxt2.module.dailyfood.pojo.result.GetMealResult;
import cn.dallator.xxt2.module.dailyfood.pojo.result.SendFoodCommentsResult;
import cn.dallator.xxt2.module.dailyfood.view.MyListView;
import cn.dallator.xxt2.module.info.pojo.result.GetStudentInfoResult;
import cn.dallator.xxt2.module.info.pojo.result.GetTeacherInfoResult;
import cn.dallator.xxt2.utils.ActivityTools;
import cn.dallator.xxt2.utils.convert.DateUtil;
import cn.dallator.xxt2.utils.debug.ToastUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class FoodActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Tab labels in page order (0 breakfast to 4 dinner), so the page animation can recolour a
	 * label by its page index.
	 */
	private TextView[] texts = new TextView[5];// 字体提示
	private ImageView cursor;// 动画图片
	/**
	 * offset and bmpW are set in InitImageView and read when MyOnPageChangeListener is built, so
	 * InitImageView must run before initData creates the listener.
	 */
	private int offset = 0;// 动画图片偏移量
	private int currIndex = 0;// 当前页卡编号
	private int bmpW;// 动画图片宽度
	private int agoIndex = 0;// 记录前一个Indx
	/**
	 * -1 means no vote is pending, 1 means a like was sent and 2 means a dislike was sent;
	 * resolveResultData resets it to -1 after every result.
	 */
	private int clickno = -1; // 记录赞与踩的判断
	/**
	 * Captured when a vote is sent, so the reply can still tell whether seldate has moved to
	 * another day in the meantime.
	 */
	private String voteDay; // 发送赞与踩时的日期
	private ImageButton previousBn, nextBn, praise_btn, anger_btn, reply_btn;
	private PreferencesHelper helper; // 存取数据XML
	private LinearLayout more_linear; // 加载更多
	private ProgressBar mFootViewBar; // 加载进度
	private TextView mFootViewTv, praise_txt, anger_txt, reply_txt; // 状态栏
	public static final int TO_FOOD_DATE = 0; // 返回
	public static final int TO_FOOD_COMMENT = 1; // 返回
	private Button headRightBn; // 右上角日历
	private ViewPager food_viewpager;
	private PagerFoodAdapter adapter;
	private CommendAdapter commendAdapter;
	private MyListView replyList;
	/**
	 * When true, the like and dislike buttons ignore taps. foodUI sets it from the stored vote for
	 * the shown day, and a successful vote reply sets it.
	 */
	private boolean flag_food = true; //  true为已评论过 或者 false 未评论
	/**
	 * Stored vote for the shown day, read from the preference key date + school id: "" means no
	 * vote, "0" a like, "1" a dislike.
	 */
	private String good_cai = "";
	private TextView txt_breakfast, txt_recess_meal, txt_lunch,
			txt_afternoon_tea, txt_dinner, week, date;
	private DailyBiz dailyBiz;
	/**
	 * The day on screen; getDay and the calendar result both overwrite it, and every fetch, vote
	 * and comment request uses it.
	 */
	private Date seldate = new Date();
	
	/**
	 * Both lists are bound to adapters, so clearConetxt clears them in place and then rebinds new
	 * adapters.
	 */
	private List<GetMealResult.MealInfo.FoodItems> listfooditems = new ArrayList<GetMealResult.MealInfo.FoodItems>();
	private List<GetMealResult.MealInfo.Posts> listposts = new ArrayList<GetMealResult.MealInfo.Posts>();
	private String mSelectType, mIdentityId, mSchoolId, mName = "";// 查询类型的ID
	private GetStudentInfoResult stdResult;// 查询学生信息的值
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	private GetTeacherInfoResult teacherInfoResult;// 查询
	private static final String TEACHER = "1";
	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	private int foodTime = 0;
	/**
	 * Five inflated page views, one per meal period, reused by every PagerFoodAdapter built in
	 * this class.
	 */
	List<View> advPics = new ArrayList<View>();
	private TextView mTitleView;//标题
	/**
	 * Set once a comment page came back with fewer than 10 posts, and passed to the comment
	 * screen.
	 */
	private boolean ismore = false;
	/**
	 * Guards load-more: the footer click sets it false, and any GetFoodCommentResult sets it back
	 * to true, so only one comment request runs at a time.
	 */
	private boolean islock = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_daily_food);
		// Computed before the pager exists; initData and foodUI both jump to this page.
		foodTime = getFoodTime();
		helper = new PreferencesHelper(this);
		imageLoader = ImageLoader.getInstance();
		// The loader is initialised with a default configuration before the display options are
		// built for the pager adapters.
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.load_image)
				.showImageForEmptyUri(R.drawable.load_image)
				.showImageOnFail(R.drawable.load_image).cacheInMemory(true)
				.cacheOnDisc(true)
				.displayer(new RoundedBitmapDisplayer(10))
				.build();
		// Must precede initData, whose page listener reads offset and bmpW when it is constructed.
		InitImageView();// 初始化图片标签
		InitTextView(); // 初始化文字标签
		initView();
		initData();
	}

	private void initData() {

		mSelectType = helper.getString("select_type", ""); // 类型
		mIdentityId = helper.getString("select_identityId", ""); // ID
		mSchoolId = helper.getString("select_school", ""); //学校ID
		// A missing select_type gives "", which falls through to the student lookup; mName stays
		// "" if no stored profile is found.
		if (mSelectType.equals(TEACHER)) {
			teacherInfoResult = helper.getTeacherInfo(mIdentityId);
			if (teacherInfoResult != null) {
				mName = teacherInfoResult.Tname;
			}
		} else {
			stdResult = helper.getStudentInfo(mIdentityId);
			if (stdResult != null) {
				mName = stdResult.Sname;
			}
		}
		// Five pages, matching the five tab labels and the five indexes returned by getFoodTime.
		for(int i=0;i<5;i++){
			View view = getLayoutInflater().inflate(R.layout.food_pager_item, null);
			advPics.add(view);
		}
		adapter = new PagerFoodAdapter(this, listfooditems, imageLoader, options, advPics);
		food_viewpager.setAdapter(adapter);
		food_viewpager.setCurrentItem(foodTime);
		food_viewpager.setOnPageChangeListener(new MyOnPageChangeListener());
		commendAdapter =  new CommendAdapter(this, listposts);
		replyList.setAdapter(commendAdapter);

		dailyBiz = new DailyBiz(this);
		boolean flag = ActivityTools.isMobileConnected(this);
		// The offline path looks up today's meal by a yyyy-MM-dd date and renders it at once; the
		// online path shows the progress bar, which resolveResultData hides.
		if (!flag) {
			GetMealResult meal = dailyBiz.queryFoodBydate(
					sdf.format(new Date()), mSchoolId); // 查询数据库
			foodUI(meal);
		} else {
			showTopProgressBar();
			dailyBiz.getMeal(getCurrentIdentityId(),mSchoolId, DateUtil.getLongTime(new Date()), this);
		}
	}
	
	/**
	 * Maps the current clock time to a page index. Hours 0–8 stay at 0, and 14:00–14:29 still
	 * counts as lunch. Examples: 10:15 gives 1, 14:29 gives 2, 14:30 gives 3, 18:00 gives 4.
	 */
	public int getFoodTime() {

		Calendar cal = Calendar.getInstance();
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int minute = cal.get(Calendar.MINUTE);
		int cd = 0; // 0：早餐, 1：加餐, 2：中餐, 3：下午茶, 4：晚餐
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

	/**
	 * 处理结果返回
	 */
	@Override
	public void resolveResultData(IResult result) {
		// Hidden for every result type, including failed ones.
		hideTopProgressBar();

		if (result instanceof GetMealResult) {
			GetMealResult meal = (GetMealResult) result;
			if (meal.Result == 0) {
				// Clears the previous day's items and comments first, because foodUI appends posts
				// to listposts rather than replacing them.
				clearConetxt();
				foodUI(meal);
				if (meal != null && meal.Meal != null) {
					// Only a meal dated today (yyyy-MM-dd) sets the app flag, stores the
					// "food"+Lastdate preference and sends the broadcast.
					if(meal.Meal.Mealdate.equals(sdf.format(new Date()))){
						App.getInstance().setIsfoodupdate(true);
						helper.setBoolean("food"+meal.Meal.Lastdate, true);
						Intent i = new Intent("android.intent.action.xxt.pingan.NoReadWorkBroadcast");
						sendBroadcast(i);
					}
					// Every successful meal reply is passed to dailyBiz.insertFoodList.
					dailyBiz.insertFoodList(meal);
				}
			}
		} else if (result instanceof SendFoodCommentsResult) {
			SendFoodCommentsResult foodCommentsResult = (SendFoodCommentsResult) result;
			if (foodCommentsResult.Result == 0) {
				// If the user changed the day while the vote was in flight, the counters, buttons
				// and flags for the shown day stay untouched. The vote is still stored under
				// voteDay + school id.
				boolean sameDay = DateUtil.getLongTime(seldate).equals(voteDay);
				if (sameDay) {
					flag_food = true;
				}
				if (clickno ==1) {  // 增加赞的数量
					// The counter is read back from its text and only incremented below 9999,
					// matching the cap in foodUI: shown "9999" stays "9999", "41" becomes "42".
					int praise= Integer.parseInt(praise_txt.getText() + "");
					if(sameDay && praise<9999){
						praise++;
						praise_txt.setText(praise+"");
					}
					// Same key format that foodUI reads through
					// DateUtil.getLongTime(seldate)+mSchoolId, so reopening that day shows the
					// vote as made.
					helper.setString(voteDay+mSchoolId, "0");
					if (sameDay) good_cai = "0";
				}else if(clickno ==2){ //增加踩的数量
					 int anger= Integer.parseInt(anger_txt.getText() + "");
						if(sameDay && anger<9999){
							anger++;
							anger_txt.setText(anger+"");
						}
						helper.setString(voteDay+mSchoolId, "1");
						if (sameDay) good_cai = "1";
				}
				if (sameDay) {
					praise_btn.setImageResource(R.drawable.food_content_up2);
					anger_btn.setImageResource(R.drawable.food_content_down2);
				}
			}else{
				ToastUtil.showMessage(this, "失败");
			}
		} else if (result instanceof GetFoodCommentResult) {
			// Released for any comment reply, even a failed one, so the footer can be tapped
			// again.
			islock = true;
			GetFoodCommentResult commentResult = (GetFoodCommentResult) result;
			if (commentResult.Result == 0 ) {
				if( commentResult.Posts!=null &&   commentResult.Posts.size()>0){
					for(int i=0;i<commentResult.Posts.size();i++){
						GetFoodCommentResult.Posts n_posts = commentResult.Posts.get(i);
						// Each fetched comment is copied into the meal's post type, so paged
						// comments and the meal's own comments share listposts and one adapter.
						GetMealResult.MealInfo.Posts posts = new 	GetMealResult.MealInfo.Posts();
						posts.Content = n_posts.Content;
						posts.Postdate = n_posts.Postdate;
						posts.Postid =  n_posts.Postid;
						posts.Username =  n_posts.Username;
						listposts.add(posts);
					}
					commendAdapter.notifyDataSetChanged();
				}
				mFootViewBar.setVisibility(View.INVISIBLE);
				mFootViewTv.setVisibility(View.VISIBLE);
				// Pages hold 10 posts. A shorter page (for example 7) or a null one means the end
				// was reached: the footer is hidden and ismore is set.
				if(commentResult.Posts == null || commentResult.Posts.size()<10) {
					more_linear.setVisibility(View.GONE);
					ismore = true;
				}
			}
		}
		// Reset after any result, which re-enables the vote buttons' pending check.
		clickno = -1;
	}
	
	/**
	 * Renders one meal. With items, it rebuilds the pager and sets the vote buttons from the
	 * stored vote. Without items, or with no meal, voting is locked and the comment button is
	 * disabled.
	 */
	private void foodUI(GetMealResult meal){
		// Hidden by default; it is shown again below only when at least 10 posts arrived.
		more_linear.setVisibility(View.GONE);
		if (meal != null && meal.Meal != null ) {
			if(meal.Meal.Items != null && 	meal.Meal.Items.size()>0){  // 点赞和踩显示
				// listfooditems now refers to the meal's own list, which clearConetxt later clears
				// in place.
				listfooditems = meal.Meal.Items;
				adapter = new PagerFoodAdapter(this, listfooditems, imageLoader, options, advPics);
				food_viewpager.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				// An empty result means no vote was stored for this date and school, so the
				// buttons become tappable selectors.
				good_cai = helper.getString(DateUtil.getLongTime(seldate)+mSchoolId, "");
				if ("".equals(good_cai)) {
					flag_food = false;
					praise_btn.setImageResource(R.drawable.food_content_up_selector);
					anger_btn.setImageResource(R.drawable.food_content_down_selector);
				} else {
					flag_food = true;
					praise_btn.setImageResource(R.drawable.food_content_up2);
					anger_btn.setImageResource(R.drawable.food_content_down2);
				}
				//评论控件可以点
				reply_btn.setEnabled(true);
				reply_btn.setImageResource(R.drawable.food_content_comment_selector);
			}else{
				flag_food = true;
				praise_btn.setImageResource(R.drawable.food_content_up2);
				anger_btn.setImageResource(R.drawable.food_content_down2);
				//评论控件不可以点
				reply_btn.setImageResource(R.drawable.food_content_comment2);
				reply_btn.setEnabled(false);
			}
			// Posts are appended, so callers clear listposts first. On the first load it is still
			// empty.
			if(meal.Meal.Posts != null && 	meal.Meal.Posts.size()>0){ // 评论列表显示
				for(int i=0;i<meal.Meal.Posts.size();i++){
					listposts.add(meal.Meal.Posts.get(i));
				}
				commendAdapter =  new CommendAdapter(this, listposts);
				replyList.setAdapter(commendAdapter);
				commendAdapter.notifyDataSetChanged();
				// A full first page of 10 or more posts may have more behind it, so the load-more
				// footer is offered.
				if(meal.Meal.Posts.size()>=10){
					more_linear.setVisibility(View.VISIBLE);
				}
			}
			reply_txt.setText(meal.SumPost+"");
			// Counts above 9999 are shown as 9999, so the increment in resolveResultData never
			// passes that cap.
			if(meal.Meal.Goods>9999){
				praise_txt.setText("9999");
			}else{
				praise_txt.setText(meal.Meal.Goods  + "");
			}
			if(meal.Meal.Bads>9999){
				anger_txt.setText("9999");
			}else{
				anger_txt.setText(meal.Meal.Bads  + "");
			}
		} else{
			flag_food = true;
			praise_btn.setImageResource(R.drawable.food_content_up2);
			anger_btn.setImageResource(R.drawable.food_content_down2);
			//评论控件不可以点
			reply_btn.setImageResource(R.drawable.food_content_comment2);
			reply_btn.setEnabled(false);
		}
		// Setting a new adapter resets the pager, so it returns to the time-of-day page.
		food_viewpager.setCurrentItem(foodTime);
	}
	
	
	/**
	 * 加载更多
	 */
	private void doLoadMore() {
		// Pages by the Postid of the last loaded comment; with an empty list no request is sent.
		mFootViewBar.setVisibility(View.VISIBLE);
		mFootViewTv.setVisibility(View.GONE);
		if(listposts!= null && listposts.size() != 0)
		{
			GetMealResult.MealInfo.Posts post = listposts.get(listposts.size()-1);
			dailyBiz.getFoodComment(getCurrentIdentityId(), DateUtil.getLongTime(seldate), post.Postid, mSchoolId, this);
		}
	
	}
	
	private void initView() {
		setTopTitle("每日餐单");
		//日历图片按钮
		headRightBn = (Button)findViewById(R.id.top_bar_right_btn);
		headRightBn.setBackgroundResource(R.drawable.syallbus_button_selector);
		headRightBn.setText("日历");
		headRightBn.setVisibility(View.VISIBLE);
		headRightBn.setOnClickListener(this);
		week = (TextView) findViewById(R.id.week);
		week.setText(getWeek()); // 获取今天星期
		date = (TextView) findViewById(R.id.date);
		// getDay with 0 also sets seldate to now.
		date.setText(getDay(new Date(), 0)); // 获取当前日期
		previousBn = (ImageButton) findViewById(R.id.leftBn); // 左箭头
		nextBn = (ImageButton) findViewById(R.id.rightBn); // 右箭头
		previousBn.setOnClickListener(this);
		nextBn.setOnClickListener(this);
		replyList = (MyListView) findViewById(R.id.replyList); // 评价
		
		praise_btn = (ImageButton) findViewById(R.id.praise_btn); // 赞
		praise_btn.setOnClickListener(this);
		anger_btn = (ImageButton) findViewById(R.id.anger_btn); // 踩
		anger_btn.setOnClickListener(this);
		reply_btn = (ImageButton) findViewById(R.id.reply_btn); // 评论
		reply_btn.setOnClickListener(this);
		
		praise_txt = (TextView) findViewById(R.id.praise_txt);
		anger_txt = (TextView) findViewById(R.id.anger_txt);
		reply_txt = (TextView) findViewById(R.id.reply_txt);
		food_viewpager = (ViewPager) findViewById(R.id.food_viewpager);
		more_linear = (LinearLayout) findViewById(R.id.more_linear);
		mFootViewTv = (TextView) findViewById(R.id.xlistview_footer_hint_textview);
		mFootViewBar = (ProgressBar) findViewById(R.id.xlistview_footer_progressbar);
		
		// The islock check drops taps while a load-more request is outstanding.
		more_linear.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				if(islock){
					islock = false;
					doLoadMore();
				}
			}
		});
	}

	/**
	 * 初始化动画标签
	 */
	private void InitImageView() {
		// Sizes the tab cursor to one fifth of the screen width minus 30 and centres it. Example:
		// width 720 gives bmpW 114 and offset (144−114)/2 = 15.
		cursor = (ImageView) findViewById(R.id.cursor);
		// 获取屏宽度（像素）
		App app = App.getInstance();
		int width = app.WIDTH;
		// 设置动画图片宽度
		bmpW = width / 5 - 30;
		// 计算偏移量
		offset = (width / 5 - bmpW) / 2;
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		// 设置动画初始位置，即与textview标签一致
		cursor.setImageMatrix(matrix);
	}

	/**
	 * 初始化文本
	 */
	private void InitTextView() {
		txt_breakfast = (TextView) findViewById(R.id.txt_breakfast); // 早餐
		txt_recess_meal = (TextView) findViewById(R.id.txt_recess_meal); // 加餐
		txt_lunch = (TextView) findViewById(R.id.txt_lunch); // 中餐
		txt_afternoon_tea = (TextView) findViewById(R.id.txt_afternoon_tea); // 下午茶
		txt_dinner = (TextView) findViewById(R.id.txt_dinner); // 晚餐
		txt_breakfast.setOnClickListener(new MyOnClickListener(0));
		txt_recess_meal.setOnClickListener(new MyOnClickListener(1));
		txt_lunch.setOnClickListener(new MyOnClickListener(2));
		txt_afternoon_tea.setOnClickListener(new MyOnClickListener(3));
		txt_dinner.setOnClickListener(new MyOnClickListener(4));
		texts[0] = txt_breakfast;
		texts[1] = txt_recess_meal;
		texts[2] = txt_lunch;
		texts[3] = txt_afternoon_tea;
		texts[4] = txt_dinner;
	}

	/**
	 * 判断viewpage滑动
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * One tab step is the cursor width plus both margins; with width 720 that is 15·2+114 =
		 * 144, i.e. width/5.
		 */
		int one = offset * 2 + bmpW;// 页卡1 -> 页卡2 偏移量
		int two = one * 2;// 页卡1 -> 页卡3 偏移量
		int three = one * 3;// 页卡1 -> 页卡4 偏移量
		int four = one * 4;// 页卡1 -> 页卡5 偏移量

		@Override
		public void onPageSelected(int position) {
			agoIndex = currIndex;
			// Slides the cursor from the old tab to the new one; going from page 0 to 3 with a
			// step of 144 moves it from x 0 to x 432.
			Animation animation = new TranslateAnimation(one * currIndex, one * position, 0, 0);
			currIndex = position;
			animation.setFillAfter(true);// True:图片停在动画结束位置
			animation.setDuration(300);
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					// Highlights the selected label and greys the others as the slide starts.
					for (int i = 0; i < texts.length; i++) {
						if (currIndex == i) {
							texts[i].setTextColor(getResources().getColor(R.color.food_item));
						} else {
							texts[i].setTextColor(getResources().getColor(R.color.ivory));
						}
					}
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
				}
			});
			cursor.startAnimation(animation);
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
	}

	/**
	 * 头标点击监听 1 2 3 4 5
	 */
	public class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			// Changing the page fires onPageSelected, so tab taps and swipes animate the same way.
			food_viewpager.setCurrentItem(index);
		}
	};


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftBn:// 左键
			clearConetxt();
			// getDay moves seldate back one day before returning the label, so getWeekOfDate on
			// the next line already sees the new day.
			date.setText(getDay(seldate, -1)); // 获取昨天日期
			week.setText(getWeekOfDate(seldate));
			boolean  flag1 = ActivityTools.isMobileConnected(this);
			if (!flag1) {
				GetMealResult meal = dailyBiz.queryFoodBydate(
						sdf.format(seldate), mSchoolId); // 查询数据库
				foodUI(meal);
			} else {
				showTopProgressBar();
				dailyBiz.getMeal(getCurrentIdentityId(),mSchoolId, DateUtil.getLongTime(seldate), this);
			}
			break;
		case R.id.rightBn:// 右键
			clearConetxt();
			// Same as the left arrow, one day forward; Calendar.add handles month and year
			// rollover.
			date.setText(getDay(seldate, 1)); // 获取明天日期
			week.setText(getWeekOfDate(seldate)); // 获取星期
			boolean  flag2 = ActivityTools.isMobileConnected(this);
			if (!flag2) {
				GetMealResult meal = dailyBiz.queryFoodBydate(
						sdf.format(seldate), mSchoolId); // 查询数据库
				foodUI(meal);
			} else {
				showTopProgressBar();
				dailyBiz.getMeal(getCurrentIdentityId(),mSchoolId, DateUtil.getLongTime(seldate), this);
			}
			break;
		case R.id.praise_btn: // 赞
			boolean n_flag = ActivityTools.isMobileConnected(this);
			if (n_flag) {
				// Once the shown day is marked voted, taps do nothing and show no message.
				if (!flag_food) {
					// A non-negative clickno means a vote reply is still pending.
					if(clickno == -1){
						showTopProgressBar();
						voteDay = DateUtil.getLongTime(seldate);
						dailyBiz.doAsyncSendComment(getCurrentIdentityId(),DateUtil.getLongTime(seldate),"good", "", mSchoolId, mName, this);
						clickno = 1;
					}else{
						ToastUtil.showMessage(this, "请稍后...");
					}
				}
			} else {
				ToastUtil.showMessage(this, "无网络连接");
			}
			break;
		case R.id.anger_btn: // 踩
			boolean g_flag = ActivityTools.isMobileConnected(this);
			if (g_flag) {
				if (!flag_food) {
					if(clickno == -1){
						showTopProgressBar();
						voteDay = DateUtil.getLongTime(seldate);
						dailyBiz.doAsyncSendComment(getCurrentIdentityId(),DateUtil.getLongTime(seldate),"bad", "", mSchoolId, mName, this);
						clickno = 2;
					}else{
						ToastUtil.showMessage(this, "请稍后...");
					}
				}
			} else {
				ToastUtil.showMessage(this, "无网络连接");
			}
			break;
		case R.id.reply_btn: // 评论
			Intent intent = new Intent(this, FoodCommentActivity.class);
			Bundle bundle = new Bundle();
			// listposts is only ever cleared and appended, never reassigned, so it is still the
			// ArrayList created at its declaration.
			bundle.putSerializable("posts", (ArrayList) listposts);
			bundle.putString("name", mName);
			bundle.putString("schoolid", mSchoolId);
			bundle.putString("date", DateUtil.getLongTime(seldate));
			bundle.putBoolean("ismore", ismore);
			intent.putExtras(bundle);
			startActivityForResult(intent, TO_FOOD_COMMENT);
			break;
		case R.id.top_bar_right_btn: // 日历
			Intent cintent = new Intent(this, CalendarActivity.class);
			Bundle cbundle = new Bundle();
			// Type 0 is passed to the calendar, which returns its pick as a yyyy-MM-dd "date"
			// extra.
			cbundle.putInt("type", 0);
			cintent.putExtras(cbundle);
			startActivityForResult(cintent, TO_FOOD_DATE);
			break;
		}
	}

	/**
	 * 点击时清空菜单
	 */
	private void clearConetxt(){
		// Returns to page 0, empties the item and comment lists in place, rebinds fresh adapters
		// and zeroes all three counters.
		int size = listfooditems.size();
		food_viewpager.setCurrentItem(0);
		if(size>0){
			listfooditems.clear();
			adapter = new PagerFoodAdapter(this, listfooditems, imageLoader, options, advPics);
			food_viewpager.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
		size = listposts.size();
		if(size>0){
			listposts.clear();
			commendAdapter =  new CommendAdapter(this, listposts);
			replyList.setAdapter(commendAdapter);
			commendAdapter.notifyDataSetChanged();
		}
		reply_txt.setText("0");
		praise_txt.setText("0");
		anger_txt.setText("0");
	}
	
	/**
	 * 处理回来的数据
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == TO_FOOD_DATE) {
			if (data != null) {
				String content = data.getStringExtra("date");
				SimpleDateFormat sdf2 = new SimpleDateFormat("MM月dd日");
				Date n_date = null;
				try {
					// The label is shown as MM月dd日. If parsing fails, n_date stays null and no
					// request is made, although the screen is still cleared below.
					date.setText(sdf2.format(sdf.parse(content)));
					week.setText(getWeekOfDate(sdf.parse(content)));
					n_date = sdf.parse(content);
				} catch (ParseException e1) {
					e1.printStackTrace();
				}
				clearConetxt();
				if (n_date != null) {
					seldate = n_date;
					dailyBiz.getMeal(getCurrentIdentityId(),mSchoolId, DateUtil.getLongTime(n_date), this);
				}
			}
		}else if (requestCode == TO_FOOD_COMMENT) {
			if (data != null) {
				List<GetMealResult.MealInfo.Posts> n_listposts = (List<GetMealResult.MealInfo.Posts>) data
						.getSerializableExtra("posts");
				boolean ismorecomment = data
						.getBooleanExtra("ismorecomment", false);
				// The comment screen reports whether it reached the end, in which case the footer
				// here is hidden.
				if(ismorecomment)more_linear.setVisibility(View.GONE);
				if (n_listposts != null) {
					// Replaces the comments with those returned by the comment screen, and sets
					// the reply counter from the list size.
					listposts.clear();
					for (int i = 0; i < n_listposts.size(); i++) {
						listposts.add(n_listposts.get(i));
					}
					commendAdapter = new CommendAdapter(this, listposts);
					replyList.setAdapter(commendAdapter);
					commendAdapter.notifyDataSetChanged();
					reply_txt.setText(listposts.size() + "");
				}
			}
		}
	}

	/**
	 * 获取今天星期
	 */
	public String getWeek() {
		Date date = new Date();
		// The weekday name comes from the default locale, unlike getWeekOfDate's fixed Chinese
		// names.
		SimpleDateFormat sdf = new SimpleDateFormat("EEEE");// 星期几
		return sdf.format(date);
	}
	

	// 传递的日期
	public static String getWeekOfDate(Date dt) {
		String[] weekDays = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五",
				"星期六" };
		Calendar cal = Calendar.getInstance();
		cal.setTime(dt);
		// DAY_OF_WEEK runs from 1 (Sunday) to 7; subtracting 1 indexes weekDays, so Wednesday (4)
		// gives index 3, "星期三".
		int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
		if (w < 0)
			w = 0;
		return weekDays[w];
	}

	/**
	 * 选择时间
	 * 
	 * @param dt
	 *            :传递的时间
	 * @param value
	 *            :加减天数
	 * @return 格式化后的日期
	 */
	private String getDay(Date dt, int value) {
		// Shifts dt by value days, stores the result in seldate and returns it as MM月dd日, so every
		// call also changes the shown day.
		SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日");
		Calendar cd = Calendar.getInstance();
		cd.setTime(dt);
		cd.add(Calendar.DATE, value);
		seldate = cd.getTime();
		return sdf.format(seldate);
	}

}
