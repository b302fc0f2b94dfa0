/*
 * Response payload for a class name and its teacher list. Each Teacher is Serializable and carries
 * the response fields plus three in-memory flags marked JsonIgnore. A Teacher can be built empty,
 * from the seven-argument constructor, or filled from a contact with copyOf.
 */
package cn.dallator.xxt2.module.info.pojo.result;

import cn.dallator.framework.annotation.JsonIgnore;
import cn.dallator.xxt2.module.common.pojo.result.BaseResult;
import cn.dallator.xxt2.module.contact.pojo.CommonContactGroupBean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class TeacherResult extends BaseResult
{
	public String						Class;
	/**
	 * With Gson, the JSON key Users fills this field, since the Java name differs.
	 */
	@SerializedName("Users")
	public ArrayList<Teacher>			teachers;

	public static class Teacher implements Serializable
	{
		private static final long	serialVersionUID	= 1L;
		public String				Id;
		public String				Tname;
		public String				Position;
		public int					Sex;
		public long					Birthdate;
		public int					Photo;
		public String				Subject;
		public String				Telephone;
		public String				Classes;
		public String				Classteacher;
		public String				IsActivate;
		/**
		 * Private, unlike the other two flags, so callers go through isCheck and setCheck.
		 */
		@JsonIgnore
		private boolean				isCheck;
		@JsonIgnore
		public boolean				isClicked;
		@JsonIgnore
		public  boolean				isShowed;

		/**
		 * Sets only seven fields; Birthdate and Photo stay 0, and Subject and Classes stay null.
		 */
		public Teacher(String tid, String tname, String positionname, int sex, String classteacher,
				String telephone, String isactivate)
		{
			this.Id = tid;
			this.Tname = tname;
			this.Position = positionname;
			this.Sex = sex;
			this.Classteacher = classteacher;
			this.Telephone = telephone;
			this.IsActivate = isactivate;
		}

		public Teacher()
		{
		}

		public boolean isCheck()
		{
			return isCheck;
		}

		public void setCheck(boolean isCheck)
		{
			this.isCheck = isCheck;
		}

		/**
		 * Overwrites only Id, Tname, Position, Telephone and Photo from the contact; Sex,
		 * Birthdate and the rest keep their earlier values.
		 */
		public void copyOf(CommonContactGroupBean.Contact contact)
		{
			Id = contact.aid;
			Tname = contact.aname;
			Position = contact.atitle;
			Telephone = contact.atel;
			Photo = contact.photo;
		}

		@Override
		public String toString()
		{
			// Includes the three JsonIgnore flags, so the output also shows current selection
			// state.
			return "Teacher [Id=" + Id + ", Tname=" + Tname + ", Position=" + Position + ", Sex=" + Sex
					+ ", Birthdate=" + Birthdate + ", Photo=" + Photo + ", Subject=" + Subject
					+ ", Telephone=" + Telephone + ", Classes=" + Classes + ", Classteacher=" + Classteacher
					+ ", IsActivate=" + IsActivate + ", isCheck=" + isCheck + ", isClicked=" + isClicked
					+ ", isShowed=" + isShowed + "]";
		}
	}
}
