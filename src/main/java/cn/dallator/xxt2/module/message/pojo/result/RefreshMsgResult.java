/*
 * Plain, non-Parcelable reply for refreshing sent and received notices: a list of NoticeMsg, each
 * carrying session, content and type data plus a Receives list of Users, where each user is just
 * an Id and a Name.
 */
package cn.dallator.xxt2.module.message.pojo.result;

import cn.dallator.xxt2.module.common.pojo.result.BaseResult;

import java.util.List;

/**
 * 刷新收发的消息 
 */
public class RefreshMsgResult extends BaseResult {

	public List<NoticeMsg> Messages;

	public static class NoticeMsg {

		public String Id;
		/** 会话分组Id */
		public String Mid;
		/**内容*/
		public String Content;
		/**发送方类型*/
		public String Receivetype;
		/**消息类型*/
		public String Functionid;
		/**发送时间*/
		public String Sendtime;
		/**发送者类型*/
		public String Tname;
		/**用户类型*/
		public String Usertype;
		
		public List<Users> Receives;
	}
	
	public static class Users{
		
		public String Id;
		
		public String Name;
	}
}
