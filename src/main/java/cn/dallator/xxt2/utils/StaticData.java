/*
 * Holds SMS content URIs and fixed strings, a process-wide singleton with two mutable maps for
 * contacts and groups, and nested helpers that build selection strings for contacts-provider
 * queries. Several ContactSQL builders close a parenthesis they never open and leave a "group by
 * (" open. They only form valid SQL when the surrounding query wraps the selection in parentheses.
 * Ids are concatenated unquoted; only the filter text has its single quotes doubled.
 */
package cn.dallator.xxt2.utils;

import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.text.TextUtils;

import cn.dallator.xxt2.module.contact.pojo.Contact;

import java.util.HashMap;

public class StaticData {
	// 收件箱uri
	public final static String SMS_URI_INBOX = "content://sms/inbox";
	// 发件箱uri
	public final static String SMS_URI_SEND = "content://sms/sent";
	// 草稿箱uri
	public final static String SMS_URI_DRAFT = "content://sms/draft";
	// 信息内容uri
	public final static String SMS_URI_ALL = "content://sms/";
	// 每条信息结尾标识符
	public final static String SMS_CONTENT = "T1";
	// 短信平台接口号
	public final static String PHONE_NUMBER = "1060000000000000";

	private static StaticData mInstance;

	/**
	 * The public maps are shared by every caller of getInstance, and the getters return these same
	 * instances.
	 */
	public HashMap<String, Contact> mContactsMap = new HashMap<String, Contact>();

	public HashMap<String, String> mGroupMap = new HashMap<String, String>();

	public HashMap<String, Contact> getContactsMap() {
		return mContactsMap;
	}

	public HashMap<String, String> getGroupMap() {
		return mGroupMap;
	}

	public static StaticData getInstance() {
		// Locking on the class means concurrent first calls create only one instance.
		synchronized (StaticData.class) {
			if (mInstance == null) {
				mInstance = new StaticData();
			}
		}
		return mInstance;

	}

	// 通讯录数据库语句
	public static class GroupSQL {
		/** 获取未删除组数据 **/
		public static String getVisibleGroup() {
			// Selects groups whose deleted column is 0.
			return Groups.DELETED + "=0";
		}

		/**
		 * 获取所有有组的联系人姓名
		 */
		public final static String ALL_HAS_GROUP_CONTACT = "data1 !='1' and "
				+ "mimetype='vnd.android.cursor.item/group_membership'";
	}

	// 联系人数据库语句
	public static class ContactSQL {
		/** 转义SQL字符串字面量中的单引号 **/
		private static String escapeQuote(String value) {
			// Doubling quotes keeps the text inside its '...' literal, so O'Neil becomes O''Neil.
			// Null stays null and is then concatenated as the text "null".
			return value == null ? null : value.replace("'", "''");
		}

		/**
		 * 根据指定联系人id和类型得到相应电话号码
		 * 
		 * @param id
		 *            指定联系人id
		 * @param type
		 *            电话类型
		 * @return
		 */
		public static String updateContactPhone(String id, int type) {
			// id and type go in unquoted, so id must be numeric text.
			return Data.RAW_CONTACT_ID + "=" + id + " and " + Phone.TYPE + "="
					+ type + " and " + "mimetype='" + Phone.CONTENT_ITEM_TYPE
					+ "'";
		}

		/**
		 * 根据指定联系人id和类型得到相应电话邮箱
		 * 
		 * @param id
		 *            指定联系人id
		 * @param type
		 *            邮箱类型
		 * @return
		 */
		public static String updateContactEmail(String id, String type) {
			return Data.RAW_CONTACT_ID + "=" + id + " and " + Phone.TYPE + "="
					+ type + " and " + "mimetype='" + Email.CONTENT_ITEM_TYPE
					+ "'";
		}

		/**
		 * 根据联系人id获取邮箱
		 * 
		 * @param id
		 *            联系人id
		 * @return
		 */
		public static String getContactEmail(String id) {
			return Data.RAW_CONTACT_ID + "=" + id + " and " + "mimetype='"
					+ Email.CONTENT_ITEM_TYPE + "'";
		}

		/**
		 * 得到指定联系人关于指定组的信息
		 * 
		 * @param id
		 *            联系人id
		 * @param groupId
		 *            组ID
		 * @return
		 */
		public static String removeFromGroup(String id, String groupId) {
			// groupId sits inside in(...), so it may be one id or a comma-separated list such as
			// "3,5".
			return Data.RAW_CONTACT_ID + "=" + id + " and " + GroupMembership.GROUP_ROW_ID
					+ " in(" + groupId + ") and " + "mimetype='"
					+ GroupMembership.CONTENT_ITEM_TYPE + "'";
		}

		/**
		 * 获得指定联系人的所有数据
		 * 
		 * @param id
		 * @return
		 */
		public static String getSingleContactById(String id) {
			return Data.CONTACT_ID + "=" + id;
		}

		/**
		 * 获取指定rawId的联系人邮箱
		 * 
		 * @param rawId
		 * @return
		 */
		public static String getContactEmailByRawId(String rawId) {
			return "mimetype='" + Email.CONTENT_ITEM_TYPE + "' and "
					+ Email.RAW_CONTACT_ID + "=" + rawId;
		}

		/** filter by contact name or number **/
		public static String filterByNameOrNumber(String name) {
			// With name "li", both the display name and the number are matched with like '%li%'.
			// The trailing fragment then groups rows by contact id, so each contact appears once.
			return Data.DISPLAY_NAME + " like '%" + escapeQuote(name) + "%' or "
					+ Phone.NUMBER + " like '%" + escapeQuote(name) + "%') group by ("
					+ Data.CONTACT_ID;
		}

		/**
		 * 1==1 matches every row; this is used when no id is to be left out.
		 */
		public static String GROUP_BY = "1==1) GROUP BY ("
				+ Data.CONTACT_ID;

		/** 除了同步组的所有用户 **/
		public static String getContactByExceptId(String contactId) {
			// An empty or null id list falls back to GROUP_BY and keeps every contact. Otherwise
			// "4,9" excludes contacts 4 and 9 and groups the rest by contact id.
			return TextUtils.isEmpty(contactId) ? GROUP_BY : Data.CONTACT_ID
					+ " not in(" + contactId + ")) group by (" + Data.CONTACT_ID;
		}

		/** 获取同步组用户 **/
		public static String getContactById(String contactId) {
			// A group with no ids has no members: 1==0 matches no row.
			return TextUtils.isEmpty(contactId) ? "1==0) GROUP BY (" + Data.CONTACT_ID : Data.CONTACT_ID
					+ " in(" + contactId + ")) group by (" + Data.CONTACT_ID;
		}

		/** 根据条件查询同步组用户 **/
		public static String getContactByIdLike(String contactId, String filter) {
			// The inner parentheses group the two like tests, so the id restriction applies to
			// both of them.
			return Data.CONTACT_ID + " in(" + contactId + ") and ("
					+ Data.DISPLAY_NAME + " like '%" + escapeQuote(filter) + "%' or "
					+ Phone.NUMBER + " like '%" + escapeQuote(filter) + "%')) group by ("
					+ Data.CONTACT_ID;
		}

		/** 根据条件查询除了同步组用户 **/
		public static String getContactByExceptIdLike(String contactId,
				String filter) {
			// An empty id list falls back to the plain name-or-number filter; otherwise the listed
			// contacts are excluded before the same filter is applied.
			return TextUtils.isEmpty(contactId) ? filterByNameOrNumber(filter) : Data.CONTACT_ID
					+ " not in(" + contactId + ") and (" + Data.DISPLAY_NAME
					+ " like '%" + escapeQuote(filter) + "%' or " + Phone.NUMBER + " like '%"
					+ escapeQuote(filter) + "%')) group by (" + Data.CONTACT_ID;
		}
	}



}
