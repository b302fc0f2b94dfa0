/*
 * Keeps the pinned entries (TopUser rows) for each identity in an ORMLite table supplied by
 * MapHelper. Rows are matched by the pair topNum and identityId, except in delTopUser, which
 * matches idOrFunctionId and identityId. setTopUser limits each identity to five rows by checking
 * topUserSize. Failures are reported through null, 0 or a silent return rather than by throwing.
 */
package cn.dallator.xxt2.module.map.dao;

import android.content.Context;

import cn.dallator.xxt2.module.map.helper.MapHelper;
import cn.dallator.xxt2.module.map.pojo.TopUser;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

/**
 * TopUser的DAO
 */
public class TopUserDao extends AbstractDao {
	/**
	 * Null after the no-arg constructor or when MapHelper throws, in which case every method here
	 * fails with NullPointerException.
	 */
	private Dao<TopUser, ?> dao;

	public TopUserDao() {
		super();
	}

	public TopUserDao(Context context, MapHelper dHelper) {
		super(context, dHelper);
		try {
			dao = dHelper.getTopUserDao();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取topUser的id
	 *
	 * @param topNum     顺序
	 * @param identityId 身份
	 * @return 返回对应的id或功能id, 找不到时为null
	 */
	public String getTopUser(String topNum, String identityId) {
		// Stays null when no row matches or the query throws.
		String s = null;
		QueryBuilder<TopUser, ?> qb = dao.queryBuilder();
		try {
			qb.where().eq("topNum", topNum).and().eq("identityId", identityId);
			TopUser t = qb.queryForFirst();
			if (t != null) {
				s = t.getIdOrFunctionId();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return s;
	}

	/**
	 * 保存列表
	 *
	 * @param topUsers 需要保存的列表
	 */
	public void saveList(List<TopUser> topUsers) {
		if (topUsers != null) {
			for (TopUser topUser : topUsers) {
				try {
					// An entry that already has a row with the same topNum and identityId goes
					// through delete then create. An SQLException for one entry is swallowed and
					// the loop continues with the next.
					if (findTopUser(topUser) != null) {
						dao.delete(topUser);
						dao.create(topUser);
					} else {
						dao.create(topUser);
					}
				} catch (SQLException e) {
				}

			}
		}
	}

	/**
	 * 设置一个常用的信息
	 *
	 * @param topNum         顺序
	 * @param uIdOrFunctionId 需要设为常用的id
	 * @param identityId     身份
	 * @return 0为设置失败, 1为设置成功, 2为设置超过5个
	 */
	public int setTopUser(int topNum, String uIdOrFunctionId, String identityId) {
		// The limit is checked first: with five rows already stored for identityId, the method
		// returns 2 without writing anything.
		if (topUserSize(identityId) >= 5) {
			return 2;
		}
		TopUser topUser = new TopUser();
		topUser.setIdOrFunctionId(uIdOrFunctionId);
		topUser.setIdentityId(identityId);
		try {
			if (findTopUser(topUser) != null) {
				dao.update(topUser);
			} else {
				dao.create(topUser);
			}
			// Reached after either update or create succeeds; an SQLException from either falls
			// through to return 0.
			return 1;
		} catch (SQLException e) {
		}
		return 0;
	}

	/**
	 * 更新常用信息
	 *
	 * @param topUser 新的需要更新的信息
	 */
	public void updateTopUser(TopUser topUser) {
		try {
			if (topUser != null) {
				// Updates only when a matching row exists; null input or no match returns without
				// writing.
				if (findTopUser(topUser) != null) {
					dao.update(topUser);
					return;
				}
			}
		} catch (SQLException e) {
		}
	}

	/**
	 * 寻找并返回一个常用联系人
	 *
	 * @param topUser 联系人
	 * @return 找到的第一个联系人
	 */
	public TopUser findTopUser(TopUser topUser) {
		QueryBuilder<TopUser, ?> qb = dao.queryBuilder();
		TopUser user = null;
		try {
			qb.where().eq("topNum", topUser.getTopNum()).and().eq("identityId", topUser.getIdentityId());
			user = qb.queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return user;
	}

	/**
	 * 删除一个常用联系人
	 *
	 * @param uIdOrFunctionId 传入的id
	 * @param identityId     身份
	 * @return 1删除成功, 0删除失败
	 */
	public int delTopUser(String uIdOrFunctionId, String identityId) {
		QueryBuilder<TopUser, ?> qb = dao.queryBuilder();
		try {
			// Matches on idOrFunctionId, not topNum, and deletes only the first match.
			qb.where().eq("idOrFunctionId", uIdOrFunctionId).and().eq("identityId", identityId);
			TopUser u = qb.queryForFirst();
			if (u != null) {
				dao.delete(u);
				return 1;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * 返回全部常用联系人
	 *
	 * @param identityId 身份
	 * @return 常用联系人列表
	 */
	public List<TopUser> getTopUsers(String identityId) {
		QueryBuilder<TopUser, ?> qb = dao.queryBuilder();
		try {
			qb.where().eq("identityId", identityId);

			List<TopUser> list = qb.query();
			return list;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// Null signals a failed query, which differs from an empty list for an identity that has
		// no rows.
		return null;
	}

	/**
	 * 返回常用联系人数目
	 *
	 * @param identityId 身份
	 * @return 人数
	 */
	public int topUserSize(String identityId) {
		QueryBuilder<TopUser, ?> qb = dao.queryBuilder();
		try {
			qb.where().eq("identityId", identityId);
			List<TopUser> list = qb.query();
			// Counts by loading all rows for the identity. A query failure returns 0, which lets
			// setTopUser pass its limit check.
			return list.size();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return 0;
	}
}
