/*
 * Flat contact row that is a student, a teacher or, while type stays at -1, a tag. The copyOf
 * overloads fill it from class-member or teacher results and set type to match.
 */
package cn.dallator.xxt2.module.contact.pojo;

import cn.dallator.xxt2.module.info.pojo.result.ClassMemResult;
import cn.dallator.xxt2.module.info.pojo.result.TeacherResult;

public class CommonContactBean {

	public String aurl;
	public String atel;
	public String aname;
	public String atitle;
	public String sid;
	public boolean aisClicked;
	public boolean aisShowed;
	public int photo;

	/**
	 * 0: student
	 * 1: teacher
	 */
	public int type=-1;

	public static boolean isTag(CommonContactBean comm){
		return comm.type == -1;
	}

	public static boolean isTeacher(CommonContactBean comm){
		return comm.type == 1;
	}

	public static boolean isStudent(CommonContactBean comm){
		return comm.type == 0;
	}

	public void copyOf(ClassMemResult.Users u){
		aname=u.Sname;
		atel=u.Telephone;
		atitle=u.Relativename;
		type=0;
		photo=u.Photo;
		sid = u.Sid;
	}
	/**
	 * Leaves atitle and sid as they were, because the teacher result supplies neither of them.
	 */
	public void copyOf(TeacherResult.Teacher u){
		aname=u.Tname;
		atel=u.Telephone;
		type=1;
		photo=u.Photo;
	}
}
