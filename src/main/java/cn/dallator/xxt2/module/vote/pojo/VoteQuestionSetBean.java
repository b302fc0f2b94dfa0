/*
 * Holds a survey question and its options, built from a parcel or from an editing
 * VoteQuestionViewBean through copyOf. Only title, the single/multi flag and items are parceled.
 * id, pos, nums, values and colors therefore return as null or 0 after unparceling.
 */
package cn.dallator.xxt2.module.vote.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 微调查题目数据.
 */
public class VoteQuestionSetBean implements Parcelable {
	public String id; // 题目ID
	public String title; // 题目标题
	public boolean isSingle; // 是否单选，true为单选，否则为多选
	public ArrayList<VoteQuestionItemBean> items; // 选项数据.

	public int pos; // 调查项个数

	public int nums;// 选项投票数
	public int[] values;// 选项投票数
	public int[] colors;// 图形颜色
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(title);
		// 0 is written for single choice and 1 for multi choice. The constructor reads it back as
		// readInt() == 0, so a written 0 becomes isSingle true.
		out.writeInt(isSingle ? 0 : 1);
		out.writeList(items);
	}

	public static final Parcelable.Creator<VoteQuestionSetBean> CREATOR = new Parcelable.Creator<VoteQuestionSetBean>() {
		public VoteQuestionSetBean createFromParcel(Parcel in) {
			return new VoteQuestionSetBean(in);
		}

		public VoteQuestionSetBean[] newArray(int size) {
			return new VoteQuestionSetBean[size];
		}
	};

	private VoteQuestionSetBean(Parcel in) {
		title = in.readString();
		isSingle = in.readInt() == 0;
		items = new ArrayList<VoteQuestionItemBean>();
		// The item class loader lets readList find VoteQuestionItemBean and rebuild each option
		// through its CREATOR. Those options carry only id and content.
		in.readList(items, VoteQuestionItemBean.class.getClassLoader());
	}

	public VoteQuestionSetBean() {
	}

	public void copyOf(VoteQuestionViewBean vote) {
		title = vote.content;
		// The editor's multi flag is inverted: multi true gives isSingle false. Any earlier items
		// list is replaced, and vote.items must not be null.
		isSingle = !vote.multi;
		items = new ArrayList<VoteQuestionItemBean>(vote.items.size());
		for (VoteQuestionItemViewBean vqItem : vote.items) {
			VoteQuestionItemBean item = new VoteQuestionItemBean();
			item.copyOf(vqItem);
			items.add(item);
		}
	}
}
