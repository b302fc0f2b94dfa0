/*
 * Keeps one listen-word settings row (the interval between spoken words and the number of words
 * per round) and wraps reading, creating, updating and deleting it. It uses the DAO taken from the
 * shared ListenWordDao. Each mutator first loads the current row through getOne. So add only
 * inserts when no row exists, while update and del only act when one does. Each returns false
 * otherwise, or when the DAO throws SQLException, which is printed and swallowed.
 */
package cn.dallator.xxt2.module.listenword.biz;

import android.content.Context;

import cn.dallator.xxt2.framework.dao.BaseBiz;
import cn.dallator.xxt2.module.listenword.dao.ListenWordDao;
import cn.dallator.xxt2.module.listenword.entity.ListenWord;

import java.sql.SQLException;
import java.util.List;

/**
 * @ClassName: ListenWordBiz
 * @Description:听写
 */
public class ListenWordBiz extends BaseBiz {
	private Context context;

	public ListenWordBiz(Context context) {
		this.context = context;
		// The DAO goes into the inherited dao field, which daoQuery and the create/update/delete
		// calls below use; since it comes from the shared ListenWordDao instance, every
		// ListenWordBiz works on the same DAO.
		dao = ListenWordDao.getInstance(this.context).getListenWordDao();
	}

	public List<ListenWord> getList() {
		return (List<ListenWord>) daoQuery(null, false);
	}

	public int getCount() {
		// Counts by loading the whole list and taking its size rather than issuing a count query.
		return ((List<ListenWord>) daoQuery(null, false)).size();
	}

	public ListenWord getOne() {
		// Passing true makes daoQuery yield a single object, cast to ListenWord; the methods below
		// treat a null result as no row yet.
		return (ListenWord) daoQuery(null, true);
	}

	/**
	 * 新增
	 */
	public boolean add(int timerInterval, int perMaxCount) {
		boolean success = false;
		ListenWord data;
		try {
			data = getOne();
			// Only one row is kept: when a row already exists add leaves it untouched and returns
			// false, and update is the way to change it.
			if (data == null) {
				data = new ListenWord();
				data.setuId(identityId);
				data.setTimerInterval(timerInterval);
				data.setPerMaxCount(perMaxCount);
				dao.create(data);
				success = true;
			} else {
				success = false;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return success;
	}

	public boolean update(int timerInterval, int perMaxCount) {
		boolean success = false;
		ListenWord data;
		try {
			data = getOne();
			if (data != null) {
				data.setTimerInterval(timerInterval);
				data.setPerMaxCount(perMaxCount);
				// ORMLite's update writes the changed fields back to the row matched by the
				// entity's generated _id.
				dao.update(data);
				success = true;
			} else {
				success = false;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return success;
	}

	public boolean del() {
		boolean success = false;
		ListenWord data;
		try {
			data = getOne();
			if (data != null) {
				dao.delete(data);
				success = true;
			} else {
				success = false;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return success;
	}

}
