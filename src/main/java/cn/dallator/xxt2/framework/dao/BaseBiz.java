/*
 * Base for data-access classes that return only the current user's rows. The constructor reads the
 * selected identity from preferences, and both queries add a uId equality on it. A subclass must
 * assign dao before any query.
 */
package cn.dallator.xxt2.framework.dao;

import cn.dallator.xxt2.common.App;
import cn.dallator.xxt2.module.common.helper.PreferencesHelper;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;

/**
 * 基本逻辑类
 */
public class BaseBiz {

	public Dao dao;
	// 获取当前用户ID
	public String identityId;

	
	public BaseBiz() {
		PreferencesHelper helper = App.getInstance().getHelper();
		// Read once here, so an instance keeps the identity that was selected when it was built.
		identityId = helper.getString("select_identityId", "");
	}

	public Object daoQuery(Where<String, String> where, boolean forFirst) {
		try {
			QueryBuilder queryBuilder = dao.queryBuilder();
			// 只查询当前用户的相关信息
			Where<String, String> _where = queryBuilder.where().eq("uId",
					identityId);
			// With no caller filter, the where just created on the builder carries the uId test;
			// with one, the test is appended to the caller's where, which then replaces the
			// builder's.
			if (where != null) {
				where.and().eq("uId", identityId);
				queryBuilder.setWhere(where);
			}

			// forFirst returns a single object or null when nothing matches, otherwise a list; the
			// caller casts the Object result.
			return forFirst ? queryBuilder.queryForFirst() : queryBuilder
					.query();

		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * <先分页，后查询数据>
	 * 
	 * @param where
	 * @param forFirst
	 * @param column
	 * @param asc
	 * @param offset
	 * @param limit
	 * @return
	 */
	public Object daoQueryAdv(Where<String, String> where, boolean forFirst,
			String column, boolean asc, long offset, long limit) {
		try {
			QueryBuilder queryBuilder = dao.queryBuilder();
			// 只查询当前用户的相关信息
			Where<String, String> _where = queryBuilder.where().eq("uId",
					identityId);
			if (where != null) {
				where.and().eq("uId", identityId);
				queryBuilder.setWhere(where);
			}
			if (column != null) {
				queryBuilder.orderBy(column, asc);
			}
			// Values of zero or less skip paging; for example offset 20 and limit 10 return rows
			// 21 to 30 of the ordered result.
			if (offset > 0) {
				queryBuilder.offset(offset);
			}
			if (limit > 0) {
				queryBuilder.limit(limit);
			}

			return forFirst ? queryBuilder.queryForFirst() : queryBuilder
					.query();

		} catch (SQLException e) {
			e.printStackTrace();
		}

		return null;
	}

}
