/*
 * Polls a server for new messages for every identity stored on the device, saves what arrives, and
 * alerts the user with sound, vibration, status-bar notifications and app broadcasts. onStart
 * reads the preferences, loads the identities and calls doGetMsg once per identity. Each call runs
 * an AsyncTaskLoader whose outcome comes back through resolveResultData or onNetExceptionOccur.
 * Each non-empty response is wrapped in a SaveTask and put in MsgQueue, and the handler's 4004
 * message runs one queued task at a time, gated by the ready flag and restarted from
 * SaveTask.onPostExecute. A registered receiver reacts to UDP-triggered broadcasts either by
 * polling one identity again or by shutting everything down when the account is used elsewhere.
 */
package cn.dallator.xxt2.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;

import cn.dallator.framework.net.OnDownloadProgressListener;
import cn.dallator.framework.net.exception.NetException;
import cn.dallator.framework.pojos.IParams;
import cn.dallator.framework.pojos.IResult;
import cn.dallator.framework.task.AsyncLoadTask;
import cn.dallator.framework.task.AsyncTaskCallBack;
import cn.dallator.xxt2.R;
import cn.dallator.xxt2.common.Constant;
import cn.dallator.xxt2.framework.net.socket.udp.HeartbeatService;
import cn.dallator.xxt2.framework.task.AsyncTaskLoader;
import cn.dallator.xxt2.module.chat.activity.ChatActivity;
import cn.dallator.xxt2.module.chat.biz.ChatBiz;
import cn.dallator.xxt2.module.chat.entity.ChatMessage;
import cn.dallator.xxt2.module.comment.activity.PreReceviceActivity;
import cn.dallator.xxt2.module.common.helper.PreferencesHelper;
import cn.dallator.xxt2.module.common.pojo.PhoneNumber;
import cn.dallator.xxt2.module.common.pojo.param.DownloadUserFileParams;
import cn.dallator.xxt2.module.emergency.entity.Emergency;
import cn.dallator.xxt2.module.emergency.function.EmergencyFunction;
import cn.dallator.xxt2.module.info.dao.IdentityDao;
import cn.dallator.xxt2.module.info.pojo.result.GetStudentInfoResult;
import cn.dallator.xxt2.module.login.activity.LoginOtherDialog;
import cn.dallator.xxt2.module.main.activity.MainTabActivity;
import cn.dallator.xxt2.module.message.activity.other.SendBoxActivity;
import cn.dallator.xxt2.module.message.biz.BoxBiz;
import cn.dallator.xxt2.module.message.biz.MainMessageBiz;
import cn.dallator.xxt2.module.message.entity.Content;
import cn.dallator.xxt2.module.message.entity.MessageData;
import cn.dallator.xxt2.module.message.entity.NotificationContent;
import cn.dallator.xxt2.module.message.entity.XXTEntity;
import cn.dallator.xxt2.module.message.pojo.param.GetMsgParams;
import cn.dallator.xxt2.module.message.pojo.result.GetMsgResult;
import cn.dallator.xxt2.utils.ActivityTools;
import cn.dallator.xxt2.utils.CommUtils;
import cn.dallator.xxt2.utils.MediaManager;
import cn.dallator.xxt2.utils.SendUtiles;
import cn.dallator.xxt2.utils.convert.DateUtil;
import cn.dallator.xxt2.utils.convert.StringUtil;
import cn.dallator.xxt2.utils.file.FileUtil;
import cn.dallator.xxt2.utils.json.GsonParser;
import cn.dallator.xxt2.utils.log.LogUtil;

import com.google.gson.Gson;
import com.j256.ormlite.dao.Dao;

import java.io.IOException;
import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class GetMsgService extends BaseService {
	/**
	 * Besides logging, SaveTask uses TAG as both key and value of an extra in the MainTabActivity
	 * intent.
	 */
	public static final String TAG = GetMsgService.class.getSimpleName();
	Intent msgIntent;
	Intent heartIntent;
	/**
	 * One day in milliseconds (86,400,000), the limit the accumulated offline time is compared
	 * against in recordNoNetTime.
	 */
	private static final long day=24*60*60*1000;
	/**
	 * Amount added to the stored offline time on each poll while offline; onStart sets it to
	 * 15,000 ms in the foreground and 180,000 ms in the background.
	 */
	private long sec=15*1000;
	
	
	/**
	 * Set to the service itself in onStart; the handler, the receiver and SaveTask all read it, so
	 * it is null until the first onStart.
	 */
	private Context context;
	private IdentityDao identityDao;
	private AsyncTaskCallBack callBack;
	/**
	 * Passed unchanged to ChatBiz.insertMsg here and in SetVoiceToDb.
	 */
	private Dao<ChatMessage, ?> dao = null;
	private ChatBiz msgDao = null;
	private MainMessageBiz mainDao = null;
	private BoxBiz boxBiz;
	/**
	 * Static so the static SetVoiceToDb can read it; every onStart replaces it with a new
	 * instance.
	 */
	private static PreferencesHelper helperPres;
	private List<MessageData> datas = new ArrayList<MessageData>();
	private MyBroadcastReciver myBroadcastReciver;
	private String mobile;
	/** 通知时，是否允许有声音（true 有 ,false 无 ）*/
	private boolean sound,shake;
	private boolean notify;
	/**
	 * When this equals the sender id of the newest chat message, SaveTask skips the status-bar
	 * notification and only forwards the response through handler message 4002.
	 */
	private String currentUserid;
	/**
	 * Identities loaded in onStart; handler message 4002 scans them for the one with flag 1.
	 */
	private List<PhoneNumber> users = null;

	Vibrator vibrator;
    long[] pattern = {200, 10, 100, 200};   // 停止 开启 停止 开启
    MediaManager mediaManager;
    /**
     * Pending SaveTasks, created once and kept across onStart calls; only the 4004 handler branch
     * takes tasks out.
     */
    MsgQueue mq =null;
    /**
     * True while no SaveTask is running; it is cleared just before a task executes and set again
     * in onPostExecute, so responses that arrive meanwhile only queue up instead of starting
     * parallel saves.
     */
    private boolean ready=true;
    
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {

		if (msgIntent == null) {
			msgIntent = new Intent(this, GetMsgService.class);
		}
		if (heartIntent == null) {
			heartIntent = new Intent(this, HeartbeatService.class);
		}

		context = this;
		callBack = this;
		mainDao =new MainMessageBiz(getApplicationContext());
		msgDao = new ChatBiz(getApplicationContext());
		boxBiz = new BoxBiz(context.getApplicationContext());
		mediaManager=new MediaManager();
		helperPres = new PreferencesHelper(this);
		// The selected identity; responses for other identities lead to a MainTabActivity
		// notification, and only this identity's results set tempLastDate or trigger vibration.
		this.tId=helperPres.getString("select_identityId", "");
		mobile=helperPres.getString("login_mobile", "");
		// Keys are suffixed with the login mobile, so each number has its own sound, vibration and
		// notice settings, all defaulting to true.
		sound=helperPres.getBoolean("set_notice_voice_"+mobile, true);
		shake=helperPres.getBoolean("set_notice_shake_"+mobile, true);
		notify=helperPres.getBoolean("receive_notice_"+mobile, true);
		currentUserid=helperPres.getString("current_userid", null);
		if(mq==null){
			mq=new MsgQueue();
		}
		// The background flag only changes how fast offline time accumulates: 3 minutes per poll
		// in the background, 15 seconds in the foreground.
		if(helperPres.isBackground()){
			sec=1000*60*3;
		}else{
			sec=1000*15;
		} 
		if(identityDao==null){
			identityDao = new IdentityDao(getApplicationContext());
		}
		// A null result skips both the polling loop and the receiver registration.
		users = identityDao.queryDataByPhoneNumber();
		if(users!=null){
			for (PhoneNumber u : users) {
				// Builds a comma-separated id list; for identities "A" then "B" on the first
				// start, uids becomes "A" and then "A,B".
				if(uids.equals("")){
					uids=u.IdentityId;
				}else{
					uids+=","+u.IdentityId;
				}
				// Each identity is polled from its own stored LastDate; passing tId as currentId
				// makes only the selected identity touch tempLastDate and the loading broadcast.
				doGetMsg(context,u.IdentityId,u.LastDate,tId);
	
			}
			// Registered only after the identities are known; registerBoradcastReceiver ignores
			// repeat calls once a receiver exists.
			registerBoradcastReceiver();
		}
	}

	@Override
	public void onDestroy() {

		if (!helperPres.isStopService()) {
			if (tId!=null&&!tId.equals("")) {
				// msgIntent and heartIntent are non-null only if onStart ran at least once, so a
				// service destroyed before starting does not restart.
				if (msgIntent != null) {
					msgIntent = new Intent(this, GetMsgService.class);
					startService(msgIntent);
				}
				if (heartIntent != null) {
					heartIntent = new Intent(this, HeartbeatService.class);
					startService(heartIntent);
				}
			}
		}
		// unregisterReceiver throws IllegalArgumentException when the receiver was never
		// registered (for example when no identities were found), and that case is ignored here.
		try{
			unregisterReceiver(myBroadcastReciver);
		}
		catch(IllegalArgumentException e){
		}	
		super.onDestroy();
	}

	/**
	 * Builds one GetMsgParams request for one identity and runs it asynchronously with this
	 * service as the callback; the outcome returns through resolveResultData or
	 * onNetExceptionOccur.
	 */
	public void doGetMsg(final Context context,final String requestId,final String lastDate,final String currentId) {
		// 账号在其他地方登陆
		if (helperPres.isStopService()
				|| helperPres.isLoginOtherNotTip()) {
			Log.e(TAG, "account login other, all request intercept.");
			return;
		}
		if(requestId==null||requestId.equals("")){
			return;
		}
		GetMsgParams request = new GetMsgParams();
		request.Id=requestId;
		
		// An empty last date asks for a full fetch; for the selected identity it also clears
		// tempLastDate and sends the loading broadcast, and onLoadOk later answers this with
		// LoadSuccessBroadcast.
		if(lastDate==null||lastDate.equals("")){
			request.Lastdate="";
			if (requestId.equals(currentId)) {
				this.tempLastDate="";
				SendUtiles.sendBroadcast(context, "null",
						null,
						"android.intent.action.xxt.pingan.LoadingBroadcast");
			}
		}else{
			request.Lastdate=lastDate;
			if (requestId.equals(currentId)) {
				this.tempLastDate=lastDate;
			}
		} 
		// resolveResultData and SaveTask read the result's tag as this identity id.
		request.setTag(requestId);
		
		AsyncLoadTask task=new AsyncTaskLoader(this, false, false);
		if(helperPres!=null){
			// Uses the server host stored for this identity; SaveTask writes these per-identity
			// hosts when it notifies for a non-selected identity.
			task.setPriorityHostName(helperPres.getServiceURLById(requestId));
		}
		task.execute(new IParams[]{request});
		// Called on every poll regardless of its outcome, so the offline counter grows by sec for
		// each poll made without a mobile connection.
		recordNoNetTime(context);


	}
	private String tId;
	/** 上次获取到的最新消息时间 */
	private String tempLastDate = "";

	@Override
	public synchronized void resolveResultData(IResult result) {
		try {
			final PreferencesHelper helper = this.helperPres;
		if (result instanceof GetMsgResult) {
			GetMsgResult getMsgResult = (GetMsgResult) result;
			try {
				// The receiver of the first message decides how chat (104) sender names are
				// cleaned: for user type "10", or for type "0" when the student's relative name is
				// one of the two listed roles, the " 老师" and " 家长" suffixes are removed, so "X 老师"
				// becomes "X".
				if (getMsgResult.Messages.size() > 0) {
					GetMsgResult.Msgs m = getMsgResult.Messages.get(0);
					IdentityDao identityDao = new IdentityDao(this);
					PhoneNumber phoneNumber = identityDao.queryDataById(m.Receiverid);
					if (phoneNumber.UserType.equals("10")) {
						for (GetMsgResult.Msgs msgItem : getMsgResult.Messages) {
							if (msgItem.Functionid.equals("104")) {
								msgItem.Tname = msgItem.Tname.replaceAll(" 老师",
										"");
								msgItem.Tname = msgItem.Tname.replaceAll(" 家长",
										"");
							}
						}
					} else if (phoneNumber.UserType.equals("0")) {
						// 单独处理发送给安全负责人的消息
							GetStudentInfoResult result1 = helper
									.getStudentInfo(m.Receiverid);
							if (result1.Relativename.equals("安全负责人")
									|| result1.Relativename.equals("安全专员")) {
								for (GetMsgResult.Msgs msgItem : getMsgResult.Messages) {
									if (msgItem.Functionid.equals("104")) {
										msgItem.Tname = msgItem.Tname
												.replaceAll(" 老师", "");
										msgItem.Tname = msgItem.Tname
												.replaceAll(" 家长", "");
									}
								}
							}

					}
				}
			} catch (Exception e) {
				Log.d("DebugMsg",e.getMessage());
			} 
			final GetMsgResult checkedResult =getMsgResult;
			// 数据存储
			if (null != checkedResult && checkedResult.Result == 0) {
				//有消息记录
				if (checkedResult.Messages.size() > 0) {
					// The task keeps tempLastDate as it is now and uses the result tag as the
					// identity, so later polls changing the field do not affect it.
					SaveTask saveTask=new SaveTask(context, checkedResult,tempLastDate,result.getTag().toString(),tId);
					mq.put(saveTask);
					// If a task is already running, its onPostExecute posts 4004 again and picks
					// up this one.
					if(ready){
						handler.sendEmptyMessage(4004);
					}
				}else{
					//没有新消息
					onLoadOk(context,tempLastDate);
				}
			}else{
				//信息获取失败时执行
				onLoadOk(context,tempLastDate);
			}
		}
		else {
			// Results of any other type still close the loading state.
			onLoadOk(context,tempLastDate);
		}
	}catch(Exception e){
		// Any failure in handling the response is logged and dropped, so the response is neither
		// queued nor answered with onLoadOk.
		Log.d("DebugMsg1",e.getMessage());

	}
	}

	/**
	 * 设置intent参数
	 * 
	 * @param bundle
	 * @param i
	 * @param m
	 * @param title
	 */
	private void setIntentParam(Bundle bundle, Intent i, GetMsgResult.Msgs m,
			String title) {
		// Fetches every received message of this function type for the selected identity, so the
		// opened box shows the whole list and not just the new message.
		List<MessageData> list = boxBiz.getRecevieMessagesOfType(m.Functionid,
				tId);
		bundle.putInt("action", 1);
		bundle.putString("titleName", title);
		bundle.putSerializable("messageDatas", (Serializable) list);
		i.putExtras(bundle);
	}

	/**
	 * 显示系统消息推送
	 * 
	 * @param title
	 * @param content
	 */
	private void showNotifycation(String title, String content, Intent i) {
		// 获取系统的通知管理者
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// 定义系统通知的图标
		int icon = R.drawable.icon_logo;
		// 显示在状态栏上的文本信息
		String tickerText = content;
		// 加入定义好的图标和文本信息
		Notification n = new Notification(icon, tickerText,
				System.currentTimeMillis());
		// Auto-cancel removes the notification once it is tapped.
		n.flags = Notification.FLAG_AUTO_CANCEL;

		// 定义点击通知之后要进入哪个Activity 此处需要一个intent
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The request code and notification id are always R.string.app_name, so each new
		// notification replaces the previous one, and FLAG_UPDATE_CURRENT puts the new intent's
		// extras into the existing PendingIntent.
		PendingIntent contentIntent = PendingIntent.getActivity(getContext(),
				R.string.app_name, i, PendingIntent.FLAG_UPDATE_CURRENT);
		// 加入通知标题和内容和intent
		n.setLatestEventInfo(getContext(), title, content, contentIntent);
		// 发动通知其中的id在整个应用中要唯一
		nm.notify(R.string.app_name, n);
	}

	// ***************************************************聊天Start********************************

	/**
	 * 存储聊天历史记录
	 * 
	 * @param identitiId
	 * @param msgs
	 */

	public void saveMsgSession(String identitiId,ArrayList<GetMsgResult.Msgs> msgs) {
		// Chat items (104) go to chat storage, the main list and a per-item broadcast; every other
		// function id becomes a MessageData in the box plus an XXTEntity summary for the main
		// list.
		for (GetMsgResult.Msgs item : msgs) {
			if (item.Functionid.equals("104")) {

				String msgId = item.Mid;
				// The content JSON carries a datatype that picks the branch: 0 text, 3 emoji, 1
				// image, 2 voice, as the branch comments say.
				Content msgContent = GsonParser.getInstance().JsonToContent(
						item.Content);
				XXTEntity xxt = null;
				// 消息文本
				if ("0".equals(msgContent.getDatatype())) {
					// The main-list entry holds text for text messages but a fixed placeholder for
					// emoji, images and voice.
					xxt = new XXTEntity(identitiId, "104", msgContent.getContent(),
							item.Tname, CommUtils
									.addZeroForNum(item.Sendtime),
							item.Functionid, false, 0, item.Id, true, 2);

					xxt.setMessageid(msgId);
					xxt.setMsgId(msgId);
					ChatMessage msg = new ChatMessage(item.Receiverid, 0,
							msgContent.getContent(), item.Id, item.Receiverid,
							0, item.Tname, CommUtils.addZeroForNum(item.Sendtime),
							1, msgId, 1);
					msg.setSrc(msgContent.getSrc());
					// The sid comes from the preference "<sender id>_qufen" and is null when that
					// key is missing.
					msg.setSid(helperPres.getString(item.Id+"_qufen", null));
					msgDao.insertMsg(dao, msg);
				}
				// 表情
				else if ("3".equals(msgContent.getDatatype())) {
					xxt = new XXTEntity(identitiId, "104", "【表情】",
							item.Tname, CommUtils
									.addZeroForNum(item.Sendtime),
							item.Functionid, false, 0, item.Id, true, 2);

					xxt.setMessageid(msgId);
					xxt.setMsgId(msgId);
					ChatMessage msg = new ChatMessage(item.Receiverid, 0,
							msgContent.getContent(), item.Id, item.Receiverid,
							3, item.Tname, CommUtils.addZeroForNum(item.Sendtime),
							1, msgId, 1);
					msg.setSrc(msgContent.getSrc());
					msg.setSid(helperPres.getString(item.Id+"_qufen", null));
					msgDao.insertMsg(dao, msg);
				}
				// 图片
				else if ("1".equals(msgContent.getDatatype())) {
					xxt = new XXTEntity(identitiId, "104", "【图片】",
							item.Tname, CommUtils
									.addZeroForNum(item.Sendtime),
							item.Functionid, false, 0, item.Id, true, 2);

					xxt.setMessageid(msgId);
					xxt.setMsgId(msgId);

					// Images and voice are stored as a local path under a constant folder plus the
					// file name from the content, while the bare name is kept as the message
					// content.
					String path2 = Constant.Common.YOUJIAOPIC_PATH + "/"
							+ msgContent.getContent();
					ChatMessage msg = new ChatMessage(item.Receiverid, 0,
							CommUtils.addZeroForNum(item.Sendtime), item.Id,
							item.Receiverid, 1, path2, "",
							item.Tname, 5, msgId, 1);
					msg.setSrc(msgContent.getSrc());
					msg.setContent(msgContent.getContent());
					msg.setSid(helperPres.getString(item.Id+"_qufen", null));
					msgDao.insertMsg(dao, msg);
				}
				// 语音
				else if ("2".equals(msgContent.getDatatype())) {
					xxt = new XXTEntity(identitiId, "104", "【语音】",
							item.Tname, CommUtils
									.addZeroForNum(item.Sendtime),
							item.Functionid, false, 0, item.Id, true, 2);

					xxt.setMessageid(msgId);
					xxt.setMsgId(msgId);
					String path2 = Constant.Common.YOUJIAOSOUND_PATH + "/"
							+ msgContent.getContent();
					ChatMessage msg = new ChatMessage(item.Receiverid, 0,
							CommUtils.addZeroForNum(item.Sendtime), item.Id,
							item.Receiverid, 2, path2, "0", item.Tname, 5, msgId, 1);
					msg.setSrc(msgContent.getSrc());
					msg.setContent(msgContent.getContent());
					msg.setSid(helperPres.getString(item.Id+"_qufen", null));
					msgDao.insertMsg(dao, msg);
				}
				
				try {
					// For a datatype outside 0 to 3, no branch runs and xxt is still null when it
					// is passed here.
					mainDao.insertReciveMsg(xxt, identitiId, true);
				} catch (SQLException e) {
					e.printStackTrace();
				}

			
				// Each chat item is posted to the handler as 4001, which sends the OneMsgBroadcast
				// with that item.
				Message msg =handler.obtainMessage();
				Bundle bundle=new Bundle();
				bundle.putParcelable("OneMsgReceiver", item);
				msg.setData(bundle);
				msg.what=4001;
				msg.sendToTarget();
			} else {
				MessageData data = new MessageData();

				data.sendedId = item.Id;
				data.sendedName = item.Tname;
				// Integer.parseInt throws NumberFormatException for a non-numeric function id,
				// which leaves this method and aborts the rest of the batch.
				data.sendType = Integer.parseInt(item.Functionid);

				if ("101".equals(item.Functionid)) {
					data.functionName = "布置作业";
				}

				else if ("102".equals(item.Functionid)) {
					// 102 and 103 share sendType 100; ids without a branch that sets it, such as
					// 101, 607 and 609, keep their parsed value, so "607" gives 607.
					data.sendType = 100;
					data.functionName = "通知家长";
				}

				else if ("103".equals(item.Functionid)) {
					data.sendType = 100;
					data.functionName = "通知老师";
				}

				else if ("105".equals(item.Functionid)) {
					data.sendType = 105;
					data.functionName = "成绩管理";
				}

				else if ("106".equals(item.Functionid)) {
					data.sendType = 106;
					data.functionName = "在校表现";
				}
				
				else if ("108".equals(item.Functionid)) {
					data.sendType = 108;
					data.functionName = "全校通知";
				}
				
				else if ("601".equals(item.Functionid)) {
					data.sendType = 601;
					data.functionName = "隐患排查";
				}
				
				else if ("606".equals(item.Functionid)) {
					data.sendType = 606;
					data.functionName = "会议通知";
				}
				else if ("607".equals(item.Functionid)) {
					data.functionName = "回复会议通知";
				}
				else if ("608".equals(item.Functionid)) {
					data.sendType = 608;
					data.functionName = "上报材料通知";
				}
				else if ("609".equals(item.Functionid)) {
					data.functionName = "回复上报材料通知";
				}
				
				else if ("611".equals(item.Functionid)) {
					data.sendType = 611;
					data.functionName = "警报信息";
				}
				
				else if ("612".equals(item.Functionid)) {
					data.sendType = 612;
					data.functionName = "可视化作业";
				}
				
				else if ("613".equals(item.Functionid)) {
					data.sendType = 613;
					data.functionName = "回复可视化作业";
				}
				
				else if ("603".equals(item.Functionid)) {
					data.sendType = 603;
					data.functionName = "突发报备";
					// For 603 the content is rewritten before it is stored: the inner Emergency
					// JSON is parsed, a test date containing "M" is converted, TestDate1 is filled
					// in, and both JSON layers are serialized again.
					Gson gson=new Gson();
					NotificationContent nc = gson.fromJson(item.Content,NotificationContent.class);
					Emergency em = gson.fromJson(nc.getMsgcontent(),Emergency.class);
					EmergencyFunction ef=new EmergencyFunction();
					if(em.getTestDate().contains("M")){
						em.setTestDate(ef.DateFormatChangeF1(em.getTestDate()));
					}
					em.setTestDate1(ef.DateFormatChangeF(em.getTestDate()));
					nc.setMsgcontent(gson.toJson(em));
					item.Content = gson.toJson(nc);
				}
				
				data.Mid = item.Mid;
				data.status = 4;
				data.readStatus = 0;
				data.setContent(item.Content);
				data.recevierIds = identitiId;
				data.sendTime = CommUtils.addZeroForNum(item.Sendtime);
				data.date = CommUtils.addZeroForNum(item.Sendtime);
				boxBiz.insertNewData(data);

				// Ids with no branch below get an entity with an empty class name and no content.
				String showName = "";
				XXTEntity entity = new XXTEntity();
				entity.setTime(CommUtils.addZeroForNum(item.Sendtime));
				if (item.Functionid.equals("101")) {
					entity.setContent(data.getHomework().getMsgcontent());
					entity.setFunctionId("101");
					entity.setDrawableId("101");
					showName = "家庭作业";
				} else if (item.Functionid.equals("102")
						|| item.Functionid.equals("103")) {
					// 102 and 103 are listed under function id 100 while the drawable id keeps the
					// original id.
					entity.setFunctionId("100");
					entity.setDrawableId(item.Functionid);
					entity.setContent(StringUtil.getNcontent(data.getNotification()));
					showName = "学校通知";
				} else if (item.Functionid.equals("105")) {
					entity.setContent(data.getScoreContent().getContent());
					entity.setFunctionId(String.valueOf(105));
					entity.setDrawableId("105");
					showName = "成绩单";
				} else if (item.Functionid.equals("606")) {
					entity.setFunctionId("606");
					entity.setContent(StringUtil.getNcontent(data.getNotification()));
					entity.setDrawableId(item.Functionid);
					showName = "会议通知";
				} else if (item.Functionid.equals("608")){
					entity.setFunctionId("608");
					entity.setContent(StringUtil.getNcontent(data.getNotification()));
					entity.setDrawableId(item.Functionid);
					showName = "上报材料通知";
				} else if (item.Functionid.equals("607") || item.Functionid.equals("609")) {//会议、上报材料的回复
					entity.setFunctionId(item.Functionid);
					entity.setContent(StringUtil.getNcontent(data.getNotification()));
					entity.setDrawableId(item.Functionid);
					showName = data.functionName;
				} else if (item.Functionid.equals("611")) {//警报
					entity.setFunctionId("611");
					entity.setContent(StringUtil.getNcontent(data.getNotification()));
					entity.setDrawableId(item.Functionid);
					showName = "警报信息";
				} else if (item.Functionid.equals("107")) {//问卷调查
					entity.setFunctionId("107");
					entity.setContent(StringUtil.getNcontent(data.getNotification()));
					entity.setDrawableId(item.Functionid);
					showName = "问卷调查";
				} else if (item.Functionid.equals("612")) {//可视化作业
					entity.setFunctionId("612");
					entity.setContent(StringUtil.getNcontent(data.getNotification()));
					entity.setDrawableId(item.Functionid);
					showName = "可视化作业";
				} else if (item.Functionid.equals("613")) {//回复可视化作业
					entity.setFunctionId("613");
					entity.setContent(StringUtil.getNcontent(data.getNotification()));
					entity.setDrawableId(item.Functionid);
					showName = "回复可视化作业";
				} else if (item.Functionid.equals("106")) {
					entity.setContent(data.getSchoolContent().getComment());
					entity.setFunctionId("106");
					entity.setDrawableId("106");
					showName = "在校表现";
				} else if (item.Functionid.equals("108")) {
					// Falls back to the raw content when the urgent-notice parse throws.
					try {
						entity.setContent(data.getUrgentNotice().getContent());
					} catch (Exception e) {
						// 防止解析不到工程爆出异常
						entity.setContent(data.getContent());
					}
					entity.setFunctionId("108");
					entity.setDrawableId("108");
					showName = "全校通知";
				} else if (item.Functionid.equals("601")) {//隐患
					entity.setFunctionId("601");
					entity.setDrawableId(item.Functionid);
					entity.setContent(StringUtil.getNcontentForDanger(data.getDangerContent()));
					showName = "隐患排查";
				} else if (item.Functionid.equals("603")) {//突发报备
					entity.setFunctionId("603");
					entity.setDrawableId(item.Functionid);
					Gson gson=new Gson();
					// Reads the 603 content already rewritten above, so the converted dates are
					// what getExplain sees.
					String str = data.getNotification().getMsgcontent();
					Emergency em = gson.fromJson(str,Emergency.class);
					entity.setContent(new EmergencyFunction().getExplain(em));
					showName = "突发报备";
				}
				  
				entity.setuId(identitiId);
				entity.setFromId(item.Id);
				entity.setClassName(showName);
				entity.setType(2);
				entity.setReceverId(identitiId);
				entity.setDirection(1);
				entity.setMessageid(item.Mid);
				entity.setMsgId(item.Mid);
				
				// The main-list row is stored under the entity's function id, which is 100 for
				// both 102 and 103.
				mainDao.insertRecevied(entity, entity.getFunctionId(),
						identitiId);
			}
		}
	}

	// ***************************************************聊天End********************************

	/**
	 * 通过id进行文件下载
	 * 
	 * @param c
	 * @param type
	 *            4 时使用缩略图参数，6 为语音
	 * @param key
	 *            文件的唯一标识
	 * @param thumbnail
	 *            缩略图参数
	 * @param path
	 *            返回文件的存储路径
	 */
	public void download(final GetMsgResult.Msgs c, final int type, String key, int thumbnail,
			final String path,final String msgId,final String fromType) {
		// Downloads one file by key; type 6 (voice) ends in handler message 4000 to save it to the
		// database, any other type in 4003 to broadcast that the image is ready.
		DownloadUserFileParams params = new DownloadUserFileParams();
		params.type = type;
		params.key = key;
		// The thumbnail parameter is sent only for type 4.
		if (type == 4) {
			params.thumbnail = thumbnail;
		}
		params.toPath = path;
		params.setFileName(path);
		AsyncTaskLoader task = new AsyncTaskLoader(this, false, false);
		task.setLoadingMessage("下载文件");
		task.setOnDownloadProgressListener(new OnDownloadProgressListener() {

			@Override
			public void onFinish(String arg0) {
				if (type == 6) {
					// 语音存放到SQLITE
					Message msg = handler.obtainMessage();
					Bundle b=new Bundle();
					b.putString("path", path);
					b.putString("Receiverid", c.Receiverid);
					b.putString("Id", c.Id);
					b.putString("msgId", msgId);
					b.putString("time", c.Sendtime);
					b.putString("name", c.Tname);
					b.putString("fromType", fromType);
					msg.setData(b);
					msg.what=4000;
					msg.sendToTarget();
				} else {
					Message msg = handler.obtainMessage();
					Bundle b=new Bundle();
					b.putString("msgId", msgId);
					msg.setData(b);
					msg.what=4003;
					msg.sendToTarget();
				}
			}

			@Override
			public void onDownload(long current, Object data, long total, int e) {
				// Result codes 7 and 1 are left alone; any other code deletes the file at path,
				// and for non-voice types it also sends DownLoadImgFaile.
				if(7==e||1==e){
				}else{
					FileUtil.deleteFile(path);
					if (type!=6) {
						Intent intent = new Intent("android.intent.action.xxt.pingan.DownLoadImgFaile");
						sendBroadcast(intent);
					}
				}
			}
		});
		task.execute(new IParams[]{params});
	}
	
	
	/**
	 * Saves a downloaded voice file as a chat message: its duration is read with MediaPlayer in
	 * the background, the message is inserted, and DownLoadVoiceBroadcast is sent on the main
	 * thread.
	 */
	public static class SetVoiceToDb extends AsyncTask<Void, Void, Boolean> {

		private Context context;  
		Bundle b;
		boolean isSuccess=true;
		Dao<ChatMessage, ?> dao;
		ChatBiz msgDao;
		String id;
		String msgId;
		String fromType="0";
		public SetVoiceToDb(Context context,Bundle bundle,Dao<ChatMessage, ?> dao,ChatBiz msgDao) {  
			this.context = context;  
			this.b=bundle;
			this.dao=dao;
			this.msgDao=msgDao;
		}  

		@Override  
		protected void onPreExecute() {
		}  

		@Override  
		protected Boolean doInBackground(Void... params) {
			String path = b.getString("path");
			String Receiverid = b.getString("Receiverid");
			id = b.getString("Id");
			msgId = b.getString("msgId");
			String sendTime = b.getString("time");
			String username = b.getString("name");
			String usertype = b.getString("usertype");
			fromType=b.getString("fromType");
			
			// 计算语音文件的长度
			MediaPlayer mediaPlayer = new MediaPlayer();
			// If the file cannot be prepared, the default 1000 ms is used, which is stored as "1"
			// second.
			int timeLong = 1000;
			try {
				mediaPlayer.reset();
				mediaPlayer.setDataSource(path);
				mediaPlayer.prepare();
				timeLong = mediaPlayer.getDuration();
			} catch (IllegalArgumentException e1) {
				e1.printStackTrace();
			} catch (IllegalStateException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			// Released whether or not the duration could be read, before the database insert.
			mediaPlayer.release();
			ChatMessage msg = new ChatMessage(Receiverid, 0,
					CommUtils.addZeroForNum(sendTime), id,
					Receiverid,2, path,timeLong / 1000 + "",
					 username, 1, msgId,1);
			msg.setSrc(fromType);
			if ("0".equals(usertype)) {
				msg.setSid(helperPres.getString(id+"_qufen", null));
			}
			msgDao.insertMsg(dao, msg);
			return isSuccess;  
		}  

		@Override  
		protected void onPostExecute(Boolean result) {
			Intent intent = new Intent("android.intent.action.xxt.pingan.DownLoadVoiceBroadcast");
			intent.putExtra("msgId", msgId);
			intent.putExtra("sendid", id);
			intent.putExtra("fromType", fromType);
			context.sendBroadcast(intent);
		}  
	}
	
	/**
	 * Must run before playVibrate or Stop, because vibrator is null until then; SaveTask calls it
	 * just before each vibration.
	 */
	public void initVibrate(Context context) {
		vibrator = (Vibrator) context
				.getSystemService(context.VIBRATOR_SERVICE);
	}

	public void playVibrate(int type) {
		// A repeat value of -1, as SaveTask passes, plays the pattern once; an index of 0 or more
		// would repeat from that index.
		vibrator.vibrate(pattern, type);
	}

	public void Stop() {
		vibrator.cancel();
	}
	private String uids="";
	/**
	 * Created with the service, so it runs on the main thread; SaveTask's background work, the
	 * download listener and this service post to it by message code so broadcasts and task starts
	 * happen there.
	 */
	private Handler handler=new Handler(){
		@Override
		public synchronized void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what==4000){
				// 存入数据库
				SetVoiceToDb voicetodb= new SetVoiceToDb(context, msg.getData(), dao, msgDao);
				voicetodb.execute();  
			}else if(msg.what==4001){
				GetMsgResult.Msgs msgItem=msg.getData().getParcelable("OneMsgReceiver");
				SendUtiles.sendBroadcast(context, "OneMsgReceiver", msgItem,
						"android.intent.action.xxt.pingan.OneMsgBroadcast");
			}else if(msg.what==4002){
				Bundle b=msg.getData();
				String mIdentityId=b.getString("mIdentityId");
				String currentId = "";
				// 4002: the last identity with flag 1 counts as current, and the response is
				// forwarded only if it belongs to it; with flags A=0 and B=1, a response tagged B
				// is broadcast and one tagged A is dropped.
				if(users!=null){
					for (PhoneNumber u : users) {
						if(u.flag==1){
							currentId=u.IdentityId;
						}
					}
					if(currentId.equals(mIdentityId)){
						GetMsgResult r=b.getParcelable("ReceiverRepsonse");
						Bundle bundle=new Bundle();
						bundle.putParcelable("ReceiverRepsonse", r);
						bundle.putString("mIdentityId", mIdentityId);
						Intent intent=new Intent("android.intent.action.xxt.pingan.MsgBroadcast");
						intent.putExtras(bundle);
						context.sendBroadcast(intent);
					}
				}
			}else if(msg.what==4003){
				String msgId=msg.getData().getString("msgId");
				Intent intent = new Intent("android.intent.action.xxt.pingan.DownLoadImgBroadcast");
				intent.putExtra("msgId",msgId);
				sendBroadcast(intent);
			}else if(msg.what==4004){
				// 4004 starts the next queued SaveTask, if any; ready stays false until that
				// task's onPostExecute.
				if(!mq.empty()){
					ready=false;
					mq.get().execute();
				}
			}else if(msg.what==4005){
				Bundle b=msg.getData();
				String mIdentityId=b.getString("mIdentityId");
				String lastDate=b.getString("lastDate");
			    // 4005 polls one identity from the given last date, through the same stop-flag
			    // checks as any other poll.
			    doGetMsg(context,mIdentityId,lastDate,tId);
			}
		}
	};

	
	/**
	 * Offline time is counted in poll intervals, not clock time: while offline, each call adds
	 * sec, and once the total reaches a day a notification with an empty intent is shown and the
	 * counter starts over; at 180,000 ms per poll that takes 480 polls.
	 */
	private void recordNoNetTime(Context context){
		PreferencesHelper helper = helperPres;
		long time=helper.getNoNetTime();
		// Only a mobile connection resets the counter here.
		if(ActivityTools.isMobileConnected(context)){
			helper.setNoNetTime(0);
		}else{
			if(time>=day){
				String title = context.getResources().getString(R.string.app_name);
				String content = context.getResources().getString(R.string.no_net_more_than_one_day_msg);
				showNotifycation(title, content, new Intent());
				helper.setNoNetTime(0);
				
			}else{
				helper.setNoNetTime(time+sec);
			}
		}

		
	}


	@Override
	public void onNetExceptionOccur(NetException e) {
		onLoadOk(context,tempLastDate);
	}

	//连接成功的执行操作
	public void onLoadOk(Context c,String LastDate) {
		if (LastDate.equals("")) {
			Bundle bundle = new Bundle();
			bundle.putString("mIdentityId", this.tId);
			Intent intent = new Intent("android.intent.action.xxt.pingan.LoadSuccessBroadcast");
			intent.putExtras(bundle);
			context.sendBroadcast(intent);
		}
		
	}
	
	
	private class MyBroadcastReciver extends BroadcastReceiver{

		@Override
		public synchronized void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			LogUtil.info("GetMsgService", "服务广播");
			if(action.equals("cn.dallator.xxt2.pingan.msg.action")){
				LogUtil.info("GetMsgService", "收到UDP广播");
				int msgType = intent.getIntExtra("type", 0);
				String uid = intent.getStringExtra("uid");
				LogUtil.info("GetMsgService", "收到的udp消息msgType="+msgType);
				LogUtil.info("GetMsgService", "收到的udp消息uid="+uid);
				
				switch (msgType) {
				// Type 1 polls the named identity again from its stored LastDate, which SaveTask
				// moves forward after every save.
				case 1:
					PhoneNumber phoneNumber = identityDao.queryDataById(uid);
					if (context != null && uid != null&&!"".equals(uid)) {
						doGetMsg(context, uid,phoneNumber.LastDate,tId);
					}
					break;
				// Type 4 means the account is in use elsewhere and shuts polling down.
				case 4:
					serverException("您的账号已在其他地方登陆");
					break;
				default:
					break;
				}
			}
		}
		
	}

	
	/**
	 * Registers at most one receiver per service instance, so repeated onStart calls do not add
	 * duplicates.
	 */
	private void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("cn.dallator.xxt2.pingan.msg.action");
		// 注册广播
		if(myBroadcastReciver==null){
			myBroadcastReciver=new MyBroadcastReciver();
			registerReceiver(myBroadcastReciver, myIntentFilter);
		}
	}
	

	/**
	 * Sets the stop flag before stopping the services, so onDestroy does not restart them and
	 * doGetMsg refuses new polls; the dialog needs FLAG_ACTIVITY_NEW_TASK because it is started
	 * from a service.
	 */
	private void serverException(String msg) {
		PreferencesHelper helper = new PreferencesHelper(this);
		helper.setStopService(true);
		
		Intent heartbeatService = new Intent(this, HeartbeatService.class);
		stopService(heartbeatService);
		
		Intent getMsgService = new Intent(this, GetMsgService.class);
		stopService(getMsgService);
		
		Intent intent = new Intent(this, LoginOtherDialog.class);
		intent.putExtra("flag_data", msg);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);

	}
	
	/**
	 * 保存拉取到的消息
	 */
	
	public class SaveTask extends AsyncTask<Void, Void, Boolean> {
		/**
		 * Saves one queued response and alerts the user; runs on a background thread but shares
		 * the service's fields, DAOs and handler.
		 */
		private Context context;  
		GetMsgResult r;
		boolean isSuccess=false;
		/**
		 * A copy of the service's tempLastDate from queue time; empty suppresses the status-bar
		 * notification and makes onLoadOk send LoadSuccessBroadcast once the queue drains.
		 */
		private String tempLastDate;
		private String id;
		private String currentId;
		public SaveTask(Context context,GetMsgResult result,String tempLastDate,String id,String currentId) {  
			this.context = context;  
			r = result;
			this.tempLastDate = tempLastDate;
			this.id = id;
			this.currentId = currentId;
		}  

		@Override  
		protected void onPreExecute() {
		}  

		@Override  
		protected Boolean doInBackground(Void... params) {
			PreferencesHelper helper = helperPres;
			saveMsgSession(r.getTag().toString(), r.Messages);
			// 更新该身份最近获取消息的时间
			identityDao.updateData(DateUtil.getTimeBySecond(r.Curtime),id);
			// 发出声音提醒
			if (sound) {
				mediaManager.playNotification(context);
			}
			if(shake && id.equals(tId)){
				initVibrate(context);
				playVibrate(-1);
			}
				// 最近一次消息通知
			try {
				// The last message in the response is treated as the newest; its function id and
				// sender id are stored for later use.
				GetMsgResult.Msgs m = r.Messages.get(r.Messages.size() - 1);
				helperPres.setString("notifycation_finid", m.Functionid);
				helperPres.setString("notifycation_uid", m.Id);
				// 标题
				String notiTitle = "";
				// 内容
				String content = "";
				Intent i;
				// 聊天
				if ("104".equals(m.Functionid)) {
					// While the user is chatting with this sender, the response goes straight to
					// handler message 4002, and the notification and SaveSuccessBroadcast are both
					// skipped.
					if (currentUserid != null && currentUserid.equals(m.Id)) {
						Message msg =handler.obtainMessage();
						Bundle bundle=new Bundle();
						bundle.putParcelable("ReceiverRepsonse", r);
						bundle.putString("mIdentityId", r.getTag().toString());
						msg.setData(bundle);
						msg.what=4002;
						msg.sendToTarget();
						return isSuccess;
					}
					notiTitle = m.Tname;
					content = StringUtil.FormatChatContent(m);
					i = new Intent(context, ChatActivity.class);
					i.putExtra("flag_id", m.Id);
					i.putExtra("flag_name", m.Tname);
				} else {
					String title = "";
					// 公用信息
					Bundle bundle = new Bundle();
					i = new Intent(context, SendBoxActivity.class);

					if (m.Functionid.equals("102")
							|| m.Functionid.equals("103")) {
						// The function id is rewritten to "100" before setIntentParam, so the box
						// loads the merged notice type.
						m.Functionid = "100";
						title = "消息通知";
						content = StringUtil.getNcontent(GsonParser.getInstance().JsonToNotificationContent(m.Content));
						PhoneNumber phoneNumber = identityDao.queryDataById(m.Receiverid);
						if (phoneNumber.UserType.equals("10")) {
							notiTitle = "行政通知";
						}else{
							GetStudentInfoResult result1 = helper
									.getStudentInfo(m.Receiverid);
							// A null relative name is set to empty so the equals checks below
							// cannot throw.
							if(result1.Relativename==null){
								result1.Relativename="";
							}
							if (result1.Relativename.equals("安全负责人") || result1.Relativename.equals("安全专员")) {
								notiTitle = "上级通知";
							} else {
								notiTitle = "学校通知";
							}
						}

					} else if (m.Functionid.equals("101")) {
						title = "作业通知";
						content = StringUtil.cutoutContent(GsonParser.getInstance().JsonToHomeWork(m.Content).getMsgcontent(),"【无摘要】");
						notiTitle = "家庭作业";
					}else if (m.Functionid.equals("606")) {
						title = "会议通知";
						content = StringUtil.cutoutContent(GsonParser.getInstance().JsonToHomeWork(m.Content).getMsgcontent(),"【无摘要】");
						notiTitle = "会议通知";
					}else if (m.Functionid.equals("608")){
						title = "上报材料通知";
						content = StringUtil.cutoutContent(GsonParser.getInstance().JsonToHomeWork(m.Content).getMsgcontent(),"【无摘要】");
						notiTitle = "上报材料通知";
					}else if (m.Functionid.equals("611")){//警报
						title = "警报信息";
						content = StringUtil.cutoutContent(GsonParser.getInstance().JsonToHomeWork(m.Content).getMsgcontent(),"【无摘要】");
						notiTitle = "警报信息";
					}else if (m.Functionid.equals("612")){//可视化作业
						title = "可视化作业";
						content = StringUtil.cutoutContent(GsonParser.getInstance().JsonToHomeWork(m.Content).getMsgcontent(),"【无摘要】");
						notiTitle = "可视化作业";
					}else if (m.Functionid.equals("613")){//回复可视化作业
						title = "回复可视化作业";
						content = StringUtil.cutoutContent(GsonParser.getInstance().JsonToHomeWork(m.Content).getMsgcontent(),"【无摘要】");
						notiTitle = "回复可视化作业";
					}else if (m.Functionid.equals("105")) {
						title = "消息通知";
						content = StringUtil.cutoutContent(GsonParser.getInstance().JsonToScoreContent(m.Content).getContent(),"【无摘要】");
						notiTitle = "成绩单";
					}else if (m.Functionid.equals("106")) {
						i = new Intent(context, PreReceviceActivity.class);
						title = "在校表现";
						content = StringUtil.cutoutContent(GsonParser.getInstance().JsonToSchoolContent(m.Content).getComment(),"【无评语】");
						notiTitle = "在校表现";
					}else if (m.Functionid.equals("108")) {
						i = new Intent(context, SendBoxActivity.class);
						title = "紧急通知";
						try {
							content = StringUtil.cutoutContent(GsonParser.getInstance().jsonToUrgentNotice(m.Content).getContent(),"【无摘要】");
						} catch (Exception e) {
							content =  StringUtil.cutoutContent(m.Content,"【无摘要】");
						}
						notiTitle = "全校通知";
					}
					// Function ids without a branch above still reach this call, with an empty
					// title and content.
					setIntentParam(bundle, i, m, title);
				}
				// 判断是否为当前用户
				if (!r.getTag().equals(tId)) {
					i = new Intent(context, MainTabActivity.class);
					PhoneNumber number = identityDao.queryDataById(m
							.Receiverid);
					Bundle bundle = new Bundle();
					bundle.putString("select_school",
							number.sid);
					bundle.putString("select_identityId",
							number.IdentityId);
					bundle.putString("select_school_name",
							number.schoolName);
					bundle.putString("select_type", number.UserType);
					bundle.putString(TAG, TAG);
					i.putExtras(bundle);
					helperPres.setServiceURLById(
							number.IdentityId, number.ServiceUrl);
				}
				// 判断状态栏是否提示消息
				if (!tempLastDate.equals("")) {
					showNotifycation(notiTitle, content, i);
				}
			} catch (Exception e) {
			}
			Message msg =handler.obtainMessage();
			Bundle bundle=new Bundle();
			bundle.putParcelable("ReceiverRepsonse", r);
			bundle.putString("mIdentityId", r.getTag().toString());
			msg.setData(bundle);
			msg.what=4002;
			msg.sendToTarget();
			
			// 通知保存成功
			Intent intent = new Intent("android.intent.action.xxt.pingan.SaveSuccessBroadcast");
			// SaveSuccessBroadcast carries the same bundle as the 4002 message, with the response
			// and its identity id.
			intent.putExtras(bundle);
			context.sendBroadcast(intent);
			
			return isSuccess;  
		}  

		@Override  
		protected void onPostExecute(Boolean result) { 
			// Runs on the main thread: marks the queue free and posts 4004 for the next task, and
			// when nothing is left, closes the loading state with this task's saved date.
			ready = true;
			handler.sendEmptyMessage(4004);
			if(mq.empty()){
				onLoadOk(context,tempLastDate);
			}
		}  
	}
}
