/*
 * Groups contacts under a name and a type code, and can pass between Android components as a
 * Parcelable whose contacts list holds Serializable Contact entries. copyOf takes over another
 * group's name, type and contacts. replace swaps in updated Contact objects matched by aid.
 * Contact identity rests on aid alone, which both equals and hashCode use.
 */
package cn.dallator.xxt2.module.contact.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import cn.dallator.xxt2.common.CommonUtils;
import cn.dallator.xxt2.module.info.pojo.result.ClassMemResult;
import cn.dallator.xxt2.module.info.pojo.result.TeacherResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

public class CommonContactGroupBean implements Parcelable {

	public String groupName;

	/**
	 * 0: student;
	 * 1: teacher;
	 */
	public int type = -1;

	public ArrayList<Contact> contacts;

	public CommonContactGroupBean() {
	}

	/**
	 * Reads fields in the same order writeToParcel writes them, groupName, type then contacts, so
	 * the two must change together.
	 */
	private CommonContactGroupBean(Parcel in) {
		groupName = in.readString();
		type = in.readInt();
		contacts = new ArrayList<Contact>();
		in.readList(contacts, Contact.class.getClassLoader());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(groupName);
		out.writeInt(type);
		out.writeList(contacts);
	}

	public static final Parcelable.Creator<CommonContactGroupBean> CREATOR = new Parcelable.Creator<CommonContactGroupBean>() {
		public CommonContactGroupBean createFromParcel(Parcel in) {
			return new CommonContactGroupBean(in);
		}

		public CommonContactGroupBean[] newArray(int size) {
			return new CommonContactGroupBean[size];
		}
	};

	public static boolean isTeacher(CommonContactGroupBean comm) {
		return comm.type == 1;
	}

	public static boolean isStudent(CommonContactGroupBean comm) {
		return comm.type == 0;
	}

	/**
	 * List entries are copied by reference into this list, which is reused if it already exists.
	 * When CommonUtils.isEmpty reports the source list empty, this group's contacts are left as
	 * they are.
	 */
	public void copyOf(CommonContactGroupBean bean) {
		this.groupName = bean.groupName;
		this.type = bean.type;
		if(!CommonUtils.isEmpty(bean.contacts)) {
			if(this.contacts == null)
				this.contacts = new ArrayList<CommonContactGroupBean.Contact>(bean.contacts.size());
			else
				this.contacts.clear();
			this.contacts.addAll(bean.contacts);
		}
	}

	/**
	 * For each stored position, the first entry in cons that is equal by aid replaces the stored
	 * one and is removed from cons, so the caller's list shrinks. For example, contacts [A1,B1,C1]
	 * with cons [C2,A2] become [A2,B1,C2], and cons is empty after index 2.
	 */
	public void replace(ArrayList<CommonContactGroupBean.Contact> cons) {
		if(CommonUtils.isEmpty(cons)) {
			return;
		}
		final int size = this.contacts.size();
		for(int i = 0; i < size; i++) {
			// Stops early once every update has been used.
			if(cons.size() == 0)
				break;

			Iterator<Contact> iterator = cons.iterator();
			while (iterator.hasNext()) {
				Contact con = iterator.next();
				if(con.equals(this.contacts.get(i))) {
					this.contacts.set(i, con);
					iterator.remove();
					break;
				}
			}
		}

	}

	public static class Contact implements Serializable {
		private static final long serialVersionUID = -1370393818302185321L;

		public String aurl;
		public String atel;
		public String aname;
		public String atitle;
		public String sid;
		public String aid;
		public String subject;
		public String py;
		public boolean aisClicked;
		public boolean aisShowed;
		public boolean isSelected;
		public int photo;

		public void copyOf(ClassMemResult.Users u) {
			aid = u.Identityid;
			aname = u.Sname;
			atel = u.Telephone;
			atitle = u.Relativename;
			photo = u.Photo;
			sid = u.Sid;
		}

		public void copyOf(TeacherResult.Teacher t) {
			aid = t.Id;
			aname = t.Tname;
			atel = t.Telephone;
			photo = t.Photo;
			subject = t.Subject;
			atitle = t.Position;
			isSelected = t.isCheck();
		}

		/**
		 * Two Contacts match only when both have a non-null aid and the ids are equal. A Contact
		 * with a null aid equals nothing, not even itself.
		 */
		@Override
		public boolean equals(Object o) {
			if(o instanceof Contact) {
				Contact con = (Contact) o;
				if(this.aid !=null && con.aid != null) {
					return this.aid.equals(con.aid);
				}
			}
			return false;
		}

		@Override
		public int hashCode() {
			return aid == null ? super.hashCode() : aid.hashCode();
		}
	}
}
