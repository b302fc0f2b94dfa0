/*
 * Runs queries and deletes against the Android contacts provider on a background thread through
 * AsyncQueryHandler, and handles each result by its token in the completion callbacks. The query
 * helpers pick the URI, projection and sort order. onQueryComplete either turns group rows into a
 * comma-separated id string, merges phone rows into the shared contacts map in StaticData, or
 * passes the cursor through. Results then go to the single registered ContactCallBackData, and are
 * not delivered if none is set when they arrive. Token values repeat between the insert and query
 * constants, so each completion callback reads them in its own switch.
 */
package cn.dallator.xxt2.module.contact.handler;

import android.annotation.SuppressLint;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;

import cn.dallator.xxt2.module.contact.pojo.Contact;
import cn.dallator.xxt2.utils.StaticData;
import cn.dallator.xxt2.utils.convert.HanziToPinyin;
import cn.dallator.xxt2.utils.log.LogUtil;

import java.util.HashMap;

@SuppressLint("HandlerLeak")
public class ContactHandler extends AsyncQueryHandler {
	/**
	 * Positions of the columns in mGroupProjection, in the same order.
	 */
	public static final int GROUP_ID_COLUMN_INDEX = 0;
	public static final int GROUP_TITLE_COLUMN_INDEX = 1;
	public static final int GROUP_SYSTEM_ID_COLUMN_INDEX = 2;

	/**
	 * Positions in the getContactDatas projection; the first six also hold in the other two phone
	 * projections, and onQueryComplete reads CONTACT_ID, DISPLAY_NAME and NUMBER by them.
	 */
	public static final int ID_COLUMN_INDEX = 0;
	public static final int CONTACT_ID_COLUMN_INDEX = 1;
	public static final int DISPLAY_NAME_COLUMN_INDEX = 2;
	public static final int NUMBER_COLUMN_INDEX = 3;
	public static final int PHOTO_ID_COLUMN_INDEX = 4;
	public static final int RAW_CONTACT_ID_COLUMN_INDEX = 5;
	public static final int PHONE_TYPE_COLUMN_INDEX = 6;
	public static final int LOOKUP_KEY_COLUMN_INDEX = 7;
	
	private static final String TAG = "ContactHandler";
	
    /**
     * 联系人：新增
     */
	public static final int TOKEN_NEW_GROUP = 0;
    public static final int TOKEN_NEW_CONTACTS = 1;
    /**
     * 联系人：查询
     */
    public static final int TOKEN_CONTACT_GROUP = 1;
    public static final int TOKEN_CONTACT_ID_IN_GROUP = TOKEN_CONTACT_GROUP + 1;
    public static final int TOKEN_SINGAL_CONTACT = TOKEN_CONTACT_ID_IN_GROUP + 1;
    public static final int TOKEN_ALL_CONTACT = TOKEN_SINGAL_CONTACT + 1;
    public static final int TOKEN_CONTACT = 0;
    
    /**
     * 联系人：删除
     */
    public static final int TOKEN_DELETE_GROUP = 7;
    public static final int TOKEN_DELETE_CONTACT = TOKEN_DELETE_GROUP + 1;
    
    private String[] mProjection;
    private final static int[] mPhone_type = new int[] { Phone.TYPE_HOME,
            Phone.TYPE_WORK, Phone.TYPE_MOBILE, Phone.TYPE_OTHER };

    private final static int[] mEmail_type = new int[] { Email.TYPE_HOME,
            Email.TYPE_WORK, Email.TYPE_MOBILE, Email.TYPE_OTHER };

    private String[] mGroupProjection = new String[] {// 分组字段
            Groups._ID, Groups.TITLE, Groups.SYSTEM_ID };

    private Uri mUri;

    private ContactCallBackData mCallBack = null;

	private ContentResolver cr=null;

    public ContactHandler(ContentResolver cr) {
        super(cr);
        this.cr=cr;
    }

    @Override
    protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
        super.onQueryComplete(token, cookie, cursor);
        String contactId, name, number;
        switch (token) {
        case TOKEN_CONTACT_ID_IN_GROUP:
        	// Each row's contact id is appended with a trailing comma, which is cut after the
        	// loop; e.g. ids 5 and 9 give "5,9", and an empty cursor gives "".
        	cursor.moveToFirst();
            String ids = "";
            while(!cursor.isAfterLast()){
                String id = cursor.getString(cursor.getColumnIndex(Phone.CONTACT_ID));
                ids += id + ",";
                cursor.moveToNext();
            }
            // The cursor is closed here, so the callback receives only the id string.
            cursor.close();
            if(ids.length()>0){
                ids = ids.substring(0,ids.length()-1);
            }
            if(mCallBack!=null){
                mCallBack.handleContactData(ids,token);
            }
            break;
        case TOKEN_CONTACT:
        	//添加到列表，待响应操作
        	HashMap<String, Contact> mContactsMap = StaticData.getInstance().getContactsMap();
        	if(cursor!=null){
                cursor.moveToFirst();
                while(!cursor.isAfterLast()){
                    contactId = cursor.getString(CONTACT_ID_COLUMN_INDEX);
                    name = cursor.getString(DISPLAY_NAME_COLUMN_INDEX);
                    number = cursor.getString(NUMBER_COLUMN_INDEX);
                    
                    //有联系人
                	if(!mContactsMap.containsKey(contactId)){
                		Contact contact = new Contact();
                		contact.setContactId(contactId);
                		contact.setDisplayName(name);
                		contact.setPinyin(HanziToPinyin.getInstance().getSortKey(name));
                		contact.setMobile(number);
                		mContactsMap.put(contactId, contact);
                	}else{
                		Contact contact = mContactsMap.get(contactId);
                		//更新联系人
                		if(!contact.getDisplayName().equals(name)){
                			contact.setDisplayName(name);
                			// The pinyin sort key is recomputed whenever the name changes, so
                			// sorting follows the current name.
                			contact.setPinyin(HanziToPinyin.getInstance().getSortKey(name));
                		}
                	}
                	cursor.moveToNext();
                }
            }
            if(mCallBack!=null){
                // The cursor is passed on unclosed and already moved past its last row, so the
                // callback owns it and must reposition it before reading.
                mCallBack.handleContactData(cursor,token);
            }
            break;
        case TOKEN_SINGAL_CONTACT:
            // Single-contact results go straight to the callback without touching the shared map.
            if (mCallBack != null) {
            	mCallBack.handleContactData(cursor, token);
            }
        	break;
        }
    }

    @Override
    protected void onInsertComplete(int token, Object cookie, Uri uri) {
        super.onInsertComplete(token, cookie, uri);
        switch (token) {
        case TOKEN_NEW_CONTACTS:
            break;
        case TOKEN_NEW_GROUP:
            break;
        }
    }
    
    @Override
    protected void onDeleteComplete(int token, Object cookie, int result) {
    	super.onDeleteComplete(token, cookie, result);
    	switch (token) {
		// result is the number of rows deleted; contact deletes reach the callback, while group
		// deletes are only logged.
		case TOKEN_DELETE_CONTACT:
			LogUtil.info(TAG, "删除联系人 res="+result);
			if(result>0){
				LogUtil.info(TAG, "删除联系人成功！！！！！！！");
			}else{
				LogUtil.info(TAG, "删除联系人失败！！！！！！！");
			}
			if (mCallBack != null) {
				mCallBack.handleContactData(result, token);
            }
			break;
		case TOKEN_DELETE_GROUP:
			LogUtil.info(TAG, "删除组 res="+result);
			if(result>0){
				LogUtil.info(TAG, "删除组成功！！！！！！！");
			}else{
				LogUtil.info(TAG, "删除组失败！！！！！！！");
			}
			break;
		}
    }
    
    @Override
    protected void onUpdateComplete(int token, Object cookie, int result) {
    	super.onUpdateComplete(token, cookie, result);
    }

    /**
     * 联系人操作事件回调
     */
    public interface ContactCallBackData {
        public void handleContactData(Object data, int token);
    }

    /**
     * Only one callback is kept; a new one replaces the old, and null stops delivery.
     */
    public void setCallBack(ContactCallBackData cb) {
        mCallBack = cb;
    }
    
    /**
	 * 根据uri删除联系人
	 * @param uri
	 */
	public void deleteContact(Uri uri) {
		// No selection is given, so every row the URI addresses is deleted; the outcome arrives in
		// onDeleteComplete under TOKEN_DELETE_CONTACT.
		startDelete(TOKEN_DELETE_CONTACT, null, uri, null, null);
    }

    /**
     * 读取联系人信息
     */
    public void getContactDatas(int token, String where) {
        // Phone.CONTENT_URI has one row per phone number, sorted by the primary sort key with
        // localized collation.
        mUri = Phone.CONTENT_URI;
        mProjection = new String[] { Phone._ID, Phone.CONTACT_ID,
                Phone.DISPLAY_NAME, Phone.NUMBER, Phone.PHOTO_ID,
                Phone.RAW_CONTACT_ID, Phone.TYPE, Phone.LOOKUP_KEY,
                Phone.SORT_KEY_PRIMARY };
        this.startQuery(token, null, mUri, mProjection, where, null,
                Phone.SORT_KEY_PRIMARY + " COLLATE LOCALIZED asc");
    }

    /**
     * 读取Android本地联系人 Android版本小于SDK_INT的使用此方法读取联系人
     */
    public void getSDkLowContactDatas(int token, String where) {
        mUri = Uri.parse("content://com.android.contacts/data/phones");
        // Index 6 here is DISPLAY_NAME instead of TYPE, and there is no sort key column, so rows
        // are sorted by display name.
        mProjection = new String[] { Phone._ID, Phone.CONTACT_ID,
                Phone.DISPLAY_NAME, Phone.NUMBER, Phone.PHOTO_ID,
                Phone.RAW_CONTACT_ID, Phone.DISPLAY_NAME, Phone.LOOKUP_KEY };
        this.startQuery(token, null, mUri, mProjection, where, null,
                Phone.DISPLAY_NAME + " COLLATE LOCALIZED asc");
    }

    /**
     * 读取组内的联系人信息
     */
    public void getContactByGroupId(int token, String where) {
        // Data.CONTENT_URI holds all data kinds, so the where clause decides which rows come back;
        // index 6 is the sort key and 7 repeats _ID, and mUri is left unchanged. The
        // TOKEN_CONTACT_ID_IN_GROUP branch reads CONTACT_ID by name, so it works with this
        // projection.
        mProjection = new String[] { Phone._ID, Phone.CONTACT_ID,
                Phone.DISPLAY_NAME, Phone.NUMBER, Phone.PHOTO_ID,
                Phone.RAW_CONTACT_ID, Phone.SORT_KEY_PRIMARY, Phone._ID };

        this.startQuery(token, null, Data.CONTENT_URI, mProjection, where,
                null, Phone.SORT_KEY_PRIMARY + " COLLATE LOCALIZED asc");
    }

    /**
     * 读取联系人分组信息
     */
    public void getContactGroupDatas(int token, String where) {
        // Uses the fixed group projection and no sort order, so rows come in the provider's
        // default order.
        this.startQuery(token, null, Groups.CONTENT_URI, mGroupProjection,
                where, null, null);
    }
}
