/*
 * Reads and writes local MessageData rows through an ORMLite Dao. Outgoing rows are matched by
 * sendedId with any status other than 4, and incoming rows by recevierIds with status 4. List
 * queries pass through sortNewestFirst, which compares second and millisecond timestamps on one
 * scale. insertNewData and insertNewDataTeacher skip a row whose Mid is already stored,
 * updateMsgStatus marks rows read, and insertSendMainPage copies a sent message into the home-page
 * entry through MainMessageBiz. SQLExceptions are printed and swallowed, so callers get an empty
 * list or 0 instead of an error, and refreshNoticeMessage only starts a request whose result goes
 * to the given callback.
 */
package cn.dallator.xxt2.module.message.biz;

import android.content.Context;
import android.text.TextUtils;

import cn.dallator.framework.pojos.IParams;
import cn.dallator.framework.task.AsyncTaskCallBack;
import cn.dallator.xxt2.common.Constant;
import cn.dallator.xxt2.framework.task.AsyncTaskLoader;
import cn.dallator.xxt2.module.common.helper.PreferencesHelper;
import cn.dallator.xxt2.module.message.dao.MsgDao;
import cn.dallator.xxt2.module.message.entity.MessageData;
import cn.dallator.xxt2.module.message.entity.XXTEntity;
import cn.dallator.xxt2.module.message.pojo.param.RefreshMsgParams;
import cn.dallator.xxt2.utils.convert.StringUtil;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 消息箱业务：本地消息表(MessageData)的读写和通知消息的刷新请求。
 * <p>
 * 发件箱的消息：sendedId为当前身份，status为0~3(未发送/发送中/已发送/发送失败)；
 * 收件箱的消息：recevierIds为当前身份，status为4(已接收)，readStatus 0为未读、1为已读。
 * 当前身份在每次调用时从配置中读取，所以身份切换后同一个实例也能使用。
 * <p>
 * 消息表与PublishBiz写入的是同一张表(MsgDao的SqliteHelper，youjiaoGuide.db)。
 */
public class BoxBiz {
	/** 已接收 */
	private static final int STATUS_RECEIVED = 4;

	private Dao<MessageData, Integer> mDao;
	private PreferencesHelper mHelper;
	private Context mContext;

	public BoxBiz(Context context) {
		mContext = context;
		mDao = MsgDao.getInstance(context).getSqliteHelper().getMessageDao();
		mHelper = new PreferencesHelper(context);
	}

	private String getIdentityId() {
		return mHelper.getString("select_identityId", "");
	}

	/**
	 * 当前身份已发送(或待发送)的某类消息，最新的在前
	 * 
	 * @param sendType 功能号，如"101"
	 */
	public List<MessageData> getSendedMessagesOfType(String sendType) {
		List<MessageData> list = null;
		try {
			QueryBuilder<MessageData, Integer> qb = mDao.queryBuilder();
			// Integer.parseInt runs inside the try, but only SQLException is caught, so a
			// non-numeric sendType throws NumberFormatException to the caller.
			qb.where().eq("sendType", Integer.parseInt(sendType)).and()
					.eq("sendedId", getIdentityId()).and()
					.ne("status", STATUS_RECEIVED);
			list = qb.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// A failed query leaves list null, and sortNewestFirst turns that into an empty list, so
		// callers never get null; sent rows are ordered by date.
		return sortNewestFirst(list, false);
	}

	/**
	 * 某身份收到的某类消息，最新的在前
	 * 
	 * @param functionId 功能号(收到的102/103按100保存)
	 * @param identityId 接收者身份id
	 */
	public List<MessageData> getRecevieMessagesOfType(String functionId,
			String identityId) {
		List<MessageData> list = null;
		try {
			QueryBuilder<MessageData, Integer> qb = mDao.queryBuilder();
			// The receiver is the identityId argument, not the current identity, so any identity's
			// inbox can be read; received rows are ordered by sendTime.
			qb.where().eq("sendType", Integer.parseInt(functionId)).and()
					.eq("recevierIds", identityId).and()
					.eq("status", STATUS_RECEIVED);
			list = qb.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return sortNewestFirst(list, true);
	}

	/**
	 * 当前身份某类收到的消息中未读的条数
	 */
	public int getNoReadCount(String functionId) {
		// countOf returns a long that is narrowed to int here; when the query fails, countReceived
		// yields 0.
		return (int) countReceived(Integer.parseInt(functionId), true);
	}

	/**
	 * 当前身份收到的全部家庭作业条数
	 */
	public int getAllHomeWorkCount() {
		return (int) countReceived(101, false);
	}

	/**
	 * 当前身份收到的全部学校通知条数(家长通知和老师通知都按100保存)
	 */
	public int getNotificationCount() {
		return (int) countReceived(100, false);
	}

	/**
	 * Both branches match the current identity as receiver with status 4; the unread branch only
	 * adds readStatus = 0.
	 */
	private long countReceived(int sendType, boolean onlyNoRead) {
		long count = 0;
		try {
			QueryBuilder<MessageData, Integer> qb = mDao.queryBuilder();
			if (onlyNoRead) {
				qb.where().eq("sendType", sendType).and()
						.eq("recevierIds", getIdentityId()).and()
						.eq("status", STATUS_RECEIVED).and()
						.eq("readStatus", 0);
			} else {
				qb.where().eq("sendType", sendType).and()
						.eq("recevierIds", getIdentityId()).and()
						.eq("status", STATUS_RECEIVED);
			}
			count = qb.countOf();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return count;
	}

	/**
	 * 打开收件箱时把这些消息标记为已读(数据库和传入的对象都更新)
	 */
	public void updateMsgStatus(List<MessageData> datas) {
		if (datas == null) {
			return;
		}
		for (MessageData data : datas) {
			// Rows that are already read are skipped, so they cause no database update.
			if (data.readStatus != 0) {
				continue;
			}
			// The caller's object is marked read before the database is touched, so it shows as
			// read even if the update below throws.
			data.readStatus = 1;
			try {
				UpdateBuilder<MessageData, Integer> ub = mDao.updateBuilder();
				ub.updateColumnValue("readStatus", 1);
				// Rows loaded from the table have a positive _id. Otherwise the update matches on
				// Mid plus status 4, which covers every received row with that Mid, for any
				// receiver.
				if (data._id > 0) {
					ub.where().eq("_id", data._id);
				} else {
					ub.where().eq("Mid", data.Mid).and()
							.eq("status", STATUS_RECEIVED);
				}
				ub.update();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 向服务器请求通知消息(ac=getnoticemsg)，结果RefreshMsgResult回调给cb
	 * 
	 * @param functionId 功能号
	 * @param sdate 当前最早一条消息的时间(10位秒)，取更早的消息；""取最新的消息
	 * @param getType "0"已发送的，"1"收到的
	 * @param type 用户类型(select_type)
	 * @param showProgress 是否显示进度框
	 * @param isPullRefresh 下拉刷新时总是取最新的消息，忽略sdate
	 */
	public void refreshNoticeMessage(String functionId, String sdate,
			String getType, String type, AsyncTaskCallBack cb,
			boolean showProgress, boolean isPullRefresh) {
		String id = getIdentityId();
		RefreshMsgParams params = new RefreshMsgParams();
		params.Id = id;
		params.Functionid = functionId;
		params.GetType = getType;
		params.Type = type;
		// Pull-to-refresh and a null sdate both send an empty Sdate, so sdate reaches the server
		// only when an older page is requested.
		params.Sdate = isPullRefresh || sdate == null ? "" : sdate;
		AsyncTaskLoader loader = new AsyncTaskLoader(cb, showProgress, true);
		if (showProgress) {
			loader.setLoadingMessage("正在加载...");
		}
		String url = mHelper.getServiceURLById(id);
		// The selected identity's own service URL, when one is stored, becomes the preferred host
		// for this request.
		if (!TextUtils.isEmpty(url)) {
			loader.setPriorityHostName(url);
		}
		loader.execute(new IParams[] { params });
	}

	/**
	 * 语音文件的本地路径
	 */
	public File getVoicePathByFileName(String key) {
		return getFileInDir(Constant.Common.YOUJIAOSOUND_PATH, key);
	}

	/**
	 * 图片文件的本地路径(原图为该路径加"_big")
	 */
	public File getPicPathByFileName(String key) {
		return getFileInDir(Constant.Common.YOUJIAOPIC_PATH, key);
	}

	private File getFileInDir(String dirPath, String key) {
		File dir = new File(dirPath);
		// The directory is created on demand and the mkdirs result is not checked, so a File is
		// returned even if creation failed.
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return new File(dir, key == null ? "" : key);
	}

	/**
	 * 用这条已发送的消息更新主页的发件条目(direction 0)，没有条目时新建。
	 * 已有条目时保留它的名称。
	 */
	public void insertSendMainPage(MessageData data) {
		String identityId = getIdentityId();
		String functionId = String.valueOf(data.sendType);
		MainMessageBiz mainBiz = new MainMessageBiz(mContext);

		// The entry is filled in completely before the lookup; only its class name depends on
		// whether a send entry already exists.
		XXTEntity entity = new XXTEntity();
		entity.setuId(identityId);
		entity.setFromId(identityId);
		entity.setFunctionId(functionId);
		entity.setDrawableId(functionId);
		entity.setContent(getSummary(data));
		entity.setTime(data.date);
		entity.setTop(false);
		entity.setReadableSize(0);
		entity.setDirection(XXTEntity.DIRECTION_SEND);
		entity.setReceverId(data.recevierIds);
		entity.setMessageid(data.Mid);
		// Both message-id fields receive the same Mid.
		entity.setMsgId(data.Mid);

		XXTEntity old = mainBiz.findSendedMsgByFunctionid(functionId,
				identityId);
		// An existing entry keeps its name; only a new entry gets the default from getSendedName.
		String name = old != null ? old.getClassName() : getSendedName(data);
		entity.setClassName(name);
		mainBiz.insertSended(entity, functionId, identityId, name);
	}

	/**
	 * 主页条目的摘要内容
	 */
	private String getSummary(MessageData data) {
		String content;
		try {
			// Each type keeps its body as a different structured object; 601 and the default case
			// use their own StringUtil formatters.
			switch (data.sendType) {
			case 101:
				content = StringUtil.cutoutContent(data.getHomework()
						.getMsgcontent(), "【无摘要】");
				break;
			case 106:
				content = StringUtil.cutoutContent(data.getSchoolContent()
						.getComment(), "【无评语】");
				break;
			case 108:
				content = StringUtil.cutoutContent(data.getUrgentNotice()
						.getContent(), "【无摘要】");
				break;
			case 601:
				content = StringUtil.getNcontentForDanger(data
						.getDangerContent());
				break;
			default:
				content = StringUtil.getNcontent(data.getNotification());
				break;
			}
		} catch (Exception e) {
			// 内容不是对应的JSON格式时显示原文
			content = data.getContent();
		}
		return content;
	}

	/**
	 * 新建发件条目时的名称
	 */
	private String getSendedName(MessageData data) {
		switch (data.sendType) {
		case 101:
			return "已布置作业";
		case 102:
			// 102 and 103 get different labels for officer and non-officer users.
			return mHelper.isOfficer() ? "已发学校通知" : "已发家校通知";
		case 103:
			return mHelper.isOfficer() ? "已发行政通知" : "已发校内通知";
		case 105:
			return "已发成绩单";
		case 106:
			return "已发在校表现";
		case 108:
			return "已发全校通知";
		case 601:
			return "已发隐患排查报告";
		case 603:
			return "已发突发报备";
		case 606:
			return "已发会议通知";
		case 607:
			return "已发回复会议通知";
		case 608:
			return "已发上报材料通知";
		case 609:
			return "已发回复上报材料通知";
		case 612:
			return "已发可视化作业";
		default:
			// Any type not listed falls back to the message's own functionName.
			return data.functionName;
		}
	}

	/**
	 * 保存收到的消息(按functionId和接收身份保存)，已有相同Mid的不再保存
	 */
	public void insertNewData(MessageData data, String functionId,
			String identityId) {
		// These three fields are overwritten on the caller's object before it is saved.
		data.sendType = Integer.parseInt(functionId);
		data.recevierIds = identityId;
		data.status = STATUS_RECEIVED;
		insertNewData(data);
	}

	/**
	 * 保存收到的消息(data已带sendType、recevierIds和status 4)，已有相同Mid的不再保存
	 */
	public void insertNewData(MessageData data) {
		try {
			QueryBuilder<MessageData, Integer> qb = mDao.queryBuilder();
			// The duplicate check is per receiver: the same Mid with status 4 is stored once per
			// identity, so another receiver gets its own row.
			qb.where().eq("Mid", data.Mid).and()
					.eq("recevierIds", data.recevierIds).and()
					.eq("status", STATUS_RECEIVED);
			if (qb.queryForFirst() == null) {
				mDao.create(data);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 保存从服务器刷新到的当前身份已发送的消息，已有相同Mid的不再保存
	 */
	public void insertNewDataTeacher(MessageData data, String functionId) {
		String identityId = getIdentityId();
		// parseInt runs before the try, so a non-numeric functionId throws to the caller; status
		// is not set here and keeps the caller's value.
		data.sendType = Integer.parseInt(functionId);
		data.sendedId = identityId;
		try {
			QueryBuilder<MessageData, Integer> qb = mDao.queryBuilder();
			// A row counts as a duplicate when this identity already has the Mid with any outgoing
			// status, that is, any status except 4.
			qb.where().eq("Mid", data.Mid).and().eq("sendedId", identityId)
					.and().ne("status", STATUS_RECEIVED);
			if (qb.queryForFirst() == null) {
				mDao.create(data);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除一条消息
	 */
	public void deleteMessageData(MessageData data) {
		try {
			// Deletion keys on _id alone; an _id that matches no stored row deletes nothing.
			mDao.deleteById(data._id);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 按时间排序，最新的在前。时间有10位(秒)和13位(毫秒)两种，比较前统一成毫秒。
	 * 
	 * @param bySendTime true按sendTime(收到的消息)，false按date(已发送的消息)
	 */
	private List<MessageData> sortNewestFirst(List<MessageData> list,
			final boolean bySendTime) {
		if (list == null) {
			return new ArrayList<MessageData>();
		}
		Collections.sort(list, new Comparator<MessageData>() {
			@Override
			public int compare(MessageData lhs, MessageData rhs) {
				long l = toMillis(bySendTime ? lhs.sendTime : lhs.date);
				long r = toMillis(bySendTime ? rhs.sendTime : rhs.date);
				// Descending order: the larger timestamp sorts first, and empty or malformed times
				// become 0 and end up last.
				return l < r ? 1 : (l > r ? -1 : 0);
			}
		});
		return list;
	}

	private static long toMillis(String time) {
		long value = 0;
		if (!TextUtils.isEmpty(time)) {
			try {
				value = Long.parseLong(time.trim());
			} catch (NumberFormatException e) {
				return 0;
			}
			// Values below 10^11 are treated as seconds. For example 1400000000 becomes
			// 1400000000000, while a 13-digit 1400000000000 is kept as it is.
			if (value < 100000000000L) {
				value *= 1000;
			}
		}
		return value;
	}
}
