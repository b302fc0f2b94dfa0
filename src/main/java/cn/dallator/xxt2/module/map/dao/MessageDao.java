/*
 * Stores and queries ChatMessage rows through an ORMLite Dao that is taken from
 * DBHelper.getHomeWkDataDao() when the object is built. The conversation queries share one filter:
 * rows owned by account uId whose (fromId, toId) is (A, B) or (B, A). Other methods filter on
 * direction, msgStatic and Read. Direction 1 is used with toId for messages sent to another user,
 * and direction 0 is used with fromId for messages received. Callers reach it through getInstance,
 * and the write helpers first locate a row with findMsgByMsgId, then update it in place.
 */
package cn.dallator.xxt2.module.map.dao;

import android.content.Context;

import cn.dallator.xxt2.framework.db.DBHelper;
import cn.dallator.xxt2.module.chat.entity.ChatMessage;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

/**
 * 处理消息数据的基本增删改查
 */
public class MessageDao {
	private DBHelper dbHelper;
	private Dao dao;

	/**
	 * Created on the first getInstance call and returned unchanged by later calls, whatever
	 * Context those calls pass.
	 */
	public static MessageDao instance;


	/**
	 * 单例模式
	 */

	public static MessageDao getInstance(Context context) {
		if (instance == null) {
			synchronized (MessageDao.class) {
				instance = new MessageDao(context, null);
			}
		}

		return instance;
	}

	public Dao getMsgDao() {
		return dao;
	}

	public DBHelper getDBHelper() {
		return dbHelper;
	}

	public MessageDao(Context context, DBHelper dHelper) {
		// The DBHelper is built from the context. If getHomeWkDataDao throws, the error is only
		// printed and dao stays null, so later queries fail with NullPointerException.
		dbHelper = new DBHelper(context);

		try {
			dao = dbHelper.getHomeWkDataDao();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 消息数据的分页查询
	 */
	public List<ChatMessage> findAllMsgLast(Dao<ChatMessage, ?> homeWkDao,
			String userA, String userB, String uId, long startRow, long LIMIT)
			throws SQLException {

		QueryBuilder qb = dao.queryBuilder();
		// The nested calls build uId = ? AND ((fromId = A AND toId = B) OR (fromId = B AND toId =
		// A)), which covers both directions of one conversation.
		Where<String, String> where = qb.where();
		where.and(where.eq("uId", uId), where.or(
				where.and(
						// 消息A发给B
						where.eq("fromId", userA), where.eq("toId", userB)),

				where.and(
						// 消息B发给A
						where.eq("fromId", userB), where.eq("toId", userA))

				));
		// offset is a row count, not a page number. With startRow 40 and LIMIT 20 it returns rows
		// 41-60, oldest first, because time is sorted ascending.
		qb.limit(LIMIT);
		qb.offset(startRow);
		qb.orderBy("time", true);
		return qb.query();
	}

	/**
	 * 分页查询两人之间的消息，每页20条
	 */
	public List<ChatMessage> findAllMsg(Dao<ChatMessage, ?> homeWkDao,
			String userA, String userB, String uId, long startRow)
			throws SQLException {

		QueryBuilder qb = dao.queryBuilder();
		Where<String, String> where = qb.where();
		where.and(where.eq("uId", uId), where.or(
				where.and(
						// 消息A发给B
						where.eq("fromId", userA), where.eq("toId", userB)),

				where.and(
						// 消息B发给A
						where.eq("fromId", userB), where.eq("toId", userA))

				));
		// The page size is fixed at 20: startRow 0 returns messages 1-20 and startRow 20 returns
		// 21-40.
		qb.limit(20L);
		qb.offset(startRow);
		qb.orderBy("time", true);
		return qb.query();
	}

	/**
	 * 获取两人之间的消息记录的数量
	 */
	public int MsgSize(Dao<ChatMessage, ?> homeWkDao, String userA,
			String userB, String uId) throws SQLException {

		QueryBuilder qb = dao.queryBuilder();
		Where<String, String> where = qb.where();
		where.and(where.eq("uId", uId), where.or(
				where.and(
						// 消息A发给B
						where.eq("fromId", userA), where.eq("toId", userB)),

				where.and(
						// 消息B发给A
						where.eq("fromId", userB), where.eq("toId", userA))

				));

		// Counts by loading every matching row and taking the list size, so the cost grows with
		// the length of the conversation.
		return qb.query().size();
	}

	/**
	 * 添加消息，已存在相同消息id时不添加
	 *
	 * @return 是否添加成功
	 */
	public boolean insertMsg(Dao<ChatMessage, ?> homeWkDao, ChatMessage cMsg) {
		ChatMessage c;
		boolean canSend = false;
		try {
			// Duplicates are detected by msgId within the same uId. If a match exists nothing is
			// written and false is returned. An SQLException also leads to false.
			c = findMsgByMsgId(dao, cMsg.getMsgId(), cMsg.getuId());
			if (c == null) {
				dao.create(cMsg);
				canSend = true;
			} else {
				canSend = false;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return canSend;
	}

	public void updateMsgStatic(Dao<ChatMessage, ?> homeWkDao,
			String originalMsgId, int msgStatic, String uid, String serverMsgid)
					throws SQLException {
		ChatMessage c;
		// Looks the row up by its local msgId and then replaces that id with the server's, so
		// later lookups of this message must use serverMsgid.
		c = findMsgByMsgId(dao, originalMsgId, uid);
		if (c != null) {
			// 设置当前消息发送状态
			c.setMsgStatic(msgStatic);
			try {
				c.setMsgId(serverMsgid);
			} catch (NullPointerException e) {
				System.out.println("捕获服务器消息id=" + serverMsgid);
			}
			dao.update(c);
		}

	}

	public void updateMsgFileUrl(Dao<ChatMessage, ?> homeWkDao, String msgId,
			String fileUrl, String uId) throws SQLException {
		ChatMessage c;
		c = findMsgByMsgId(dao, msgId, uId);
		if (c != null) {
			c.setFileUrl(fileUrl);
		}
		dao.update(c);
	}

	public List<ChatMessage> findOtherHomeWork(Dao<ChatMessage, ?> homeWkDao,
			String sid) throws SQLException {

		QueryBuilder qb = dao.queryBuilder();
		return qb.query();
	}

	public ChatMessage findMsgByMsgId(Dao<ChatMessage, ?> homeWkDao,
			String msgId, String uId) throws SQLException {

		QueryBuilder qb = dao.queryBuilder();
		// Returns the first row matching both msgId and uId, or null when nothing matches.
		qb.where().eq("msgId", msgId).and().eq("uId", uId);
		return (ChatMessage) qb.queryForFirst();
	}

	/**
	 * 删除两人之间的全部聊天记录
	 */
	public void delAllMsgById(Dao<ChatMessage, ?> homeWkDao, String meid,
			String heId, String uId) throws SQLException {

		QueryBuilder qb = dao.queryBuilder();
		Where<String, String> where = qb.where();
		where.and(where.eq("uId", uId), where.or(
				where.and(
						// 消息A发给B
						where.eq("fromId", meid), where.eq("toId", heId)),

				where.and(
						// 消息B发给A
						where.eq("fromId", heId), where.eq("toId", meid))

				));
		// Loads every matching row first, then deletes them together as one collection.
		dao.delete(qb.query());
	}

	/**
	 * 获取有联系人的所有用户id
	 */
	public List<ChatMessage> findUserId(Dao<ChatMessage, ?> homeWkDao,
			String myId) throws SQLException {
		QueryBuilder qb = dao.queryBuilder();
		Where<String, String> where = qb.where();
		where.and(where.eq("direction", 0), where.eq("uId", myId));
		return qb.query();
	}

	/**
	 * 获取某一个用户发送失败的消息
	 */
	public ChatMessage findFailueMsgByUserId(Dao<ChatMessage, ?> homeWkDao,
			String whoId) throws SQLException {
		QueryBuilder qb = dao.queryBuilder();
		Where<String, String> where = qb.where();
		where.and(where.eq("direction", 1), where.eq("toId", whoId),
				// 发送失败
				where.eq("msgStatic", 0));

		return (ChatMessage) qb.queryForFirst();
	}

	/**
	 * 查找发给这个用户的最后一条消息
	 */
	public ChatMessage findLastIsFailueMsgByUserId(
			Dao<ChatMessage, ?> homeWkDao, String whoId) throws SQLException {
		QueryBuilder qb = dao.queryBuilder();
		Where<String, String> where = qb.where();
		where.and(where.eq("direction", 1), where.eq("toId", whoId));

		// Descending mId makes queryForFirst return the newest message sent to whoId, whatever its
		// status.
		qb.orderBy("mId", false);
		return (ChatMessage) qb.queryForFirst();
	}

	/**
	 * 查找指定人的所有消息
	 */
	public List<ChatMessage> findThisUserAllMsg(Dao<ChatMessage, ?> homeWkDao,
			String fromId, String myId) throws SQLException {

		QueryBuilder qb = dao.queryBuilder();
		Where<String, String> where = qb.where();
		where.and(where.eq("direction", 0), where.eq("fromId", fromId),
				where.eq("uId", myId));

		return qb.query();
	}

	/**
	 * 查找指定人的最后一条消息
	 */
	public ChatMessage findThisUserLastMsg(Dao<ChatMessage, ?> homeWkDao,
			String fromId, String myId) throws SQLException {

		QueryBuilder qb = dao.queryBuilder();
		Where<String, String> where = qb.where();
		where.and(where.eq("direction", 0), where.eq("fromId", fromId),
				where.eq("uId", myId));

		qb.orderBy("mId", false);
		// Same filter as findThisUserAllMsg, ordered by descending mId so that the first row is
		// the latest received message.
		return (ChatMessage) qb.queryForFirst();
	}

	// 设置消息已经读取
	public void UpdateReadStatic(Dao<ChatMessage, ?> homeWkDao, String msgId,
			String uId) throws SQLException {
		ChatMessage c;
		c = findMsgByMsgId(dao, msgId, uId);
		if (c != null) {
			// Read 0 means read and 1 means unread, matching the filters used in the unread-count
			// queries.
			c.setRead(0);
		}
		dao.update(c);
	}

	public void clearMsgReadAbleSize(Dao<ChatMessage, ?> homeWkDao,
			String fromId, String userType, String uId)
					throws SQLException {

		QueryBuilder qb = dao.queryBuilder();
		Where<String, String> where = qb.where();
		where.and(where.eq("fromId", fromId),
				where.eq("uId", uId),
				// 未读状态
				where.eq("Read", 1));

		// Each unread row from fromId for uId is set to read and written back one at a time.
		List<ChatMessage> cs = qb.query();
		for (ChatMessage c : cs) {
			if (c != null) {
				c.setRead(0);
				dao.update(c);
			}
		}
	}

	// 获取该人的未读消息数
	public int FindAllNoReadSizeByUserId(
			Dao<ChatMessage, ?> homeWkDao, String whoId, String myId) throws SQLException {
		QueryBuilder qb = dao.queryBuilder();
		Where<String, String> where = qb.where();
		where.and(where.eq("direction", 0),
				where.eq("fromId", whoId), where.eq("uId", myId),
				where.eq("Read", 1));

		return qb.query().size();
	}

	// 通过UID 来查询
	public int FindAllNoReadSizeByUserIdEx(
			Dao<ChatMessage, ?> homeWkDao, String myId) throws SQLException {
		QueryBuilder qb = dao.queryBuilder();
		Where<String, String> where = qb.where();
		where.and(where.eq("direction", 0),
				where.eq("uId", myId),
				where.eq("Read", 1));

		// Total of unread received messages for myId, across all senders.
		return qb.query().size();
	}

	// 将该人发来的未读消息全部设为已读
	public void UpdateAllReadByUserId(Dao<ChatMessage, ?> homeWkDao,
			String whoId, String myId) throws SQLException {
		QueryBuilder qb = dao.queryBuilder();
		Where<String, String> where = qb.where();
		where.and(where.eq("direction", 0),
				where.eq("fromId", whoId), where.eq("uId", myId),
				where.eq("Read", 1));

		List<ChatMessage> cs = qb.query();
		for (ChatMessage c : cs) {
			// Each row is looked up again by msgId through UpdateReadStatic, which updates the
			// first row with that msgId and uId.
			UpdateReadStatic(dao, c.getMsgId(), myId);
		}
	}

	public void delOneMSG(Dao<ChatMessage, ?> homeWkDao, int mid)
			throws SQLException {
		QueryBuilder qb = dao.queryBuilder();
		qb.where().eq("mId", mid);
		// Deletes the first row whose mId equals mid.
		dao.delete((ChatMessage) qb.queryForFirst());
	}

	// 将之前发送中的消息全部设为失败的
	public void SetAllMsgFalureStatic(Dao<ChatMessage, ?> homeWkDao, String toId,
			String uId) throws SQLException {
		QueryBuilder qb = dao.queryBuilder();
		Where<String, String> where = qb.where();
		where.and(
				// 发给另外一个人
				where.eq("direction", 1),
				where.eq("toId", toId),
				where.eq("uId", uId),
				// 发送中
				where.eq("msgStatic", 2));

		// Every message from uId to toId still in the sending state (2) is switched to failed (0)
		// and written back.
		List<ChatMessage> chatMessages = qb.query();
		for (ChatMessage c : chatMessages) {
			c.setMsgStatic(0);
			dao.update(c);
		}
	}

	public void setSid(Dao<ChatMessage, ?> homeWkDao, String toId, String uId,
			String sid) throws SQLException {
		QueryBuilder qb = dao.queryBuilder();
		Where<String, String> where = qb.where();
		where.and(where.eq("direction", 0),
				where.eq("fromId", toId),
				where.eq("uId", uId),
				where.eq("userType", "0"));

		// Writes sid on every received message from toId for uId whose userType is the string "0".
		List<ChatMessage> chatMessages = qb.query();
		for (ChatMessage c : chatMessages) {
			c.setSid(sid);
			dao.update(c);
		}
	}

	public void clearDao() {
		// After this call every query method on this instance throws NullPointerException, because
		// the methods use this field and not their Dao argument.
		dao = null;

	}

}
