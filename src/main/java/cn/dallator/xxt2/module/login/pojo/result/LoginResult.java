package cn.dallator.xxt2.module.login.pojo.result;

import android.os.Parcel;
import android.os.Parcelable;

import cn.dallator.xxt2.module.common.pojo.result.BaseResult;

import java.util.ArrayList;

public class LoginResult extends BaseResult {

	/** 登陆后的身份信息 */
	public ArrayList<Identity> Identitys;

	public static class Identity implements Parcelable{
		/** 身份iD */
		public String Id;
		/** 用户类型 */
		public String Usertype;
		/** 学校id */
		public String Sid;
		/** 学校名 */
		public String Schoolname;
		/** 头像*/
		public String Photo;
		/**服务地址*/
		public String Serviceurl;
		/**发送短信字数*/
		public int Smswordcount;
		/**Push地址*/
		public String Pushserver;
		/**上传地址*/
		public String Uploadurl;
			
		public Identity(){}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			out.writeString(Id);
			out.writeString(Usertype);
			out.writeString(Sid);
			out.writeString(Schoolname);
			out.writeString(Photo);
			out.writeString(Serviceurl);
			out.writeInt(Smswordcount);
			out.writeString(Pushserver);
			out.writeString(Uploadurl);
		}
		
		private Identity(Parcel dest){
			Id = dest.readString();
			Usertype = dest.readString();
			Sid = dest.readString();
			Schoolname = dest.readString();
			Photo = dest.readString();
			Serviceurl = dest.readString();
			Smswordcount = dest.readInt();
			Pushserver = dest.readString();
			Uploadurl = dest.readString();
		}
		
		public static final Parcelable.Creator<Identity> CREATOR = new Parcelable.Creator<Identity>(){
			@Override
			public Identity createFromParcel(Parcel in) {
				return new Identity(in);
			}

			@Override
			public Identity[] newArray(int size) {
				return null;
			}
		};
	}
}
