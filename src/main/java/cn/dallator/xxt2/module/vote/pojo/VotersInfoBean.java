/*
 * Holds the voters picked for a vote as a list of Voter entries. Voter is Parcelable so entries
 * can travel in intents between activities. Each Voter carries an id, a name and a type of 1 or 2.
 */
package cn.dallator.xxt2.module.vote.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * The voters chosen for a vote. voters stays null until the first choice comes back from
 * VoterAddActivity.
 */
public class VotersInfoBean {

	public ArrayList<Voter> voters;

	/**
	 * One voter: a teacher (type 1) or a whole class (type 2). Sent in setvote as
	 * {"id","name","type"}.
	 */
	public static class Voter implements Parcelable {
		public String id;
		public String name;
		/** 1 老师, 2 班级 */
		public int type;

		public Voter() {
		}

		/**
		 * Reads the fields in the same order writeToParcel writes them. Swapping any two would mix
		 * up id and name or misread type.
		 */
		private Voter(Parcel in) {
			id = in.readString();
			name = in.readString();
			type = in.readInt();
		}

		@Override
		public int describeContents() {
			// No file descriptors are written, so 0.
			return 0;
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			// Same order as the Parcel constructor reads.
			out.writeString(id);
			out.writeString(name);
			out.writeInt(type);
		}

		/**
		 * Android looks up this static field by the name CREATOR when unparcelling Voter objects,
		 * and uses newArray for arrays of them.
		 */
		public static final Parcelable.Creator<Voter> CREATOR = new Parcelable.Creator<Voter>() {
			public Voter createFromParcel(Parcel in) {
				return new Voter(in);
			}

			public Voter[] newArray(int size) {
				return new Voter[size];
			}
		};
	}
}
