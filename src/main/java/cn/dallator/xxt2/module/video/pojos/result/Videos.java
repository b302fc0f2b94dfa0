/*
 * Represents one video both as parsed from server JSON through the SerializedName keys and as an
 * ORMLite table row, with local JsonIgnore fields for upload state, progress and file paths. The
 * Parcelable methods carry only a subset: Goodcount, fileLength, offset and spath are not
 * parcelled and come back as defaults.
 */
package cn.dallator.xxt2.module.video.pojos.result;

import android.os.Parcel;
import android.os.Parcelable;

import cn.dallator.framework.annotation.JsonIgnore;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;

public class Videos implements Parcelable {	
	
	/**
	 * Starts as FLAG_FINISHED, so a video parsed from a server list counts as finished until state
	 * is set to another state flag of VideosListResult.
	 */
	@JsonIgnore
	@DatabaseField(columnName = COLUMN_STATE)
	public int state = VideosListResult.FLAG_FINISHED;
	
	/**
	 * Local key generated by the database, separate from sid, the server's id read from Vid.
	 */
	@JsonIgnore
	@DatabaseField(columnName = COLUMN_ID, generatedId = true)
	public int _id;
	
	@SerializedName("Vid")
	@DatabaseField(columnName = COLUMN_SERVER_ID)
	public int sid;
	
	@JsonIgnore
	@DatabaseField(columnName = COLUMN_UID)
	public String uid;
	
	@SerializedName("Vtitle")
	@DatabaseField
	public String title;
	
	@SerializedName("Vdesc")
	@DatabaseField
	public String desc;
	
	@SerializedName("Vpic")
	@DatabaseField(columnName = COLUMN_PIC_URL)
	public String picUrl;
	
	@SerializedName("Vurl")
	@DatabaseField(columnName = COLUMN_VIDEO_URL)
	public String videoUrl;
	
	@SerializedName("Tid")
	@DatabaseField
	public String tid;
	
	@SerializedName("Tname")
	@DatabaseField
	public String tname;

	@SerializedName("Createtime")
	@DatabaseField
	public long createDate;
	
	@SerializedName("See")
	@DatabaseField
	public String playTimes;
	
	@SerializedName("Goodcount")
	@DatabaseField
	public int Goodcount;

	@JsonIgnore
	@DatabaseField
	public long sum;		//视频上传文件大小
	
	/**
	 * Stored in the progress column; both copyOf and upadteProgressAndState copy it together with
	 * state.
	 */
	@JsonIgnore
	@DatabaseField(columnName = COLUMN_PROGRESS)
	public long progress;
	
	/**
	 * whichUpload has no database column, so a row reloaded from the table has it at 0, though
	 * parcelling and copyOf keep it.
	 */
	@JsonIgnore
	public int whichUpload;
	
	@JsonIgnore
	@DatabaseField
	public String videoPath;
	
	/**
	 * fileLength and offset are neither stored nor parcelled.
	 */
	@JsonIgnore
	public int fileLength;
	
	@JsonIgnore
	public int offset;
	
	@JsonIgnore
	@DatabaseField
	public String picPath;
	
	@JsonIgnore
	@DatabaseField
	public String spath;
	
	public Videos(){
		/* do nothing */
	}
	
	/**
	 * Reads fields in exactly the order writeToParcel writes them; both must change together.
	 */
	private Videos(Parcel in) {
		
		_id = in.readInt();
		sid = in.readInt();
		uid = in.readString();
		title = in.readString();
		desc = in.readString();
		picUrl = in.readString();
		videoUrl = in.readString();
		tid = in.readString();
		tname = in.readString();
		createDate = in.readLong();
		playTimes = in.readString();		
		state = in.readInt();
		sum = in.readLong();
		progress = in.readLong();
		whichUpload = in.readInt();
		videoPath = in.readString();
		picPath = in.readString();
	}
	
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_SERVER_ID = "serverid";
	public static final String COLUMN_UID = "uid";
	public static final String COLUMN_PIC_URL = "picurl";
	public static final String COLUMN_VIDEO_URL = "videourl";
	public static final String COLUMN_PROGRESS = "progress";	
	public static final String COLUMN_STATE = "state";
	
	/**
	 * Copies only progress and state from another instance, leaving every other field as it was.
	 */
	public void upadteProgressAndState(Videos upload) {
		this.progress = upload.progress;
		this.state = upload.state;
	}
	
	/**
	 * Copies sid, both URLs, state, sum, progress, both paths and whichUpload; _id, uid, title,
	 * desc, tid, tname, createDate, playTimes and Goodcount stay unchanged.
	 */
	public void copyOf(Videos upload) {
		this.sid = upload.sid;
		this.picUrl = upload.picUrl;
		this.videoUrl = upload.videoUrl;
		this.state = upload.state;
		this.sum = upload.sum;
		this.progress = upload.progress;
		this.picPath = upload.picPath;
		this.videoPath = upload.videoPath;
		this.whichUpload = upload.whichUpload;
	}
	
	public static final Parcelable.Creator<Videos> CREATOR = new Parcelable.Creator<Videos>() {
		public Videos createFromParcel(Parcel in) {
			return new Videos(in);
		}

		public Videos[] newArray(int size) {
			return new Videos[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Goodcount is not written, so a parcelled copy always reads it back as 0.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags) {
		
		out.writeInt(_id);
		out.writeInt(sid);
		out.writeString(uid);
		out.writeString(title);
		out.writeString(desc);
		out.writeString(picUrl);
		out.writeString(videoUrl);
		out.writeString(tid);
		out.writeString(tname);
		out.writeLong(createDate);
		out.writeString(playTimes);
		out.writeInt(state);
		out.writeLong(sum);
		out.writeLong(progress);
		out.writeInt(whichUpload);
		out.writeString(videoPath);
		out.writeString(picPath);
	}

}
