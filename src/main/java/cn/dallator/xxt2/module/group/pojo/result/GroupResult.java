/*
 * Response model for the custom group list: a BaseResult holding a list of Customgroup entries,
 * each with a name, type, id and member list. Both levels implement Parcelable so the data can
 * pass through a Parcel. The outer writeToParcel writes the whole list with writeList, and CREATOR
 * reads it back with readArrayList. Each Customgroup writes its three strings and then its
 * members, and its CREATOR reads them back in that same order.
 */
package cn.dallator.xxt2.module.group.pojo.result;

import android.os.Parcel;
import android.os.Parcelable;

import cn.dallator.framework.annotation.JsonIgnore;
import cn.dallator.xxt2.module.common.pojo.result.BaseResult;
import cn.dallator.xxt2.module.info.pojo.result.ClassMemResult;

import java.util.ArrayList;

public class GroupResult extends BaseResult implements Parcelable{
    private static final long serialVersionUID = 1L;
    public ArrayList<Customgroup> Customgroup;
	
    @Override
    public int describeContents() {
        return 0;
    }
    public static final Parcelable.Creator<GroupResult> CREATOR = new Parcelable.Creator<GroupResult>() {
        public GroupResult createFromParcel(Parcel source) {
        	GroupResult result = new GroupResult();
            // readArrayList needs a class loader that can find each element's class, since
            // writeList records the class of every Parcelable element it writes.
            result.Customgroup = source.readArrayList(Customgroup.class.getClassLoader());
            return result;
        }

        public GroupResult[] newArray(int size) {
            return null;
        }
    };
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(Customgroup);
    }
    
    public static class Customgroup implements Parcelable{
        public String Groupname;
        public String GroupType;
        public String Groupid;
        public ArrayList<ClassMemResult.Users> Items;
        
        /**
         * Marked JsonIgnore and never written to the parcel, so an unparcelled group always starts
         * with isCheck false.
         */
        public @JsonIgnore boolean isCheck=false;
        
        
        @Override
        public int describeContents() {
            return 0;
        }
        public static final Parcelable.Creator<Customgroup> CREATOR = new Parcelable.Creator<Customgroup>() {
            public Customgroup createFromParcel(Parcel source) {
            	Customgroup result = new Customgroup();
                // The reads must match the write order in writeToParcel (Groupname, GroupType,
                // Groupid, Items). Swapping one side alone shifts every value into the wrong
                // field.
                result.Groupname = source.readString();
                result.GroupType = source.readString();
                result.Groupid = source.readString();
                result.Items = source.readArrayList(ClassMemResult.Users.class.getClassLoader());
                return result;
            }

            public Customgroup[] newArray(int size) {
                return null;
            }
        };
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(Groupname);
            dest.writeString(GroupType);
            dest.writeString(Groupid);
            dest.writeList(Items);
        }
        
        
    }
	
}
