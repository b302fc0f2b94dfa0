/*
 * Request with action "ac=setvote", answered by PublishVoteResult, that can also be passed between
 * Android components as a Parcelable. copyOf and makeVoteTheme copy the same six scalar settings
 * between this object and a VoteThemeBean, in either direction, and leave users and votes alone.
 * writeToParcel and the private Parcel constructor must write and read the fields in the same
 * order, and Android uses CREATOR to rebuild an instance. For Gson, three fields go out under the
 * names set by @SerializedName.
 */
package cn.dallator.xxt2.module.vote.pojo.param;

import android.os.Parcel;
import android.os.Parcelable;

import cn.dallator.framework.pojos.IResult;
import cn.dallator.xxt2.framework.pojos.param.JBasePostParams;
import cn.dallator.xxt2.module.vote.pojo.VoteQuestionSetBean;
import cn.dallator.xxt2.module.vote.pojo.VoteThemeBean;
import cn.dallator.xxt2.module.vote.pojo.VotersInfoBean;
import cn.dallator.xxt2.module.vote.pojo.result.PublishVoteResult;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PublishThemeParams extends JBasePostParams implements
        Parcelable {
    
    @Override
    public String getAction() {
        return "ac=setvote";
    }
    @Override
    public Class<? extends IResult> getResultClass() {
        return PublishVoteResult.class;
    }
    
    /**
     * Overwrites only the type, title, description, privilege, anonymity and lastDays fields from
     * the bean; users and votes keep whatever they held before.
     */
    public void copyOf(VoteThemeBean voteThemeBean) {
        typeId = voteThemeBean.typeId;
    	voteTitle = voteThemeBean.title;
    	voteDesc = voteThemeBean.content;
    	privilege = voteThemeBean.privilege;
    	isAnonymous = voteThemeBean.isAnonymous;
    	lastDays = voteThemeBean.lastDays;
    }
    
    /**
     * Builds a new VoteThemeBean from the same six fields that copyOf fills, so copyOf followed by
     * makeVoteTheme gives back those values.
     */
    public VoteThemeBean makeVoteTheme() {
        VoteThemeBean voteTheme = new VoteThemeBean();
        voteTheme.typeId = typeId;
        voteTheme.title = voteTitle;
        voteTheme.content = voteDesc;
        voteTheme.privilege = privilege;
        voteTheme.isAnonymous = isAnonymous;
        voteTheme.lastDays = lastDays;
        return voteTheme;
    }
    
    /**投票类型Id*/
    public int typeId;
    /**
     * 投票标题
     */
    public String voteTitle;
    
    /**投票内容*/
    public String voteDesc;
    
    /**
     * 是否开放投票结果
     */
    @SerializedName("Viewresult")
    public int privilege;

    /**
     * 是否匿名投票
     */
    @SerializedName("Hiddenmodule")
    public int isAnonymous;
    
    /**
     * 截止天数
     */
    @SerializedName("Countdays")
    public int lastDays;
    
    /**
     * 投票人
     */
    public ArrayList<VotersInfoBean.Voter> users;
    
    /**
     * 问题
     */
    public ArrayList<VoteQuestionSetBean> votes;
    
    public PublishThemeParams (){}
    
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    	// Fields go out in a fixed order that the Parcel constructor reads back step by step;
    	// changing the order on one side only shifts values into the wrong fields.
    	dest.writeInt(typeId);
    	dest.writeString(voteTitle);
    	dest.writeString(voteDesc);
    	dest.writeInt(privilege);
    	dest.writeInt(isAnonymous);
    	dest.writeInt(lastDays);
        dest.writeList(users);
        dest.writeList(votes);
    }
    
    public static final Parcelable.Creator<PublishThemeParams> CREATOR
            = new Parcelable.Creator<PublishThemeParams>() {
        public PublishThemeParams createFromParcel(Parcel in) {
            return new PublishThemeParams(in);
        }

        public PublishThemeParams[] newArray(int size) {
            return new PublishThemeParams[size];
        }
    };
    
    private PublishThemeParams (Parcel p) {
    	typeId = p.readInt();
    	voteTitle = p.readString();
    	voteDesc = p.readString();
    	privilege = p.readInt();
    	isAnonymous = p.readInt();
    	lastDays = p.readInt();
        // The lists are created before readList because readList adds into an existing list; the
        // class loaders let the parcel rebuild Voter and VoteQuestionSetBean elements.
        users = new ArrayList<VotersInfoBean.Voter> ();
        p.readList(users,VotersInfoBean.Voter.class.getClassLoader());
        votes =new ArrayList<VoteQuestionSetBean>();
        p.readList(votes,VoteQuestionSetBean.class.getClassLoader());
    }
    
}
