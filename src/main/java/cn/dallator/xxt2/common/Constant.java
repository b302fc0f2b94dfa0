/*
 * Holds the app's constants, grouped into nested static classes: intent and preference keys,
 * server result codes, feature switches, storage paths, server endpoints, broadcast action names,
 * tag strings and local web page ids. The only values not fixed at compile time are the path
 * fields of Common, which call Environment when Common is first initialized, and URL.SERVICE_URL,
 * the one mutable field. Some names repeat across scopes with different values:
 * Constant.FLAG_PHOTO is "flag_photo" but Common.FLAG_PHOTO is "photo_%s". References should
 * therefore always be qualified by the enclosing class.
 */
package cn.dallator.xxt2.common;

import android.os.Environment;

import cn.dallator.framework.cache.LocalCache;

import java.io.File;

/**
 * 配置常量类
 *
 *
 */
public class Constant {
	/**
	 * These keys are plain strings matched exactly, so changing a key's text means every writer
	 * and reader of it must change together.
	 */
	public static final String FLAG_DEFAULT = "flag_default";
	
	public static final int FLAG_TITLE_PARENT = 0;
	public static final int FLAG_TITLE_TEACHER = 1;
	
	/**
	 * INVALID is -1, the same number as Constants.INVALID and CODE_SERVER_ERROR, so a bare -1
	 * cannot by itself tell which of these is meant.
	 */
	public static final int INVALID = -1;
	
	/**
	 * The same numbers appear as the string keys "101" and "105" in ResourceManager; looking one
	 * up there needs the String form, e.g. String.valueOf(101) gives "101".
	 */
	public static final int HOMEWORK_NOTICE = 101;
	public static final int RESULT_NOTICE = 105;
	
	public static final String FLAG_ID = "flag_id";
	public static final String FLAG_PHOTO = "flag_photo";
	public static final String FLAG_NAME = "flag_name";
	public static final String FLAG_TAG = "flag_tag";
	public static final String FLAG_DATA = "flag_data";
	public static final String FLAG_DESC = "flag_desc";
	public static final String FLAG_STATE = "flag_state";
	public static final String FLAG_TITLE = "flag_title";
	public static final String FLAG_LENGTH = "flag_length";
	public static final String FLAG_PROGRESS = "flag_progress";
	public static final String FLAG_GET_PHOTO_ID = "flag_get_photo_id";
	
	public final static String STATUS_HEIGHT = "status_height";
	public static final String FUNCTION_ID = "function_id";
	public static final String IDENTITY_ID = "identity_id";
	/**
	 * The value mixes case as identity_TYPE, and string matching is case-sensitive, so it must be
	 * used exactly as written.
	 */
	public static final String IDENTITY_TYPE = "identity_TYPE";
	/* 网络数据传输加密KEY */
	public final static String KEY = "YOUR_REQUEST_KEY";
	
	  
	/** 获取数据为空 */
	public static final int  CODE_NO_DATA = -6;
	/**
	 * Result codes are distinct negative ints (-1, -3, -6, -18, -20, -21), so they can be compared
	 * with == against a received code.
	 */
	public static final int  CODE_SERVER_ERROR = -1;
	
	public static final int CODE_ACCOUNT_NOT_EXSIST = -18;
    public static final int CODE_LOGIN_TIMES_LIMIT = -3;
    public static final int CODE_INVALID_OLD_PWD = -20;
    public static final int CODE_HAS_LIMIT_WORD = -21;
    
	public static final int PHOTO_10K = 10000;
	
	/**是否显示小学的教学信息**/
	public static final boolean SHOW_TEACH_INFO = true;
	/**是否显示中高考分数线信息**/
	public static final boolean SHOW_SCORE_LINE = true;
	
	/**是否显示小区域**/
	public static final boolean SHOW_SCHOOL_AREA = true;
	
	/**
	 * These booleans, like the SHOW_ flags above, are compile-time constants that javac inlines
	 * into each class using them. Branches they guard are fixed when compiled, and changing a
	 * value requires rebuilding the dependent classes.
	 */
	public static final boolean NEW_INTERFACE = true;
	
	public static final boolean IS_PLAY_VIDEO = false;
	
	/**
	 * 常用操作值
	 */
	public static class Common{
		
		/**
		 * Not a compile-time constant: it calls Environment when Common is first initialized, and
		 * the value is computed once and kept for the life of the class.
		 */
		public static final String SDCARD_Path = Environment.getExternalStorageDirectory().getAbsolutePath();
		/**
		 * Each path extends the one before it with File.separator, giving
		 * SDCARD_Path/youjiao/xxt_teacher, then pic, sound and update.apk beneath that. Each field
		 * must stay declared after the field it builds on.
		 */
		public static final String YOUJIAO_PATH = SDCARD_Path + File.separator+"youjiao";
		public static final String YOUXING_PATH = YOUJIAO_PATH + File.separator+"xxt_teacher";
		public static final String YOUJIAOPIC_PATH = YOUXING_PATH + File.separator+"pic";
		public static final String YOUJIAOSOUND_PATH = YOUXING_PATH + File.separator+"sound";
		public static final String YOUJIAOUPDATE_PATH = YOUXING_PATH + File.separator+"update.apk";
		/**
		 * This one joins with a literal slash and takes its base from
		 * LocalCache.FileCache.CACHE_PATH rather than from external storage.
		 */
		public static final String DIAL_RECORD_PATH =LocalCache.FileCache.CACHE_PATH + "/dial_record";
		/**
		 * ROM paths sit under Environment.getDataDirectory, giving that directory plus /pic and
		 * /sound.
		 */
		public static final String ROM_PATH = Environment.getDataDirectory().getAbsolutePath();
		public static final String ROM_PIC_PATH = ROM_PATH + File.separator+"pic";
		public static final String ROM_SOUND_PATH = ROM_PATH + File.separator+"sound";
		
		public static final String DIAL_RECORD = "dial_record";
		
		public static final String FIRST_USE = "first_use";
		public static final String UUID = "uuid";
		//是否是后台运行
		public static final String FLAG_IS_BACKGROUND = "flag_is_background";
		public static final String FLAG_SHORTCUT = "flag_shortcut";
		//注册成功登录的信息
		public static final String LOGIN_INFO = "login_info";
		public static final String LOGIN_UID = "login_uid";
		public static final String LOGIN_USERNAME = "login_username";
		public static final String YOUXIN = "youxin";
		
		// 通知消息、回复消息的接受标志
		public static final String IS_TRUE = "1";
		/**
		 * IS_TRUE and IS_FALSE are the strings "1" and "0", so they must be compared with equals,
		 * not against booleans or ints.
		 */
		public static final String IS_FALSE = "0";
		
		/**
		 * 校信通，OA类型
		 */
		public final static String GETCLASSINFO_ALL_TYPE = "0";// 所有数据
		public final static String GETCLASSINFO_GID_Type = "1";// 根据班级Id查询所有信息
		public final static String GETCLASSINFO_PROFRESSER_TYPE = "2";// 只查询讲师信息用于点名
		
		public final static String SEX_MALE = "1";//男
		public final static String SEX_FEMALE = "0";//女
		
		/**
		 * Chat 相关
		 */
		public final static int CHAT_MSG = 0;//个人信息
		public static final int TEAM_MSG = 1;//群组信息
		public static final int GROUP_MSG = 2;//通知信息
		public static final int NOTIFY_MSG = 3;//学信通信息
		/* 网络数据传输加密KEY */
		public final static String KEY = "YOUR_REQUEST_KEY";
		
		/**
		 * User types here are "0" parent, "1" teacher, "2" manager, while Login uses "1" parent
		 * and "2" teacher and Constants uses int 0 teacher, 1 parent. A value from one set cannot
		 * be passed to code expecting another.
		 */
		public final static String TYPE_PARENT = "0";
		public final static String TYPE_TEACHER = "1";
		public final static String TYPE_MANAGER = "2";
		
		public static final String TYPE_OFFICER = "10";//校领导类型
		
		public final static String PIC_EXTEND = "yjxx";
		
		/*用于在强制退出时不显示广播提示*/
		public static final String STOP_SERVICE =  "stop_service";
		
		public static final String FLAG_LOGIN_OTHER_NOT_TIP = "flag_login_other_not_tip";
	     
        /**
         * 服务器动态地址
         */
        public static final String FLAG_SERVICE_URL = "flag_service_url";
        
        public static final String FLAG_VIDEO_UPLOAD_URL = "flag_video_upload_url";
        
        /**
         * 保存通讯录联系人选择次数的key
         */
        public static final String FLAG_SELECT_STUDENT_TIME="flag_select_student_time";
        /**
         * 保存添加联系人的次数的key
         */
        public static final String FLAG_ADD_CONTACT_TIME="flag_add_contact_time";
        
        /**常用功能点击次数的key*/
        public static final String FLAG_COMMON_WORK_TIME="flag_common_work_time";
        
        /**保存通讯录联系人选择次数的key**/
        public static final String FLAG_CONTACT_TIME="flag_contact_time";
        
        /**缓存更新时间的key*/
        public static final String FLAG_CACHE_VERSION="flag_cache_version";
        
        /**新版本更新标志key，key为json字符串*/
        public static final String FLAG_NEW_VERSION = "flag_new_version";
        
        public static final String FLAG_NO_NET_TIME="flag_no_net_time";
        /**
         * 班级相册--用户头像
         */
        public static final String FLAG_PHOTO = "photo_%s";
        
        /**
         * This and Common.FLAG_PHOTO are String.format templates that give one key per id:
         * String.format(FLAG_SCHOOL_PHOTO, "42") gives "school_photo_42".
         */
        public static final String FLAG_SCHOOL_PHOTO = "school_photo_%s";
        
        public static final String CACHE_CLEAR="cache_clear";//是否清除标记
        
        /**
         * The placeholder is in the middle here, so formatting with "7" gives
         * "flag_update_7_photo".
         */
        public static final String FLAG_UPDATE_PHOTO = "flag_update_%s_photo";
	}
	
	public static class Group {
		//固定的群
		public static final String GROUPTYPE_FAMILY = "0";
		public static final String GROUPTYPE_SCHOOL = "1";
	}
	
	/**
	 * MAX_PIC_SIZE is 5 * 1024 * 1024 = 5,242,880 bytes; the product is computed in int and fits
	 * well within range before the cast to long.
	 */
	public static class Publish{
		//上传时图片的最大值
		public static final long MAX_PIC_SIZE = (long) (5 * 1024 * 1024);
	}
	/*与服务器交互时的URL地址*/
	public static class URL{
		/**
		 * Endpoints are full literal addresses. HOST_URL, HOST_URL_VIDEO, UPDATE_URL and
		 * ONLINE_LEARN end with a question mark, ready for a query string to be appended directly.
		 */
		public static final String LOGIN_URL = "http://server-a.example:9999/HttpHandler.ashx";
		public static final String BASE_URL = "";
		/**
		 * HOST_NEW_URL and NEW_SERVICE_URL hold the same address.
		 */
		public static final String HOST_NEW_URL = "http://server-a.example:3090/InterFace.ashx";
		public static final String HOST_URL = "http://server-a.example:9999/HttpHandler.ashx?";
		public static final String HOST_URL_VIDEO = "http://video-c.example/HttpHandler.ashx?";
		public static final String MAP_URL = "http://map-d.example/interface.ashx";
		public static final String NEW_SERVICE_URL = "http://server-a.example:3090/InterFace.ashx";
		/**
		 * The only non-final field in this class: it stays null until some code assigns it, so
		 * readers must either handle null or be sure the assignment ran first. As a plain static
		 * field it carries no cross-thread visibility guarantee.
		 */
		public static String SERVICE_URL;
		
		public static final String SHOW_URL = "http://shop.host-b.example/api.aspx?ac=shop";
		public static final String UPDATE_URL = "http://server-a.example/upgrade/Youjiaoupgrade.ashx?";
		public final static String ONLINE_LEARN = "http://server-a.example/serverapi/xiaoan.aspx?";


		public static final String HOST_PHP_NEW_URL = "http://media.host-b.example:89/activity/getactivitys";
		/**
		 * 广告信息获取地址
		 */
		public static final String HOST_PHP_ADV_URL = "http://media.host-b.example:89/adv";
		
	}
	
	/**
	 * 服务相关常量
	 */
	public static class Service{
		/**
		 * 从服务请求获取token
		 */
		public static final String GET_TOKEN = "android.net.conn.GET_TOKEN";
	}

	public static class Login{

		public static final String APP_KEY = "YOUR_LOGIN_APP_KEY";
		public static final String LOGIN_TYPE_PARENT = "1";
		public static final String LOGIN_TYPE_TEACHER = "2";
	}

	/**
	 * 广播的Action值
	 * */
	public static class Action {
		/**通用前灼*/
		public static final String primeval = "android.intent.action.xxt.";
		
		/**
		 * Broadcast actions below are built by concatenation, e.g. primeval + variation +
		 * "MsgBroadcast" is "android.intent.action.xxt.pingan.MsgBroadcast". Because every part is
		 * a constant, each result is itself a compile-time constant usable in switch labels.
		 */
		public static final String variation = "pingan.";
		
		/**学信通的图片加载广播对应的IntentAction*/
		public static final String ACTION_IMAGE_DOWNLOADING = "cn.dallator.xxt2.pingan.image_downloading_action";
		
		/**来电弹窗广播对应的IntentAction**/
		public static final String ACTION_CALL_MSG = "cn.dallator.xxt2.pingan.msg.action";
		//广播
		public final static String MSG_BROADCAST = primeval + variation +"MsgBroadcast";//消息接受广播
		public final static String FMSG_BROADCAST = primeval + variation +"FMsgBroadcast";//家校信息接受广播,不提示铃声
		public final static String ONEMSG_BROADCAST = primeval + variation +"OneMsgBroadcast";//单人消息，不通知
		public final static String READ_BROADCAST = primeval + variation +"ReadBroadcast";//消息已读未读状态更改广播
		public final static String LOADING_BROADCAST = primeval + variation +"LoadingBroadcast";//消息记录刷新完毕广播
		public final static String SAVEMSGOK = primeval + variation + "SaveSuccessBroadcast";//消息保存成功后的广播
		public final static String LOADSUCCESS_BROADCAST = primeval + variation +"LoadSuccessBroadcast";//满屏后刷新的广播
		public final static String CLEARHISTORY_BROADCAST = primeval + variation +"ClearHistroyBroadcast";//清除某人或者某组聊天记录后的广播
		public final static String NOREAD_BROADCAST = primeval + variation +"NoReadBroadcast";//未读信息广播
		public final static String NOREADWORK_BROADCAST = primeval + variation +"NoReadWorkBroadcast";//未读作业消息广播

		public final static String DOWNVOICEFAILE = primeval + variation +"DownVoiceFaile";//下载语音失败
		public final static String DOWNLOADVOICE_BROADCAST = primeval + variation +"DownLoadVoiceBroadcast";//语音自动下载成功后的广播
		public final static String READWORK_BROADCAST = primeval + variation +"ReadWorkBroadcast";//作业消息中，查看一条消息后发送该广播 --消除未读
		public final static String RELOAD_BROADCAST = primeval + variation +"ReLoadBroadcast";//重播图片列表
		public final static String DOWNLOADIMGFAILE = primeval + variation +"DownLoadImgFaile";//下载图片失败
		public final static String DOWNLOADIMG_BROADCAST = primeval + variation +"DownLoadImgBroadcast";//图片自动下载成功后的广播
		/*退出程序广播*/
		public final static String EXITINTENT = "android.intent.action.yx.pingan.exit";
		/*新消息接收广播*/
		public final static String MSGINTENT = "android.intent.action.yx.pingan.receive";
		
	}
	
	/**
	 * 用于传递的key常量
	 *
	 *
	 */
	public static class Setting{
		public static final String APP_KEY = "YOUR_SETTING_APP_KEY";
		public static final int SMSSecoud = 60;
		/**
		 * The 0.5 makes the arithmetic double: 50 * 60 * 1000 = 3,000,000, times 0.5 = 1,500,000,
		 * cast back to int; read as milliseconds that is 25 minutes.
		 */
		public static final int GETTOKEN_PERTIME = (int)(50 * 60 * 1000 * 0.5);
	}
	
	/**
	 * Tags are matched by exact string equality, so the Chinese text values below must be kept
	 * character for character.
	 */
	public static class Main{
		
		/**提示界面里面各个点击的Tag**/
		/**校园管理**/
		public static final String MANAGE_SCHOOL = "manage_school";
		
		/**校领导通知-供发送**/
		public static final String NOTICE_PARENT = "notice_parent";
		
		/**校领导通知-供接收**/
		public static final String NOTICE_TEACHER = "notice_teacher";
		
		/**教务沟通**/	
		public static final String TEACH_COMMUNICATE = "teach_communicate";
		
		/**校园绩效**/
		public static final String SCHOOL_PREFORMANCE = "school_preformance";
		
		/**通讯录**/
		public static final String GROUPMANAGER = "GroupManager";
		
		//群发短信
		public static final String FAMILYSMS = "FamilySMS";
		
		//已发送
		public static final String ALREADYSEND = "AlrerdySend";
		
		//常用班务
		public static  final String COMMONCLASS = "CMCLASS";
		
		//信箱
		public static final String LETTERBOX = "LetterBox";
		
		//我的学生
		public static final String STUDNETINFO = "StudentInfo";
		
		//系统设置
		public static final String SYSTEMSETTING = "SystemSetting";

		/**教师首页相关**/
		/**
		 * 发布
		 */
		public static final String TEACHER_PUBLISH_NOTICE_TEACHER = "通知老师";
		public static final String TEACHER_PUBLISH_NOTICE_FAMILY = "通知家长";
		public static final String TEACHER_PUBLISH_PREFRECE = "在校表现";
		public static final String TEACHER_PUBLISH_WORK = "布置作业";
		public static final String TEACHER_PUBLISH_LISTENWORK= "听写作业";
		public static final String URGENT_NOTICE = "全校通知";

		public static final String TEACHER_ONLINE_LEARNING = "在线学习";
		/**
		 * 成绩管理
		 */
		public static final String TEACHER_GRADE_MANAGER ="成绩管理";
		/**
		 * 在线学习
		 */
		public static final String TEACHER_ONLINE_REPOERT ="学习报告";
		public static final String TEACHER_ONLINE_XUELE="乐学吧";
		public static final String TEACHER_ONLINE_ERRORBOOK="错题本";

		/**
		 * 班级管理
		 */
		public static final String TEACHER_CLASS_PHOTO="班级相册";
		
		/**
		 * 校领导首页变量
		 */
		public static final String OFFICER_COMMONWORK_REPORTMATERIAL = "上报材料通知";
		public static final String OFFICER_COMMONWORK_VISUAL_LEAN = "可视化作业";
		public static final String OFFICER_COMMONWORK_MEETING = "会议通知";
		public static final String OFFICER_COMMONWORK_CAR_NOTICE = "警报信息";
		
		public static final String MANAGER_COMMONWORK_EMERGENCY = "突发报备";
		public static final String MANAGER_COMMONWORK_DANGER = "隐患排查";
		
		public static final String OFFICER_COMMONWORK_REPORTMATERIAL_BACK = "回复上报材料通知";
		public static final String OFFICER_COMMONWORK_VISUAL_LEAN_BACK = "回复可视化作业";
		public static final String OFFICER_COMMONWORK_MEETING_BACK = "回复会议通知";
	}
	
	/**
	 * Page ids fall in three bands: 0 to 2, 10 to 11 and 20 to 22. 0 is named NotOpen, and the
	 * numbers between bands are not assigned here.
	 */
	public static class LocalWeb {
		public final static int LocalWeb_NotOpen = 0 ;
		public final static int LocalWeb_Help = 1 ;
		public final static int LocalWeb_UserContract = 2 ;
		public final static int LocalWeb_Map = 10 ;
		public final static int LocalWeb_Man = 11 ;
		public final static int Study_Homework = 20 ;
		public final static int Study_Report = 21 ;
		public final static int Notice_Photo = 22 ;
	}
	
	
}
