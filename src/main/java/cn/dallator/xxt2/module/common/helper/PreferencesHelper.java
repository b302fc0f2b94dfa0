/*
 * Wraps one private SharedPreferences file in typed getters and setters for the app's settings and
 * per-identity caches. Most keys are a fixed prefix with an identity id or mobile number appended,
 * so each identity keeps its own service address, relation, cached info and SMS limit. Structured
 * values are stored as JSON strings through gson() and read back through fromJson, which yields
 * null rather than throwing on missing or malformed text. Every setter commits synchronously, so a
 * written value is visible to the next read from any instance.
 */
package cn.dallator.xxt2.module.common.helper;

import android.content.Context;
import android.content.SharedPreferences;

import cn.dallator.framework.util.FUtils;
import cn.dallator.xxt2.common.Constant;
import cn.dallator.xxt2.module.common.pojo.result.BaseResult;
import cn.dallator.xxt2.module.contact.pojo.DialRecordBean;
import cn.dallator.xxt2.module.info.pojo.result.GetManagerInfoResult;
import cn.dallator.xxt2.module.info.pojo.result.GetStudentInfoResult;
import cn.dallator.xxt2.module.info.pojo.result.GetTeacherInfoResult;
import cn.dallator.xxt2.module.login.pojo.result.LoginResult;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;

/**
 * 应用的偏好设置，所有实例读写同一个 SharedPreferences 文件。
 */
public class PreferencesHelper {

	private static final String PREFERENCES_NAME = "xxt_preferences";

	private static final String KEY_IDENTITY_ID = "select_identityId";
	private static final String KEY_TYPE = "select_type";
	private static final String KEY_SID = "cache_sid_";
	private static final String KEY_STUDENT_INFO = "student_info_";
	private static final String KEY_TEACHER_INFO = "teacher_info_";
	private static final String KEY_RELATIVE = "relative_";
	private static final String KEY_SMS = "sms_";
	private static final String KEY_SMS_WORD_COUNT = "sms_word_count_";

	/** 没有记录时的短信字数上限 */
	private static final int DEFAULT_SMS_WORD_COUNT = 200;

	private static final String RELATIVE_SECURITY_HEAD = "安全负责人";
	private static final String RELATIVE_SECURITY_MEMBER = "安全专员";

	private final SharedPreferences mPreferences;

	public PreferencesHelper(Context context) {
		mPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	/* ------------------------- 通用读写 ------------------------- */

	public String getString(String key, String defValue) {
		return mPreferences.getString(key, defValue);
	}

	public void setString(String key, String value) {
		// commit() writes to disk before returning, unlike apply(), so each of these setters
		// blocks the calling thread for the write.
		mPreferences.edit().putString(key, value).commit();
	}

	public boolean getBoolean(String key, boolean defValue) {
		return mPreferences.getBoolean(key, defValue);
	}

	public void setBoolean(String key, boolean value) {
		mPreferences.edit().putBoolean(key, value).commit();
	}

	public int getInt(String key, int defValue) {
		return mPreferences.getInt(key, defValue);
	}

	public void setInt(String key, int value) {
		mPreferences.edit().putInt(key, value).commit();
	}

	public long getLong(String key, long defValue) {
		return mPreferences.getLong(key, defValue);
	}

	public void setLong(String key, long value) {
		mPreferences.edit().putLong(key, value).commit();
	}

	/** Clears everything but the stop-service flag, which the stopped services read when they are destroyed. */
	public void clear() {
		// isStopService() is read before the commit, and the Editor applies clear() before any put
		// in the same edit, so the flag survives with its old value.
		mPreferences.edit().clear().putBoolean(Constant.Common.STOP_SERVICE, isStopService()).commit();
	}

	/* ------------------------- 当前身份 ------------------------- */

	/** 当前选中的身份Id */
	public String getId() {
		return getString(KEY_IDENTITY_ID, "");
	}

	private String getType() {
		return getString(KEY_TYPE, "");
	}

	public boolean isTeacher() {
		// Each is* check compares the one stored type with its own constant, so storing a new type
		// changes all four answers at once.
		return Constant.Common.TYPE_TEACHER.equals(getType());
	}

	public boolean isStudent() {
		return Constant.Common.TYPE_PARENT.equals(getType());
	}

	public boolean isManager() {
		return Constant.Common.TYPE_MANAGER.equals(getType());
	}

	public boolean isOfficer() {
		return Constant.Common.TYPE_OFFICER.equals(getType());
	}

	/** 当前身份是家长且亲属关系为安全负责人或安全专员 */
	public boolean isSecurity() {
		// Only a parent identity can hold a security role. The relation is then looked up for the
		// current identity id and must equal one of the two role names exactly.
		if (!isStudent()) {
			return false;
		}
		String relative = getRelative(getId());
		return RELATIVE_SECURITY_HEAD.equals(relative) || RELATIVE_SECURITY_MEMBER.equals(relative);
	}

	/* ------------------------- 按身份保存的地址 ------------------------- */

	/** 身份对应的服务地址，没有时返回 "" */
	public String getServiceURLById(String id) {
		// Each identity gets its own key by appending the id to the prefix; the video upload
		// address below follows the same scheme.
		return getString(Constant.Common.FLAG_SERVICE_URL + id, "");
	}

	public void setServiceURLById(String id, String url) {
		setString(Constant.Common.FLAG_SERVICE_URL + id, url);
	}

	public String getVideoUploadAddressById(String id) {
		return getString(Constant.Common.FLAG_VIDEO_UPLOAD_URL + id, "");
	}

	public void setVideoUploadAddressById(String id, String url) {
		setString(Constant.Common.FLAG_VIDEO_UPLOAD_URL + id, url);
	}

	/* ------------------------- 状态标记 ------------------------- */

	public boolean isStopService() {
		return getBoolean(Constant.Common.STOP_SERVICE, false);
	}

	public void setStopService(boolean stop) {
		setBoolean(Constant.Common.STOP_SERVICE, stop);
	}

	public boolean isLoginOtherNotTip() {
		return getBoolean(Constant.Common.FLAG_LOGIN_OTHER_NOT_TIP, false);
	}

	public void setLoginOtherNotTip(boolean notTip) {
		setBoolean(Constant.Common.FLAG_LOGIN_OTHER_NOT_TIP, notTip);
	}

	public boolean isBackground() {
		return getBackground(false);
	}

	public boolean getBackground(boolean defValue) {
		return getBoolean(Constant.Common.FLAG_IS_BACKGROUND, defValue);
	}

	public void setBackground(boolean background) {
		setBoolean(Constant.Common.FLAG_IS_BACKGROUND, background);
	}

	public long getNoNetTime() {
		return getLong(Constant.Common.FLAG_NO_NET_TIME, 0);
	}

	public void setNoNetTime(long time) {
		setLong(Constant.Common.FLAG_NO_NET_TIME, time);
	}

	public long getContactTime() {
		return getLong(Constant.Common.FLAG_CONTACT_TIME, 0);
	}

	public void setContactTime(long time) {
		setLong(Constant.Common.FLAG_CONTACT_TIME, time);
	}

	public long getAddContactTime() {
		return getLong(Constant.Common.FLAG_ADD_CONTACT_TIME, 0);
	}

	public void setAddContactTime(long time) {
		setLong(Constant.Common.FLAG_ADD_CONTACT_TIME, time);
	}

	public long getSelectStudentTime() {
		return getLong(Constant.Common.FLAG_SELECT_STUDENT_TIME, 0);
	}

	public void setSelectStudentTime(long time) {
		setLong(Constant.Common.FLAG_SELECT_STUDENT_TIME, time);
	}

	/** 是否需要清除通讯录缓存(1 为需要) */
	public boolean getCacheClearFlag() {
		return getInt(Constant.Common.CACHE_CLEAR, 0) == 1;
	}

	public void setCacheClearFlag(int flag) {
		setInt(Constant.Common.CACHE_CLEAR, flag);
	}

	/** 记录的新版本号，没有或无法解析时为 0 */
	public float getNewVersion() {
		// The version is stored as text and is trimmed before parsing, so " 2.1 " gives 2.1, while
		// "abc" or a missing value gives 0.
		String version = getString(Constant.Common.FLAG_NEW_VERSION, null);
		if (version == null) {
			return 0;
		}
		try {
			return Float.parseFloat(version.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/* ------------------------- 头像 ------------------------- */

	/** 头像版本号，没有时为 0 */
	public int getPhoto(String id) {
		// FLAG_PHOTO is a format pattern that the id is put into; setUpdatePhoto builds its key
		// the same way from FLAG_UPDATE_PHOTO.
		return getInt(String.format(Constant.Common.FLAG_PHOTO, id), 0);
	}

	public void setPhoto(String id, int photo) {
		setInt(String.format(Constant.Common.FLAG_PHOTO, id), photo);
	}

	/** 标记该Id的头像需要刷新 */
	public void setUpdatePhoto(String id) {
		setBoolean(String.format(Constant.Common.FLAG_UPDATE_PHOTO, id), true);
	}

	/* ------------------------- 身份信息缓存 ------------------------- */

	/** 家长身份对应的学生Id */
	public String getCacheSid(String id) {
		return getString(KEY_SID + id, "");
	}

	public void cacheSid(String id, String sid) {
		setString(KEY_SID + id, sid);
	}

	public GetStudentInfoResult getStudentInfo(String id) {
		return fromJson(getString(KEY_STUDENT_INFO + id, null), GetStudentInfoResult.class);
	}

	public void cacheStudentInfo(String id, GetStudentInfoResult result) {
		setString(KEY_STUDENT_INFO + id, gson().toJson(result));
	}

	public GetTeacherInfoResult getTeacherInfo(String id) {
		return fromJson(getString(KEY_TEACHER_INFO + id, null), GetTeacherInfoResult.class);
	}

	/** 管理员信息与教师信息存在同一位置 */
	public GetManagerInfoResult getManagerInfo(String id) {
		// Reads the same key that cacheTeacherInfo writes, but parses it into the manager type
		// instead of the teacher type.
		return fromJson(getString(KEY_TEACHER_INFO + id, null), GetManagerInfoResult.class);
	}

	/** 缓存教师或管理员信息 */
	public void cacheTeacherInfo(String id, BaseResult result) {
		setString(KEY_TEACHER_INFO + id, gson().toJson(result));
	}

	/** 清除该身份缓存的学生与教职工信息 */
	public void clearInfo(String id) {
		// Both info keys are removed in one edit and one commit.
		mPreferences.edit().remove(KEY_STUDENT_INFO + id).remove(KEY_TEACHER_INFO + id).commit();
	}

	public String getRelative(String id) {
		return getString(KEY_RELATIVE + id, "");
	}

	public void setRelative(String id, String relative) {
		setString(KEY_RELATIVE + id, relative);
	}

	/** 手机号对应的短信开关 "0"/"1"，没有时返回 "" */
	public String getSMS(String mobile) {
		return getString(KEY_SMS + mobile, "");
	}

	public void setSMS(String mobile, String state) {
		setString(KEY_SMS + mobile, state);
	}

	/** 当前身份可发送的短信字数 */
	public int getSmsWordCount() {
		// The reader uses the current identity, while the writer takes an explicit id. A count
		// stored for another identity therefore takes effect only once that identity is current;
		// with nothing stored, the limit is 200.
		return getInt(KEY_SMS_WORD_COUNT + getId(), DEFAULT_SMS_WORD_COUNT);
	}

	public void setSmsWordCount(String id, int count) {
		setInt(KEY_SMS_WORD_COUNT + id, count);
	}

	/** 保存登录结果(JSON)，以便切换身份时读回 */
	public void cacheLoginInfo(LoginResult result) {
		setString(Constant.Common.LOGIN_INFO, gson().toJson(result));
	}

	/** 保存一次拨号记录：同一Id、同一号码的记录累加次数 */
	public void saveDialRecord(DialRecordBean.Record record) {
		// Reads, changes and rewrites the whole record list. Missing, empty or malformed JSON
		// starts a new bean, and a missing list is created.
		DialRecordBean bean = fromJson(getString(Constant.Common.DIAL_RECORD, null), DialRecordBean.class);
		if (bean == null) {
			bean = new DialRecordBean();
		}
		if (bean.records == null) {
			bean.records = new ArrayList<DialRecordBean.Record>();
		}
		boolean found = false;
		// Records match on both id and number, compared null-safely. A stored record with id "7",
		// num "10086" and count 2, plus one with the same pair and count 1, becomes count 3; a new
		// number is appended with its own count.
		for (DialRecordBean.Record r : bean.records) {
			if (equals(r.id, record.id) && equals(r.num, record.num)) {
				r.count += record.count;
				found = true;
				break;
			}
		}
		if (!found) {
			bean.records.add(record);
		}
		setString(Constant.Common.DIAL_RECORD, gson().toJson(bean));
	}

	private static boolean equals(String a, String b) {
		// Null-safe equality: two nulls match, but a null and a non-null do not.
		return a == null ? b == null : a.equals(b);
	}

	private static Gson gson() {
		return FUtils.newIgnoreGson();
	}

	private static <T> T fromJson(String json, Class<T> clazz) {
		// Null, empty and malformed JSON all give null, so callers get null for both a missing and
		// a broken cache entry and must check for it.
		if (json == null || json.length() == 0) {
			return null;
		}
		try {
			return gson().fromJson(json, clazz);
		} catch (JsonSyntaxException e) {
			return null;
		}
	}
}
