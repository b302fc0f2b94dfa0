/*
 * Gathers string helpers for the messaging screens: blank checks, stream reading, comma-joining of
 * grade, class and member ids, short previews of notice and chat text, function-id titles,
 * password rules and hashing, and phone formatting. Most methods are static and stand alone. An
 * instance reads the selected identity id and type from preferences once, in its constructor.
 * notictMsgToData then uses them to turn notice results into MessageData rows, calling
 * addMsgListComma and addStringListComma to fill in the receiver names. FUNCTION_NAMES is a static
 * table filled once when the class loads and shared by every instance.
 */
package cn.dallator.xxt2.utils.convert;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import cn.dallator.xxt2.common.CommonUtils;
import cn.dallator.xxt2.module.common.helper.PreferencesHelper;
import cn.dallator.xxt2.module.group.pojo.result.GroupResult;
import cn.dallator.xxt2.module.info.pojo.result.ClassListResult;
import cn.dallator.xxt2.module.info.pojo.result.ClassMemResult;
import cn.dallator.xxt2.module.info.pojo.result.ClassResult;
import cn.dallator.xxt2.module.message.activity.other.SendBoxActivity;
import cn.dallator.xxt2.module.message.entity.Content;
import cn.dallator.xxt2.module.message.entity.DangerContent;
import cn.dallator.xxt2.module.message.entity.MessageData;
import cn.dallator.xxt2.module.message.entity.NotificationContent;
import cn.dallator.xxt2.module.message.pojo.result.GetMsgResult;
import cn.dallator.xxt2.module.message.pojo.result.RefreshMsgResult;
import cn.dallator.xxt2.utils.MediaManager;
import cn.dallator.xxt2.utils.debug.ToastUtil;
import cn.dallator.xxt2.utils.encrypt.MD5Util;
import cn.dallator.xxt2.utils.json.GsonParser;
import cn.dallator.xxt2.utils.log.LogUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {
	
	private Context context;
	private PreferencesHelper helper;
	/**
	 * Both id and type are read in the constructor and never refreshed. id becomes every row's
	 * recevierIds, and type helps decide whether receivers are listed.
	 */
	private String id;
	private String type;
	
	/**
	 * 校验一个字符串是为空字符串
	 * @param string
	 * @return
	 */
	public static boolean isNullOrEmpty(String string)
	{
	    // Whitespace-only strings count as empty; unlike isEmpty, the text "null" does not.
	    return string == null || string.trim().length() < 1;
	}
	
	public static boolean isEmpty(String str) {
		// The "null" check runs on the untrimmed text, so "NULL" counts as empty but " null " with
		// spaces does not.
		return TextUtils.isEmpty(str)
				|| "".equals(str.trim())
				|| "null".equalsIgnoreCase(str);
	}
	/**
	 * 流转字符串
	 * @param is
	 * @return
	 */
	public static String convertStreamToString(InputStream is) {  
	    StringBuffer sb = new StringBuffer("");
		String line = null;  
	    try {
			if(is != null){
				// Decodes as UTF-8 and adds "\n" after every line, so "\r\n" endings come out as
				// "\n" and any non-empty result ends with a newline.
				BufferedReader reader = new BufferedReader(new InputStreamReader(is,"UTF-8"));
		        while ((line = reader.readLine()) != null) {
		            sb.append(line).append("\n");
		        }
			}else{
				return "";
			}
	    } catch (IOException e) {
			// A read failure is only printed; whatever was read so far is still returned.
			e.printStackTrace();
		}finally{
			// The stream is closed here in every case, so callers must not use it afterwards.
			if(is != null){
			    try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	    return sb.toString();
	}
	
	/**
	 * 判断群名是否被占用
	 * @param customgroup
	 * @return
	 */
	public static boolean judgeNewName(String newName, List<GroupResult.Customgroup> customgroup){
		if(customgroup != null){
			for(GroupResult.Customgroup cg: customgroup){
				// The comparison ignores case, so "Math" counts as taken if "math" exists; true
				// means the name is already used.
				if(cg.Groupname.equalsIgnoreCase(newName)){
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * 用逗号拼接年级ID
	 * @param classArray
	 */
	public static String addListComma(List<ClassListResult.Classes> classArray){
		String mMids = "";
		if(classArray != null && classArray.size() != 0){
			for(int i = 0; i < classArray.size(); i++){
				// Entries with an empty Cid are skipped, and the comma depends on the index, so
				// Cids "1","2","3" give "1,2,3".
				if(!TextUtils.isEmpty(classArray.get(i).Cid)){
					if(i != classArray.size() - 1){
						mMids += (classArray.get(i).Cid + ",");
					} else {
						mMids += classArray.get(i).Cid;
					}
				}
				
			}
		}
		return mMids;
	}
	
	/**
	 * 用逗号拼接班级ID
	 * @param classArray
	 */
	public static String listComma(List<ClassResult.Classgroup> classArray){
		String mMids = "";
		if(classArray != null && classArray.size() != 0){
			for(int i = 0; i < classArray.size(); i++){
				// Same joining rules as addListComma, applied to Classid.
				if(!TextUtils.isEmpty(classArray.get(i).Classid)){
					if(i != classArray.size() - 1){
						mMids += (classArray.get(i).Classid + ",");
					} else {
						mMids += classArray.get(i).Classid;
					}
				}
				
			}
		}
		return mMids;
	}
	
	/**
	 * 用逗号拼接成员Sid
	 * @param classArray
	 */
	public static String userlistComma(List<ClassMemResult.Users> classArray){
		String mMids = "";
		if(classArray != null && classArray.size() != 0){
			for(int i = 0; i < classArray.size(); i++){
				// Same joining rules as addListComma, applied to Sid.
				if(!TextUtils.isEmpty(classArray.get(i).Sid)){
					if(i != classArray.size() - 1){
						mMids += (classArray.get(i).Sid + ",");
					} else {
						mMids += classArray.get(i).Sid;
					}
				}
				
			}
		}
		return mMids;
	}
	
	/**
	 * 截取通知内容到消息列表上
	 * @param nc
	 * @return
	 */
	public static String getNcontent(NotificationContent nc){
		
		String voicePath = nc.getVoiceurl();
		String picPath = nc.getPhotourl();
		String str = nc.getMsgcontent();
		String content = null;
		
		// Text takes priority over media. Text longer than 15 characters is cut to the first 15
		// plus "...", so a 20-character message shows 15 characters and the dots. With no text,
		// the voice and picture urls choose a marker, and with neither the result stays null.
		if(str != null && !TextUtils.isEmpty(str)){
			if(str.length() > 15){
				content = str.subSequence(0, 15) + "...";
			} else {
				content = str;
			}
		} else if(!TextUtils.isEmpty(voicePath) && TextUtils.isEmpty(picPath)){
			content = "【语音】";
		} else if(!TextUtils.isEmpty(voicePath) && !TextUtils.isEmpty(picPath)){
			content = "【语音】【图片】";
		} else if(TextUtils.isEmpty(voicePath) && !TextUtils.isEmpty(picPath)){
			content = "【图片】";
		}
			
		return content;
	}
	
	/**
	 * 截取通知内容到消息列表上
	 * @param nc
	 * @return
	 */
	public static String getNcontentForDanger(DangerContent nc){
		
		String voicePath = nc.getVoiceurl();
		String picPath = nc.getPhotourl();
		String str = nc.getMsgcontent();
		String content = null;
		
		// Same rules as getNcontent, applied to a DangerContent.
		if(str != null && !TextUtils.isEmpty(str)){
			if(str.length() > 15){
				content = str.subSequence(0, 15) + "...";
			} else {
				content = str;
			}
		} else if(!TextUtils.isEmpty(voicePath) && TextUtils.isEmpty(picPath)){
			content = "【语音】";
		} else if(!TextUtils.isEmpty(voicePath) && !TextUtils.isEmpty(picPath)){
			content = "【语音】【图片】";
		} else if(TextUtils.isEmpty(voicePath) && !TextUtils.isEmpty(picPath)){
			content = "【图片】";
		}
		
		return content;
	}
	
	/**
	 * 截取聊天内容到消息列表上
	 * @param msg
	 * @return
	 */
	public static String FormatChatContent(GetMsgResult.Msgs msg){
		// msg.Content holds JSON that is parsed into a Content. Datatype "1", "2" and "3" become
		// picture, voice and emoji markers; any other value returns the plain text, not truncated.
		Content cc = GsonParser.getInstance().JsonToContent(msg.Content);
		String content;
		if ("1".equals(cc.getDatatype())) {
    		content = "【图片】";
    	} else if ("2".equals(cc.getDatatype())){
    		content = "【语音】";
    	} else if ("3".equals(cc.getDatatype())){
    		content = "【表情】";
    	} else{
    		content = cc.getContent();
    	}
		return content;
	}
	
	/**
	 * 截取内容到消息列表上
	 * @param c
	 * @param elseContent
	 * @return
	 */
	public static String cutoutContent(String c, String elseContent){
		String content;
		// Uses the same 15-character cut as the notice previews; for null or empty text,
		// elseContent is returned unchanged.
		if (c != null && !TextUtils.isEmpty(c)) {
			if (c.length() > 15) {
				content = c.subSequence(0, 15) + "...";
			} else {
				content = c;
			}
		} else {
			content = elseContent;
		}
		return content;
	}
	
	/**
	 * 根据功能号得到通知的标题
	 * @param functionId
	 * @return
	 */
	public static String getNotifyTitle(String functionId){
		String title = "【无标题】";
		
		// Only five function ids have titles here; any other id, including null, keeps 【无标题】.
		// FUNCTION_NAMES covers more ids.
		if("101".equals(functionId)){
			title = "布置作业";
		} else if("102".equals(functionId)){
			title = "通知家长";
		} else if("103".equals(functionId)){
			title = "通知老师";
		} else if("105".equals(functionId)){
			title = "成绩管理";
		} else if("106".equals(functionId)){
			title = "在校表现";
		}
		
		return title;
	}
	
	/**
	 * 判断是否要发送短信
	 * @param issms  0:不发送短信 1：发送短信
	 * @return
	 */
	public static boolean isSMS(String issms){
		// Only the exact string "1" means send; any other value means no SMS.
		return issms.equals("1");
	}
	
	/**
	 * 得到发送的时间
	 * @param time
	 * @return
	 */
	public static String getSendTime(String time){
		
		if (TextUtils.isEmpty(time)) {
			time = "";
		} else {
			// A value of exactly 10 characters is kept. Any other length loses its last three
			// characters, so a 13-character value becomes its first 10.
			if (time.length() != 10) {
				time = time.substring(0, time.length() - 3);
			}
			
		}
		return time;
	}
	
	public StringUtil(Context context){
		this.context = context;
		helper = new PreferencesHelper(context);
		id = helper.getString("select_identityId", "");
		type = helper.getString("select_type", "");
	}
	
	/** The names of the functions as the compose screens and GetMsgService give them. */
	private static final Map<String, String> FUNCTION_NAMES = new HashMap<String, String>();
	static {
		// A flat list of id/name pairs read two at a time, so it must keep an even length; a
		// duplicate id would keep the later name.
		String[] names = {"101", "布置作业", "102", "通知家长", "103", "通知老师", "105", "成绩管理", "106", "在校表现",
				"108", "全校通知", "601", "隐患排查", "603", "突发报备", "606", "会议通知", "607", "回复会议通知", "608",
				"上报材料通知", "609", "回复上报材料通知", "611", "警报信息", "612", "可视化作业", "613", "回复可视化作业"};
		for (int i = 0; i < names.length; i += 2) {
			FUNCTION_NAMES.put(names[i], names[i + 1]);
		}
	}

	/**
	 * 通知实体转换成消息实体
	 * @param msgList
	 * @param action
	 * @return
	 */
	public List<MessageData> notictMsgToData(List<RefreshMsgResult.NoticeMsg> msgList, int action){
		
		List<MessageData> list = new ArrayList<MessageData>();
		// Null or empty input gives an empty, modifiable list rather than null.
		if(msgList == null || msgList.size() == 0){
			return list;
		}
		
		for(RefreshMsgResult.NoticeMsg msg : msgList){
			MessageData data = new MessageData();
			data.Mid = msg.Mid;
			data.content = msg.Content;
			// Functionid must be numeric, since Integer.parseInt throws NumberFormatException
			// otherwise.
			data.sendType = Integer.parseInt(msg.Functionid);
			
			LogUtil.info("json", "sendTime= " + msg.Sendtime);
			
			data.sendTime = msg.Sendtime;
			
			data.sendedName = msg.Tname;
			data.readStatus = 1;
			// date and sendTime both take Sendtime unchanged.
			data.date = msg.Sendtime;
			data.recevierIds = id;
			data.sendedId = msg.Id;
			// Every row the boxes show needs its function's name; the box may put a more exact
			// one (e.g. a parent's 通知家长) over it.
			data.functionName = FUNCTION_NAMES.get(msg.Functionid);
			// Teachers', managers' and officers' sent notices, and a security user's sent reports, list receivers.
			if(!type.equals("0") || action == 0){
				if(SendBoxActivity.isTeacherNotice){
					data.status = 4;
				} else {
					data.status = 2;
				}
				LogUtil.info("json", "action= " + action);
				// The final status depends on action alone: 0 gives 2, and anything else gives 4.
				if(action == 0){
					data.status = 2;
				} else {
					data.status = 4;
				}
				
				addMsgListComma(msg.Receives, data);

				// Receivetype "0" selects index 1 and "1" selects index 0; other values leave
				// selectIndex at its default.
				if(msg.Receivetype.equals("0")){
					data.selectIndex = 1;
				}else if(msg.Receivetype.equals("1")){
					data.selectIndex = 0;
				}
				
			} else {
				// Rows that skip the receiver branch get status 4 and no receiver names.
				data.status = 4;
			}
			
			list.add(data);
		}
		
		return list;
	}
	
	/**
	 * 通知的接受者分割
	 * @param list
	 */
	public void addMsgListComma(List<RefreshMsgResult.Users> list, MessageData data){
		List<String> idList = new ArrayList<String>();
		List<String> nameList = new ArrayList<String>();
		
		if(list != null && list.size() != 0){
			// Only the names reach data, joined with commas into recevierNames, so users named A
			// and B give "A,B".
			for(RefreshMsgResult.Users users : list){
				LogUtil.info("json", "user Id= " + users.Id + "  users Name= " + users.Name);
				
				idList.add(users.Id);
				nameList.add(users.Name);
			}
		}
		
		data.recevierNames = addStringListComma(nameList);
	}
	
	/**
	 * 添加字符串集合
	 * @param classArray
	 */
	public String addStringListComma(List<String> classArray){
		String mMids = "";
		if(classArray != null && classArray.size() != 0){
			for(int i = 0; i < classArray.size(); i++){
				// Empty entries are skipped, as in the id joiners.
				if(!TextUtils.isEmpty(classArray.get(i))){
					if(i != classArray.size() - 1){
						mMids += (classArray.get(i) + ",");
					} else {
						mMids += classArray.get(i);
					}
				}
				
			}
		}
		
		return mMids;
	}
	
	/**
	 * 检查语音及图片是否存在
	 * @param picPath
	 * @param voicePath
	 * @return
	 */
	public static boolean checkVoicePicIsExist(Context context, String picPath, String voicePath){
		MediaManager mManager = new MediaManager();
		
		// An empty path skips that check. A picture fails if it is missing or
		// CommonUtils.isBitmapInjured reports it; a voice file fails if it is missing or
		// MediaManager.getTime gives zero or less. The first failure shows a toast and returns
		// false.
		if(!TextUtils.isEmpty(picPath)){		
			
			File picFile = new File(picPath);
			if(!picFile.exists() || (picFile.exists() && CommonUtils.isBitmapInjured(picPath) )){
				ToastUtil.showMessage(context, "图片/声音文件以外缺失，请重新发送。");
				return false;
			}
		} 
		
		if(!TextUtils.isEmpty(voicePath)){
			File voiceFile = new File(voicePath);
			if(!voiceFile.exists() || ( voiceFile.exists() && mManager.getTime(voicePath) <= 0)){
				ToastUtil.showMessage(context, "图片/声音文件以外缺失，请重新发送。");
				return false;
			}
		} 
		
		return true;
	}
	
	/**
	 * 设置消息文字个数
	 * @param message
	 * @param tv
	 */
	public static void setNoticeMax(String message, TextView tv){
		
		if(!TextUtils.isEmpty(message)){
			// Lines are counted by "\n", and split drops trailing empty lines. With more than four
			// lines, the first four are kept, joined by newlines, and a 【更多】 line is added, so a
			// six-line message shows lines one to four and then 【更多】. An empty message leaves the
			// TextView as it was.
			String[] strs = message.split("\n");
			int size = strs.length;
			
			LogUtil.info("json", "size= " + size);
			if(size > 4){
				String msg = "";
				for(int j = 0; j < 4; j ++){
					if(j != 3){
						msg += (strs[j] + "\n");
					} else {
						msg +=(strs[j]);
					}
				}
				
				LogUtil.info("json", "msg= " + msg);
				msg += ("\n" + "【更多】");
				tv.setText(msg);
			} else {
				tv.setText(message);
			}
		}
				
	}
	
	/**
	 * 检查密码是否同时包含特殊字符、小写字母、大写字母和数字
	 * @param password
	 * @return
	 */
	public static boolean checkPassword(String password) {
		boolean result = false;
		// special character
		Pattern P_NUM = null;
		// Each rule is a separate find(), so the characters can appear in any order. "Special"
		// means any character that is not a letter or digit, including a space. "Ab1!" passes all
		// four checks, while "Ab12" fails here.
		P_NUM = Pattern.compile(".*?[^a-zA-Z\\d]+.*?");
		Matcher matcher = P_NUM.matcher(password);
		boolean matches = matcher.find();
		if (!matches) {
			return result;
		}
		// lowercase letter
		P_NUM = Pattern.compile(".*?[a-z]+.*?");
		matcher = P_NUM.matcher(password);
		matches = matcher.find();
		if (!matches) {
			return result;
		}
		// capital letter
		P_NUM = Pattern.compile(".*?[A-Z]+.*?");
		matcher = P_NUM.matcher(password);
		matches = matcher.find();
		if (!matches) {
			return result;
		}
		// figure
		P_NUM = Pattern.compile(".*?[\\d]+.*?");
		matcher = P_NUM.matcher(password);
		matches = matcher.find();
		if (!matches) {
			return result;
		}
		result = true;
		return result;
	}
	
	/** 
	 * 加密密码 
	 */  
	public static String encryData(String data){
		// Empty input gives "" instead of a hash. Otherwise the fixed string is appended before
		// MD5Util.getMD5, so equal inputs always give equal output.
		if(TextUtils.isEmpty(data))return "";
		String str = "<PASSWORD_SALT>";
		return MD5Util.getMD5(data + str);
	}
	
	/**
	 * 将通知的功能号转换成对应的数据库type值
	 */
	public static int getType(int functionId){
		int type = 0;
		// Only 101 and 106 map to the stored types 10000 and 10001; every other function id gives
		// 0.
		if(functionId == 101){
			type = 10000;
		}else if (functionId == 106) {
			type = 10001;
		}
		return type;
	}
	
	/**
	 * 截取手机号加横杠，如 xxx-xxxx-xxxx
	 * @param str
	 * @return
	 */
	public static String cutPhoneNumber(String str){
		// Only 11-character strings are split 3-4-4, so "12345678901" becomes "123-4567-8901";
		// null and other lengths come back unchanged.
		if(str == null || str.length() != 11){
			return str;
		}else{
			return str.substring(0,3)+"-"+str.substring(3,7)+"-"+str.substring(7,11);
		}
	}
}
