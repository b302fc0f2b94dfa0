/*
 * Reads and writes message rows (XXTEntity) for a logged-in user through one ORMLite Dao, which
 * the constructor gets from the DBHelper held by MessageDao. Each public method runs one query on
 * that Dao, or a lookup followed by an update, create or delete. The direction column tells rows
 * apart: the sent-message methods write 0 and the received-message methods write 1. The insert
 * methods look for an existing row by key first and create a row only when none is found, so each
 * key keeps one row. delOneMSG either deletes a row or resets it to fixed label text.
 */
package cn.dallator.xxt2.module.message.biz;

import android.content.Context;

import cn.dallator.xxt2.framework.db.DBHelper;
import cn.dallator.xxt2.module.map.dao.MessageDao;
import cn.dallator.xxt2.module.message.entity.XXTEntity;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

public class MainMessageBiz {

	/**
	 * Helper taken from the MessageDao instance in the constructor; close() closes it, so call
	 * close() only when this object is no longer needed.
	 */
	private DBHelper sqlhelper;
	/**
	 * Raw Dao over XXTEntity rows that every query, update, create and delete below goes through;
	 * it stays null if the constructor's lookup fails.
	 */
	private Dao homeWkDao;

	public MainMessageBiz(final Context context) {
		sqlhelper = MessageDao.getInstance(context).getDBHelper();
		try {
			homeWkDao = sqlhelper.getMainDataDao();
		} catch (SQLException e) {
			// The failure is only printed, so the object is still built, but homeWkDao is left
			// unset.
			e.printStackTrace();
		}
	}

	/**
	 * 把收到的消息更新
	 * 
	 * @param xxt
	 * @param Recive
	 * @throws SQLException
	 */
	public void insertReciveMsg(XXTEntity xxt, String uid, boolean Recive)
			throws SQLException {
		// A null message is ignored, and nothing is written.
		if (xxt != null) {
			QueryBuilder qb = homeWkDao.queryBuilder();
			// The row is matched on fromId, functionId and uid together, so each sender, function
			// and user has at most one row.
			XXTEntity x = findOneMsg(xxt.getFromId(), xxt.getFunctionId(), uid);
			// On a match, the new values are copied onto the stored row so that it keeps its
			// database id; the top flag is cleared and direction is forced to 1 (received).
			if (x != null) {
				x.setClassName(xxt.getClassName());
				x.setContent(xxt.getContent());
				x.setFunctionId(xxt.getFunctionId());
				// drawableId is filled from the function id, not from a field of its own.
				x.setDrawableId(xxt.getFunctionId());
				x.setFailureMsg(xxt.isFailureMsg());
				x.setFromId(xxt.getFromId());
				x.setTime(xxt.getTime());
				x.setTop(false);
				x.setDirection(1);
				homeWkDao.update(x);
			} else {
				// The incoming object is changed in place to direction 1 before it is inserted.
				xxt.setDirection(1);
				homeWkDao.create(xxt);
			}

		}
	}

	/**
	 * 保存已发送消息
	 */
	public void insertSended(XXTEntity xxt, String functionid,
			String identityId, String reciverName) {
		QueryBuilder qb = homeWkDao.queryBuilder();
		// A sent row is keyed by functionId, direction 0 and fromId equal to identityId.
		XXTEntity x = findSendedMsgByFunctionid(functionid, identityId);
		if (x != null) {
			x.setDirection(0);
			x.setContent(xxt.getContent());
			x.setTime(xxt.getTime());
			// The stored row takes the recipient name as its className, not the className of xxt.
			x.setClassName(reciverName);
			try {
				homeWkDao.update(x);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		} else {
			// A new sent row gets direction 0 before it is inserted.
			xxt.setDirection(0);
			try {
				homeWkDao.create(xxt);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 保存接收到的消息
	 */
	public void insertRecevied(XXTEntity xxt, String functionid,
			String identityId) {
		QueryBuilder qb = homeWkDao.queryBuilder();
		// A received row is keyed by functionId, direction 1 and receverId equal to identityId.
		XXTEntity x = findReceviedMsgByFunctionid(functionid, identityId);
		if (x != null) {
			x.setClassName(xxt.getClassName());
			x.setContent(xxt.getContent());
			x.setTime(xxt.getTime());
			try {
				homeWkDao.update(x);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		} else {
			// The new row is inserted as given; this method never sets direction, so the caller
			// must have set it.
			try {
				homeWkDao.create(xxt);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 删除已发送的根据发送的消息类型
	 */
	public int deleteSendedBySentType(String functionId, String identityId) {
		// This stays 0 when the delete throws, so 0 means either that no rows matched or that the
		// call failed.
		int delete = 0;
		DeleteBuilder deleteBuilder = homeWkDao.deleteBuilder();
		try {
			// Removes every sent row (direction 0) from this sender for the function, not just the
			// first one.
			deleteBuilder.where().eq("functionId", functionId).and()
					.eq("fromId", identityId).and().eq("direction", 0);
			// Returns the number of rows that ORMLite reports as deleted.
			delete = deleteBuilder.delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return delete;
	}

	/**
	 * 删除仅仅接收到的消息类型
	 */
	public int deleteReceviedBySentType(String functionId, String identityId) {
		int delete = 0;
		DeleteBuilder deleteBuilder = homeWkDao.deleteBuilder();
		try {
			// The counterpart of the sent delete: it matches receverId and direction 1 instead of
			// fromId and direction 0.
			deleteBuilder.where().eq("functionId", functionId).and()
					.eq("receverId", identityId).and().eq("direction", 1);
			delete = deleteBuilder.delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return delete;
	}

	/**
	 * 查找已发送的消息类型
	 * 
	 * @param functionid
	 * @return
	 */
	public XXTEntity findSendedMsgByFunctionid(String functionid,
			String identityId) {
		// Returns the first matching row, or null both when there is no match and when the query
		// throws.
		XXTEntity z = null;
		QueryBuilder qb = homeWkDao.queryBuilder();
		try {
			qb.where().eq("functionId", functionid).and().eq("direction", 0)
					.and().eq("fromId", identityId);
			z = (XXTEntity) qb.queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return z;
	}

	/**
	 * 查找已接收的消息类型
	 * 
	 * @param functionid
	 * @param identityId
	 * @return
	 */
	public XXTEntity findReceviedMsgByFunctionid(String functionid,
			String identityId) {
		// Returns the first match, or null on no match or on an SQL error.
		XXTEntity z = null;
		QueryBuilder qb = homeWkDao.queryBuilder();
		try {
			qb.where().eq("functionId", functionid).and().eq("direction", 1)
					.and().eq("receverId", identityId);
			z = (XXTEntity) qb.queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return z;
	}

	/**
	 * 根据消息的功能，获取对应一条已发送的消息
	 * 
	 * @param functionid
	 *            功能码
	 * @return
	 */
	public XXTEntity findOneMsgByRecevierId(String functionid, String uId) {
		XXTEntity z = null;
		QueryBuilder qb = homeWkDao.queryBuilder();
		try {
			// Filters on the uId column together with direction 0, so it returns the first sent
			// row of this user for the function.
			qb.where().eq("functionId", functionid).and().eq("uId", uId).and()
					.eq("direction", 0);
			z = (XXTEntity) qb.queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return z;
	}

	/**
	 * 查找一条消息
	 * 
	 * @param fromId
	 *            发送id
	 * @param functionId
	 *            功能码
	 * @param uid
	 *            登陆的用户id
	 * @throws SQLException
	 */
	public XXTEntity findOneMsg(String fromId, String functionId, String uid)
			throws SQLException {
		// Unlike the finders above, this one passes SQLException on to the caller instead of
		// returning null.
		XXTEntity z = null;
		QueryBuilder qb = homeWkDao.queryBuilder();
		qb.where().eq("fromId", fromId).and().eq("functionId", functionId)
				.and().eq("uId", uid);
		z = (XXTEntity) qb.queryForFirst();
		return z;
	}

	/**
	 * 根据消息id
	 * 
	 * @param msgId
	 *            消息id
	 * @return
	 * @throws SQLException
	 */
	public XXTEntity findOneMsgByMsgId(String msgId) throws SQLException {
		XXTEntity z = null;
		QueryBuilder qb = homeWkDao.queryBuilder();
		// Matches only msgId, with no user filter, so the first row holding that id is returned
		// whichever user owns it.
		qb.where().eq("msgId", msgId);
		z = (XXTEntity) qb.queryForFirst();
		return z;
	}

	/**
	 * 根据消息的功能，获取对应一条消息
	 * 
	 * @param functionId
	 *            功能码
	 * @return
	 */
	public XXTEntity findOneMsgByFunctionId(String functionId, String uid,
			int direction) throws SQLException {
		XXTEntity z = null;
		QueryBuilder qb = homeWkDao.queryBuilder();
		// The caller picks the direction: 0 for sent rows and 1 for received rows.
		qb.where().eq("functionId", functionId).and()
				.eq("direction", direction).and().eq("uId", uid);
		z = (XXTEntity) qb.queryForFirst();
		return z;
	}

	/**
	 * 清空消息的条数
	 * 
	 * @param fromId
	 *            发送id
	 * @param functionId
	 *            功能码
	 * @param uid
	 *            登陆的用户id
	 * @throws SQLException
	 */
	public void clearMsgReadAbleSize(String fromId, String functionId,
			String uid) throws SQLException {
		// Uses the same three-column key as findOneMsg and zeroes the unread count of the first
		// match only; if nothing matches, nothing is written.
		XXTEntity z = null;
		QueryBuilder qb = homeWkDao.queryBuilder();
		qb.where().eq("fromId", fromId).and().eq("functionId", functionId)
				.and().eq("uId", uid);
		z = (XXTEntity) qb.queryForFirst();
		if (z != null) {
			z.setReadableSize(0);
			homeWkDao.update(z);
		}
	}

	/**
	 * 查询数据库所有消息
	 * 
	 * @param uid
	 *            uid用户的id
	 * @throws SQLException
	 */
	public List<XXTEntity> findAllMsg(String uid) throws SQLException {
		QueryBuilder qb = homeWkDao.queryBuilder();
		qb.where().eq("uId", uid);
		// Passing false to orderBy sorts by time in descending order, so the newest rows come
		// first.
		qb.orderBy("time", false);
		return qb.query();
	}

	/**
	 * 查询数据库所有消息 by functionid
	 * 
	 * @param uid
	 *            uid用户的id
	 * @param functionIds
	 *            功能码集合
	 * @throws SQLException
	 */
	public List<XXTEntity> findAllMsgBy(String uid, List<String> functionIds)
			throws SQLException {
		QueryBuilder qb = homeWkDao.queryBuilder();
		// functionIds must hold at least ten entries, because indexes 0 to 9 are read directly;
		// any further entries are ignored, and "104" is always included alongside them.
		Where<String, String> where = qb.where();
		where.and(
				where.eq("uId", uid),
				where.eq("functionId", "104").or()
						.eq("functionId", functionIds.get(0)).or()
						.eq("functionId", functionIds.get(1)).or()
						.eq("functionId", functionIds.get(2)).or()
						.eq("functionId", functionIds.get(3)).or()
						.eq("functionId", functionIds.get(4)).or()
						.eq("functionId", functionIds.get(5)).or()
						.eq("functionId", functionIds.get(6)).or()
						.eq("functionId", functionIds.get(7)).or()
						.eq("functionId", functionIds.get(8)).or()
						.eq("functionId", functionIds.get(9)));
		qb.orderBy("time", false);
		return qb.query();
	}

	/**
	 * 查询所有聊天的信息
	 */
	public List<XXTEntity> findAllMsgByChat(String uid) {
		QueryBuilder qb = homeWkDao.queryBuilder();
		Where<String, String> where = qb.where();
		List<XXTEntity> xxt = null;
		try {
			where.and(where.eq("uId", uid), where.eq("functionId", "104"));
			qb.orderBy("time", false);
			xxt = qb.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return xxt;
	}

	/**
	 * 查询不是置顶的用户
	 * 
	 * @param uid
	 *            uid用户的id
	 * @param mid
	 *            排除的消息mId
	 * @throws SQLException
	 */
	public List<XXTEntity> findAllMsgNoTopUserId(String uid, int mid)
			throws SQLException {
		QueryBuilder qb = homeWkDao.queryBuilder();
		// notIn with a single value excludes the one row whose mId equals mid.
		qb.where().eq("uId", uid).and().notIn("mId", mid);
		qb.orderBy("time", false);
		return qb.query();
	}

	/**
	 * 删除一条消息，open时主页功能项被清空，聊天消息被删除
	 * 
	 * @param x
	 *            要删除的消息
	 * @throws SQLException
	 */
	public void delOneMSG(XXTEntity x, boolean isTeacher, String uid,
			boolean open) throws SQLException {
		// With open false, the row is found by mId and deleted. With open true, rows with function
		// id 104 or 108 are still found by mId, while any other function is found by functionId
		// and uid, and its first match is reset.
		QueryBuilder qb = homeWkDao.queryBuilder();
		if (open) {
			if (x.getFunctionId().equals("104")
					|| x.getFunctionId().equals("108")) {
				qb.where().eq("mId", x.getmId());
			} else {
				qb.where().eq("functionId", x.getFunctionId()).and()
						.eq("uId", uid);
			}
		} else {
			qb.where().eq("mId", x.getmId());
		}

		// The row found here is used without a null check, so a matching row must exist.
		XXTEntity xxtEntity = (XXTEntity) qb.queryForFirst();
		if (open) {
			if (isTeacher) {
				// The teacher branch rewrites the row according to its function id; a function id
				// that matches no case leaves the row unchanged.
				String fid = xxtEntity.getFunctionId();
				if (fid.equals("100")) {// 100 家校通知
					// Only the teacher 100 case clears fromId and sets direction 1; the teacher
					// 101, 102, 103 and 106 cases set fromId to uid and direction 0.
					xxtEntity.setFromId("");
					xxtEntity.setFunctionId("100");
					xxtEntity.setClassName("家校通知");
					xxtEntity.setContent("查看学校发出的通知");
					xxtEntity.setReadableSize(0);
					xxtEntity.setTop(false);
					xxtEntity.setFailureMsg(false);
					xxtEntity.setTime("");
					xxtEntity.setDirection(1);
					homeWkDao.update(xxtEntity);
				} else if (fid.equals("101")) {// 已发送的家庭作业
					xxtEntity.setFunctionId("101");
					xxtEntity.setClassName("已发家庭作业");
					xxtEntity.setContent("查看已发送的作业");
					xxtEntity.setReadableSize(0);
					xxtEntity.setTop(false);
					xxtEntity.setFailureMsg(false);
					xxtEntity.setTime("");
					xxtEntity.setFromId(uid);
					xxtEntity.setDirection(0);
					homeWkDao.update(xxtEntity);
				} else if (fid.equals("102")) {// 102 已发通知
					xxtEntity.setFunctionId("102");
					// Only the exact name 已发家校通知 is kept as it is; any other className ends up
					// with the second label.
					if (xxtEntity.getClassName().equals("已发家校通知")) {
						xxtEntity.setClassName("已发家校通知");
						xxtEntity.setContent("查看发给家长的通知");
					} else {
						xxtEntity.setClassName("已发学校通知");
						xxtEntity.setContent("查看发给学校的行政通知");
					}
					xxtEntity.setReadableSize(0);
					xxtEntity.setTop(false);
					xxtEntity.setFailureMsg(false);
					xxtEntity.setTime("");
					xxtEntity.setFromId(uid);
					xxtEntity.setDirection(0);
					homeWkDao.update(xxtEntity);
				} else if (fid.equals("103")) {// 103 已发校内或行政通知
					xxtEntity.setFunctionId("103");
					// Same rule as the 102 case: only 已发校内通知 is kept, and any other name becomes
					// 已发行政通知.
					if (xxtEntity.getClassName().equals("已发校内通知")) {
						xxtEntity.setClassName("已发校内通知");
						xxtEntity.setContent("查看发给老师的通知");
					} else {
						xxtEntity.setClassName("已发行政通知");
						xxtEntity.setContent("查看发给教育部门内部的通知");
					}
					xxtEntity.setReadableSize(0);
					xxtEntity.setTop(false);
					xxtEntity.setFailureMsg(false);
					xxtEntity.setTime("");
					xxtEntity.setFromId(uid);
					xxtEntity.setDirection(0);
					homeWkDao.update(xxtEntity);
				} else if (fid.equals("106")) {// 106 教师评价
					xxtEntity.setFunctionId("106");
					xxtEntity.setClassName("已发在校表现");
					xxtEntity.setContent("查看已发的学生评价");
					xxtEntity.setReadableSize(0);
					xxtEntity.setTop(false);
					xxtEntity.setFailureMsg(false);
					xxtEntity.setTime("");
					xxtEntity.setFromId(uid);
					xxtEntity.setDirection(0);
					homeWkDao.update(xxtEntity);
				} else if (fid.equals("108")) {// 108 全校通知
					xxtEntity.setFunctionId("108");
					// direction is left unchanged here; a received row (1) is given readableSize
					// 1, and any other row is given 0.
					if (xxtEntity.getDirection() == 1) {
						xxtEntity.setClassName("全校通知");
						xxtEntity.setContent("查看学校全校通知");
						xxtEntity.setReadableSize(1);
					} else {
						xxtEntity.setClassName("已发全校通知");
						xxtEntity.setContent("查看已发的全校通知");
						xxtEntity.setReadableSize(0);
					}
					xxtEntity.setTop(false);
					xxtEntity.setFailureMsg(false);
					xxtEntity.setTime("");
					xxtEntity.setFromId(uid);
					homeWkDao.update(xxtEntity);
				} else if (fid.equals("104")) {// 104 聊天
					// Chat rows are the only ones in this branch that are removed rather than
					// reset.
					homeWkDao.delete(xxtEntity);
				}

			} else {
				// The non-teacher branch has no 102 or 103 case, and it handles 105 through
				// clearMainPager; any other id leaves the row unchanged.
				String fid = xxtEntity.getFunctionId();
				if (fid.equals("100")) {// 100 家校通知
					xxtEntity.setFunctionId("100");
					xxtEntity.setClassName("家校通知");
					xxtEntity.setContent("查看学校发出的通知");
					xxtEntity.setReadableSize(0);
					xxtEntity.setTop(false);
					xxtEntity.setFailureMsg(false);
					xxtEntity.setTime("");
					xxtEntity.setFromId("");
					xxtEntity.setDirection(1);
					homeWkDao.update(xxtEntity);
				} else if (fid.equals("101")) {// 家庭作业
					xxtEntity.setFunctionId("101");
					xxtEntity.setClassName("家庭作业");
					xxtEntity.setContent("查看老师布置的作业");
					xxtEntity.setReadableSize(0);
					xxtEntity.setTop(false);
					xxtEntity.setFailureMsg(false);
					xxtEntity.setTime("");
					xxtEntity.setFromId(uid);
					xxtEntity.setDirection(1);
					homeWkDao.update(xxtEntity);
				} else if (fid.equals("106")) {// 在校表现
					xxtEntity.setFunctionId("106");
					xxtEntity.setClassName("老师评价");
					xxtEntity.setContent("查看老师的评价");
					xxtEntity.setReadableSize(0);
					xxtEntity.setTop(false);
					xxtEntity.setFailureMsg(false);
					xxtEntity.setTime("");
					xxtEntity.setFromId(uid);
					xxtEntity.setDirection(1);
					homeWkDao.update(xxtEntity);
				} else if (fid.equals("108")) {// 全校通知
					xxtEntity.setFunctionId("108");
					// Unlike the teacher 108 case, both outcomes here set readableSize to 0.
					if (xxtEntity.getDirection() == 1) {
						xxtEntity.setClassName("全校通知");
						xxtEntity.setContent("查看学校全校通知");
					} else {
						xxtEntity.setClassName("已发全校通知");
						xxtEntity.setContent("查看已发的全校通知");
					}
					xxtEntity.setReadableSize(0);
					xxtEntity.setTop(false);
					xxtEntity.setFailureMsg(false);
					xxtEntity.setTime("");
					xxtEntity.setFromId(uid);
					homeWkDao.update(xxtEntity);
				} else if (fid.equals("104")) {// 聊天
					homeWkDao.delete(xxtEntity);
				} else if(fid.equals(String.valueOf(105))){//成绩单
					// uid is passed as the last argument, which clearMainPager stores as fromId.
					clearMainPager(xxtEntity, 105, "成绩单", "查看成绩单", uid);
				}
			}
		} else {
			homeWkDao.delete(xxtEntity);
		}

	}

	/**
	 * 清空主页某一功能项的消息
	 * 
	 * @param xxtEntity
	 * @param funtionId
	 *            功能码
	 * @param name
	 *            功能名称
	 * @param content
	 *            功能对应的内容
	 * @throws SQLException
	 */
	private void clearMainPager(XXTEntity xxtEntity, int funtionId,
			String name, String content, String mid) throws SQLException {
		// Applies the same reset as the inline branches: zero count, not top, no failure flag,
		// empty time and direction 1, with fromId taken from the last parameter. The row is then
		// written back with one update.
		xxtEntity.setFunctionId(String.valueOf(funtionId));
		xxtEntity.setClassName(name);
		xxtEntity.setContent(content);
		xxtEntity.setReadableSize(0);
		xxtEntity.setTop(false);
		xxtEntity.setFailureMsg(false);
		xxtEntity.setTime("");
		xxtEntity.setFromId(mid);
		xxtEntity.setDirection(1);
		homeWkDao.update(xxtEntity);
	}

	/**
	 * 搜索消息
	 * 
	 * @param key
	 * @return
	 * @throws SQLException
	 */
	public List<XXTEntity> searchMsg(String key, String uId)
			throws SQLException {
		QueryBuilder qb = homeWkDao.queryBuilder();
		// The key is wrapped in % for a substring LIKE, so any % or _ inside key also act as
		// wildcards; results are sorted by time in ascending order, oldest first.
		qb.where().like("content", "%" + key + "%").or()
				.like("className", "%" + key + "%").and().eq("uId", uId);
		qb.orderBy("time", true);
		return qb.query();
	}

	/**
	 * 判断主页是否有未读信息的条数
	 * 
	 * @param uId
	 * @return
	 * @throws SQLException
	 */
	public boolean isNoReadMsg(String uId) throws SQLException {
		XXTEntity x = null;
		QueryBuilder qb = homeWkDao.queryBuilder();
		// Fetches at most one row with readableSize greater than 0; finding one is enough to
		// return true.
		qb.where().eq("uId", uId).and().gt("readableSize", 0);
		x = (XXTEntity) qb.queryForFirst();
		boolean havenoread = false;
		if (x != null) {
			havenoread = true;
		}
		return havenoread;
	}

	// ---------------------------------------------------
	// 已发送的消息置顶处理--------------------------------------------------//

	/**
	 * 置顶的用户id是否存在的Id
	 * 
	 * @param topUserId
	 * @return
	 * @throws SQLException
	 */
	public XXTEntity findTopUserIdMsg(String topUserId, int mid, boolean chat)
			throws SQLException {
		QueryBuilder qb = homeWkDao.queryBuilder();
		// With chat true, the first row from that sender is returned whatever its mId; otherwise
		// mId must match as well.
		if (chat) {
			qb.where().eq("fromId", topUserId);
		} else {
			qb.where().eq("fromId", topUserId).and().eq("mId", mid);
		}

		return (XXTEntity) qb.queryForFirst();
	}

	public void setSid(String whoId, String myId, String sid)
			throws SQLException {
		QueryBuilder qb = homeWkDao.queryBuilder();
		Where<String, String> where = qb.where();
		where.and(where.eq("direction", 1), where.eq("fromId", whoId),
				where.eq("uId", myId), where.eq("userType", "0"));
		List<XXTEntity> xxts = qb.query();
		for (XXTEntity c : xxts) {
			c.setSid(sid);
			homeWkDao.update(c);
		}
	}

	/**
	 * Writes the whole entity back by its id; errors are printed and not rethrown.
	 */
	public void UpdateXXTEntity(XXTEntity x) {
		try {
			homeWkDao.update(x);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public XXTEntity findEntity(String functionId, String uid)
			throws SQLException {
		QueryBuilder qb = homeWkDao.queryBuilder();
		// Returns the first row of the user for the function, whatever its direction or sender.
		qb.where().eq("functionId", functionId).and().eq("uId", uid);
		return (XXTEntity) qb.queryForFirst();
	}

	public void insertEntity(XXTEntity x) {
		try {
			homeWkDao.create(x);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns only the first row for the user, or null if the user has none; it does not return a
	 * list.
	 */
	public XXTEntity findAllEntity(String uid) throws SQLException {
		QueryBuilder qb = homeWkDao.queryBuilder();
		qb.where().eq("uId", uid);
		return (XXTEntity) qb.queryForFirst();
	}

	/**
	 * 更新Msgid没有Msgid的数据
	 * 
	 * @param mid
	 *            消息mId
	 * @param msgId
	 *            消息Id
	 */
	public void upDateEntity(String mid, String msgId) throws SQLException {
		QueryBuilder qb = homeWkDao.queryBuilder();
		// Sets msgId on the first row whose mId matches; if no row matches, nothing changes.
		qb.where().eq("mId", mid);
		XXTEntity entity = (XXTEntity) qb.queryForFirst();
		if (entity != null) {
			entity.setMsgId(msgId);
			homeWkDao.update(entity);
		}
	}

	/**
	 * sqlhelper close db
	 */
	public void close() {
		sqlhelper.close();

	}

}
