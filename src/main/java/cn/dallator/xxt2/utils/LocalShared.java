/*
 * Stores and reads the user name in the private "youteach" SharedPreferences file. setUserName
 * only stages the value on the shared editor and returns this for chaining; nothing is persisted
 * until commit is called.
 */
package cn.dallator.xxt2.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class LocalShared {

	private final static String SHARED_NAME = "youteach";
	private final static String USER_NAME = "user_name";
	
	private SharedPreferences mShared;
	private SharedPreferences.Editor mEditor;
	
	public LocalShared(Context context) {
		mShared = context.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
		mEditor = mShared.edit();
	}
	
	public LocalShared setUserName(String user_name){
		mEditor.putString(USER_NAME, user_name);
		return this;
	}
	
	public String getUserName(){
		// Returns an empty string when no name has been stored.
		return mShared.getString(USER_NAME, "");
	}
	
	public void commit(){
		mEditor.commit();
	}
}
