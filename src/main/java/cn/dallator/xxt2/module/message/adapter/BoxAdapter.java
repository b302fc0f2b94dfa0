/*
 * Binds a list of MessageData records to the rows of a message-box ListView. Each row's icon,
 * title, summary, picture and voice areas are chosen from the record's sendType and functionName.
 * When action is 0, the adapter also drives sending: getView hands records with status 0 to
 * sendMsg, which records the state through PublishBiz and starts coreSend, and a finished send
 * ends in sendSuccess or sendFailureForOccurError, each of which writes the status back and
 * redraws. Pictures are fetched through ImageFetcher into a per-row DownloadView whose listener is
 * this adapter, so onDownload stores length, progress and downState on the record and a recycled
 * row can show the same state again. Every path reads and writes the shared datas list by list
 * position.
 */
package cn.dallator.xxt2.module.message.adapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dallator.framework.net.OnDownloadProgressListener;
import cn.dallator.xxt2.R;
import cn.dallator.xxt2.common.CommonUtils;
import cn.dallator.xxt2.common.ResourceManager;
import cn.dallator.xxt2.framework.activity.BaseActivity;
import cn.dallator.xxt2.framework.net.OnUploadListener;
import cn.dallator.xxt2.module.comment.entity.SchoolContent;
import cn.dallator.xxt2.module.emergency.entity.Emergency;
import cn.dallator.xxt2.module.emergency.function.EmergencyFunction;
import cn.dallator.xxt2.module.message.activity.other.SendBoxActivity;
import cn.dallator.xxt2.module.message.biz.PublishBiz;
import cn.dallator.xxt2.module.message.entity.Danger;
import cn.dallator.xxt2.module.message.entity.DangerContent;
import cn.dallator.xxt2.module.message.entity.HomeWork;
import cn.dallator.xxt2.module.message.entity.Meeting;
import cn.dallator.xxt2.module.message.entity.MessageData;
import cn.dallator.xxt2.module.message.entity.NotificationContent;
import cn.dallator.xxt2.module.message.entity.UploadEntity;
import cn.dallator.xxt2.module.message.entity.UrgentNotice;
import cn.dallator.xxt2.module.scoreline.entity.ScoreContent;
import cn.dallator.xxt2.utils.convert.DateUtil;
import cn.dallator.xxt2.utils.convert.StringUtil;
import cn.dallator.xxt2.utils.convert.TimeUtil;
import cn.dallator.xxt2.utils.download.DownloadView;
import cn.dallator.xxt2.utils.download.ImageFetcher;
import cn.dallator.xxt2.utils.image.AsyncImageLoader;
import cn.dallator.xxt2.utils.image.BitmapUtil;
import cn.dallator.xxt2.utils.log.LogUtil;
import cn.dallator.xxt2.view.view.NotiDialog;
import cn.dallator.xxt2.view.widget.ProgressView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * The adapter is registered as the progress listener on every row's DownloadView, and onDownload
 * expects the object it receives to be an Integer index into datas.
 */
public class BoxAdapter extends BaseAdapter implements OnDownloadProgressListener {
	/**
	 * Never null after construction. setDatas(null) clears the list currently held instead of
	 * replacing it, so a list that a caller passed in earlier is emptied as well.
	 */
	private List<MessageData> datas;
	private BaseActivity context;
	private LayoutInflater inflater;
	/**
	 * Read only in initView when a row is first inflated, so it must be assigned before the first
	 * getView; rows inflated earlier keep whatever listener was set at that time.
	 */
	public OnClickListener picListener;
	/**
	 * Applied on every bind, so a new listener reaches each row the next time it is drawn.
	 */
	public OnClickListener voiceListener;
	private PublishBiz biz;
	private Meeting meeting = new Meeting();
	/**
	 * 0 makes rows show recipients and send status, start sending unsent records, and prefer a
	 * local picture path; any other value shows the sender and hides the status area.
	 */
	private final int action;
	private final ImageFetcher mFetcher;
	private ListView mListView;
	
	public BoxAdapter(BaseActivity context,ImageFetcher mFetcher, List<MessageData> datas, int action,ListView listView) {
		this.action = action;
		this.context = context;
		this.mFetcher = mFetcher;
		biz = new PublishBiz(this.context);
		inflater = LayoutInflater.from(this.context);
		// A null list is replaced so that getCount and getView can index datas without null
		// checks.
		if (datas == null) {
			this.datas = new ArrayList<MessageData>();
		} else {
			this.datas = datas;
		}
		this.mListView = listView;
	}
	public List<MessageData> getDatas() {
		return datas;
	}
	public void setDatas(List<MessageData> datas) {
		if (datas == null) {
			this.datas.clear();
		} else {
			this.datas = datas;
		}
		this.notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return datas.size();
	}
	
	@Override
	public MessageData getItem(int position) {
		return datas.get(position);
	}
	@Override
	public long getItemId(int position) {
		// The id is only the position, so it does not follow a record when the list is reordered.
		return position;
	}
	@Override
	public View getView(final int position, View contentView, ViewGroup arg2) {
		MessageData data = datas.get(position);
		Holder holder=null;
		if(contentView==null){
			contentView=inflater.inflate(R.layout.box_list_item, null);
			holder=new Holder();
			initView(holder,contentView);
			contentView.setTag(holder);
		}else{
			holder=(Holder)contentView.getTag();
		}
		holder.divier.getBackground().setAlpha(100);
		holder.soundLayout.setOnClickListener(voiceListener);
		// Records with sendType 101 carry a HomeWork, and initHomeWork picks the row's icon from
		// its subject and hides the picture and voice areas.
		if(data.sendType==101){
			HomeWork hw=data.getHomework();
			initHomeWork(holder, hw);
			holder.picLayout.setVisibility(View.GONE);
		}else{
			String fid=data.sendType+"";
			// A result of -1 means the function id has no icon of its own; the second lookup then
			// also takes action into account.
			int resId=ResourceManager.getResourceIconByFunctionId(fid);
			if(resId!=-1){
				//hard code
				if("106".equals(fid)
						){//在校表现评价 value
					// Result 1 and result 2 each pick their own icon, and any other result, for
					// example 0, falls back to mark_icon_criticize.
					int type=data.getSchoolContent().getResult();
					if(type==1){
						resId=R.drawable.mark_icon_praise;
					}else if(type==2){
						resId=R.drawable.mark_icon_star2;
					}else{
						resId=R.drawable.mark_icon_criticize;
					}
				}
				holder.icon.setImageResource(resId);
			}else{
				resId=ResourceManager.getResourceIconByFunctionId(fid, action);
				if(resId!=-1){
					holder.icon.setImageResource(resId);
				}
			}
			// The endsWith test matches any function name ending with that suffix. The title and
			// icon set here and just below stay only while getNotification returns null, because
			// initNotification then overwrites the title with the notice's own title or the
			// no-title placeholder.
			if ("通知家长".equals(data.functionName) || "通知老师".equals(data.functionName) || data.functionName.equals("行政通知") 
					|| (data.functionName.endsWith("通知学校")) || data.functionName.equals("突发报备") 
					|| data.functionName.equals("会议通知") || data.functionName.equals("回复会议通知") 
					|| data.functionName.equals("上报材料通知") || data.functionName.equals("回复上报材料通知") || data.functionName.equals("警报信息") 
					|| data.functionName.equals("可视化作业") || data.functionName.equals("回复可视化作业")) {
				holder.title.setText("通知");
				if (data.functionName.equals("会议通知") || data.functionName.equals("回复会议通知")) {
					holder.icon.setImageResource(R.drawable.icon606_2);
				}
				if (data.functionName.equals("上报材料通知") || data.functionName.equals("回复上报材料通知")) {
					holder.icon.setImageResource(R.drawable.icon608_2);
				}
				if(data.functionName.equals("回复会议通知") || data.functionName.equals("回复上报材料通知")){
					holder.title.setText(meeting.getMeetingTitle());
				}
				if (data.functionName.equals("警报信息")) {
					holder.icon.setImageResource(R.drawable.icon610);
				}
				NotificationContent noti = data.getNotification();
				initNotification(holder, noti);
				
				// An empty subject keeps icon_01_00, the three known subjects get their own course
				// icons, and any other subject gets course15.
				if(data.functionName.equals("可视化作业") || data.functionName.equals("回复可视化作业")){
					String subjectName=noti.getSubject();
					int iconId=R.drawable.icon_01_00;
					if(!TextUtils.isEmpty(subjectName)){
						if(subjectName.equals("语文")){
							iconId=R.drawable.course1;
						}else if(subjectName.equals("数学")){
							iconId=R.drawable.course3;
						}else if(subjectName.equals("英语")){
							iconId=R.drawable.course2;
						}else{
							iconId=R.drawable.course15;
						}
					}
					holder.icon.setImageResource(iconId);
				}
				// Runs after initNotification, so it replaces both the title and the summary. The
				// message content is parsed as Emergency JSON, and its explanation text becomes
				// the row summary.
				if(data.functionName.equals("突发报备")){
					holder.title.setText("突发报备");
					Gson gson=new Gson();
					String str=noti.getMsgcontent();
					Emergency em=gson.fromJson(str, Emergency.class);
					holder.content.setText(new EmergencyFunction().getExplain(em));
				}
				// The picture view holds its list position as the plain tag, and the path or file
				// name under its own id as key, which the branches below fill in.
				holder.pic.setTag(Integer.valueOf(position));
				
				if (action == 0) {
					String picPath = data.picPath; //本地路径
					if (!CommonUtils.isEmpty(picPath)) {
						//多个路径以&合并，只取第一个
						if (picPath.contains("&")) {
							// For example "/a/1.jpg&/a/2.jpg" gives substring(0, indexOf('&')) =
							// "/a/1.jpg".
							String question_picPath = picPath.substring(0,picPath.indexOf("&"));
							holder.picLayout.setVisibility(View.VISIBLE);
							// The 60 by 60 thumbnail is decoded on the calling thread. A null
							// result, such as a missing file, shows no_image instead.
							Bitmap map = BitmapUtil.getImageThumbnail6x6(question_picPath, 60, 60);
							if (map == null) {
								holder.pic.setImageResource(R.drawable.no_image);
							} else {
								holder.pic.setImageBitmap(map);
							}
							
							holder.pic.setTag(holder.pic.getId(), question_picPath);
							holder.pic.setVisibility(View.VISIBLE);
						} else {
							holder.picLayout.setVisibility(View.VISIBLE);
							Bitmap map = BitmapUtil.getImageThumbnail6x6(picPath, 60, 60);
							if (map == null) {
								holder.pic.setImageResource(R.drawable.no_image);
							} else {
								holder.pic.setImageBitmap(map);
							}
							
							holder.pic.setTag(holder.pic.getId(), data.picPath);
							holder.pic.setVisibility(View.VISIBLE);
						}
					} else {
						String fileName = data.getNotification().getPhotourl();
						if (!CommonUtils.isEmpty(fileName)) {
							holder.picLayout.setVisibility(View.VISIBLE);
							holder.picLoadingLayout.setVisibility(View.VISIBLE);
							holder.pic.setVisibility(View.VISIBLE);
							
							holder.pic.setTag(R.id.download_position, position);//缓存当前position
							toDownImage(holder.pic, 3, fileName, holder.dView,data);
							holder.pic.setTag(holder.pic.getId(), fileName);
						} else {
							holder.picLayout.setVisibility(View.GONE);
						}
					}
				} else if (action == 1) {
					String fileName = data.getNotification().getPhotourl();
					if (!CommonUtils.isEmpty(fileName)) {
						holder.picLayout.setVisibility(View.VISIBLE);
						holder.picLoadingLayout.setVisibility(View.VISIBLE);
						holder.pic.setVisibility(View.VISIBLE);
						
						holder.pic.setTag(R.id.download_position, position);
						toDownImage(holder.pic, 3, fileName, holder.dView,data);
						holder.pic.setTag(holder.pic.getId(), fileName);
					} else {
						holder.picLayout.setVisibility(View.GONE);
					}
				}
				//录音信息,发送前，取本地路径，发送完成后，取返回url
				String voicePath = data.voicePath;
				String voiceUrl = data.getNotification().getVoiceurl();
				int voiceLen = noti.getVoicelength();
				// The voice area is hidden when there is neither a local path nor a URL, or when
				// the length is 0. Clearing the tag keeps voiceListener from finding a VoiceHolder
				// left from another record.
				if((CommonUtils.isEmpty(voicePath) && CommonUtils.isEmpty(voiceUrl)) || voiceLen == 0) {
					holder.soundLayout.setVisibility(View.GONE);
					holder.soundLayout.setTag(null);
				} else {
					holder.soundLayout.setVisibility(View.VISIBLE);
					// A record that is playing runs the animation. Otherwise the animation is
					// stopped on its first frame and the background is reset to the static voice
					// drawable, so the next bind reads a fresh drawable.
					AnimationDrawable anim = (AnimationDrawable) holder.soundLayout.findViewById(R.id.box_playBt).getBackground();
					if(data.isPlayVoice) {
						anim.start();
					} else {
						anim.stop();
						anim.selectDrawable(0);
						holder.box_playBt.setBackgroundResource(R.anim.voice_white);
					}
					
					if(data.isLoadingVoice) {
						showVoiceLoading(holder.soundLayout);
					} else {
						hideVoiceLoading(holder.soundLayout);
					}
					hideVoiceLoading(holder.soundLayout);
					// One VoiceHolder is reused per row and refilled on every bind, so it always
					// names the record now shown there.
					VoiceHolder vh = (VoiceHolder) holder.soundLayout.getTag();
					if(vh == null) {
						vh = new VoiceHolder();
						holder.soundLayout.setTag(vh);
					}
					vh.path = voicePath;
					vh.url = voiceUrl;
					vh.position = position;
					holder.recordDuration.setText(CommonUtils.getStrByTime(voiceLen));
				}
				
			}else if("隐患排查".equals(data.functionName)){
				holder.title.setText("隐患排查");
				DangerContent danger=data.getDangerContent();
				initDanger(holder, danger);
				holder.pic.setTag(Integer.valueOf(position));
				
				// Unlike the notice branch, the local path is used whole, without splitting on
				// '&'.
				if (action == 0) {
					String picPath = data.picPath; //本地路径
					if (!CommonUtils.isEmpty(picPath)) {
						holder.picLayout.setVisibility(View.VISIBLE);
						Bitmap map = BitmapUtil.getImageThumbnail6x6(picPath, 60, 60);
						if (map == null) {
							holder.pic.setImageResource(R.drawable.no_image);
						} else {
							holder.pic.setImageBitmap(map);
						}
						
						holder.pic.setTag(holder.pic.getId(), data.picPath);
						holder.pic.setVisibility(View.VISIBLE);
					} else {
						String fileName = data.getNotification().getPhotourl();
						if (!CommonUtils.isEmpty(fileName)) {
							holder.picLayout.setVisibility(View.VISIBLE);
							holder.picLoadingLayout.setVisibility(View.VISIBLE);
							holder.pic.setVisibility(View.VISIBLE);
							
							holder.pic.setTag(R.id.download_position, position);
							toDownImage(holder.pic, 3, fileName, holder.dView,data);
							holder.pic.setTag(holder.pic.getId(), fileName);
						} else {
							holder.picLayout.setVisibility(View.GONE);
						}
					}
				} else if (action == 1) {
					String fileName = data.getNotification().getPhotourl();
					if (!CommonUtils.isEmpty(fileName)) {
						holder.picLayout.setVisibility(View.VISIBLE);
						holder.picLoadingLayout.setVisibility(View.VISIBLE);
						holder.pic.setVisibility(View.VISIBLE);
						
						holder.pic.setTag(R.id.download_position, position);
						toDownImage(holder.pic, 3, fileName, holder.dView,data);
						holder.pic.setTag(holder.pic.getId(), fileName);
					} else {
						holder.picLayout.setVisibility(View.GONE);
					}
				}
				
				//录音信息,发送前，取本地路径，发送完成后，取返回url
				String voicePath = data.voicePath;
				String voiceUrl = data.getNotification().getVoiceurl();
				// The voice length comes from the DangerContent, but the URL comes from the
				// notification payload.
				int voiceLen = danger.getVoicelength();
				if((CommonUtils.isEmpty(voicePath) && CommonUtils.isEmpty(voiceUrl)) || voiceLen == 0) {
					holder.soundLayout.setVisibility(View.GONE);
					holder.soundLayout.setTag(null);
				} else {
					holder.soundLayout.setVisibility(View.VISIBLE);
					AnimationDrawable anim = (AnimationDrawable) holder.soundLayout.findViewById(R.id.box_playBt).getBackground();
					if(data.isPlayVoice) {
						anim.start();
					} else {
						anim.stop();
						anim.selectDrawable(0);
						holder.box_playBt.setBackgroundResource(R.anim.voice_white);
					}
					
					if(data.isLoadingVoice) {
						showVoiceLoading(holder.soundLayout);
					} else {
						hideVoiceLoading(holder.soundLayout);
					}
					hideVoiceLoading(holder.soundLayout);
					VoiceHolder vh = (VoiceHolder) holder.soundLayout.getTag();
					if(vh == null) {
						vh = new VoiceHolder();
						holder.soundLayout.setTag(vh);
					}
					vh.path = voicePath;
					vh.url = voiceUrl;
					vh.position = position;
					holder.recordDuration.setText(CommonUtils.getStrByTime(voiceLen));
				}
			}else if(data.functionName.equals("成绩管理")){
				// initScore and initSchool read their content without a null check, so these
				// records must carry a score or school payload.
				ScoreContent noti = data.getScoreContent();
				initScore(holder, noti);
				holder.soundLayout.setVisibility(View.GONE);
				holder.picLayout.setVisibility(View.GONE);
				holder.title.setText("成绩通知");
			}else if(data.functionName.equals("在校表现")){
				SchoolContent noti = data.getSchoolContent();
				initSchool(holder, noti);
				holder.soundLayout.setVisibility(View.GONE);
				holder.picLayout.setVisibility(View.GONE);
				holder.title.setText(data.recevierNames);
			}else{
				holder.soundLayout.setVisibility(View.GONE);
				holder.picLayout.setVisibility(View.GONE);
				holder.title.setText(data.recevierNames);
				// If reading the urgent notice throws, the raw content string is shown instead. In
				// both cases an empty text shows the no-summary placeholder.
				try{
					UrgentNotice content = data.getUrgentNotice();
					if(content!=null){
						String comment = content.getContent();
						LogUtil.info("json", "comment= "+comment);
						if(!TextUtils.isEmpty(comment)){
							StringUtil.setNoticeMax(comment, holder.content);
						}else{
							holder.content.setText("【无摘要】");
						}
					}
				}catch(Exception e){
					String content = data.getContent();
					if(content!=null&&!TextUtils.isEmpty(content)){
						StringUtil.setNoticeMax(content, holder.content);
					}else{
						holder.content.setText("【无摘要】");
					}
				}
				// Overrides the receiver names set above, so these rows always carry the
				// school-wide notice title.
				holder.title.setText("【全校通知】");
			}
		}
		holder.sender.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
		// data.date must be a numeric string; otherwise parseLong throws and the row cannot be
		// built.
		holder.date.setText( DateUtil.GetDateStringMethod(Long.parseLong(data.date), context));
		@SuppressWarnings("unused")
		TimeUtil tu = new TimeUtil(context);
		// Only action 0 rows show send status. sendType 106 rows are restyled so the comment
		// becomes the main text, the content line is hidden, and the divider stays hidden even
		// after a successful send.
		if(action==0){
			if(data.sendType==106){
				holder.divier.setVisibility(View.GONE);
				holder.title.setTextColor(Color.parseColor("#9B9B9B"));
				holder.title.setTextSize(15);
				holder.sender.setTextColor(Color.parseColor("#000000"));
				holder.sender.setTextSize(16);
				
			holder.sender.setText(data.getSchoolContent().getComment());
			holder.content.setVisibility(View.GONE);
			sendMsg(holder, data, position,false);
			}else if(data.sendType==108){
				holder.sender.setText("发至:全体师生");
				sendMsg(holder, data, position,true);
			}else{
				holder.sender.setText("发至:" + data.recevierNames);
				sendMsg(holder, data, position,true);
			}
		}else{
			holder.divier.setVisibility(View.VISIBLE);
			holder.sender.setText("来自:" + data.sendedName);
			holder.sendedStatusLayout.setVisibility(View.GONE);
		}
		return contentView;
	}
	/**
	 * Status works as a small state machine: 0 unsent, 1 sending, 2 sent, 3 failed. Any other
	 * value leaves the status widgets as the recycled row had them.
	 */
	private void sendMsg(Holder holder,MessageData data,int position,boolean bool) {
		if(data.status==0){//未发送
			LogUtil.info("json","------未发送--------");
			// If the process ends before a callback arrives, the stored status stays 3, so the
			// record reloads as failed rather than stuck in sending.
			biz.updateMsgStatus(datas.get(position).Mid, 3);//数据库中先记为发送失败，内存中为发送中
			data.status= 1;
			initSending(holder);
			coreSend(data, position);
			// The redraw is posted to run after this bind. On that redraw status is already 1, so
			// sendMsg takes the sending branch and does not start a second send.
			holder.sendedStatusLayout.post(new Runnable() {
				
				@Override
				public void run() {
					notifyDataSetChanged();
					
				}
			});

		}else if(data.status==1){//发送中
			initSending(holder);
			LogUtil.info("json","------发送中--------");
		}else if(data.status==2){
			LogUtil.info("json","------发送成功--------");
			// The flag decides whether the divider is shown; it is passed as false only for
			// sendType 106.
			initSended(holder,bool);
		}else if(data.status==3){
			LogUtil.info("json","------发送失败--------");
			initFailureSend(holder, data, position);
		}
	}
	
	//真正执行发送
	private void coreSend(final MessageData data,final int position) {
		// Only these send types are sent. Any other sendType with status 0 stays at 1 in memory
		// and 3 in the database. Of the two paths, only sendNoticeMessage reports back here
		// (sendSuccess, or the failed state); sendMessage reports to SendBoxActivity.
		if(data.sendType==101
				|| data.sendType==106 
				|| data.sendType==108){
			biz.sendMessage(context, data, position,null);
		}else if(data.sendType==102 
				|| data.sendType==103
				|| data.sendType==601
				|| data.sendType==603
				|| data.sendType==606
				|| data.sendType==607
				|| data.sendType==608
				|| data.sendType==609
				|| data.sendType==611
				|| data.sendType==612
				|| data.sendType==613){
			// The callback finds its record by the position captured when sending began, so datas
			// must keep its order while a send is in progress. A null result counts as a failure.
			biz.sendNoticeMessage(data, position, new OnUploadListener() {

				@Override
				public void onProgressUpdate(long uploadSize, long totalSize) {

				}

				@Override
				public void onPreExecute() {}

				@Override
				public void onPostExecute(UploadEntity result) {
					if (result != null) {
						sendSuccess(position);
					} else {
						sendFailureForOccurError(position);
					}
				}
			});
		}
	}
	
	//发送成功后改变状态，发送UI结束
	public void sendSuccess(int position){
		// The database is updated before memory. The position must be a valid index into datas.
		biz.updateMsgStatus(datas.get(position).Mid, 2);
		datas.get(position).status=2;
		notifyDataSetChanged();
	}
	
	//发送数据中UI
	private void initSending(Holder holder) {
		LogUtil.info("json","正在发送中UI");
		holder.sendedStatusLayout.setVisibility(View.VISIBLE);
		holder.sendedStatusLayout.setBackgroundResource(R.drawable.notice_old_send_bg2);
		holder.loadingImageView.setVisibility(View.VISIBLE);
		holder.statusContent.setText("正在发送!");
		// The loading animation is started from a posted Runnable, after the current layout pass,
		// not during the bind.
		final AnimationDrawable animation = (AnimationDrawable) holder.loadingImageView.getBackground();
		holder.loadingImageView.post(new Runnable() {
			@Override
			public void run() {
				animation.start();
			}
		});
	}
	//发送完成UI
	private void initSended(Holder holder,boolean isShowLine){
		if(isShowLine)
		holder.divier.setVisibility(View.VISIBLE);
		holder.sendedStatusLayout.setVisibility(View.GONE);
		holder.sendedStatusLayout.setBackgroundResource(R.drawable.notice_old_send_bg1);
		// Removing the listener keeps a recycled row that has succeeded from offering the resend
		// dialog left by a failed record.
		holder.sendedStatusLayout.setOnClickListener(null); //去掉重复点击
		holder.loadingImageView.setVisibility(View.GONE);
		holder.statusContent.setText("发送成功!");
	}
	//发送失败UI
	private void initFailureSend(Holder holder,final MessageData data,final int position){
		LogUtil.info("json","position= "+position);
		// sendMsg reaches this method only with status 3, so the failure UI is always shown from
		// that path.
		if(data.status!=1){
			holder.sendedStatusLayout.setVisibility(View.VISIBLE);
			holder.sendedStatusLayout.setBackgroundResource(R.drawable.notice_old_send_bg3);
			holder.loadingImageView.setVisibility(View.GONE);
			holder.statusContent.setText("发送失败!");
			holder.sendedStatusLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					NotiDialog dialog = new NotiDialog(context);
					dialog.show();
					dialog.setContentStr("确定要重新发送此消息吗?");
					// Confirming sets the sending UI directly and status 1 in memory only. The
					// database keeps 3 until sendSuccess records 2.
					dialog.setPositiveListener(
							new OnClickListener() {
								@Override
								public void onClick(View v) {
									holder.sendedStatusLayout.setVisibility(View.VISIBLE);
									holder.sendedStatusLayout.setBackgroundResource(R.drawable.notice_old_send_bg2);
									holder.loadingImageView.setVisibility(View.VISIBLE);
									holder.statusContent.setText("正在发送!");
									final AnimationDrawable animation = (AnimationDrawable) holder.loadingImageView.getBackground();
									holder.loadingImageView.post(new Runnable() {
										@Override
										public void run() {
											animation.start();
										}
									});
									data.status=1;
									coreSend(data, position);
								}
							}).setNegativeListener(null);
				}
			});
		}
	}

	//通知信息
	private void initNotification(Holder holder, NotificationContent noti) {
		// A null payload leaves the title and summary as getView set them. Empty text gets the
		// no-summary or no-title placeholder.
		if (noti != null) {
			String content = noti.getMsgcontent();
			if(content!=null && !TextUtils.isEmpty(content)){
				StringUtil.setNoticeMax( content,holder.content);
			}else{
				holder.content.setText("【无摘要】");
			}
			String subTitle = noti.getTitle();
			if(subTitle!=null&& !TextUtils.isEmpty(subTitle)){
				holder.title.setText(subTitle);
			}else{
				holder.title.setText("【无标题】");
			}
		}
	}
	//隐患排查
	private void initDanger(Holder holder, DangerContent danger) {
		if (danger != null) {
			String content = danger.getMsgcontent();
			if(content!=null && !TextUtils.isEmpty(content)){
				StringUtil.setNoticeMax( content,holder.content);
			}else{
				holder.content.setText("【无摘要】");
			}
			String subTitle = danger.getTitle();
			if(subTitle!=null&& !TextUtils.isEmpty(subTitle)){
				holder.title.setText(subTitle);
			}else{
				holder.title.setText("【无标题】");
			}
		}
	}
	//成绩管理
	private void initScore(Holder holder, ScoreContent noti) {
			// The caller must pass a non-null ScoreContent; the summary falls back to the
			// placeholder when the content is empty.
			String content = noti.getContent();
			if(content!=null && !TextUtils.isEmpty(content)){
				StringUtil.setNoticeMax( content,holder.content);
			}else{
				holder.content.setText("【无摘要】");
			}
			String subTitle = noti.getTitle();
			if(subTitle!=null&& !TextUtils.isEmpty(subTitle)){
				holder.title.setText(subTitle);
			}else{
				holder.title.setText("【无标题】");
			}
	}
	//在校表现
	private void initSchool(Holder holder, SchoolContent noti) {
			// The caller must pass a non-null SchoolContent. The title is always the fixed
			// school-performance label.
			String content = noti.getComment();
			if(content!=null && !TextUtils.isEmpty(content)){
				StringUtil.setNoticeMax( content,holder.content);
			}else{
				holder.content.setText("【无摘要】");
			}
			holder.title.setText("【在校表现】");
	}
	
	//作业
	private void initHomeWork(Holder holder, HomeWork hw) {
			// The title is the subject followed by a fixed suffix, and the icon follows the same
			// subject mapping as visual homework notices.
			holder.title.setText(hw.getSubject() + " 作业通知");
			String content = hw.getMsgcontent();
			if(content!=null && !TextUtils.isEmpty(content)){
				StringUtil.setNoticeMax( content,holder.content);
			}else{
				holder.content.setText("【无摘要】");
			}
			String subjectName=hw.getSubject();
			int iconId=R.drawable.icon_01_00;
			if(!TextUtils.isEmpty(subjectName)){
				if(subjectName.equals("语文")){
					iconId=R.drawable.course1;
				}else if(subjectName.equals("数学")){
					iconId=R.drawable.course3;
				}else if(subjectName.equals("英语")){
					iconId=R.drawable.course2;
				}else{
					iconId=R.drawable.course15;
				}
			}
			holder.icon.setImageResource(iconId);
			holder.pic.setVisibility(View.GONE);
			holder.soundLayout.setVisibility(View.GONE);
	}
	
	//隐患排查
	private void initDanger(Holder holder, Danger danger) {
			// Like initHomeWork, but the icon is chosen from three inspection-type subject values,
			// with icon105 when the subject is empty and course15 for any other value.
			holder.title.setText(danger.getSubject() + " 隐患排查");
			String content = danger.getMsgcontent();
			if(content!=null && !TextUtils.isEmpty(content)){
				StringUtil.setNoticeMax( content,holder.content);
			}else{
				holder.content.setText("【无摘要】");
			}
			String subjectName=danger.getSubject();
			int iconId=R.drawable.icon105;
			if(!TextUtils.isEmpty(subjectName)){
				if(subjectName.equals("日巡查")){
					iconId=R.drawable.course1;
				}else if(subjectName.equals("周检查")){
					iconId=R.drawable.course3;
				}else if(subjectName.equals("月综合检查")){
					iconId=R.drawable.course2;
				}else{
					iconId=R.drawable.course15;
				}
			}
			holder.icon.setImageResource(iconId);
			holder.pic.setVisibility(View.GONE);
			holder.soundLayout.setVisibility(View.GONE);
	}
	
	/**
	 * Runs once per inflated row. The DownloadView is bound to the picture view and its progress
	 * and reload widgets, so every later fetch for this row reports through it.
	 */
	private void initView(Holder holder,View contentView){
		holder.dView = new DownloadView();
		holder.content = (TextView) contentView.findViewById(R.id.box_content);
		holder.sender = (TextView) contentView.findViewById(R.id.box_name);
		holder.title = (TextView) contentView.findViewById(R.id.box_subTitle);
		holder.date = (TextView) contentView.findViewById(R.id.box_time);
		holder.statusContent=(TextView) contentView.findViewById(R.id.box_status);
		holder.recordDuration=(TextView) contentView.findViewById(R.id.box_soundtime);
		holder.icon= (ImageView)contentView.findViewById(R.id.box_photo);
		holder.sendedStatusLayout=(LinearLayout)contentView.findViewById(R.id.box_statusLayout);
		holder.picLoadingLayout = (LinearLayout)contentView.findViewById(R.id.box_process_ly);
		holder.soundLayout = (LinearLayout)contentView.findViewById(R.id.box_soundLayout);
		holder.divier = (LinearLayout)contentView.findViewById(R.id.box_line);
		holder.loadingImageView=(ImageView)contentView.findViewById(R.id.box_loadingImageView);
		
		holder.picLayout = (RelativeLayout)contentView.findViewById(R.id.box_picLayout);
		holder.pic = (ImageView)contentView.findViewById(R.id.box_pic);
		holder.dView.imageView = holder.pic;
		holder.dView.setOnDownloadProgressListener(this);
		holder.dView.progressView = (ProgressView)contentView.findViewById(R.id.progress_view);
		holder.dView.click2Reload = (TextView)contentView.findViewById(R.id.click_to_reload);
		holder.box_playBt=(ImageView)contentView.findViewById(R.id.box_playBt);
		holder.pic.setOnClickListener(picListener);

	}
	
	/**
	 * The given view must contain both the loading indicator and the duration text. While loading,
	 * the indicator replaces the duration.
	 */
	public void showVoiceLoading(View v) {
		View loading = v.findViewById(R.id.voice_loading);
		View time = v.findViewById(R.id.box_soundtime);
		loading.setVisibility(View.VISIBLE);
		time.setVisibility(View.GONE);
	}
	
	/**
	 * Reverses showVoiceLoading by hiding the indicator and showing the duration text again.
	 */
	public void hideVoiceLoading(View v) {
		View loading = v.findViewById(R.id.voice_loading);
		View time = v.findViewById(R.id.box_soundtime);
		loading.setVisibility(View.GONE);
		time.setVisibility(View.VISIBLE);
	}
	/**
	 * Stored as the tag of a row's voice area so that a click handler can tell which path, URL and
	 * list position the row currently shows.
	 */
	public static class VoiceHolder {
		public String path;
		public String url;
		public int position;
	}
	
	/**
	 * Caches the row's views so a recycled row skips the findViewById lookups.
	 */
	private static class Holder {
		TextView content;
		TextView sender;
		TextView title;
		TextView statusContent;
		TextView date;
		TextView recordDuration;
		LinearLayout sendedStatusLayout;
		LinearLayout soundLayout;
		LinearLayout divier;
		LinearLayout picLoadingLayout;
		RelativeLayout picLayout;
		
		ImageView pic;
		ImageView icon;
		ImageView loadingImageView;
		ImageView box_playBt;
		DownloadView dView;
	}
	
	/**
	 * Accepts either an Integer position or a SendBoxActivity.FlagInfo. Any other object leaves -1
	 * and is ignored. For example, Integer 3 with five records marks record 3 as failed, while
	 * Integer 5 is ignored.
	 */
	public void sendFailureForOccurError(Object obj) {
		int position = -1;
		if(obj instanceof Integer) {
			position = (Integer)obj;
		}else if(obj instanceof SendBoxActivity.FlagInfo) {
			SendBoxActivity.FlagInfo flagInfo = (SendBoxActivity.FlagInfo)obj;
			position = flagInfo.position;
		}
		
		if(position != -1 && position < datas.size()) {
			setDataFaith(position);
		}
	}
	
	private void setDataFaith(int position) {
		// Stores status 3 in the database and in memory, then redraws, so the row shows the
		// failure UI with its resend dialog.
		MessageData data = datas.get(position);
		biz.updateMsgStatus(data.Mid,3);//状态改为发送失败
		data.status= 3;
		notifyDataSetChanged();
	}
	
	protected void setImageCallback(Object obj) {
		// Objects other than a Holder are ignored; a Holder gets its picture shown and its loading
		// area hidden.
		if(obj instanceof Holder) {
			Holder temHolder = (Holder)obj;
			temHolder.picLoadingLayout.setVisibility(View.GONE);
			temHolder.pic.setVisibility(View.VISIBLE);
			temHolder.picLayout.setVisibility(View.VISIBLE);
		}
	}
	
	private void toDownImage(ImageView imageView,int isScroll,String url,DownloadView holder,MessageData tmpMessageData) {
		
		// A failed earlier fetch shows the failure state and the reload text instead of fetching
		// again.
		if (tmpMessageData.downState == 4) {//如果之前的请求下载失败
			holder.downFailed();

			holder.click2Reload.setVisibility(View.VISIBLE);
		} else if (tmpMessageData.downState == 1 && (((tmpMessageData.scrollCount & 1) != 0) || ((tmpMessageData.length != 0) && (tmpMessageData.progress != 0)))) {
			holder.showProgress();
			holder.setLength(tmpMessageData.length);
			holder.setProgress(tmpMessageData.progress);
			tmpMessageData.scrollCount++;
			

		} else {
			// Starts a new thumbnail load. The image stays hidden until the DownloadView finishes,
			// and downState is set to 1 before the fetch so later binds take the progress branch;
			// a finished picture (2) that is drawn again keeps its state.
			String imageUrl = AsyncImageLoader.getThumbImageUrl(isScroll, url);
			tmpMessageData.scrollCount++;
			if (tmpMessageData.downState != 2) {
				tmpMessageData.downState = 1;
			}
			
			holder.start();
			holder.imageView.setVisibility(View.GONE);
			holder.setOnDownloadProgressListener(this);
			mFetcher.loadImage(imageUrl, holder);
		}
	}
	
	@Override
	public void onDownload(long length, Object obj_, long progress, int state) {

        // State 4 records a failure and keeps the old length and progress. State 7 is stored as
        // downState 2, and any other state as 1. For example, a state-1 callback followed by a
        // state-7 one moves downState from 1 to 2 and redraws once.
        int pos = (Integer) obj_;
        
        MessageData tmpMessageData = datas.get(pos);
        int oldState = tmpMessageData.downState;
        if(state == 4) {
        	tmpMessageData.downState = 4;
        	
        } else {
        	tmpMessageData.length = length;
            tmpMessageData.progress = progress;
            
            if(state == 7) {
            	
            	tmpMessageData.downState = 2;
            } else {
            	tmpMessageData.downState = 1;
            }
        }
        
        // Only records flagged isNeedBroadcast publish progress. The broadcast carries the
        // downState just stored, not the raw callback state.
        if (tmpMessageData.isNeedBroadcast) {
			sendDownloadBroadcast(length, progress, tmpMessageData.downState);
		}
		
		// The rows are drawn again only when a picture's state changes: drawing a finished row
		// loads its picture again, which must not start another round.
		if (oldState != tmpMessageData.downState) {
			notifyDataSetChanged();
		}
	}

	@Override
	public void onFinish(String arg0) {
		// The argument is not read. Every finish broadcasts state 2 with zero length and progress,
		// whichever record it belongs to.
		sendDownloadBroadcast(0, 0, 2);
	}
	
	private void sendDownloadBroadcast(long length,long progress,int state)
	{
		// Any receiver registered for this action gets flag_length and flag_progress as longs and
		// flag_state as an int.
		Intent it = new Intent();
		it.setAction("cn.dallator.xxt2.pingan.image_downloading_action");
		it.putExtra("flag_length", length);
		it.putExtra("flag_progress", progress);
		it.putExtra("flag_state", state);
		
		context.sendBroadcast(it);
	}
}
