/*
 * A list-item holder that can cross a Parcel. The text, image and type fields are written and read
 * back in one fixed order, while view and action stay local to the process.
 */
package cn.dallator.xxt2.framework.pojos.holder.base;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

public class CommonItemHolder implements Parcelable {
	public String title;
	public String hint;
	public int imageId = -1;
	public String imagePath;
	public String type;
	/**
	 * 此view不会写入{@link android.os.Parcel},不会被保存
	 */
	public View view;

	/**
	 * Like view, action is not written to the Parcel, so a holder rebuilt from a Parcel has it
	 * null.
	 */
	public Runnable action;
	public String num;

	public CommonItemHolder() {
	}

	/**
	 * Reads in exactly the order writeToParcel writes: title, hint, num, imageId, imagePath, type.
	 * Changing one order without the other shifts every later field.
	 */
	protected CommonItemHolder(Parcel in) {
		title = in.readString();
		hint = in.readString();
		num = in.readString();
		imageId = in.readInt();
		imagePath = in.readString();
		type = in.readString();
	}

	
	public int describeContents() {
		return 0;
	}

	
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(title);
		dest.writeString(hint);
		dest.writeString(num);
		dest.writeInt(imageId);
		dest.writeString(imagePath);
		dest.writeString(type);
	}

	public static final Creator<CommonItemHolder> CREATOR = new Creator<CommonItemHolder>() {
		
		public CommonItemHolder createFromParcel(Parcel in) {
			return new CommonItemHolder(in);
		}

		
		public CommonItemHolder[] newArray(int size) {
			return new CommonItemHolder[size];
		}
	};

}
