/*
 * Holds a survey's summary, passed between screens as a Parcelable and sent out as JSON by
 * toJSONObject. All eleven instance fields are written and read back in the same order. The JSON
 * form carries six of them: typeId, title, content, privilege, isAnonymous and lastDays, under the
 * key strings declared here.
 */
package cn.dallator.xxt2.module.vote.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微调查题目信息数据.
 */
public class VoteThemeBean implements Parcelable {
	/**
	 * Values for privilege, matching its field comment: 0 for all, 1 for private.
	 */
	public static final int FALG_ALL = 0;
	public static final int FLAG_PRIVATE = 1;
	/**
	 * Values used for isAnonymous.
	 */
	public static final int FLAG_ANONYMOUS_ON = 0;
	public static final int FLAG_ANONYMOUS_OFF = 1;
	/**
	 * Key names used only by toJSONObject.
	 */
	private final String TYPE_ID = "Typeid";
	private final String TITLE = "Votetitle";
	private final String CONTENT = "Votedesc";
	private final String PRIVILEGE = "Viewresult";
	private final String ANONYMOUS = "Hiddenmodule";
	private final String LAST_DAYS = "Countdays";

	public String id; // 题目ID
	public int typeId;// 问题类型
	public String title; // 题目标题
	public String content; // 题目内容
	public String publisher; // 发布者
	public String publishDate; // 发布日期
	public int lastDays; // 剩余天数
	public int voteType; // 调查状态，0表示未调查，1表示已调查，2表示自己发起的调查
	public boolean inRange; // 是否在投票范围内，true表示在范围内，否则表示不在范围内
	public int privilege; // 查看权限，0表示（除发起`投票人外）所有微调查人员可查看投票结果，1表示（除发起`投票人外）只有投票人可查看投票结果
	public int isAnonymous; // 是否匿名，0表示不匿名，1表示匿名

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(id);
		out.writeString(content);
		out.writeInt(typeId);
		out.writeInt(voteType);
		out.writeInt(privilege);
		out.writeInt(isAnonymous);
		// Written as 1 or 0 and read back as == 1, so any other stored value turns into false.
		out.writeInt(inRange ? 1 : 0);
		out.writeString(publisher);
		out.writeString(publishDate);
		out.writeInt(lastDays);
		out.writeString(title);
	}

	public static final Parcelable.Creator<VoteThemeBean> CREATOR = new Parcelable.Creator<VoteThemeBean>() {
		public VoteThemeBean createFromParcel(Parcel in) {
			return new VoteThemeBean(in);
		}

		public VoteThemeBean[] newArray(int size) {
			return new VoteThemeBean[size];
		}
	};

	private VoteThemeBean(Parcel in) {
		id = in.readString();
		content = in.readString();
		typeId = in.readInt();
		voteType = in.readInt();
		privilege = in.readInt();
		isAnonymous = in.readInt();
		inRange = in.readInt() == 1;
		publisher = in.readString();
		publishDate = in.readString();
		lastDays = in.readInt();
		title = in.readString();
	}

	public VoteThemeBean() {
	}

	/**
	 * Values for voteType, matching its field comment: 0 not voted, 1 voted, 2 started by the
	 * user.
	 */
	public static final int TYPE_UNVOTE = 0;
	public static final int TYPE_VOTED = 1;
	public static final int TYPE_SELF = 2;

	public JSONObject toJSONObject() {
		JSONObject object = new JSONObject();
		// A JSONException is caught and logged, and whatever was put before it is still returned.
		// With org.json, putting a null String removes the key, so a null title leaves Votetitle
		// out of the object.
		try {
			object.put(TYPE_ID, typeId);
			object.put(TITLE, title);
			object.put(CONTENT, content);
			object.put(PRIVILEGE, privilege);
			object.put(ANONYMOUS, isAnonymous);
			object.put(LAST_DAYS, lastDays);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object;
	}
}
