/*
 * Handles the canteen-menu business logic. One group of methods builds a parameter object and runs
 * it as an asynchronous request whose reply goes to the given callback: fetching a day's meal or a
 * calendar range, posting and reading comments, submitting menu text and uploading a picture. The
 * other group caches those replies in a local SQLite database through ORMLite DAOs and rebuilds
 * the reply objects from it. insertFoodList and queryFoodBydate form a pair, as do
 * insertCalendarFoodList/insertCalendarFood and queryMealListBydate, which makes offline reads
 * possible. Rows are keyed by school id plus meal date.
 */
package cn.dallator.xxt2.module.dailyfood.biz;

import android.content.Context;

import cn.dallator.framework.task.AsyncLoadTask;
import cn.dallator.framework.task.AsyncTaskCallBack;
import cn.dallator.xxt2.common.Constant;
import cn.dallator.xxt2.framework.task.AsyncTaskCommitter;
import cn.dallator.xxt2.framework.task.AsyncTaskLoader;
import cn.dallator.xxt2.module.common.helper.SqliteHelper;
import cn.dallator.xxt2.module.dailyfood.pojo.FoodItem;
import cn.dallator.xxt2.module.dailyfood.pojo.MealInfo;
import cn.dallator.xxt2.module.dailyfood.pojo.PostInfo;
import cn.dallator.xxt2.module.dailyfood.pojo.params.CalendarParams;
import cn.dallator.xxt2.module.dailyfood.pojo.params.GetFoodCommentParams;
import cn.dallator.xxt2.module.dailyfood.pojo.params.MealParams;
import cn.dallator.xxt2.module.dailyfood.pojo.params.SendFoodCommentParams;
import cn.dallator.xxt2.module.dailyfood.pojo.params.SubmitMenuParams;
import cn.dallator.xxt2.module.dailyfood.pojo.result.CalendarResult;
import cn.dallator.xxt2.module.dailyfood.pojo.result.GetMealResult;
import cn.dallator.xxt2.module.message.pojo.param.UploadParams;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 每日食堂
 *
 */
public class DailyBiz
{
	/**
	 * the sqliteHelper
	 */
	private SqliteHelper sqliteHelper;

	/**
	 * Set only by the Context constructor; every database method dereferences these DAOs.
	 */
	private Dao<FoodItem, Integer> mFoodItemDao;

	private Dao<MealInfo, Integer> mMealInfoDao;

	private Dao<PostInfo, Integer> mPostInfoDao;

	private Dao<CalendarResult.MealList, Integer> mMealListDao;

	/**
	 * Uses the application context, so the helper does not hold on to the caller's activity.
	 */
	public DailyBiz(final Context context)
	{
		sqliteHelper = new SqliteHelper(context.getApplicationContext());
		mFoodItemDao = sqliteHelper.getFoodItemDao();
		mMealInfoDao = sqliteHelper.getMealInfoDao();
		mPostInfoDao = sqliteHelper.getPostInfoDao();
		mMealListDao = sqliteHelper.getMealListDao();
	}

	/**
	 * Leaves every DAO null, so instances built this way can only use the network methods.
	 */
	public DailyBiz()
	{
	}

	/**
	 * 获取某天的餐单
	 * 
	 * @param Uid
	 * @param Schoolid
	 * @param Mealdate
	 * @param callBack
	 * @return
	 */
	public AsyncTaskLoader getMeal(String Uid, String Schoolid, String Mealdate, final AsyncTaskCallBack callBack) {
		 MealParams params=new MealParams();
		 params.Uid=Uid;
		 params.Schoolid=Schoolid;
		 params.Mealdate=Mealdate;
		 // The loader is returned so the caller can hold or cancel the running request; the reply
		 // arrives through callBack.
		 AsyncTaskLoader taskLoader = new AsyncTaskLoader(callBack, false, false);
	     taskLoader.setPriorityHostName("http://meals.service.example:3090/InterFace.ashx");
	     taskLoader.execute(params);
		 return taskLoader;
	}
	
	/**
	 * 获取日期范围内的餐单日历
	 * 
	 * @param Uid
	 * @param Schoolid
	 * @param Startdate
	 * @param Enddate
	 * @param callBack
	 * @return
	 */
	public AsyncTaskLoader getMeallist(String Uid, String Schoolid, String Startdate, String Enddate, final AsyncTaskCallBack callBack) {
		 CalendarParams params=new CalendarParams();
		 params.Uid=Uid;
		 params.Schoolid=Schoolid;
		 params.Startdate=Startdate;
		 params.Enddate=Enddate;
		 // Uses the same endpoint as getMeal; the params type (CalendarParams) is what
		 // distinguishes the request.
		 AsyncTaskLoader taskLoader = new AsyncTaskLoader(callBack, false, false);
	     taskLoader.setPriorityHostName("http://meals.service.example:3090/InterFace.ashx");
	     taskLoader.execute(params);
		 return taskLoader;
	}
	
	/**
	 * 异步发送评论
	 * 
	 * @param Uid
	 * @param Mealdate
	 * @param Action
	 * @param Value
	 * @param Schoolid
	 * @param UserName
	 * @param callBack
	 */
	public void doAsyncSendComment(final String Uid, final String Mealdate, final String Action,
			final String Value, final String Schoolid, final String UserName, AsyncTaskCallBack callBack)
	{
		SendFoodCommentParams params = new SendFoodCommentParams();
		params.Uid = Uid;
		params.Mealdate = Mealdate;
		params.Action = Action;
		params.Value = Value;
		params.Schoolid = Schoolid;
		params.UserName = UserName;
		// Unlike getMeal, this uses AsyncLoadTask and returns nothing, so the caller cannot reach
		// the task once it starts.
		AsyncLoadTask task = new AsyncLoadTask(callBack, false, false);
		task.setPriorityHostName("http://meals.service.example:3090/InterFace.ashx");
		task.execute(params);
	}

	/**
	 * 获取评论列表
	 * 
	 * @param Uid
	 * @param Mealdate
	 * @param Postid
	 * @param Schoolid
	 * @param callBack
	 */
	public void getFoodComment(final String Uid, final String Mealdate, final String Postid,
			final String Schoolid, AsyncTaskCallBack callBack)
	{
		GetFoodCommentParams params = new GetFoodCommentParams();
		params.Uid = Uid;
		params.Mealdate = Mealdate;
		params.Postid = Postid;
		params.Schoolid = Schoolid;
		AsyncLoadTask task = new AsyncLoadTask(callBack, false, false);
		task.setPriorityHostName("http://meals.service.example:3090/InterFace.ashx");
		task.execute(params);
	}
	
	/**
	 * 提交餐单内容
	 * 
	 * @param Uid
	 * @param Schoolid
	 * @param Mealdate
	 * @param Content
	 * @param callBack
	 * @return
	 */
	public AsyncTaskLoader SubmitaddFood(String Uid, String Schoolid, String Mealdate, String Content, final AsyncTaskCallBack callBack) {
		 SubmitMenuParams params=new SubmitMenuParams();
		 params.Uid=Uid;
		 params.Schoolid=Schoolid;
		 params.Mealdate=Mealdate;
		 params.Content=Content;
		 // The second constructor argument is true here, unlike the read requests, and it comes
		 // with a loading message.
		 AsyncTaskLoader taskLoader = new AsyncTaskLoader(callBack, true, false);
	     taskLoader.setPriorityHostName("http://meals.service.example:3090/InterFace.ashx");
	     taskLoader.setLoadingMessage("更新中...");
	     taskLoader.execute(params);
		 return taskLoader;
	}
	
	/**
	 * 上传图片任务
	 */
	public void doAsyncUpLoadPic(String type, String id, String pic_path, final AsyncTaskCallBack callBack) {
		UploadParams params=new UploadParams();
		params.type=type;
		params.Id=id;
		// 上传参数加入文件
		params.setFileName(pic_path);
		// The params object is its own tag, so whatever reads the tag back gets the upload
		// parameters.
		params.setTag(params);
		AsyncTaskCommitter task = new AsyncTaskCommitter(callBack);
		// setHostName is static, so the host is set on the class rather than on this task
		// instance.
		AsyncTaskCommitter.setHostName(Constant.URL.SERVICE_URL);
		task.execute(params);

	}
	
	/**
	 * 获取餐单存入本地数据库
	 * @param meal
	 */
	public void insertFoodList(GetMealResult meal) {
		// All three builders belong to this call and are not shared between method calls.
		QueryBuilder<FoodItem, Integer> foodBuilder=mFoodItemDao.queryBuilder();
		QueryBuilder<MealInfo, Integer> mealBuilder=mMealInfoDao.queryBuilder();
		QueryBuilder<PostInfo, Integer> postBuilder=mPostInfoDao.queryBuilder();
		try {
			MealInfo n_MealInfo=new MealInfo();
			n_MealInfo.Bads=meal.Meal.Bads;
			n_MealInfo.Goods=meal.Meal.Goods;
			n_MealInfo.Mealdate=meal.Meal.Mealdate;
			n_MealInfo.Schoolid=meal.Meal.Schoolid;
			n_MealInfo.SumPost=meal.SumPost;
			// Replaces the day's summary row: any existing row for this school and date is deleted
			// and the new one created, so at most one summary per day is written here.
			mealBuilder.where().eq("Schoolid", meal.Meal.Schoolid)
			.and().eq("Mealdate", meal.Meal.Mealdate);
			MealInfo mealInfo=mealBuilder.queryForFirst();
			if (mealInfo==null) {
				mMealInfoDao.create(n_MealInfo);
			}else{
				mMealInfoDao.delete(mealInfo);
				mMealInfoDao.create(n_MealInfo);
			}
			// All cached items of that day are deleted before reinsertion, so items dropped from
			// the server reply also disappear locally.
			foodBuilder.where().eq("Schoolid", meal.Meal.Schoolid)
			.and().eq("Mealdate", meal.Meal.Mealdate);
			List<FoodItem> foodItem_list=foodBuilder.query();
			if(foodItem_list!=null&&foodItem_list.size()>0){
				for (int j = 0; j < foodItem_list.size(); j++) {
					mFoodItemDao.delete(foodItem_list.get(j));
				}
			}
			for (int i = 0; i < meal.Meal.Items.size(); i++) {
				FoodItem n_foodItem=new FoodItem();
				n_foodItem.Itemname=meal.Meal.Items.get(i).Itemname;
				n_foodItem.Itemtype=meal.Meal.Items.get(i).Itemtype;
				n_foodItem.Mealdate=meal.Meal.Mealdate;
				n_foodItem.Schoolid=meal.Meal.Schoolid;
				// Contents are stored as one string joined with "@", for example ["rice","soup"]
				// becomes "rice@soup", and an empty list becomes "". queryFoodBydate reverses
				// this, so the round trip holds only while no item contains "@".
				n_foodItem.Contents="";
				for (int j = 0; j < meal.Meal.Items.get(i).Contents.size(); j++) {
					n_foodItem.Contents+=meal.Meal.Items.get(i).Contents.get(j).Item;
					if (meal.Meal.Items.get(i).Contents.size()!=j+1) {
						n_foodItem.Contents+="@";
					}
					
				}
				// Picture URLs use the same "@"-joined encoding as the contents.
				n_foodItem.Pics="";
				for (int j = 0; j < meal.Meal.Items.get(i).Pics.size(); j++) {
					n_foodItem.Pics+=meal.Meal.Items.get(i).Pics.get(j).Url;
					if (meal.Meal.Items.get(i).Pics.size()!=j+1) {
						n_foodItem.Pics+="@";
					}
				}
				mFoodItemDao.create(n_foodItem);
			}
			// Posts are matched by school and Postid, not by date, so cached posts that are
			// missing from this reply are kept.
			for (int i = 0; i < meal.Meal.Posts.size(); i++) {
				PostInfo n_postInfo=new PostInfo();
				n_postInfo.Mealdate=meal.Meal.Mealdate;
				n_postInfo.Schoolid=meal.Meal.Schoolid;
				n_postInfo.Userid=meal.Meal.Posts.get(i).Userid;
				n_postInfo.Postid=meal.Meal.Posts.get(i).Postid;
				n_postInfo.Username=meal.Meal.Posts.get(i).Username;
				n_postInfo.Content=meal.Meal.Posts.get(i).Content;
				n_postInfo.Postdate=meal.Meal.Posts.get(i).Postdate;
				postBuilder.where().eq("Schoolid", meal.Meal.Schoolid)
				.and().eq("Postid", meal.Meal.Posts.get(i).Postid);
				PostInfo postInfo=postBuilder.queryForFirst();
				if (postInfo==null) {
					mPostInfoDao.create(n_postInfo);
				}else{
					mPostInfoDao.delete(postInfo);
					mPostInfoDao.create(n_postInfo);
				}
			}
		} catch (SQLException e) {
			// A SQLException ends the method at that step and is only logged; the caller gets no
			// signal.
			e.printStackTrace();
		}
	
	}

	
	/**
	 * 根据时间获取该天食堂菜单
	 * @param date
	 * @param Schoolid 
	 * @return
	 */
	public GetMealResult queryFoodBydate(String date, String Schoolid) {
		// Rebuilds the GetMealResult shape that insertFoodList consumed, from the summary, item
		// and post tables for one school and date.
		QueryBuilder<FoodItem, Integer> foodBuilder=mFoodItemDao.queryBuilder();
		QueryBuilder<MealInfo, Integer> mealBuilder=mMealInfoDao.queryBuilder();
		QueryBuilder<PostInfo, Integer> postBuilder=mPostInfoDao.queryBuilder();
		try {
			GetMealResult result=new GetMealResult();
			mealBuilder.where().eq("Schoolid", Schoolid)
			.and().eq("Mealdate", date);
			MealInfo n_MealInfo=mealBuilder.queryForFirst();
			GetMealResult.MealInfo meal=new GetMealResult.MealInfo();
			if (n_MealInfo!=null) {
				meal.Bads=n_MealInfo.Bads;
				meal.Goods=n_MealInfo.Goods;
				meal.Schoolid=n_MealInfo.Schoolid;
				meal.Mealdate=n_MealInfo.Mealdate;
				result.SumPost=n_MealInfo.SumPost;
			}
			foodBuilder.where().eq("Schoolid", Schoolid)
			.and().eq("Mealdate", date);
			List<FoodItem> n_listfood=foodBuilder.query();
			if (n_listfood!=null&&n_listfood.size()>0) {
				List<GetMealResult.MealInfo.FoodItems> listItem=new ArrayList<GetMealResult.MealInfo.FoodItems>();
				for (int i = 0; i < n_listfood.size(); i++) {
					FoodItem foodItem=n_listfood.get(i);
					GetMealResult.MealInfo.FoodItems n_FoodItems=new GetMealResult.MealInfo.FoodItems();
					n_FoodItems.Itemname=foodItem.Itemname;
					n_FoodItems.Itemtype=foodItem.Itemtype;
					// An empty stored string is mapped to no entries, because "".split("@") would
					// yield one empty element.
					String[] con_arry=foodItem.Contents.length()==0?new String[0]:foodItem.Contents.split("@");
					List<GetMealResult.MealInfo.FoodItems.Context> listcontext=new ArrayList<GetMealResult.MealInfo.FoodItems.Context>();
					for (int j = 0; j < con_arry.length; j++) {
						GetMealResult.MealInfo.FoodItems.Context context=new GetMealResult.MealInfo.FoodItems.Context();
						context.Item=con_arry[j];
						listcontext.add(context);
					}
					n_FoodItems.Contents=listcontext;
					// The same empty-string guard means an item with no pictures gets an empty
					// Pics list rather than one blank URL.
					String[] pic_arry=foodItem.Pics.length()==0?new String[0]:foodItem.Pics.split("@");
					List<GetMealResult.MealInfo.FoodItems.Pic> listpic=new ArrayList<GetMealResult.MealInfo.FoodItems.Pic>();
					for (int j = 0; j < pic_arry.length; j++) {
						GetMealResult.MealInfo.FoodItems.Pic pic=new GetMealResult.MealInfo.FoodItems.Pic();
						pic.Url=pic_arry[j];
						listpic.add(pic);
					}
					n_FoodItems.Pics=listpic;
					listItem.add(n_FoodItems);
				}
				meal.Items=listItem;
			}
			postBuilder.where().eq("Schoolid", Schoolid)
			.and().eq("Mealdate", date);
			// false means descending, so the newest posts come first.
			postBuilder.orderBy("Postdate", false);
			List<PostInfo> n_listpost=postBuilder.query();
			if (n_listpost!=null&&n_listpost.size()>0) {
				List<GetMealResult.MealInfo.Posts> listpost=new ArrayList<GetMealResult.MealInfo.Posts>();
				for (int i = 0; i < n_listpost.size(); i++) {
					PostInfo postInfo=n_listpost.get(i);
					GetMealResult.MealInfo.Posts posts=new GetMealResult.MealInfo.Posts();
					posts.Content=postInfo.Content;
					posts.Postdate=postInfo.Postdate;
					posts.Postid=postInfo.Postid;
					posts.Username=postInfo.Username;
					posts.Userid=postInfo.Userid;
					listpost.add(posts);
				}
				meal.Posts=listpost;
			}
			// Decides between null and a result by whether any of the three lookups found
			// anything; Items and Posts are left unset when their queries return no rows.
			if (n_MealInfo==null&&n_listfood==null&&n_listpost==null) {
				result=null;
			}else{
				result.Meal=meal;
			}
			return result;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// Also the result when a SQLException was caught above.
		return null;
	}

	/**
	 * 保存日历中各天是否有餐单
	 * @param result
	 * @param Schoolid
	 */
	public void insertCalendarFoodList(CalendarResult result, String Schoolid) {
		// Upserts each day of the calendar by school and date, so repeated range fetches update
		// rows instead of duplicating them.
		QueryBuilder<CalendarResult.MealList, Integer> builder=mMealListDao.queryBuilder();
		try {
			for (int i = 0; i < result.Meallist.size(); i++) {
				builder.where().eq("Schoolid", Schoolid)
				.and().eq("Mealdate", result.Meallist.get(i).Mealdate);
				CalendarResult.MealList meallist=builder.queryForFirst();
				if (meallist==null) {
					// New rows get the school id written onto the caller's own MealList object
					// before it is stored.
					result.Meallist.get(i).Schoolid=Schoolid;
					mMealListDao.create(result.Meallist.get(i));
				}else{
					// Existing rows keep their identity and only have their Isitem and Ispic flags
					// updated.
					meallist.Isitem=result.Meallist.get(i).Isitem;
					meallist.Ispic=result.Meallist.get(i).Ispic;
					meallist.Schoolid=Schoolid;
					mMealListDao.update(meallist);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 是否有餐单
	 * @param meal
	 * @param isitem
	 */
	public void insertCalendarFood(CalendarResult.MealList meal, boolean isitem) {
		// Single-day form of insertCalendarFoodList, where the caller chooses whether Isitem is
		// overwritten.
		QueryBuilder<CalendarResult.MealList, Integer> builder=mMealListDao.queryBuilder();
		try {
			builder.where().eq("Schoolid", meal.Schoolid)
			.and().eq("Mealdate", meal.Mealdate);
			CalendarResult.MealList meallist=builder.queryForFirst();
			if (meallist==null) {
				mMealListDao.create(meal);
			}else{
				// When isitem is false, only Ispic and Schoolid change and the stored Isitem is
				// kept.
				if (isitem) {
					meallist.Isitem=meal.Isitem;
				}
				meallist.Ispic=meal.Ispic;
				meallist.Schoolid=meal.Schoolid;
				mMealListDao.update(meallist);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根据时间查询本地日历
	 * @param startDate
	 * @param endDate
	 * @param Schoolid 
	 * @return
	 */
	public CalendarResult queryMealListBydate(String startDate, String endDate, String Schoolid) {
		QueryBuilder<CalendarResult.MealList, Integer> builder=mMealListDao.queryBuilder();
		try {
			CalendarResult result=new CalendarResult();
			// SQL BETWEEN includes both ends. The dates are compared as stored values, so their
			// format must sort in calendar order, for example zero-padded year-month-day.
			builder.where().eq("Schoolid", Schoolid)
			.and().between("Mealdate", startDate, endDate);
			List<CalendarResult.MealList> meallist=builder.query();
			// An empty range still returns a result with an empty list; null comes only from a
			// SQLException.
			if (meallist!=null) {
					result.Meallist=meallist;
				return result;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}
	
}
