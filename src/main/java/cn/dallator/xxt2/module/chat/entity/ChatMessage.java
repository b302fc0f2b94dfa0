/*
 * Holds one chat message as a database row through the ORMLite @DatabaseField columns and lets it
 * travel between Android components as a Parcelable. The three constructors fill different subsets
 * of fields for an empty, a text or a file-style message, and the rest are set through the
 * setters. writeToParcel and CREATOR must stay in the same field order, because a Parcel is read
 * back strictly in the order it was written. The public fields length, downState and progress have
 * no @DatabaseField and are not written to the parcel, so they hold only in-memory state.
 */
package cn.dallator.xxt2.module.chat.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;

public class ChatMessage implements Parcelable{
	// 表示 消息为发送
		public static final int MESSAGE_TO = 1;
		/**
		 * The MESSAGE_TO and MESSAGE_FROM values are what the constructors and setDirection store
		 * in direction.
		 */
		public static final int MESSAGE_FROM = 0;
		public static final int MESSAGE_STATIC_FAILUE = 0X00;   // 发送失败   接收失败       不显示 
		public static final int MESSAGE_STATIC_SUCCESS = 0X01; // 发送成功    接收成功      正常显示
		public static final int MESSAGE_STATIC_SENDING = 0X02; // 正在发送    
		public static final int MESSAGE_STATIC_RECEIVE_FAILUE = 0X03; 
		public static final int MESSAGE_STATIC_RECEIVE_SENDING = 0X05; 
		/**
		 * NOREAD and READ reuse the numbers 1 and 0, which are also SUCCESS and FAILUE, so a bare
		 * int cannot tell which set it came from.
		 */
		public static final int MESSAGE_STATIC_NOREAD = 0X01;
		public static final int MESSAGE_STATIC_READ = 0x00;
		
		/**
		 * ORMLite fills this in on insert, so it is 0 on a new object. It is parcelled, so a copy
		 * rebuilt from a Parcel keeps its row id.
		 */
		@DatabaseField(generatedId = true)
		private int mId;
		
		@DatabaseField
		private int direction;
		
		@DatabaseField
		private String content;
		
		@DatabaseField
		private String fromId;
		
		@DatabaseField
		private String userName;
		
		@DatabaseField
		private int messageType;
		
		@DatabaseField
		private String fileUrl;
		
		@DatabaseField
		private String timeLong;
		
		@DatabaseField
		private String time;
		
		@DatabaseField
		private int cType;
		
		@DatabaseField
		private String toId;
		
		@DatabaseField
		private int msgStatic;
		
		@DatabaseField
		private String msgId;
		
		/**
		 * This default of "0" is the only field with a starting value. fromType is not parcelled,
		 * so a copy from createFromParcel always gets "0" back here.
		 */
		@DatabaseField
		private String fromType = "0";
		
		@DatabaseField
		private int  Read;
		
		@DatabaseField
		private String sid;
		
		@DatabaseField
		private String uId;
		
		@DatabaseField
		private String src;
		
		@DatabaseField
		private String des;
		
		//文件大小
	    public long length;
	    
	    //下载状态：0：请点击下载，1：未下载完成 2:已下载完成 3:等待下载
	    public int downState;
	    
	    //文件下载进度
	    public long progress; 
		
		public ChatMessage() {
			super();
		}
		
		/**
		 * Only direction and content are set. timeLong stays null, so getTimeLong must not be
		 * called on such an object until setTimeLong has run.
		 */
		public ChatMessage(int direction, String content) {
			super();
			this.direction = direction;
			this.content = content;
		}
		
		// chat msg others
		public ChatMessage(String uid,int direction, String content, String from, String toId, int MessageType,
				 String name, String time, int msgstatic, String msgId,int Read) {
			// This is the text-message form. It sets content but leaves fileUrl and timeLong null.
			// Note that time comes eighth here but third in the image constructor.
			super();
			this.direction = direction;
			this.content = content;
			this.fromId = from;
			this.messageType = MessageType;
			this.time = time;
			this.userName = name;
			this.msgStatic = msgstatic;
			this.msgId = msgId;
			this.toId = toId;
			this.uId = uid;
		    this.Read = Read;
		}
			
		// image message others
		public ChatMessage(String uid,int direction, String time, String from, String toId, int MessageType, String fileUrl,
				String timeLong, String name, int msgstatic, String msgId,int Read) {
			// This is the image or file form. It sets fileUrl and timeLong but leaves content
			// null, so callers showing text must check the message type first.
			super();
			this.direction = direction;
			this.time = time;
			this.fromId = from;
			this.messageType = MessageType;
			this.fileUrl = fileUrl;
			this.timeLong = timeLong;
			this.userName = name;
			this.msgStatic = msgstatic;
			this.msgId = msgId;
			this.toId = toId;
			this.uId = uid;
		    this.Read = Read;
		}
		public String getSrc() {
			return src;
		}

		public void setSrc(String src) {
			this.src = src;
		}

		public String getDes() {
			return des;
		}

		/**
		 * This stores the value that getDes returns. src and des are parcelled but left out of
		 * toString.
		 */
		public void setDesc(String des) {
			this.des = des;
		}
		public int getRead() {
			return Read;
		}

		public void setRead(int read) {
			Read = read;
		}	
		public String getuId() {
			return uId;
		}

		public void setuId(String uId) {
			this.uId = uId;
		}
		public int getmId() {
			return mId;
		}

		public void setmId(int mId) {
			this.mId = mId;
		}	
		public String getMsgId() {
			return msgId;
		}
		public void setMsgId(String msgId) {
			this.msgId = msgId;
		}

		public int getMsgStatic() {
			return msgStatic;
		}

		public void setMsgStatic(int msgStatic) {
			this.msgStatic = msgStatic;
		}
		
		public String getTime() {
			return time;
		}
		public void setTime(String time) {
			this.time = time;
		}
		
		public String getFromType() {
			return fromType;
		}

		public void setFromType(String fromType) {
			this.fromType = fromType;
		}

		public int getDirection() {
			return direction;
		}

		public void setDirection(int direction) {
			this.direction = direction;
		}
		
		public void setContent(String content) {
			this.content = content;
		}

		public String getContent() {
			return content;
		}

		public String getFromId() {
			return fromId;
		}

		public void setFromId(String fromId) {
			this.fromId = fromId;
		}

		public int getMessageType() {
			return messageType;
		}

		public void setMessageType(int messageType) {
			this.messageType = messageType;
		}

		public String getFileUrl() {
			return fileUrl;
		}

		public void setFileUrl(String fileUrl) {
			this.fileUrl = fileUrl;
		}

		public String getTimeLong() {
			// This has a side effect: the stored field itself changes from "0" to "1", so a
			// message whose length was "0" later parcels and prints "1". timeLong must be non-null
			// here, or equals fails.
			if(timeLong.equals("0")){
				timeLong = "1";
			}
			return timeLong;
		}

		public void setTimeLong(String timeLong) {
			this.timeLong = timeLong;
		}

		public String getUserName() {
			return userName;
		}

		public void setUserName(String userName) {
			this.userName = userName;
		}

		public int getcType() {
			return cType;
		}

		public void setcType(int cType) {
			this.cType = cType;
		}
		
		public String getToId() {
			return toId;
		}

		public void setToId(String toId) {
			this.toId = toId;
		}

		public String getSid() {
			return sid;
		}

		public void setSid(String sid) {
			this.sid = sid;
		}


		/** 序列化 ***/
		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// There are 17 values in a fixed order: 5 ints and 12 strings interleaved.
			// createFromParcel reads them back in exactly this order, so adding or moving a field
			// means changing both places together.
			dest.writeInt(this.mId);
			dest.writeInt(this.direction);
			dest.writeString(this.content);
			dest.writeString(this.fromId);
			dest.writeString(this.userName);
			dest.writeInt(this.messageType);
			dest.writeString(this.fileUrl);
			dest.writeString(this.timeLong);
			dest.writeString(this.time);
			dest.writeInt(this.cType);
			dest.writeString(this.toId);
			dest.writeInt(this.msgStatic);
			dest.writeString(this.msgId);
			dest.writeString(this.uId);
			dest.writeInt(this.Read);
			dest.writeString(this.src);
			dest.writeString(this.des);
		}

		public static final Parcelable.Creator<ChatMessage> CREATOR = new Creator<ChatMessage>() {

			@Override
			public ChatMessage[] newArray(int size) {
				return new ChatMessage[size];
			}

			@Override
			public ChatMessage createFromParcel(Parcel source) {
				// The reads mirror writeToParcel one for one. sid, fromType and the download
				// fields are not read, so they keep their constructor defaults (null, "0", 0) on
				// the copy.
				ChatMessage cMessage = new ChatMessage();
				cMessage.mId = source.readInt();
				cMessage.direction = source.readInt();
				cMessage.content = source.readString();
				cMessage.fromId = source.readString();
				cMessage.userName = source.readString();
				cMessage.messageType = source.readInt();
				cMessage.fileUrl = source.readString();
				cMessage.timeLong = source.readString();
				cMessage.time = source.readString();
				cMessage.cType = source.readInt();
				cMessage.toId = source.readString();
				cMessage.msgStatic = source.readInt();
				cMessage.msgId = source.readString();
				cMessage.uId = source.readString();
				cMessage.Read = source.readInt();
				cMessage.src = source.readString();
				cMessage.des = source.readString();
				return cMessage;
			}
		};
		
		@Override
		public String toString() {
			// This is for debugging only. src, des, sid, fromType and the download fields are not
			// printed.
			return "ChatMessage [mId=" + mId + ", direction=" + direction
					+ ", content=" + content + ", fromId=" + fromId
					+ ", userName=" + userName + ", messageType="
					+ messageType + ", fileUrl=" + fileUrl + ", timeLong="
					+ timeLong + ", time=" + time + ", cType=" + cType
					+ ", toId=" + toId + ", msgStatic=" + msgStatic
					+ ", msgId=" + msgId + ", uId=" + uId + ", Read=" + Read
					+ "]";
		}
}
