/*
 * Prepares and sends messages from the send box. It stores outgoing messages in a local ORMLite
 * table, uploads attached photos and voice files, writes the returned file names into the
 * message's notification content, and then posts the send request. resolveResultData drives the
 * upload chain: each upload result carries a FlagInfo tag that picks the next step, in the order
 * second photo, photo, voice, send. The pending message and the listener are fields shared by
 * these async callbacks, so starting another send before one finishes replaces them. It also joins
 * selected students, classes, groups and teachers into comma-separated id and name strings, and
 * passes network error hooks on to the hosting activity.
 */
package cn.dallator.xxt2.module.message.biz;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import cn.dallator.framework.net.exception.NetException;
import cn.dallator.framework.pojos.IResult;
import cn.dallator.framework.task.AsyncTaskCallBack;
import cn.dallator.framework.task.TaskCallbackExceptionListener;
import cn.dallator.xxt2.common.Constant;
import cn.dallator.xxt2.framework.activity.BaseActivity;
import cn.dallator.xxt2.framework.net.OnUploadListener;
import cn.dallator.xxt2.framework.task.AsyncTaskCommitter;
import cn.dallator.xxt2.framework.task.AsyncTaskLoader;
import cn.dallator.xxt2.module.common.helper.PreferencesHelper;
import cn.dallator.xxt2.module.common.helper.SqliteHelper;
import cn.dallator.xxt2.module.group.pojo.result.GroupResult;
import cn.dallator.xxt2.module.info.pojo.result.ClassMemResult;
import cn.dallator.xxt2.module.info.pojo.result.ClassResult;
import cn.dallator.xxt2.module.info.pojo.result.TeacherResult;
import cn.dallator.xxt2.module.message.activity.other.SendBoxActivity;
import cn.dallator.xxt2.module.message.dao.MsgDao;
import cn.dallator.xxt2.module.message.entity.MessageData;
import cn.dallator.xxt2.module.message.entity.NotificationContent;
import cn.dallator.xxt2.module.message.entity.UploadEntity;
import cn.dallator.xxt2.module.message.pojo.param.SendMsgSessionParams;
import cn.dallator.xxt2.module.message.pojo.param.UploadParams;
import cn.dallator.xxt2.module.message.pojo.result.SendMsgSessionResult;
import cn.dallator.xxt2.module.message.pojo.result.UploadResult;
import cn.dallator.xxt2.module.template.pojo.param.AddTemplateParams;
import cn.dallator.xxt2.module.template.pojo.param.GetTemplateParams;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.List;

/**
 * Acts as the callback for its own upload and send tasks, so their results come back to
 * resolveResultData while error hooks are handed on to the activity.
 */
public class PublishBiz implements
		TaskCallbackExceptionListener {
	private PreferencesHelper helperPres;
	/**
	 * Raw ORMLite DAO over the MessageData table, taken from the shared SqliteHelper in initData.
	 */
	private Dao msgDao;
	private SqliteHelper helper;
	/**
	 * The activity is also asked first about every result through preResolveResult.
	 */
	private BaseActivity context;
	/**
	 * Receives the outcome of the latest send: null on failure, an empty UploadEntity on success.
	 */
	private OnUploadListener listener;
	/**
	 * Message whose uploads are in flight; resolveResultData fills in the uploaded file names on
	 * this object.
	 */
	private MessageData data;
	/**
	 * Read once at construction and used only by the template calls; insertMessagedata and
	 * sendMessage read the preference again on each call.
	 */
	private String mIdentityId;
	private TaskCallbackExceptionListener callBack;

	/**
	 * The same activity serves as the data context and as the target for forwarded error
	 * callbacks.
	 */
	public PublishBiz(BaseActivity context) {
		initData(context);
		this.callBack = context;
	}

	private void initData(BaseActivity context) {
		this.context = context;
		helper = MsgDao.getInstance(context).getSqliteHelper();
		msgDao = helper.getMessageDao();
		helperPres = new PreferencesHelper(context);
		mIdentityId = helperPres.getString("select_identityId", "");
	}

	/**
	 * Returns {ids, names}; for example, users with Sid 7 and 9 give "7,9". On a null or empty
	 * list both entries stay null rather than empty strings.
	 */
	public String[] buildStudentId(List<ClassMemResult.Users> list) {
		String[] rets = new String[2];
		StringBuilder ids = new StringBuilder();
		StringBuilder names = new StringBuilder();
		if (list != null && list.size() > 0) {
			for (ClassMemResult.Users item : list) {
				ids.append(item.Sid).append(",");
				names.append(item.Sname).append(",");
			}
			// The list is non-empty here, so at least one trailing comma exists to remove.
			ids.deleteCharAt(ids.length() - 1);
			names.deleteCharAt(names.length() - 1);
			rets[0] = ids.toString();
			rets[1] = names.toString();
			return rets;
		}
		return rets;
	}

	/**
	 * Same {ids, names} shape as buildStudentId, using Classid and Classname; both entries are
	 * null for a null or empty list.
	 */
	public String[] buildSelectedClassId(List<ClassResult.Classgroup> list) {
		String[] rets = new String[2];
		StringBuilder ids = new StringBuilder();
		StringBuilder names = new StringBuilder();
		if (list != null && list.size() > 0) {
			for (ClassResult.Classgroup item : list) {
				ids.append(item.Classid).append(",");
				names.append(item.Classname).append(",");
			}
			if (ids.length() > 0) {
				ids.deleteCharAt(ids.length() - 1);
				names.deleteCharAt(names.length() - 1);
			}
			rets[0] = ids.toString();
			rets[1] = names.toString();
			return rets;
		}
		return rets;
	}

	/**
	 * 包含了 sid,sname,groupid,groupname 注意返回数组的index顺序
	 * */
	public String[] buildGroupUserId(
			List<GroupResult.Customgroup> selectGouprUsers) {
		// Every group adds its id and name, but members come only from groups with non-empty
		// Items. Groups A (members 1, 2) and B (none) give ids "1,2" and groupids "A,B". If no
		// group has members, entries 0 and 1 are empty strings, not null.
		String[] rets = new String[4];
		StringBuilder ids = new StringBuilder();
		StringBuilder names = new StringBuilder();
		StringBuilder groupids = new StringBuilder();
		StringBuilder groupnames = new StringBuilder();
		if (selectGouprUsers != null && selectGouprUsers.size() > 0) {
			for (GroupResult.Customgroup item : selectGouprUsers) {
				groupids.append(item.Groupid).append(",");
				groupnames.append(item.Groupname).append(",");
				if (item.Items != null && item.Items.size() > 0) {
					for (ClassMemResult.Users it : item.Items) {
						ids.append(it.Sid).append(",");
						names.append(it.Sname).append(",");
					}
				}
			}
			if (groupids.length() > 0) {
				groupids.deleteCharAt(groupids.length() - 1);
				groupnames.deleteCharAt(groupnames.length() - 1);
			}
			if (ids.length() > 0) {
				ids.deleteCharAt(ids.length() - 1);
				names.deleteCharAt(names.length() - 1);
			}
			rets[0] = ids.toString();
			rets[1] = names.toString();
			rets[2] = groupids.toString();
			rets[3] = groupnames.toString();
			return rets;
		}
		return rets;
	}

	/**
	 * Same {ids, names} shape, built from teacher Id and Tname.
	 */
	public String[] buildSelectedTeacherId(List<TeacherResult.Teacher> list) {
		String[] rets = new String[2];
		StringBuilder ids = new StringBuilder();
		StringBuilder names = new StringBuilder();
		if (list != null && list.size() > 0) {
			for (TeacherResult.Teacher item : list) {
				ids.append(item.Id).append(",");
				names.append(item.Tname).append(",");
			}
			if (ids.length() > 0) {
				ids.deleteCharAt(ids.length() - 1);
				names.deleteCharAt(names.length() - 1);
			}
			rets[0] = ids.toString();
			rets[1] = names.toString();
			return rets;
		}
		return rets;
	}

	/**
	 * Call only when the instance is done: helperPres is nulled here, and the insert and send
	 * methods read it.
	 */
	public void finishDao() {
		helper.close();
		helper = null;
		helperPres = null;
	}

	/**
	 * 插入数据到本地消息表
	 * */
	public void insertMessagedata(MessageData msg) {
		// Sender identity and name come from preferences at insert time, so they reflect the
		// currently selected identity.
		String id = helperPres
				.getString("select_identityId", "");
		String userName = helperPres.getString(
				"select_name", "");
		msg.sendedId = id;
		msg.sendedName = userName;
		msg.status = 0;// 默认是0 发送中
		try {
			// An SQL failure is only printed, so the caller cannot tell the row was not stored.
			msgDao.create(msg);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根据Mid字段来更新数据库的消息状态
	 * 
	 * @param Mid
	 *            更新条件
	 * @param status
	 *            金更新的状态码 0：发送中 1：发送成功 2：发送失败
	 * */
	public void updateMsgStatus(String Mid, final int status) {
		// status 0 发送中 1 发送成功 2 发送失败
		try {
			// Updates every row whose Mid matches; if no row matches, nothing changes.
			UpdateBuilder buider = msgDao
					.updateBuilder();
			buider.where().eq("Mid", Mid);
			buider.updateColumnValue("status",
					status);
			buider.update();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 发送一般的消息，按消息类型和选择策略填写接收者
	 * 
	 * @参数 callBack 结果回调 msg 消息内容对象 position 消息位置 listener 发送完成监听
	 * **/
	public void sendMessage(AsyncTaskCallBack callBack,
			MessageData msg, int position, OnUploadListener listener) {
		this.listener = listener;
		String id = helperPres
				.getString("select_identityId", "");
		// selectIndex picks the receiver field only for types 101 and 102.
		int flag = msg.selectIndex;
		int type = msg.sendType;

		SendMsgSessionParams param = new SendMsgSessionParams();
		// 获取选择用户的身份Id 老师 学生 家长
		param.Id = id;
		param.Content = msg.getContent();
		// SendType:标识此发送消息的类型 参考接口协议
		param.FunctionId = type + "";
		// 当SendType=108时，不需要使用msgid
		if (type != 108)
			param.Mid = msg.Mid;
		param.Usertype = "1";// " //1、老师，2、学生，3、家长"
		param.setTag(position);
		// Only type 101/102 with selectIndex 0 fills Classid; every other listed type and
		// selection fills Users. Types not listed, and 101/102 with any other selectIndex, leave
		// both unset.
		if (type == 101 || type == 102) {
			// 选择策略 0：全部班级 1：选择班级和家长 2：选择家长
			if (flag == 0) {
				// 全校班级
				param.Classid = msg.recevierIds;
			} else if (flag == 1) {
				// 选择班级
				param.Users = msg.recevierIds;
			} else if (flag == 2) {
				// 选择家长
				param.Users = msg.recevierIds;
			}
		} else if (type == 609 || type == 606) {
			param.Users = msg.recevierIds;
		} else if (type == 103 || type == 106) {
			param.Users = msg.recevierIds;
		} else if (type == 601 || type == 603) {
			param.Users = msg.recevierIds;
		} else if (type == 607 || type == 612 || type == 613) {
			param.Users = msg.recevierIds;
		} else if (type == 608) {
			param.Users = msg.recevierIds;
		}
		// When called from the upload chain, callBack is this object, so the SendMsgSessionResult
		// reaches resolveResultData and then the listener.
		AsyncTaskLoader loader = new AsyncTaskLoader(callBack, false,
				false);

		loader.execute(param);
	}

	/**
	 * 发送消息之前，把内容预处理一下，如果是媒体文件（语音和图片），先上传，得到Url后补全消息内容
	 * **/
	public void sendNoticeMessage(MessageData msg, int position,
			OnUploadListener listener) {
		this.listener = listener;
		// Stored so the upload callbacks can keep editing and finally send this same message.
		data = msg;
		// This upload runs first; the rest of the chain goes on once its result has arrived.
		if (!TextUtils.isEmpty(msg.getNotification().getPhotourl2())) {
			uploadPic2(msg, position);
			return;
		}
		// 先上传
		String filePath = msg.picPath;
		// A message with picPath and voicePath but no second photo goes uploadPic, tag 1, then
		// uploadVoice, tag 2, then sendMessage.
		if (!TextUtils.isEmpty(filePath)) {
			uploadPic(msg, position);
		} else {
			filePath = msg.voicePath;
			if (!TextUtils.isEmpty(filePath)) {
				// 上传语音
				uploadVoice(msg, position);
			} else {
				sendMessage(this, msg, position, listener);
			}
		}
	}

	/**
	 * Tag 2 tells resolveResultData that the voice file finished and the message can be sent.
	 */
	private void uploadVoice(MessageData msg, int position) {
		SendBoxActivity.FlagInfo tag = new SendBoxActivity.FlagInfo();
		tag.tag = 2;
		tag.position = position;
		// 上传类型 5：语音
		upload(msg.voicePath, "5", null, tag);
	}

	/**
	 * Tag 1 (upload type "3") continues with the voice upload or the send. For type 612 the file
	 * path comes from the notification's photourl, although picPath still decides whether this
	 * step runs.
	 */
	private void uploadPic(MessageData msg, int position) {
		SendBoxActivity.FlagInfo tag = new SendBoxActivity.FlagInfo();
		tag.tag = 1;
		tag.position = position;
		if (msg.sendType == 612) {
			upload(msg.getNotification().getPhotourl(), "3", null, tag);
		} else
			upload(msg.picPath, "3", null, tag);
	}

	/**
	 * Tag 3 (upload type "7") comes first in the chain and is followed by the photo, voice or send
	 * step.
	 */
	private void uploadPic2(MessageData msg, int position) {
		SendBoxActivity.FlagInfo tag = new SendBoxActivity.FlagInfo();
		tag.tag = 3;
		tag.position = position;
		upload(msg.getNotification().getPhotourl2(), "7", null,
				tag);
	}

	/**
	 * Re-sends a stored message found by Mid, using the listener left by the last chain. A row
	 * must exist, since sendMessage reads the message's fields directly.
	 */
	public void sendNoticeMessage(AsyncTaskCallBack callBack,
			String mid, int position) {
		MessageData data = getMessageDataByMid(mid);
		sendMessage(callBack, data, position, listener);
	}

	/**
	 * Returns the first matching row, or null when none match or the query throws.
	 */
	public MessageData getMessageDataByMid(String mid) {
		try {
			List<MessageData> ls = msgDao.queryForEq("Mid", mid);
			if (ls != null && ls.size() > 0) {
				return ls.get(0);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 上传文件
	 * 
	 * @param uploadFilePath
	 *            文件路径
	 * @param type
	 *            上传的文件类型
	 * @param Id
	 *            只有type==1的时候才需要这个Id
	 * **/
	public void upload(String uploadFilePath, String type, String Id,
			SendBoxActivity.FlagInfo tag) {
		// type must not be null, because equals is called on it.
		UploadParams up = new UploadParams();
		up.type = type;
		if (type.equals("1"))
			up.Id = Id;// 只有type==1的时候才需要这个Id.
		up.setTag(tag);
		up.setFileName(uploadFilePath);
		// This object is the callback, so the UploadResult, with the FlagInfo set as its tag,
		// comes back to resolveResultData.
		AsyncTaskCommitter task = new AsyncTaskCommitter(this, false, false);
		task.setCommitMessage("上传文件");
		task.execute(up);
	}

	/**
	 * Uses the activity's handler, so task callbacks are delivered where the activity expects
	 * them.
	 */
	@Override
	public Handler getCallbackHandler() {
		return callBack.getCallbackHandler();
	}

	@Override
	public Context getContext() {
		return context;
	}

	/**
	 * Lets the activity screen each result before resolveResultData sees it.
	 */
	@Override
	public boolean preResolveResult(IResult result) {
		return context.preResolveResult(result);
	}

	/**
	 * Other result types, such as template results sent to another callback, fall through
	 * untouched.
	 */
	@Override
	public void resolveResultData(IResult result) {
		if (result instanceof UploadResult) {
			UploadResult ur = (UploadResult) result;
			// A refused upload fails the send (the listener gets null), as a network error would.
			if (ur.Result != 0 || TextUtils.isEmpty(ur.Filename)) {
				if (listener != null)
					listener.onPostExecute(null);
				return;
			}
			// The tag set by uploadPic, uploadVoice or uploadPic2 tells which file has just
			// finished.
			SendBoxActivity.FlagInfo f = (SendBoxActivity.FlagInfo) ur.getTag();
			int flag = f.tag;
			// After the photo, only the voice file can remain, since the second photo always goes
			// first.
			if (flag == 1) {
				NotificationContent c = data.getNotification();
				c.setPhotourl(ur.Filename);
				data.setContent(c);
				String filePath = data.voicePath;
				if (!TextUtils.isEmpty(filePath)) {
					uploadVoice(data, f.position);
				} else {
					sendMessage(this, data, f.position, listener);
				}
			} else if (flag == 2) {
				NotificationContent c = data.getNotification();
				c.setVoiceurl(ur.Filename);
				data.setContent(c);
				// 上传完图片和语音
				sendMessage(this, data, f.position, listener);
			} else if (flag == 3) {
				// After the second photo, the usual photo, voice or send order resumes.
				NotificationContent c = data.getNotification();
				c.setPhotourl2(ur.Filename);
				data.setContent(c);
				if (!TextUtils.isEmpty(data.picPath)) {
					uploadPic(data, f.position);
				} else if (!TextUtils.isEmpty(data.voicePath)) {
					uploadVoice(data, f.position);
				} else {
					sendMessage(this, data, f.position, listener);
				}
			}
		} else if (result instanceof SendMsgSessionResult) {
			// Result 0 maps to a non-null empty UploadEntity to signal success; any other code
			// gives null, the same signal as a failed upload.
			if (listener != null)
				listener.onPostExecute(result.Result == 0 ? new UploadEntity() : null);
		}
	}

	/**
	 * 添加模板
	 * 
	 * @param Templateid
	 *            : 模板id
	 * @param content
	 *            : 模板内容
	 * @params Functionid 看接口文档内的消息定义
	 * */
	public void addTemplate(String Templateid, String content, String msg,
			String Functionid, AsyncTaskCallBack callBack) {
		// msg is the text shown while the request loads.
		AddTemplateParams param = new AddTemplateParams();
		param.Id = mIdentityId;
		param.Templateid = Templateid;
		param.setContent(content);
		param.Functionid = Functionid;
		AsyncTaskLoader task = new AsyncTaskLoader(callBack);
		// A static call, made before execute so this request goes to Constant.URL.SERVICE_URL.
		AsyncTaskLoader.setHostName(Constant.URL.SERVICE_URL);
		task.setLoadingMessage(msg);
		task.execute(param);
	}

	/**
	 * 获取模板
	 * 
	 * @param Functionid
	 *            消息定义
	 * @param callBack
	 *            结果接收回调
	 * */
	public void getTemplate(AsyncTaskCallBack callBack, String Functionid) {
		// Uses the identity read at construction; the list arrives at the supplied callBack, not
		// at resolveResultData.
		GetTemplateParams param = new GetTemplateParams();
		param.Id = mIdentityId;
		param.Functionid = Functionid;
		AsyncTaskLoader task = new AsyncTaskLoader(callBack);
		AsyncTaskLoader.setHostName(Constant.URL.SERVICE_URL);
		task.execute(param);
	}
	
	/**
	 * Each error hook from here on is handed to the activity when callBack is set, and otherwise
	 * is dropped.
	 */
	@Override
	public void onNetExceptionOccur(NetException e) {
		if (callBack != null)
			callBack.onNetExceptionOccur(e);
	}

	@Override
	public void onLoginOtherNotice(String noticeInfo) {
		if (callBack != null)
			callBack.onLoginOtherNotice(noticeInfo);
	}

	@Override
	public void onNetError(Object result) {
		if (callBack != null)
			callBack.onNetError(result);
	}

	@Override
	public void onNoNet(Object result) {
		if (callBack != null)
			callBack.onNoNet(result);
	}

	@Override
	public void onTimeout(Object result, int kind) {
		if (callBack != null)
			callBack.onTimeout(result, kind);
	}

	@Override
	public void onArguemntException() {
		if (callBack != null)
			callBack.onArguemntException();
	}

	/**
	 * Reports false, meaning not handled, when there is no callBack.
	 */
	@Override
	public boolean onParseException(Object result) {
		if (callBack != null)
			return callBack.onParseException(result);
		return false;
	}

	@Override
	public void onInvalidTokenException() {
		if (callBack != null)
			callBack.onInvalidTokenException();
	}

	@Override
	public void onServiceStopException(String msg) {
		if (callBack != null)
			callBack.onServiceStopException(msg);
	}

	@Override
	public void onSpecifyStatusCodeException(int statusCode, String msg) {
		if (callBack != null)
			callBack.onSpecifyStatusCodeException(statusCode,
					msg);
	}


}
