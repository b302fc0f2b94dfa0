/*
 * Reply holding a chat session's message history as a list of HisMsgs, each with a message Id,
 * content, send time, sender Id and receiver Id. Both classes are Parcelable, and each CREATOR
 * reads values in the same order its writeToParcel wrote them.
 */
package cn.dallator.xxt2.module.message.pojo.result;

import android.os.Parcel;
import android.os.Parcelable;

import cn.dallator.xxt2.module.common.pojo.result.BaseResult;

import java.util.ArrayList;

/**
 * 获取会话消息历史记录
 *
 */
public class GetSessionMsgHisResult extends BaseResult implements Parcelable {

	public ArrayList<HisMsgs> Messages;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Only the list goes into the parcel, so fields inherited from BaseResult are not carried
		// across.
		dest.writeList(Messages);
	}

	public static final Parcelable.Creator<GetSessionMsgHisResult> CREATOR = new Creator<GetSessionMsgHisResult>() {
		@Override
		public GetSessionMsgHisResult createFromParcel(Parcel source) {
			GetSessionMsgHisResult ma = new GetSessionMsgHisResult();
			// The outer class's loader also loads the nested HisMsgs, so readArrayList can rebuild
			// its elements.
			ma.Messages = source.readArrayList(GetSessionMsgHisResult.class.getClassLoader());
			return ma;
		}
		@Override
		public GetSessionMsgHisResult[] newArray(int size) {
			return null;
		}
	};

	public static class HisMsgs implements Parcelable {

		//内部JSon参数
		/** 消息Id */
		public String Mid;
		/** 消息内容 */
		public String Content;
		/** 发送时间 */
		public String Sendtime;
		/** 发送者Id */
		public String Senderid;
		/** 接收者Id */
		public String Reciverid;

		@Override
		public String toString() {
			// Builds debug text such as "HisMsgs [Mid=5, Content=hi, Sendtime=t, SenderId=2,
			// Receiverid=3]"; the last two labels are spelled differently from the field names
			// they print.
			return "HisMsgs [Mid=" + Mid + ", Content=" + Content
					+ ", Sendtime=" + Sendtime + ", SenderId=" + Senderid
					+ ", Receiverid=" + Reciverid + "]";
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(Mid);
			dest.writeString(Content);
			dest.writeString(Sendtime);
			dest.writeString(Senderid);
			dest.writeString(Reciverid);
		}

		public static final Parcelable.Creator<HisMsgs> CREATOR = new Creator<HisMsgs>() {
			@Override
			public HisMsgs createFromParcel(Parcel source) {
				HisMsgs ma = new HisMsgs();
				ma.Mid = source.readString();
				ma.Content = source.readString();
				ma.Sendtime = source.readString();
				ma.Senderid = source.readString();
				ma.Reciverid = source.readString();
				return ma;
			}
			@Override
			public HisMsgs[] newArray(int size) {
				return null;
			}
		};
	}
}
