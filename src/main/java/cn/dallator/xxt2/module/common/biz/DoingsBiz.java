/*
 * Handles the activity list in two ways: it sends the server request for activities and the
 * login-points report through AsyncTaskLoader, and it keeps a local ORMLite table of ActivitysInfo
 * rows keyed by Sid and ActivityId. The constructor borrows the SqliteHelper held by the MsgDao
 * singleton and takes its activity DAO, which every local method then uses. A typical cycle stores
 * fetched rows with insertDoings, counts unread rows with selActivitysCount, marks them read with
 * updateDoings and pages through them with queryDoings. release must come last, since every local
 * method dereferences the DAO it clears.
 */
package cn.dallator.xxt2.module.common.biz;

import android.content.Context;

import cn.dallator.framework.pojos.IParams;
import cn.dallator.framework.task.AsyncTaskCallBack;
import cn.dallator.xxt2.framework.task.AsyncTaskLoader;
import cn.dallator.xxt2.module.common.helper.SqliteHelper;
import cn.dallator.xxt2.module.common.pojo.param.DoingsParams;
import cn.dallator.xxt2.module.common.pojo.result.DoingsResult;
import cn.dallator.xxt2.module.login.pojo.param.LoginPointParams;
import cn.dallator.xxt2.module.message.dao.MsgDao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

public class DoingsBiz {
	private SqliteHelper sqliteHelper;
	/**
	 * Raw-typed DAO for ActivitysInfo rows, shared by every local read and write below.
	 */
	private Dao activitysDao;

	public DoingsBiz(Context mCtx) {
		this.sqliteHelper = MsgDao.getInstance(mCtx).getSqliteHelper();
		this.activitysDao = sqliteHelper.getActivitysDao();
	}

	public SqliteHelper getSqliteHelper() {
		return sqliteHelper;
	}

	/**
	 * Only swaps the helper reference; activitysDao still comes from the helper picked in the
	 * constructor.
	 */
	public void setSqliteHelper(SqliteHelper sqliteHelper) {
		this.sqliteHelper = sqliteHelper;
	}

	/**
	 * Requests the activity list from the server.
	 */
	public AsyncTaskLoader getactivitys(String Id, String LastDate,
			String Schoolid, String Mobile, AsyncTaskCallBack callBack) {
		DoingsParams doingsParams = new DoingsParams();
		doingsParams.Id = Id;
		doingsParams.Schoolid = Schoolid;
		doingsParams.LastDate = LastDate;
		doingsParams.Mobile = Mobile;
		// The loader gets the callBack and two false flags, is started with the request object and
		// is returned, so the caller holds the running task.
		AsyncTaskLoader dataTask = new AsyncTaskLoader(callBack, false, false);
		dataTask.setPriorityHostName("http://media.example:89/activity/getactivitys");
		dataTask.execute(new IParams[] { doingsParams });
		return dataTask;
	}

	/**
	 * Reports login points for the given mobile number.
	 */
	public void LoginPoint(String Mobile, AsyncTaskCallBack callBack) {
		LoginPointParams loginPointParams = new LoginPointParams();
		loginPointParams.Mobile = Mobile;
		// ActionType, ActionId and Point are fixed values sent on every call; only Mobile varies.
		loginPointParams.ActionType = 1;
		loginPointParams.ActionId = 0;
		loginPointParams.Point = 2;
		AsyncTaskLoader task = new AsyncTaskLoader(callBack, false, false);
		task.setPriorityHostName("http://app.example:9999/HttpHandler.ashx?");
		task.execute(new IParams[] { loginPointParams });
	}

	public void insertDoings(List<DoingsResult.ActivitysInfo> act,
			String sid, int readstate) {
		QueryBuilder queryBuilder = activitysDao.queryBuilder();
		try {
			// Each item is stamped with sid and readstate before saving, which changes the
			// caller's objects; an empty list writes nothing.
			for (int i = 0; i < act.size(); i++) {
				DoingsResult.ActivitysInfo doingsact = act.get(i);
				doingsact.Sid = sid;
				doingsact.readStatus = readstate;
				// Upsert test: a row counts as existing only when both ActivityId and Sid match,
				// so the same activity can be stored once per Sid.
				queryBuilder.where().eq("ActivityId", doingsact.ActivityId)
						.and().eq("Sid", sid);
				DoingsResult.ActivitysInfo acinfo = (DoingsResult.ActivitysInfo) queryBuilder
						.queryForFirst();
				if (acinfo == null) {
					activitysDao.create(doingsact);
				} else {
					activitysDao.update(doingsact);
				}
			}
		} catch (SQLException e) {
			// An SQLException stops the loop; items saved before it stay in the table and the rest
			// are skipped.
			e.printStackTrace();
		}
	}

	public void updateDoings(String Sid) {
		QueryBuilder queryBuilder1 = activitysDao.queryBuilder();
		DoingsResult.ActivitysInfo mesact;
		try {
			// Selects only unread rows (readStatus 0) for this Sid and rewrites each with
			// readStatus 1, after which selActivitysCount returns 0 for that Sid.
			queryBuilder1.where().eq("Sid", Sid).and().eq("readStatus", 0);
			List<DoingsResult.ActivitysInfo> nopulldoings = queryBuilder1
					.query();
			if (nopulldoings != null) {
				for (int i = 0; i < nopulldoings.size(); i++) {
					mesact = nopulldoings.get(i);
					mesact.readStatus = 1;
					activitysDao.update(mesact);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	public int selActivitysCount(String Sid) {
		int count = 0;
		QueryBuilder queryBuilder = activitysDao.queryBuilder();
		try {
			// Counts by loading every matching unread row and taking the list size; returns 0 when
			// the query fails.
			queryBuilder.where().eq("Sid", Sid).and().eq("readStatus", 0);
			List<DoingsResult.ActivitysInfo> nopulldoings = queryBuilder
					.query();
			if (nopulldoings != null) {
				count = nopulldoings.size();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return count;
	}

	/**
	 * Returns one page (10 entries) of activities, newest first.
	 */
	public List<DoingsResult.ActivitysInfo> queryDoings(int start, String sid) {
		List<DoingsResult.ActivitysInfo> actList = null;
		QueryBuilder queryBuilder = activitysDao.queryBuilder();
		try {
			queryBuilder.where().eq("Sid", sid);
			queryBuilder.orderBy("StartTime", false);
			// start is a zero-based page index: start 2 gives offset 20, so rows 21 to 30 in
			// StartTime-descending order. Multiplying by 10L keeps the product in long.
			long offset = start * 10L;
			queryBuilder.offset(offset);
			queryBuilder.limit((long) 10);
			actList = queryBuilder.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// Null when the query throws; an empty list when the page lies past the last row.
		return actList;
	}

	public void delDoings(String sid) {
		QueryBuilder queryBuilder = activitysDao.queryBuilder();
		DoingsResult.ActivitysInfo delact;
		try {
			queryBuilder.where().eq("Sid", sid);
			// Loads every row for this Sid and deletes them one at a time; a failure midway leaves
			// the remaining rows in place.
			List<DoingsResult.ActivitysInfo> nodeldoings = queryBuilder.query();
			if (nodeldoings != null) {
				for (int i = 0; i < nodeldoings.size(); i++) {
					delact = nodeldoings.get(i);
					activitysDao.delete(delact);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	public void release() {
		// After this, every table method throws a NullPointerException at activitysDao, so none
		// may be called on this instance.
		this.sqliteHelper = null;
		this.activitysDao = null;
	}

}
