/*
 * Holds one row of per-user settings and cached data, mapped by ORMLite. Each @DatabaseField
 * member becomes a column, and the getters and setters give the rest of the app plain access to
 * it. Almost every value is stored as a String, including yes/no style values such as first_login
 * and setRelative. isFirst is the only boolean column, and it starts as false.
 */
package cn.dallator.xxt2.module.setting.pojo;

import com.j256.ormlite.field.DatabaseField;

public class UserSetting {
	/**
	 * Primary key that ORMLite fills in when the row is created. It stays 0 on an object that has
	 * not been stored yet.
	 */
	@DatabaseField(generatedId = true)
	private int Id;
	/**
	 * Uid is a plain String column, separate from the generated Id key, and nothing here requires
	 * it to be unique.
	 */
	@DatabaseField
	private String Uid;
	/**
	 * 用户id
	 */
	@DatabaseField
	private String cacheSid;
	
	/**
	 * 家长的孩子信息
	 */
	@DatabaseField
	private String cacheStudentInfo;

	/**
	 * 老师的课程信息
	 */
	@DatabaseField
	private String cacheTeacherInfo;
	
	
	public String getCacheStudentInfo() {
		return cacheStudentInfo;
	}

	public void setCacheStudentInfo(String cacheStudentInfo) {
		this.cacheStudentInfo = cacheStudentInfo;
	}

	public String getCacheTeacherInfo() {
		return cacheTeacherInfo;
	}

	public void setCacheTeacherInfo(String cacheTeacherInfo) {
		this.cacheTeacherInfo = cacheTeacherInfo;
	}

	/**
	 * 记录教师详细资料 科目id
	 */
	@DatabaseField
	private String select_teacher_subject;
	/**
	 * 是否关联
	 */
	@DatabaseField
	private String setRelative;
	
	public String getSetRelative() {
		return setRelative;
	}

	public void setSetRelative(String setRelative) {
		this.setRelative = setRelative;
	}

	public String getCacheSid() {
		return cacheSid;
	}

	public void setCacheSid(String cacheSid) {
		this.cacheSid = cacheSid;
	}

	/**
	 * 是否首次登陆
	 */
	@DatabaseField
	private String first_login;
	
	public String getFirst_login() {
		return first_login;
	}

	public void setFirst_login(String first_login) {
		this.first_login = first_login;
	}

	/**
	 * Mapped to a column like the other fields; its description sits on the getter below instead
	 * of on the field.
	 */
	@DatabaseField
	private String cacheLoginInfo;
	/**
	 * 登陆后的信息
	 */
	public String getCacheLoginInfo() {
		return cacheLoginInfo;
	}

	public void setCacheLoginInfo(String cacheLoginInfo) {
		this.cacheLoginInfo = cacheLoginInfo;
	}

	/**
	 * 登陆的手机号
	 */
	@DatabaseField
	private String login_mobile;
	public String getLogin_mobile() {
		return login_mobile;
	}

	public void setLogin_mobile(String login_mobile) {
		this.login_mobile = login_mobile;
	}

	/**
	 * 登陆的密码
	 */
	@DatabaseField
	private String login_password;
	public String getLogin_password() {
		return login_password;
	}

	public void setLogin_password(String login_password) {
		this.login_password = login_password;
	}
	
	/**
	 * 选择的身份 id
	 */
	@DatabaseField
	private String select_identityId;
	public String getSelect_identityId() {
		return select_identityId;
	}

	public void setSelect_identityId(String select_identityId) {
		this.select_identityId = select_identityId;
	}
	
	/**
	 * 选择的登陆类型
	 */
	@DatabaseField
	private String select_type;
	public String getSelect_type() {
		return select_type;
	}

	public void setSelect_type(String select_type) {
		this.select_type = select_type;
	}
	
	/**
	 * 姓名
	 */
	@DatabaseField
	private String select_name;
	public String getSelect_name() {
		return select_name;
	}

	public void setSelect_name(String select_name) {
		this.select_name = select_name;
	}

	public String getSelect_teacher_subject() {
		return select_teacher_subject;
	}

	public void setSelect_teacher_subject(String select_teacher_subject) {
		this.select_teacher_subject = select_teacher_subject;
	}

	/**
	 * Stored as its own String column, apart from select_school_name below.
	 */
	@DatabaseField
	private String select_school;
	public String getSelect_school() {
		return select_school;
	}

	public void setSelect_school(String select_school) {
		this.select_school = select_school;
	}
	
	/**
	 * The annotation comes before the doc comment, but it still maps select_school_name to a
	 * column; the comment between them does not change that.
	 */
	@DatabaseField
	/**
	 * 学校名称
	 */
	private String select_school_name;
	public String getSelect_school_name() {
		return select_school_name;
	}

	public void setSelect_school_name(String select_school_name) {
		this.select_school_name = select_school_name;
	}

	/**
	 * 登陆的url
	 */
	@DatabaseField
	private String login_url;
	
	
	public String getLogin_url() {
		return login_url;
	}

	public void setLogin_url(String login_url) {
		this.login_url = login_url;
	}


	public int getId() {
		return Id;
	}

	public void setId(int id) {
		Id = id;
	}

	public String getUid() {
		return Uid;
	}

	public void setUid(String uid) {
		Uid = uid;
	}

	/**
	 * The only non-String column, initialised to false. It is package-private, read through
	 * isFirst(), and kept apart from the String first_login column.
	 */
	@DatabaseField
	boolean isFirst = false;

	public boolean isFirst() {
		return isFirst;
	}

	public void setFirst(boolean isFirst) {
		this.isFirst = isFirst;
	}

	/**
	 * Prints only the key, Uid and isFirst, so the cached strings and login fields never appear in
	 * text built from toString.
	 */
	@Override
	public String toString() {
		return "UserSetting [Id=" + Id + ", Uid=" + Uid + ", isFirst=" + isFirst + "]";
	}
	
}
