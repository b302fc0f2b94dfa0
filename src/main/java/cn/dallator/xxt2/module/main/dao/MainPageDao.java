/*
 * Stores and looks up the rows of the main message list through an ORMLite Dao over XXTEntity,
 * which the constructor takes from its own DBHelper. Most lookups filter on functionId together
 * with a user column (uId, fromId or receverId) and on direction. Direction 0 is written by the
 * sending path and 1 by the receiving path. The insert methods first look for a matching row and
 * update it in place, and otherwise create a new one. delOneMSG mostly resets a function's row to
 * its default title and hint rather than removing it. Callers share one object through
 * getInstance.
 */
package cn.dallator.xxt2.module.main.dao;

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

public class MainPageDao {
	/**
	 * Created in the constructor; close() closes it.
	 */
	private DBHelper dbHelper;
	/**
	 * Stays null if getMainDataDao throws, and each method that uses it would then throw
	 * NullPointerException.
	 */
	private Dao<XXTEntity, ?> homeWkDao;
	public static MainPageDao instance;
	
	/**
	 * Creates a DBHelper from context and takes the XXTEntity Dao from it; a SQLException here is
	 * only printed.
	 */
	public MainPageDao(Context context, DBHelper dbHelper) {
		this.dbHelper =new DBHelper(context);
		try {
			homeWkDao = this.dbHelper.getMainDataDao();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Creates the shared object on the first call; later calls return it and ignore their context,
	 * so the first caller's context is the one kept.
	 */
	public static MainPageDao getInstance(Context context) {
		if(instance==null){
			synchronized (MessageDao.class) {
				instance = new MainPageDao(context, null);
			}
		}
		return instance;
	}
	
	public Dao getMainMsgDao(){
		return homeWkDao;
	}
	public DBHelper getDBHelper(){
		return dbHelper;
	}

	/**
	 * 收到消息后插入数据库
	 * 
	 * @param xxt
	 * @param uId
	 * @throws SQLException
	 */
	public void insertReciveMsg(XXTEntity xxt, String uId, boolean Recive) throws SQLException {
		// A null xxt is ignored. findOneMsg looks for a row with the same fromId, functionId and
		// uId; if found, it gets xxt's fields, is unpinned, marked direction 1 and updated.
		// Otherwise xxt itself is created with direction 1. SQLExceptions reach the caller.
		if (xxt != null) {
			QueryBuilder<XXTEntity, ?> qb = homeWkDao.queryBuilder();
			XXTEntity x = findOneMsg(xxt.getFromId(), xxt.getFunctionId(), uId);
			if (x != null) {
				x.setClassName(xxt.getClassName());
				x.setContent(xxt.getContent());
				x.setFunctionId(xxt.getFunctionId());
				x.setDrawableId(xxt.getFunctionId());
				x.setFailureMsg(xxt.isFailureMsg());
				x.setFromId(xxt.getFromId());
				x.setTime(xxt.getTime());
				x.setTop(false);
				x.setDirection(1);
				homeWkDao.update(x);
			} else {
				xxt.setDirection(1);
				homeWkDao.create(xxt);
			}
		}
	}
	
	/**
	 * 主要功能模块（发送）
	 * 
	 * @param xxt
	 * @param functionid
	 * @param identityId
	 */
	public void insertSended(XXTEntity xxt,String functionid  ,String identityId,String reciverName) {
		// Looks for the direction-0 row of functionid sent from identityId. If there is one, its
		// content and time are overwritten and reciverName goes into className; otherwise xxt is
		// saved as a new direction-0 row. Errors are only printed, so the caller cannot tell
		// whether the write happened.
		QueryBuilder<XXTEntity, ?> qb = homeWkDao.queryBuilder();
		XXTEntity x = findSendedMsgByFunctionid(functionid, identityId);
		if (x != null) {
			x.setDirection(0);
			x.setContent(xxt.getContent());
			x.setTime(xxt.getTime());
			x.setClassName(reciverName);
			
			try {
				homeWkDao.update(x);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		} else {
			xxt.setDirection(0);
			try {
				homeWkDao.create(xxt);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		
	}
	
	/**
	 * 主要功能模块（接收）
	 * 
	 * @param xxt
	 * @param functionid
	 * @param identityId
	 */
	public void insertRecevied(XXTEntity xxt,String functionid  ,String identityId) {
		// Updates the direction-1 row of functionid addressed to identityId with xxt's className,
		// content and time. Otherwise xxt is created with whatever direction it already carries,
		// since this path does not set one.
		QueryBuilder<XXTEntity, ?> qb = homeWkDao.queryBuilder();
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
			try {
				homeWkDao.create(xxt);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		
	}
	
	public int deleteSendedBySentType(String functionId , String identityId){
		// Returns how many direction-0 rows with this functionId and fromId were removed; the
		// result is 0 both when nothing matched and when the delete threw.
		int delete = 0;
		DeleteBuilder<XXTEntity, ?> deleteBuilder = homeWkDao.deleteBuilder();
		try {
			deleteBuilder.where().eq("functionId", functionId).and().eq("fromId", identityId).and().eq("direction", 0);
			delete = deleteBuilder.delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return delete;
	}
	
	public int deleteReceviedBySentType(String functionId , String identityId){
		// Same as deleteSendedBySentType, but for direction-1 rows matched on receverId.
		int delete = 0;
		DeleteBuilder<XXTEntity, ?> deleteBuilder = homeWkDao.deleteBuilder();
		try {
			deleteBuilder.where().eq("functionId", functionId).and().eq("receverId", identityId).and().eq("direction", 1);
			delete = deleteBuilder.delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return delete;
	}
	
	public XXTEntity findSendedMsgByFunctionid(String functionid ,String identityId){
		// Returns the first match, or null when none matches or the query throws.
		XXTEntity t = null;
		QueryBuilder<XXTEntity, ?> qb = homeWkDao.queryBuilder();
		try {
			qb.where().eq("functionId", functionid).and().eq("direction", 0).and().eq("fromId", identityId);
			t = qb.queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return t;
	}
	
	public XXTEntity findReceviedMsgByFunctionid(String functionid ,String identityId){
		XXTEntity t = null;
		QueryBuilder<XXTEntity, ?> qb = homeWkDao.queryBuilder();
		try {
			// Receiving-side twin of findSendedMsgByFunctionid: direction 1, and the user is
			// matched on receverId instead of fromId.
			qb.where().eq("functionId", functionid).and().eq("direction", 1).and().eq("receverId", identityId);
			t = qb.queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return t;
	}
	
	
	/**
	 * 查找功能消息
	 * 
	 * @param functionid
	 * @param uId
	 * @return
	 */
	public XXTEntity findOneMsgByRecevierId(String functionid ,String uId){
		XXTEntity t = null;
		QueryBuilder<XXTEntity, ?> qb = homeWkDao.queryBuilder();
		try {
			// Only direction-0 rows are matched, keyed on functionId and uId.
			qb.where().eq("functionId", functionid).and().eq("uId", uId).and().eq("direction", 0);
			t = qb.queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return t;
	}
	/**
	 * 收到消息后查找单消息
	 * 
	 * @param fromId
	 * @param functionId
	 * @param uId
	 * @return
	 * @throws SQLException
	 */
	public XXTEntity findOneMsg(String fromId, String functionId, String uId) throws SQLException {
		// This is the key insertReciveMsg uses to decide between update and create; SQLExceptions
		// reach the caller.
		QueryBuilder<XXTEntity, ?> qb = homeWkDao.queryBuilder();
		qb.where().eq("fromId", fromId).and().eq("functionId", functionId).and().eq("uId", uId);
		return qb.queryForFirst();
	}

	/**
	 * 根据消息ID查消息
	 * 
	 * @param msgId
	 * @return
	 * @throws SQLException
	 */
	public XXTEntity findOneMsgByMsgId(String msgId) throws SQLException {
		QueryBuilder<XXTEntity, ?> qb = homeWkDao.queryBuilder();
		qb.where().eq("msgId", msgId);
		return qb.queryForFirst();
	}

	/**
	 * 根据功能名查消息
	 * 
	 * @param functionId
	 * @param uId
	 * @param direction
	 * @return
	 * @throws SQLException
	 */
	public XXTEntity findOneMsgByFunctionId(String functionId, String uId, int direction) throws SQLException {
		QueryBuilder<XXTEntity, ?> qb = homeWkDao.queryBuilder();
		qb.where().eq("functionId", functionId).and().eq("direction", direction).and().eq("uId", uId);
		return qb.queryForFirst();
	}

	/**
	 * 消息模块消息未读数设置为0
	 * 
	 * @param fromId
	 * @param functionId
	 * @param uId
	 * @throws SQLException
	 */
	public void clearMsgReadAbleSize(String fromId, String functionId, String uId) throws SQLException {
		// Only the first matching row gets readableSize 0; no match leaves the table unchanged.
		QueryBuilder<XXTEntity, ?> qb = homeWkDao.queryBuilder();
		qb.where().eq("fromId", fromId).and().eq("functionId", functionId).and().eq("uId", uId);
		XXTEntity xxtEntity = qb.queryForFirst();
		if (xxtEntity != null) {
			xxtEntity.setReadableSize(0);
			homeWkDao.update(xxtEntity);
		}
	}

	/**
	 * 根据用户Id查找所有消息
	 * 
	 * @param uId
	 * @return
	 * @throws SQLException
	 */
	public List<XXTEntity> findAllMsg(String uId) throws SQLException {
		QueryBuilder<XXTEntity, ?> qb = homeWkDao.queryBuilder();
		qb.where().eq("uId", uId);
		// Descending on time; rows whose time was reset to "" by delOneMSG sort after rows with a
		// timestamp.
		qb.orderBy("time", false);
		return qb.query();
	}
	
	/**
	 * 查找全部指定功能消息
	 * @param uId
	 * @param functionIds
	 * @return
	 * @throws SQLException
	 */
	public List<XXTEntity> findAllMsgBy(String uId,List<String> functionIds) throws SQLException{
		// Matches rows of uId whose functionId is 104 or equals one of the first seven entries of
		// functionIds, newest first. The list needs at least seven entries or get throws
		// IndexOutOfBoundsException, and entries after the seventh are ignored.
		QueryBuilder<XXTEntity, ?> qb = homeWkDao.queryBuilder();
		Where where=qb.where();
		where.and(where.eq("uId", uId),
				where.eq("functionId", "104").or()
				.eq("functionId", functionIds.get(0)).or()
				.eq("functionId", functionIds.get(1)).or()
				.eq("functionId", functionIds.get(2)).or()
				.eq("functionId", functionIds.get(3)).or()
				.eq("functionId", functionIds.get(4)).or()
				.eq("functionId", functionIds.get(5)).or()
				.eq("functionId", functionIds.get(6))
		);
		qb.orderBy("time", false);
		return qb.query();
	}

	//查找所有聊天数据
	public List<XXTEntity> findAllMsgByChat(String uId)  {
		// Only chat rows (functionId 104) of uId, newest first; returns null instead of a list
		// when the query throws.
		QueryBuilder<XXTEntity, ?> qb = homeWkDao.queryBuilder();
		List<XXTEntity> result=null;
		Where where=qb.where();
		try {
			where.and(
					where.eq("uId", uId),
					where.eq("functionId", "104"));
			qb.orderBy("time", false);
			result=qb.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * 查找所有除去置顶的用户ID
	 * 
	 * @param uId
	 * @param mid
	 * @return
	 * @throws SQLException
	 */
	public List<XXTEntity> findAllMsgNoTopUserId(String uId, int mid)
			throws SQLException {
		QueryBuilder<XXTEntity, ?> qb = homeWkDao.queryBuilder();
		// notIn with a single value leaves out exactly the rows whose mId equals mid.
		qb.where().eq("uId", uId).and().notIn("mId", mid);
		qb.orderBy("time", false);
		return qb.query();
	}

	/**
	 * 删除一条消息
	 * 
	 * @param x
	 * @param isTeacher
	 * @param uId
	 * @throws SQLException
	 */
	public void delOneMSG(XXTEntity x, boolean isTeacher, String uId, boolean isChat) throws SQLException {
		// In chat mode, rows other than 104 and 108 are found by functionId and uId, so x only
		// supplies the function id. 104 and 108 rows, and every non-chat call, are found by x's
		// mId instead.
		QueryBuilder<XXTEntity, ?> qb = homeWkDao.queryBuilder();
		if(isChat){
			if(!x.getFunctionId().equals("104")&&!x.getFunctionId().equals("108")){
				qb.where().eq("functionId", x.getFunctionId()).and().eq("uId",uId);
			}else{
				qb.where().eq("mId", x.getmId());
			}
		}else{
			qb.where().eq("mId", x.getmId());
		}
		XXTEntity xxtEntity = qb.queryForFirst();
		// If no row matched, xxtEntity is null and getFunctionId throws NullPointerException. Chat
		// deletes remove 104 rows but rewrite other known function rows to their default title and
		// hint, clearing time, unread count, pin and failure flags. A function id without a
		// branch, such as 105 for a teacher, is left as it is. Non-chat calls delete the row
		// outright.
		if (isChat) {
			if (isTeacher) {
				String fid = xxtEntity.getFunctionId();
				if (fid.equals("100")) {
					// The received-notice placeholder gets an empty fromId and direction 1, while
					// the sent-item placeholders below take uId and direction 0.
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
				} else if (fid.equals("101")) {
					xxtEntity.setFunctionId("101");
					xxtEntity.setClassName("已发作业");
					xxtEntity.setContent("查看已发送的作业");
					xxtEntity.setReadableSize(0);
					xxtEntity.setTop(false);
					xxtEntity.setFailureMsg(false);
					xxtEntity.setTime("");
					xxtEntity.setFromId(uId);
					xxtEntity.setDirection(0);
					homeWkDao.update(xxtEntity);
				} else if (fid.equals("102")) {
					xxtEntity.setFunctionId("102");
					xxtEntity.setClassName("已发家校通知");
					xxtEntity.setContent("查看发给家长的通知");
					xxtEntity.setReadableSize(0);
					xxtEntity.setTop(false);
					xxtEntity.setFailureMsg(false);
					xxtEntity.setTime("");
					xxtEntity.setFromId(uId);
					xxtEntity.setDirection(0);
					homeWkDao.update(xxtEntity);
				} else if (fid.equals("103")) {
					xxtEntity.setFunctionId("103");
					xxtEntity.setClassName("已发校内通知");
					xxtEntity.setContent("查看发给老师的通知");
					xxtEntity.setReadableSize(0);
					xxtEntity.setTop(false);
					xxtEntity.setFailureMsg(false);
					xxtEntity.setTime("");
					xxtEntity.setFromId(uId);
					xxtEntity.setDirection(0);
					homeWkDao.update(xxtEntity);
				} else if (fid.equals("106")) {
					xxtEntity.setFunctionId("106");
					xxtEntity.setClassName("已发评价");
					xxtEntity.setContent("查看已发的学生评价");
					xxtEntity.setReadableSize(0);
					xxtEntity.setTop(false);
					xxtEntity.setFailureMsg(false);
					xxtEntity.setTime("");
					xxtEntity.setFromId(uId);
					xxtEntity.setDirection(0);
					homeWkDao.update(xxtEntity);
				} else if (fid.equals("108")) {
					xxtEntity.setFunctionId("108");
					// A 108 row keeps its direction. Here, received ones (1) get unread count 1
					// and sent ones get 0, whereas the non-teacher branch below sets 0 in both
					// cases.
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
					xxtEntity.setFromId(uId);
					homeWkDao.update(xxtEntity);
				} else if (fid.equals("104")) {
					homeWkDao.delete(xxtEntity);
				}
			} else {
				String fid = xxtEntity.getFunctionId();
				if (fid.equals("100")) {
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
				} else if (fid.equals("101")) {
					xxtEntity.setFunctionId("101");
					xxtEntity.setClassName("家庭作业");
					xxtEntity.setContent("查看老师布置的作业");
					xxtEntity.setReadableSize(0);
					xxtEntity.setTop(false);
					xxtEntity.setFailureMsg(false);
					xxtEntity.setTime("");
					xxtEntity.setFromId(uId);
					xxtEntity.setDirection(1);
					homeWkDao.update(xxtEntity);
				} else if (fid.equals("106")) {
					xxtEntity.setFunctionId("106");
					xxtEntity.setClassName("老师评价");
					xxtEntity.setContent("查看老师的评价");
					xxtEntity.setReadableSize(0);
					xxtEntity.setTop(false);
					xxtEntity.setFailureMsg(false);
					xxtEntity.setTime("");
					xxtEntity.setFromId(uId);
					xxtEntity.setDirection(1);
					homeWkDao.update(xxtEntity);
				} else if (fid.equals("108")) {
					xxtEntity.setFunctionId("108");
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
					xxtEntity.setFromId(uId);
					homeWkDao.update(xxtEntity);
				} else if (fid.equals("104")) {
					homeWkDao.delete(xxtEntity);
				}else if(fid.equals(String.valueOf(105))){
					clearMainPager(xxtEntity,105,"成绩单","查看成绩单",uId);
				}
			}
		} else {
			homeWkDao.delete(xxtEntity);
		}
	}

	/**
	 * Turns the row into a placeholder with the given function id, title and hint. fromId is set
	 * to the mid argument (uId when called from delOneMSG) and direction to 1, and the row is then
	 * written.
	 */
	private void clearMainPager(XXTEntity xxtEntity,int funtionId,String name,String content,String mid)throws SQLException{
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
	};
	/**
	 * 搜索消息
	 * 
	 * @param value
	 * @return
	 * @throws SQLException
	 */
	public List<XXTEntity> searchMsg(String value, String uId)
			throws SQLException {
		QueryBuilder<XXTEntity, ?> qb = homeWkDao.queryBuilder();
		// value is put between % wildcards, so any % or _ inside it also acts as a wildcard.
		// Results are in ascending time order, oldest first.
		qb.where().like("content", "%" + value + "%").or()
				.like("className", "%" + value + "%").and().eq("uId", uId);
		qb.orderBy("time", true);
		return qb.query();
	}

	/**
	 * 查看是否有未读消息
	 * 
	 * @param uId
	 * @return
	 * @throws SQLException
	 */
	public boolean isNoReadMsg(String uId) throws SQLException {
		QueryBuilder<XXTEntity, ?> qb = homeWkDao.queryBuilder();
		// Fetches at most the first row of uId with readableSize above 0; the result is true
		// exactly when such a row exists.
		qb.where().eq("uId", uId).and().gt("readableSize", 0);
		XXTEntity x = qb.queryForFirst();
		boolean havenoread = false;
		if (x != null) {
			havenoread = true;
		}

		return havenoread;
	}

	/**
	 * 查找置顶消息
	 * 
	 * @param uId
	 * @param userTypes
	 * @param chat
	 * @return
	 * @throws SQLException
	 */
	public XXTEntity findTopUserIdMsg(String uId, int userTypes, boolean chat)
			throws SQLException {
		QueryBuilder<XXTEntity, ?> qb = homeWkDao.queryBuilder();
		// In chat mode only fromId is compared; otherwise userTypes must also equal the mId
		// column. The first match or null is returned.
		if (chat) {
			qb.where().eq("fromId", uId);
		} else {
			qb.where().eq("fromId", uId).and().eq("mId", userTypes);
		}
		return qb.queryForFirst();
	}

	/**
	 * 将对方发来且userType为0的消息的sid更新
	 * 
	 * @param whoId
	 * @param myId
	 * @param sid
	 * 
	 * @throws SQLException
	 */
	public void setSid(String whoId, String myId, String sid)
			throws SQLException {
		QueryBuilder<XXTEntity, ?> qb = homeWkDao.queryBuilder();
		// Each row with direction 1, fromId whoId, uId myId and userType "0" gets sid, and each is
		// updated on its own.
		Where where=qb.where();
		where.and(
		where.eq("direction", 1),
		where.eq("fromId", whoId),
		where.eq("uId", myId),
		where.eq("userType", "0")
		);
		List<XXTEntity> xxts = qb.query();
		for (XXTEntity c : xxts) {
			c.setSid(sid);
			homeWkDao.update(c);
		}
	}
	/**
	 * 更改XXTEntity
	 * @param x
	 */
	public void UpdateXXTEntity(XXTEntity x){
		try {
			// Writes x by its id; a failure is only printed.
			homeWkDao.update(x);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	public XXTEntity findEntity(String functionId,String uId) throws SQLException{
		QueryBuilder<XXTEntity,?> qb = homeWkDao.queryBuilder();
		// Matches any direction, so it returns whichever row for this function and user comes
		// first.
		qb.where().eq("functionId", functionId).and().eq("uId",uId);
		XXTEntity xxtEntity = qb.queryForFirst();
		return xxtEntity;
	}
	
	public void insertEntity(XXTEntity x){
			try {
				homeWkDao.create(x);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		} 
		
	
	public XXTEntity findAllEntity(String uId) throws SQLException{
		QueryBuilder<XXTEntity,?> qb = homeWkDao.queryBuilder();
		// Returns only the first row found for uId, or null.
		qb.where().eq("uId", uId);
		XXTEntity xxtEntity = qb.queryForFirst();
		return xxtEntity;
	}
	
	/**
	 * 更新信息
	 * @param mid
	 * @param msgId
	 */
	public void upDateEntity(String mid,String msgId) throws SQLException{
		QueryBuilder<XXTEntity,?> qb = homeWkDao.queryBuilder();
		// Sets msgId on the first row whose mId equals mid; nothing is written when none matches.
		qb.where().eq("mId",mid);
		XXTEntity xxtEntity = qb.queryForFirst();
		if(xxtEntity!=null){
			xxtEntity.setMsgId(msgId);
		homeWkDao.update(xxtEntity);
		}
	}
	
	public void close(){
		dbHelper.close();
	}
}
