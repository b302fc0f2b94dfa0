/*
 * Response payload listing class groups, each with a grade name, a class name and a class id. The
 * result and each Classgroup are Parcelable: the outer writeToParcel writes the whole list with
 * writeList, and each entry writes its three strings. On the way back, readArrayList rebuilds the
 * list through Classgroup's CREATOR. The isCheck flag is left out of the Parcel.
 */
package cn.dallator.xxt2.module.info.pojo.result;

import android.os.Parcel;
import android.os.Parcelable;

import cn.dallator.framework.annotation.JsonIgnore;
import cn.dallator.xxt2.module.common.pojo.result.BaseResult;

import java.util.ArrayList;

public class ClassResult extends BaseResult implements Parcelable
{
	public ArrayList<Classgroup> Classgroup;

	public static class Classgroup implements Parcelable
	{
		public String	Gradename;
		public String	Classname;
		public String	Classid;
		/**
		 * Marked JsonIgnore and not parceled, so any copy rebuilt from a Parcel has it false.
		 */
		@JsonIgnore
		public boolean isCheck;
		@Override
		public String toString() {
			return "Classgroup [Gradename=" + Gradename + ", Classname=" + Classname + ", Classid=" + Classid + "]";
		}
		public static final Parcelable.Creator<Classgroup> CREATOR = new Parcelable.Creator<Classgroup>() {

			@Override
			public Classgroup createFromParcel(Parcel source) {
				// Reads Gradename, Classname and Classid in that order, matching writeToParcel
				// below.
				Classgroup result = new Classgroup();
				result.Gradename = source.readString();
				result.Classname = source.readString();
				result.Classid = source.readString();
				return result;
			}

			@Override
			public Classgroup[] newArray(int size) {
				return null;
			}
		};
		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// Order here must mirror createFromParcel above; swapping two writes would swap those
			// values on the receiving side.
			dest.writeString(Gradename);
			dest.writeString(Classname);
			dest.writeString(Classid);
		}
	}
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// writeList writes each element by its runtime type, so each Classgroup entry goes through
		// its own writeToParcel.
		dest.writeList(Classgroup);
	}
	public static final Parcelable.Creator<ClassResult> CREATOR = new Parcelable.Creator<ClassResult>() {

		@Override
		public ClassResult createFromParcel(Parcel source) {
			ClassResult result = new ClassResult();
			// The class loader passed here lets the Parcel find Classgroup's CREATOR for each
			// entry written by writeList.
			result.Classgroup = source.readArrayList(Classgroup.class.getClassLoader());
			return result;
		}

		@Override
		public ClassResult[] newArray(int size) {
			return null;
		}
	};
}
