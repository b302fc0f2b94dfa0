/*
 * One stored message: ORMLite maps each @DatabaseField member to a column, while the unannotated
 * fields hold only in-memory voice, download and scroll state. The body sits in the single content
 * string as JSON; each typed setContent overload serializes a body object into it, and each typed
 * getter parses it back into the class that getter names. Nothing in the object records which type
 * was written, so a getter for another type still parses, filling only the fields whose names
 * match keys in the text.
 */
package cn.dallator.xxt2.module.message.entity;

import cn.dallator.framework.util.FUtils;
import cn.dallator.xxt2.module.comment.entity.SchoolContent;
import cn.dallator.xxt2.module.scoreline.entity.ScoreContent;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable
public class MessageData implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The database assigns this id on insert; a new object holds 0 until then.
	 */
	@DatabaseField(generatedId = true)
	public int _id;

	@DatabaseField
	public String date;

	@DatabaseField
	public String sendedId;

	@DatabaseField
	public String sendedName;

	@DatabaseField
	public String sendTime;

	@DatabaseField
	public int sendType;

	@DatabaseField
	public int selectIndex;

	@DatabaseField
	public String recevierIds;

	@DatabaseField
	public String recevierNames;

	@DatabaseField
	public String groupIds;

	@DatabaseField
	public String groupNames;

	@DatabaseField
	public int status;// 发送状态

	@DatabaseField
	public int readStatus;// 信鸽状态

	@DatabaseField
	public String functionName;

	@DatabaseField
	public String content;

	@DatabaseField
	public String voicePath;

	@DatabaseField
	public String picPath;// 图片信息

	@DatabaseField
	public String origiPicPath;// 图片信息

	@DatabaseField
	public String Mid;// 消息ID

	/**
	 * New instances start at 1, so a row saved without touching this field stores 1.
	 */
	@DatabaseField
	public int isShow = 1;// 始终显示0，隐藏显示1

	public boolean isLoadingVoice;// 载入状态

	public boolean isPlayVoice;// 播放状态

	public long progress;// 录音进度

	public long length;// 录音总长度

	public int downState;// 下载状态

	public int scrollCount;// 滚动多少个以上显示小孩头像

	public boolean isNeedBroadcast;// 是否需要广播

	/**
	 * Codes are three-digit strings, and the first digit separates the groups: 1xx in this block
	 * and the FUNCTION_DEFAULT block, 5xx in the location and ATTENDANCE blocks, 6xx in the
	 * CommonWork block.
	 */
	public final static String FUNCTION_HOMEWORK = "101",// 家庭作业
			FUNCTION_PARENT_NOTICE = "102", FUNCTION_SYALLBUS = "115",// 网络课程表
			FUNCTION_VOTE = "107",// 问卷调查
			FUNCTION_SCHOOL_AREA = "112", // 校园风采
			FUNCTION_POINT_MALL = "119", // 积分商城
			FUNCTION_ONLINE_LEARN = "120", // 在线学习
			FUNCTION_HAPPY_LEARN = "121",
			FUNCTION_ERROR_TITLE = "122", // 错题本
			FUNCTION_PARENT_REPORTED = "123", // 家长举报
			FUNCTION_LISTENWORD_SETTING = "124", // 听写设置
			FUNCTION_MY_CHILD = "125", // 我的孩子
			FUNCTION_CLASS_PHOTO = "127";// 班级照片

	public final static String CHILD_LOCATION = "501",// 幼儿考勤定位
			STUDENT_LOCATION = "502", // 学生考勤定位
			CAR_LOCATION = "503", // 接送车考勤异常定位
			ERROR_BOOK = "504",
			LEAVE = "505",
			STUDY_REPORTS = "507";// 学习报告

	public final static String CommonWork_danger = "601", // 校园安全
			CommonWork_video = "602", // 视频显示页面
			CommonWork_emergency = "603", // 应急中心,隐患排查表、应急预案
			CommonWork_plan = "604", // 工作安排
			CommonWork_meeting = "606",
			CommonWork_meeting_back = "607",
			CommonWork_report_Material = "608",
			CommonWork_report_Material_back = "609",
			CommonWork_car_notice = "611", // 接送车负责人确定
			CommonWork_visuallearn = "612",
			CommonWork_visuallearn_back = "613";

	public final static String ATTENDANCE = "506";// 幼儿考勤定位的考勤

	public final static String FUNCTION_DEFAULT = "100",
			FUNCTION_TEACHER_NOTICE = "103", // 老师通知
			FUNCTION_CHAT = "104", // 发起群聊
			FUNCTION_GRADE_NOTICE = "105", // 成绩通知
			FUNCTION_SCHOOL_EXPRESSION = "106", // 校园风采
			FUNCTION_EMERGENCY_NOTICE = "108", // 紧急通知
			FUNCTION_TEACH_VEDIO = "109", // 教学视频
			FUNCTION_TEACH_INFO = "110",
			FUNCTION_SCORE_LINE = "111", // 成绩分析
			FUNCTION_RECORD_VIDEO = "113",
			FUNCTION_FOOD = "116",// 每日菜谱
			FUNCTION_FOOD_RELEASE = "118",
			FUNCTION_ACTIVITYS = "119";// 学校活动

	/**
	 * Every typed getter parses content afresh on each call, so edits to the returned object do
	 * not reach content until a matching setContent runs. Gson returns null when content is null
	 * and throws JsonSyntaxException when it is not valid JSON.
	 */
	public HomeWork getHomework() {
		return getGson().fromJson(content, HomeWork.class);
	}

	/**
	 * Danger has the same two field names as HomeWork, so JSON written by setContent(HomeWork)
	 * parses here with Subject and Msgcontent both filled.
	 */
	public Danger getDanger() {
		return getGson().fromJson(content, Danger.class);
	}

	public Meeting getMeeting() {
		return getGson().fromJson(content, Meeting.class);
	}

	public NotificationContent getNotification() {
		return getGson().fromJson(content, NotificationContent.class);
	}

	public DangerContent getDangerContent() {
		return getGson().fromJson(content, DangerContent.class);
	}

	public MeetingContent getMeetingContent() {
		return getGson().fromJson(content, MeetingContent.class);
	}

	public ScoreContent getScoreContent() {
		return getGson().fromJson(content, ScoreContent.class);
	}

	public SchoolContent getSchoolContent() {
		return getGson().fromJson(content, SchoolContent.class);
	}

	public UrgentNotice getUrgentNotice() {
		return getGson().fromJson(content, UrgentNotice.class);
	}

	public String getContent() {
		return content;
	}

	public void setContent(HomeWork homework) {
		content = getGson().toJson(homework);
	}

	public void setContent(MeetingContent meeting) {
		content = getGson().toJson(meeting);
	}

	public void setContent(DangerContent danger) {
		content = getGson().toJson(danger);
	}

	public void setContent(NotificationContent notification) {
		content = getGson().toJson(notification);
	}

	/**
	 * This overload serializes with the Gson from FUtils.newIgnoreGson() instead of getGson(), so
	 * changing getGson's settings does not affect SchoolContent bodies.
	 */
	public void setContent(SchoolContent schoolContent) {
		Gson gson = FUtils.newIgnoreGson();
		content = gson.toJson(schoolContent);
	}

	public void setContent(UrgentNotice urgentNotice) {
		content = getGson().toJson(urgentNotice);
	}

	public void setContent(String content) {
		this.content = content;
	}

	private Gson getGson() {
		GsonBuilder builder = new GsonBuilder();
		builder.setPrettyPrinting();
		builder.disableHtmlEscaping();
		return builder.create();
	}

	@Override
	public String toString() {
		return "MessageData [_id=" + _id + ", date=" + date + ", sendedId="
				+ sendedId + ", sendedName=" + sendedName + ", sendTime="
				+ sendTime + ", sendType=" + sendType + ", selectIndex="
				+ selectIndex + ", recevierIds=" + recevierIds
				+ ", recevierNames=" + recevierNames + ", groupIds=" + groupIds
				+ ", groupNames=" + groupNames + ", status=" + status
				+ ", readStatus=" + readStatus + ", functionName="
				+ functionName + ", content=" + content + ", voicePath="
				+ voicePath + ", picPath=" + picPath + ", origiPicPath="
				+ origiPicPath + ", Mid=" + Mid + ", isShow=" + isShow
				+ ", isLoadingVoice=" + isLoadingVoice + ", isPlayVoice="
				+ isPlayVoice + ", progress=" + progress + ", length="
				+ length + ", downState=" + downState + ", scrollCount="
				+ scrollCount + ", isNeedBroadcast=" + isNeedBroadcast + "]";
	}
}
