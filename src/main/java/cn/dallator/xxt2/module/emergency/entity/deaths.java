/*
 * Serializable holder for one dead person's name, sex, age and class. The fields are filled
 * through the setters or by field name from the accident content, and toString lists all four.
 */
package cn.dallator.xxt2.module.emergency.entity;

import java.io.Serializable;

/**
 * 死亡人员。字段名即事故内容JSON（deathsInfo）中的键名：name, sex, age, classname。
 */
public class deaths implements Serializable {
	/**
	 * 姓名
	 */
	private String name;
	/**
	 * 性别
	 */
	private String sex;
	/**
	 * 年龄
	 */
	private int age;
	/**
	 * 班级
	 */
	private String classname;

	public deaths() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public String getClassname() {
		return classname;
	}

	public void setClassname(String classname) {
		this.classname = classname;
	}

	@Override
	public String toString() {
		return "deaths [name=" + name + ", sex=" + sex + ", age=" + age
				+ ", classname=" + classname + "]";
	}
}
