/*
 * Opens the ORMLite-backed SQLite database youjiaoGuide.db at schema version 33 and hands out one
 * DAO per entity type. onCreate builds the tables on a fresh install. onUpgrade, which Android
 * calls when the stored version is lower, adds or rebuilds tables according to the old and new
 * versions. Each getter creates its DAO on first use and caches it in a field, so callers such as
 * DoingsBiz share one DAO per helper instance. SQL errors are printed and swallowed throughout, so
 * callers see a null DAO or a partly built schema rather than an exception.
 */
package cn.dallator.xxt2.module.common.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import cn.dallator.xxt2.module.advertisement.pojo.AdvResult.Adv;
import cn.dallator.xxt2.module.comment.entity.Comment;
import cn.dallator.xxt2.module.common.pojo.PhoneNumber;
import cn.dallator.xxt2.module.common.pojo.result.DoingsResult.ActivitysInfo;
import cn.dallator.xxt2.module.dailyfood.pojo.FoodItem;
import cn.dallator.xxt2.module.dailyfood.pojo.MealInfo;
import cn.dallator.xxt2.module.dailyfood.pojo.PostInfo;
import cn.dallator.xxt2.module.dailyfood.pojo.result.CalendarResult.MealList;
import cn.dallator.xxt2.module.listenword.entity.ListenWord;
import cn.dallator.xxt2.module.login.entity.LoginerPicInfo;
import cn.dallator.xxt2.module.message.entity.MessageData;
import cn.dallator.xxt2.module.news.pojo.result.NewsCommentResult.NewsComment;
import cn.dallator.xxt2.module.news.pojo.result.NewsListResult.NewsList;
import cn.dallator.xxt2.module.setting.pojo.UserSetting;
import cn.dallator.xxt2.module.template.entity.TemplateCacheEntity;
import cn.dallator.xxt2.module.update.pojo.DownloadInfo;
import cn.dallator.xxt2.module.video.pojos.result.VideoResult.VideoInfo;
import cn.dallator.xxt2.utils.log.LogUtil;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class SqliteHelper extends OrmLiteSqliteOpenHelper {
	private final static String TAG = SqliteHelper.class.getSimpleName();
	private static final String DATABASE_NAME = "youjiaoGuide.db";
	/**
	 * Raising this number makes Android call onUpgrade on devices holding an older database, and
	 * it becomes the newVersion argument there.
	 */
	private static final int DATABASE_VERSION = 33;

	/**
	 * Each DAO field stays null until its getter first succeeds; after a failure it stays null, so
	 * the next call tries again.
	 */
	private Dao<MessageData, Integer> messageDao = null;

	private Dao<TemplateCacheEntity, Integer> templateDao = null;

	private Dao<LoginerPicInfo, Integer> loginerPicDao = null;

	private Dao<Comment, Integer> commentDao = null;

	private Dao<PhoneNumber, Integer> phoneDao = null;

	private Dao<NewsList, Integer> newsDao = null;

	private Dao<NewsComment, Integer> commentsDao = null;

	private Dao<FoodItem, Integer> fooditemDao = null;

	private Dao<MealInfo, Integer> mealDao = null;

	private Dao<PostInfo, Integer> postDao = null;

	private Dao<MealList, Integer> meadlistDao = null;

	private Dao<ActivitysInfo, Integer> activitysDao = null;

	private Dao<VideoInfo, Integer> videoDao = null;

	private Dao<Adv, Integer> advDao = null;

	private Dao<DownloadInfo, Integer> downDao = null;

	public SqliteHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		// All creates share one try block: if one table fails, those listed after it are not
		// created, the error is logged and the database opens anyway.
		try {
			TableUtils.createTable(connectionSource, MessageData.class);
			TableUtils.createTable(connectionSource, TemplateCacheEntity.class);
			TableUtils.createTable(connectionSource, LoginerPicInfo.class);
			TableUtils.createTable(connectionSource, Comment.class);
			TableUtils.createTable(connectionSource, PhoneNumber.class);
			TableUtils.createTable(connectionSource, NewsList.class);
			TableUtils.createTable(connectionSource, NewsComment.class);
			TableUtils.createTable(connectionSource, FoodItem.class);
			TableUtils.createTable(connectionSource, MealInfo.class);
			TableUtils.createTable(connectionSource, PostInfo.class);
			TableUtils.createTable(connectionSource, MealList.class);
			TableUtils.createTable(connectionSource, ActivitysInfo.class);
			TableUtils.createTable(connectionSource, VideoInfo.class);
			// UserSetting gets a table here, though this class has no DAO getter for it.
			TableUtils.createTable(connectionSource, UserSetting.class);
			TableUtils.createTable(connectionSource, Adv.class);
			TableUtils.createTable(connectionSource, DownloadInfo.class);
		} catch (SQLException e) {
			LogUtil.error(TAG, "\u521b\u5efa\u6570\u636e\u5e93\u5931\u8d25");
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource,
			int oldVersion, int newVersion) {
		try {
			// newVersion is DATABASE_VERSION, 33 here, so this branch and the one below run on
			// every upgrade; createTableIfNotExists leaves an existing table untouched.
			if (newVersion > 30) {
				TableUtils.createTableIfNotExists(connectionSource,
						ListenWord.class);
			}
			// the activity table layout changed after version 31
			if (oldVersion <= 31){
				// Passing true ignores a drop error, for example when the table is missing.
				// Dropping discards every stored activity row until they are inserted again:
				// upgrading from 31 rebuilds the table, while upgrading from 32 keeps it.
				TableUtils.dropTable(connectionSource, ActivitysInfo.class, true);
				TableUtils.createTable(connectionSource, ActivitysInfo.class);
			}
			
			if (newVersion > 32) {
				TableUtils.createTableIfNotExists(connectionSource, Adv.class);
				TableUtils.createTableIfNotExists(connectionSource,
						DownloadInfo.class);
			}
		} catch (SQLException e) {
			// A failure in any step skips the steps after it within this upgrade.
			e.printStackTrace();
		}
	}

	@Override
	public void close() {
		// Only delegates to the parent; the cached DAO fields are not reset.
		super.close();
	}

	public Dao<MessageData, Integer> getMessageDao() {
		// Lazy pattern shared by every getter: getDao from the parent builds the DAO for the
		// entity class, and the field keeps it for later calls.
		if (null == messageDao) {
			try {
				messageDao = getDao(MessageData.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return messageDao;
	}

	public Dao<TemplateCacheEntity, Integer> getTemplateDao() {
		if (null == templateDao) {
			try {
				templateDao = getDao(TemplateCacheEntity.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return templateDao;
	}

	public Dao<LoginerPicInfo, Integer> getLoginerPicInfoDao() {
		if (null == loginerPicDao) {
			try {
				loginerPicDao = getDao(LoginerPicInfo.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return loginerPicDao;
	}

	public Dao<Comment, Integer> getCommentDao() {
		if (null == commentDao) {
			try {
				commentDao = getDao(Comment.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return commentDao;
	}

	public Dao<PhoneNumber, Integer> getPhoneDao() {
		if (phoneDao == null) {
			try {
				phoneDao = getDao(PhoneNumber.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return phoneDao;
	}

	public Dao<NewsList, Integer> getNewsListDao() {
		if (null == newsDao) {
			try {
				newsDao = getDao(NewsList.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return newsDao;
	}

	public Dao<NewsComment, Integer> getNewsCommentDao() {
		if (null == commentsDao) {
			try {
				commentsDao = getDao(NewsComment.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return commentsDao;
	}

	public Dao<MealInfo, Integer> getMealInfoDao() {
		if (null == mealDao) {
			try {
				mealDao = getDao(MealInfo.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return mealDao;
	}

	public Dao<FoodItem, Integer> getFoodItemDao() {
		if (null == fooditemDao) {
			try {
				fooditemDao = getDao(FoodItem.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return fooditemDao;
	}

	public Dao<PostInfo, Integer> getPostInfoDao() {
		if (null == postDao) {
			try {
				postDao = getDao(PostInfo.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return postDao;
	}

	public Dao<MealList, Integer> getMealListDao() {
		if (null == meadlistDao) {
			try {
				meadlistDao = getDao(MealList.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return meadlistDao;
	}

	/**
	 * Backs DoingsBiz, which fetches this DAO once in its constructor; a null here makes every
	 * DoingsBiz table method throw.
	 */
	public Dao<ActivitysInfo, Integer> getActivitysDao() {
		if (null == activitysDao) {
			try {
				activitysDao = getDao(ActivitysInfo.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return activitysDao;
	}

	public Dao<VideoInfo, Integer> getVideoInfoDao() {
		if (null == videoDao) {
			try {
				videoDao = getDao(VideoInfo.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return videoDao;
	}

	/**
	 * Adv and DownloadInfo tables come both from onCreate and from the newVersion > 32 upgrade
	 * branch, so these DAOs work on fresh and upgraded databases.
	 */
	public Dao<Adv, Integer> getAdvDao() {
		if (null == advDao) {
			try {
				advDao = getDao(Adv.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return advDao;
	}

	public Dao<DownloadInfo, Integer> getDownloadInfoDao() {
		if (null == downDao) {
			try {
				downDao = getDao(DownloadInfo.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Null when getDao failed, so callers must check it before use.
		return downDao;
	}

}
