/*
 * Stores and queries chat messages in one local ORMLite table, with each row scoped by an owner
 * id, uId. Conversation queries match two ids as sender and receiver in either order. Per the
 * method comments, direction 0 marks received rows and 1 marks sent rows, msgStatic tracks send
 * state, and Read is 1 while a message is unread. Lookups by msgId and uId feed the insert and
 * update methods. Those methods load rows, change fields and write them back one at a time.
 */
package cn.dallator.xxt2.module.chat.biz;

import android.content.Context;

import cn.dallator.xxt2.common.App;
import cn.dallator.xxt2.framework.db.DBHelper;
import cn.dallator.xxt2.module.chat.entity.ChatMessage;
import cn.dallator.xxt2.module.common.helper.PreferencesHelper;
import cn.dallator.xxt2.module.map.dao.MessageDao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

public class ChatBiz 
{
	/**
	 * Each query and write below uses this field, which the constructor fills once.
	 */
	private Dao dao;
	private DBHelper sqlhelper ;
	private PreferencesHelper helper;
	
	public ChatBiz(Context context) 
	{
		sqlhelper = MessageDao.getInstance(context).getDBHelper();
		// If getHomeWkDataDao throws SQLException, the trace is printed and dao stays null, so
		// later calls end in NullPointerException.
		try {
			dao=sqlhelper.getHomeWkDataDao();
		} catch (SQLException e) 
		{
			e.printStackTrace();
		}
		helper = App.getInstance().getHelper();
	}
	
	/**
	 * 分页查询两人之间的聊天消息
	 * @param homeWkDao
	 * @return
	 * @throws SQLException
	 */
	public List<ChatMessage> findAllMsgLast(Dao<ChatMessage,?> homeWkDao,String fromid,String toid,String uid ,long OffSet ,long limits) throws SQLException
	{
		// Matches rows owned by uid in which the two ids are sender and receiver in either order,
		// so both sides of one conversation come back together.
		QueryBuilder qb = dao.queryBuilder();
		Where<String, String> wh = qb.where();
		//里面没参数  外面带AND   外面带OR
		wh.and(wh.eq("uId",uid),
				wh.or(
				wh.and(wh.eq("fromId", fromid),
				wh.eq("toId", toid)),
				wh.and(wh.eq("fromId", toid),
				wh.eq("toId", fromid))
				));
	    // Pages in ascending time: offset 40 with limit 20 returns the 41st to 60th message.
	    qb.limit(limits);
	    qb.offset(OffSet);
	    qb.orderBy("time", true);
		
		return qb.query();
	}
	
	/**
	 * 分页查询两人之间的聊天消息（每页20条）
	 * @param homeWkDao
	 * @return
	 * @throws SQLException
	 */
	public List<ChatMessage> findAllMsg(Dao<ChatMessage,?> homeWkDao,String fromid,String toid,String uid,long OffSet) throws SQLException
	{
		// Uses the same filter as findAllMsgLast with the page size fixed at 20: offset 0 gives
		// the 20 oldest messages.
		QueryBuilder qb = dao.queryBuilder();
		Where<String, String> wh = qb.where();
		//里面没参数  外面带AND   外面带OR
		wh.and(wh.eq("uId",uid),
				wh.or(
				wh.and(wh.eq("fromId", fromid),
				wh.eq("toId", toid)),
				wh.and(wh.eq("fromId", toid),
				wh.eq("toId", fromid))
				));
	    qb.limit((long) 20);
	    qb.offset(OffSet);
	    qb.orderBy("time", true);
		
		return qb.query();
	}
	
	/**
	 * 查询两人之间的全部聊天消息 no  Limit
	 * @param homeWkDao
	 * @return
	 * @throws SQLException
	 */
	public List<ChatMessage> findAllMsgEx(Dao<ChatMessage,?> homeWkDao,String fromid,String toid,String uid) throws SQLException
	{
		QueryBuilder qb = dao.queryBuilder();
		Where<String, String> wh = qb.where();
		//里面没参数  外面带AND   外面带OR
		wh.and(wh.eq("uId",uid),
				wh.or(
				wh.and(wh.eq("fromId", fromid),
				wh.eq("toId", toid)),
				wh.and(wh.eq("fromId", toid),
				wh.eq("toId", fromid))
				));
	    // Without limit or offset, the whole conversation is loaded into memory.
	    qb.orderBy("time", true);
		return qb.query();
	}
	
	/**
	 * 两人之间的聊天消息数量
	 * @param homeWkDao
	 * @return
	 * @throws SQLException
	 */
	public int MsgSize(Dao<ChatMessage,?> homeWkDao,String fromid,String toid,String uid) throws SQLException
	{
		QueryBuilder qb = dao.queryBuilder();
		Where<String, String> wh = qb.where();
		//里面没参数  外面带AND   外面带OR
		wh.and(wh.eq("uId",uid),
				wh.or(
				wh.and(wh.eq("fromId", fromid),
				wh.eq("toId", toid)),
				wh.and(wh.eq("fromId", toid),
				wh.eq("toId", fromid))
				));
		// Counts by loading every matching row and taking the list size.
		return qb.query().size();
	}
	
	/**
	 * 添加单Msg
	 * @param homeWkDao
	 * @return
	 */
	public boolean insertMsg(Dao<ChatMessage,?> homeWkDao , ChatMessage cMsg)
	{
		boolean isSave = false;
		// The msgId and uId pair is checked first, so a message already stored returns false and
		// is not created again; a SQLException also returns false after the trace is printed.
		try {
			ChatMessage msg = findMsgByMsgId(dao, cMsg.getMsgId(), cMsg.getuId());
			if(msg == null)
			{
				dao.create(cMsg);//添加到本地
				isSave = true;
			}
			else
				isSave = false;
		} catch (SQLException e) 
		{
			e.printStackTrace();
		}
		return isSave;
	}
	
	
	/**
	 * 更新記錄
	 */
	public void updateMsgStatic(Dao<ChatMessage,?> homeWkDao , String originalMsgId,int msgStatic,String uId  , String serverMsgid) throws SQLException
	{
		// Looks the row up by its local msgId and then replaces that id with the server's, so
		// later lookups for this message must use serverMsgid.
		ChatMessage c = findMsgByMsgId(dao, originalMsgId, uId);
		if(c!=null)
		{
			c.setMsgStatic(msgStatic);
			try
			{
				c.setMsgId(serverMsgid);
			}catch(NullPointerException e)
			{
				System.out.println("捕获服务器消息id="+serverMsgid);
			}
			dao.update(c);
		}
	}
	
	/**
	 * 更新記錄
	 */
	public void updateMsgFileUrl(Dao<ChatMessage,?> homeWkDao , String originalMsgId,String fileurl,String uId) throws SQLException
	{
		ChatMessage c;
		c = findMsgByMsgId(dao, originalMsgId, uId);
		if(c!=null)
			{
				c.setFileUrl(fileurl);
			}
		dao.update(c);
	
	}
	
	/**
	 * 查询全部消息
	 * @param homeWkDao
	 * @return
	 * @throws SQLException
	 */
	public List<ChatMessage> findOtherHomeWork(Dao<ChatMessage,?> homeWkDao,String Sid) throws SQLException
	{
		QueryBuilder qb = dao.queryBuilder();
		return qb.query();
	}
	
	
	/**
	 * 根据MSGID查询 MSG
	 * @param homeWkDao
	 * @return
	 * @throws SQLException
	 */
	public ChatMessage findMsgByMsgId(Dao<ChatMessage,?> homeWkDao,String msgId , String uId) throws SQLException
	{
		ChatMessage hd = null;
		QueryBuilder qb = dao.queryBuilder();
		// Requires equality on both msgId and uId; queryForFirst returns null when nothing
		// matches, which insertMsg and the update methods test for.
		qb.where().eq("msgId", msgId).and().eq("uId",uId);
		hd = (ChatMessage) qb.queryForFirst();
	
		return hd;
	}
	
	
	/**
	 * 删除MSG
	 * @param homeWkDao
	 * @throws SQLException
	 */
	public void delAllMsgById(Dao<ChatMessage,?> homeWkDao,String meid ,String heId , String uid) throws SQLException
	{
		QueryBuilder qb = dao.queryBuilder();
		Where<String, String> wh = qb.where();
		// Deletes both directions of the conversation between meid and heId for owner uid by
		// loading the matching rows and passing the list to delete.
		wh.and(wh.eq("uId",uid),
				wh.or(
				wh.and(wh.eq("fromId", meid),
				wh.eq("toId", heId)),
				wh.and(wh.eq("fromId", heId),
				wh.eq("toId", meid))
				));
		dao.delete(qb.query());
	}
	
	/**
	 * 查询收到的消息
	 * @param homeWkDao
	 * @return
	 * @throws SQLException
	 */
	public List<ChatMessage> findUserId(Dao<ChatMessage,?> homeWkDao , String myId) throws SQLException
	{
		QueryBuilder qb = dao.queryBuilder();
		 Where<String, String> where = qb.where();
		 where.and(
				 where.eq("direction", 0),
				 where.eq("uId",myId)
			   );
		
		return qb.query();
	}
	
	
	/**
	 * 查询发给某人的失败消息
	 * @param homeWkDao
	 * @return
	 * @throws SQLException
	 */
	public ChatMessage findFailueMsgByUserId(Dao<ChatMessage,?> homeWkDao,String whoId) throws SQLException
	{
		QueryBuilder qb = dao.queryBuilder();
		// With no ordering and no uId filter, the database decides which failed message comes back
		// when several match.
		Where<String, String> where = qb.where();
		where.and(
				where.eq("direction", 1),where.eq("toId", whoId),where.eq("msgStatic",0)
		 );
		return (ChatMessage) qb.queryForFirst();
	
	}
	
	/**
	 * 查询发给某人的最后一条消息
	 * @param homeWkDao
	 * @return
	 * @throws SQLException
	 */
	public ChatMessage findLastIsFailueMsgByUserId(Dao<ChatMessage,?> homeWkDao,String whoId) throws SQLException
	{
		QueryBuilder qb = dao.queryBuilder();
		Where<String, String> where = qb.where();
		where.and(
				where.eq("direction", 1),where.eq("toId", whoId)
		 );
		
		// Descending mId puts the largest mId first, so this returns that sent message whatever
		// its msgStatic.
		qb.orderBy("mId", false);
		return (ChatMessage) qb.queryForFirst();
	
	}
	
	/**
	 * //根據一個用戶來顯示裡面的message
	 * @param homeWkDao
	 * @param fromId
	 * @param myId
	 * @return
	 * @throws SQLException
	 */
	public List<ChatMessage> findThisUserAllMsg(Dao<ChatMessage,?> homeWkDao,String fromId,String myId) throws SQLException
	{
		QueryBuilder qb = dao.queryBuilder();
		// Only messages from fromId to the owner match, not the owner's replies.
		Where<String, String> where = qb.where();
		where.and(
				where.eq("direction", 0),
				
				where.eq("fromId",fromId),
				where.eq("uId", myId)
			   );
		return qb.query();
	}
	
	
	/**
	 * //根據一個用戶來顯示最後 的一條最新的message 1）只要這個人的消息  不要自已的消息
	 * @param homeWkDao
	 * @param fromId
	 * @param myId
	 * @return
	 * @throws SQLException
	 */
	public ChatMessage findThisUserLastMsg(Dao<ChatMessage,?> homeWkDao,String fromId,String myId) throws SQLException
	{
		QueryBuilder qb = dao.queryBuilder();
		Where<String, String> where = qb.where();
		where.and(
				where.eq("direction", 0),
				
				where.eq("fromId",fromId),
				where.eq("uId", myId)
			   );
		// Largest mId first, so this is the received row with the highest mId.
		qb.orderBy("mId", false);
		return (ChatMessage) qb.queryForFirst();
	}
	
	
	/**
	 * 更新記錄(阅读状态)
	 * @throws SQLException 
	 */
	public void UpdateReadStatic(Dao<ChatMessage,?> homeWkDao,String msgId , String uid) throws SQLException 
	{
		ChatMessage c;
		c = findMsgByMsgId(dao, msgId, uid);
		if(c!=null)
		{
			// Setting 0 marks the message read; the unread counts below look for 1.
			c.setRead(0);
		}
		dao.update(c);
	}
	
	
	/**
	 * 清空未读数目
	 */
	public void clearMsgReadAbleSize(Dao<ChatMessage,?> homeWkDao,String fromId ,String functionId , String uid) throws SQLException 
	{
		QueryBuilder qb = dao.queryBuilder();
		// Unlike UpdateAllReadByUserId, this has no direction filter and updates each row directly
		// instead of looking it up again.
		Where<String, String> where = qb.where();
		where.and(
				where.eq("fromId",fromId),
				where.eq("uId", uid),
				where.eq("Read", 1)
			   );
		List<ChatMessage> cs;
		cs = qb.query();
		for(ChatMessage c : cs)
		{
			if(c!=null)
			{
				c.setRead(0);
				dao.update(c);
			}
		}
	}
	
	/**
	 * //根據一個用戶來查  未读消息 返回 数量(不显示自已的)
	 * @param homeWkDao
	 * @param whoId
	 * @param myId
	 * @return
	 * @throws SQLException
	 */
	public int FindAllNoReadSizeByUserId(Dao<ChatMessage,?> homeWkDao,String whoId,String myId) throws SQLException
	{
		QueryBuilder qb = dao.queryBuilder();
		Where<String, String> where = qb.where();
		where.and(
				where.eq("direction", 0),
				
				where.eq("fromId",whoId),
				where.eq("uId", myId),
				where.eq("Read", 1)
			   );
		// Counts unread received rows in memory, so a sender with 5 unread returns 5.
		return qb.query().size();
	}
	
	/**
	 * (所有人)未读消息 返回 数量(不显示自已的)
	 * @param homeWkDao
	 * @param myId
	 * @return
	 * @throws SQLException
	 */
	public int FindAllNoReadSizeByUserIdEx(Dao<ChatMessage,?> homeWkDao,String myId) throws SQLException
	{
		QueryBuilder qb = dao.queryBuilder();
		Where<String, String> where = qb.where();
		where.and(
				where.eq("direction", 0),
				
				where.eq("uId", myId),
				where.eq("Read", 1)
			   );
		return qb.query().size();
	}
	
	/**
	 * //根據一個用戶來查  未读消息 然后全部 置为已读消息状态
	 * @param homeWkDao
	 * @param whoId
	 * @param myId
	 * @throws SQLException
	 */
	public void UpdateAllReadByUserId(Dao<ChatMessage,?> homeWkDao,String whoId,String myId) throws SQLException
	{
		QueryBuilder qb = dao.queryBuilder();
		Where<String, String> where = qb.where();
		where.and(
				where.eq("direction", 0),
				
				where.eq("fromId",whoId),
				where.eq("uId", myId),
				where.eq("Read", 1)
			   );
		List<ChatMessage> cs;
		cs = qb.query();
		for(ChatMessage c : cs)
		{
			// Each row is fetched again by msgId and uId inside UpdateReadStatic, costing one
			// extra query per unread message.
			UpdateReadStatic(dao, c.getMsgId(), myId);
		}
	}
	
	/**
	 * 刪除一条记录
	 * @throws SQLException 
	 */
	public void delOneMSG(Dao<ChatMessage,?> homeWkDao ,int mid ) throws SQLException
	{
		QueryBuilder qb = dao.queryBuilder();
		qb.where().eq("mId", mid);
		dao.delete((ChatMessage) qb.queryForFirst());
	}
	
	
	/**
	 * 置为正在发送的消息 为失败（如果有就设置为0）
	 * @throws SQLException 
	 */
	public void SetAllMsgFalureStatic(Dao<ChatMessage,?> homeWkDao,String whoId , String myId) throws SQLException
	{
		QueryBuilder qb = dao.queryBuilder();
		Where<String, String> where = qb.where();
		where.and(
				where.eq("direction", 1),
				where.eq("toId",whoId),
				where.eq("uId", myId),
				where.eq("msgStatic", 2)
			   );
		List<ChatMessage> chatMessages = qb.query();
		for(ChatMessage c : chatMessages)
		{
			c.setMsgStatic(0);
			dao.update(c);
		}
	}
	

	/**
	 * 存入真实的角色表示
	 * @throws SQLException 
	 */
	public void setSid(Dao<ChatMessage,?> homeWkDao,String whoId,String myId,String sid) throws SQLException
	{
		QueryBuilder qb = dao.queryBuilder();
		Where<String, String> where = qb.where();
		where.and(
				where.eq("direction",0),
				where.eq("fromId",whoId),
				where.eq("uId", myId),
				where.eq("userType","0")
				);
		
		List<ChatMessage> chatMessages = qb.query();
		for(ChatMessage c : chatMessages)
		{
			c.setSid(sid);
			dao.update(c);
		}
	}
	
	
	
	/**
	 * 释放dao
	 */
	public void releaseDao()
	{
		// Later calls on this object would dereference the null dao, so this must be called last.
		dao = null;
	}
}
