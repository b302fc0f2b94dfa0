/*
 * Holds one option of a survey question, filled from JSON through the Gson names, from a parcel,
 * or from an editing view bean through copyOf. Only id and content cross a parcel, so isCheck and
 * nums come back as false and 0.
 */
package cn.dallator.xxt2.module.vote.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * 微调查选项数据.
 */
public class VoteQuestionItemBean implements Parcelable {
	@SerializedName("ItemId")
	public String id; // 选项id
	@SerializedName("Itemtitle")
	public String content; // 选项标题
	public boolean isCheck;
	public int nums; // 选中项的个数

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// The write order (id, then content) must match the read order in the private constructor.
		out.writeString(id);
		out.writeString(content);
	}

	public static final Parcelable.Creator<VoteQuestionItemBean> CREATOR = new Parcelable.Creator<VoteQuestionItemBean>() {
		public VoteQuestionItemBean createFromParcel(Parcel in) {
			return new VoteQuestionItemBean(in);
		}

		public VoteQuestionItemBean[] newArray(int size) {
			return new VoteQuestionItemBean[size];
		}
	};

	private VoteQuestionItemBean(Parcel in) {
		id = in.readString();
		content = in.readString();
	}

	public VoteQuestionItemBean() {
	}

	public void copyOf(VoteQuestionItemViewBean item) {
		this.content = item.content;
		// The editor's tag becomes the option id.
		this.id = item.tag;
	}
}
