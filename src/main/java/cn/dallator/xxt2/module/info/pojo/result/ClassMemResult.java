/*
 * Response payload grouping members by class: each ClassMem names a class and holds its Users list
 * plus a selection flag. Users can travel through Android Parcels as well as Java serialization.
 * Its writeToParcel and CREATOR handle the same nine fields in the same order, and the selection
 * flag is not among them.
 */
package cn.dallator.xxt2.module.info.pojo.result;

import android.os.Parcel;
import android.os.Parcelable;

import cn.dallator.framework.annotation.JsonIgnore;
import cn.dallator.xxt2.module.common.pojo.result.BaseResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ClassMemResult extends BaseResult
{
	public ArrayList<ClassMem> Classes;
	public static class ClassMem implements Serializable
	{
		private static final long serialVersionUID = 1L;
		public String		Class;
		public List<Users>  Users;
		/**
		 * Marked JsonIgnore and never parceled; it starts false and holds only in-memory selection
		 * state.
		 */
		@JsonIgnore
		public boolean isCheck = false;	
	}
	
	public static class Users implements Parcelable, Serializable
	{
		private static final long serialVersionUID = 1L;
		/**
		 * Not written by writeToParcel, so a copy rebuilt from a Parcel always starts unchecked.
		 */
		@JsonIgnore
		public boolean isCheck = false;
		public String		Sid;//学号
		public String		Sname;//姓名
		public String		Sex;//性别
		public String       Position;
		public String		Birthdate;//时间
		public int			Photo;//头像Id
		public String		Identityid;//身份编号
		public String		Relativename;//监护人
		public String		Telephone;//电话

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// Write order must match the read order in createFromParcel exactly; Photo is the only
			// int, so moving it would shift every later string.
			dest.writeString(Sid);
			dest.writeString(Sname);
			dest.writeString(Sex);
			dest.writeString(Position);
			dest.writeString(Birthdate);
			dest.writeInt(Photo);
			dest.writeString(Identityid);
			dest.writeString(Relativename);
			dest.writeString(Telephone);
		}
		
		public static final Parcelable.Creator<Users> CREATOR = new Parcelable.Creator<Users>() {

			@Override
			public Users createFromParcel(Parcel source) {
				// Reads the nine fields back in the order writeToParcel wrote them, from Sid
				// through Telephone.
				Users result = new Users();
				result.Sid = source.readString();
				result.Sname = source.readString();
				result.Sex = source.readString();
				result.Position = source.readString();
				result.Birthdate = source.readString();
				result.Photo = source.readInt();
				result.Identityid = source.readString();
				result.Relativename = source.readString();
				result.Telephone = source.readString();
				return result;
			}

			@Override
			public Users[] newArray(int size) {
				return null;
			}
		};
	}
}
