/*
 * Holds a student's name, read through getSname.
 */
package cn.dallator.xxt2.module.info.pojo;

/**
 * 学生信息，按姓名排序时使用(ContactComparator)
 */
public class Student {

	public String Sname;

	public String getSname() {
		return Sname;
	}
}
