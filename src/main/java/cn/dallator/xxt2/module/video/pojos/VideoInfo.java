/*
 * Holds a video's path, thumbnail path, dimensions, duration, progress, date and size, plus the
 * strings dt, dr and length, and can be passed between Android components as a Parcelable.
 */
package cn.dallator.xxt2.module.video.pojos;

import android.os.Parcel;
import android.os.Parcelable;

public class VideoInfo implements Parcelable {

	public int id;
	public String path;
	public String thumbPath;
	public int duration;
	public int progress;
	public int width;
	public int height;
	public long date;
	public long size;
	
	public String dt;
	public String dr;
	public String length;
	
	public VideoInfo() {
		/* do nothing */
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Fields are written in a fixed order that the Parcel constructor reads back one for one;
	 * adding or moving a field here without the same change there shifts every later read.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(id);
		out.writeString(path);
		out.writeString(thumbPath);
		out.writeInt(duration);
		out.writeInt(progress);
		
		out.writeInt(width);
		out.writeInt(height);
		out.writeLong(date);
		out.writeLong(size);
		
		out.writeString(dt);
		out.writeString(dr);		
		out.writeString(length);
	}
	
	/**
	 * Android uses this creator to rebuild single instances and arrays when unparcelling.
	 */
	public static final Parcelable.Creator<VideoInfo> CREATOR = new Parcelable.Creator<VideoInfo>() {
		public VideoInfo createFromParcel(Parcel in) {
			return new VideoInfo(in);
		}

		public VideoInfo[] newArray(int size) {
			return new VideoInfo[size];
		}
	};

	private VideoInfo(Parcel in) {
		id = in.readInt();
		path = in.readString();
		thumbPath = in.readString();
		duration = in.readInt();
		progress = in.readInt();
		
		width = in.readInt();
		height = in.readInt();
		date = in.readLong();
		size = in.readLong();
		
		dt = in.readString();
		dr = in.readString();
		length = in.readString();
	}

}
