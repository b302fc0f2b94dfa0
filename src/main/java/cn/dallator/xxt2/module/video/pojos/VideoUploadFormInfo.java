/*
 * Carries the video path, picture path, title and description for an upload form, parcelled as
 * four strings so it can travel between Android components.
 */
package cn.dallator.xxt2.module.video.pojos;

import android.os.Parcel;
import android.os.Parcelable;

public class VideoUploadFormInfo implements Parcelable {

	public String videoPath;
	public String picPath;
	public String title;
	public String desc;
	
	public VideoUploadFormInfo(){
		/* do nothing */
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The four strings are written in the same order the Parcel constructor reads them, and null
	 * fields come back as null.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(videoPath);
		out.writeString(picPath);
		out.writeString(title);
		out.writeString(desc);
	}
	
	public static final Parcelable.Creator<VideoUploadFormInfo> CREATOR = new Parcelable.Creator<VideoUploadFormInfo>() {
		public VideoUploadFormInfo createFromParcel(Parcel in) {
			return new VideoUploadFormInfo(in);
		}

		public VideoUploadFormInfo[] newArray(int size) {
			return new VideoUploadFormInfo[size];
		}
	};

	private VideoUploadFormInfo(Parcel in) {
		videoPath = in.readString();
		picPath = in.readString();
		title = in.readString();
		desc = in.readString();
	}
}
