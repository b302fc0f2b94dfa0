/*
 * Server list reply whose Videolist JSON array becomes a list of Videos, parcelled as a plain list
 * so it can be passed between Android components.
 */
package cn.dallator.xxt2.module.video.pojos.result;

import android.os.Parcel;
import android.os.Parcelable;

import cn.dallator.xxt2.module.common.pojo.result.BaseResult;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class VideosListResult extends BaseResult implements Parcelable{
	
	/**
	 * These values overlap the state flags below (1 to 3 in both), so a stored int has to be read
	 * against the right group.
	 */
	public static final int FLAG_UPLOAD_NONE = 0;
	public static final int FLAG_UPLOAD_VIDEO = 1;
	public static final int FLAG_UPLOAD_PIC = 2;
	public static final int FLAG_UPLOAD_DELETE = 3;
	
	public static final int FLAG_UPLOADING = 1;
	public static final int FLAG_FINISHED = 2;
	public static final int FLAG_FAILED = 3;
	public static final int FLAG_START = 4;
	
	@SerializedName("Videolist")
	public ArrayList<Videos> videos;

	public VideosListResult() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeList(videos);
	}

	public static final Parcelable.Creator<VideosListResult> CREATOR = new Parcelable.Creator<VideosListResult>() {
		public VideosListResult createFromParcel(Parcel in) {
			return new VideosListResult(in);
		}

		public VideosListResult[] newArray(int size) {
			return new VideosListResult[size];
		}
	};

	/**
	 * readArrayList returns a raw list, hence the suppression; the Videos class loader lets each
	 * element written by writeList be rebuilt.
	 */
	@SuppressWarnings("unchecked")
	private VideosListResult(Parcel in) {
		this.videos = in.readArrayList(Videos.class.getClassLoader());
	}
}
