/*
 * Reply to a new-message fetch: the server time of this request, the count of messages still
 * waiting, and a list of Msgs, each a message with its session Mid, content, function id, send
 * time and receiver data. Both the outer class and Msgs implement Parcelable so the result can be
 * passed between Android components. Each CREATOR reads fields back in exactly the order its
 * writeToParcel wrote them.
 */
package cn.dallator.xxt2.module.message.pojo.result;

import android.os.Parcel;
import android.os.Parcelable;

import cn.dallator.xxt2.module.common.pojo.result.BaseResult;

import java.util.ArrayList;

/**
 * 获取消息实体类
 *
 */
public class GetMsgResult extends BaseResult implements Parcelable {

	//OtherWebService参数
	/** 最后请求时间 */
	public String Curtime;
	/** 剩余未接收消息数*/
	public String Residue;

	public ArrayList<Msgs> Messages;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(Curtime);
		dest.writeString(Residue);
		// Only these three fields are written; anything inherited from BaseResult is not, so a
		// copy rebuilt by CREATOR carries only Curtime, Residue and Messages.
		dest.writeList(Messages);
	}

	public static final Parcelable.Creator<GetMsgResult> CREATOR = new Creator<GetMsgResult>() {
		@Override
		public GetMsgResult createFromParcel(Parcel source) {
			GetMsgResult ma = new GetMsgResult();
			ma.Curtime = source.readString();
			ma.Residue = source.readString();
			// The outer class's loader also loads the nested Msgs, which lets the parcel rebuild
			// each list element.
			ma.Messages = source.readArrayList(GetMsgResult.class.getClassLoader());
			return ma;
		}
		@Override
		public GetMsgResult[] newArray(int size) {
			return null;
		}
	};

	public static class Msgs implements Parcelable {

		//内部JSon参数
		/** 会话分组Id */
		public String Mid;
		/** 外教通标题或消息内容(多个Item拼成Json字符串) */
		public String Content;
		/** 消息类型Id */
		public String Functionid;
		/** 发送时间 */
		public String Sendtime;
		/** 接收人Id（或ClassID） */
		public String Id;
		/** 接收人名字（及Username） */
		public String Tname;
		/** 接收人类型 （2老师，1家长） */
		public String Receiverid;

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// Keep this order in step with createFromParcel below: swapping two writes silently
			// puts one string into the other field.
			dest.writeString(Mid);
			dest.writeString(Content);
			dest.writeString(Functionid);
			dest.writeString(Sendtime);
			dest.writeString(Id);
			dest.writeString(Tname);
			dest.writeString(Receiverid);
		}

		public static final Parcelable.Creator<Msgs> CREATOR = new Creator<Msgs>() {
			@Override
			public Msgs createFromParcel(Parcel source) {
				Msgs ma = new Msgs();
				ma.Mid = source.readString();
				ma.Content = source.readString();
				ma.Functionid = source.readString();
				ma.Sendtime = source.readString();
				ma.Id = source.readString();
				ma.Tname = source.readString();
				ma.Receiverid = source.readString();
				return ma;
			}
			@Override
			public Msgs[] newArray(int size) {
				return null;
			}
		};
	}
}
